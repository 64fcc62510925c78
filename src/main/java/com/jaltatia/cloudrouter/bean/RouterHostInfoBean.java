/*
 * Describes one host attached to the router: addresses, speeds, limits, plan rules and access
 * settings. Equality depends on the MAC address alone.
 */
package com.jaltatia.cloudrouter.bean;

import com.jaltatia.cloudrouter.entity.RouterPlanRuleEntity;
import com.jaltatia.cloudrouter.util.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class RouterHostInfoBean implements Serializable{
    public String      mac;
    public String      ip;
    public String      hostname;
    public long        lmac;
    public int         iip;
    public int         up_speed;
    public int         down_speed;
    public int         blocked;
    public int         type;
    public int         wifi_mode; //0 有线，1 无线 2.4G，2 无线 5G
    public int         up_limit;
    public int         down_limit;
    /**
     * Starts at 0; limit_time and forbid_domain likewise start as empty strings, not null.
     */
    public int         is_cur_host = 0;
    public boolean     cfg_valid;
    public String      ssid;
    public ArrayList<RouterPlanRuleEntity> plan_rule;
    public String limit_time = "";
    public String forbid_domain = ""; //网址访问限制
    public boolean hasPlanRule = false;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof RouterHostInfoBean)) {
            return false;
        }
        // Two beans whose MACs match ignoring case are equal even when every other field differs.
        if(CommonUtils.equalsIgnoreCase(((RouterHostInfoBean) o).mac, mac)){
            return true;
        }

        return false;
    }
}
