/*
 * Carries one cloud event's fields, with the encoding defaulting to UTF-8. getMac passes a set MAC
 * through CommonUtils.formatMac and returns null when none is set.
 */
package com.jaltatia.cloudrouter.entity;

import com.jaltatia.cloudrouter.util.CommonUtils;

public class CloudEventAttribute {
    public String content;
    public String encodeType = "UTF-8";
    public String eventType;
    public String mac;
    public String msgId;
    public String pluginId;
    public int displayType;
    public int retainedMessageBar;
    public String runtime;
    public String time;

    public String getMac() {
        if (this.mac != null) {
            return CommonUtils.formatMac(this.mac);
        }
        return null;
    }
}
