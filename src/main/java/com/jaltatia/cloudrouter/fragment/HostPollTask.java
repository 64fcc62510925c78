package com.jaltatia.cloudrouter.fragment;

import java.util.TimerTask;

/**
 * Re-reads the client list while the device tab is active.
 */
class HostPollTask extends TimerTask {
    final TerminalDeviceFragment fragment;

    HostPollTask(TerminalDeviceFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        if (fragment.active) {
            fragment.loadHosts();
        }
    }
}
