/*
 * A click on the back button closes TerminalSiteLimitActivity without saving anything.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.view.View;

class SiteLimitBackListener implements View.OnClickListener {
    final TerminalSiteLimitActivity activity;

    SiteLimitBackListener(TerminalSiteLimitActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }
}
