package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.util.ToastUtil;

/**
 * Shows a message of the app settings screen as a toast, on the UI thread.
 */
class ShowMessageTask implements Runnable {
    final CloudAppSettings activity;
    final String message;

    ShowMessageTask(CloudAppSettings activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        ToastUtil.showToast(message);
    }
}
