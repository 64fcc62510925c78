package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.MainApplication;

/**
 * Shows the settings page once the router is known, on the UI thread: push_msg_type 0 after the
 * router's firmware was read (args: its version), 1 in remote mode (args: the device id). The
 * account row follows the cached account info.
 */
class ShowRouterInfoRunnable implements Runnable {
    final AdvancedSettingsActivity this$0;
    final int pushMsgType;
    final String[] args;

    ShowRouterInfoRunnable(AdvancedSettingsActivity this$0, int pushMsgType, String... args) {
        this.this$0 = this$0;
        this.pushMsgType = pushMsgType;
        this.args = args;
    }

    @Override
    public void run() {
        this$0.loadingView.stopLoading();
        this$0.allLayout.setVisibility(View.VISIBLE);
        if (MainApplication.getAccountInfo() != null) {
            this$0.refreshAccountView();
        }
    }
}
