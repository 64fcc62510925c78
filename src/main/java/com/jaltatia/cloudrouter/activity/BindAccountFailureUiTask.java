/*
 * Closes the loading dialog and shows the bind-failed notice in warningText. Since it touches
 * views, it must run on the UI thread.
 */
package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.ViewUtils;

class BindAccountFailureUiTask implements Runnable {
    final BindCloudAccountActivity activity;

    BindAccountFailureUiTask(BindCloudAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.dismissLoadingDialog();
        ViewUtils.setNoticeResText(activity, activity.warningText, R.string.device_bind_failed);
    }
}
