/*
 * Opens the RepeaterSetup component and passes the caller's chosen starting page along with the
 * device launch parameters.
 */
package com.jaltatia.reactnative.componententry;

import android.os.Bundle;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.util.AppUtil;

public class TPRctRepeaterSetupActivity extends RouterComponentActivity {

    @Override
    protected String getMainComponentName() {
        return "RepeaterSetup";
    }

    @Override
    protected Bundle getLaunchParams() {
        RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
        // With no current device, the app restarts via restartInitAppType10 and the inherited
        // launchParams is returned unchanged.
        if (device == null) {
            AppUtil.restartInitAppType10(TPRctRepeaterSetupActivity.this);
            return launchParams;
        }
        launchParams = buildLaunchParams(device, routerComm);
        // The extra is read as extra_entry_page but handed over as entryPage; its default is 0.
        launchParams.putInt("entryPage", getIntent().getIntExtra("extra_entry_page", 0));
        return launchParams;
    }
}
