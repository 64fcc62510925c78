/*
 * Tap on the guest network row: it starts RouterHostSettingsActivity, the same screen
 * HostWlanClickListener opens, and the status screen stays below it on the back stack.
 */
package com.jaltatia.cloudrouter.activity.statussection;

import android.content.Intent;
import android.view.View;

import com.jaltatia.cloudrouter.activity.advancesetting.RouterHostSettingsActivity;

/**
 * Opens the Wi-Fi settings, which hold the guest network too.
 */
class GuestWlanClickListener implements View.OnClickListener {
    final TPRouterStatusActivity activity;

    GuestWlanClickListener(TPRouterStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, RouterHostSettingsActivity.class));
    }
}
