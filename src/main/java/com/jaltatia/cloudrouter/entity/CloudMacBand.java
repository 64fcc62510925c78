package com.jaltatia.cloudrouter.entity;

import java.util.Date;
import java.util.Map;

/**
 * The index of the MAC vendor lists: when the lists last changed, and each vendor's list with the
 * date it last changed.
 */
public class CloudMacBand {
    public Date updateTime;
    public Map<String, Date> brands;
}
