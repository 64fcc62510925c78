package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.util.ToastUtil;

/**
 * A failed request of the settings page: loading ends and the message shows.
 */
class ShowErrorRunnable implements Runnable {
    final AdvancedSettingsActivity this$0;
    final String message;

    ShowErrorRunnable(AdvancedSettingsActivity this$0, String message) {
        this.this$0 = this$0;
        this.message = message;
    }

    @Override
    public void run() {
        this$0.loadingView.stopLoading();
        ToastUtil.showErrorToast(message);
    }
}
