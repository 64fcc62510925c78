package com.jaltatia.cloudrouter.fragment;

import java.util.TimerTask;

/**
 * Loads the list until a first read succeeded, then refreshes its status.
 */
class RefreshTimerTask extends TimerTask {
    final TerminalWifiSonFragment fragment;

    RefreshTimerTask(TerminalWifiSonFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        if (fragment.isLoaded) {
            fragment.refreshStatus();
        } else {
            fragment.loadWifiSonDevices();
        }
    }
}
