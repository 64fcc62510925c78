package com.jaltatia.cloudrouter.fragment;

import java.util.TimerTask;

/**
 * Re-reads the mesh devices, the groups of the filter, while the device tab is active.
 */
class StatusPollTask extends TimerTask {
    final TerminalDeviceFragment fragment;

    StatusPollTask(TerminalDeviceFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        if (fragment.active) {
            fragment.loadSonWifi();
        }
    }
}
