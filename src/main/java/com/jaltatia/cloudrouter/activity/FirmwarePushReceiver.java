package com.jaltatia.cloudrouter.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.service.AppPushMsgBroadcastEntity;
import com.jaltatia.cloudrouter.util.CommonUtils;

/**
 * A newFirmware push raises the firmware mark and reads the running firmware again. Pushes of
 * other types are ignored.
 */
class FirmwarePushReceiver extends BroadcastReceiver {
    final CloudCheckFwVersionActivity activity;

    FirmwarePushReceiver(CloudCheckFwVersionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppPushMsgBroadcastEntity msg = intent.getParcelableExtra("msg_service_extra");
        if (msg != null && CommonUtils.equals(msg.event, "newFirmware")) {
            MainApplication.updateIndicator(true, "newFirmware");
            activity.onSetupFinished();
        }
    }
}
