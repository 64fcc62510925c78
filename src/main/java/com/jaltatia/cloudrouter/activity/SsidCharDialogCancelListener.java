package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Cancel of the "special characters in the Wi-Fi name" warning: closes it; nothing is saved.
 */
class SsidCharDialogCancelListener implements View.OnClickListener {
    final CloudWlanHostSettings this$0;

    SsidCharDialogCancelListener(CloudWlanHostSettings this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        this$0.blankWarningDialog.dismiss();
    }
}
