package com.jaltatia.cloudrouter.activity.devicemanage;

import android.view.View;

import com.jaltatia.cloudrouter.widget.WarningDialog;

/**
 * The re-power prompt after a failed add: OK searches again, cancel just closes the prompt.
 */
class ExtAddDialogAction implements WarningDialog.WarningDialogClickListener {
    final HyFiSearchActivity activity;
    final WarningDialog dialog;

    ExtAddDialogAction(HyFiSearchActivity activity, WarningDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (v == dialog.getMiddleButton()) {
            activity.startSearch();
        }
    }
}
