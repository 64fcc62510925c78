package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.api.FirmwareApi;

/**
 * Reads the router's LAN settings; infoCallback shows them.
 */
class LanSettingsFetchRunnable implements Runnable {
    final CloudLanSettings this$0;

    LanSettingsFetchRunnable(CloudLanSettings this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        FirmwareApi.getLanInfo(null, false, null, this$0.infoCallback);
    }
}
