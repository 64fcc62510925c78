package com.jaltatia.cloudrouter.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.jaltatia.cloudrouter.activity.advancesetting.ResetProgressFragment;
import com.jaltatia.cloudrouter.widget.WarningDialog;

/**
 * Confirm of the reset question: closes it, clears this app's notifications and resets the router
 * through the reset progress.
 */
class ResetConfirmListener implements View.OnClickListener {
    final AdvancedSettingsActivity this$0;
    final WarningDialog dialog;

    ResetConfirmListener(AdvancedSettingsActivity this$0, WarningDialog dialog) {
        this.this$0 = this$0;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        ((NotificationManager) this$0.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        ResetProgressFragment.show(this$0, ResetProgressFragment.TAG);
    }
}
