package com.jaltatia.cloudrouter.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.jaltatia.cloudrouter.activity.advancesetting.RouterRebootFragment;
import com.jaltatia.cloudrouter.widget.WarningDialog;

/**
 * The reboot question: either button closes it; OK clears this app's notifications and reboots
 * the router through the reboot progress.
 */
class RebootConfirmListener implements WarningDialog.WarningDialogClickListener {
    final AdvancedSettingsActivity activity;
    final WarningDialog dialog;

    RebootConfirmListener(AdvancedSettingsActivity activity, WarningDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (v.getId() == dialog.getRightButton().getId()) {
            ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            RouterRebootFragment.show(activity, RouterRebootFragment.TAG, false, false);
        }
    }
}
