/*
 * Closes the client info screen; nothing pending on it is saved or cancelled by this tap.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.view.View;

class InfoBackListener implements View.OnClickListener {
    final TerminalInfoActivity activity;

    InfoBackListener(TerminalInfoActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }
}
