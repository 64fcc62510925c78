/*
 * Left button of the error-code dialog: it dismisses the shared errorDialog and logs out to the
 * start screen, leaving this router.
 */
package com.jaltatia.cloudrouter.activity.statussection;

import android.view.View;

/**
 * The error dialog's left button: leave this router.
 */
class ErrorCodeLeftButtonListener implements View.OnClickListener {
    final TPRouterStatusActivity activity;

    ErrorCodeLeftButtonListener(TPRouterStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.errorDialog.dismiss();
        activity.logoutToInit();
    }
}
