/*
 * Starts CloudMsgPushService and then MacUpdateService each time any broadcast reaches this
 * receiver, since onReceive never inspects the intent's action; a service already running gets
 * another start request rather than a new instance.
 */
package com.jaltatia.cloudrouter.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaltatia.cloudrouter.service.CloudMsgPushService;
import com.jaltatia.cloudrouter.service.MacUpdateService;

public class BootUpBroadcastReceiver extends BroadcastReceiver {
    private void startMacUpdateService(Context context) {
        context.startService(new Intent(context, MacUpdateService.class));
    }

    private void startCloudMsgPushService(Context context) {
        context.startService(new Intent(context, CloudMsgPushService.class));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        startCloudMsgPushService(context);
        startMacUpdateService(context);
    }
}
