package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * OK of the "blank Wi-Fi name" warning: closes it; nothing is saved.
 */
class SsidBlankDialogListener implements View.OnClickListener {
    final CloudWlanHostSettings this$0;

    SsidBlankDialogListener(CloudWlanHostSettings this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        this$0.blankWarningDialog.dismiss();
    }
}
