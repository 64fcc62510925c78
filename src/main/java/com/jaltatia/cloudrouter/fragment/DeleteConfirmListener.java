package com.jaltatia.cloudrouter.fragment;

import android.view.View;

import com.jaltatia.cloudrouter.entity.WifiSonBean;
import com.jaltatia.cloudrouter.widget.WarningDialog;

/**
 * OK removes the device of the row from the router's mesh unless another operation is still
 * running. Either button closes the dialog.
 */
class DeleteConfirmListener implements WarningDialog.WarningDialogClickListener {
    final TerminalWifiSonFragment fragment;
    final WarningDialog dialog;
    final WifiSonBean bean;
    final int position;

    DeleteConfirmListener(TerminalWifiSonFragment fragment, WarningDialog dialog, WifiSonBean bean, int position) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.bean = bean;
        this.position = position;
    }

    public void onClick(View v) {
        dialog.dismiss();
        if (v != dialog.getMiddleButton() || fragment.operationInProgress) {
            return;
        }
        fragment.removeWifiSon(bean.idx);
    }
}
