package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.api.ApiCallback;
import com.jaltatia.cloudrouter.api.RequestError;
import com.jaltatia.cloudrouter.entity.DHCPEntity;

/**
 * The router's DHCP server settings arrived: they fill the form (state 0); a failure shows the
 * retry page (state 1).
 */
class DhcpSettingsApiCallback implements ApiCallback {
    final CloudDHCPSettings activity;

    DhcpSettingsApiCallback(CloudDHCPSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        activity.dhcpEntity = (DHCPEntity) data;
        activity.refreshView();
        activity.showSettingsState(0);
    }

    @Override
    public void onFailure(RequestError error) {
        activity.showSettingsState(1);
    }
}
