package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.widget.ProcessDialog;

/**
 * Shows the loading dialog of the app settings screen while the update check runs; the screen's
 * dismissLoadingDialog drops it again.
 */
class ShowLoadingDialogTask implements Runnable {
    final CloudAppSettings activity;

    ShowLoadingDialogTask(CloudAppSettings activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.loadingDialog == null) {
            activity.loadingDialog = ProcessDialog.create(activity);
        }
        if (!activity.loadingDialog.isShowing()) {
            activity.loadingDialog.show();
        }
    }
}
