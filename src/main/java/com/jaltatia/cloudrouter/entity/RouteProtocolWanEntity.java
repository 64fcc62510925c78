/*
 * Serializable holder of WAN fields such as fac_macaddr and wan_rate; auto is the only int.
 */
package com.jaltatia.cloudrouter.entity;

import java.io.Serializable;

public class RouteProtocolWanEntity implements Serializable {
    public String fac_macaddr;
    public String wan_rate;
    public int auto;
    public String proto;
    public String wan_type;
    public String ifname;;
}
