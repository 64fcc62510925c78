/*
 * Tap on the host Wi-Fi row starts RouterHostSettingsActivity with an intent that carries no
 * extras, and the status screen stays below it on the back stack.
 */
package com.jaltatia.cloudrouter.activity.statussection;

import android.content.Intent;
import android.view.View;

import com.jaltatia.cloudrouter.activity.advancesetting.RouterHostSettingsActivity;

/**
 * Opens the Wi-Fi settings.
 */
class HostWlanClickListener implements View.OnClickListener {
    final TPRouterStatusActivity activity;

    HostWlanClickListener(TPRouterStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, RouterHostSettingsActivity.class));
    }
}
