package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Opens the WAN rate picker through the screen's jumpAction.
 */
class StaticWanRateClickListener implements View.OnClickListener {
    final CloudWanSettingsStaticOptions this$0;

    StaticWanRateClickListener(CloudWanSettingsStaticOptions this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        this$0.jumpAction(v);
    }
}
