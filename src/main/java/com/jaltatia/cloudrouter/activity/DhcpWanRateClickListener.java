package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens the WAN rate picker with the rate now shown on the row.
 */
class DhcpWanRateClickListener implements View.OnClickListener {
    final CloudWanSettingsDhcpOptions activity;

    DhcpWanRateClickListener(CloudWanSettingsDhcpOptions activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, CloudWanSettingsOptionsItem.class);
        intent.putExtra("type", "wan_rate");
        intent.putExtra("wan_rate", (String) activity.wanRateItem.getTag());
        activity.startActivityForResult(intent, 0);
    }
}
