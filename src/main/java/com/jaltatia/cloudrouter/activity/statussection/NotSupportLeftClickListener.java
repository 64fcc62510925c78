/*
 * Left button of the not-supported dialog: it dismisses notSupportDialog and logs out to the start
 * screen, leaving this router.
 */
package com.jaltatia.cloudrouter.activity.statussection;

import android.view.View;

/**
 * The router needs a newer app: leave this router.
 */
class NotSupportLeftClickListener implements View.OnClickListener {
    final TPRouterStatusActivity activity;

    NotSupportLeftClickListener(TPRouterStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.notSupportDialog.dismiss();
        activity.logoutToInit();
    }
}
