/*
 * Right button of the expired-session dialog: it dismisses the shared errorDialog and calls
 * resetAndRelogin to log in to the same router again.
 */
package com.jaltatia.cloudrouter.activity.statussection;

import android.view.View;

/**
 * The expired-session dialog: log in to this router again.
 */
class TokenDialogRightClickListener implements View.OnClickListener {
    final TPRouterStatusActivity activity;

    TokenDialogRightClickListener(TPRouterStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.errorDialog.dismiss();
        activity.resetAndRelogin();
    }
}
