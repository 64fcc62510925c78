package com.jaltatia.cloudrouter.activity;

/**
 * Feature 9 alone: only the LAN settings.
 */
class LanSettingsFetchDhcpRunnable implements Runnable {
    final CloudLanSettings this$0;

    LanSettingsFetchDhcpRunnable(CloudLanSettings this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        this$0.fetchTask.run();
    }
}
