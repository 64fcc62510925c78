package com.jaltatia.cloudrouter.activity.devicemanage;

/**
 * A blocked client has no traffic to limit, so its bandwidth limit button is off.
 */
class RefreshBandwidthUiTask implements Runnable {
    final TerminalInfoActivity activity;

    RefreshBandwidthUiTask(TerminalInfoActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.bandwidthLimitButton.setEnabled(activity.host.blocked == 0);
    }
}
