package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Title-bar back: hands the entity back as the back key does.
 */
class PppoeBackClickListener implements View.OnClickListener {
    final CloudWanSettingsPppoeOptions this$0;

    PppoeBackClickListener(CloudWanSettingsPppoeOptions this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        this$0.onBackPressed();
    }
}
