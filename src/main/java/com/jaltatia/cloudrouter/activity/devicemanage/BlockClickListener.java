/*
 * A tap hands the whole block or unblock change to the info screen's toggleBlock.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.view.View;

class BlockClickListener implements View.OnClickListener {
    final TerminalInfoActivity activity;

    BlockClickListener(TerminalInfoActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.toggleBlock();
    }
}
