/*
 * Serializable record for one host: addresses, hostname, int speed and limit values, wireless
 * details, and plan_rule, a list of maps from string keys to RouterPlanRuleEntity. Identity rests
 * on mac alone.
 */
package com.jaltatia.cloudrouter.entity;

import com.jaltatia.cloudrouter.util.CommonUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RouterHostInfoEntity implements Serializable {

    public String mac;
    public String ip;
    public String hostname;
    /**
     * This list and every other field except mac are ignored by equals and hashCode.
     */
    public List<Map<String, RouterPlanRuleEntity>> plan_rule;
    public int down_limit;

    public int is_cur_host;

    public int up_speed;

    public int down_speed;

    public String ssid;

    public int up_limit;

    public String wifi_mode;

    public int blocked;

    public int type;

    public boolean cfg_valid;

    /**
     * Equality uses only the MAC, through CommonUtils.equalsIgnoreCase, and ignores every other field.
     * The same instance is always equal to itself.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (this != o) {
            if (o instanceof RouterHostInfoEntity) {
                RouterHostInfoEntity other = (RouterHostInfoEntity) o;
                if (!CommonUtils.equalsIgnoreCase(other.mac, mac)) {
                    result = false;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Folds case through upper then lower in Locale.ROOT, so MACs that differ only in case,
        // such as "AA:bb" and "aa:BB", hash alike. A null mac hashes to 0.
        return mac == null ? 0 : mac.toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT).hashCode();
    }

}
