/*
 * Listens for broadcasts that carry an AppPushMsgBroadcastEntity under "msg_service_extra". Only
 * the "newApp" event acts, updating in turn the app-wide indicator, the stored update flag and the
 * app row's mark.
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
 * Pushes while the settings page shows: a "newApp" push marks an app update on the app row.
 */
class AdvancedSettingsPushReceiver extends BroadcastReceiver {
    final AdvancedSettingsActivity activity;

    AdvancedSettingsPushReceiver(AdvancedSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without this extra yields null, and the check below skips it.
        AppPushMsgBroadcastEntity entity = intent.getParcelableExtra("msg_service_extra");
        if (entity != null && CommonUtils.equals(entity.event, "newApp")) {
            MainApplication.updateIndicator(true, "newApp");
            PreferenceHelper.setHasAppUpdate(true);
            // Only shows the mark; nothing in this receiver hides it again.
            ViewUtils.setRightTextVisibility(activity, activity.appSettingItem, View.VISIBLE);
        }
    }
}
