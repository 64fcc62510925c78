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
    final CloudLanSettings activity;

    LanSettingsCheckRunnable(CloudLanSettings activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int ec = activity.ipMode == 0 ? RouterSettingsApi.setLanIpModeDhcp()
                : RouterSettingsApi.setLanIp(AppUtil.ipToInt(activity.ipEditor.getText().toString()),
                        AppUtil.ipToInt(activity.netmaskEditor.getText().toString()));
        if (ec == 0) {
            ec = RouterSettingsApi.applyLanConfig();
        }
        if (ec == 0) {
            activity.modifyCallback.onSuccess(
                    MainApplication.getRouterComm().getSlpIntValue("network", "null", "wait_time").getIntValue());
        } else {
            activity.modifyCallback.onFailure(new RequestError(ec));
        }
    }
}
