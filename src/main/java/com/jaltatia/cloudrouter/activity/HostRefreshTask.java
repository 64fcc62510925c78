package com.jaltatia.cloudrouter.activity;

import java.util.TimerTask;

/**
 * Timer tick of the blocked clients' list or of the clients' tab: refreshes it when no refresh is
 * under way.
 */
class HostRefreshTask extends TimerTask {
    final HostBlockedList activity;
    final RouterTerminalActivity terminal;

    HostRefreshTask(HostBlockedList activity) {
        this.activity = activity;
        this.terminal = null;
    }

    HostRefreshTask(RouterTerminalActivity terminal) {
        this.activity = null;
        this.terminal = terminal;
    }

    @Override
    public void run() {
        if (terminal != null) {
            terminal.refreshHostList();
        } else {
            activity.refreshHosts();
        }
    }
}
