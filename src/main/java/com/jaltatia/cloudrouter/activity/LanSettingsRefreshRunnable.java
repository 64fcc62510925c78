package com.jaltatia.cloudrouter.activity;

/**
 * After the router applied the LAN settings: looks for it again on the network.
 */
class LanSettingsRefreshRunnable implements Runnable {
    final CloudLanSettings this$0;

    LanSettingsRefreshRunnable(CloudLanSettings this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        this$0.fetchRouterIp();
    }
}
