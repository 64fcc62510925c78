/*
 * Reacts to push broadcasts for the app settings screen. A push whose event is newApp is recorded
 * in three places: the app-wide indicator, the stored update flag and the right text of this
 * screen's update row.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.service.AppPushMsgBroadcastEntity;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ViewUtils;

/**
 * Pushes while the app settings screen shows: a "newApp" push marks an app update as available.
 */
class PushMessageReceiver extends BroadcastReceiver {
    final CloudAppSettings activity;

    PushMessageReceiver(CloudAppSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The push comes as a parcelable under msg_service_extra. A missing extra, or any event
        // other than newApp, is ignored.
        AppPushMsgBroadcastEntity entity = intent.getParcelableExtra("msg_service_extra");
        if (entity != null && CommonUtils.equals(entity.event, "newApp")) {
            MainApplication.updateIndicator(true, "newApp");
            PreferenceHelper.setHasAppUpdate(true);
            ViewUtils.setRightTextVisibility(activity, activity.updateItem, View.VISIBLE);
        }
    }
}
