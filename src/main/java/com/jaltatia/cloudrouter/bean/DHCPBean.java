/*
 * Holds one set of DHCP server settings, and Compare checks two such sets field by field.
 */
package com.jaltatia.cloudrouter.bean;

import com.jaltatia.cloudrouter.util.CommonUtils;

/**
 * Class used to store dhcp item info
 *
 */
public class DHCPBean {
    public String pri_dns;
    public String snd_dns;
    public int auto;
    public String pool_start;
    public long lease_time;
    public String pool_end;
    public String gateway;
    public String enable;

    /**
     *
     * @param other 准备比较的其它对象
     * @return 如果相同,返回true;否则,返回false
     */
    public boolean Compare(DHCPBean other) {
        // The same instance matches at once. Otherwise other must not be null, since its fields
        // are read directly. All eight fields must match: strings through CommonUtils.equals, auto
        // and lease_time by value.
        if (this == other) {
            return true;
        }
        return CommonUtils.equals(pri_dns, other.pri_dns)
                && CommonUtils.equals(snd_dns, other.snd_dns) && auto == other.auto
                && CommonUtils.equals(pool_start, other.pool_start) && lease_time == other.lease_time
                && CommonUtils.equals(pool_end, other.pool_end) && CommonUtils.equals(gateway, other.gateway)
                && CommonUtils.equals(enable, other.enable);
    }

}
