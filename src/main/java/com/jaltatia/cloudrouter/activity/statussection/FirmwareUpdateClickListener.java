/*
 * Update button of a new-firmware boot-up notice: it resets the firmware boot-up mark for the
 * current router, dismisses the dialog and starts the firmware update screen.
 */
package com.jaltatia.cloudrouter.activity.statussection;

import android.content.Intent;
import android.view.View;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.activity.advancesetting.RouterUpdateFwActivity;
import com.jaltatia.cloudrouter.widget.WarningDialog;

/**
 * A new-firmware notice: opens the firmware update; the notice is not shown at start again.
 */
class FirmwareUpdateClickListener implements View.OnClickListener {
    final TPRouterStatusActivity activity;
    final WarningDialog dialog;

    FirmwareUpdateClickListener(TPRouterStatusActivity activity, WarningDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // routerMac returns the cloud device's MAC for a cloud login, or null when no cloud device
        // info is held, and otherwise the saved recent device.
        MainApplication.getPushManager().resetNewFirmwareBootup(FirmwareIgnoreClickListener.routerMac());
        dialog.dismiss();
        activity.startActivity(new Intent(activity, RouterUpdateFwActivity.class));
    }
}
