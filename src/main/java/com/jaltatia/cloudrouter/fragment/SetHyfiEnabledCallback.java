package com.jaltatia.cloudrouter.fragment;

/**
 * Runs once the adapter has taken a deleted extender off the list: the list or, when none is left,
 * the empty view shows.
 */
class SetHyfiEnabledCallback implements Runnable {
    final TerminalHyfiFragment fragment;

    SetHyfiEnabledCallback(TerminalHyfiFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        fragment.refreshUi();
    }
}
