/*
 * Performs the WDS WAN-type connect. It shows the progress dialog, makes the synchronous router
 * call with the activity's WAN index and mesh flag, then posts a ConnectResultRunnable carrying
 * the returned code to the UI thread.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

class ConnectTask implements Runnable {

    final RouterNetSettingsTypeActivity activity;
    final ProcessDialog dialog;
    /**
     * Not shown here; ConnectResultRunnable shows it when the call returns -1.
     */
    final SingleInstanceDialog confirmDialog;

    ConnectTask(RouterNetSettingsTypeActivity activity, ProcessDialog dialog, SingleInstanceDialog confirmDialog) {
        this.activity = activity;
        this.dialog = dialog;
        this.confirmDialog = confirmDialog;
    }

    @Override
    public void run() {
        activity.showDialog(dialog);
        // The index becomes a boolean flag, so any wanIndex other than 1 is sent as false.
        final int resultCode = RouterSettingsApi.setWanTypeThreeWithWds(activity.wanIndex == 1, activity.meshSupported);
        activity.activity.runOnUiThread(new ConnectResultRunnable(this, resultCode));
    }
}
