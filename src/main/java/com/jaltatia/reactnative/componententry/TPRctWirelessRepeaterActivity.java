/*
 * Opens the WirelessRepeater component with the device launch parameters and the caller's
 * entrance_type. It also restarts the app through restartInitAppType8 when a screen started with
 * request code 101 returns.
 */
package com.jaltatia.reactnative.componententry;

import android.content.Intent;
import android.os.Bundle;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.util.AppUtil;

public class TPRctWirelessRepeaterActivity extends RouterComponentActivity {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 101 triggers the restart, and it does so whatever resultCode that
        // screen returned.
        if (requestCode == 101) {
            AppUtil.restartInitAppType8(TPRctWirelessRepeaterActivity.this);
        }
    }

    @Override
    protected String getMainComponentName() {
        return "WirelessRepeater";
    }

    @Override
    protected Bundle getLaunchParams() {
        RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
        if (device == null) {
            // With no current device, the app restarts via restartInitAppType10 and the inherited
            // launchParams is returned unchanged.
            AppUtil.restartInitAppType10(TPRctWirelessRepeaterActivity.this);
            return launchParams;
        }
        launchParams = buildLaunchParams(device, routerComm);
        // entrance_type defaults to 0 when the intent lacks it.
        launchParams.putInt("entrance_type", getIntent().getIntExtra("entrance_type", 0));
        return launchParams;
    }
}
