package com.jaltatia.cloudrouter.fragment;

/**
 * The periodic refresh: skipped while an operation runs, so its result is not overwritten.
 */
class RefreshStatusTask implements Runnable {
    final TerminalWifiSonFragment fragment;

    RefreshStatusTask(TerminalWifiSonFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        if (!fragment.operationInProgress) {
            new RefreshListTask(fragment).run();
        }
    }
}
