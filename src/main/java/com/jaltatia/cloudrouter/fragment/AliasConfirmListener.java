/*
 * Handles the rename dialog's result for a mesh device. The dialog is closed first, then only an
 * OK press with a non-blank name goes on to rename.
 */
package com.jaltatia.cloudrouter.fragment;

import android.view.View;

import com.jaltatia.cloudrouter.entity.WifiSonBean;
import com.jaltatia.cloudrouter.widget.InputDialog;

/**
 * OK with a name renames the device with that idx; either button closes the dialog.
 */
class AliasConfirmListener implements InputDialog.InputConfirmListener {
    final TerminalWifiSonFragment fragment;
    final String deviceId;
    final InputDialog dialog;

    AliasConfirmListener(TerminalWifiSonFragment fragment, String deviceId, InputDialog dialog) {
        this.fragment = fragment;
        this.deviceId = deviceId;
        this.dialog = dialog;
    }

    public void onConfirm(View v, String text) {
        dialog.dismiss();
        if (v != dialog.getOkButton() || text.trim().length() == 0) {
            return;
        }
        // For each bean whose idx equals deviceId, selectedBean is set before renameWifiSon runs;
        // if several beans share that idx, the rename runs once per match.
        for (WifiSonBean bean : fragment.wifiSonBeans) {
            if (bean.idx.equals(deviceId)) {
                fragment.selectedBean = bean;
                fragment.renameWifiSon(text);
            }
        }
    }
}
