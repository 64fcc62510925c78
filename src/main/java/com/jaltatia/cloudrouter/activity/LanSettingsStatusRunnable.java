package com.jaltatia.cloudrouter.activity;

/**
 * Shows the state of the LAN settings screen on the UI thread: type 1 is a failed load (the
 * error panel), type 0 a load in progress.
 */
class LanSettingsStatusRunnable implements Runnable {
    final CloudLanSettings activity;
    final int type;

    LanSettingsStatusRunnable(CloudLanSettings activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void run() {
        if (type == 1) {
            activity.loadingView.stopLoading();
            activity.errorView.show();
        } else {
            activity.errorView.hide();
            activity.loadingView.startLoading();
        }
    }
}
