package com.jaltatia.cloudrouter.entity;

/**
 * Wi-Fi names and passwords set up for the router, per band and for band steering, together with
 * the names the router had before. After a change the phone has to join the new network, which
 * needWifiReconnect tells. MainApplication holds the one instance.
 */
public class GuidanceEntity {
    public boolean needWifiReconnect;
    public boolean enableBS;
    public String wifi2GSSID;
    public String wifi2GPWD;
    public String wifi5GSSID;
    public String wifi5GPWD;
    public String wifi5G1SSID;
    public String wifi5G1PWD;
    public String wifi5G4SSID;
    public String wifi5G4PWD;
    public String wifiBSSSID;
    public String wifiBSPWD;
    public String old2GSSID;
    public String old5GSSID;
    public String old5G1SSID;
    public String old5G4SSID;
    public String oldBSSSID;
}
