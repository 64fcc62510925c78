/*
 * Runs one poll of an extender's upgrade status on a worker thread. It shows the update dialog on
 * the UI thread, makes the blocking query, then passes the result code to ExtCheckResultTask on
 * the UI thread.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

class CheckExtUpdateTask implements Runnable {

    final RouterCheckFwVersionHostAndExtActivity activity;
    final int position;
    final boolean flag;
    /**
     * Confirming this dialog reruns this same task; ExtCheckResultTask shows it when the result is
     * -1.
     */
    final SingleInstanceDialog dialog;

    CheckExtUpdateTask(RouterCheckFwVersionHostAndExtActivity activity, int position, boolean flag, SingleInstanceDialog dialog) {
        this.activity = activity;
        this.position = position;
        this.flag = flag;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new ShowExtCheckDialogTask(this));
        final int result = RouterSettingsApi.queryUpgradeExtStatus();
        activity.runOnUiThread(new ExtCheckResultTask(this, result));
    }
}
