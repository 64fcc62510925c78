/*
 * Plain WAN status holder: addresses and DNS are strings, error_code, phy_status and link_status
 * are ints, and up_time is a long.
 */
package com.jaltatia.cloudrouter.entity;

public class CloudWanStatusEntity {
    public int error_code;
    public String gateway;
    public String netmask;
    public String proto;
    public String ipaddr;
    public int phy_status;
    public String pri_dns;
    public String snd_dns;
    public long up_time;
    public int link_status;
}
