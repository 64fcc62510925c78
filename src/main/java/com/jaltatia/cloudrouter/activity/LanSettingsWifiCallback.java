package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.api.ApiCallback;
import com.jaltatia.cloudrouter.api.RequestError;
import com.jaltatia.cloudrouter.entity.WirelessEntity;
import com.jaltatia.cloudrouter.entity.WirelessHostEntity;
import com.jaltatia.cloudrouter.util.CommonUtils;

/**
 * The router's host Wi-Fi: the password of the band the phone is on (its SSID) is kept for the
 * reconnect after a LAN change; then the LAN settings are read.
 */
class LanSettingsWifiCallback implements ApiCallback {
    final CloudLanSettings activity;

    LanSettingsWifiCallback(CloudLanSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        WirelessEntity wireless = (WirelessEntity) data;
        for (WirelessHostEntity band : new WirelessHostEntity[] {wireless.wlan_host_2g, wireless.wlan_host_5g}) {
            if (band != null && activity.ssid != null
                    && CommonUtils.equalsIgnoreQuotes(activity.ssid, CommonUtils.urlDecode(band.ssid), true, false)) {
                activity.wifiPassword = CommonUtils.urlDecode(band.key);
            }
        }
        activity.fetchTask.run();
    }

    @Override
    public void onFailure(RequestError error) {
        activity.fetchTask.run();
    }
}
