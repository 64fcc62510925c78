/*
 * Opens the FeatureConflictTip React component and adds the intent's type and entrance_type extras
 * to the device launch parameters.
 */
package com.jaltatia.reactnative.componententry;

import android.os.Bundle;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.util.AppUtil;

public class TPRctFeatureConflictTipActivity extends RouterComponentActivity {

    @Override
    protected String getMainComponentName() {
        return "FeatureConflictTip";
    }

    @Override
    protected Bundle getLaunchParams() {
        RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
        // Without a current device, the app is restarted through restartInitAppType10 and the
        // inherited launchParams is returned unchanged.
        if (device == null) {
            AppUtil.restartInitAppType10(TPRctFeatureConflictTipActivity.this);
            return launchParams;
        }
        launchParams = buildLaunchParams(device, routerComm);
        // Missing extras default to 0 for both type and entrance_type.
        launchParams.putInt("type", getIntent().getIntExtra("type", 0));
        launchParams.putInt("entrance_type", getIntent().getIntExtra("entrance_type", 0));
        return launchParams;
    }
}
