package com.jaltatia.cloudrouter.activity;

import android.widget.RadioGroup;

import com.jaltatia.cloudrouter.R;

/**
 * Keeps the picked mode (0 auto, 1 manual) for the result that the back key hands over.
 */
class LanSettingsModeCheckedListener implements RadioGroup.OnCheckedChangeListener {
    final CloudLanSettingsMode activity;

    LanSettingsModeCheckedListener(CloudLanSettingsMode activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        activity.mode = checkedId == R.id.btn_cloud_lan_settings_mode_auto ? 0 : 1;
    }
}
