package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Save: when MTU, server and access names pass their validators, they and the picked modes and
 * WAN rate go into the entity, which is handed back to the WAN screen.
 */
class PppoeSaveClickListener implements View.OnClickListener {
    final CloudWanSettingsPppoeOptions activity;

    PppoeSaveClickListener(CloudWanSettingsPppoeOptions activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.mtuEditor.isValid() || !activity.serverEditor.isValid() || !activity.accessEditor.isValid()) {
            return;
        }
        activity.protocolEntity.pppoe.mtu = activity.mtuEditor.getText().toString();
        activity.protocolEntity.pppoe.server = activity.serverEditor.getText().toString();
        activity.protocolEntity.pppoe.access = activity.accessEditor.getText().toString();
        activity.protocolEntity.pppoe.dial_mode = (String) activity.dialModeItem.getTag();
        activity.protocolEntity.pppoe.conn_mode = (String) activity.connModeItem.getTag();
        activity.protocolEntity.wan.wan_rate = (String) activity.wanRateItem.getTag();
        activity.onBackPressed();
    }
}
