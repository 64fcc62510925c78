package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Shows one state of the screen: 0 the loaded form with its save button, 1 the retry page, 4 the
 * loading view.
 */
class DhcpSettingsStateRunnable implements Runnable {
    final CloudDHCPSettings this$0;
    final int type;

    DhcpSettingsStateRunnable(CloudDHCPSettings this$0, int type) {
        this.this$0 = this$0;
        this.type = type;
    }

    @Override
    public void run() {
        if (type == 4) {
            this$0.errorView.setVisibility(View.GONE);
            this$0.loadingView.startLoading();
            return;
        }
        this$0.loadingView.stopLoading();
        this$0.errorView.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        this$0.getRightButton().setVisibility(type == 0 ? View.VISIBLE : View.GONE);
    }
}
