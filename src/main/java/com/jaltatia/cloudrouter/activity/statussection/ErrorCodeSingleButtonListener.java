package com.jaltatia.cloudrouter.activity.statussection;

import android.view.View;

/**
 * The error dialog's single button (a refused login): back to the login of this connection.
 */
class ErrorCodeSingleButtonListener implements View.OnClickListener {
    final TPRouterStatusActivity activity;

    ErrorCodeSingleButtonListener(TPRouterStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.errorDialog.dismiss();
        activity.markPaused();
        activity.clearModuleSpec();
        if (com.jaltatia.cloudrouter.MainApplication.isCloudLogin()) {
            activity.redirectToInitType8();
        } else {
            activity.redirectToInitType10();
        }
    }
}
