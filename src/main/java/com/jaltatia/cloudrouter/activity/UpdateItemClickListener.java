package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * The update row of the app settings screen: checks the cloud for a newer app.
 */
class UpdateItemClickListener implements View.OnClickListener {
    final CloudAppSettings this$0;

    UpdateItemClickListener(CloudAppSettings this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        this$0.requestAppUpdate();
    }
}
