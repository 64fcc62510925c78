/*
 * Carries one set of Wi-Fi connection details (ssid, password, network id, bssid, offline time and
 * reconnect flags) and one set of router wireless settings (band steering and per-band names and
 * passwords, fetched names and network ids) between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor move every field in a single fixed order.
 * initConnectInfo and initWifiSetting fill the two groups separately.
 */
package com.jaltatia.cloudrouter.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class WirelessSettingBean implements Parcelable {
    public String cSsid;
    public String cPassword;
    public int cNetID;
    public String cBSsid;
    public int cOfflineTime;
    public boolean cNeedReconnect;
    public int cReconnectType;

    public int currentType;
    public boolean enableBS;
    public String bsssid;
    public String bspwd;
    public String m24gssid;
    public String m24gpwd;
    public String m5gssid;
    public String m5gpwd;
    public String m5g2ssid;
    public String m5g2pwd;

    public String mGet24GSsid;
    public String mGet5GSsid;
    public String mGet5G2Ssid;
    public String mGetBSSsid;

    public int m2GNetId;
    public int m5GNetId;
    public int m5G1NetId;
    public int m5G4NetId;
    public int mBSNetId;

    public WirelessSettingBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a Parcel stores no field names,
     * so adding or moving a field on one side only shifts every later value. Booleans come back
     * from one byte, where any nonzero value means true.
     */
    protected WirelessSettingBean(Parcel in) {
        cSsid = in.readString();
        cPassword = in.readString();
        cNetID = in.readInt();
        cBSsid = in.readString();
        cOfflineTime = in.readInt();
        cNeedReconnect = in.readByte() != 0;
        cReconnectType = in.readInt();
        currentType = in.readInt();
        enableBS = in.readByte() != 0;
        bsssid = in.readString();
        bspwd = in.readString();
        m24gssid = in.readString();
        m24gpwd = in.readString();
        m5gssid = in.readString();
        m5gpwd = in.readString();
        m5g2ssid = in.readString();
        m5g2pwd = in.readString();
        mGet24GSsid = in.readString();
        mGet5GSsid = in.readString();
        mGet5G2Ssid = in.readString();
        mGetBSSsid = in.readString();
        m2GNetId = in.readInt();
        m5GNetId = in.readInt();
        m5G1NetId = in.readInt();
        m5G4NetId = in.readInt();
        mBSNetId = in.readInt();
    }

    /**
     * Android uses CREATOR to rebuild single instances and arrays of this class from a Parcel.
     */
    public static final Creator<WirelessSettingBean> CREATOR = new Creator<WirelessSettingBean>() {
        @Override
        public WirelessSettingBean createFromParcel(Parcel in) {
            return new WirelessSettingBean(in);
        }

        @Override
        public WirelessSettingBean[] newArray(int size) {
            return new WirelessSettingBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the contents include no file descriptors.
        return 0;
    }

    /**
     * Fills the connection group only; cReconnectType and all wireless fields keep their values.
     */
    public void initConnectInfo(String ssid, String password, int netId, String bssid, int cOfflineTime, boolean cNeedReconnect) {
        this.cSsid = ssid;
        this.cPassword = password;
        this.cNetID = netId;
        this.cBSsid = bssid;
        this.cOfflineTime = cOfflineTime;
        this.cNeedReconnect = cNeedReconnect;
    }

    /**
     * Fills the wireless settings group; the mGet ssids and all net ids are left as they are.
     */
    public void initWifiSetting(int type, boolean enableBS, String bandSteeringSsid, String bandSteeringPassword,
                                String ssid24g, String password24g, String ssid5g, String password5g,
                                String ssid5g2, String password5g2) {
        this.currentType = type;
        this.enableBS = enableBS;
        this.bsssid = bandSteeringSsid;
        this.bspwd = bandSteeringPassword;
        this.m24gssid = ssid24g;
        this.m24gpwd = password24g;
        this.m5gssid = ssid5g;
        this.m5gpwd = password5g;
        this.m5g2ssid = ssid5g2;
        this.m5g2pwd = password5g2;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cSsid);
        dest.writeString(cPassword);
        dest.writeInt(cNetID);
        dest.writeString(cBSsid);
        dest.writeInt(cOfflineTime);
        // Booleans are written as one byte, 1 or 0, matching the readByte on the reading side.
        dest.writeByte((byte) (cNeedReconnect ? 1 : 0));
        dest.writeInt(cReconnectType);
        dest.writeInt(currentType);
        dest.writeByte((byte) (enableBS ? 1 : 0));
        dest.writeString(bsssid);
        dest.writeString(bspwd);
        dest.writeString(m24gssid);
        dest.writeString(m24gpwd);
        dest.writeString(m5gssid);
        dest.writeString(m5gpwd);
        dest.writeString(m5g2ssid);
        dest.writeString(m5g2pwd);
        dest.writeString(mGet24GSsid);
        dest.writeString(mGet5GSsid);
        dest.writeString(mGet5G2Ssid);
        dest.writeString(mGetBSSsid);
        dest.writeInt(m2GNetId);
        dest.writeInt(m5GNetId);
        dest.writeInt(m5G1NetId);
        dest.writeInt(m5G4NetId);
        dest.writeInt(mBSNetId);
    }
}
