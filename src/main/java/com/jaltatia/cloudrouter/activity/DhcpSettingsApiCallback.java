package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.api.ApiCallback;
import com.jaltatia.cloudrouter.api.RequestError;
import com.jaltatia.cloudrouter.entity.DHCPEntity;

/**
 * The router's DHCP server settings arrived: they fill the form (state 0); a failure shows the
 * retry page (state 1).
 */
class DhcpSettingsApiCallback implements ApiCallback {
    final CloudDHCPSettings this$0;

    DhcpSettingsApiCallback(CloudDHCPSettings this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onSuccess(Object data) {
        this$0.dhcpEntity = (DHCPEntity) data;
        this$0.refreshView();
        this$0.showSettingsState(0);
    }

    @Override
    public void onFailure(RequestError error) {
        this$0.showSettingsState(1);
    }
}
