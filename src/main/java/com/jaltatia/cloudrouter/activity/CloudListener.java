package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.api.CloudEventListener;

/**
 * The welcome screen's cloud listener; the screen keeps it but hands it to no request, so its
 * reports change nothing.
 */
class CloudListener implements CloudEventListener {
    final WelcomeTPLINKActivity activity;

    CloudListener(WelcomeTPLINKActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCloudStatusReceived(int onlineClient) {
    }

    @Override
    public void onFirmwareReceived(String firmwareVersion) {
    }

    @Override
    public void onWirelessConfigReceived(String wifi2GSSID, String wifi2GPWD, String wifi5GSSID, String wifi5GPWD) {
    }
}
