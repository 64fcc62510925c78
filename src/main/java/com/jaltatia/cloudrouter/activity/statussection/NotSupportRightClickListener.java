package com.jaltatia.cloudrouter.activity.statussection;

import android.view.View;

/**
 * The router needs a newer app: open the about page, which checks for an update.
 */
class NotSupportRightClickListener implements View.OnClickListener {
    final TPRouterStatusActivity activity;

    NotSupportRightClickListener(TPRouterStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.notSupportDialog.dismiss();
        activity.openAboutPage();
    }
}
