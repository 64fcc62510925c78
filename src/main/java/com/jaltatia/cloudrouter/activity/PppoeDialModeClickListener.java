package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens the dial mode picker with the value now shown on the row; request code 0 picks the row on return.
 */
class PppoeDialModeClickListener implements View.OnClickListener {
    final CloudWanSettingsPppoeOptions this$0;

    PppoeDialModeClickListener(CloudWanSettingsPppoeOptions this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this$0, CloudWanSettingsOptionsItem.class);
        intent.putExtra("type", "dial_mode");
        intent.putExtra("dial_mode", (String) this$0.dialModeItem.getTag());
        this$0.startActivityForResult(intent, 0);
    }
}
