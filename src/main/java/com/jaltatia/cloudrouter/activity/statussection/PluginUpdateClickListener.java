/*
 * Update button of a new-plug-in boot-up notice: it resets the plug-in mark, dismisses the dialog
 * and starts the application management screen.
 */
package com.jaltatia.cloudrouter.activity.statussection;

import android.content.Intent;
import android.view.View;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.activity.applicationmanage.RouterApplicationActivity;
import com.jaltatia.cloudrouter.widget.WarningDialog;

/**
 * A new-plug-in notice: opens the plug-ins; the notice is not shown at start again.
 */
class PluginUpdateClickListener implements View.OnClickListener {
    final TPRouterStatusActivity activity;
    final WarningDialog dialog;

    PluginUpdateClickListener(TPRouterStatusActivity activity, WarningDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The reset comes before the dismiss, so a listener that shows notices again on dismiss
        // skips this one. The MAC comes from the shared routerMac helper.
        MainApplication.getPushManager().resetNewPluginBootup(FirmwareIgnoreClickListener.routerMac());
        dialog.dismiss();
        activity.startActivity(new Intent(activity, RouterApplicationActivity.class));
    }
}
