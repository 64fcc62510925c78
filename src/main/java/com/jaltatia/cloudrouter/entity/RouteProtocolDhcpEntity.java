/*
 * Serializable holder of DHCP WAN settings; mtu and DNS are strings, while enable_broadcast and
 * auto are ints.
 */
package com.jaltatia.cloudrouter.entity;

import java.io.Serializable;

public class RouteProtocolDhcpEntity implements Serializable {
    public String hostname;
    public String mtu;
    public int enable_broadcast;
    public String dns_mode;
    public String pri_dns;
    public String snd_dns;
    public String wan_type;
    public int auto;
    public String proto;
    public String ifname;
}
