package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.widget.WarningDialog;

/**
 * OK of the "reset not allowed in remote mode" notice: closes it.
 */
class ResetNotAllowedListener implements View.OnClickListener {
    final AdvancedSettingsActivity this$0;
    final WarningDialog dialog;

    ResetNotAllowedListener(AdvancedSettingsActivity this$0, WarningDialog dialog) {
        this.this$0 = this$0;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
