package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Save: when the MTU passes its validator, it and the picked WAN rate go into the entity, which is
 * handed back to the WAN screen.
 */
class StaticSaveClickListener implements View.OnClickListener {
    final CloudWanSettingsStaticOptions this$0;

    StaticSaveClickListener(CloudWanSettingsStaticOptions this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        if (!this$0.mtuEditor.isValid()) {
            return;
        }
        this$0.protocolEntity.static_ip.mtu = this$0.mtuEditor.getText().toString();
        this$0.protocolEntity.wan.wan_rate = (String) this$0.wanRateItem.getTag();
        this$0.onBackPressed();
    }
}
