/*
 * Plain public-field holder of one wireless entry's settings, with no methods.
 */
package com.jaltatia.cloudrouter.bean;

public class WlanWdsBean {
    public int enable;
    public String ssid;
    public String bssid;
    public String key;
    public int encryption;
    public int inWizard;
    public int addressFrom;
}
