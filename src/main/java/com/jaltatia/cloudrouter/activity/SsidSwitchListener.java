package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.widget.SlipButton;

/**
 * The broadcast switch: on broadcasts the SSID (ssidbrd 1), off hides it (0).
 */
class SsidSwitchListener implements SlipButton.OnChangedListener {
    final CloudWlanHostSettingsOptions activity;

    SsidSwitchListener(CloudWlanHostSettingsOptions activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(boolean on) {
        activity.editedEntity.ssidbrd = on ? 1 : 0;
    }
}
