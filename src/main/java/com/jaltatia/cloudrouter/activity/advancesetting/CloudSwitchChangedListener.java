package com.jaltatia.cloudrouter.activity.advancesetting;

import android.view.View;

import com.jaltatia.cloudrouter.widget.SlipButton;

/**
 * The account and password are asked for only while the switch is on.
 */
class CloudSwitchChangedListener implements SlipButton.OnChangedListener {
    final CloudFileShareSettings activity;

    CloudSwitchChangedListener(CloudFileShareSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(boolean on) {
        activity.accountSettingsLayout.setVisibility(on ? View.VISIBLE : View.GONE);
    }
}
