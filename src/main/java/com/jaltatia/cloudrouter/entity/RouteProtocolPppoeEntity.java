/*
 * Serializable holder of PPPoE WAN settings, with username and password kept as plain String
 * fields; connect and auto are ints, and everything else is a string.
 */
package com.jaltatia.cloudrouter.entity;

import java.io.Serializable;

public class RouteProtocolPppoeEntity implements Serializable {
    public String dns_mode;
    public String conn_mode;
    public int connect;
    public String password;
    public String keepalive;
    public String access;
    public int auto;
    public String mtu;
    public String ip_mode;
    public String username;
    public String dial_mode;
    public String parent;
    public String server;
    public String proto;
    public String wan_type;
    public String ifname;
}
