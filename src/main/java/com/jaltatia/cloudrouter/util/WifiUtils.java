package com.jaltatia.cloudrouter.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.jaltatia.cloudrouter.MainApplication;

/**
 * Static helpers for the phone's own Wi-Fi: saved network ids and the interface MAC.
 */
public final class WifiUtils {

    private WifiUtils() {
    }

    /**
     * Network id of the saved configuration for ssid, looked up as AppUtil.findConfiguredNetwork
     * does, or -1 when none is saved.
     */
    public static int getNetworkId(String ssid, boolean quoted) {
        WifiConfiguration configuration = AppUtil.findConfiguredNetwork(getWifiManager(), ssid, quoted);
        return configuration == null ? -1 : configuration.networkId;
    }

    /**
     * MAC address of this phone's Wi-Fi interface as WifiInfo reports it.
     */
    public static String getCurrentMac() {
        return getWifiManager().getConnectionInfo().getMacAddress();
    }

    private static WifiManager getWifiManager() {
        return (WifiManager) MainApplication.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
