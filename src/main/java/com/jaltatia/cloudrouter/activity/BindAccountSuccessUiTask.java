/*
 * After a successful bind, closes the loading dialog and calls AppUtil.restartInitAppType4 with
 * this activity. It touches the dialog, so it belongs on the UI thread.
 */
package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.util.AppUtil;

/**
 * A bound router leaves for the tabs.
 */
class BindAccountSuccessUiTask implements Runnable {
    final BindCloudAccountActivity activity;

    BindAccountSuccessUiTask(BindCloudAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.dismissLoadingDialog();
        AppUtil.restartInitAppType4(activity);
    }
}
