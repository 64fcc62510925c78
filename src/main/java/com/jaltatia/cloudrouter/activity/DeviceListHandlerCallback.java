/*
 * Sends handler messages on to the bound-device list screen's refresh task or load task.
 */
package com.jaltatia.cloudrouter.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Message 1 refreshes the list, message 0 loads it.
 */
class DeviceListHandlerCallback implements Handler.Callback {
    final CloudBindDeviceListViewActivity activity;

    DeviceListHandlerCallback(CloudBindDeviceListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only what == 1 refreshes. Every other code, not just 0, runs the load task.
        if (msg.what == 1) {
            activity.refreshTask.run();
        } else {
            activity.loadTask.run();
        }
        // Returning true marks the message as handled, so the Handler's own handleMessage is
        // skipped.
        return true;
    }
}
