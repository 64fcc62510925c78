package com.jaltatia.cloudrouter.fragment;

/**
 * Shows the last read list of mesh devices in place of the loading layout, or the empty layout
 * when there are none.
 */
class StopLoadingRunnable implements Runnable {
    final TerminalWifiSonFragment fragment;

    StopLoadingRunnable(TerminalWifiSonFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        fragment.wifiSonAdapter.setWifiSons(fragment.wifiSonBeans);
        if (fragment.wifiSonBeans.isEmpty()) {
            fragment.showEmptyState();
        } else {
            fragment.showWifiSonList();
        }
    }
}
