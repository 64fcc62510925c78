package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Title-bar back: hands the mode back as the back key does.
 */
class LanSettingsModeBackListener implements View.OnClickListener {
    final CloudLanSettingsMode this$0;

    LanSettingsModeBackListener(CloudLanSettingsMode this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        this$0.onBackPressed();
    }
}
