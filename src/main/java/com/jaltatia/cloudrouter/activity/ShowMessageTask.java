package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.util.ToastUtil;

/**
 * Shows a message of the app settings screen as a toast, on the UI thread.
 */
class ShowMessageTask implements Runnable {
    final CloudAppSettings this$0;
    final String message;

    ShowMessageTask(CloudAppSettings this$0, String message) {
        this.this$0 = this$0;
        this.message = message;
    }

    @Override
    public void run() {
        ToastUtil.showToast(message);
    }
}
