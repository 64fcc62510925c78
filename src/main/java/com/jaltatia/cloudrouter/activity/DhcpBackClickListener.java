package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Title-bar back: hands the entity back as the back key does.
 */
class DhcpBackClickListener implements View.OnClickListener {
    final CloudWanSettingsDhcpOptions this$0;

    DhcpBackClickListener(CloudWanSettingsDhcpOptions this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        this$0.onBackPressed();
    }
}
