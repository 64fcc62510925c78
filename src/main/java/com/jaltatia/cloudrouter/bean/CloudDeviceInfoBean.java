/*
 * Describes one router device from the cloud list and carries it between Android components as a
 * Parcelable. Identity is the MAC address. getMac fills in a placeholder when none is set, and
 * equals and hashCode both work from that value. So two beans, or a bean and any other
 * MacAddressProvider, are equal when their MACs match regardless of letter case. The status field
 * holds one of the four line-state constants and is read and written through getState and
 * setState.
 */
package com.jaltatia.cloudrouter.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaltatia.cloudrouter.adapter.MacAddressProvider;

public class CloudDeviceInfoBean implements MacAddressProvider, Parcelable {
    /**
     * Values for status. The field's own note names only 0 and 1; LOCAL_LINE and UNBIND_LINE
     * extend the same int range.
     */
    public static final int OFF_LINE = 0;
    public static final int ON_LINE = 1;
    public static final int LOCAL_LINE = 2;
    public static final int UNBIND_LINE = 3;

    public String      deviceId;
    public String      deviceName;
    public String      alias;
    public String      deviceMac;
    public String      hwId;
    public String      deviceModel;
    public String      deviceHwVer;
    public String      deviceType;
    public String      fwId;
    public String      fwVer;
    public int         status; //离线0，在线1

    public CloudDeviceInfoBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, status first and then nine
     * strings. Changing one side without the other shifts every later field. deviceType is in
     * neither list, so it is null on a rebuilt copy.
     */
    private CloudDeviceInfoBean(Parcel in) {
        status = in.readInt();
        deviceId = in.readString();
        deviceName = in.readString();
        alias = in.readString();
        deviceMac = in.readString();
        hwId = in.readString();
        deviceModel = in.readString();
        deviceHwVer = in.readString();
        fwId = in.readString();
        fwVer = in.readString();
    }

    @Override
    public String getMac() {
        // Storing the placeholder back into deviceMac means later calls, equals and hashCode all
        // see the same non-null value.
        if (deviceMac == null) {
            deviceMac = "00-00-00-00-00-00";
        }
        return deviceMac;
    }

    public String getIp() {
        return getMac();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getRouterName() {
        // An empty alias counts as unset and falls back to deviceName, which may itself be null.
        if (alias == null || alias.length() == 0) {
            return deviceName;
        }

        return alias;
    }

    public int getState() {
        return status;
    }

    public void setState(int state) {
        this.status = state;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MacAddressProvider) {
            MacAddressProvider d = (MacAddressProvider) o;
            // Accepts any MacAddressProvider, not only this class, so "aa" and "AA" compare equal
            // through compareToIgnoreCase.
            return this.getMac().compareToIgnoreCase(d.getMac()) == 0;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Folds case per character the same way compareToIgnoreCase does, so equal MACs hash alike.
        String mac = getMac();
        int h = 0;
        for (int i = 0; i < mac.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(mac.charAt(i)));
        }
        return h;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(deviceId);
        dest.writeString(deviceName);
        dest.writeString(alias);
        dest.writeString(deviceMac);
        dest.writeString(hwId);
        dest.writeString(deviceModel);
        dest.writeString(deviceHwVer);
        dest.writeString(fwId);
        dest.writeString(fwVer);
    }

    public static final Creator<CloudDeviceInfoBean> CREATOR = new Creator<CloudDeviceInfoBean>() {
        @Override
        public CloudDeviceInfoBean createFromParcel(Parcel source) {
            return new CloudDeviceInfoBean(source);
        }

        @Override
        public CloudDeviceInfoBean[] newArray(int size) {
            return new CloudDeviceInfoBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
