package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Title-bar back: hands the entity back as the back key does.
 */
class StaticBackClickListener implements View.OnClickListener {
    final CloudWanSettingsStaticOptions this$0;

    StaticBackClickListener(CloudWanSettingsStaticOptions this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        this$0.onBackPressed();
    }
}
