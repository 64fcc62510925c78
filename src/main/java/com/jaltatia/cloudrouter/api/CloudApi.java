/*
 * Wraps the app's cloud calls and a few router calls in static methods. The cloud methods write
 * each input onto the shared engine from MainApplication.getRouterComm() under a command name, run
 * that command, log and return its ec, and leave any outputs on the engine. A reader such as
 * parseDeviceList therefore has to run after its command and before the next call with the same
 * command name replaces those outputs. getAllRouterDevices pages through the list by alternating
 * getDeviceListByPage and parseDeviceList, keeping only router entries. The HyFi and wireless
 * methods build request maps and hand them to FirmwareApi, whose callback gets the router's reply.
 */
package com.jaltatia.cloudrouter.api;

import android.app.Activity;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.bean.CloudDeviceInfoBean;
import com.jaltatia.cloudrouter.bean.WirelessBean;
import com.jaltatia.cloudrouter.entity.CloudRequstHashMap;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 云接口的bridge层,实现云操作请使用这个类
 */
public class CloudApi {

    // Models that are handled as wireless routers whatever device type the cloud reports
    private static boolean isSupportedRouterModel(String deviceModel, String deviceHwVer) {
        // The list is rebuilt on each call, and each entry joins a model and a hardware version
        // with one space, the same form as the key built below.
        final List<String> list = Arrays.asList(
                "TL-R480GPQ-AC 1.0",
                "TL-R488GPM-AC 1.0",
                "TL-R488GPQ-AC 1.0",
                "TL-R488PM-AC 1.0",
                "TL-R498GPM-AC 1.0",
                "TL-R470GP-AC 2.0");

        // The match is exact and case-sensitive. Model "TL-R470GP-AC" with hardware version "2.0"
        // gives "TL-R470GP-AC 2.0" and matches, but the same model with "1.0" does not. A null
        // model or version becomes the text "null", so it never matches.
        return list.contains(deviceModel + " " + deviceHwVer);
    }

    /**
     * Each call sets named parameters on the shared cloud engine under the command name, then runs
     * callCloudMethod with a descriptor: "in" lists inputs, "out" lists outputs, and "[" marks a list. The
     * returned ec is the only result given back. A nonzero ec is treated as failure elsewhere.
     * Output values stay on the engine for the caller to read.
     */
    public static int fetchFeedback(String appName, int start, int limit, int backward) {
        // The four arguments fill the four inputs of the descriptor below. The fbMsgs list, with
        // msg, from and time for each entry, stays on the engine for the caller to read.
        MainApplication.getRouterComm().setCloudStringValue("fetchFeedback", "appName", appName);
        MainApplication.getRouterComm().setCloudIntValue("fetchFeedback", "start", start);
        MainApplication.getRouterComm().setCloudIntValue("fetchFeedback", "limit", limit);
        MainApplication.getRouterComm().setCloudIntValue("fetchFeedback", "backward", backward);

        int ec = MainApplication.getRouterComm()
                .callCloudMethod("fetchFeedback in (appName (start (limit (backward out [fbMsgs (msg (from (time",
                        5);
        LogUtil.debug("ec: " + ec);

        return ec;
    }

    /**
     * Despite the name, this returns only the ec. The unread count is left on the engine under
     * checkUnreadFeedback for the caller to read.
     */
    public static int getUnreadFeedbackCount(String appName) {
        MainApplication.getRouterComm().setCloudStringValue("checkUnreadFeedback", "appName", appName);

        int ec = MainApplication.getRouterComm()
                .callCloudMethod("checkUnreadFeedback in (appName out (unread", 10);
        LogUtil.debug("ec: " + ec);

        return ec;
    }

    public static int uploadFeedback(String appName, String msg, String deviceModel,
            String deviceHwVer, String fwVer, String phoneNumber, String platform,
            String platformVer, String appVer) {
        MainApplication.getRouterComm().setCloudStringValue("uploadFeedback", "appName", appName);
        MainApplication.getRouterComm().setCloudStringValue("uploadFeedback", "msg", msg);
        MainApplication.getRouterComm().setCloudStringValue("uploadFeedback", "deviceModel", deviceModel);
        MainApplication.getRouterComm().setCloudStringValue("uploadFeedback", "deviceHwVer", deviceHwVer);
        MainApplication.getRouterComm().setCloudStringValue("uploadFeedback", "fwVer", fwVer);
        // phoneNumber is optional. When it is null it is not written, though the descriptor still
        // lists it as an input.
        if (phoneNumber != null) {
            MainApplication.getRouterComm().setCloudStringValue("uploadFeedback", "phoneNumber", phoneNumber);
        }

        MainApplication.getRouterComm().setCloudStringValue("uploadFeedback", "platform", platform);
        MainApplication.getRouterComm().setCloudStringValue("uploadFeedback", "platformVer", platformVer);
        MainApplication.getRouterComm().setCloudStringValue("uploadFeedback", "appVer", appVer);

        int ec = MainApplication.getRouterComm()
                .callCloudMethod("uploadFeedback in (appName (msg (deviceModel (deviceHwVer (fwVer (phoneNumber (platform (platformVer (appVer",
                        5);
        LogUtil.debug("ec: " + ec);
        return ec;
    }

    public static int getRegVerifyCode(String cloudUserName, int accountType) {
        MainApplication.getRouterComm().setCloudStringValue("getRegVeriCode", "cloudUserName", cloudUserName);
        MainApplication.getRouterComm().setCloudIntValue("getRegVeriCode", "accountType", accountType);

        int ec = MainApplication.getRouterComm()
                .callCloudMethod("getRegVeriCode in (cloudUserName (accountType", 5);

        LogUtil.debug("ec: " + ec);

        return ec;
    }

    public static int checkRegVerifyCode(String cloudUserName, String veriCode) {
        MainApplication.getRouterComm().setCloudStringValue("checkRegVeriCode", "cloudUserName", cloudUserName);
        MainApplication.getRouterComm().setCloudStringValue("checkRegVeriCode", "veriCode", veriCode);

        int ec = MainApplication.getRouterComm()
                .callCloudMethod("checkRegVeriCode in (cloudUserName (veriCode", 5);

        LogUtil.debug("ec: " + ec);

        return ec;
    }

    public static int registerAccount(String cloudUserName, String cloudPassword, String veriCode,
            int accountType) {
        MainApplication.getRouterComm().setCloudStringValue("register", "cloudUserName", cloudUserName);
        MainApplication.getRouterComm().setCloudStringValue("register", "cloudPassword", cloudPassword);
        MainApplication.getRouterComm().setCloudStringValue("register", "veriCode", veriCode);
        MainApplication.getRouterComm().setCloudIntValue("register", "accountType", accountType);

        int ec = MainApplication.getRouterComm()
                .callCloudMethod("register in (cloudUserName (cloudPassword (veriCode (accountType",
                        5);
        LogUtil.debug("ec: " + ec);

        return ec;
    }

    public static int logoutAccount(String cloudUserName) {
        MainApplication.getRouterComm().setCloudStringValue("logout", "cloudUserName", cloudUserName);

        int ec = MainApplication.getRouterComm()
                .callCloudMethod("logout in (cloudUserName", 10);
        LogUtil.debug("ec: " + ec);

        return ec;
    }

    public static int loginAccount(String cloudUserName, String cloudPassword, String appType,
            String terminalUUID) {
        MainApplication.getRouterComm().setCloudStringValue("login", "cloudUserName", cloudUserName);
        MainApplication.getRouterComm().setCloudStringValue("login", "cloudPassword", cloudPassword);
        MainApplication.getRouterComm().setCloudStringValue("login", "appType", appType);
        MainApplication.getRouterComm().setCloudStringValue("login", "terminalUUID", terminalUUID);

        // On success the token output is left on the engine under the login command, and
        // loginWithToken takes such a token back as an input.
        int ec = MainApplication.getRouterComm()
                .callCloudMethod("login in (cloudUserName (cloudPassword (appType (terminalUUID out (token",
                        10);
        LogUtil.debug("ec: " + ec);

        return ec;
    }

    /**
     * This uses the same login command name as loginAccount, but its descriptor declares only
     * cloudUserName and token as inputs and has no outputs.
     */
    public static int loginWithToken(String cloudUserName, String token) {
        MainApplication.getRouterComm().setCloudStringValue("login", "cloudUserName", cloudUserName);
        MainApplication.getRouterComm().setCloudStringValue("login", "token", token);

        int ec = MainApplication.getRouterComm()
                .callCloudMethod("login in (cloudUserName (token", 5);
        LogUtil.debug("ec: " + ec);

        return ec;
    }

    public static int getResetPasswordVerifyCode(String cloudUserName, int accountType) {
        MainApplication.getRouterComm().setCloudStringValue("getResetPasswordVeriCode", "cloudUserName", cloudUserName);
        MainApplication.getRouterComm().setCloudIntValue("getResetPasswordVeriCode", "accountType", accountType);

        int ec = MainApplication.getRouterComm()
                .callCloudMethod("getResetPasswordVeriCode in (cloudUserName (accountType",
                        5);
        LogUtil.debug("ec: " + ec);

        return ec;
    }

    public static int checkResetPasswordVerifyCode(String cloudUserName, String veriCode) {
        MainApplication.getRouterComm().setCloudStringValue("checkResetPasswordVeriCode", "cloudUserName", cloudUserName);
        MainApplication.getRouterComm().setCloudStringValue("checkResetPasswordVeriCode", "veriCode", veriCode);

        int ec = MainApplication.getRouterComm()
                .callCloudMethod("checkResetPasswordVeriCode in (cloudUserName (veriCode", 5);
        LogUtil.debug("ec: " + ec);

        return ec;
    }

    public static int resetCloudPassword(String cloudUserName, String cloudPassword,
            String veriCode, int accountType) {
        MainApplication.getRouterComm().setCloudStringValue("resetCloudPassword", "cloudUserName", cloudUserName);
        MainApplication.getRouterComm().setCloudStringValue("resetCloudPassword", "cloudPassword", cloudPassword);
        MainApplication.getRouterComm().setCloudStringValue("resetCloudPassword", "veriCode", veriCode);
        MainApplication.getRouterComm().setCloudIntValue("resetCloudPassword", "accountType", accountType);

        int ec = MainApplication.getRouterComm()
                .callCloudMethod("resetCloudPassword in (cloudUserName (cloudPassword (veriCode (accountType",
                        5);
        LogUtil.debug("ec: " + ec);

        return ec;
    }

    public static int modifyCloudPassword(String cloudUserName, String oldCloudPassword,
            String newCloudPassword, String newCloudPassword2) {
        MainApplication.getRouterComm().setCloudStringValue("modifyCloudPassword", "cloudUserName", cloudUserName);
        MainApplication.getRouterComm().setCloudStringValue("modifyCloudPassword", "oldCloudPassword", oldCloudPassword);
        MainApplication.getRouterComm().setCloudStringValue("modifyCloudPassword", "newCloudPassword", newCloudPassword);
        // Both new-password fields are sent as given; this method does not compare
        // newCloudPassword with newCloudPassword2.
        MainApplication.getRouterComm().setCloudStringValue("modifyCloudPassword", "newCloudPassword2", newCloudPassword2);

        int ec = MainApplication.getRouterComm()
                .callCloudMethod("modifyCloudPassword in (cloudUserName (oldCloudPassword (newCloudPassword (newCloudPassword2",
                        5);
        LogUtil.debug("ec: " + ec);

        return ec;
    }

    public static int setDeviceAlias(String deviceId, String alias) {
        MainApplication.getRouterComm().setCloudStringValue("setAlias", "deviceId", deviceId);
        MainApplication.getRouterComm().setCloudStringValue("setAlias", "alias", alias);

        int ec = MainApplication.getRouterComm()
                .callCloudMethod("setAlias in (deviceId (alias", 10);
        LogUtil.debug("ec: " + ec);

        return ec;
    }

    public static int unbindDevice(String deviceId, String cloudUserName) {
        MainApplication.getRouterComm().setCloudStringValue("unbindDevice", "cloudUserName", cloudUserName);
        MainApplication.getRouterComm().setCloudStringValue("unbindDevice", "deviceId", deviceId);

        int ec = MainApplication.getRouterComm()
                .callCloudMethod("unbindDevice in (deviceId (cloudUserName", 10);
        LogUtil.debug("ec: " + ec);

        return ec;
    }

    /**
     * infoList is the output and must not be null, because every page's routers are appended to
     * it. It is emptied first, so a failure partway leaves only the pages fetched before the
     * failing one.
     */
    public static int getAllRouterDevices(String protocol, ArrayList<String> deviceTypeList,
            ArrayList<CloudDeviceInfoBean> infoList) {
        int ec;

        if (infoList != null) {
            infoList.clear();
        }

        // Page through the device list until all of it has been fetched
        int limit = 20;
        // totalNum is read again after each page, so the loop follows the count the cloud reported
        // last. With totalNum 45 and limit 20, pages are fetched at index 0, 20 and 40, and the
        // loop stops once currentIndex reaches 60. With totalNum 0, one page is still fetched
        // before the loop stops.
        int totalNum, currentIndex = 0;
        do {
            ec = getDeviceListByPage(protocol, deviceTypeList, currentIndex, limit);
            LogUtil.debug("ec: " + ec);
            if (ec != 0) {
                // On the first failing page the method returns at once, without parsing that page,
                // so its ec reaches the caller.
                return ec;
            }

            // parseDeviceList drops entries that are not routers, so infoList can end up shorter
            // than totalNum.
            infoList.addAll(parseDeviceList());
            totalNum = MainApplication.getRouterComm().getCloudIntValue("getDeviceListByPage", "totalNum").getIntValue();
            currentIndex += limit;
        } while (currentIndex < totalNum);

        return ec;
    }

    public static int getDeviceListByPage(String protocol, ArrayList<String> deviceTypeList,
            int index, int limit) {
        // Optional parameters
        if (protocol != null) {
            MainApplication.getRouterComm().setCloudStringValue("getDeviceListByPage", "protocol", protocol);
        }

        // Optional parameters
        if (deviceTypeList != null && deviceTypeList.size() > 0) {
            // Each requested type is written into the deviceTypeList array at its own index. For a
            // null or empty list nothing is written for this input.
            for (int i = 0; i < deviceTypeList.size(); ++i) {
                MainApplication.getRouterComm().setCloudStringValueAt("getDeviceListByPage", "deviceTypeList", i,
                        deviceTypeList.get(i).toString());
            }
        }

        MainApplication.getRouterComm().setCloudIntValue("getDeviceListByPage", "index", index);
        MainApplication.getRouterComm().setCloudIntValue("getDeviceListByPage", "limit", limit);

        // The outputs totalNum, currentIndex and the deviceList entries stay on the engine.
        // getAllRouterDevices reads totalNum, and parseDeviceList reads the entries.
        int ec = MainApplication.getRouterComm()
                .callCloudMethod("getDeviceListByPage in (protocol (deviceTypeList (index (limit out (totalNum (currentIndex [deviceList (deviceId (status (deviceName (deviceType (alias (deviceMac (hwId (deviceModel (deviceHwVer (fwId (fwVer",
                        10);
        LogUtil.debug("ec: " + ec);
        return ec;
    }

    /**
     * Sends this app's package name, its version code, the platform "ANDROID" and the formatted OS
     * version. The outputs versionCode, versionName, versionLog and appUrl are left on the engine
     * for the caller.
     */
    public static int getNewestAppVersion() {
        MainApplication.getRouterComm().setCloudStringValue("getNewestAppVersionWithPlatform", "appPackageName",
                "com.jaltatia.cloudrouter");
        MainApplication.getRouterComm().setCloudIntValue("getNewestAppVersionWithPlatform", "currentVersionCode",
                AppUtil.getAppVersionCode(MainApplication.getAppContext()));
        MainApplication.getRouterComm().setCloudStringValue("getNewestAppVersionWithPlatform", "platform",
                "ANDROID");
        MainApplication.getRouterComm().setCloudStringValue("getNewestAppVersionWithPlatform", "platformVersion",
                AppUtil.formatVersion(AppUtil.getOsVersion()));

        int ec = MainApplication.getRouterComm()
                .callCloudMethod("getNewestAppVersionWithPlatform in (appPackageName (currentVersionCode (platform (platformVersion out (versionCode (versionName (versionLog (appUrl",
                        5);
        LogUtil.debug("ec: " + ec);

        return ec;
    }

    /**
     * Reads the deviceList left by the most recent getDeviceListByPage call and makes no cloud
     * call of its own, so it must follow that call.
     */
    public static ArrayList<CloudDeviceInfoBean> parseDeviceList() {
        ArrayList<CloudDeviceInfoBean> bean = new ArrayList<CloudDeviceInfoBean>();

        String deviceType;
        // The number of entries is taken from how many deviceId values the list holds, and every
        // other field of an entry is read at the same index i.
        int count = MainApplication.getRouterComm().getCloudNumInstanceForProperty("getDeviceListByPage", "deviceId");
        for (int i = 0; i < count; ++i) {
            // The reported type is read before any other field, so entries that fail the router
            // check below cost only this one read.
            deviceType = MainApplication.getRouterComm().getCloudStringValueAt("getDeviceListByPage", "deviceType", i)
                    .getStringValue();
            // Parse all of the router devices info in the device list.
            if (deviceType.equals("WIRELESSROUTER")
                    || deviceType.equals("SMARTROUTER")
                    || deviceType.equals("SMBROUTER")
                    || deviceType.equals("SMBWIRELESSROUTER")) {
                CloudDeviceInfoBean deviceInfo = new CloudDeviceInfoBean();

                deviceInfo.deviceId = MainApplication.getRouterComm()
                        .getCloudStringValueAt("getDeviceListByPage", "deviceId", i).getStringValue();
                deviceInfo.status = MainApplication.getRouterComm()
                        .getCloudIntValueAt("getDeviceListByPage", "status", i)
                        .getIntValue();
                deviceInfo.deviceName = MainApplication.getRouterComm()
                        .getCloudStringValueAt("getDeviceListByPage", "deviceName", i).getStringValue();
                deviceInfo.alias = MainApplication.getRouterComm()
                        .getCloudStringValueAt("getDeviceListByPage", "alias", i).getStringValue();
                // The MAC arrives as a long and is turned into text by AppUtil.formatMacAddress.
                deviceInfo.deviceMac = AppUtil.formatMacAddress(MainApplication.getRouterComm()
                        .getCloudLongValueAt("getDeviceListByPage", "deviceMac", i).getLongValue());
                deviceInfo.hwId = MainApplication.getRouterComm()
                        .getCloudStringValueAt("getDeviceListByPage", "hwId", i).getStringValue();
                deviceInfo.deviceModel = MainApplication.getRouterComm()
                        .getCloudStringValueAt("getDeviceListByPage", "deviceModel", i).getStringValue();
                deviceInfo.deviceHwVer = MainApplication.getRouterComm()
                        .getCloudStringValueAt("getDeviceListByPage", "deviceHwVer", i)
                        .getStringValue();
                deviceInfo.fwId = MainApplication.getRouterComm()
                        .getCloudStringValueAt("getDeviceListByPage", "fwId", i).getStringValue();
                deviceInfo.fwVer = MainApplication.getRouterComm()
                        .getCloudStringValueAt("getDeviceListByPage", "fwVer", i).getStringValue();

                // Listed models are stored as WIRELESSROUTER whatever router type they passed the
                // filter with. For example, an SMBROUTER entry with model TL-R488PM-AC and
                // hardware 1.0 is kept as WIRELESSROUTER. A listed model reported with a type
                // outside the four above is still skipped.
                if (isSupportedRouterModel(deviceInfo.deviceModel, deviceInfo.deviceHwVer)) {
                    deviceInfo.deviceType = "WIRELESSROUTER";
                } else {
                    deviceInfo.deviceType = deviceType;
                }
                bean.add(deviceInfo);
            }
        }

        return bean;
    }

    /*
     * HyFi (powerline) extenders. These go to the router's JSON API like FirmwareApi's requests,
     * and hand the replied section to an AbstractApiCallback on a pool thread.
     */

    /** Starts the router's scan for extenders: {"hyfi":{"start_scan_ext":null},"method":"do"}. */
    public static void startHyfiSearch(Activity activity, boolean showDlg, String tip, ApiCallback callback) {
        FirmwareApi.request(activity, showDlg, tip, "do", "hyfi", "start_scan_ext", null, null, callback);
    }

    /** Connects found extenders by idx: {"hyfi":{"add_ext":{"idx":[...]}},"method":"do"}. */
    public static void addHyfiExtenders(Activity activity, boolean showDlg, String tip, List<String> idxList, ApiCallback callback) {
        CloudRequstHashMap ext = new CloudRequstHashMap();
        // Here idx carries the whole list, so one request can add several extenders. deleteHyfi
        // and setHyfiName send a single idx string instead.
        ext.put("idx", idxList);
        FirmwareApi.request(activity, showDlg, tip, "do", "hyfi", "add_ext", ext, null, callback);
    }

    /** The connected extenders' table (hyfi connected_ext); free rows come back as null. */
    public static void getHyfiList(Activity activity, boolean showDlg, String tip, ApiCallback callback) {
        FirmwareApi.get(activity, showDlg, tip, "hyfi", "connected_ext", callback);
    }

    /** The powerline's state (hyfi plc, plc_enable 1 when on). */
    public static void getHyfiStatus(Activity activity, boolean showDlg, String tip, ApiCallback callback) {
        FirmwareApi.get(activity, showDlg, tip, "hyfi", "plc", callback);
    }

    /** Removes a connected extender: {"hyfi":{"del_ext":{"idx":idx}},"method":"do"}. */
    public static void deleteHyfi(Activity activity, boolean showDlg, String tip, String idx, ApiCallback callback) {
        CloudRequstHashMap ext = new CloudRequstHashMap();
        ext.put("idx", idx);
        FirmwareApi.request(activity, showDlg, tip, "do", "hyfi", "del_ext", ext, null, callback);
    }

    /** Renames a connected extender: {"hyfi":{"set_ext_name":{"idx":idx,"name":name}},"method":"do"}. */
    public static void setHyfiName(Activity activity, boolean showDlg, String tip, String idx, String name, ApiCallback callback) {
        CloudRequstHashMap ext = new CloudRequstHashMap();
        ext.put("idx", idx);
        ext.put("name", name);
        FirmwareApi.request(activity, showDlg, tip, "do", "hyfi", "set_ext_name", ext, null, callback);
    }

    /**
     * Extenders join over the 2.4 GHz Wi-Fi, so adding one starts by reading that band
     * (wireless wlan_host_2g); the callback gets the wireless module.
     */
    public static void requestAddHyfi(Activity activity, boolean showDlg, String tip, ApiCallback callback) {
        // Unlike setWireless, which passes the band's values, this passes "name" with
        // "wlan_host_2g" to say which section to read.
        FirmwareApi.request(activity, showDlg, tip, "get", "wireless", "name", "wlan_host_2g", null, callback);
    }

    /** Saves the 2.4 GHz band of config (set wireless wlan_host_2g). */
    public static void setWireless(Activity activity, boolean showDlg, String tip, WirelessBean config, ApiCallback callback) {
        // Only the wlan_host_2g field of config is sent.
        FirmwareApi.request(activity, showDlg, tip, "set", "wireless", "wlan_host_2g", config.wlan_host_2g, null, callback);
    }
}
