package com.jaltatia.cloudrouter.activity;

/**
 * Feature 8 alone: the host Wi-Fi (for the reconnect after a change) and the LAN settings.
 */
class LanSettingsFetchWifiRunnable implements Runnable {
    final CloudLanSettings this$0;

    LanSettingsFetchWifiRunnable(CloudLanSettings this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        this$0.fetchWifiInfo();
        this$0.fetchTask.run();
    }
}
