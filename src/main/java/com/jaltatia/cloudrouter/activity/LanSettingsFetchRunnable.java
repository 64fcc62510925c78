/*
 * Asks FirmwareApi for the LAN info with null and false arguments; the result or error reaches the
 * screen's infoCallback, not this runnable.
 */
package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.api.FirmwareApi;

/**
 * Reads the router's LAN settings; infoCallback shows them.
 */
class LanSettingsFetchRunnable implements Runnable {
    final CloudLanSettings activity;

    LanSettingsFetchRunnable(CloudLanSettings activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        FirmwareApi.getLanInfo(null, false, null, activity.infoCallback);
    }
}
