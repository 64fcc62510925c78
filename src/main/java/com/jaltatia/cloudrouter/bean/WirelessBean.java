package com.jaltatia.cloudrouter.bean;

/**
 * The router's wireless settings: one bean per host band and the band-steering network. A band
 * the router does not have stays null.
 */
public class WirelessBean {
    public WirelessHostBean wlan_host_2g;
    public WirelessHostBean wlan_host_5g;
    public WirelessHostBean wlan_host_5g_1;
    public WirelessHostBean wlan_host_5g_4;
    public WirelessBandSteeringBean wlan_bs;
}
