/*
 * Opens the TPMonet React component and adds the caller's entrance_type extra to the device launch
 * parameters.
 */
package com.jaltatia.reactnative.componententry;

import android.os.Bundle;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.util.AppUtil;

public class TPRctMonetActivity extends RouterComponentActivity {

    @Override
    protected String getMainComponentName() {
        return "TPMonet";
    }

    @Override
    protected Bundle getLaunchParams() {
        RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
        // With no current device, the app restarts via restartInitAppType10 and the inherited
        // launchParams is returned as it stands.
        if (device == null) {
            AppUtil.restartInitAppType10(TPRctMonetActivity.this);
            return launchParams;
        }
        launchParams = buildLaunchParams(device, routerComm);
        // An intent without entrance_type passes 0.
        launchParams.putInt("entrance_type", getIntent().getIntExtra("entrance_type", 0));
        return launchParams;
    }
}
