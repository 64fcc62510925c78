package com.jaltatia.cloudrouter.bean;

import java.io.Serializable;

/**
 * Class used to store wireless item info
 *
 */

public class WirelessBandBean implements Serializable {
    public int radioId;
    public String ssid;
    /**
     * Per-band switch, separate from the global wifiEnable below.
     */
    public int enable;//0:disable 1:enable
    public int ssidbrd;//0:disable 1:enable
    public int encryption;//0:None 1:Psk 3:Psk2 4:Psk-Psk2
    public String key;
    public int wifiEnable;//全局是否开启
    public int auth = -1; //-1表示无效值，没有加密模式
    public int cipher = -1; //-1表示无效值，没有加密模式

}
