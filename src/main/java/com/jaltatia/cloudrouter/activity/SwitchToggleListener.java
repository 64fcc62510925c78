package com.jaltatia.cloudrouter.activity;

import android.view.View;
import android.widget.LinearLayout;

import com.jaltatia.cloudrouter.widget.SlipButton;

/**
 * A band's on/off switch: the band's detail panel shows while it is on; when shouldProcess is set
 * the save button follows whether the screen differs from the loaded settings.
 */
class SwitchToggleListener implements SlipButton.OnChangedListener {
    final CloudWlanHostSettings this$0;
    final LinearLayout settingsLayout;
    final boolean shouldProcess;
    final SlipButton button;

    SwitchToggleListener(CloudWlanHostSettings this$0, LinearLayout settingsLayout, boolean shouldProcess,
            SlipButton button) {
        this.this$0 = this$0;
        this.settingsLayout = settingsLayout;
        this.shouldProcess = shouldProcess;
        this.button = button;
    }

    @Override
    public void onChanged(boolean on) {
        settingsLayout.setVisibility(on ? View.VISIBLE : View.GONE);
        if (shouldProcess) {
            // isSettingsUnchanged is true when the screen differs from the loaded settings
            this$0.getRightButton().setVisibility(this$0.wlanEntity != null && this$0.isSettingsUnchanged()
                    ? View.VISIBLE : View.GONE);
        }
    }
}
