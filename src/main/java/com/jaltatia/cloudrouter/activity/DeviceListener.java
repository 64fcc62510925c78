package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.util.DeviceListenerInterface;

/**
 * The welcome screen's router listener; the screen keeps it but hands it to no request.
 */
class DeviceListener implements DeviceListenerInterface {
    final WelcomeTPLINKActivity activity;

    DeviceListener(WelcomeTPLINKActivity activity) {
        this.activity = activity;
    }
}
