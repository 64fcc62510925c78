/*
 * Ignore button of a new-plug-in boot-up notice: it resets the plug-in boot-up mark for the router
 * picked by FirmwareIgnoreClickListener.routerMac, then dismisses the dialog without opening
 * anything.
 */
package com.jaltatia.cloudrouter.activity.statussection;

import android.view.View;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.widget.WarningDialog;

/**
 * A new-plug-in notice, ignored: it is not shown at start again.
 */
class PluginIgnoreClickListener implements View.OnClickListener {
    final TPRouterStatusActivity activity;
    final WarningDialog dialog;

    PluginIgnoreClickListener(TPRouterStatusActivity activity, WarningDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        MainApplication.getPushManager().resetNewPluginBootup(FirmwareIgnoreClickListener.routerMac());
        dialog.dismiss();
    }
}
