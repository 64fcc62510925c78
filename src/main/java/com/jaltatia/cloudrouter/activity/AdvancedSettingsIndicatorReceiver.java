package com.jaltatia.cloudrouter.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ViewUtils;

/**
 * Indicator changes while the settings page shows: the firmware row's mark follows the settings
 * indicator of the current router (the cloud device's MAC in remote mode, else the stored one).
 */
class AdvancedSettingsIndicatorReceiver extends BroadcastReceiver {
    final AdvancedSettingsActivity activity;

    AdvancedSettingsIndicatorReceiver(AdvancedSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String mac = MainApplication.isCloudLogin() && MainApplication.cloudDeviceInfo != null
                ? MainApplication.cloudDeviceInfo.getMac() : PreferenceHelper.getRouterMac("");
        ViewUtils.setRightTextVisibility(activity, activity.fwUpdateItem,
                MainApplication.getPushManager().isSettingIndicatorOn(mac) ? View.VISIBLE : View.INVISIBLE);
    }
}
