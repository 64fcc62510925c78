package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Shows one state of the screen: 0 the loaded form with its save button, 1 the retry page, 4 the
 * loading view.
 */
class DhcpSettingsStateRunnable implements Runnable {
    final CloudDHCPSettings activity;
    final int type;

    DhcpSettingsStateRunnable(CloudDHCPSettings activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void run() {
        if (type == 4) {
            activity.errorView.setVisibility(View.GONE);
            activity.loadingView.startLoading();
            return;
        }
        activity.loadingView.stopLoading();
        activity.errorView.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        activity.getRightButton().setVisibility(type == 0 ? View.VISIBLE : View.GONE);
    }
}
