package com.jaltatia.cloudrouter.activity.statussection;

import android.view.View;

/**
 * The error dialog's left button for a lost session: log in to this router again.
 */
class ErrorCodeSessionLeftButtonListener implements View.OnClickListener {
    final TPRouterStatusActivity activity;

    ErrorCodeSessionLeftButtonListener(TPRouterStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.errorDialog.dismiss();
        activity.resetAndRelogin();
    }
}
