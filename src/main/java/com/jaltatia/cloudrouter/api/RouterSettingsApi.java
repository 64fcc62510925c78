/*
 * Static helpers that drive a router through the object returned by
 * MainApplication.getRouterComm(). Readers copy values already held for a module, section and
 * option into beans. Writers stage values with setSlp*Value and then send one callSlpMethod
 * request string that names exactly the staged fields. In that string, { opens a module, [ a
 * section and ( an option; do in ... out ... marks actions, @key:index addresses table rows and #n
 * gives list lengths. Query methods such as queryNasMountInfo request the same sections that
 * readers such as getNasMountInfoList copy out. The class holds no state; staged values live in
 * that shared store, not in the request string, so each staging run belongs to the send that
 * follows it.
 */
package com.jaltatia.cloudrouter.api;

import android.text.TextUtils;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.bean.CloudWanStatusBean;
import com.jaltatia.cloudrouter.bean.RegionBean;
import com.jaltatia.cloudrouter.bean.RouterHostInfoBean;
import com.jaltatia.cloudrouter.bean.RouterProtocolBean;
import com.jaltatia.cloudrouter.bean.RouterProtocolDhcpBean;
import com.jaltatia.cloudrouter.bean.RouterProtocolPppoeBean;
import com.jaltatia.cloudrouter.bean.RouterProtocolStaticBean;
import com.jaltatia.cloudrouter.bean.RouterProtocolWanBean;
import com.jaltatia.cloudrouter.bean.SpeedTestHistoryBean;
import com.jaltatia.cloudrouter.bean.WirelessBandSteeringBean;
import com.jaltatia.cloudrouter.bean.WirelessBean;
import com.jaltatia.cloudrouter.bean.WirelessHostBean;
import com.jaltatia.cloudrouter.bean.WlanWdsBean;
import com.jaltatia.cloudrouter.bean.WlansWdsBean;
import com.jaltatia.cloudrouter.entity.FilessGetConfigFtp;
import com.jaltatia.cloudrouter.entity.FilessGetConfigSecurity;
import com.jaltatia.cloudrouter.entity.FilessGetDeviceSingleInfo;
import com.jaltatia.cloudrouter.entity.RouterPlanRuleEntity;
import com.jaltatia.cloudrouter.entity.TimeLimitRuleItemEntity;
import com.jaltatia.cloudrouter.entity.WifiSonBean;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.slpservicejni.RouterEntity.ValidInfoWrapperEntity;

import core.config.cloud.router.ConfigKeys;

import java.util.ArrayList;
import java.util.HashSet;

public class RouterSettingsApi {

    /**
     * Walks every slot of the nas mount_info table, the section queryNasMountInfo requests, and
     * builds one FilessGetDeviceSingleInfo per occupied slot. A slot counts as occupied when its
     * getValidInfoList entry is above zero. validList must hold at least getMaxNum entries or
     * get(i) throws. A getMaxNum of 0 gives an empty list.
     */
    public static ArrayList<FilessGetDeviceSingleInfo> getNasMountInfoList() {
        // Keys already emitted, each made by joining getMacTail(mac) and the position number, used
        // to drop repeated reports of the same device and position.
        HashSet<String> usbList = new HashSet<String>();
        ArrayList<FilessGetDeviceSingleInfo> usbInfoMap = new ArrayList<FilessGetDeviceSingleInfo>();
        ValidInfoWrapperEntity validInfoWrapperEntity = MainApplication.getRouterComm().getSlpValidInfo("nas", "mount_info", -1);
        ArrayList<Integer> validList = validInfoWrapperEntity.getValidInfoList();
        int size = validInfoWrapperEntity.getMaxNum();
        FilessGetDeviceSingleInfo deviceSingleInfo;
        for (int i = 0; i < size; i++){
            if (validList.get(i) > 0) {
                String name = MainApplication.getRouterComm().getSlpStringValueAt("nas", "mount_info", "name", i, 0).getStringValue();
                String size1 = MainApplication.getRouterComm().getSlpStringValueAt("nas", "mount_info", "size", i, 0).getStringValue();
                String used1 = MainApplication.getRouterComm().getSlpStringValueAt("nas", "mount_info", "used", i, 0).getStringValue();
                String free1 = MainApplication.getRouterComm().getSlpStringValueAt("nas", "mount_info", "free", i, 0).getStringValue();
                String devName = MainApplication.getRouterComm().getSlpStringValueAt("nas", "mount_info", "devname", i, 0).getStringValue();
                String percent = MainApplication.getRouterComm().getSlpStringValueAt("nas", "mount_info", "percent", i, 0).getStringValue();
                int postion = MainApplication.getRouterComm().getSlpIntValueAt("nas", "mount_info", "position", i,0).getIntValue();
                long mac = MainApplication.getRouterComm().getSlpLongValueAt("nas", "mount_info", "mac", i,0).getLongValue();
                deviceSingleInfo = new FilessGetDeviceSingleInfo();
                deviceSingleInfo.mac = mac;
                deviceSingleInfo.name = name;
                deviceSingleInfo.size = size1;
                deviceSingleInfo.used = used1;
                deviceSingleInfo.free = free1;
                deviceSingleInfo.devname = devName;
                deviceSingleInfo.percent = percent;
                // position is stored as text, so an int 2 becomes "2" in the bean.
                deviceSingleInfo.position = "" + postion;
                // Only the first occupied slot with a given tail-plus-position key is kept; later
                // slots with the same key are skipped. Output order therefore follows slot order
                // with repeats removed. The two parts are joined by plain string concatenation,
                // with no separator between them.
                if (!usbList.contains(AppUtil.getMacTail(mac) + postion)) {
                    usbInfoMap.add(deviceSingleInfo);
                    usbList.add(AppUtil.getMacTail(mac) + postion);
                }
            }
        }
        return usbInfoMap;
    }

    /**
     * Copies the ftp ftpd enable and wan_access integers, the same pair queryFtpAndNasSecurity
     * requests and setFtpAndNasSecurity writes back.
     */
    public static FilessGetConfigFtp getFtpConfig() {
        FilessGetConfigFtp filessGetConfigFtp = new FilessGetConfigFtp();
        filessGetConfigFtp.enable = MainApplication.getRouterComm().getSlpIntValue("ftp", "ftpd", "enable").getIntValue();
        filessGetConfigFtp.wanAccess = MainApplication.getRouterComm().getSlpIntValue("ftp", "ftpd", "wan_access").getIntValue();
        return filessGetConfigFtp;
    }

    public static FilessGetConfigSecurity getNasSecurityConfig() {
        FilessGetConfigSecurity filessGetConfigNasSecurity = new FilessGetConfigSecurity();
        // anonymous is held as text and turned back into an int with Integer.parseInt in
        // setFtpAndNasSecurity, so the round trip only works while the value stays a decimal
        // number.
        filessGetConfigNasSecurity.anonymous = "" + MainApplication.getRouterComm().getSlpIntValue("nas", "security_1", "anonymous").getIntValue();
        filessGetConfigNasSecurity.username = MainApplication.getRouterComm().getSlpStringValue("nas", "security_1", "username").getStringValue();
        filessGetConfigNasSecurity.password = MainApplication.getRouterComm().getSlpStringValue("nas", "security_1", "password").getStringValue();
        return filessGetConfigNasSecurity;
    }

    /**
     * Builds RegionBean entries from the occupied slots of wireless region_list, which
     * queryWirelessConfig requests when withRegion is true. channel_list is passed through as the
     * raw string from the router. The code is the value setWlanRegion writes back.
     */
    public static ArrayList<RegionBean> getRegionList() {
        ArrayList<RegionBean> list = new ArrayList<RegionBean>();
        ValidInfoWrapperEntity validInfoWrapperEntity = MainApplication.getRouterComm().getSlpValidInfo("wireless", "region_list", -1);
        ArrayList<Integer> validList = validInfoWrapperEntity.getValidInfoList();
        for (int i = 0, size = validInfoWrapperEntity.getMaxNum(); i < size; i++) {
            if (validList.get(i) > 0) {
                RegionBean region = new RegionBean();
                region.setCode(MainApplication.getRouterComm().getSlpIntValueAt("wireless", "region_list", "code", i, 0).getIntValue());
                region.setName(MainApplication.getRouterComm().getSlpStringValueAt("wireless", "region_list", "name", i, 0).getStringValue());
                region.setChannelList(MainApplication.getRouterComm().getSlpStringValueAt("wireless", "region_list", "channel_list", i, 0).getStringValue());
                list.add(region);
            }
        }
        return list;
    }

    /**
     * Reads the occupied speedtest history slots that querySpeedTestHistory requests. Each bean
     * gets its slot index i as the last constructor argument, which is the index setSpeedTestNote
     * and deleteSpeedTestHistory take. Empty slots are skipped, so list positions and slot indexes
     * can differ: slots [used, empty, used] give two beans carrying indexes 0 and 2.
     */
    public static ArrayList<SpeedTestHistoryBean> getSpeedTestHistoryList() {
        ArrayList<SpeedTestHistoryBean> list = new ArrayList<SpeedTestHistoryBean>();
        ValidInfoWrapperEntity validInfoWrapperEntity = MainApplication.getRouterComm().getSlpValidInfo("speedtest", "history", -1);
        ArrayList<Integer> validList = validInfoWrapperEntity.getValidInfoList();
        for (int i = 0, size = validInfoWrapperEntity.getMaxNum(); i < size; i++) {
            if (validList.get(i) > 0) {
                String note = MainApplication.getRouterComm().getSlpStringValueAt("speedtest", "history", "note", i, 0).getStringValue();
                long dateTime = MainApplication.getRouterComm().getSlpIntValueAt("speedtest", "history", "date_time", i, 0).getIntValue();
                int uploadRate = MainApplication.getRouterComm().getSlpIntValueAt("speedtest", "history", "bandwidth_test_upload_rate", i, 0).getIntValue();
                int downloadRate = MainApplication.getRouterComm().getSlpIntValueAt("speedtest", "history", "bandwidth_test_download_rate", i, 0).getIntValue();
                int rtt = MainApplication.getRouterComm().getSlpIntValueAt("speedtest", "history", "bandwidth_test_rtt", i, 0).getIntValue();
                list.add(new SpeedTestHistoryBean(dateTime, uploadRate, downloadRate, rtt, note, i));
            }
        }
        return list;
    }

    /**
     * Describes the router itself in the same WifiSonBean shape used for extenders. It mixes
     * device_info, cloud_config and network lan values with the current device record held by
     * deviceManager.
     */
    public static WifiSonBean getLocalWifiSon() {
        WifiSonBean wifiSon = new WifiSonBean();

        // connType 0 takes ip and mac from saved preferences. Every other connType reads them from
        // the router's lan section and converts them with AppUtil.
        if (MainApplication.deviceManager.getCurrentDevice().connType == 0) {
            wifiSon.ip = PreferenceHelper.getRouterIp(null);
            wifiSon.mac = PreferenceHelper.getRouterMac(null);

        } else {
            wifiSon.ip = AppUtil.intToIp(MainApplication.getRouterComm().getSlpIntValue("network", "lan", "ipaddr").getIntValue());
            wifiSon.mac = AppUtil.formatMacAddress(MainApplication.getRouterComm().getSlpLongValue("network", "lan", "macaddr").getLongValue());
        }

        // name comes from the app's current device record, not from the router.
        wifiSon.name = MainApplication.deviceManager.getCurrentDevice().deviceName;
        wifiSon.model = MainApplication.getRouterComm().getSlpStringValue("device_info", "info", "device_model").getStringValue();
        wifiSon.cur_fw_version = MainApplication.getRouterComm().getSlpStringValue("device_info", "info", "sw_version").getStringValue();
        // newest_fw_version comes from cloud_config upgrade_info, which queryNewFirmwareInfo
        // requests, while cur_fw_version comes from device_info info.
        wifiSon.newest_fw_version = MainApplication.getRouterComm().getSlpStringValue("cloud_config", "upgrade_info", "version").getStringValue();
        wifiSon.hw_version = MainApplication.getRouterComm().getSlpStringValue("device_info", "info", "hw_version").getStringValue();
        // The real CRLF pair is replaced first, then the escaped backslash-r-backslash-n text, and
        // only then a lone escaped backslash-n. The order matters. For the escaped text a\r\nb,
        // the second replace gives a, a newline and b. Replacing the escaped \n first would leave
        // a stray backslash-r before the newline.
        wifiSon.updateLog = MainApplication.getRouterComm().getSlpStringValue("cloud_config","upgrade_info","release_log").getStringValue().replace("\r\n", "\n").replace("\\r\\n", "\n").replace("\\n", "\n");
        String updateStatus = MainApplication.getRouterComm().getSlpStringValue("cloud_config", "new_firmware", "fw_new_notify").getStringValue();
        // An empty fw_new_notify maps to 0. Any other text is parsed as an int, so non-numeric
        // text throws NumberFormatException out of this method.
        wifiSon.updateStatus = TextUtils.isEmpty(updateStatus) ? 0 : Integer.parseInt(updateStatus);
        return wifiSon;
    }

    /**
     * Returns the extender list with the router itself inserted at index 0. Callers can treat
     * position 0 as the local device and positions 1 onward as extenders in slot order.
     */
    public static ArrayList<WifiSonBean> getWifiSonListWithLocal() {
        ArrayList<WifiSonBean> list = getConnectedExtenderList();
        list.add(0, getLocalWifiSon());
        return list;
    }

    /**
     * Reads the occupied slots of hyfi connected_ext, the section queryConnectedExt requests, into
     * WifiSonBean entries. Each entry carries both MAC forms, the ip as a dotted string and the
     * host and guest station counts.
     */
    public static ArrayList<WifiSonBean> getConnectedExtenderList() {
        ArrayList<WifiSonBean> list = new ArrayList<WifiSonBean>();
        ValidInfoWrapperEntity validInfoWrapperEntity = MainApplication.getRouterComm().getSlpValidInfo("hyfi", "connected_ext", -1);
        ArrayList<Integer> validList = validInfoWrapperEntity.getValidInfoList();
        for (int i = 0, size = validInfoWrapperEntity.getMaxNum(); i < size; i++) {
            if (validList.get(i) > 0) {
                WifiSonBean wifiSon = new WifiSonBean();

                // idx is kept exactly as the router gives it; it is the handle that
                // setExtenderName, removeExtender, rebootExtender and upgradeExtender take.
                String idx = MainApplication.getRouterComm().getSlpStringValueAt("hyfi", "connected_ext", "idx", i, 0).getStringValue();
                long mac = MainApplication.getRouterComm().getSlpLongValueAt("hyfi", "connected_ext", "mac", i, 0).getLongValue();
                String name = MainApplication.getRouterComm().getSlpStringValueAt("hyfi", "connected_ext", "name", i, 0).getStringValue();
                String model = MainApplication.getRouterComm().getSlpStringValueAt("hyfi", "connected_ext", "model", i, 0).getStringValue();
                String cur_fw_version = MainApplication.getRouterComm().getSlpStringValueAt("hyfi", "connected_ext", "cur_fw_version", i, 0).getStringValue();
                String newest_fw_version = MainApplication.getRouterComm().getSlpStringValueAt("hyfi", "connected_ext", "newest_fw_version", i, 0).getStringValue();
                String hw_version = MainApplication.getRouterComm().getSlpStringValueAt("hyfi", "connected_ext", "hw_version", i, 0).getStringValue();
                int support_ol_upgrade = MainApplication.getRouterComm().getSlpIntValueAt("hyfi", "connected_ext", "support_ol_upgrade", i, 0).getIntValue();
                int ip = MainApplication.getRouterComm().getSlpIntValueAt("hyfi", "connected_ext", "ip", i, 0).getIntValue();
                int host_sta = MainApplication.getRouterComm().getSlpIntValueAt("hyfi", "connected_ext", "sta_num_host", i, 0).getIntValue();
                int guest_sta = MainApplication.getRouterComm().getSlpIntValueAt("hyfi", "connected_ext", "sta_num_guest", i, 0).getIntValue();

                wifiSon.idx = idx;
                // lmac keeps the raw long, the form startGetExtFwVersion and upgradeExtender take,
                // while mac is the string formatted from it.
                wifiSon.lmac = mac;
                wifiSon.mac = AppUtil.formatMacAddress(mac);
                wifiSon.name = name;
                wifiSon.model = model;
                wifiSon.cur_fw_version = cur_fw_version;
                wifiSon.newest_fw_version = newest_fw_version;
                wifiSon.hw_version = hw_version;
                wifiSon.support_ol_upgrade = support_ol_upgrade;
                // ip arrives as an int and is stored as a dotted string through intToIp.
                wifiSon.ip = AppUtil.intToIp(ip);
                wifiSon.sta_num_host = host_sta;
                wifiSon.sta_num_guest = guest_sta;
                // updateStatus is 1 whenever the two version strings differ in any way and 0 only
                // on an exact match. The test is a text comparison, not a version order, so "1.2"
                // against "1.10" also gives 1.
                wifiSon.updateStatus = newest_fw_version.equals(cur_fw_version) ? 0 : 1;

                list.add(wifiSon);
            }
        }


        return list;
    }

    /**
     * Builds both WAN configurations in one call: the DHCP, PPPoE and static settings plus the wan
     * section for the first WAN, then the same four groups from the _2 sections. These are the
     * sections queryProtocolAndWanStatus requests. Both sets are always read.
     */
    public static RouterProtocolBean getProtocolConfig() {
        RouterProtocolBean ret = new RouterProtocolBean();

        /* 获取RouterProtocolDhcpBean */
        RouterProtocolDhcpBean dhcp = new RouterProtocolDhcpBean();
        // hostname
        dhcp.hostname = MainApplication.getRouterComm().getSlpStringValue("protocol", "dhcp", "hostname").getStringValue();
        // mtu
        dhcp.mtu = MainApplication.getRouterComm().getSlpIntValue("protocol", "dhcp", "mtu").getIntValue();

        /* 获取RouterProtocolPppoeBean */
        RouterProtocolPppoeBean pppoe = new RouterProtocolPppoeBean();
        // dial_mode
        pppoe.dial_mode = MainApplication.getRouterComm().getSlpIntValue("protocol", "pppoe", "dial_mode").getIntValue();
        // conn_mode
        pppoe.conn_mode = MainApplication.getRouterComm().getSlpIntValue("protocol", "pppoe", "conn_mode").getIntValue();
        // Optional PPPoE strings are read twice. The first read only checks getErrorCode. A
        // negative code sets the field to an empty string instead of whatever getStringValue would
        // return, while 0 or above takes the value.
        if (MainApplication.getRouterComm().getSlpStringValue("protocol", "pppoe", "server").getErrorCode() >= 0) {
            pppoe.server = MainApplication.getRouterComm().getSlpStringValue("protocol", "pppoe", "server")
                    .getStringValue();
        } else {
            pppoe.server = "";
        }
        if (MainApplication.getRouterComm().getSlpStringValue("protocol", "pppoe", "access").getErrorCode() >= 0) {
            pppoe.access = MainApplication.getRouterComm().getSlpStringValue("protocol", "pppoe", "access")
                    .getStringValue();
        } else {
            pppoe.access = "";
        }
        // username
        if (MainApplication.getRouterComm().getSlpStringValue("protocol", "pppoe", "username").getErrorCode() >= 0) {
            pppoe.username = MainApplication.getRouterComm().getSlpStringValue("protocol", "pppoe", "username")
                    .getStringValue();
        } else {
            pppoe.username = "";
        }
        // password
        if (MainApplication.getRouterComm().getSlpStringValue("protocol", "pppoe", "password").getErrorCode() >= 0) {
            pppoe.password = MainApplication.getRouterComm().getSlpStringValue("protocol", "pppoe", "password")
                    .getStringValue();
        } else {
            pppoe.password = "";
        }
        // mtu
        pppoe.mtu = MainApplication.getRouterComm().getSlpIntValue("protocol", "pppoe", "mtu").getIntValue();

        /* 获取RouterProtocolStaticBean */
        RouterProtocolStaticBean static_ip = new RouterProtocolStaticBean();
        // ipaddr
        static_ip.ipaddr = MainApplication.getRouterComm().getSlpIntValue("protocol", "static", "ipaddr").getIntValue();
        // netmask
        static_ip.netmask = MainApplication.getRouterComm().getSlpIntValue("protocol", "static", "netmask").getIntValue();
        // gateway
        static_ip.gateway = MainApplication.getRouterComm().getSlpIntValue("protocol", "static", "gateway").getIntValue();
        // pri_dns
        if (MainApplication.getRouterComm().getSlpIntValue("protocol", "static", "pri_dns").getErrorCode() >= 0) {
            // Optional DNS entries follow the same rule with 0 as the fallback. A pri_dns read
            // with a negative error code and a stored 0 therefore look the same to callers.
            static_ip.pri_dns = MainApplication.getRouterComm().getSlpIntValue("protocol", "static", "pri_dns")
                    .getIntValue();
        } else {
            static_ip.pri_dns = 0;
        }
        // snd_dns
        static_ip.snd_dns = MainApplication.getRouterComm().getSlpIntValue("protocol", "static", "snd_dns")
                .getErrorCode() >= 0 ? MainApplication.getRouterComm()
                .getSlpIntValue("protocol", "static", "snd_dns").getIntValue() : 0;
        // mtu
        static_ip.mtu = MainApplication.getRouterComm().getSlpIntValue("protocol", "static", "mtu").getIntValue();

        /* 获取RouterProtocolWanBean等 */
        RouterProtocolWanBean wan = new RouterProtocolWanBean();
        // wan_type is the field the writers below set: 0 in the PPPoE writers, 1 in the static
        // writers, 2 in the DHCP writers and 3 in setWanTypeExtended and setWanTypeThreeWithWds.
        wan.wan_type = MainApplication.getRouterComm().getSlpIntValue("protocol", "wan", "wan_type").getIntValue();
        wan.wan_rate = MainApplication.getRouterComm().getSlpIntValue("protocol", "wan", "wan_rate").getIntValue();
        // wan_port
        wan.wan_port = MainApplication.getRouterComm().getSlpStringValue("protocol", "wan", "wan_port")
                .getStringValue();

        // The second WAN repeats the same reads against dhcp_2, pppoe_2, static_2 and wan_2 with
        // identical fallbacks.
        RouterProtocolDhcpBean dhcp2 = new RouterProtocolDhcpBean();
        // hostname
        dhcp2.hostname = MainApplication.getRouterComm().getSlpStringValue("protocol", "dhcp_2", "hostname").getStringValue();
        // mtu
        dhcp2.mtu = MainApplication.getRouterComm().getSlpIntValue("protocol", "dhcp_2", "mtu").getIntValue();

        /* 获取RouterProtocolPppoeBean */
        RouterProtocolPppoeBean pppoe2 = new RouterProtocolPppoeBean();
        // dial_mode
        pppoe2.dial_mode = MainApplication.getRouterComm().getSlpIntValue("protocol", "pppoe_2", "dial_mode").getIntValue();
        // conn_mode
        pppoe2.conn_mode = MainApplication.getRouterComm().getSlpIntValue("protocol", "pppoe_2", "conn_mode").getIntValue();
        if (MainApplication.getRouterComm().getSlpStringValue("protocol", "pppoe_2", "server").getErrorCode() >= 0) {
            pppoe2.server = MainApplication.getRouterComm().getSlpStringValue("protocol", "pppoe_2", "server").getStringValue();
        } else {
            pppoe2.server = "";
        }
        if (MainApplication.getRouterComm().getSlpStringValue("protocol", "pppoe_2", "access").getErrorCode() >= 0) {
            pppoe2.access = MainApplication.getRouterComm().getSlpStringValue("protocol", "pppoe_2", "access").getStringValue();
        } else {
            pppoe2.access = "";
        }
        // username
        if (MainApplication.getRouterComm().getSlpStringValue("protocol", "pppoe_2", "username").getErrorCode() >= 0) {
            pppoe2.username = MainApplication.getRouterComm().getSlpStringValue("protocol", "pppoe_2", "username").getStringValue();
        } else {
            pppoe2.username = "";
        }
        // password
        if (MainApplication.getRouterComm().getSlpStringValue("protocol", "pppoe_2", "password").getErrorCode() >= 0) {
            pppoe2.password = MainApplication.getRouterComm().getSlpStringValue("protocol", "pppoe_2", "password").getStringValue();
        } else {
            pppoe2.password = "";
        }
        // mtu
        pppoe2.mtu = MainApplication.getRouterComm().getSlpIntValue("protocol", "pppoe_2", "mtu").getIntValue();

        /* 获取RouterProtocolStaticBean2 */
        RouterProtocolStaticBean static_ip2 = new RouterProtocolStaticBean();
        // ipaddr
        static_ip2.ipaddr = MainApplication.getRouterComm().getSlpIntValue("protocol", "static_2", "ipaddr").getIntValue();
        // netmask
        static_ip2.netmask = MainApplication.getRouterComm().getSlpIntValue("protocol", "static_2", "netmask").getIntValue();
        // gateway
        static_ip2.gateway = MainApplication.getRouterComm().getSlpIntValue("protocol", "static_2", "gateway").getIntValue();

        if (MainApplication.getRouterComm().getSlpIntValue("protocol", "static_2", "pri_dns").getErrorCode() >= 0) {
            static_ip2.pri_dns = MainApplication.getRouterComm().getSlpIntValue("protocol", "static_2", "pri_dns").getIntValue();
        } else {
            static_ip2.pri_dns = 0;
        }

        static_ip2.snd_dns = MainApplication.getRouterComm().getSlpIntValue("protocol", "static_2", "snd_dns").getErrorCode() >= 0 ? MainApplication.getRouterComm().getSlpIntValue("protocol", "static_2", "snd_dns").getIntValue() : 0;

        static_ip2.mtu = MainApplication.getRouterComm().getSlpIntValue("protocol", "static_2", "mtu").getIntValue();

        RouterProtocolWanBean wan2 = new RouterProtocolWanBean();

        wan2.wan_type = MainApplication.getRouterComm().getSlpIntValue("protocol", "wan_2", "wan_type").getIntValue();

        wan2.wan_rate = MainApplication.getRouterComm().getSlpIntValue("protocol", "wan_2", "wan_rate").getIntValue();

        wan2.wan_port = MainApplication.getRouterComm().getSlpStringValue("protocol", "wan_2", "wan_port").getStringValue();

        ret.dhcp = dhcp;
        ret.pppoe = pppoe;
        ret.static_ip = static_ip;
        ret.wan = wan;
        ret.dhcp2 = dhcp2;
        ret.pppoe2 = pppoe2;
        ret.static_ip2 = static_ip2;
        ret.wan2 = wan2;
        return ret;
    }

    /**
     * Fills the 2.4G and 5G host beans and the band steering bean, the sections
     * queryWlanConfig2g5gBs requests. setWirelessConfig writes only the non-null members of a
     * WirelessBean, so this shape leaves 5g_1 and 5g_4 alone.
     */
    public static WirelessBean getWlanConfig2g5gBs() {
        WirelessBean wireless = new WirelessBean();
        wireless.wlan_host_2g = getWlanHost2gConfig();
        wireless.wlan_host_5g = getWlanHost5gConfig();
        wireless.wlan_bs = getWlanBandSteeringConfig();

        return wireless;
    }

    /**
     * Leaves wlan_bs, wlan_host_5g_1 and wlan_host_5g_4 null, so setWirelessConfig given this bean
     * writes only wlan_host_2g and wlan_host_5g.
     */
    public static WirelessBean getWlanConfig2g5g() {
        WirelessBean wireless = new WirelessBean();
        wireless.wlan_host_2g = getWlanHost2gConfig();
        wireless.wlan_host_5g = getWlanHost5gConfig();
        return wireless;
    }

    /**
     * Split-5G layout: 2.4G plus 5g_1 and 5g_4, with wlan_host_5g and wlan_bs left null.
     */
    public static WirelessBean getWlanConfig2g5g1And5g4() {
        WirelessBean wireless = new WirelessBean();
        wireless.wlan_host_2g = getWlanHost2gConfig();
        wireless.wlan_host_5g_1 = getWlanHost5g1Config();
        wireless.wlan_host_5g_4 = getWlanHost5g4Config();
        return wireless;
    }
    /**
     * Only wlan_host_2g is filled; every other band member stays null.
     */
    public static WirelessBean getWlanConfig2gOnly() {
        WirelessBean wireless = new WirelessBean();
        wireless.wlan_host_2g = getWlanHost2gConfig();
        return wireless;
    }

    /**
     * Split-5G layout plus band steering, the sections queryWlanConfig2g5g1And5g4Bs requests.
     */
    public static WirelessBean getWlanConfigWithBs() {
        WirelessBean wireless = new WirelessBean();
        wireless.wlan_host_2g = getWlanHost2gConfig();
        wireless.wlan_host_5g_1 = getWlanHost5g1Config();
        wireless.wlan_host_5g_4 = getWlanHost5g4Config();
        wireless.wlan_bs = getWlanBandSteeringConfig();
        return wireless;
    }

    /**
     * Reads the eight common 2.4G fields unconditionally, then reads the optional fields only when
     * the router reports the matching feature number. Fields whose feature is absent keep the
     * WirelessHostBean defaults. setWirelessConfig checks the same numbers for this band (27, 43,
     * 44, 48, 52), so a change in one place needs the other.
     */
    public static WirelessHostBean getWlanHost2gConfig() {
        WirelessHostBean wlanHost2g = new WirelessHostBean();

        wlanHost2g.ssid = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "ssid").getStringValue();
        wlanHost2g.key = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "key").getStringValue();
        wlanHost2g.enable = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_2g", "enable").getIntValue();
        wlanHost2g.encryption = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_2g", "encryption").getIntValue();
        wlanHost2g.ssidbrd = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_2g", "ssidbrd").getIntValue();
        wlanHost2g.channel = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_2g", "channel").getIntValue();
        wlanHost2g.mode = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_2g", "mode").getIntValue();
        wlanHost2g.bandwidth = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_2g", "bandwidth").getIntValue();

        // Feature 27 gives both auth and cipher. Only when 27 is absent does 43 give auth alone,
        // and cipher then keeps its default.
        if (MainApplication.getRouterComm().isFeatureSupported(27)) {
            wlanHost2g.auth = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_2g", "auth").getIntValue();
            wlanHost2g.cipher = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_2g", "cipher").getIntValue();
        } else if (MainApplication.getRouterComm().isFeatureSupported(43)) {
            wlanHost2g.auth = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_2g", "auth").getIntValue();
        }
        if (MainApplication.getRouterComm().isFeatureSupported(52))
            wlanHost2g.vhtmubfer = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_2g", "vhtmubfer").getIntValue();
        if (MainApplication.getRouterComm().isFeatureSupported(44))
            wlanHost2g.twt = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_2g", "twt").getIntValue();
        if (MainApplication.getRouterComm().isFeatureSupported(48))
            wlanHost2g.ofdma = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_2g", "ofdma").getIntValue();

        return wlanHost2g;
    }

    /**
     * Same layout as the 2.4G reader against wlan_host_5g, with this band's own numbers: 22 for
     * vhtmubfer, 27 or else 53 for auth, 45 for twt and 49 for ofdma.
     */
    public static WirelessHostBean getWlanHost5gConfig() {
        WirelessHostBean wlanHost5g = new WirelessHostBean();
        wlanHost5g.ssid = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g", "ssid").getStringValue();
        wlanHost5g.key = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g", "key").getStringValue();
        wlanHost5g.enable = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_5g", "enable").getIntValue();
        wlanHost5g.encryption = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_5g", "encryption").getIntValue();
        wlanHost5g.ssidbrd = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_5g", "ssidbrd").getIntValue();
        wlanHost5g.channel = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_5g", "channel").getIntValue();
        wlanHost5g.mode = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_5g", "mode").getIntValue();
        wlanHost5g.bandwidth = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_5g", "bandwidth").getIntValue();

        if (MainApplication.getRouterComm().isFeatureSupported(22))
            wlanHost5g.vhtmubfer = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_5g", "vhtmubfer").getIntValue();
        if (MainApplication.getRouterComm().isFeatureSupported(27)) {
            wlanHost5g.auth = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_5g", "auth").getIntValue();
            wlanHost5g.cipher = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_5g", "cipher").getIntValue();
        } else if (MainApplication.getRouterComm().isFeatureSupported(53))
            wlanHost5g.auth = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_5g", "auth").getIntValue();
        if (MainApplication.getRouterComm().isFeatureSupported(45))
            wlanHost5g.twt = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_5g", "twt").getIntValue();
        if (MainApplication.getRouterComm().isFeatureSupported(49))
            wlanHost5g.ofdma = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_5g", "ofdma").getIntValue();

        return wlanHost5g;
    }

    /**
     * Reader for wlan_host_5g_1 using 24 for vhtmubfer, 27 or else 54 for auth, 46 for twt and 50
     * for ofdma, the checks setWirelessConfig makes for this band.
     */
    public static WirelessHostBean getWlanHost5g1Config() {
        WirelessHostBean wlanHost5g1 = new WirelessHostBean();
        wlanHost5g1.ssid = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g_1", "ssid").getStringValue();
        wlanHost5g1.key = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g_1", "key").getStringValue();
        wlanHost5g1.enable = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_5g_1", "enable").getIntValue();
        wlanHost5g1.encryption = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_5g_1", "encryption").getIntValue();
        wlanHost5g1.ssidbrd = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_5g_1", "ssidbrd").getIntValue();
        wlanHost5g1.channel = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_5g_1", "channel").getIntValue();
        wlanHost5g1.mode = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_5g_1", "mode").getIntValue();
        // Logs the mode just read at warn level; the log line does not change the result.
        LogUtil.warn("mWireless.wlan_host_5g_1.mode:" + wlanHost5g1.mode);
        wlanHost5g1.bandwidth = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_5g_1", "bandwidth").getIntValue();

        if (MainApplication.getRouterComm().isFeatureSupported(24))
            wlanHost5g1.vhtmubfer = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_5g_1", "vhtmubfer").getIntValue();
        if (MainApplication.getRouterComm().isFeatureSupported(27)) {
            wlanHost5g1.auth = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_5g_1", "auth").getIntValue();
            wlanHost5g1.cipher = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_5g_1", "cipher").getIntValue();
        } else if (MainApplication.getRouterComm().isFeatureSupported(54))
            wlanHost5g1.auth = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_5g_1", "auth").getIntValue();
        if (MainApplication.getRouterComm().isFeatureSupported(46))
            wlanHost5g1.twt = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_5g_1", "twt").getIntValue();
        if (MainApplication.getRouterComm().isFeatureSupported(50))
            wlanHost5g1.ofdma = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_5g_1", "ofdma").getIntValue();

        return wlanHost5g1;
    }

    /**
     * Reader for wlan_host_5g_4 using 25 for vhtmubfer, 27 or else 55 for auth, 47 for twt and 51
     * for ofdma.
     */
    public static WirelessHostBean getWlanHost5g4Config() {
        WirelessHostBean wlanHost5g4 = new WirelessHostBean();
        wlanHost5g4.ssid = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g_4", "ssid").getStringValue();
        wlanHost5g4.key = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g_4", "key").getStringValue();
        wlanHost5g4.enable = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_5g_4", "enable").getIntValue();
        wlanHost5g4.encryption = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_5g_4", "encryption").getIntValue();
        wlanHost5g4.ssidbrd = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_5g_4", "ssidbrd").getIntValue();
        wlanHost5g4.channel = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_5g_4", "channel").getIntValue();
        wlanHost5g4.mode = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_5g_4", "mode").getIntValue();
        wlanHost5g4.bandwidth = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_5g_4", "bandwidth").getIntValue();

        if (MainApplication.getRouterComm().isFeatureSupported(25))
            wlanHost5g4.vhtmubfer = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_5g_4", "vhtmubfer").getIntValue();
        if (MainApplication.getRouterComm().isFeatureSupported(27)) {
            wlanHost5g4.auth = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_5g_4", "auth").getIntValue();
            wlanHost5g4.cipher = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_5g_4", "cipher").getIntValue();
        } else if (MainApplication.getRouterComm().isFeatureSupported(55))
            wlanHost5g4.auth = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_5g_4", "auth").getIntValue();
        if (MainApplication.getRouterComm().isFeatureSupported(47))
            wlanHost5g4.twt = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_5g_4", "twt").getIntValue();
        if (MainApplication.getRouterComm().isFeatureSupported(51))
            wlanHost5g4.ofdma = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_host_5g_4", "ofdma").getIntValue();

        return wlanHost5g4;
    }

    /**
     * Reads the band steering section. auth comes with cipher under feature 27, or alone under 43
     * or 53; the same rule guards the wlan_bs write in setWirelessConfig.
     */
    public static WirelessBandSteeringBean getWlanBandSteeringConfig() {
        WirelessBandSteeringBean wlan_bs = new WirelessBandSteeringBean();

        wlan_bs.bs_enable = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_bs", "bs_enable").getIntValue();
        wlan_bs.wifi_enable = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_bs", "wifi_enable").getIntValue();
        wlan_bs.ssidbrd = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_bs", "ssidbrd").getIntValue();
        wlan_bs.encryption = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_bs", "encryption").getIntValue();
        wlan_bs.ssid = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_bs", "ssid").getStringValue();
        wlan_bs.key = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_bs", "key").getStringValue();
        if (MainApplication.getRouterComm().isFeatureSupported(27)) {
            wlan_bs.auth = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_bs", "auth").getIntValue();
            wlan_bs.cipher = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_bs", "cipher").getIntValue();
        } else if (MainApplication.getRouterComm().isFeatureSupported(43) || MainApplication.getRouterComm().isFeatureSupported(53)) {
            wlan_bs.auth = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_bs", "auth").getIntValue();
        }

        return wlan_bs;
    }

    /**
     * Builds all four WDS beans every time, whatever bands the device has. A section the router
     * does not hold still yields a bean filled from what the accessors return. queryWlanWdsByMode,
     * queryWlanWds2g5g and queryWlanWds2g5g1And5g4 request these sections.
     */
    public static WlansWdsBean getWlansWdsConfig() {
        WlansWdsBean wlansWds = new WlansWdsBean();
        wlansWds.wlanWds2g = new WlanWdsBean();
        wlansWds.wlanWds5g = new WlanWdsBean();
        wlansWds.wlanWds5g1 = new WlanWdsBean();
        wlansWds.wlanWds5g4 = new WlanWdsBean();
        wlansWds.wlanWds2g.enable = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_wds_2g", "enable").getIntValue();
        wlansWds.wlanWds2g.encryption = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_wds_2g", "encryption").getIntValue();
        // The router option is address_form while the bean field is addressFrom; keep the option
        // spelling when adding reads or writes.
        wlansWds.wlanWds2g.addressFrom = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_wds_2g", "address_form").getIntValue();
        wlansWds.wlanWds2g.inWizard = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_wds_2g", "in_wizard").getIntValue();
        wlansWds.wlanWds2g.ssid = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_wds_2g", "ssid").getStringValue();
        // bssid arrives as a long and is kept only in its formatted string form.
        wlansWds.wlanWds2g.bssid = AppUtil.formatMacAddress(MainApplication.getRouterComm().getSlpLongValue("wireless", "wlan_wds_2g", "bssid").getLongValue());
        wlansWds.wlanWds2g.key = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_wds_2g", "key").getStringValue();
        wlansWds.wlanWds5g.enable = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_wds_5g", "enable").getIntValue();
        wlansWds.wlanWds5g.encryption = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_wds_5g", "encryption").getIntValue();
        wlansWds.wlanWds5g.addressFrom = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_wds_5g", "address_form").getIntValue();
        wlansWds.wlanWds5g.inWizard = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_wds_5g", "in_wizard").getIntValue();
        wlansWds.wlanWds5g.ssid = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_wds_5g", "ssid").getStringValue();
        wlansWds.wlanWds5g.bssid = AppUtil.formatMacAddress(MainApplication.getRouterComm().getSlpLongValue("wireless", "wlan_wds_5g", "bssid").getLongValue());
        wlansWds.wlanWds5g.key = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_wds_5g", "key").getStringValue();
        wlansWds.wlanWds5g1.enable = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_wds_5g_1", "enable").getIntValue();
        wlansWds.wlanWds5g1.encryption = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_wds_5g_1", "encryption").getIntValue();
        wlansWds.wlanWds5g1.addressFrom = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_wds_5g_1", "address_form").getIntValue();
        wlansWds.wlanWds5g1.inWizard = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_wds_5g_1", "in_wizard").getIntValue();
        wlansWds.wlanWds5g1.ssid = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_wds_5g_1", "ssid").getStringValue();
        wlansWds.wlanWds5g1.bssid = AppUtil.formatMacAddress(MainApplication.getRouterComm().getSlpLongValue("wireless", "wlan_wds_5g_1", "bssid").getLongValue());
        wlansWds.wlanWds5g1.key = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_wds_5g_1", "key").getStringValue();
        wlansWds.wlanWds5g4.enable = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_wds_5g_4", "enable").getIntValue();
        wlansWds.wlanWds5g4.encryption = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_wds_5g_4", "encryption").getIntValue();
        wlansWds.wlanWds5g4.addressFrom = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_wds_5g_4", "address_form").getIntValue();
        wlansWds.wlanWds5g4.inWizard = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_wds_5g_4", "in_wizard").getIntValue();
        wlansWds.wlanWds5g4.ssid = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_wds_5g_4", "ssid").getStringValue();
        wlansWds.wlanWds5g4.bssid = AppUtil.formatMacAddress(MainApplication.getRouterComm().getSlpLongValue("wireless", "wlan_wds_5g_4", "bssid").getLongValue());
        wlansWds.wlanWds5g4.key = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_wds_5g_4", "key").getStringValue();
        return wlansWds;
    }

    /**
     * Reads the occupied host_info slots, which queryHostInfo requests, into RouterHostInfoBean
     * entries. For each host it also scans that host's plan_rule table to set hasPlanRule.
     * limit_time and forbid_domain are copied only when the router returns them without an error
     * code.
     */
    public static ArrayList<RouterHostInfoBean> getRouterHostInfoList() {
        ArrayList<RouterHostInfoBean> list = new ArrayList<RouterHostInfoBean>();
        ValidInfoWrapperEntity validInfoWrapperEntity = MainApplication.getRouterComm().getSlpValidInfo("hosts_info", "host_info", -1);
        ArrayList<Integer> validList = validInfoWrapperEntity.getValidInfoList();
        // reset for each host before its plan_rule slots are checked
        boolean isPlanRule = false;
        for (int i = 0, size = validInfoWrapperEntity.getMaxNum(); i < size; i++) {
            if (validList.get(i) > 0) {
                ArrayList<RouterPlanRuleEntity> list2 = new ArrayList<RouterPlanRuleEntity>();
                // Passing i scopes the plan_rule valid-slot lookup to this host, unlike the -1
                // used for the top-level tables.
                ValidInfoWrapperEntity validInfoWrapperEntity1 = MainApplication.getRouterComm().getSlpValidInfo("hosts_info", "plan_rule", i);
                int maxNum1 = validInfoWrapperEntity1.getMaxNum();
                int error_code = validInfoWrapperEntity1.getErrorCode();
                ArrayList<Integer> validList1 = validInfoWrapperEntity1.getValidInfoList();
                isPlanRule = false;
                // A negative error code means the plan_rule table could not be read, and
                // hasPlanRule stays false. Otherwise the loop stops at the first occupied slot:
                // valid entries [0, 0, 1] give true on the third check, and [0, 0, 0] give false.
                if (error_code < 0) {
                    LogUtil.warn("不支持旧版plan_rule");
                    isPlanRule = false;
                } else {
                    for (int j = 0; j < maxNum1; j++) {
                        if (validList1.get(j) > 0) {
                            LogUtil.warn("支持旧版plan_rule,且条目不为空");
                            isPlanRule = true;
                            break;
                        } else {
                            LogUtil.warn("支持旧版plan_rule,条目为空");
                            isPlanRule = false;
                        }
                    }
                }
                String hostname = MainApplication.getRouterComm().getSlpStringValueAt("hosts_info", "host_info", "hostname", i, 0).getStringValue();
                int blocked = MainApplication.getRouterComm().getSlpIntValueAt("hosts_info", "host_info", "blocked", i, 0).getIntValue();
                long mac = MainApplication.getRouterComm().getSlpLongValueAt("hosts_info", "host_info", "mac", i, 0).getLongValue();
                int is_cur_host = MainApplication.getRouterComm().getSlpIntValueAt("hosts_info", "host_info", "is_cur_host", i, 0).getIntValue();
                int device_type = MainApplication.getRouterComm().getSlpIntValueAt("hosts_info", "host_info", "type", i, 0).getIntValue();
                int up_speed = MainApplication.getRouterComm().getSlpIntValueAt("hosts_info", "host_info", "up_speed", i, 0).getIntValue();
                int down_speed = MainApplication.getRouterComm().getSlpIntValueAt("hosts_info", "host_info", "down_speed", i, 0).getIntValue();
                int ip = MainApplication.getRouterComm().getSlpIntValueAt("hosts_info", "host_info", "ip", i, 0).getIntValue();
                int wifiMode = MainApplication.getRouterComm().getSlpIntValueAt("hosts_info", "host_info", "wifi_mode", i, 0).getIntValue();
                // The up_limit option is read into down_limit and down_limit into up_limit, and
                // the assignments below swap them back. host.up_limit ends up holding the router's
                // up_limit, and host.down_limit its down_limit. Changing only one of the two pairs
                // would cross the values.
                int down_limit = MainApplication.getRouterComm().getSlpIntValueAt("hosts_info", "host_info", "up_limit", i, 0).getIntValue();
                int up_limit = MainApplication.getRouterComm().getSlpIntValueAt("hosts_info", "host_info", "down_limit", i, 0).getIntValue();
                RouterHostInfoBean host = new RouterHostInfoBean();

                host.hostname = hostname;
                host.blocked = blocked;
                host.lmac = mac;
                // mac is derived from lmac after lmac is set, so both always describe the same
                // address.
                host.mac = AppUtil.formatMacAddress(host.lmac);
                host.is_cur_host = is_cur_host;
                host.type = device_type;
                host.up_speed = up_speed;
                host.down_speed = down_speed;
                host.up_limit = down_limit;
                host.down_limit = up_limit;
                host.ip = AppUtil.intToIp(ip);
                // hasPlanRule reflects the plan_rule scan made for this host before its fields
                // were read.
                host.hasPlanRule = isPlanRule;
                host.wifi_mode = wifiMode;

                // limit_time and forbid_domain are copied only on an error code of 0 or above.
                // Otherwise the bean keeps its default and only a log line records it.
                if (MainApplication.getRouterComm().getSlpStringValueAt("hosts_info", "host_info", "limit_time", i, 0).getErrorCode() >= 0) {
                    host.limit_time = MainApplication.getRouterComm().getSlpStringValueAt("hosts_info", "host_info", "limit_time", i, 0).getStringValue();
                    LogUtil.warn("支持新版limit_time");
                } else {
                    LogUtil.warn("不支持新版limit_time,或该字段暂为空");
                }
                if (MainApplication.getRouterComm().getSlpStringValueAt("hosts_info", "host_info", "forbid_domain", i, 0).getErrorCode() >= 0) {
                    host.forbid_domain = MainApplication.getRouterComm().getSlpStringValueAt("hosts_info", "host_info", "forbid_domain", i, 0).getStringValue();
                    LogUtil.warn("支持新版forbid_domain");
                } else {
                    LogUtil.warn("不支持新版forbid_domain,或该字段暂时为空");
                }
                list.add(host);
            }
        }
        return list;
    }

    /**
     * Reads the hosts_info limit_time table, which queryHostsLimitTime requests. With
     * noFillInvalid false, every slot yields an entry and list position equals slot index, as
     * setCloudLimitTimeRule and deleteHostLimitTime expect. With true, only occupied slots appear:
     * slots [used, empty, used] give three entries or two.
     */
    public static ArrayList<TimeLimitRuleItemEntity> getHostLimitTimeList(boolean noFillInvalid) {
        ArrayList<TimeLimitRuleItemEntity> list = new ArrayList<TimeLimitRuleItemEntity>();
        ValidInfoWrapperEntity validInfoWrapperEntity = MainApplication.getRouterComm().getSlpValidInfo("hosts_info", "limit_time", -1);
        ArrayList<Integer> validList = validInfoWrapperEntity.getValidInfoList();
        for (int i = 0, size = validInfoWrapperEntity.getMaxNum(); i < size; i++) {
            if (validList.get(i) > 0){
                TimeLimitRuleItemEntity rule = new TimeLimitRuleItemEntity();
                rule.name = MainApplication.getRouterComm().getSlpStringValueAt("hosts_info", "limit_time","name", i, 0).getStringValue();
                rule.mon = MainApplication.getRouterComm().getSlpIntValueAt("hosts_info", "limit_time","mon", i, 0).getIntValue();
                rule.tue = MainApplication.getRouterComm().getSlpIntValueAt("hosts_info", "limit_time","tue", i, 0).getIntValue();
                rule.wed = MainApplication.getRouterComm().getSlpIntValueAt("hosts_info", "limit_time","wed", i, 0).getIntValue();
                rule.thu = MainApplication.getRouterComm().getSlpIntValueAt("hosts_info", "limit_time","thu", i, 0).getIntValue();
                rule.fri = MainApplication.getRouterComm().getSlpIntValueAt("hosts_info", "limit_time","fri", i, 0).getIntValue();
                rule.sat = MainApplication.getRouterComm().getSlpIntValueAt("hosts_info", "limit_time","sat", i, 0).getIntValue();
                rule.sun = MainApplication.getRouterComm().getSlpIntValueAt("hosts_info", "limit_time","sun", i, 0).getIntValue();
                rule.start_time = MainApplication.getRouterComm().getSlpStringValueAt("hosts_info", "limit_time","start_time", i, 0).getStringValue();
                rule.end_time = MainApplication.getRouterComm().getSlpStringValueAt("hosts_info", "limit_time","end_time", i, 0).getStringValue();
                list.add(rule);
            } else if (!noFillInvalid) {
                // A blank entity keeps the list aligned with slot numbers; its fields hold the
                // entity's defaults.
                list.add(new TimeLimitRuleItemEntity());
            }
        }
        return list;
    }

    /**
     * Stages the password under login null and runs the login action, with stok named in the out
     * part of the request. The string is sent as given; no hashing happens here.
     */
    public static int loginWithPassword(String md5Password) {
        MainApplication.getRouterComm().setSlpStringValue("login", "null", "password", md5Password);
        int ec =  MainApplication.getRouterComm().callSlpMethod("do in {login [null (password out {login [null (stok", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Same login action with username staged beside the password. Both options are named in the
     * request, so both staged values go out.
     */
    public static int loginWithUsernamePassword(String md5Password, String username) {
        MainApplication.getRouterComm().setSlpStringValue("login", "null", "password", md5Password);
        MainApplication.getRouterComm().setSlpStringValue("login", "null", "username", username);
        int ec =  MainApplication.getRouterComm().callSlpMethod("do in {login [null (password (username out {login [null (stok", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Requests the function section for the module spec named by ConfigKeys.moduleSpecName;
     * loginWithFallback and loginWithFallbackCredentials issue it right after a login that returns
     * 0.
     */
    public static int queryFunction() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {function [" + ConfigKeys.moduleSpecName, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Same function query with network bridge_status added to the one request.
     */
    public static int queryFunctionAndBridgeStatus() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {function [" + ConfigKeys.moduleSpecName + " {network [bridge_status", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Logs in and asks for the function section only when the login returns 0. A failed login
     * returns its own code and skips the query. After a successful login the query's code is
     * returned.
     */
    public static int loginWithFallback(String md5Password) {
        int ec = loginWithPassword(md5Password);
        if (ec == 0) {
            ec = queryFunction();
        }
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Username-and-password form of loginWithFallback, with the same follow-up gated on 0.
     */
    public static int loginWithFallbackCredentials(String md5Password, String username) {
        int ec = loginWithUsernamePassword(md5Password, username);
        if (ec == 0) {
            ec = queryFunction();
        }
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Sets a password and then logs in with it in a second request. The level sent is one below
     * the argument, so level 1 goes out as 0 and level 3 as 2. The login runs only if the set
     * returns 0, and its code then replaces the set's code, so 0 means both steps returned 0.
     */
    public static int setPasswordWithLevel(String md5Password, int level) {
        MainApplication.getRouterComm().setSlpStringValue("set_password", "null", "password", md5Password);
        MainApplication.getRouterComm().setSlpIntValue("set_password", "null", "level", level - 1);
        int ec = MainApplication.getRouterComm().callSlpMethod("do in {set_password [null (password (level out {set_password [null (stok", 10);
        if (ec == 0) {
            MainApplication.getRouterComm().setSlpStringValue("login", "null", "password", md5Password);
            ec = MainApplication.getRouterComm().callSlpMethod("do in {login [null (password out {login [null (stok", 10);
        }
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Credential form of setPasswordWithLevel. Username, password and level - 1 go to
     * set_password. On 0, the same username and password are staged under login and sent. A
     * nonzero set code is returned without trying the login.
     */
    public static int setPasswordWithCredentials(String username, String md5Password, int level) {
        MainApplication.getRouterComm().setSlpStringValue("set_password", "null", "username", username);
        MainApplication.getRouterComm().setSlpStringValue("set_password", "null", "password", md5Password);
        MainApplication.getRouterComm().setSlpIntValue("set_password", "null", "level", level - 1);
        int ec = MainApplication.getRouterComm().callSlpMethod("do in {set_password [null (username (password (level out {set_password [null (stok", 10);
        if (ec == 0) {
            MainApplication.getRouterComm().setSlpStringValue("login", "null", "username", username);
            MainApplication.getRouterComm().setSlpStringValue("login", "null", "password", md5Password);
            ec = MainApplication.getRouterComm().callSlpMethod("do in {login [null (username (password out {login [null (stok", 10);
        }
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Reboot is triggered by staging an empty string under system null reboot and running the
     * action, with wait_time named in the out part.
     */
    public static int rebootSystem2() {
        MainApplication.getRouterComm().setSlpStringValue("system", "null", "reboot", "");
        int ec = MainApplication.getRouterComm().callSlpMethod("do in {system [null (reboot out {system [null (wait_time", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Same action shape as rebootSystem2, using the reset option.
     */
    public static int resetSystem2() {
        MainApplication.getRouterComm().setSlpStringValue("system", "null", "reset", "");
        int ec = MainApplication.getRouterComm().callSlpMethod("do in {system [null (reset out {system [null (wait_time", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Runs apply_lan_config with an empty staged value and wait_time named in the out part.
     */
    public static int applyLanConfig() {
        MainApplication.getRouterComm().setSlpStringValue("network", "null", "apply_lan_config", "");
        int ec = MainApplication.getRouterComm().callSlpMethod("do in {network [null (apply_lan_config out {network [null (wait_time", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Runs wds_finish and apply_lan_config in one action request, with wireless listed before
     * network. Both options are staged with the literal text "null" rather than an empty string,
     * and the request has no out part.
     */
    public static int finishWdsAndApplyLanConfig() {
        MainApplication.getRouterComm().setSlpStringValue("network", "null", "apply_lan_config", "null");
        MainApplication.getRouterComm().setSlpStringValue("wireless", "null", "wds_finish", "null");
        int ec = MainApplication.getRouterComm().callSlpMethod("do in {wireless [null (wds_finish {network [null (apply_lan_config", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Stores not_show = 1 under cloud_config bind_tip; nothing in this class writes it back to 0.
     */
    public static int setCloudBindTipNotShow() {
        MainApplication.getRouterComm().setSlpIntValue("cloud_config", "bind_tip", "not_show", 1);
        int ec = MainApplication.getRouterComm().callSlpMethod("set {cloud_config [bind_tip (not_show", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Both passwords are staged under system chg_pwd and sent in one action. The router's code is
     * returned as is, with no follow-up login as in setPasswordWithLevel.
     */
    public static int changePassword(String oldMd5Password, String newMd5Password) {
        MainApplication.getRouterComm().setSlpStringValue("system", "chg_pwd", "old_pwd", oldMd5Password);
        MainApplication.getRouterComm().setSlpStringValue("system", "chg_pwd", "new_pwd", newMd5Password);
        int ec = MainApplication.getRouterComm().callSlpMethod("do in {system [chg_pwd (old_pwd (new_pwd", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Adds old and new usernames to the changePassword action; all four values go out in one
     * request.
     */
    public static int changeAdminCredentials(String oldUsername, String newUsername, String oldMd5Password, String newMd5Password) {
        MainApplication.getRouterComm().setSlpStringValue("system", "chg_pwd", "old_usr", oldUsername);
        MainApplication.getRouterComm().setSlpStringValue("system", "chg_pwd", "new_usr", newUsername);
        MainApplication.getRouterComm().setSlpStringValue("system", "chg_pwd", "old_pwd", oldMd5Password);
        MainApplication.getRouterComm().setSlpStringValue("system", "chg_pwd", "new_pwd", newMd5Password);
        int ec = MainApplication.getRouterComm().callSlpMethod("do in {system [chg_pwd (old_usr (new_usr (old_pwd (new_pwd", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Writes wan_type 3 on the first WAN only. setWanTypeThreeWithWds writes the same value for
     * either WAN and can also turn WDS off.
     */
    public static int setWanTypeExtended() {
        MainApplication.getRouterComm().setSlpIntValue("protocol", "wan", "wan_type", 3);
        int ec = MainApplication.getRouterComm().callSlpMethod("set {protocol [wan (wan_type", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Writes wan_type 2 on the first WAN; setWanTypeDhcpSimple is the form that can target wan_2.
     */
    public static int setWanTypeDhcp() {
        MainApplication.getRouterComm().setSlpIntValue("protocol", "wan", "wan_type", 2);
        int ec = MainApplication.getRouterComm().callSlpMethod("set {protocol [wan (wan_type", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * String overload for the first WAN. Each dotted address is turned into the router's int form
     * with AppUtil.ipToInt before staging. wan_type 1 is sent in the same request as the five
     * address fields.
     */
    public static int setStaticWanConfig(String ipaddr, String netmask, String gateway, String pri_dns, String snd_dns) {
        MainApplication.getRouterComm().setSlpIntValue("protocol", "wan", "wan_type", 1);
        // ip
        MainApplication.getRouterComm().setSlpIntValue("protocol", "static", "ipaddr", AppUtil.ipToInt(ipaddr));
        // mask
        MainApplication.getRouterComm().setSlpIntValue("protocol", "static", "netmask", AppUtil.ipToInt(netmask));
        // gateway
        MainApplication.getRouterComm().setSlpIntValue("protocol", "static", "gateway", AppUtil.ipToInt(gateway));
        // pri_dns
        MainApplication.getRouterComm().setSlpIntValue("protocol", "static", "pri_dns", AppUtil.ipToInt(pri_dns));
        // snd_dns
        MainApplication.getRouterComm().setSlpIntValue("protocol", "static", "snd_dns", AppUtil.ipToInt(snd_dns));

        int ec = MainApplication.getRouterComm().callSlpMethod("set {protocol [wan (wan_type [static (ipaddr (netmask (gateway (pri_dns (snd_dns", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Sets wan_type 2 on wan or wan_2. When isWdsOn is true, it also writes system sys_mode mode 0
     * and turns WDS off in the same request. 2.4G WDS is always included. getWifiSupportType 1 or
     * 2 adds wlan_wds_5g, 3 or 4 adds wlan_wds_5g_1 and wlan_wds_5g_4, and any other value adds no
     * 5G section.
     */
    public static int setWanTypeDhcpWithWds(boolean isWan2, boolean isWdsOn) {
        String wlan_wds_5g;
        String wanName = isWan2 ? "wan_2" : "wan";
        String attrStrBefore = "set {protocol [" + wanName + " (wan_type";

        MainApplication.getRouterComm().setSlpIntValue("protocol", wanName, "wan_type", 2);
        if (isWdsOn) {
            MainApplication.getRouterComm().setSlpIntValue("system", "sys_mode", "mode", 0);
            // The local named wlan_wds_5g first holds the system clause and only later a 5G
            // clause; it is just a holder for string fragments.
            wlan_wds_5g = " {system [sys_mode (mode";
            MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_wds_2g", "enable", 0);
            attrStrBefore += wlan_wds_5g + " {wireless [wlan_wds_2g (enable";

            int wifiSupportType = AppUtil.getWifiSupportType();
            switch (wifiSupportType) {
                case 1:
                case 2:
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_wds_5g", "enable", 0);
                    wlan_wds_5g = " [wlan_wds_5g (enable";
                    attrStrBefore += wlan_wds_5g;
                    break;
                case 3:
                case 4:
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_wds_5g_1", "enable", 0);
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_wds_5g_4", "enable", 0);
                    attrStrBefore += " [wlan_wds_5g_1 (enable [wlan_wds_5g_4 (enable";
                    break;
            }
        }
        // Example: isWan2 true, isWdsOn true and support type 3 send set {protocol [wan_2
        // (wan_type {system [sys_mode (mode {wireless [wlan_wds_2g (enable [wlan_wds_5g_1 (enable
        // [wlan_wds_5g_4 (enable. With isWdsOn false, only the protocol clause is sent.
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStrBefore, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Int overload for addresses already in the router's int form, writing wan/static or
     * wan_2/static_2. wan_type 1 and all five address fields are always sent. isWdsOn adds the
     * same sys_mode and WDS-off clauses as setWanTypeDhcpWithWds.
     */
    public static int setStaticWanConfigWithWds(int ipaddr, int netmask, int gateway, int pri_dns, int snd_dns, boolean isWan2, boolean isWdsOn) {
        String wanNode = isWan2 ? "wan_2" : "wan";
        String staticNode = isWan2 ? "static_2" : "static";

        String attrStrBefore = "set {protocol [" + wanNode + " (wan_type [" + staticNode + " (ipaddr (netmask (gateway (pri_dns (snd_dns";
        MainApplication.getRouterComm().setSlpIntValue("protocol", wanNode, "wan_type", 1);
        MainApplication.getRouterComm().setSlpIntValue("protocol", staticNode, "ipaddr", ipaddr);
        MainApplication.getRouterComm().setSlpIntValue("protocol", staticNode, "netmask", netmask);
        MainApplication.getRouterComm().setSlpIntValue("protocol", staticNode, "gateway", gateway);
        MainApplication.getRouterComm().setSlpIntValue("protocol", staticNode, "pri_dns", pri_dns);
        MainApplication.getRouterComm().setSlpIntValue("protocol", staticNode, "snd_dns", snd_dns);
        if (isWdsOn) {
            MainApplication.getRouterComm().setSlpIntValue("system", "sys_mode", "mode", 0);
            MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_wds_2g", "enable", 0);
            attrStrBefore += " {system [sys_mode (mode {wireless [wlan_wds_2g (enable";

            int wifiSupportType = AppUtil.getWifiSupportType();
            switch (wifiSupportType) {
                case 1:
                case 2:
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_wds_5g", "enable", 0);
                    attrStrBefore += " [wlan_wds_5g (enable";
                    break;
                case 3:
                case 4:
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_wds_5g_1", "enable", 0);
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_wds_5g_4", "enable", 0);
                    attrStrBefore += " [wlan_wds_5g_1 (enable [wlan_wds_5g_4 (enable";
                    break;
            }
        }
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStrBefore, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Same as setStaticWanConfigWithWds with isWdsOn false: type and addresses only, with no
     * system or wireless clause.
     */
    public static int setStaticWanConfig(int ipaddr, int netmask, int gateway, int pri_dns, int snd_dns, boolean isWan2) {
        String wanNode = isWan2 ? "wan_2" : "wan";
        String staticNode = isWan2 ? "static_2" : "static";

        String attrStrBefore = "set {protocol [" + wanNode + " (wan_type [" + staticNode + " (ipaddr (netmask (gateway (pri_dns (snd_dns";
        MainApplication.getRouterComm().setSlpIntValue("protocol", wanNode, "wan_type", 1);
        MainApplication.getRouterComm().setSlpIntValue("protocol", staticNode, "ipaddr", ipaddr);
        MainApplication.getRouterComm().setSlpIntValue("protocol", staticNode, "netmask", netmask);
        MainApplication.getRouterComm().setSlpIntValue("protocol", staticNode, "gateway", gateway);
        MainApplication.getRouterComm().setSlpIntValue("protocol", staticNode, "pri_dns", pri_dns);
        MainApplication.getRouterComm().setSlpIntValue("protocol", staticNode, "snd_dns", snd_dns);

        int ec = MainApplication.getRouterComm().callSlpMethod(attrStrBefore, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Writes wan_type 0 and the PPPoE username and password for the chosen WAN. It touches no
     * other PPPoE option and runs no change_wan_status action.
     */
    public static int setPppoeCredentials(String username, String password, boolean isWan2) {
        String wanNode = isWan2 ? "wan_2" : "wan";
        String pppoeNode = isWan2 ? "pppoe_2" : "pppoe";
        String attrStr = "set {protocol [" + wanNode + " (wan_type [" + pppoeNode + " (username (password";
        MainApplication.getRouterComm().setSlpIntValue("protocol", wanNode, "wan_type", 0);
        MainApplication.getRouterComm().setSlpStringValue("protocol", pppoeNode, "username", username);
        MainApplication.getRouterComm().setSlpStringValue("protocol", pppoeNode, "password", password);
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * First WAN only: sets wan_type 0, wan_rate 0 and the credentials. On a 0 result it runs
     * change_wan_status with proto 2 and operate 3, the pair changeWanStatusConnect(false) sends.
     * That second call's code is discarded, so the return value is the set request's code.
     */
    public static int setPppoeWanAndConnect(String username, String password) {
        MainApplication.getRouterComm().setSlpIntValue("protocol", "wan", "wan_type", 0);
        MainApplication.getRouterComm().setSlpIntValue("protocol", "wan", "wan_rate", 0);
        MainApplication.getRouterComm().setSlpStringValue("protocol", "pppoe", "username", username);
        MainApplication.getRouterComm().setSlpStringValue("protocol", "pppoe", "password", password);
        int ec = MainApplication.getRouterComm().callSlpMethod("set {protocol [wan (wan_type (wan_rate [pppoe (username (password", 10);
        if (ec == 0) {
            MainApplication.getRouterComm().setSlpIntValue("network", "change_wan_status", "proto", 2);
            MainApplication.getRouterComm().setSlpIntValue("network", "change_wan_status", "operate", 3);
            MainApplication.getRouterComm().callSlpMethod("do in {network [change_wan_status (proto (operate", 10);
        }
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * setPppoeCredentials plus, when isWdsOn is true, sys_mode 0 and the WDS-off clauses chosen by
     * getWifiSupportType, all in one request.
     */
    public static int setPppoeCredentialsWithWds(String username, String password, boolean isWan2, boolean isWdsOn) {
        String wanNode = isWan2 ? "wan_2" : "wan";
        String pppoeNode = isWan2 ? "pppoe_2" : "pppoe";
        String attrStr = "set {protocol [" + wanNode + " (wan_type [" + pppoeNode + " (username (password";
        MainApplication.getRouterComm().setSlpIntValue("protocol", wanNode, "wan_type", 0);
        MainApplication.getRouterComm().setSlpStringValue("protocol", pppoeNode, "username", username);
        MainApplication.getRouterComm().setSlpStringValue("protocol", pppoeNode, "password", password);
        if (isWdsOn) {
            MainApplication.getRouterComm().setSlpIntValue("system", "sys_mode", "mode", 0);
            attrStr += " {system [sys_mode (mode";
            MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_wds_2g", "enable", 0);
            attrStr += " {wireless [wlan_wds_2g (enable";
            switch (AppUtil.getWifiSupportType()) {
                case 1:
                case 2:
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_wds_5g", "enable", 0);
                    attrStr += " [wlan_wds_5g (enable";
                    break;
                case 3:
                case 4:
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_wds_5g_1", "enable", 0);
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_wds_5g_4", "enable", 0);
                    attrStr += " [wlan_wds_5g_1 (enable [wlan_wds_5g_4 (enable";
                    break;
            }
        }
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * wan_type 2 for either WAN, with no system or WDS change.
     */
    public static int setWanTypeDhcpSimple(boolean isWan2) {
        String wanNode = isWan2 ? "wan_2" : "wan";
        String attrStr = "set {protocol [" + wanNode + " (wan_type";
        MainApplication.getRouterComm().setSlpIntValue("protocol", wanNode, "wan_type", 2);
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Same as setWanTypeDhcpWithWds except that wan_type is written as 3.
     */
    public static int setWanTypeThreeWithWds(boolean isWan2, boolean isWdsOn) {
        String wlan_wds_5g;
        String wanName = isWan2 ? "wan_2" : "wan";
        String attrStrBefore = "set {protocol [" + wanName + " (wan_type";

        MainApplication.getRouterComm().setSlpIntValue("protocol", wanName, "wan_type", 3);
        if (isWdsOn) {
            MainApplication.getRouterComm().setSlpIntValue("system", "sys_mode", "mode", 0);
            wlan_wds_5g = " {system [sys_mode (mode";
            MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_wds_2g", "enable", 0);
            attrStrBefore += wlan_wds_5g + " {wireless [wlan_wds_2g (enable";

            int wifiSupportType = AppUtil.getWifiSupportType();
            switch (wifiSupportType) {
                case 1:
                case 2:
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_wds_5g", "enable", 0);
                    wlan_wds_5g = " [wlan_wds_5g (enable";
                    attrStrBefore += wlan_wds_5g;
                    break;
                case 3:
                case 4:
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_wds_5g_1", "enable", 0);
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_wds_5g_4", "enable", 0);
                    attrStrBefore += " [wlan_wds_5g_1 (enable [wlan_wds_5g_4 (enable";
                    break;
            }
        }
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStrBefore, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * The change_wan_status actions differ only in the proto and operate pair they stage. Connect
     * sends proto 5 (flag true) or 2 with operate 3. Disconnect sends the same protos with operate
     * 2. Renew sends proto 3 or 0 with operate 1, and release sends proto 3 or 0 with operate 0.
     */
    public static int changeWanStatusConnect(boolean useAlternateProto) {
        MainApplication.getRouterComm().setSlpIntValue("network", "change_wan_status", "proto", useAlternateProto ? 5 : 2);
        MainApplication.getRouterComm().setSlpIntValue("network", "change_wan_status", "operate", 3);
        int ec = MainApplication.getRouterComm().callSlpMethod("do in {network [change_wan_status (proto (operate", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Disconnect uses operate 2 with the same proto choice as changeWanStatusConnect.
     */
    public static int changeWanStatusDisconnect(boolean useAlternateProto) {
        MainApplication.getRouterComm().setSlpIntValue("network", "change_wan_status", "proto", useAlternateProto ? 5 : 2);
        MainApplication.getRouterComm().setSlpIntValue("network", "change_wan_status", "operate", 2);
        int ec = MainApplication.getRouterComm().callSlpMethod("do in {network [change_wan_status (proto (operate", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Renew and release use the other proto pair: 3 when useAlternateProto is true and 0
     * otherwise.
     */
    public static int changeWanStatusRenew(boolean useAlternateProto) {
        MainApplication.getRouterComm().setSlpIntValue("network", "change_wan_status", "proto", useAlternateProto ? 3 : 0);
        MainApplication.getRouterComm().setSlpIntValue("network", "change_wan_status", "operate", 1);
        int ec = MainApplication.getRouterComm().callSlpMethod("do in {network [change_wan_status (proto (operate", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int changeWanStatusRelease(boolean useAlternateProto) {
        MainApplication.getRouterComm().setSlpIntValue("network", "change_wan_status", "proto", useAlternateProto ? 3 : 0);
        MainApplication.getRouterComm().setSlpIntValue("network", "change_wan_status", "operate", 0);
        int ec = MainApplication.getRouterComm().callSlpMethod("do in {network [change_wan_status (proto (operate", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Fixed proto 6 with operate 0; no flag selects another proto here.
     */
    public static int changeWanStatusProto6() {
        MainApplication.getRouterComm().setSlpIntValue("network", "change_wan_status", "proto", 6);
        MainApplication.getRouterComm().setSlpIntValue("network", "change_wan_status", "operate", 0);
        int ec = MainApplication.getRouterComm().callSlpMethod("do in {network [change_wan_status (proto (operate", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Stages seven options under hosts_info set_host_info and sends them in one action, with mac
     * naming the host. blocked is staged under the option name is_blocked and hostname under name.
     * The request lists the same seven option names in a different order from the staging.
     */
    public static int setHostInfo(long mac, int blocked, String hostname, int up_limit, int down_limit, String limit_time, String forbid_domain) {
        MainApplication.getRouterComm().setSlpLongValue("hosts_info", "set_host_info", "mac", mac);
        MainApplication.getRouterComm().setSlpIntValue("hosts_info", "set_host_info", "is_blocked", blocked);
        MainApplication.getRouterComm().setSlpStringValue("hosts_info", "set_host_info", "name", hostname);
        MainApplication.getRouterComm().setSlpIntValue("hosts_info", "set_host_info", "up_limit", up_limit);
        MainApplication.getRouterComm().setSlpIntValue("hosts_info", "set_host_info", "down_limit", down_limit);
        MainApplication.getRouterComm().setSlpStringValue("hosts_info", "set_host_info", "limit_time", limit_time);
        MainApplication.getRouterComm().setSlpStringValue("hosts_info", "set_host_info", "forbid_domain", forbid_domain);
        int ec = MainApplication.getRouterComm().callSlpMethod("do in {hosts_info [set_host_info (mac (is_blocked (name (down_limit (up_limit (forbid_domain (limit_time", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Sets the LAN to ip_mode 1 with the given address and sets system sys_mode mode 2, all in one
     * set request; netmask is not sent. ipaddr must already be in the router's int form.
     */
    public static int setLanIpWithSysMode(int ipaddr) {
        MainApplication.getRouterComm().setSlpIntValue("system", "sys_mode", "mode", 2);

        MainApplication.getRouterComm().setSlpIntValue("network", "lan", "ipaddr", ipaddr);
        MainApplication.getRouterComm().setSlpIntValue("network", "lan", "ip_mode", 1);

        int ec = MainApplication.getRouterComm().callSlpMethod("set {network [lan (ip_mode (ipaddr {system [sys_mode (mode", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * ip_mode 0 with an explicit address and netmask; setLanIpModeDhcp writes ip_mode 1 on its
     * own.
     */
    public static int setLanIp(int ipaddr, int netmask) {
        MainApplication.getRouterComm().setSlpIntValue("network", "lan", "ip_mode", 0);
        MainApplication.getRouterComm().setSlpIntValue("network", "lan", "ipaddr", ipaddr);
        MainApplication.getRouterComm().setSlpIntValue("network", "lan", "netmask", netmask);

        int ec = MainApplication.getRouterComm().callSlpMethod("set {network [lan (ip_mode (ipaddr (netmask", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int setLanIpModeDhcp() {
        MainApplication.getRouterComm().setSlpIntValue("network", "lan", "ip_mode", 1);

        int ec = MainApplication.getRouterComm().callSlpMethod("set {network [lan (ip_mode", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * All eight udhcpd values are staged and sent together. Address arguments are ints in the
     * router's form, as getSlpIntValue returns them, not dotted strings.
     */
    public static int setDhcpdConfig(int auto, int enable, int poolStart, int poolEnd, int leaseTime, int gateway, int priDns, int sndDns) {
        MainApplication.getRouterComm().setSlpIntValue("dhcpd", "udhcpd", "auto", auto);
        MainApplication.getRouterComm().setSlpIntValue("dhcpd", "udhcpd", "enable", enable);
        MainApplication.getRouterComm().setSlpIntValue("dhcpd", "udhcpd", "pool_start", poolStart);
        MainApplication.getRouterComm().setSlpIntValue("dhcpd", "udhcpd", "pool_end", poolEnd);
        MainApplication.getRouterComm().setSlpIntValue("dhcpd", "udhcpd", "lease_time", leaseTime);
        MainApplication.getRouterComm().setSlpIntValue("dhcpd", "udhcpd", "gateway", gateway);
        MainApplication.getRouterComm().setSlpIntValue("dhcpd", "udhcpd", "pri_dns", priDns);
        MainApplication.getRouterComm().setSlpIntValue("dhcpd", "udhcpd", "snd_dns", sndDns);
        int ec = MainApplication.getRouterComm().callSlpMethod("set {dhcpd [udhcpd (enable (pool_start (pool_end (lease_time (gateway (pri_dns (snd_dns (auto", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Clears is_factory by writing 0.
     */
    public static int setSysIsFactory() {
        MainApplication.getRouterComm().setSlpIntValue("system", "sys", "is_factory", 0);
        int ec = MainApplication.getRouterComm().callSlpMethod("set {system [sys (is_factory", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Writes SSIDs and keys for the band layout chosen by region, the numbering
     * queryWlanHostByType also uses. 1 is 2.4G only, 2 is 2.4G and 5G, and 3 is 2.4G with 5g_1 and
     * 5g_4. 4 and 5 are the layouts of 2 and 3 with band steering. Each band written gets enable
     * 1. A region outside 1..5 leaves attrStr empty, and that empty string is still sent.
     */
    public static int setWlanHostAndBsConfig(int region, boolean isBandSteering, String bsSsid, String bsKey, String ssid2g, String key2g, String ssid5g, String key5g, String ssid5g4, String key5g4) {
        String attrStr = "";
        switch (region) {
            case 1:
                MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_2g", "enable", 1);    // wlan_host_2g - enable
                MainApplication.getRouterComm().setSlpStringValue("wireless", "wlan_host_2g", "ssid", ssid2g);   // wlan_host_2g - ssid
                MainApplication.getRouterComm().setSlpStringValue("wireless", "wlan_host_2g", "key", key2g); // wlan_host_2g - key
                // Encryption follows from the key alone: an empty key gives 0 and any other key
                // gives 1. A null key throws at length().
                if (key2g.length() == 0) {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_2g", "encryption", 0);   // wlan_host_2g - encryption
                } else {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_2g", "encryption", 1);   // wlan_host_2g - encryption
                }
                // Only options named in attrStr are sent, so layout 1 leaves every 5G section as
                // it is.
                attrStr = "set {wireless [wlan_host_2g (enable (ssid (key (encryption";
                break;
            case 2:
                MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_2g", "enable", 1);
                MainApplication.getRouterComm().setSlpStringValue("wireless", "wlan_host_2g", "ssid", ssid2g);
                MainApplication.getRouterComm().setSlpStringValue("wireless", "wlan_host_2g", "key", key2g);
                if (key2g.length() == 0) {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_2g", "encryption", 0);
                } else {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_2g", "encryption", 1);
                }

                MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g", "enable", 1);   // wlan_host_5g - enable
                MainApplication.getRouterComm().setSlpStringValue("wireless", "wlan_host_5g", "ssid", ssid5g);  // wlan_host_5g - ssid
                MainApplication.getRouterComm().setSlpStringValue("wireless", "wlan_host_5g", "key", key5g);    // wlan_host_5g - key
                if (key5g.length() == 0) {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g", "encryption", 0);
                } else {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g", "encryption", 1);
                }
                attrStr = "set {wireless [wlan_host_2g (enable (ssid (key (encryption [wlan_host_5g (enable (ssid (key (encryption";
                break;
            case 3:
                MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_2g", "enable", 1);
                MainApplication.getRouterComm().setSlpStringValue("wireless", "wlan_host_2g", "ssid", ssid2g);
                MainApplication.getRouterComm().setSlpStringValue("wireless", "wlan_host_2g", "key", key2g);
                if (key2g.length() == 0) {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_2g", "encryption", 0);
                } else {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_2g", "encryption", 1);
                }

                MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g_1", "enable", 1);   // wlan_host_5g_1 - enable
                // In layout 3 the ssid5g/key5g pair goes to 5g_1, and the separate ssid5g4/key5g4
                // pair goes to 5g_4.
                MainApplication.getRouterComm().setSlpStringValue("wireless", "wlan_host_5g_1", "ssid", ssid5g);  // wlan_host_5g_1 - ssid
                MainApplication.getRouterComm().setSlpStringValue("wireless", "wlan_host_5g_1", "key", key5g);    // wlan_host_5g_1 - key
                if (key5g.length() == 0) {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g_1", "encryption", 0);
                } else {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g_1", "encryption", 1);
                }

                MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g_4", "enable", 1);   // wlan_host_5g_4 - enable
                MainApplication.getRouterComm().setSlpStringValue("wireless", "wlan_host_5g_4", "ssid", ssid5g4);  // wlan_host_5g_4 - ssid
                MainApplication.getRouterComm().setSlpStringValue("wireless", "wlan_host_5g_4", "key", key5g4);    // wlan_host_5g_4 - key
                if (key5g4.length() == 0) {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g_4", "encryption", 0);
                } else {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g_4", "encryption", 1);
                }
                attrStr = "set {wireless [wlan_host_2g (enable (ssid (key (encryption [wlan_host_5g_1 (enable (ssid (key (encryption [wlan_host_5g_4 (enable (ssid (key (encryption";
                break;
            case 4:
                // Without band steering, layout 4 writes both host bands and turns bs_enable off
                // in the same request, which is why wlan_bs leads attrStr.
                if (!isBandSteering) {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_2g", "enable", 1);
                    MainApplication.getRouterComm().setSlpStringValue("wireless", "wlan_host_2g", "ssid", ssid2g);
                    MainApplication.getRouterComm().setSlpStringValue("wireless", "wlan_host_2g", "key", key2g);
                    if (key2g.length() == 0) {
                        MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_2g", "encryption", 0);
                    } else {
                        MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_2g", "encryption", 1);
                    }

                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g", "enable", 1);   // wlan_host_5g - enable
                    MainApplication.getRouterComm().setSlpStringValue("wireless", "wlan_host_5g", "ssid", ssid5g);  // wlan_host_5g - ssid
                    MainApplication.getRouterComm().setSlpStringValue("wireless", "wlan_host_5g", "key", key5g);    // wlan_host_5g - key
                    if (key5g.length() == 0) {
                        MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g", "encryption", 0);
                    } else {
                        MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g", "encryption", 1);
                    }
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_bs", "bs_enable", 0);
                    attrStr = "set {wireless [wlan_bs (bs_enable [wlan_host_2g (enable (ssid (key (encryption [wlan_host_5g (enable (ssid (key (encryption";
                } else {
                    // With band steering, only wlan_bs is written: bs_enable 1, wifi_enable 1, the
                    // bsSsid/bsKey pair and its encryption. The per-band SSIDs and keys passed in
                    // are not used.
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_bs", "bs_enable", 1);
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_bs", "wifi_enable", 1);
                    MainApplication.getRouterComm().setSlpStringValue("wireless", "wlan_bs", "ssid", bsSsid);
                    MainApplication.getRouterComm().setSlpStringValue("wireless", "wlan_bs", "key", bsKey);
                    if (bsKey.length() == 0) {
                        MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_bs", "encryption", 0);
                    } else {
                        MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_bs", "encryption", 1);
                    }
                    attrStr = "set {wireless [wlan_bs (bs_enable (wifi_enable (ssid (key (encryption";
                }
                break;
            case 5:
                // Layout 5 mirrors layout 4 for the split-5G radios, again switching bs_enable off
                // when band steering is not chosen.
                if (!isBandSteering) {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_2g", "enable", 1);
                    MainApplication.getRouterComm().setSlpStringValue("wireless", "wlan_host_2g", "ssid", ssid2g);
                    MainApplication.getRouterComm().setSlpStringValue("wireless", "wlan_host_2g", "key", key2g);
                    if (key2g.length() == 0) {
                        MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_2g", "encryption", 0);
                    } else {
                        MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_2g", "encryption", 1);
                    }

                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g_1", "enable", 1);   // wlan_host_5g_1 - enable
                    MainApplication.getRouterComm().setSlpStringValue("wireless", "wlan_host_5g_1", "ssid", ssid5g);  // wlan_host_5g_1 - ssid
                    MainApplication.getRouterComm().setSlpStringValue("wireless", "wlan_host_5g_1", "key", key5g);    // wlan_host_5g_1 - key
                    if (key5g.length() == 0) {
                        MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g_1", "encryption", 0);
                    } else {
                        MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g_1", "encryption", 1);
                    }

                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g_4", "enable", 1);   // wlan_host_5g_4 - enable
                    MainApplication.getRouterComm().setSlpStringValue("wireless", "wlan_host_5g_4", "ssid", ssid5g4);  // wlan_host_5g_4 - ssid
                    MainApplication.getRouterComm().setSlpStringValue("wireless", "wlan_host_5g_4", "key", key5g4);    // wlan_host_5g_4 - key
                    if (key5g4.length() == 0) {
                        MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g_4", "encryption", 0);
                    } else {
                        MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g_4", "encryption", 1);
                    }
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_bs", "bs_enable", 0);
                    attrStr = "set {wireless [wlan_bs (bs_enable [wlan_host_2g (enable (ssid (key (encryption [wlan_host_5g_1 (enable (ssid (key (encryption [wlan_host_5g_4 (enable (ssid (key (encryption";
                } else {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_bs", "bs_enable", 1);
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_bs", "wifi_enable", 1);
                    MainApplication.getRouterComm().setSlpStringValue("wireless", "wlan_bs", "ssid", bsSsid);
                    MainApplication.getRouterComm().setSlpStringValue("wireless", "wlan_bs", "key", bsKey);
                    if (bsKey.length() == 0) {
                        MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_bs", "encryption", 0);
                    } else {
                        MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_bs", "encryption", 1);
                    }
                    attrStr = "set {wireless [wlan_bs (bs_enable (wifi_enable (ssid (key (encryption";
                }
                break;
        }
        // Example: region 2 with key2g "" and key5g "abc" stages encryption 0 for 2.4G and 1 for
        // 5G and sends the two-section string from case 2.
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Writes elink_syn_enable as 1 or 0 from the flag.
     */
    public static int setElinkSyncEnable(boolean isEnable) {
        int flag = isEnable ? 1 : 0;
        MainApplication.getRouterComm().setSlpIntValue("elink", "status", "elink_syn_enable", flag);
        int ec = MainApplication.getRouterComm().callSlpMethod("set {elink [status (elink_syn_enable", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * bridge_status enable is sent as an action (do in) rather than a set, unlike the elink and
     * hnat switches.
     */
    public static int setBridgeStatus(boolean isEnable) {
        int flag = isEnable ? 1 : 0;
        MainApplication.getRouterComm().setSlpIntValue("network", "bridge_status", "enable", flag);
        int ec = MainApplication.getRouterComm().callSlpMethod("do in {network [bridge_status (enable", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int setHnatEnable(boolean isEnable) {
        int flag = isEnable ? 1 : 0;
        MainApplication.getRouterComm().setSlpIntValue("hnat", "main", "enable", flag);
        int ec = MainApplication.getRouterComm().callSlpMethod("set {hnat [main (enable", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * enable is passed through as a string. The request also names wireless null dfs_wait_time in
     * its out part.
     */
    public static int setCustomWifiSwitch(String enable) {
        MainApplication.getRouterComm().setSlpStringValue("custom_wireless", "wifi_switch", "enable", enable);
        int ec = MainApplication.getRouterComm().callSlpMethod("set {custom_wireless [wifi_switch (enable out {wireless [null (dfs_wait_time", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Same switch under the wireless module, with no out part.
     */
    public static int setWifiSwitch(String enable) {
        MainApplication.getRouterComm().setSlpStringValue("wireless", "wifi_switch", "enable", enable);
        int ec = MainApplication.getRouterComm().callSlpMethod("set {wireless [wifi_switch (enable", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Writes a region code, such as the codes getRegionList reads, and names dfs_wait_time in the
     * out part.
     */
    public static int setWlanRegion(int region) {
        MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_region", "region", region);
        int ec = MainApplication.getRouterComm().callSlpMethod("set {wireless [wlan_region (region out {wireless [null (dfs_wait_time", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Writes the wireless host settings; on range-2 devices the band selected by the index
     * parameters is written to wlan_band_game / wlan_band_guest instead of its host section.
     */
    public static int setWirelessConfig(WirelessBean mWireless, boolean isRange2, boolean hasGuestBand, boolean hasGameBand, int guestBandIndex, int gameBandIndex) {
        // One fragment per target section, each starting with [section and ending with a space, so
        // they can be joined without separators. Fragments for null beans stay empty. The request
        // joins them in a fixed order: 2.4G, 5G, 5g_1, 5g_4, band steering, game, guest.
        String attrStr2g = "";
        String attrStr5g = "";
        String attrStr5g1 = "";
        String attrStr5g4 = "";
        String attrStrBs = "";
        String attrStrGame = "";
        String attrStrGuest = "";
        if (mWireless.wlan_host_2g != null) {
            // On range-2 devices the 2.4G identity fields go to the game or guest section when
            // that band's index is 0. These fields are ssid, key, encryption, ssidbrd and the
            // enable flag. Game is checked first, so when both indexes are 0 the guest section is
            // not written from this band.
            String target2g = "wlan_host_2g";
            if (isRange2) {
                if (hasGameBand && gameBandIndex == 0) {
                    target2g = "wlan_band_game";
                } else if (hasGuestBand && guestBandIndex == 0) {
                    target2g = "wlan_band_guest";
                }
            }
            if (mWireless.wlan_host_2g.enable == 1) {
                MainApplication.getRouterComm().setSlpStringValue("wireless", target2g, "ssid", mWireless.wlan_host_2g.ssid);
                MainApplication.getRouterComm().setSlpStringValue("wireless", target2g, "key", mWireless.wlan_host_2g.key);
                MainApplication.getRouterComm().setSlpIntValue("wireless", target2g, "encryption", mWireless.wlan_host_2g.encryption);
                MainApplication.getRouterComm().setSlpIntValue("wireless", target2g, "ssidbrd", mWireless.wlan_host_2g.ssidbrd);
                // bandwidth, mode and channel always go to wlan_host_2g, even when the identity
                // fields were redirected.
                MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_2g", "bandwidth", mWireless.wlan_host_2g.bandwidth);
                MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_2g", "mode", mWireless.wlan_host_2g.mode);
                MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_2g", "channel", mWireless.wlan_host_2g.channel);
                // Redirected bands use wifi_enable instead of enable, and the fragment splits.
                // [wlan_host_2g keeps only channel, mode and bandwidth. The game or guest fragment
                // carries wifi_enable, ssid, ssidbrd, encryption and key.
                if (isRange2 && hasGameBand && gameBandIndex == 0) {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", target2g, "wifi_enable", mWireless.wlan_host_2g.enable);
                    attrStr2g = "[wlan_host_2g (channel (mode (bandwidth ";
                    attrStrGame = "[wlan_band_game (wifi_enable (ssid (ssidbrd (encryption (key ";
                } else if (isRange2 && hasGuestBand && guestBandIndex == 0) {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", target2g, "wifi_enable", mWireless.wlan_host_2g.enable);
                    attrStrGuest = "[wlan_band_guest (wifi_enable (ssid (ssidbrd (encryption (key ";
                    attrStr2g = "[wlan_host_2g (channel (mode (bandwidth ";
                } else {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", target2g, "enable", mWireless.wlan_host_2g.enable);
                    attrStr2g = "[wlan_host_2g (enable (ssid (ssidbrd (encryption (key (channel (mode (bandwidth ";
                }
                // The optional fields are appended to attrStr2g, so in every branch they go out
                // under wlan_host_2g. Feature 27 sends auth and cipher, otherwise 43 sends auth
                // alone. The numbers match getWlanHost2gConfig.
                if (MainApplication.getRouterComm().isFeatureSupported(27)) {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_2g", "auth", mWireless.wlan_host_2g.auth);
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_2g", "cipher", mWireless.wlan_host_2g.cipher);
                    attrStr2g += "(auth (cipher ";
                } else if (MainApplication.getRouterComm().isFeatureSupported(43)) {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_2g", "auth", mWireless.wlan_host_2g.auth);
                    attrStr2g += "(auth ";
                }
                if (MainApplication.getRouterComm().isFeatureSupported(44)) {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_2g", "twt", mWireless.wlan_host_2g.twt);
                    attrStr2g += "(twt ";
                }
                if (MainApplication.getRouterComm().isFeatureSupported(48)) {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_2g", "ofdma", mWireless.wlan_host_2g.ofdma);
                    attrStr2g += "(ofdma ";
                }
                if (MainApplication.getRouterComm().isFeatureSupported(52)) {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_2g", "vhtmubfer", mWireless.wlan_host_2g.vhtmubfer);
                    attrStr2g += "(vhtmubfer ";
                }
            } else if (isRange2 && hasGameBand && gameBandIndex == 0) {
                // A disabled band sends only its enable flag. With a range-2 redirect, that flag
                // is wifi_enable in the game or guest section, and no [wlan_host_2g fragment is
                // produced at all.
                MainApplication.getRouterComm().setSlpIntValue("wireless", target2g, "wifi_enable", mWireless.wlan_host_2g.enable);
                attrStrGame = "[wlan_band_game (wifi_enable ";
            } else if (isRange2 && hasGuestBand && guestBandIndex == 0) {
                MainApplication.getRouterComm().setSlpIntValue("wireless", target2g, "wifi_enable", mWireless.wlan_host_2g.enable);
                attrStrGuest = "[wlan_band_guest (wifi_enable ";
            } else {
                MainApplication.getRouterComm().setSlpIntValue("wireless", target2g, "enable", mWireless.wlan_host_2g.enable);
                attrStr2g = "[wlan_host_2g (enable ";
            }
        }
        // wlan_host_5g is never redirected to the game or guest sections; the only choice is
        // enable alone versus full settings.
        if (mWireless.wlan_host_5g != null) {
            if (mWireless.wlan_host_5g.enable == 1) {
                MainApplication.getRouterComm().setSlpStringValue("wireless", "wlan_host_5g", "ssid", mWireless.wlan_host_5g.ssid);
                MainApplication.getRouterComm().setSlpStringValue("wireless", "wlan_host_5g", "key", mWireless.wlan_host_5g.key);
                MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g", "enable", mWireless.wlan_host_5g.enable);
                MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g", "encryption", mWireless.wlan_host_5g.encryption);
                MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g", "ssidbrd", mWireless.wlan_host_5g.ssidbrd);
                MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g", "bandwidth", mWireless.wlan_host_5g.bandwidth);
                MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g", "mode", mWireless.wlan_host_5g.mode);
                MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g", "channel", mWireless.wlan_host_5g.channel);
                // Under feature 22, vhtmubfer is built into the fragment itself, ahead of the
                // auth, twt and ofdma additions.
                if (MainApplication.getRouterComm().isFeatureSupported(22)) {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g", "vhtmubfer", mWireless.wlan_host_5g.vhtmubfer);
                    attrStr5g = "[wlan_host_5g (enable (ssid (ssidbrd (encryption (key (channel (mode (bandwidth (vhtmubfer ";
                } else {
                    attrStr5g = "[wlan_host_5g (enable (ssid (ssidbrd (encryption (key (channel (mode (bandwidth ";
                }
                if (MainApplication.getRouterComm().isFeatureSupported(27)) {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g", "auth", mWireless.wlan_host_5g.auth);
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g", "cipher", mWireless.wlan_host_5g.cipher);
                    attrStr5g += "(auth (cipher ";
                } else if (MainApplication.getRouterComm().isFeatureSupported(53)) {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g", "auth", mWireless.wlan_host_5g.auth);
                    attrStr5g += "(auth ";
                }
                if (MainApplication.getRouterComm().isFeatureSupported(45)) {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g", "twt", mWireless.wlan_host_5g.twt);
                    attrStr5g += "(twt ";
                }
                if (MainApplication.getRouterComm().isFeatureSupported(49)) {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g", "ofdma", mWireless.wlan_host_5g.ofdma);
                    attrStr5g += "(ofdma ";
                }
            } else {
                MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g", "enable", mWireless.wlan_host_5g.enable);
                attrStr5g = "[wlan_host_5g (enable ";
            }
        }
        if (mWireless.wlan_host_5g_1 != null) {
            String target5g1 = "wlan_host_5g_1";
            // 5g_1 is redirected for band index 1, with the same game-before-guest order as 2.4G.
            if (isRange2) {
                if (hasGameBand && gameBandIndex == 1) {
                    target5g1 = "wlan_band_game";
                } else if (hasGuestBand && guestBandIndex == 1) {
                    target5g1 = "wlan_band_guest";
                }
            }
            // Same full-or-enable split as 2.4G: identity fields go to target5g1, and radio fields
            // always go to wlan_host_5g_1.
            if (mWireless.wlan_host_5g_1.enable == 1) {
                MainApplication.getRouterComm().setSlpStringValue("wireless", target5g1, "ssid", mWireless.wlan_host_5g_1.ssid);
                MainApplication.getRouterComm().setSlpStringValue("wireless", target5g1, "key", mWireless.wlan_host_5g_1.key);
                MainApplication.getRouterComm().setSlpIntValue("wireless", target5g1, "encryption", mWireless.wlan_host_5g_1.encryption);
                MainApplication.getRouterComm().setSlpIntValue("wireless", target5g1, "ssidbrd", mWireless.wlan_host_5g_1.ssidbrd);
                MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g_1", "bandwidth", mWireless.wlan_host_5g_1.bandwidth);
                MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g_1", "mode", mWireless.wlan_host_5g_1.mode);
                MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g_1", "channel", mWireless.wlan_host_5g_1.channel);
                if (isRange2 && hasGameBand && gameBandIndex == 1) {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", target5g1, "wifi_enable", mWireless.wlan_host_5g_1.enable);
                    attrStrGame = "[wlan_band_game (wifi_enable (ssid (ssidbrd (encryption (key ";
                    attrStr5g1 = "[wlan_host_5g_1 (channel (mode (bandwidth ";
                } else if (isRange2 && hasGuestBand && guestBandIndex == 1) {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", target5g1, "wifi_enable", mWireless.wlan_host_5g_1.enable);
                    attrStrGuest = "[wlan_band_guest (wifi_enable (ssid (ssidbrd (encryption (key ";
                    attrStr5g1 = "[wlan_host_5g_1 (channel (mode (bandwidth ";
                } else {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", target5g1, "enable", mWireless.wlan_host_5g_1.enable);
                    attrStr5g1 = "[wlan_host_5g_1 (enable (ssid (ssidbrd (encryption (key (channel (mode (bandwidth ";
                }
                if (MainApplication.getRouterComm().isFeatureSupported(24)) {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g_1", "vhtmubfer", mWireless.wlan_host_5g_1.vhtmubfer);
                    attrStr5g1 += "(vhtmubfer ";
                }
                if (MainApplication.getRouterComm().isFeatureSupported(27)) {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g_1", "auth", mWireless.wlan_host_5g_1.auth);
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g_1", "cipher", mWireless.wlan_host_5g_1.cipher);
                    attrStr5g1 += "(auth (cipher ";
                } else if (MainApplication.getRouterComm().isFeatureSupported(54)) {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g_1", "auth", mWireless.wlan_host_5g_1.auth);
                    attrStr5g1 += "(auth ";
                }
                if (MainApplication.getRouterComm().isFeatureSupported(46)) {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g_1", "twt", mWireless.wlan_host_5g_1.twt);
                    attrStr5g1 += "(twt ";
                }
                if (MainApplication.getRouterComm().isFeatureSupported(50)) {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g_1", "ofdma", mWireless.wlan_host_5g_1.ofdma);
                    attrStr5g1 += "(ofdma ";
                }
            } else if (isRange2 && hasGameBand && gameBandIndex == 1) {
                MainApplication.getRouterComm().setSlpIntValue("wireless", target5g1, "wifi_enable", mWireless.wlan_host_5g_1.enable);
                attrStrGame = "[wlan_band_game (wifi_enable ";
            } else if (isRange2 && hasGuestBand && guestBandIndex == 1) {
                MainApplication.getRouterComm().setSlpIntValue("wireless", target5g1, "wifi_enable", mWireless.wlan_host_5g_1.enable);
                attrStrGuest = "[wlan_band_guest (wifi_enable ";
            } else {
                MainApplication.getRouterComm().setSlpIntValue("wireless", target5g1, "enable", mWireless.wlan_host_5g_1.enable);
                attrStr5g1 = "[wlan_host_5g_1 (enable ";
            }
        }
        if (mWireless.wlan_host_5g_4 != null) {
            String target5g4 = "wlan_host_5g_4";
            if (isRange2) {
                // 5g_4 is redirected for band index 2.
                if (hasGameBand && gameBandIndex == 2) {
                    target5g4 = "wlan_band_game";
                } else if (hasGuestBand && guestBandIndex == 2) {
                    target5g4 = "wlan_band_guest";
                }
            }
            if (mWireless.wlan_host_5g_4.enable == 1) {
                MainApplication.getRouterComm().setSlpStringValue("wireless", target5g4, "ssid", mWireless.wlan_host_5g_4.ssid);
                MainApplication.getRouterComm().setSlpStringValue("wireless", target5g4, "key", mWireless.wlan_host_5g_4.key);
                MainApplication.getRouterComm().setSlpIntValue("wireless", target5g4, "encryption", mWireless.wlan_host_5g_4.encryption);
                MainApplication.getRouterComm().setSlpIntValue("wireless", target5g4, "ssidbrd", mWireless.wlan_host_5g_4.ssidbrd);
                MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g_4", "bandwidth", mWireless.wlan_host_5g_4.bandwidth);
                MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g_4", "mode", mWireless.wlan_host_5g_4.mode);
                MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g_4", "channel", mWireless.wlan_host_5g_4.channel);
                if (isRange2 && hasGameBand && gameBandIndex == 2) {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", target5g4, "wifi_enable", mWireless.wlan_host_5g_4.enable);
                    attrStrGame = "[wlan_band_game (wifi_enable (ssid (ssidbrd (encryption (key ";
                    attrStr5g4 = "[wlan_host_5g_4 (channel (mode (bandwidth ";
                } else if (isRange2 && hasGuestBand && guestBandIndex == 2) {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", target5g4, "wifi_enable", mWireless.wlan_host_5g_4.enable);
                    attrStrGuest = "[wlan_band_guest (wifi_enable (ssid (ssidbrd (encryption (key ";
                    attrStr5g4 = "[wlan_host_5g_4 (channel (mode (bandwidth ";
                } else {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", target5g4, "enable", mWireless.wlan_host_5g_4.enable);
                    attrStr5g4 = "[wlan_host_5g_4 (enable (ssid (ssidbrd (encryption (key (channel (mode (bandwidth ";
                }
                // Feature 25 adds vhtmubfer after the identity and radio options in the 5g_4
                // fragment.
                if (MainApplication.getRouterComm().isFeatureSupported(25)) {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g_4", "vhtmubfer", mWireless.wlan_host_5g_4.vhtmubfer);
                    attrStr5g4 += "(vhtmubfer ";
                }
                if (MainApplication.getRouterComm().isFeatureSupported(27)) {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g_4", "auth", mWireless.wlan_host_5g_4.auth);
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g_4", "cipher", mWireless.wlan_host_5g_4.cipher);
                    attrStr5g4 += "(auth (cipher ";
                } else if (MainApplication.getRouterComm().isFeatureSupported(55)) {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g_4", "auth", mWireless.wlan_host_5g_4.auth);
                    attrStr5g4 += "(auth ";
                }
                if (MainApplication.getRouterComm().isFeatureSupported(47)) {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g_4", "twt", mWireless.wlan_host_5g_4.twt);
                    attrStr5g4 += "(twt ";
                }
                if (MainApplication.getRouterComm().isFeatureSupported(51)) {
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_host_5g_4", "ofdma", mWireless.wlan_host_5g_4.ofdma);
                    attrStr5g4 += "(ofdma ";
                }
            } else if (isRange2 && hasGameBand && gameBandIndex == 2) {
                MainApplication.getRouterComm().setSlpIntValue("wireless", target5g4, "wifi_enable", mWireless.wlan_host_5g_4.enable);
                attrStrGame = "[wlan_band_game (wifi_enable ";
            } else if (isRange2 && hasGuestBand && guestBandIndex == 2) {
                MainApplication.getRouterComm().setSlpIntValue("wireless", target5g4, "wifi_enable", mWireless.wlan_host_5g_4.enable);
                attrStrGuest = "[wlan_band_guest (wifi_enable ";
            } else {
                MainApplication.getRouterComm().setSlpIntValue("wireless", target5g4, "enable", mWireless.wlan_host_5g_4.enable);
                attrStr5g4 = "[wlan_host_5g_4 (enable ";
            }
        }
        // Band steering writes are nested. bs_enable is always written. wifi_enable is written
        // only when bs_enable is 1, and SSID, key, ssidbrd, encryption and auth only when
        // wifi_enable is also 1. Example: bs_enable 1 with wifi_enable 0 sends [wlan_bs (bs_enable
        // (wifi_enable .
        if (mWireless.wlan_bs != null) {
            MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_bs", "bs_enable", mWireless.wlan_bs.bs_enable);
            if (mWireless.wlan_bs.bs_enable == 1) {
                MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_bs", "wifi_enable", mWireless.wlan_bs.wifi_enable);
                if (mWireless.wlan_bs.wifi_enable == 1) {
                    MainApplication.getRouterComm().setSlpStringValue("wireless", "wlan_bs", "ssid", mWireless.wlan_bs.ssid);
                    MainApplication.getRouterComm().setSlpStringValue("wireless", "wlan_bs", "key", mWireless.wlan_bs.key);
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_bs", "ssidbrd", mWireless.wlan_bs.ssidbrd);
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_bs", "encryption", mWireless.wlan_bs.encryption);
                    attrStrBs = "[wlan_bs (bs_enable (wifi_enable (ssid (encryption (key (ssidbrd ";
                    if (MainApplication.getRouterComm().isFeatureSupported(27)) {
                        MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_bs", "auth", mWireless.wlan_bs.auth);
                        MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_bs", "cipher", mWireless.wlan_bs.cipher);
                        attrStrBs += "(auth (cipher ";
                    } else if (MainApplication.getRouterComm().isFeatureSupported(43) || MainApplication.getRouterComm().isFeatureSupported(53)) {
                        MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_bs", "auth", mWireless.wlan_bs.auth);
                        attrStrBs += "(auth ";
                    }
                } else {
                    attrStrBs = "[wlan_bs (bs_enable (wifi_enable ";
                }
            } else {
                attrStrBs = "[wlan_bs (bs_enable ";
            }
        }
        // Example: with only wlan_host_2g present, disabled and not range-2, the request is set
        // {wireless [wlan_host_2g (enable out {wireless [null (dfs_wait_time. With every bean null
        // it is set {wireless out {wireless [null (dfs_wait_time. trim only removes outer
        // whitespace.
        String attrStr = "set {wireless " + attrStr2g + attrStr5g + attrStr5g1 + attrStr5g4 + attrStrBs + attrStrGame + attrStrGuest + "out {wireless [null (dfs_wait_time";
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr.trim(), 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Writes the FTP pair and the NAS security values in one set request, the reverse of
     * getFtpConfig and getNasSecurityConfig. anonymous is parsed after the FTP values are staged
     * but before the send. A non-numeric value therefore throws, and no request goes out.
     */
    public static int setFtpAndNasSecurity(FilessGetConfigSecurity filessGetConfigNasSecurity, FilessGetConfigFtp filessGetConfigFtp) {
        MainApplication.getRouterComm().setSlpIntValue("ftp", "ftpd", "wan_access", filessGetConfigFtp.wanAccess);
        MainApplication.getRouterComm().setSlpIntValue("ftp", "ftpd", "enable", filessGetConfigFtp.enable);

        MainApplication.getRouterComm().setSlpIntValue("nas", "security_1", "anonymous", Integer.parseInt(filessGetConfigNasSecurity.anonymous));
        MainApplication.getRouterComm().setSlpStringValue("nas", "security_1", "username", filessGetConfigNasSecurity.username);
        MainApplication.getRouterComm().setSlpStringValue("nas", "security_1", "password", filessGetConfigNasSecurity.password);
        int ec = MainApplication.getRouterComm().callSlpMethod("set {ftp [ftpd (wan_access (enable {nas [security_1 (anonymous (username (password", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * A mac of 0 leaves mac out of the request, so only position is sent. Any other mac is staged
     * and listed before position.
     */
    public static int unmountNasDevice(int position, long mac) {
        String attrStr;
        if (mac != 0L) {
            MainApplication.getRouterComm().setSlpLongValue("nas", "unmount_dev", "mac", mac);
            attrStr = "do in {nas [unmount_dev (mac (position";
        } else {
            attrStr = "do in {nas [unmount_dev (position";
        }
        MainApplication.getRouterComm().setSlpIntValue("nas", "unmount_dev", "position", position);
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * value is the inverse of isNeedIp: true stages 0 and false stages 1. All four wds_start
     * sections are staged, but only those named by wdsType are sent. 2.4G is always sent, 5G for 1
     * or 2, and 5g_1 and 5g_4 for 3 or 4; other values send only 2.4G.
     */
    public static int setWdsSetIpImmediate(int wdsType, boolean isNeedIp) {
        int value = isNeedIp ? 0 : 1;
        String attrStr = "do in {wireless [wds_start_2g (set_ip_immediate";
        MainApplication.getRouterComm().setSlpIntValue("wireless", "wds_start_2g", "set_ip_immediate", value);
        MainApplication.getRouterComm().setSlpIntValue("wireless", "wds_start_5g", "set_ip_immediate", value);
        MainApplication.getRouterComm().setSlpIntValue("wireless", "wds_start_5g_1", "set_ip_immediate", value);
        MainApplication.getRouterComm().setSlpIntValue("wireless", "wds_start_5g_4", "set_ip_immediate", value);
        switch (wdsType) {
            case 1:
            case 2:
                attrStr += " [wds_start_5g (set_ip_immediate";
                break;
            case 3:
            case 4:
                attrStr += " [wds_start_5g_1 (set_ip_immediate [wds_start_5g_4 (set_ip_immediate";
                break;
        }

        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Enables WDS only on the bands whose bits are set in bitFlagToSet
     * (0x1 2.4G, 0x10 5G, 0x100 5G_1, 0x1000 5G_4) while isSwitch is true.
     */
    public static int setWlanWdsEnable(int flag, boolean isSwitch, int bitFlagToSet) {
        // Example: flag 3, isSwitch true and bitFlagToSet 0x101 stage 2.4G 1, 5g_1 1 and 5g_4 0.
        // With isSwitch false, every band written gets 0 whatever the mask. flag picks which 5G
        // sections are written, as wdsType does elsewhere. Values other than 1 to 4 write only
        // 2.4G.
        String attrStr;

        MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_wds_2g", "enable", isSwitch && (bitFlagToSet & 0x01) > 0 ? 1 : 0);
        attrStr = "set {wireless [wlan_wds_2g (enable";

        switch (flag) {
            case 1:
            case 2:
                MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_wds_5g", "enable", isSwitch && (bitFlagToSet & 0x10) > 0 ? 1 : 0);
                attrStr += " [wlan_wds_5g (enable";
                break;
            case 3:
            case 4:
                MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_wds_5g_1", "enable", isSwitch && (bitFlagToSet & 0x100) > 0 ? 1 : 0);

                MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_wds_5g_4", "enable", isSwitch && (bitFlagToSet & 0x1000) > 0 ? 1 : 0);
                attrStr += " [wlan_wds_5g_1 (enable [wlan_wds_5g_4 (enable";
                break;
        }
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * ruleIndex comes from getSlpInstanceIndex for the host index and the rule's subIndex. The ten
     * fields are staged at that instance, and the request addresses it as
     * plan_rule@hostKey:ruleIndex, so hostKey and ruleIndex must name the same row.
     */
    public static int setPlanRule(RouterPlanRuleEntity planRule, int index, int subIndex, String hostKey) {
        int ruleIndex = MainApplication.getRouterComm().getSlpInstanceIndex("hosts_info", "plan_rule", index, subIndex);
        MainApplication.getRouterComm().setSlpIntValueAt("hosts_info", "plan_rule", "mon", ruleIndex, 0, planRule.mon);
        MainApplication.getRouterComm().setSlpIntValueAt("hosts_info", "plan_rule", "tue", ruleIndex, 0, planRule.tue);
        MainApplication.getRouterComm().setSlpIntValueAt("hosts_info", "plan_rule", "wed", ruleIndex, 0, planRule.wed);
        MainApplication.getRouterComm().setSlpIntValueAt("hosts_info", "plan_rule", "thu", ruleIndex, 0, planRule.thu);
        MainApplication.getRouterComm().setSlpIntValueAt("hosts_info", "plan_rule", "fri", ruleIndex, 0, planRule.fri);
        MainApplication.getRouterComm().setSlpIntValueAt("hosts_info", "plan_rule", "sat", ruleIndex, 0, planRule.sat);
        MainApplication.getRouterComm().setSlpIntValueAt("hosts_info", "plan_rule", "sun", ruleIndex, 0, planRule.sun);
        MainApplication.getRouterComm().setSlpStringValueAt("hosts_info", "plan_rule", "name", ruleIndex, 0, planRule.name);
        MainApplication.getRouterComm().setSlpStringValueAt("hosts_info", "plan_rule", "start_time", ruleIndex, 0, planRule.start_time);
        MainApplication.getRouterComm().setSlpStringValueAt("hosts_info", "plan_rule", "end_time", ruleIndex, 0, planRule.end_time);
        int ec = MainApplication.getRouterComm().callSlpMethod("set {hosts_info [plan_rule@" + hostKey + ":" + ruleIndex + " (name (mon (tue (wed (thu (fri (sat (sun (start_time (end_time", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Takes the first free plan_rule slot under the host index, as findSlpFirstAvailIndex reports
     * it. The rule is staged in that slot and sent as an add for plan_rule@hostKey:freeIndex.
     */
    public static int addPlanRule(RouterPlanRuleEntity planRule, int index, String hostKey) {
        int freeIndex = MainApplication.getRouterComm().findSlpFirstAvailIndex("hosts_info", "plan_rule", index);
        MainApplication.getRouterComm().setSlpIntValueAt("hosts_info", "plan_rule", "mon", freeIndex, 0, planRule.mon);
        MainApplication.getRouterComm().setSlpIntValueAt("hosts_info", "plan_rule", "tue", freeIndex, 0, planRule.tue);
        MainApplication.getRouterComm().setSlpIntValueAt("hosts_info", "plan_rule", "wed", freeIndex, 0, planRule.wed);
        MainApplication.getRouterComm().setSlpIntValueAt("hosts_info", "plan_rule", "thu", freeIndex, 0, planRule.thu);
        MainApplication.getRouterComm().setSlpIntValueAt("hosts_info", "plan_rule", "fri", freeIndex, 0, planRule.fri);
        MainApplication.getRouterComm().setSlpIntValueAt("hosts_info", "plan_rule", "sat", freeIndex, 0, planRule.sat);
        MainApplication.getRouterComm().setSlpIntValueAt("hosts_info", "plan_rule", "sun", freeIndex, 0, planRule.sun);
        MainApplication.getRouterComm().setSlpStringValueAt("hosts_info", "plan_rule", "name", freeIndex, 0, planRule.name);
        MainApplication.getRouterComm().setSlpStringValueAt("hosts_info", "plan_rule", "start_time", freeIndex, 0, planRule.start_time);
        MainApplication.getRouterComm().setSlpStringValueAt("hosts_info", "plan_rule", "end_time", freeIndex, 0, planRule.end_time);
        int ec = MainApplication.getRouterComm().callSlpMethod("add {hosts_info [plan_rule@" + hostKey + ":" + freeIndex + " (name (mon (tue (wed (thu (fri (sat (sun (start_time (end_time", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * index follows hostKey: directly, so it must be the instance index form that setPlanRule and
     * addPlanRule send.
     */
    public static int deletePlanRule(String hostKey, int index) {
        int ec = MainApplication.getRouterComm().callSlpMethod("delete {hosts_info [plan_rule@" + hostKey + ":" + index, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * The caller supplies the free slot. The request uses limit_time@: with nothing between @ and
     * the colon, unlike plan_rule rows, which carry a host key.
     */
    public static int addHostLimitTime(TimeLimitRuleItemEntity mTimeLimitRuleItemEntity, int freeInfoIndex) {
        MainApplication.getRouterComm().setSlpIntValueAt("hosts_info", "limit_time", "mon", freeInfoIndex, 0, mTimeLimitRuleItemEntity.mon); // mon
        MainApplication.getRouterComm().setSlpIntValueAt("hosts_info", "limit_time", "tue", freeInfoIndex, 0, mTimeLimitRuleItemEntity.tue); // tue
        MainApplication.getRouterComm().setSlpIntValueAt("hosts_info", "limit_time", "wed", freeInfoIndex, 0, mTimeLimitRuleItemEntity.wed); // wed
        MainApplication.getRouterComm().setSlpIntValueAt("hosts_info", "limit_time", "thu", freeInfoIndex, 0, mTimeLimitRuleItemEntity.thu); // thu
        MainApplication.getRouterComm().setSlpIntValueAt("hosts_info", "limit_time", "fri", freeInfoIndex, 0, mTimeLimitRuleItemEntity.fri); // fri
        MainApplication.getRouterComm().setSlpIntValueAt("hosts_info", "limit_time", "sat", freeInfoIndex, 0, mTimeLimitRuleItemEntity.sat); // sat
        MainApplication.getRouterComm().setSlpIntValueAt("hosts_info", "limit_time", "sun", freeInfoIndex, 0, mTimeLimitRuleItemEntity.sun); // sun
        MainApplication.getRouterComm().setSlpStringValueAt("hosts_info", "limit_time", "name", freeInfoIndex, 0, mTimeLimitRuleItemEntity.name); // name
        MainApplication.getRouterComm().setSlpStringValueAt("hosts_info", "limit_time", "start_time", freeInfoIndex, 0, mTimeLimitRuleItemEntity.start_time); // start_time
        MainApplication.getRouterComm().setSlpStringValueAt("hosts_info", "limit_time", "end_time", freeInfoIndex, 0, mTimeLimitRuleItemEntity.end_time); // end_time
        int ec = MainApplication.getRouterComm().callSlpMethod("add {hosts_info [limit_time@:" + freeInfoIndex + " (name (mon (tue (wed (thu (fri (sat (sun (start_time (end_time", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Sends a set, not an add, over the rule at mIndex. mIndex lines up with list positions from
     * getHostLimitTimeList(false).
     */
    public static int setCloudLimitTimeRule(TimeLimitRuleItemEntity mTimeLimitRuleItemEntity, int mIndex) {
        MainApplication.getRouterComm().setSlpIntValueAt("hosts_info", "limit_time", "mon", mIndex, 0, mTimeLimitRuleItemEntity.mon); // mon
        MainApplication.getRouterComm().setSlpIntValueAt("hosts_info", "limit_time", "tue", mIndex, 0, mTimeLimitRuleItemEntity.tue); // tue
        MainApplication.getRouterComm().setSlpIntValueAt("hosts_info", "limit_time", "wed", mIndex, 0, mTimeLimitRuleItemEntity.wed); // wed
        MainApplication.getRouterComm().setSlpIntValueAt("hosts_info", "limit_time", "thu", mIndex, 0, mTimeLimitRuleItemEntity.thu); // thu
        MainApplication.getRouterComm().setSlpIntValueAt("hosts_info", "limit_time", "fri", mIndex, 0, mTimeLimitRuleItemEntity.fri); // fri
        MainApplication.getRouterComm().setSlpIntValueAt("hosts_info", "limit_time", "sat", mIndex, 0, mTimeLimitRuleItemEntity.sat); // sat
        MainApplication.getRouterComm().setSlpIntValueAt("hosts_info", "limit_time", "sun", mIndex, 0, mTimeLimitRuleItemEntity.sun); // sun
        MainApplication.getRouterComm().setSlpStringValueAt("hosts_info", "limit_time", "name", mIndex, 0, mTimeLimitRuleItemEntity.name); // name
        MainApplication.getRouterComm().setSlpStringValueAt("hosts_info", "limit_time", "start_time", mIndex, 0, mTimeLimitRuleItemEntity.start_time); // start_time
        MainApplication.getRouterComm().setSlpStringValueAt("hosts_info", "limit_time", "end_time", mIndex, 0, mTimeLimitRuleItemEntity.end_time); // end_time
        int ec = MainApplication.getRouterComm().callSlpMethod("set {hosts_info [limit_time@:" + mIndex + " (name (mon (tue (wed (thu (fri (sat (sun (start_time (end_time", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Deletes one limit_time row by slot index, using the same @: form.
     */
    public static int deleteHostLimitTime(int mIndex) {
        String attrStr = "delete {hosts_info [limit_time@:" + mIndex;
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Starts an extender firmware version fetch for the given idx and mac;
     * queryStartGetExtFwVersionStatus requests its status section.
     */
    public static int startGetExtFwVersion(String idx, long mac) {
        MainApplication.getRouterComm().setSlpStringValue("hyfi", "start_get_ext_fw_ver", "idx", idx);
        MainApplication.getRouterComm().setSlpLongValue("hyfi", "start_get_ext_fw_ver", "mac", mac);
        int ec = MainApplication.getRouterComm().callSlpMethod("do in {hyfi [start_get_ext_fw_ver (idx (mac", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryStartGetExtFwVersionStatus() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {hyfi [start_get_ext_fw_ver_status", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * The single value goes into either the idx or the mac option, chosen by isMac, and the
     * request names that same option. A MAC is passed here as a string, unlike
     * startGetExtFwVersion, which takes a long. wait_time is named in the out part.
     */
    public static int rebootExtender(String idx_mac, boolean isMac) {
        String idxmacStr = "idx";
        if (isMac) {
            idxmacStr = "mac";
        }
        MainApplication.getRouterComm().setSlpStringValue("hyfi", "reboot_ext", idxmacStr, idx_mac);
        int ec = MainApplication.getRouterComm().callSlpMethod("do in {hyfi [reboot_ext (" + idxmacStr + " out {hyfi [null (wait_time", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Same idx-or-mac choice as rebootExtender, for the reset action.
     */
    public static int resetExtender(String idx_mac, boolean isMac) {
        String idxmacStr = "idx";
        if (isMac) {
            idxmacStr = "mac";
        }
        MainApplication.getRouterComm().setSlpStringValue("hyfi", "reset_ext", idxmacStr, idx_mac);
        int ec = MainApplication.getRouterComm().callSlpMethod("do in {hyfi [reset_ext (" + idxmacStr + " out {hyfi [null (wait_time", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int setExtenderName(String idx, String name) {
        MainApplication.getRouterComm().setSlpStringValue("hyfi", "set_ext_name", "idx", idx);
        MainApplication.getRouterComm().setSlpStringValue("hyfi", "set_ext_name", "name", name);
        int ec = MainApplication.getRouterComm().callSlpMethod("do in {hyfi [set_ext_name (idx (name", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int removeExtender(String idx) {
        MainApplication.getRouterComm().setSlpStringValue("hyfi", "del_ext", "idx", idx);
        int ec = MainApplication.getRouterComm().callSlpMethod("do in {hyfi [del_ext (idx", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Starts an extender scan without staging any value; addExtender takes an idx to add.
     */
    public static int startScanExt() {
        int ec = MainApplication.getRouterComm().callSlpMethod("do in {hyfi [start_scan_ext", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int addExtender(String idx) {
        // add_ext takes a list of idx; one device is added here.
        MainApplication.getRouterComm().setSlpStringValueAt("hyfi", "add_ext", "idx", 0, 0, idx);
        int ec = MainApplication.getRouterComm().callSlpMethod("do in {hyfi [add_ext (idx#1", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Upgrades one extender named by both idx and mac; upgradeExtenders is the list form keyed by
     * MAC strings.
     */
    public static int upgradeExtender(String idx, long mac) {
        MainApplication.getRouterComm().setSlpStringValue("hyfi", "upgrade_ext", "idx", idx);
        MainApplication.getRouterComm().setSlpLongValue("hyfi", "upgrade_ext", "mac", mac);
        int ec = MainApplication.getRouterComm().callSlpMethod("do in {hyfi [upgrade_ext (idx (mac", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Each MAC string is staged at position (0, i) of upgrade_dev mac, and the request gives the
     * count with #n. Example: three MACs are staged at 0, 1 and 2 and sent as (mac#3. An empty
     * list sends (mac#0.
     */
    public static int upgradeExtenders(ArrayList<String> mMacList) {
        for (int i = 0; i < mMacList.size(); i++) {
            MainApplication.getRouterComm().setSlpStringValueAt("hyfi", "upgrade_dev", "mac", 0, i, mMacList.get(i));
        }
        int ec = MainApplication.getRouterComm().callSlpMethod("do in {hyfi [upgrade_dev (mac#" + mMacList.size(), 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryUpgradeExtStatus() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {hyfi [upgrade_ext_status", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryUpgradeDevStatus() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {hyfi [upgrade_dev_status", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryUpgradeDevStatusWithHosts() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {hyfi [upgrade_dev_status {hosts_info [host_info", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int checkHyfiFwVersionAllStatus() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {hyfi [check_fw_version_all_status", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Triggers the router's own firmware check with an empty value. checkAllExtenderFwVersion is
     * the hyfi counterpart, and checkHyfiFwVersionAllStatus requests its status.
     */
    public static int checkCloudFwVersion() {
        MainApplication.getRouterComm().setSlpStringValue("cloud_config", "null", "check_fw_version", "");
        int ec = MainApplication.getRouterComm().callSlpMethod("do in {cloud_config [null (check_fw_version", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int checkAllExtenderFwVersion() {
        MainApplication.getRouterComm().setSlpStringValue("hyfi", "null", "check_fw_version_all", "");
        int ec = MainApplication.getRouterComm().callSlpMethod("do in {hyfi [null (check_fw_version_all", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Starts the firmware download with an empty trigger value, with wait_time named in the out
     * part; queryCloudDownloadFwStatus requests the download status.
     */
    public static int downloadFirmware() {
        MainApplication.getRouterComm().setSlpStringValue("cloud_config", "null", "fw_download", "");
        int ec = MainApplication.getRouterComm().callSlpMethod("do in {cloud_config [null (fw_download out {cloud_config [null (wait_time", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Writes wan_rate and five PPPoE options for the chosen WAN. wan_type is not touched, so the
     * PPPoE setup changes without switching the WAN to it.
     */
    public static int setPppoeWanConfig(int wan_rate, RouterProtocolPppoeBean pppoeBean, boolean isWan2) {
        String wanNode = isWan2 ? "wan_2" : "wan";
        String pppoeNode = isWan2 ? "pppoe_2" : "pppoe";

        String attrStrBefore = "set {protocol [" + wanNode + " (wan_rate [" + pppoeNode + " (mtu (conn_mode (dial_mode (server (access";
        MainApplication.getRouterComm().setSlpIntValue("protocol", wanNode, "wan_rate", wan_rate);
        // mtu
        MainApplication.getRouterComm().setSlpIntValue("protocol", pppoeNode, "mtu", pppoeBean.mtu);
        // conn_mode
        MainApplication.getRouterComm().setSlpIntValue("protocol", pppoeNode, "conn_mode", pppoeBean.conn_mode);
        // dial_mode
        MainApplication.getRouterComm().setSlpIntValue("protocol", pppoeNode, "dial_mode", pppoeBean.dial_mode);
        // server
        MainApplication.getRouterComm().setSlpStringValue("protocol", pppoeNode, "server", pppoeBean.server);
        // access
        MainApplication.getRouterComm().setSlpStringValue("protocol", pppoeNode, "access", pppoeBean.access);
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStrBefore, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Unlike the PPPoE and static forms, this also writes wan_type 2, so it switches the chosen
     * WAN to DHCP while writing rate, mtu and hostname.
     */
    public static int setDhcpWanRate(int wan_rate, int mtu, String hostname, boolean isWan2) {
        String wanNode = isWan2 ? "wan_2" : "wan";
        String dhcpNode = isWan2 ? "dhcp_2" : "dhcp";

        String attrStrBefore = "set {protocol [" + wanNode + " (wan_type (wan_rate [" + dhcpNode + " (mtu (hostname";
        MainApplication.getRouterComm().setSlpIntValue("protocol", wanNode, "wan_type", 2);
        MainApplication.getRouterComm().setSlpIntValue("protocol", wanNode, "wan_rate", wan_rate);
        MainApplication.getRouterComm().setSlpIntValue("protocol", dhcpNode, "mtu", mtu);
        MainApplication.getRouterComm().setSlpStringValue("protocol", dhcpNode, "hostname", hostname);

        int ec = MainApplication.getRouterComm().callSlpMethod(attrStrBefore, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Writes only wan_rate and the static mtu; wan_type and the addresses stay as they are.
     */
    public static int setStaticWanRateAndMtu(int wan_rate, int mtu, boolean isWan2) {
        String wanNode = isWan2 ? "wan_2" : "wan";
        String staticNode = isWan2 ? "static_2" : "static";

        String attrStrBefore = "set {protocol [" + wanNode + " (wan_rate [" + staticNode + " (mtu";
        MainApplication.getRouterComm().setSlpIntValue("protocol", wanNode, "wan_rate", wan_rate);
        // mtu
        MainApplication.getRouterComm().setSlpIntValue("protocol", staticNode, "mtu", mtu);
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStrBefore, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * First WAN only, with wait_time named in the out part. setWanPortAndRate covers either WAN
     * and also writes wan_rate.
     */
    public static int setWanPort(String wanPort) {
        MainApplication.getRouterComm().setSlpStringValue("protocol", "wan", "wan_port", wanPort);
        int ec = MainApplication.getRouterComm().callSlpMethod("set {protocol [wan (wan_port out {protocol [null (wait_time", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int setWanPortAndRate(String wanPort, int wanRate, boolean isWan2) {
        String wanNode = isWan2 ? "wan_2" : "wan";
        String attrStrBefore = "set {protocol [" + wanNode + " (wan_port (wan_rate";
        MainApplication.getRouterComm().setSlpStringValue("protocol", wanNode, "wan_port", wanPort);
        MainApplication.getRouterComm().setSlpIntValue("protocol", wanNode, "wan_rate", wanRate);

        int ec = MainApplication.getRouterComm().callSlpMethod(attrStrBefore, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Address strings are converted with AppUtil.ipToInt before staging; enable is passed through
     * unchanged.
     */
    public static int setMassiveStaCapacityIp(String lanIp, String lanMask, int enable) {
        MainApplication.getRouterComm().setSlpIntValue("network", "config_massive_sta_capacity_ip", "lan_ip", AppUtil.ipToInt(lanIp));
        MainApplication.getRouterComm().setSlpIntValue("network", "config_massive_sta_capacity_ip", "lan_mask", AppUtil.ipToInt(lanMask));
        MainApplication.getRouterComm().setSlpIntValue("network", "config_massive_sta_capacity_ip", "enable", enable);
        int ec = MainApplication.getRouterComm().callSlpMethod("do in {network [config_massive_sta_capacity_ip (lan_ip (lan_mask (enable", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * The out part names lan_ip and lan_mask of the same section, next to the staged enable.
     */
    public static int generateMassiveStaCapacityIp(int enable) {
        MainApplication.getRouterComm().setSlpIntValue("network", "gen_massive_sta_capacity_ip", "enable", enable);
        int ec = MainApplication.getRouterComm().callSlpMethod("do in {network [gen_massive_sta_capacity_ip (enable out {network [gen_massive_sta_capacity_ip (lan_ip (lan_mask", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * index is the slot index a SpeedTestHistoryBean carries. No space separates the index from
     * (note in the request string.
     */
    public static int setSpeedTestNote(String note, int index) {
        MainApplication.getRouterComm().setSlpStringValueAt("speedtest", "history", "note", index, 0, note);
        String attrStrBefore = "set {speedtest [history@:" + index + "(note";
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStrBefore, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Starts a bind and, if that returns 0, polls cloud_status bind. Polling stops when
     * action_status is 0, 4 or 5, a get fails, or the thread is interrupted. The result is then
     * the last err_code read, or the failing get's code, not the first action's code. The calling
     * thread blocks throughout, with no limit on the number of polls.
     */
    public static int bindCloudAccount(String username, String password) {
        MainApplication.getRouterComm().setSlpStringValue("cloud_config", "bind", "username", username);
        MainApplication.getRouterComm().setSlpStringValue("cloud_config", "bind", "password", password);
        int ec = MainApplication.getRouterComm().callSlpMethod("do in {cloud_config [bind (username (password", 10);
        if (ec == 0) {
            // poll the bind status once a second until the action finishes
            while (true) {
                // The status section is fetched again each round, and the two reads below take
                // their values from that fetch.
                ec = MainApplication.getRouterComm().callSlpMethod("get {cloud_status [bind", 10);
                if (ec != 0) {
                    break;
                }
                int action_status = MainApplication.getRouterComm().getSlpIntValue("cloud_status", "bind", "action_status")
                        .getIntValue();
                // ec is replaced with err_code every round, so after a status of 0, 4 or 5 the
                // value returned is the err_code read in that round.
                ec = MainApplication.getRouterComm().getSlpIntValue("cloud_status", "bind", "err_code")
                        .getIntValue();
                // 0, 4 and 5 end the wait; any other status sleeps and polls again.
                if (action_status == 4 || action_status == 5 || action_status == 0) {
                    break;
                }
                try {
                    // Each poll blocks the calling thread for at least a second. An interrupt
                    // restores the thread's interrupt flag and stops the loop.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }

        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Same poll as bindCloudAccount against cloud_status unbind. It stops on action_status 0, 4 or
     * 5, on a failing get or on interrupt, and returns the last err_code or the failing code.
     */
    public static int unbindCloudAccount(String username) {
        MainApplication.getRouterComm().setSlpStringValue("cloud_config", "unbind", "username", username);
        int ec = MainApplication.getRouterComm().callSlpMethod("do in {cloud_config [unbind (username", 10);
        if (ec == 0) {
            while (true) {
                ec = MainApplication.getRouterComm().callSlpMethod("get {cloud_status [unbind", 10);
                if (ec != 0) {
                    break;
                }
                int action_status = MainApplication.getRouterComm().getSlpIntValue("cloud_status", "unbind", "action_status")
                        .getIntValue();
                ec = MainApplication.getRouterComm().getSlpIntValue("cloud_status", "unbind", "err_code")
                        .getIntValue();
                if (action_status == 4 || action_status == 5 || action_status == 0) {
                    break;
                }
                // Waits one second between polls. An interrupt restores the flag and ends the loop
                // with the last err_code read.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }

        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Starts the bandwidth test with an empty trigger value; querySpeedTestStatus and
     * querySpeedTestResult request its status and result sections.
     */
    public static int startSpeedTest() {
        MainApplication.getRouterComm().setSlpStringValue("speedtest", "null", "start_bandwidth_test", "");
        int ec = MainApplication.getRouterComm().callSlpMethod("do in {speedtest [null (start_bandwidth_test", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int stopSpeedTest() {
        MainApplication.getRouterComm().setSlpStringValue("speedtest", "null", "stop_test", "");
        int ec = MainApplication.getRouterComm().callSlpMethod("do in {speedtest [null (stop_test", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Reads speedtest_capability values already held locally; no request is made here. Returns 1
     * only when bandwidth_test is exactly 1, and 0 for every other value.
     */
    public static int getSpeedTestCapability() {
        MainApplication.getRouterComm().getSlpStringValue("speedtest", "speedtest_capability", "version").getStringValue();
        int bandwidthTest = MainApplication.getRouterComm().getSlpIntValue("speedtest", "speedtest_capability", "bandwidth_test").getIntValue();
        int capability = 1;
        if (bandwidthTest != 1) {
            capability = 0;
        }
        LogUtil.debug("speedtest capability:" + capability);
        return capability;
    }

    /**
     * wan_wlan is staged as wan_num, and the out part names network null wan_type.
     */
    public static int detectWanType(int wan_wlan) {
        MainApplication.getRouterComm().setSlpIntValue("network", "detect_wan_type", "wan_num", wan_wlan);
        int ec = MainApplication.getRouterComm().callSlpMethod("do in {network [detect_wan_type (wan_num out {network [null (wan_type", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Empty trigger value, with proto named in the out part.
     */
    public static int detectWanProto() {
        MainApplication.getRouterComm().setSlpStringValue("network", "null", "detect_wan_proto", "");
        int ec = MainApplication.getRouterComm().callSlpMethod("do in {network [null (detect_wan_proto out {network [null (proto", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryDetectWanTypeCapability() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {network [detect_wan_type_capability", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Requests new_firmware and upgrade_info, which getLocalWifiSon reads for fw_new_notify,
     * version and release_log.
     */
    public static int queryNewFirmwareInfo() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {cloud_config [new_firmware [upgrade_info", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryCloudBindDeviceStatus() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {cloud_config [bind [device_status", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryAllPushMsg() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {system [all_push_msg", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * flag picks the 5G sections as in the other WDS methods. 1 or 2 add wds_cfg_status_5g, and 3
     * or 4 add both split sections. Other values request the 2.4G status only.
     */
    public static int queryWdsCfgStatus(int flag) {
        String attrStr = "get {wireless [wds_cfg_status_2g";
        switch (flag) {
            case 1:
            case 2:
                attrStr += " [wds_cfg_status_5g";
                break;
            case 3:
            case 4:
                attrStr += " [wds_cfg_status_5g_1 [wds_cfg_status_5g_4";
                break;
        }
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Same flag mapping, applied to the wlan_wds status sections.
     */
    public static int queryWlanWdsStatus(int flag) {
        String attrStr = "get {wireless [wlan_wds_2g_status";
        switch (flag) {
            case 1:
            case 2:
                attrStr += " [wlan_wds_5g_status";
                break;
            case 3:
            case 4:
                attrStr += " [wlan_wds_5g_1_status [wlan_wds_5g_4_status";
                break;
        }
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryRepeaterExtendMode() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {system [work_mode {repeater [extend_mode", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryHostInfo() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {hosts_info [host_info", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Requests limit_time and host_info together, the sections getHostLimitTimeList and
     * getRouterHostInfoList read.
     */
    public static int queryHostLimitTimeInfo() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {hosts_info [limit_time [host_info", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryCloudDownloadFwStatus() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {cloud_status [download_fw [client_info", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int querySpeedTestStatus() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {speedtest [bandwidth_test_status", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Requests the history table that getSpeedTestHistoryList reads.
     */
    public static int querySpeedTestHistory() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {speedtest [history", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int querySpeedTestResult() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {speedtest [bandwidth_test_result", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Deletes one history row by slot index; deleteAllSpeedTestHistory sends -1 in its place.
     */
    public static int deleteSpeedTestHistory(int deleteIndex) {
        String attrStr = "delete {speedtest [history@:" + deleteIndex;
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Sends -1 where deleteSpeedTestHistory sends a real slot index.
     */
    public static int deleteAllSpeedTestHistory() {
        String attrStr = "delete {speedtest [history@:-1";
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * One request for both WANs' protocol sections plus network wan_status, lan and wan_status_2.
     * getProtocolConfig, getWanStatus and getWanStatus2 read these sections.
     */
    public static int queryProtocolAndWanStatus() {
        String attrStr = "get {protocol [wan [pppoe [dhcp [static" +
                " [wan_2 [pppoe_2 [dhcp_2 [static_2 {network [wan_status [lan [wan_status_2";
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * First-WAN subset of queryProtocolAndWanStatus.
     */
    public static int queryProtocolAndWanStatusAll() {
        String attrStr = "get {protocol [wan [pppoe [dhcp [static {network [wan_status [lan";
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Chooses the first or the second WAN's sections; lan is requested either way.
     */
    public static int queryProtocolWanStatusByFlag(boolean isWan2) {
        String attrStr = isWan2 ? "get {protocol [wan_2 [pppoe_2 [dhcp_2 [static_2 {network [wan_status_2 [lan" :
                "get {protocol [wan [pppoe [dhcp [static {network [wan_status [lan";
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Copies network wan_status into a CloudWanStatusBean. up_time is taken only when its error
     * code is exactly 0, and is 0 otherwise. That test is stricter than the >= 0 used in
     * getProtocolConfig.
     */
    public static CloudWanStatusBean getWanStatus() {
        CloudWanStatusBean ret = new CloudWanStatusBean();
        ret.proto = MainApplication.getRouterComm().getSlpIntValue("network", "wan_status", "proto").getIntValue();
        ret.link_status = MainApplication.getRouterComm().getSlpIntValue("network", "wan_status", "link_status").getIntValue();
        ret.ipaddr = MainApplication.getRouterComm().getSlpIntValue("network", "wan_status", "ipaddr").getIntValue();
        ret.netmask = MainApplication.getRouterComm().getSlpIntValue("network", "wan_status", "netmask").getIntValue();
        ret.gateway = MainApplication.getRouterComm().getSlpIntValue("network", "wan_status", "gateway").getIntValue();
        ret.pri_dns = MainApplication.getRouterComm().getSlpIntValue("network", "wan_status", "pri_dns").getIntValue();
        ret.snd_dns = MainApplication.getRouterComm().getSlpIntValue("network", "wan_status", "snd_dns").getIntValue();
        ret.up_time = MainApplication.getRouterComm().getSlpIntValue("network", "wan_status", "up_time").getErrorCode() == 0 ? MainApplication.getRouterComm().getSlpIntValue("network", "wan_status", "up_time").getIntValue() : 0;
        ret.error_code = MainApplication.getRouterComm().getSlpIntValue("network", "wan_status", "error_code").getIntValue();
        ret.phy_status = MainApplication.getRouterComm().getSlpIntValue("network", "wan_status", "phy_status").getIntValue();
        return ret;
    }

    /**
     * Same copy from wan_status_2, with the same exact-0 rule for up_time.
     */
    public static CloudWanStatusBean getWanStatus2() {
        CloudWanStatusBean ret = new CloudWanStatusBean();
        ret.proto = MainApplication.getRouterComm().getSlpIntValue("network", "wan_status_2", "proto").getIntValue();
        ret.link_status = MainApplication.getRouterComm().getSlpIntValue("network", "wan_status_2", "link_status").getIntValue();
        ret.ipaddr = MainApplication.getRouterComm().getSlpIntValue("network", "wan_status_2", "ipaddr").getIntValue();
        ret.netmask = MainApplication.getRouterComm().getSlpIntValue("network", "wan_status_2", "netmask").getIntValue();
        ret.gateway = MainApplication.getRouterComm().getSlpIntValue("network", "wan_status_2", "gateway").getIntValue();
        ret.pri_dns = MainApplication.getRouterComm().getSlpIntValue("network", "wan_status_2", "pri_dns").getIntValue();
        ret.snd_dns = MainApplication.getRouterComm().getSlpIntValue("network", "wan_status_2", "snd_dns").getIntValue();
        ret.up_time = MainApplication.getRouterComm().getSlpIntValue("network", "wan_status_2", "up_time").getErrorCode() == 0 ? MainApplication.getRouterComm().getSlpIntValue("network", "wan_status_2", "up_time").getIntValue() : 0;
        ret.error_code = MainApplication.getRouterComm().getSlpIntValue("network", "wan_status_2", "error_code").getIntValue();
        ret.phy_status = MainApplication.getRouterComm().getSlpIntValue("network", "wan_status_2", "phy_status").getIntValue();
        return ret;
    }

    /**
     * plc_enable is written as 1 or 0 from isSwitch.
     */
    public static int setPlcEnable(boolean isSwitch) {
        int ec;

        int wifiStatus = isSwitch ? 1 : 0;
        MainApplication.getRouterComm().setSlpIntValue("hyfi", "plc", "plc_enable", wifiStatus);
        ec = MainApplication.getRouterComm().callSlpMethod("set {hyfi [plc (plc_enable", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryPlc() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {hyfi [plc", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryNetworkSys() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {network [sys", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int querySysMode() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {system [sys_mode", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Runs get_sys_work_mode as an action with an empty staged value, with work_mode named in the
     * out part. querySysMode and setSysWorkMode use other sections.
     */
    public static int querySysWorkMode() {
        MainApplication.getRouterComm().setSlpStringValue("get_sys_work_mode", "null", "null", "");
        int ec = MainApplication.getRouterComm().callSlpMethod("do in {get_sys_work_mode [null (null out {get_sys_work_mode [null (work_mode", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Any mode other than 2 also turns WDS off, in the same request, on 2.4G and on the 5G
     * sections getWifiSupportType picks. Example: mode 0 with support type 1 sends set {system
     * [sys_mode (mode {wireless [wlan_wds_2g (enable [wlan_wds_5g (enable. Mode 2 sends set
     * {system [sys_mode (mode alone.
     */
    public static int setSysMode(int mode) {
        String attrStr = "";
        if (mode != 2) {
            int wifiSupportType = AppUtil.getWifiSupportType();
            MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_wds_2g", "enable", 0);
            attrStr = " {wireless [wlan_wds_2g (enable";
            switch (wifiSupportType) {
                case 1:
                case 2:
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_wds_5g", "enable", 0);
                    attrStr += " [wlan_wds_5g (enable";
                    break;
                case 3:
                case 4:
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_wds_5g_1", "enable", 0);
                    MainApplication.getRouterComm().setSlpIntValue("wireless", "wlan_wds_5g_4", "enable", 0);
                    attrStr += " [wlan_wds_5g_1 (enable [wlan_wds_5g_4 (enable";
                    break;
            }
        }
        MainApplication.getRouterComm().setSlpIntValue("system", "sys_mode", "mode", mode);

        // The wireless clause is built first and then prefixed, so the system section always leads
        // the request.
        attrStr = "set {system [sys_mode (mode" + attrStr;
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Action under system set_sys_work_mode with wait_time named in the out part; setSysMode
     * writes sys_mode instead.
     */
    public static int setSysWorkMode(int work_mode) {
        MainApplication.getRouterComm().setSlpIntValue("system", "set_sys_work_mode", "mode", work_mode);
        int ec = MainApplication.getRouterComm().callSlpMethod("do in {system [set_sys_work_mode (mode out {system [null (wait_time", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Starts from get {wireless and adds the band guest/game and region sections as asked; with
     * both flags false the request names no section.
     */
    public static int queryWirelessConfig(boolean withBandGuestGame, boolean withRegion) {
        String attrStr = "get {wireless";
        if (withBandGuestGame) {
            attrStr += " [wlan_band_guest [wlan_band_game";
        }
        if (withRegion) {
            attrStr += " [wlan_region [region_list";
        }
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * type uses the layout numbers of setWlanHostAndBsConfig: 1 is 2.4G, 2 adds 5G, and 3 adds
     * 5g_1 and 5g_4. 4 and 5 are 2 and 3 with wlan_bs. Any other type sends an empty string.
     */
    public static int queryWlanHostByType(int type) {
        String attrStr;
        switch (type) {
            case 1:
                attrStr = "get {wireless [wlan_host_2g";
                break;
            case 2:
                attrStr = "get {wireless [wlan_host_2g [wlan_host_5g";
                break;
            case 3:
                attrStr = "get {wireless [wlan_host_2g [wlan_host_5g_1 [wlan_host_5g_4";
                break;
            case 4:
                attrStr = "get {wireless [wlan_host_2g [wlan_host_5g [wlan_bs";
                break;
            case 5:
                attrStr = "get {wireless [wlan_host_2g [wlan_host_5g_1 [wlan_host_5g_4 [wlan_bs";
                break;
            default:
                attrStr = "";
                break;
        }
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryWlanHost2g() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {wireless [wlan_host_2g", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryWlanConfig2g5g() {
        String attrStr = "get {wireless "
                + "[wlan_host_2g "
                + "[wlan_host_5g";
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryWlanConfig2g5gBs() {
        String attrStr = "get {wireless "
                + "[wlan_host_2g "
                + "[wlan_host_5g "
                + "[wlan_bs";
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryWlanConfig2g5g1And5g4() {
        String attrStr = "get {wireless "
                + "[wlan_host_2g "
                + "[wlan_host_5g_1 [wlan_host_5g_4";
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryWlanConfig2g5g1And5g4Bs() {
        String attrStr = "get {wireless "
                + "[wlan_host_2g "
                + "[wlan_host_5g_1 [wlan_host_5g_4 "
                + "[wlan_bs";
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryWlanWds2g5g() {
        String attrStr = "get {wireless "
                + "[wlan_wds_2g "
                + "[wlan_wds_5g";
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryWlanWds2g5g1And5g4() {
        String attrStr = "get {wireless "
                + "[wlan_wds_2g "
                + "[wlan_wds_5g_1 [wlan_wds_5g_4";
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * isRegion2 adds wifi_switch to the 2.4G, 5G and band steering sections.
     */
    public static int queryWlanBsSwitch(boolean isRegion2) {
        String attrStr;
        if (isRegion2) {
            attrStr = "get {wireless "
                    + "[wlan_host_2g "
                    + "[wlan_host_5g "
                    + "[wlan_bs "
                    + "[wifi_switch";
        } else {
            attrStr = "get {wireless "
                    + "[wlan_host_2g "
                    + "[wlan_host_5g "
                    + "[wlan_bs";
        }
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Split-5G form of queryWlanBsSwitch.
     */
    public static int queryWlanWithBsSwitch(boolean isRegion2) {
        String attrStr;
        if (isRegion2) {
            attrStr = "get {wireless "
                    + "[wlan_host_2g "
                    + "[wlan_host_5g_1 "
                    + "[wlan_host_5g_4 "
                    + "[wlan_bs "
                    + "[wifi_switch";
        } else {
            attrStr = "get {wireless "
                    + "[wlan_host_2g "
                    + "[wlan_host_5g_1 "
                    + "[wlan_host_5g_4 "
                    + "[wlan_bs";
        }
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Split-5G hosts without band steering, plus wifi_switch when isRegion2 is true.
     */
    public static int queryWlanHostSwitchWithFlag(boolean isRegion2) {
        String attrStr;
        if (isRegion2) {
            attrStr = "get {wireless "
                    + "[wlan_host_2g "
                    + "[wlan_host_5g_1 "
                    + "[wlan_host_5g_4 "
                    + "[wifi_switch";
        } else {
            attrStr = "get {wireless "
                    + "[wlan_host_2g "
                    + "[wlan_host_5g_1 "
                    + "[wlan_host_5g_4";
        }
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryWlanHost2gSwitch(boolean isRegion2) {
        String attrStr;
        if (isRegion2) {
            attrStr = "get {wireless "
                    + "[wlan_host_2g "
                    + "[wifi_switch";
        } else {
            attrStr = "get {wireless "
                    + "[wlan_host_2g";
        }
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryWlanHost5gSwitch(boolean isRegion2) {
        String attrStr;
        if (isRegion2) {
            attrStr = "get {wireless "
                    + "[wlan_host_2g "
                    + "[wlan_host_5g "
                    + "[wifi_switch";
        } else {
            attrStr = "get {wireless "
                    + "[wlan_host_2g "
                    + "[wlan_host_5g";
        }
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Requests the guest and game sections that setWirelessConfig writes on range-2 devices.
     */
    public static int queryWlanBandGuestGame() {
        String attrStr;
        attrStr = "get {wireless "
                + "[wlan_band_guest "
                + "[wlan_band_game";
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Tests the same hex bit masks as setWlanWdsEnable for the 5G sections. The 2.4G dhcpc section
     * is always requested, without checking 0x1. Example: 0x1001 requests 2.4G and 5g_4.
     */
    public static int queryWdsDhcpcStatus(int flagBefore) {
        String attrStr = "get {wireless "
                + "[wlan_wds_2g_dhcpc";
        if ((flagBefore & 0x10) > 0) {
            attrStr += " [wlan_wds_5g_dhcpc";
        }
        if ((flagBefore & 0x100) > 0) {
            attrStr += " [wlan_wds_5g_1_dhcpc";
        }
        if ((flagBefore & 0x1000) > 0) {
            attrStr += " [wlan_wds_5g_4_dhcpc";
        }
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * flagBefore has its own mapping: 1 gives 2.4G only, 2 adds 5G, and any other value adds 5g_1
     * and 5g_4. isWan2 chooses which WAN's status and protocol sections lead the request.
     */
    public static int queryWdsStatusByType(int flagBefore, boolean isWan2) {
        String attrStr;
        if (flagBefore == 1) {
            attrStr = (isWan2 ? "get {network [wan_status_2 [lan {protocol [wan_2 [dhcp_2 [static_2 [pppoe_2 "
                    : "get {network [wan_status [lan {protocol [wan [dhcp [static [pppoe ")
                    + "{wireless "
                    + "[wlan_wds_2g";
        } else if (flagBefore == 2) {
            attrStr = (isWan2 ? "get {network [wan_status_2 [lan {protocol [wan_2 [dhcp_2 [static_2 [pppoe_2 "
                    : "get {network [wan_status [lan {protocol [wan [dhcp [static [pppoe ")
                    + "{wireless "
                    + "[wlan_wds_2g"
                    + " [wlan_wds_5g";
        } else {
            attrStr = (isWan2 ? "get {network [wan_status_2 [lan {protocol [wan_2 [dhcp_2 [static_2 [pppoe_2 "
                    : "get {network [wan_status [lan {protocol [wan [dhcp [static [pppoe ")
                    + "{wireless "
                    + "[wlan_wds_2g"
                    + " [wlan_wds_5g_1 [wlan_wds_5g_4";
        }
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryWanPortDetectConfig() {
        String attrStr = "get {wan_port_detect [config";
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int loadWanSync() {
        // The double-WAN switch and the fixed WAN ports are read back together.
        String attrStr = "get {wan_sync [config {wan_port_detect [config";
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int resetRelayRefreshed() {
        // 0 clears the router's relay refreshed flag.
        MainApplication.getRouterComm().setSlpIntValue("wireless", "wds_relay", "refreshed", 0);
        int ec = MainApplication.getRouterComm().callSlpMethod("set {wireless [wds_relay (refreshed", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryLteInfo4g() {
        String attrStr = "get {lte_manager [info_base [info_4g";
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryDeviceInfo() {
        String attrStr = "get {device_info [info";
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Combines the function query sent after login with device_info info and network lan, the
     * sections getLocalWifiSon reads, in one request.
     */
    public static int queryDeviceInfoLan() {
        String attrStr = "get {function [" + ConfigKeys.moduleSpecName + " {device_info [info {network [lan";
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Requests udhcpd together with network lan, the sections setDhcpdConfig and the LAN writers
     * change.
     */
    public static int queryDhcpdConfig() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {dhcpd [udhcpd {network [lan", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryNetworkLan() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {network [lan", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryLanDhcpcStatus() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {network [lan_dhcpc_status", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryPortManageMwan() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {port_manage [mwan", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Requests the section getConnectedExtenderList reads.
     */
    public static int queryConnectedExt() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {hyfi [connected_ext", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryHnatMain() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {hnat [main", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Requests the section getNasMountInfoList reads.
     */
    public static int queryNasMountInfo() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {nas [mount_info", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * Requests the two sections getFtpConfig and getNasSecurityConfig read.
     */
    public static int queryFtpAndNasSecurity() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {ftp [ftpd {nas [security_1", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryCloudClientInfo() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {cloud_status [client_info", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryCloudStatusLan() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {cloud_config [device_status {cloud_status [client_info {network [lan", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryCloudFwVersion() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {cloud_status [check_fw_ver", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int querySpeedTestCapability() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {speedtest [capability", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryBridgeStatus() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {network [bridge_status", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryElinkStatus() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {elink [status", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * custom_wireless counterpart of queryWifiSwitch, matching the section setCustomWifiSwitch
     * writes.
     */
    public static int queryCustomWifiSwitch() {
        String attrStr = "get {custom_wireless [wifi_switch";
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryWifiSwitch() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {wireless [wifi_switch", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryMassiveStaCapacity() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {network [massive_sta_capacity", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryWanStatus() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {network [wan_status", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryWanProtocol() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {protocol [wan", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int querySysRuntime() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {system [runtime", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryWiredExtenderStatus() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {wired_extender [status", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryWlanWds2g() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {wireless [wlan_wds_2g", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * wdsType 1 or 2 adds wlan_wds_5g, and 3 or 4 adds the split sections; other values request
     * 2.4G only.
     */
    public static int queryWlanWdsByMode(int wdsType) {
        String attrStr = "get {wireless [wlan_wds_2g";
        switch (wdsType) {
            case 1:
            case 2:
                attrStr += " [wlan_wds_5g";
                break;
            case 3:
            case 4:
                attrStr += " [wlan_wds_5g_1 [wlan_wds_5g_4";
                break;
        }
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    public static int queryHostsLimitTime() {
        int ec = MainApplication.getRouterComm().callSlpMethod("get {hosts_info [limit_time", 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

    /**
     * The first matching case wins. isSwitchChecked picks the split-5G layout, with wlan_bs added
     * when isBsSwitch2 is true. Failing that, isRegion2 picks 2.4G plus 5G under the same wlan_bs
     * rule. With neither, only 2.4G is requested. guest_network guest_2g is requested in every
     * case.
     */
    public static int queryWlanStatusByFlags(boolean isSwitchChecked, boolean isRegion2, boolean isBsSwitch2) {
        String attrStr;
        if (isSwitchChecked && isBsSwitch2) {
            attrStr = "get {wireless [wlan_bs [wlan_host_2g [wlan_host_5g_1 [wlan_host_5g_4 {guest_network [guest_2g";
        } else if (isSwitchChecked && !isBsSwitch2) {
            attrStr = "get {wireless [wlan_host_2g [wlan_host_5g_1 [wlan_host_5g_4 {guest_network [guest_2g";
        } else if (isRegion2 && isBsSwitch2) {
            attrStr = "get {wireless [wlan_bs [wlan_host_2g [wlan_host_5g {guest_network [guest_2g";
        } else if (isRegion2 && !isBsSwitch2) {
            attrStr = "get {wireless [wlan_host_2g [wlan_host_5g {guest_network [guest_2g";
        } else {
            attrStr = "get {wireless [wlan_host_2g {guest_network [guest_2g";
        }
        int ec = MainApplication.getRouterComm().callSlpMethod(attrStr, 10);
        LogUtil.debug("ec:" + ec);
        return ec;
    }

}
