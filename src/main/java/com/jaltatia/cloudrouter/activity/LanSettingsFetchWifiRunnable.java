package com.jaltatia.cloudrouter.activity;

/**
 * Feature 8 alone: the host Wi-Fi (for the reconnect after a change) and the LAN settings.
 */
class LanSettingsFetchWifiRunnable implements Runnable {
    final CloudLanSettings activity;

    LanSettingsFetchWifiRunnable(CloudLanSettings activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.fetchWifiInfo();
        activity.fetchTask.run();
    }
}
