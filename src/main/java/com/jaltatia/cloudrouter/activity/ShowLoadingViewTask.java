/*
 * Puts the device list screen back into loading: the error view is hidden before the loading
 * animation starts on the activity.
 */
package com.jaltatia.cloudrouter.activity;

class ShowLoadingViewTask implements Runnable {
    final CloudBindDeviceListViewActivity activity;

    ShowLoadingViewTask(CloudBindDeviceListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.errorView.hide();
        activity.loadingView.startLoading(activity);
    }
}
