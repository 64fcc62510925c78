package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens the dial mode picker with the value now shown on the row; request code 0 picks the row on return.
 */
class PppoeDialModeClickListener implements View.OnClickListener {
    final CloudWanSettingsPppoeOptions activity;

    PppoeDialModeClickListener(CloudWanSettingsPppoeOptions activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, CloudWanSettingsOptionsItem.class);
        intent.putExtra("type", "dial_mode");
        intent.putExtra("dial_mode", (String) activity.dialModeItem.getTag());
        activity.startActivityForResult(intent, 0);
    }
}
