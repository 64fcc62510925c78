package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.widget.WarningDialog;

/**
 * OK of the "view only in remote mode" notice: closes it.
 */
class LanSettingsDialogClickListener implements View.OnClickListener {
    final CloudLanSettings this$0;
    final WarningDialog dialog;

    LanSettingsDialogClickListener(CloudLanSettings this$0, WarningDialog dialog) {
        this.this$0 = this$0;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
