/*
 * Holds the password screen and finishes it on click; no password is sent to the router on this
 * path.
 */
package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Title-bar back: leaves the screen without a change.
 */
class ModifyPasswordBackListener implements View.OnClickListener {
    final RouterModifyAdminPasswordActivity activity;

    ModifyPasswordBackListener(RouterModifyAdminPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
