package com.jaltatia.cloudrouter.activity;

import java.util.TimerTask;

/**
 * Timer tick of the client details: asks the router for the client again.
 */
class RefreshTimerTask extends TimerTask {
    final HostInfoActivity activity;

    RefreshTimerTask(HostInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.requestHostInfo();
    }
}
