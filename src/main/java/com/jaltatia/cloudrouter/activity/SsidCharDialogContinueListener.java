package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Continue of the "special characters in the Wi-Fi name" warning: closes it and goes on with the
 * remaining check of checkAndSave (empty passwords), then applies.
 */
class SsidCharDialogContinueListener implements View.OnClickListener {
    final CloudWlanHostSettings activity;

    SsidCharDialogContinueListener(CloudWlanHostSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.blankWarningDialog.dismiss();
        if (activity.hasEmptyPassword()) {
            activity.showNoPasswordWarning();
        } else {
            activity.applyWlanSettings();
        }
    }
}
