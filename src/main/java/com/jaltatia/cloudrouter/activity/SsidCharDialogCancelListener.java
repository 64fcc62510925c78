package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Cancel of the "special characters in the Wi-Fi name" warning: closes it; nothing is saved.
 */
class SsidCharDialogCancelListener implements View.OnClickListener {
    final CloudWlanHostSettings activity;

    SsidCharDialogCancelListener(CloudWlanHostSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.blankWarningDialog.dismiss();
    }
}
