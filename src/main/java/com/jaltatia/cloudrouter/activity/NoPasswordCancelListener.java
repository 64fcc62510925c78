package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Cancel of the "no password" warning: closes it; nothing is saved.
 */
class NoPasswordCancelListener implements View.OnClickListener {
    final CloudWlanHostSettings activity;

    NoPasswordCancelListener(CloudWlanHostSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.noPasswordDialog.dismiss();
    }
}
