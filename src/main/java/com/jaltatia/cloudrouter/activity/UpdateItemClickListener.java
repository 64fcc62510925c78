package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * The update row of the app settings screen: checks the cloud for a newer app.
 */
class UpdateItemClickListener implements View.OnClickListener {
    final CloudAppSettings activity;

    UpdateItemClickListener(CloudAppSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.requestAppUpdate();
    }
}
