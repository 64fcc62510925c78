/*
 * Left button of the expired-session dialog: it dismisses the shared errorDialog and logs out to
 * the start screen.
 */
package com.jaltatia.cloudrouter.activity.statussection;

import android.view.View;

/**
 * The expired-session dialog: leave this router.
 */
class TokenDialogLeftClickListener implements View.OnClickListener {
    final TPRouterStatusActivity activity;

    TokenDialogLeftClickListener(TPRouterStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.errorDialog.dismiss();
        activity.logoutToInit();
    }
}
