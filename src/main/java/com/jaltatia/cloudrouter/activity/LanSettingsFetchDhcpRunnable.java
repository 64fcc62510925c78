/*
 * Runs the screen's fetchTask on whatever thread runs this, so only the LAN settings are requested
 * and no Wi-Fi read happens.
 */
package com.jaltatia.cloudrouter.activity;

/**
 * Feature 9 alone: only the LAN settings.
 */
class LanSettingsFetchDhcpRunnable implements Runnable {
    final CloudLanSettings activity;

    LanSettingsFetchDhcpRunnable(CloudLanSettings activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.fetchTask.run();
    }
}
