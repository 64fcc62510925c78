/*
 * Device record whose identity is its MAC: equals compares MACs without regard to case, hashCode
 * folds case the same way, and getIp also returns the formatted MAC.
 */
package com.jaltatia.cloudrouter.entity;

import com.jaltatia.cloudrouter.activity.DeviceInfo;
import com.jaltatia.cloudrouter.util.CommonUtils;

public class CloudDeviceInfoEntity implements DeviceInfo {
    /**
     * The four values stored in status and returned by getState.
     */
    public static final int OFF_LINE = 0;
    public static final int ON_LINE = 1;
    public static final int LOCAL_LINE = 2;
    public static final int UNBIND_LINE = 3;
    public String deviceId;
    public String deviceModel;
    public String deviceHwVer;
    public String fwVer;
    public String deviceName;
    public String deviceMac;
    public String hwId;
    public String fwId;
    public String alias;
    public int status;

    @Override
    public boolean equals(Object that) {
        // Accepts any DeviceInfo, not only this class, and compares getMac() results ignoring
        // case.
        return that instanceof DeviceInfo && getMac().compareToIgnoreCase(((DeviceInfo) that).getMac()) == 0;
    }

    @Override
    public int hashCode() {
        // Folds case the same way as compareToIgnoreCase, so equal MACs hash alike.
        String mac = getMac();
        int h = 0;
        for (int i = 0; i < mac.length(); i++)
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(mac.charAt(i)));
        return h;
    }

    @Override
    public String getIp() {
        return getMac();
    }

    /**
     * A null deviceMac is first replaced in the field by a fixed all-zero string, so this getter
     * can change the object; CommonUtils.formatMac then formats the value.
     */
    public String getMac() {
        if (deviceMac == null)
            this.deviceMac = "000000000000";
        return CommonUtils.formatMac(deviceMac);
    }

    /**
     * A null or empty alias falls back to deviceName; for example, alias "" returns deviceName.
     */
    public String getModel() {
        if (this.alias == null || this.alias.length() == 0)
            return this.deviceName;
        else
            return this.alias;
    }

    public int getState() {
        return this.status;
    }

    public void setState(int state) {
        this.status = state;
    }
}
