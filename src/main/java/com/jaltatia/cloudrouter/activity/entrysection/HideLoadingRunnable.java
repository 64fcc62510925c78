/*
 * Ends the loading state: stops the loading view and dismisses the activity's dialog when one has
 * been created.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

class HideLoadingRunnable implements Runnable {
    final CloudDeviceActivity activity;

    HideLoadingRunnable(CloudDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadingView.stopLoading();
        if (activity.dialog != null) {
            activity.dialog.dismiss();
        }
    }
}
