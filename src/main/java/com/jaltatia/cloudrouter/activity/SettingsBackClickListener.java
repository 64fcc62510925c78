package com.jaltatia.cloudrouter.activity;

import android.app.Activity;
import android.view.View;

/**
 * Title bar back button of a settings screen (a time rule, the app settings): leaves without saving.
 */
class SettingsBackClickListener implements View.OnClickListener {
    final Activity activity;

    SettingsBackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
