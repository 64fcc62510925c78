package com.jaltatia.cloudrouter.activity;

import android.widget.RadioGroup;

import com.jaltatia.cloudrouter.R;

/**
 * Keeps the picked mode (0 auto, 1 manual) for the result that the back key hands over.
 */
class LanSettingsModeCheckedListener implements RadioGroup.OnCheckedChangeListener {
    final CloudLanSettingsMode this$0;

    LanSettingsModeCheckedListener(CloudLanSettingsMode this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        this$0.mode = checkedId == R.id.btn_cloud_lan_settings_mode_auto ? 0 : 1;
    }
}
