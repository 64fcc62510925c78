package com.jaltatia.cloudrouter.activity.devicemanage;

import android.view.View;

import com.jaltatia.cloudrouter.widget.WarningDialog;

/**
 * OK (the device is connected) closes the search; either button closes the dialog.
 */
class ConfirmConnectedListener implements WarningDialog.WarningDialogClickListener {
    final WifiSonSearchActivity activity;
    final WarningDialog dialog;

    ConfirmConnectedListener(WifiSonSearchActivity activity, WarningDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
        if (v == dialog.getRightButton()) {
            activity.finish();
        }
    }
}
