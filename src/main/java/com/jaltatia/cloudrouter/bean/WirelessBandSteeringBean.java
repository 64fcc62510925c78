package com.jaltatia.cloudrouter.bean;

import java.io.Serializable;

/**
 * The band-steering network (wlan_bs): one SSID and key shared by all bands.
 */
public class WirelessBandSteeringBean implements Serializable, Cloneable {
    public int bs_enable;//0:disable 1:enable
    public int wifi_enable;//0:disable 1:enable
    public String ssid;
    public String key;
    public int encryption;//0:None 1:Psk
    public int ssidbrd;//0:disable 1:enable
    public int auth;
    public int cipher;

    /**
     * Shallow copy. Every field is an int or a String, so the copy shares nothing mutable.
     */
    public WirelessBandSteeringBean clone() {
        WirelessBandSteeringBean cloneBean = null;
        try {
            cloneBean = (WirelessBandSteeringBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return cloneBean;
    }
}
