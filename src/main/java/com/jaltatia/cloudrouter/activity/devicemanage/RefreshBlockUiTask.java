package com.jaltatia.cloudrouter.activity.devicemanage;

import com.jaltatia.cloudrouter.R;

/**
 * The block button offers the opposite of the client's state.
 */
class RefreshBlockUiTask implements Runnable {
    final TerminalInfoActivity activity;

    RefreshBlockUiTask(TerminalInfoActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.blockButton.setText(activity.host.blocked == 0 ? R.string.terminal_info_block : R.string.terminal_info_unblock);
    }
}
