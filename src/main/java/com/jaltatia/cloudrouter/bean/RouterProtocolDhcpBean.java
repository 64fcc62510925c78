/*
 * Holds a DHCP host name and MTU; serializable, like the other protocol beans.
 */
package com.jaltatia.cloudrouter.bean;

import java.io.Serializable;

public class RouterProtocolDhcpBean implements Serializable {
    public String hostname;
    public int mtu;
}
