/*
 * Cancel button of the factory reset question. It only dismisses the dialog, so no reset starts
 * and notifications are left as they are.
 */
package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.widget.WarningDialog;

/**
 * Cancel of the reset question: closes it; nothing is reset.
 */
class ResetCancelListener implements View.OnClickListener {
    final AdvancedSettingsActivity activity;
    /**
     * The reset question this button belongs to, passed in so that the click can dismiss it.
     */
    final WarningDialog dialog;

    ResetCancelListener(AdvancedSettingsActivity activity, WarningDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
