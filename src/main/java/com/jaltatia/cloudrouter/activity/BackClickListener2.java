package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Title-bar back of the band options: leaves them without saving.
 */
class BackClickListener2 implements View.OnClickListener {
    final CloudWlanHostSettingsOptions this$0;

    BackClickListener2(CloudWlanHostSettingsOptions this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        this$0.finish();
    }
}
