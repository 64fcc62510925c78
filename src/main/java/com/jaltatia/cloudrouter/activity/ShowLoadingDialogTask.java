package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.widget.ProcessDialog;

/**
 * Shows the loading dialog of the app settings screen while the update check runs; the screen's
 * dismissLoadingDialog drops it again.
 */
class ShowLoadingDialogTask implements Runnable {
    final CloudAppSettings this$0;

    ShowLoadingDialogTask(CloudAppSettings this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        if (this$0.loadingDialog == null) {
            this$0.loadingDialog = ProcessDialog.create(this$0);
        }
        if (!this$0.loadingDialog.isShowing()) {
            this$0.loadingDialog.show();
        }
    }
}
