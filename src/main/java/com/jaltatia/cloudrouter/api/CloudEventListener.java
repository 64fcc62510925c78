package com.jaltatia.cloudrouter.api;

/**
 * Receives what a router reports about itself: its cloud status, firmware version and Wi-Fi.
 */
public interface CloudEventListener {
    void onCloudStatusReceived(int onlineClient);

    void onFirmwareReceived(String firmwareVersion);

    void onWirelessConfigReceived(String wifi2GSSID, String wifi2GPWD, String wifi5GSSID, String wifi5GPWD);
}
