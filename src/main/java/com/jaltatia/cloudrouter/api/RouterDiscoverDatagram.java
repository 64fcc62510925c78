package com.jaltatia.cloudrouter.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One router found by RouterDiscovery. The TLV fields of the UDP reply fill mac, lanIp, devType,
 * ip, alias, model, supportAppVer, netMode and netInfo, and ip is then set to the address the reply
 * came from. Fields the reply does not carry keep their defaults. Two datagrams are equal when
 * they have the same MAC, so repeated replies from one router are listed once. A list of them can
 * be passed in an Intent.
 */
public class RouterDiscoverDatagram implements Parcelable {
    public String mac;              // 大写MAC
    public String lanIp;
    public int devType;
    public String ip;
    public String alias;
    public String model;
    public String supportAppVer;    // "x.y.z"
    public int netMode;
    public String netInfo;

    public String hwVersion;
    public int authFlag;            // 1表示需要验证身份
    public String sessionKey;
    public String slp;
    public int initialized;         // 0未初始化 1已初始化
    public String slpVersion;

    public RouterDiscoverDatagram() {
    }

    private RouterDiscoverDatagram(Parcel in) {
        mac = in.readString();
        lanIp = in.readString();
        devType = in.readInt();
        ip = in.readString();
        alias = in.readString();
        model = in.readString();
        supportAppVer = in.readString();
        netMode = in.readInt();
        netInfo = in.readString();
        hwVersion = in.readString();
        authFlag = in.readInt();
        sessionKey = in.readString();
        slp = in.readString();
        initialized = in.readInt();
        slpVersion = in.readString();
    }

    /**
     * The address the app uses to reach this router.
     */
    public String getIpAddress() {
        return ip;
    }

    /**
     * The login mode the router reports in its netMode byte: 0 password only, 1 default username
     * and password, 2 own username and password.
     */
    public int getConnectMode() {
        return netMode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RouterDiscoverDatagram)) {
            return false;
        }
        RouterDiscoverDatagram other = (RouterDiscoverDatagram) o;
        return mac == null ? other.mac == null : mac.equals(other.mac);
    }

    @Override
    public int hashCode() {
        return mac == null ? 0 : mac.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor.
        dest.writeString(mac);
        dest.writeString(lanIp);
        dest.writeInt(devType);
        dest.writeString(ip);
        dest.writeString(alias);
        dest.writeString(model);
        dest.writeString(supportAppVer);
        dest.writeInt(netMode);
        dest.writeString(netInfo);
        dest.writeString(hwVersion);
        dest.writeInt(authFlag);
        dest.writeString(sessionKey);
        dest.writeString(slp);
        dest.writeInt(initialized);
        dest.writeString(slpVersion);
    }

    public static final Creator<RouterDiscoverDatagram> CREATOR = new Creator<RouterDiscoverDatagram>() {
        @Override
        public RouterDiscoverDatagram createFromParcel(Parcel source) {
            return new RouterDiscoverDatagram(source);
        }

        @Override
        public RouterDiscoverDatagram[] newArray(int size) {
            return new RouterDiscoverDatagram[size];
        }
    };
}
