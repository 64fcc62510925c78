package com.jaltatia.cloudrouter.entity;

import com.jaltatia.cloudrouter.util.CommonUtils;

public class DHCPEntity {
    public String pri_dns;
    public String snd_dns;
    public int auto;
    public String pool_start;
    public long lease_time;
    public String pool_end;
    public String gateway;
    public String enable;

    /**
     * Compares all eight fields. Strings go through CommonUtils.equals; auto and lease_time
     * are compared numerically. entity must be non-null unless it is this same object.
     */
    public boolean Compare(DHCPEntity entity) {
        if (this == entity) {
            return true;
        }
        return CommonUtils.equals(this.pri_dns, entity.pri_dns) && CommonUtils.equals(this.snd_dns, entity.snd_dns)
                && this.auto == entity.auto && CommonUtils.equals(this.pool_start, entity.pool_start)
                && this.lease_time == entity.lease_time && CommonUtils.equals(this.pool_end, entity.pool_end)
                && CommonUtils.equals(this.gateway, entity.gateway) && CommonUtils.equals(this.enable, entity.enable);
    }

}
