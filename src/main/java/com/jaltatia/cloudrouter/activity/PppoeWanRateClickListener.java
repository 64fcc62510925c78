package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens the WAN rate picker with the value now shown on the row; request code 2 picks the row on return.
 */
class PppoeWanRateClickListener implements View.OnClickListener {
    final CloudWanSettingsPppoeOptions this$0;

    PppoeWanRateClickListener(CloudWanSettingsPppoeOptions this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this$0, CloudWanSettingsOptionsItem.class);
        intent.putExtra("type", "wan_rate");
        intent.putExtra("wan_rate", (String) this$0.wanRateItem.getTag());
        this$0.startActivityForResult(intent, 2);
    }
}
