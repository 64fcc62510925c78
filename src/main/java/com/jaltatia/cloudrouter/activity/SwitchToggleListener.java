package com.jaltatia.cloudrouter.activity;

import android.view.View;
import android.widget.LinearLayout;

import com.jaltatia.cloudrouter.widget.SlipButton;

/**
 * A band's on/off switch: the band's detail panel shows while it is on; when shouldProcess is set
 * the save button follows whether the screen differs from the loaded settings.
 */
class SwitchToggleListener implements SlipButton.OnChangedListener {
    final CloudWlanHostSettings activity;
    final LinearLayout settingsLayout;
    final boolean shouldProcess;
    final SlipButton button;

    SwitchToggleListener(CloudWlanHostSettings activity, LinearLayout settingsLayout, boolean shouldProcess,
            SlipButton button) {
        this.activity = activity;
        this.settingsLayout = settingsLayout;
        this.shouldProcess = shouldProcess;
        this.button = button;
    }

    @Override
    public void onChanged(boolean on) {
        settingsLayout.setVisibility(on ? View.VISIBLE : View.GONE);
        if (shouldProcess) {
            // isSettingsUnchanged is true when the screen differs from the loaded settings
            activity.getRightButton().setVisibility(activity.wlanEntity != null && activity.isSettingsUnchanged()
                    ? View.VISIBLE : View.GONE);
        }
    }
}
