/*
 * Receives the device-load result on the handler's thread and hands it to the activity.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.os.Handler;
import android.os.Message;

import com.jaltatia.cloudrouter.entity.CloudDefaultRsp;

/**
 * A finished load (arg1 1 for a manual refresh) cancels the timeout and is shown.
 */
class CloudDeviceHandlerCallback implements Handler.Callback {
    static final int MSG_LOADED = 0;

    final CloudDeviceActivity activity;

    CloudDeviceHandlerCallback(CloudDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != MSG_LOADED) {
            // Returning false lets the Handler fall back to its own handleMessage for other what
            // values.
            return false;
        }
        // Removing the timeout first stops it from firing later and replacing the shown result
        // with the timeout error.
        activity.handler.removeCallbacks(activity.timeoutRunnable);
        activity.handleResponse((CloudDefaultRsp) msg.obj, msg.arg1 == 1);
        return true;
    }
}
