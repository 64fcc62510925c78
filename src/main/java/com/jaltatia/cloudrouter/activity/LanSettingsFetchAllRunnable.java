package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.api.FirmwareApi;

/**
 * Both features: the host Wi-Fi is read first (wifiCallback), then the LAN settings.
 */
class LanSettingsFetchAllRunnable implements Runnable {
    final CloudLanSettings this$0;

    LanSettingsFetchAllRunnable(CloudLanSettings this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        FirmwareApi.getHostWirelessAll(null, false, null, this$0.wifiCallback);
    }
}
