package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Confirm of the "no password" warning: closes it and applies the settings without a password.
 */
class NoPasswordConfirmListener implements View.OnClickListener {
    final CloudWlanHostSettings this$0;

    NoPasswordConfirmListener(CloudWlanHostSettings this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        this$0.noPasswordDialog.dismiss();
        this$0.applyWlanSettings();
    }
}
