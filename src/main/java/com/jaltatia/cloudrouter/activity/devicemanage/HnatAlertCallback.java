package com.jaltatia.cloudrouter.activity.devicemanage;

import android.view.View;

import com.jaltatia.cloudrouter.widget.WarningDialog;

/**
 * The right (OK) button turns HNAT off before the time-limit rules open; either button closes the
 * dialog.
 */
class HnatAlertCallback implements WarningDialog.WarningDialogClickListener {
    final RuleItemsActivity activity;
    final WarningDialog dialog;

    HnatAlertCallback(RuleItemsActivity activity, WarningDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
        if (v.getId() == dialog.getRightButton().getId()) {
            activity.setHnat(false);
        }
    }
}
