package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.widget.WarningDialog;

/**
 * OK of the "reset not allowed in remote mode" notice: closes it.
 */
class ResetNotAllowedListener implements View.OnClickListener {
    final AdvancedSettingsActivity activity;
    final WarningDialog dialog;

    ResetNotAllowedListener(AdvancedSettingsActivity activity, WarningDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
