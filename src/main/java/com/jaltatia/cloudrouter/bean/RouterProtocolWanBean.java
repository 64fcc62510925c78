/*
 * Holds the WAN type, rate and port name; serializable, like the other protocol beans.
 */
package com.jaltatia.cloudrouter.bean;

import java.io.Serializable;

public class RouterProtocolWanBean implements Serializable {
    public int wan_type;
    public int wan_rate;
    public String wan_port;
}
