package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.R;

/**
 * Names the block button after what it does next: block an allowed client, unblock a blocked one.
 */
class ShowBlockStateTask implements Runnable {
    final HostInfoActivity activity;

    ShowBlockStateTask(HostInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.blockButton.setText(activity.hostInfo.blocked == 0 ? R.string.host_info_block : R.string.host_info_unblock);
    }
}
