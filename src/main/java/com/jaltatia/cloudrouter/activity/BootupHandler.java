package com.jaltatia.cloudrouter.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Message 12: the splash time is over, so the welcome screen checks the bootup state and opens
 * the next page, unless the user has backed out meanwhile.
 */
class BootupHandler extends Handler {
    final WelcomeTPLINKActivity activity;

    BootupHandler(WelcomeTPLINKActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 12 && !activity.backPressed) {
            activity.checkBootupStatus();
        }
    }
}
