package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.util.ToastUtil;

/**
 * A failed request of the settings page: loading ends and the message shows.
 */
class ShowErrorRunnable implements Runnable {
    final AdvancedSettingsActivity activity;
    final String message;

    ShowErrorRunnable(AdvancedSettingsActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        activity.loadingView.stopLoading();
        ToastUtil.showErrorToast(message);
    }
}
