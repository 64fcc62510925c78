package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.widget.SlipButton;

/**
 * The broadcast switch: on broadcasts the SSID (ssidbrd 1), off hides it (0).
 */
class SsidSwitchListener implements SlipButton.OnChangedListener {
    final CloudWlanHostSettingsOptions this$0;

    SsidSwitchListener(CloudWlanHostSettingsOptions this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onChanged(boolean on) {
        this$0.editedEntity.ssidbrd = on ? 1 : 0;
    }
}
