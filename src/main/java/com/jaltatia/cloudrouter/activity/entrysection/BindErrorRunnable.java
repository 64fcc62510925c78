/*
 * Puts the device-bind failure message into the bind screen's warning text; being a Runnable, it
 * can be posted to the UI thread.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.ViewUtils;

class BindErrorRunnable implements Runnable {
    final AccountBindDutActivity activity;

    BindErrorRunnable(AccountBindDutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ViewUtils.setNoticeResText(activity, activity.warningText, R.string.device_bind_failed);
    }
}
