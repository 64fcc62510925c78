/*
 * Opens the WiredDeviceWiFiSetup component, adding the caller's wanAccess, ssid and bssid extras
 * to the device launch parameters.
 */
package com.jaltatia.reactnative.componententry;

import android.os.Bundle;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.util.AppUtil;

public class TPRctWiredDeviceWifiSetupActivity extends RouterComponentActivity {

    @Override
    protected String getMainComponentName() {
        return "WiredDeviceWiFiSetup";
    }

    @Override
    protected Bundle getLaunchParams() {
        RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
        // With no current device, the app restarts via restartInitAppType10 and the inherited
        // launchParams is returned unchanged.
        if (device == null) {
            AppUtil.restartInitAppType10(TPRctWiredDeviceWifiSetupActivity.this);
            return launchParams;
        }
        launchParams = buildLaunchParams(device, routerComm);
        // wanAccess defaults to 0 when absent, while a missing ssid or bssid is stored as null.
        launchParams.putInt("wanAccess", getIntent().getIntExtra("wanAccess", 0));
        launchParams.putString("ssid", getIntent().getStringExtra("ssid"));
        launchParams.putString("bssid", getIntent().getStringExtra("bssid"));
        return launchParams;
    }
}
