/*
 * Stops the device list's loading view and dismisses its loading dialog, which is skipped when the
 * dialog field is null.
 */
package com.jaltatia.cloudrouter.activity;

class HideLoadingViewTask implements Runnable {
    final CloudBindDeviceListViewActivity activity;

    HideLoadingViewTask(CloudBindDeviceListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadingView.stopLoading();
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
        }
    }
}
