package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Title-bar back: hands the entity back as the back key does.
 */
class DhcpBackClickListener implements View.OnClickListener {
    final CloudWanSettingsDhcpOptions activity;

    DhcpBackClickListener(CloudWanSettingsDhcpOptions activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
