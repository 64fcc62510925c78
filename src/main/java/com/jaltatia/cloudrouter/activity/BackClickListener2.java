package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Title-bar back of the band options: leaves them without saving.
 */
class BackClickListener2 implements View.OnClickListener {
    final CloudWlanHostSettingsOptions activity;

    BackClickListener2(CloudWlanHostSettingsOptions activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
