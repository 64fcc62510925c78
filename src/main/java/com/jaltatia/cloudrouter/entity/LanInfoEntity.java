/*
 * Plain string holder for the LAN address, netmask, IP mode and MAC.
 */
package com.jaltatia.cloudrouter.entity;

public class LanInfoEntity {
    public String ipaddr;
    public String netmask;
    public String ip_mode;
    public String macaddr;
}
