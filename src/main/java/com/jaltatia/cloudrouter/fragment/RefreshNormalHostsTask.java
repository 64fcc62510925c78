package com.jaltatia.cloudrouter.fragment;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;

/**
 * Reads the hardware NAT state, which showHosts consults when the config decides it.
 */
class RefreshNormalHostsTask implements Runnable {
    final TerminalNormalFragment fragment;

    RefreshNormalHostsTask(TerminalNormalFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        RouterSettingsApi.queryHnatMain();
    }
}
