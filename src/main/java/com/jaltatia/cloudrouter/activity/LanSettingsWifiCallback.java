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
    final CloudLanSettings this$0;

    LanSettingsWifiCallback(CloudLanSettings this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onSuccess(Object data) {
        WirelessEntity wireless = (WirelessEntity) data;
        for (WirelessHostEntity band : new WirelessHostEntity[] {wireless.wlan_host_2g, wireless.wlan_host_5g}) {
            if (band != null && this$0.ssid != null
                    && CommonUtils.equalsIgnoreQuotes(this$0.ssid, CommonUtils.urlDecode(band.ssid), true, false)) {
                this$0.wifiPassword = CommonUtils.urlDecode(band.key);
            }
        }
        this$0.fetchTask.run();
    }

    @Override
    public void onFailure(RequestError error) {
        this$0.fetchTask.run();
    }
}
