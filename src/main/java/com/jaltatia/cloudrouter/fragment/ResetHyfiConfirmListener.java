package com.jaltatia.cloudrouter.fragment;

import android.view.View;

import com.jaltatia.cloudrouter.widget.WarningDialog;

/**
 * The warning that extenders need the 2.4 GHz Wi-Fi: confirm (right) turns that band on; cancel
 * just closes.
 */
class ResetHyfiConfirmListener implements WarningDialog.WarningDialogClickListener {
    final TerminalHyfiFragment fragment;
    final WarningDialog dialog;

    ResetHyfiConfirmListener(TerminalHyfiFragment fragment, WarningDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
        if (v == dialog.getRightButton()) {
            fragment.enableWlan2g();
        }
    }
}
