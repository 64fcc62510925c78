package com.jaltatia.cloudrouter.activity.devicemanage;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final SiteRuleSettingActivity activity;

    BackClickListener(SiteRuleSettingActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }
}
