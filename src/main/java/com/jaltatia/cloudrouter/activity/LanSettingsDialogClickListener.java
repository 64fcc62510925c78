package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.widget.WarningDialog;

/**
 * OK of the "view only in remote mode" notice: closes it.
 */
class LanSettingsDialogClickListener implements View.OnClickListener {
    final CloudLanSettings activity;
    final WarningDialog dialog;

    LanSettingsDialogClickListener(CloudLanSettings activity, WarningDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
