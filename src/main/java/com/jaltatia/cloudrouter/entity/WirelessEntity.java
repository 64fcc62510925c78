/*
 * Groups the host and guest wireless settings with the WDS link and WDS configuration status, each
 * for 2g and 5g.
 */
package com.jaltatia.cloudrouter.entity;

public class WirelessEntity {
    public WirelessHostEntity wlan_host_2g;
    public WirelessHostEntity wlan_host_5g;
    public WirelessHostEntity guest_5g;
    public WirelessHostEntity guest_2g;
    public RouterWlanWdsEntity wlan_wds_5g;
    public RouterWlanWdsEntity wlan_wds_2g;
    public RouterWlanWdsCfgEntity wds_cfg_status_5g;
    public RouterWlanWdsCfgEntity wds_cfg_status_2g;
}
