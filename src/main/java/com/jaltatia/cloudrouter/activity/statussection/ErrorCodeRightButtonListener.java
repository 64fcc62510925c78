/*
 * Right button of the error-code dialog: it dismisses the shared errorDialog and retries through
 * showLoadingAndFetch, which shows the loading state and fetches again.
 */
package com.jaltatia.cloudrouter.activity.statussection;

import android.view.View;

/**
 * The error dialog's right button: try again.
 */
class ErrorCodeRightButtonListener implements View.OnClickListener {
    final TPRouterStatusActivity activity;

    ErrorCodeRightButtonListener(TPRouterStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.errorDialog.dismiss();
        activity.showLoadingAndFetch();
    }
}
