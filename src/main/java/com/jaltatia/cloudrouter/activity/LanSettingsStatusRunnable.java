package com.jaltatia.cloudrouter.activity;

/**
 * Shows the state of the LAN settings screen on the UI thread: type 1 is a failed load (the
 * error panel), type 0 a load in progress.
 */
class LanSettingsStatusRunnable implements Runnable {
    final CloudLanSettings this$0;
    final int type;

    LanSettingsStatusRunnable(CloudLanSettings this$0, int type) {
        this.this$0 = this$0;
        this.type = type;
    }

    @Override
    public void run() {
        if (type == 1) {
            this$0.loadingView.stopLoading();
            this$0.errorView.show();
        } else {
            this$0.errorView.hide();
            this$0.loadingView.startLoading();
        }
    }
}
