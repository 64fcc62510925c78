package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.api.FirmwareApi;

/**
 * Asks the router for its DHCP server settings; the screen's apiCallback gets them.
 */
class DhcpSettingsFetchRunnable implements Runnable {
    final CloudDHCPSettings activity;

    DhcpSettingsFetchRunnable(CloudDHCPSettings activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        FirmwareApi.getDhcpSettings(null, false, null, activity.apiCallback);
    }
}
