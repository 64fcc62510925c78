package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Save: when the MTU passes its validator, it and the picked WAN rate go into the entity, which is
 * handed back to the WAN screen.
 */
class StaticSaveClickListener implements View.OnClickListener {
    final CloudWanSettingsStaticOptions activity;

    StaticSaveClickListener(CloudWanSettingsStaticOptions activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.mtuEditor.isValid()) {
            return;
        }
        activity.protocolEntity.static_ip.mtu = activity.mtuEditor.getText().toString();
        activity.protocolEntity.wan.wan_rate = (String) activity.wanRateItem.getTag();
        activity.onBackPressed();
    }
}
