package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Save: when MTU, server and access names pass their validators, they and the picked modes and
 * WAN rate go into the entity, which is handed back to the WAN screen.
 */
class PppoeSaveClickListener implements View.OnClickListener {
    final CloudWanSettingsPppoeOptions this$0;

    PppoeSaveClickListener(CloudWanSettingsPppoeOptions this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        if (!this$0.mtuEditor.isValid() || !this$0.serverEditor.isValid() || !this$0.accessEditor.isValid()) {
            return;
        }
        this$0.protocolEntity.pppoe.mtu = this$0.mtuEditor.getText().toString();
        this$0.protocolEntity.pppoe.server = this$0.serverEditor.getText().toString();
        this$0.protocolEntity.pppoe.access = this$0.accessEditor.getText().toString();
        this$0.protocolEntity.pppoe.dial_mode = (String) this$0.dialModeItem.getTag();
        this$0.protocolEntity.pppoe.conn_mode = (String) this$0.connModeItem.getTag();
        this$0.protocolEntity.wan.wan_rate = (String) this$0.wanRateItem.getTag();
        this$0.onBackPressed();
    }
}
