/*
 * Timer task that refreshes the client list on every tick, with no activity or state check.
 */
package com.jaltatia.cloudrouter.fragment;

import java.util.TimerTask;

class NormalPollTask extends TimerTask {
    final TerminalNormalFragment fragment;

    NormalPollTask(TerminalNormalFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        fragment.refreshHosts();
    }
}
