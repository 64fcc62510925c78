package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Confirm of the "no password" warning: closes it and applies the settings without a password.
 */
class NoPasswordConfirmListener implements View.OnClickListener {
    final CloudWlanHostSettings activity;

    NoPasswordConfirmListener(CloudWlanHostSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.noPasswordDialog.dismiss();
        activity.applyWlanSettings();
    }
}
