/*
 * Refresh step for the info screen's bandwidth display; it blocks while LoadHostTask.reload
 * queries the router.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

/**
 * Reads the client's record behind a loading dialog, then refreshBandwidthUi. -1 shows the dialog whose confirm
 * runs this task again.
 */
class BandwidthStatusTask implements Runnable {
    final TerminalInfoActivity activity;
    final ProcessDialog loadingDialog;
    final SingleInstanceDialog waitDialog;

    BandwidthStatusTask(TerminalInfoActivity activity, ProcessDialog loadingDialog, SingleInstanceDialog waitDialog) {
        this.activity = activity;
        this.loadingDialog = loadingDialog;
        this.waitDialog = waitDialog;
    }

    public void run() {
        activity.showDialog(loadingDialog);
        int ec = LoadHostTask.reload(activity);
        // The loading dialog closes before the result is checked, so it never stays up on failure.
        activity.dismissDialog(loadingDialog);
        if (ec == 0) {
            activity.refreshBandwidthUi();
        } else if (ec == -1) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    waitDialog.show();
                }
            });
        }
    }
}
