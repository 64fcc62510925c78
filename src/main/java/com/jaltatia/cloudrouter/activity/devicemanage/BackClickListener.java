/*
 * Closes whatever Activity it was given, without saving; it takes a plain Activity so any screen
 * can reuse it.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.app.Activity;
import android.view.View;

class BackClickListener implements View.OnClickListener {
    final Activity activity;

    BackClickListener(Activity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }
}
