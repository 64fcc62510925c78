package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.widget.WarningDialog;

/**
 * Cancel of the reset question: closes it; nothing is reset.
 */
class ResetCancelListener implements View.OnClickListener {
    final AdvancedSettingsActivity this$0;
    final WarningDialog dialog;

    ResetCancelListener(AdvancedSettingsActivity this$0, WarningDialog dialog) {
        this.this$0 = this$0;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
