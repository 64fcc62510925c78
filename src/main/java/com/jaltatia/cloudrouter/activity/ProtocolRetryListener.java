/*
 * Retry for the registration agreement page: hides the error view, shows the web view again and
 * reloads the page.
 */
package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Tapping the error view loads the agreement page again.
 */
class ProtocolRetryListener implements View.OnClickListener {
    final CloudRegistrationProtocolActivity activity;

    ProtocolRetryListener(CloudRegistrationProtocolActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.errorView.hide();
        // The error handler hid the web view, so it has to be made visible again or the reloaded
        // page would stay hidden.
        activity.webView.setVisibility(View.VISIBLE);
        activity.webView.reload();
    }
}
