package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.ToastUtil;

/**
 * The client is not (or no longer) in the router's table: says so and leaves the details.
 */
class ShowMissingHostTask implements Runnable {
    final HostInfoActivity activity;

    ShowMissingHostTask(HostInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ToastUtil.showErrorToast(R.string.host_info_missing);
        activity.finish();
    }
}
