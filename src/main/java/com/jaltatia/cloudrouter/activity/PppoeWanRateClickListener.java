package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens the WAN rate picker with the value now shown on the row; request code 2 picks the row on return.
 */
class PppoeWanRateClickListener implements View.OnClickListener {
    final CloudWanSettingsPppoeOptions activity;

    PppoeWanRateClickListener(CloudWanSettingsPppoeOptions activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, CloudWanSettingsOptionsItem.class);
        intent.putExtra("type", "wan_rate");
        intent.putExtra("wan_rate", (String) activity.wanRateItem.getTag());
        activity.startActivityForResult(intent, 2);
    }
}
