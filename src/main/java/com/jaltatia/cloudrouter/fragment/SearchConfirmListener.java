/*
 * Click handler of the add-device prompt. Closing comes first for every button, and only the
 * middle one goes on to the fragment's addWifiSon.
 */
package com.jaltatia.cloudrouter.fragment;

import android.view.View;

import com.jaltatia.cloudrouter.widget.WarningDialog;

/**
 * Next starts adding a device (the search); either button closes the dialog.
 */
class SearchConfirmListener implements WarningDialog.WarningDialogClickListener {
    final TerminalWifiSonFragment fragment;
    final WarningDialog dialog;

    SearchConfirmListener(TerminalWifiSonFragment fragment, WarningDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
        // The pressed view is compared by identity with the dialog's own button.
        if (v == dialog.getMiddleButton()) {
            fragment.addWifiSon();
        }
    }
}
