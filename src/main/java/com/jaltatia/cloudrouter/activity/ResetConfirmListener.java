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
    final AdvancedSettingsActivity activity;
    final WarningDialog dialog;

    ResetConfirmListener(AdvancedSettingsActivity activity, WarningDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        ResetProgressFragment.show(activity, ResetProgressFragment.TAG);
    }
}
