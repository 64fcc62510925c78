package com.jaltatia.cloudrouter.activity;

import android.content.Intent;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.activity.adapter.OnDeviceItemListener;
import com.jaltatia.cloudrouter.activity.entrysection.LoginAdminActivity;

import java.util.HashMap;

/**
 * A router found on the LAN is reached directly: one without an admin password (isInitialized 0)
 * opens the password setting, others the admin login. A bound device is reached through the
 * cloud relay and opens the admin login; an offline one shows the hint.
 */
class DeviceListUpdateListener implements OnDeviceItemListener {
    final CloudBindDeviceListViewActivity activity;

    DeviceListUpdateListener(CloudBindDeviceListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(HashMap<String, Object> item) {
        if (item.get("deviceId") == null) {
            MainApplication.getRouterComm().setCloudConnectionType(0);
            MainApplication.getRouterComm().setSlpRouterIP((String) item.get("ip"));
            if (Integer.valueOf(0).equals(item.get("isInitialized"))) {
                activity.openAdminPassword();
                return;
            }
        } else if (Integer.valueOf(0).equals(item.get("status"))) {
            DeviceListRouterChangeListener.showOfflineHint(activity);
            return;
        } else {
            MainApplication.getRouterComm().setCloudConnectionType(1);
            MainApplication.getRouterComm().setCloudDeviceID((String) item.get("deviceId"));
        }
        Intent intent = new Intent(activity, LoginAdminActivity.class);
        intent.putExtra("extra_router_mac", (String) item.get("mac"));
        activity.startActivity(intent);
    }
}
