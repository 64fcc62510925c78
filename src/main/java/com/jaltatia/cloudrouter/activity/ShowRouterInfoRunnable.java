package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.MainApplication;

/**
 * Shows the settings page once the router is known, on the UI thread: push_msg_type 0 after the
 * router's firmware was read (args: its version), 1 in remote mode (args: the device id). The
 * account row follows the cached account info.
 */
class ShowRouterInfoRunnable implements Runnable {
    final AdvancedSettingsActivity activity;
    final int pushMsgType;
    final String[] args;

    ShowRouterInfoRunnable(AdvancedSettingsActivity activity, int pushMsgType, String... args) {
        this.activity = activity;
        this.pushMsgType = pushMsgType;
        this.args = args;
    }

    @Override
    public void run() {
        activity.loadingView.stopLoading();
        activity.allLayout.setVisibility(View.VISIBLE);
        if (MainApplication.getAccountInfo() != null) {
            activity.refreshAccountView();
        }
    }
}
