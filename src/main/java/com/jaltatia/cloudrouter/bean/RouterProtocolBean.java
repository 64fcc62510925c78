/*
 * Groups the WAN protocol settings, each kept as a primary and a second copy, for Gson to fill.
 */
package com.jaltatia.cloudrouter.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RouterProtocolBean implements Serializable {
    public RouterProtocolDhcpBean dhcp;
    public RouterProtocolDhcpBean dhcp2;
    public RouterProtocolPppoeBean pppoe;
    public RouterProtocolPppoeBean pppoe2;
    /**
     * static is a Java keyword, so SerializedName binds JSON keys "static" and "static2" to these
     * fields.
     */
    @Expose
    @SerializedName("static")
    public RouterProtocolStaticBean static_ip;
    @Expose
    @SerializedName("static2")
    public RouterProtocolStaticBean static_ip2;
    public RouterProtocolWanBean wan;
    public RouterProtocolWanBean wan2;
}
