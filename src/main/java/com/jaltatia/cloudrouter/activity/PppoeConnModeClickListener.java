package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens the connection mode picker with the value now shown on the row; request code 1 picks the row on return.
 */
class PppoeConnModeClickListener implements View.OnClickListener {
    final CloudWanSettingsPppoeOptions this$0;

    PppoeConnModeClickListener(CloudWanSettingsPppoeOptions this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this$0, CloudWanSettingsOptionsItem.class);
        intent.putExtra("type", "conn_mode");
        intent.putExtra("conn_mode", (String) this$0.connModeItem.getTag());
        this$0.startActivityForResult(intent, 1);
    }
}
