package com.jaltatia.cloudrouter.bean;

/**
 * WAN status read from the router's network/wan_status section; addresses are held as ints.
 */
public class CloudWanStatusBean {
    public int proto;
    public int link_status;
    public int ipaddr;
    public int netmask;
    public int gateway;
    public int pri_dns;
    public int snd_dns;
    public long up_time;
    public int error_code;
    public int phy_status;
}
