/*
 * Cancel handler of the no-Wi-Fi warning on the router select screen; it only dismisses
 * noWlanWarningDialog and starts no scan.
 */
package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Closes the no-Wi-Fi warning.
 */
class NoWlanCancelListener implements View.OnClickListener {
    final RouterSelectActivity activity;

    NoWlanCancelListener(RouterSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.noWlanWarningDialog.dismiss();
    }
}
