/*
 * Closes the domain pick screen; this tap sends no client record to the router.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.view.View;

class PickBackListener implements View.OnClickListener {
    final TerminalPickDomainActivity activity;

    PickBackListener(TerminalPickDomainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }
}
