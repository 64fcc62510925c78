package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * OK of the "blank Wi-Fi name" warning: closes it; nothing is saved.
 */
class SsidBlankDialogListener implements View.OnClickListener {
    final CloudWlanHostSettings activity;

    SsidBlankDialogListener(CloudWlanHostSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.blankWarningDialog.dismiss();
    }
}
