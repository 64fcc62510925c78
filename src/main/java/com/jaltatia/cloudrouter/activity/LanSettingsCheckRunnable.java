package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.api.RequestError;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.util.AppUtil;

/**
 * Sends the LAN settings on a pool thread: mode 0 asks for an automatic address, else the typed
 * address and netmask; then the router applies them. modifyCallback gets the router's wait_time
 * (seconds) or the error.
 */
class LanSettingsCheckRunnable implements Runnable {
    final CloudLanSettings this$0;

    LanSettingsCheckRunnable(CloudLanSettings this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        int ec = this$0.ipMode == 0 ? RouterSettingsApi.setLanIpModeDhcp()
                : RouterSettingsApi.setLanIp(AppUtil.ipToInt(this$0.ipEditor.getText().toString()),
                        AppUtil.ipToInt(this$0.netmaskEditor.getText().toString()));
        if (ec == 0) {
            ec = RouterSettingsApi.applyLanConfig();
        }
        if (ec == 0) {
            this$0.modifyCallback.onSuccess(
                    MainApplication.getRouterComm().getSlpIntValue("network", "null", "wait_time").getIntValue());
        } else {
            this$0.modifyCallback.onFailure(new RequestError(ec));
        }
    }
}
