package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Title-bar back: hands the entity back as the back key does.
 */
class PppoeBackClickListener implements View.OnClickListener {
    final CloudWanSettingsPppoeOptions activity;

    PppoeBackClickListener(CloudWanSettingsPppoeOptions activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
