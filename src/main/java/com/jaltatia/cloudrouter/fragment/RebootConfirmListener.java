/*
 * Click handler of the reboot warning. The dialog closes for every button. Only the middle button
 * goes on, and only while the fragment's in-progress flag is clear; the reboot itself is left to
 * the fragment's operateWifiSon with the reboot code.
 */
package com.jaltatia.cloudrouter.fragment;

import android.view.View;

import com.jaltatia.cloudrouter.activity.adapter.WifiSonAdapter;
import com.jaltatia.cloudrouter.entity.WifiSonBean;
import com.jaltatia.cloudrouter.widget.WarningDialog;

/**
 * OK reboots the device unless another operation is still running. Either button closes the
 * dialog.
 */
class RebootConfirmListener implements WarningDialog.WarningDialogClickListener {
    final TerminalWifiSonFragment fragment;
    final WarningDialog dialog;
    final WifiSonBean bean;

    RebootConfirmListener(TerminalWifiSonFragment fragment, WarningDialog dialog, WifiSonBean bean) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.bean = bean;
    }

    public void onClick(View v) {
        dialog.dismiss();
        // Buttons are told apart by identity with the dialog's own middle button object.
        if (v != dialog.getMiddleButton() || fragment.operationInProgress) {
            return;
        }
        // The flag is set before the call, so a second tap or RefreshStatusTask, which checks the
        // same flag, sees the operation as running.
        fragment.setOperationInProgress(true);
        fragment.operateWifiSon(WifiSonAdapter.OPERATION_REBOOT);
    }
}
