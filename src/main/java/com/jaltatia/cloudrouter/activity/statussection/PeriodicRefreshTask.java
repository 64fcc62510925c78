package com.jaltatia.cloudrouter.activity.statussection;

import java.util.TimerTask;

/**
 * The refresh timer's tick: the refresh runs on the main thread.
 */
class PeriodicRefreshTask extends TimerTask {
    final TPRouterStatusActivity activity;

    PeriodicRefreshTask(TPRouterStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.uiHandler.post(activity.refreshTask);
    }
}
