package com.jaltatia.cloudrouter.activity;

/**
 * After the router applied the LAN settings: looks for it again on the network.
 */
class LanSettingsRefreshRunnable implements Runnable {
    final CloudLanSettings activity;

    LanSettingsRefreshRunnable(CloudLanSettings activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.fetchRouterIp();
    }
}
