package com.jaltatia.cloudrouter.activity.entrysection;

import android.view.View;

import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.widget.WarningDialog;

/**
 * The skip notice: the right button skips binding and goes on to the tabs, either button closes
 * the dialog.
 */
class SelectBindHopDialogListener implements WarningDialog.WarningDialogClickListener {
    final SelectBindActivity activity;
    final WarningDialog dialog;

    SelectBindHopDialogListener(SelectBindActivity activity, WarningDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (v == dialog.getRightButton()) {
            AppUtil.restartInitAppType4(activity);
        }
    }
}
