package com.jaltatia.cloudrouter.activity.initsetting;

import android.view.View;

import com.jaltatia.cloudrouter.widget.WarningDialog;

/**
 * Handles the confirmation asked before searching again: the right button confirms and leaves the
 * failure page, either button closes the dialog.
 */
class UnbindDialogListener implements WarningDialog.WarningDialogClickListener {
    final InitHyfiSearchFailActivity owner;
    final WarningDialog dialog;

    UnbindDialogListener(final InitHyfiSearchFailActivity owner, final WarningDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (v == dialog.getRightButton()) {
            owner.finish();
        }
        dialog.dismiss();
    }
}
