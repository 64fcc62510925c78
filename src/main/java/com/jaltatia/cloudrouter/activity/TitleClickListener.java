package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.view.View;

/**
 * The clients' tab's title button: opens the list of blocked clients.
 */
class TitleClickListener implements View.OnClickListener {
    final RouterTerminalActivity activity;

    TitleClickListener(RouterTerminalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, HostBlockedList.class));
    }
}
