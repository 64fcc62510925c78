package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Save: when host name and MTU pass their validators, they and the picked WAN rate go into the
 * entity, which is handed back to the WAN screen.
 */
class DhcpSaveClickListener implements View.OnClickListener {
    final CloudWanSettingsDhcpOptions this$0;

    DhcpSaveClickListener(CloudWanSettingsDhcpOptions this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        if (!this$0.hostEditor.isValid() || !this$0.mtuEditor.isValid()) {
            return;
        }
        this$0.protocolEntity.dhcp.hostname = this$0.hostEditor.getText().toString();
        this$0.protocolEntity.dhcp.mtu = this$0.mtuEditor.getText().toString();
        this$0.protocolEntity.wan.wan_rate = (String) this$0.wanRateItem.getTag();
        this$0.onBackPressed();
    }
}
