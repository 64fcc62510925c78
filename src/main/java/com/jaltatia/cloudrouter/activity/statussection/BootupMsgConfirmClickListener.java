/*
 * Confirm button of a boot-up notice that is neither firmware nor plug-in: it resets the push
 * manager's new-app boot-up state and then dismisses the dialog.
 */
package com.jaltatia.cloudrouter.activity.statussection;

import android.view.View;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.service.AppPushMsgBroadcastEntity;
import com.jaltatia.cloudrouter.widget.WarningDialog;

/**
 * Any other notice (a new app): confirmed, app notices are not shown at start again.
 */
class BootupMsgConfirmClickListener implements View.OnClickListener {
    final TPRouterStatusActivity activity;
    final WarningDialog dialog;
    final AppPushMsgBroadcastEntity entity;

    BootupMsgConfirmClickListener(TPRouterStatusActivity activity, WarningDialog dialog,
            AppPushMsgBroadcastEntity entity) {
        this.activity = activity;
        this.dialog = dialog;
        this.entity = entity;
    }

    @Override
    public void onClick(View view) {
        // The reset comes before the dismiss, so a dismiss listener that reads the notices again,
        // such as BootupMsgDismissListener, no longer finds this one.
        MainApplication.getPushManager().resetNewAppBootup();
        dialog.dismiss();
    }
}
