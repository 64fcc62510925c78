/*
 * Broadcast receiver that sets the shared new-message flag and the indicator image on the message
 * icon. By default onReceive runs on the main thread, so the view is changed directly.
 */
package com.jaltatia.cloudrouter.activity.statussection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;

/**
 * A pushed message marks the message icon.
 */
class PushMsgReceiver extends BroadcastReceiver {
    final TPRouterStatusActivity activity;

    PushMsgReceiver(TPRouterStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MainApplication.hasNewPushMessage = true;
        activity.allMsgIcon.setImageResource(R.drawable.status_all_log_img_indicator);
    }
}
