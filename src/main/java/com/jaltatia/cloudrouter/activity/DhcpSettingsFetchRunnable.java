package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.api.FirmwareApi;

/**
 * Asks the router for its DHCP server settings; the screen's apiCallback gets them.
 */
class DhcpSettingsFetchRunnable implements Runnable {
    final CloudDHCPSettings this$0;

    DhcpSettingsFetchRunnable(CloudDHCPSettings this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        FirmwareApi.getDhcpSettings(null, false, null, this$0.apiCallback);
    }
}
