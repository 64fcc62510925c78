/*
 * Click handler for the firmware screen's update button, which the firmware handler makes visible
 * once a newer version is found; it opens the update screen without extras.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.view.View;

import com.jaltatia.cloudrouter.activity.advancesetting.RouterUpdateFwActivity;

/**
 * The update button opens the online update screen.
 */
class FirmwareUpdateClickListener implements View.OnClickListener {
    final CloudCheckFwVersionActivity activity;

    FirmwareUpdateClickListener(CloudCheckFwVersionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, RouterUpdateFwActivity.class));
    }
}
