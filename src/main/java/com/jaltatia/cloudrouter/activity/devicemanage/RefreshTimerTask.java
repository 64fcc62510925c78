package com.jaltatia.cloudrouter.activity.devicemanage;

import java.util.TimerTask;

/**
 * The periodic refresh of the client's record; the first one also ends the loading dialog.
 */
class RefreshTimerTask extends TimerTask {
    final TerminalInfoActivity activity;

    RefreshTimerTask(TerminalInfoActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if (activity.resumed) {
            LoadHostTask.reload(activity);
        }
        activity.dismissDialog(activity.loadingDialog);
    }
}
