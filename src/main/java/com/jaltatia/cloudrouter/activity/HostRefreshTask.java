package com.jaltatia.cloudrouter.activity;

import java.util.TimerTask;

/**
 * Timer tick of the blocked clients' list: refreshes it when no refresh is under way.
 */
class HostRefreshTask extends TimerTask {
    final HostBlockedList activity;

    HostRefreshTask(HostBlockedList activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshHosts();
    }
}
