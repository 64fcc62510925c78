package com.jaltatia.cloudrouter.fragment;

import java.util.TimerTask;

/**
 * Each tick reads the powerline's state, which then reloads the extender list.
 */
class HyfiPollTask extends TimerTask {
    final TerminalHyfiFragment fragment;

    HyfiPollTask(TerminalHyfiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() != null) {
            fragment.loadHyfiStatus();
        }
    }
}
