/*
 * Click handler for the unbind warning dialog: any click dismisses the dialog first, and only the
 * right button goes on to ask the activity to unbind, passing the MAC of the device manager's
 * current router.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import android.view.View;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.widget.WarningDialog;

/**
 * The unbind confirmation: the right button unbinds the current router, either button closes the
 * dialog.
 */
class UnbindDialogListener implements WarningDialog.WarningDialogClickListener {
    final CloudAccountManageActivity activity;
    final WarningDialog dialog;

    UnbindDialogListener(CloudAccountManageActivity activity, WarningDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // If there is no current router, the request is still made, with a null MAC.
        if (v == dialog.getRightButton()) {
            RouterDevice router = MainApplication.deviceManager.getCurrentDevice();
            activity.requestUnbindDevice(router == null ? null : router.mac);
        }
    }
}
