/*
 * Serializable container that groups the static, PPPoE, DHCP and WAN setting blocks.
 */
package com.jaltatia.cloudrouter.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RouteProtocolEntity implements Serializable {
    @SerializedName("static")
    @Expose
    public RouteProtocolStaticEntity static_ip;
    public RouteProtocolPppoeEntity pppoe;
    public RouteProtocolDhcpEntity dhcp;
    public RouteProtocolWanEntity wan;
}
