package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Cancel of the "no password" warning: closes it; nothing is saved.
 */
class NoPasswordCancelListener implements View.OnClickListener {
    final CloudWlanHostSettings this$0;

    NoPasswordCancelListener(CloudWlanHostSettings this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        this$0.noPasswordDialog.dismiss();
    }
}
