package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Save: when host name and MTU pass their validators, they and the picked WAN rate go into the
 * entity, which is handed back to the WAN screen.
 */
class DhcpSaveClickListener implements View.OnClickListener {
    final CloudWanSettingsDhcpOptions activity;

    DhcpSaveClickListener(CloudWanSettingsDhcpOptions activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.hostEditor.isValid() || !activity.mtuEditor.isValid()) {
            return;
        }
        activity.protocolEntity.dhcp.hostname = activity.hostEditor.getText().toString();
        activity.protocolEntity.dhcp.mtu = activity.mtuEditor.getText().toString();
        activity.protocolEntity.wan.wan_rate = (String) activity.wanRateItem.getTag();
        activity.onBackPressed();
    }
}
