package com.jaltatia.cloudrouter.activity.statussection;

import android.view.View;

/**
 * Leaves the router: back to the start with the login state of this connection cleared.
 */
class BackClickListener implements View.OnClickListener {
    final TPRouterStatusActivity activity;

    BackClickListener(TPRouterStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.markPaused();
        activity.logoutToInit();
    }
}
