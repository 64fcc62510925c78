package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Title-bar back: hands the mode back as the back key does.
 */
class LanSettingsModeBackListener implements View.OnClickListener {
    final CloudLanSettingsMode activity;

    LanSettingsModeBackListener(CloudLanSettingsMode activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
