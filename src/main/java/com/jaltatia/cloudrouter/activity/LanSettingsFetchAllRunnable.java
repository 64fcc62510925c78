package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.api.FirmwareApi;

/**
 * Both features: the host Wi-Fi is read first (wifiCallback), then the LAN settings.
 */
class LanSettingsFetchAllRunnable implements Runnable {
    final CloudLanSettings activity;

    LanSettingsFetchAllRunnable(CloudLanSettings activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        FirmwareApi.getHostWirelessAll(null, false, null, activity.wifiCallback);
    }
}
