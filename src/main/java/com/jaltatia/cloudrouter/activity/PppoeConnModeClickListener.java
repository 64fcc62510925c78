package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens the connection mode picker with the value now shown on the row; request code 1 picks the row on return.
 */
class PppoeConnModeClickListener implements View.OnClickListener {
    final CloudWanSettingsPppoeOptions activity;

    PppoeConnModeClickListener(CloudWanSettingsPppoeOptions activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, CloudWanSettingsOptionsItem.class);
        intent.putExtra("type", "conn_mode");
        intent.putExtra("conn_mode", (String) activity.connModeItem.getTag());
        activity.startActivityForResult(intent, 1);
    }
}
