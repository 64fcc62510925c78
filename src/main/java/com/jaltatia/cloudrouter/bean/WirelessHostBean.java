package com.jaltatia.cloudrouter.bean;

import java.io.Serializable;

/**
 * One host Wi-Fi band of the router (wlan_host_2g, wlan_host_5g, wlan_host_5g_1 or
 * wlan_host_5g_4): switch, SSID, key and radio settings.
 */
public class WirelessHostBean implements Serializable, Cloneable {
    public int enable;//0:disable 1:enable
    public String ssid;
    public String key;
    public int encryption;//0:None 1:Psk
    public int ssidbrd;//0:disable 1:enable
    public int channel;
    public int mode;
    public int bandwidth;
    public int vhtmubfer;
    public int twt;
    public int ofdma;
    public int auth;
    public int cipher;

    /**
     * Shallow copy. Every field is an int or a String, so the copy shares nothing mutable.
     */
    public WirelessHostBean clone() {
        WirelessHostBean cloneBean = null;
        try {
            cloneBean = (WirelessHostBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return cloneBean;
    }
}
