/*
 * Serializable holder of static-IP WAN settings; addresses, DNS and mtu are strings, and auto is
 * the only int.
 */
package com.jaltatia.cloudrouter.entity;

import java.io.Serializable;

public class RouteProtocolStaticEntity implements Serializable {
	  public String ipaddr;
	    public String pri_dns;
	    public String netmask;
	    public String mtu;
	    public String snd_dns;
	    public int auto;
	    public String gateway;
	    public String proto;
	    public String wan_type;
	    public String ifname;
}
