/*
 * Holds static-address settings: address, mask, gateway and both DNS servers as ints, plus MTU.
 */
package com.jaltatia.cloudrouter.bean;

import java.io.Serializable;

public class RouterProtocolStaticBean implements Serializable {
    public int ipaddr;
    public int netmask;
    public int gateway;
    public int pri_dns;
    public int snd_dns;
    public int mtu;
}
