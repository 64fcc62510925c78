package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Title-bar back: hands the entity back as the back key does.
 */
class StaticBackClickListener implements View.OnClickListener {
    final CloudWanSettingsStaticOptions activity;

    StaticBackClickListener(CloudWanSettingsStaticOptions activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
