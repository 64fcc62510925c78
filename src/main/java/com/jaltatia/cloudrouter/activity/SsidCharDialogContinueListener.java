package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Continue of the "special characters in the Wi-Fi name" warning: closes it and goes on with the
 * remaining check of checkAndSave (empty passwords), then applies.
 */
class SsidCharDialogContinueListener implements View.OnClickListener {
    final CloudWlanHostSettings this$0;

    SsidCharDialogContinueListener(CloudWlanHostSettings this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        this$0.blankWarningDialog.dismiss();
        if (this$0.hasEmptyPassword()) {
            this$0.showNoPasswordWarning();
        } else {
            this$0.applyWlanSettings();
        }
    }
}
