package com.jaltatia.cloudrouter.api;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.bean.CloudDeviceInfoBean;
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
        // Entries are "model hwVer" joined by one space. Model "TL-R480GPQ-AC" with hwVer "1.0"
        // matches; "1.1" does not. The match is exact and case-sensitive.
        final List<String> list = Arrays.asList(
                "TL-R480GPQ-AC 1.0",
                "TL-R488GPM-AC 1.0",
                "TL-R488GPQ-AC 1.0",
                "TL-R488PM-AC 1.0",
                "TL-R498GPM-AC 1.0",
                "TL-R470GP-AC 2.0");

        return list.contains(deviceModel + " " + deviceHwVer);
    }

    /**
     * Each call sets named parameters on the shared cloud engine under the command name, then runs
     * execute with a descriptor: "in" lists inputs, "out" lists outputs, and "[" marks a list. The
     * returned ec is the only result given back. A nonzero ec is treated as failure elsewhere.
     * Output values stay on the engine for the caller to read.
     */
    public static int fetchFeedback(String appName, int start, int limit, int backward) {
        MainApplication.getCloudEngine().setStringParam("fetchFeedback", "appName", appName);
        MainApplication.getCloudEngine().setIntParam("fetchFeedback", "start", start);
        MainApplication.getCloudEngine().setIntParam("fetchFeedback", "limit", limit);
        MainApplication.getCloudEngine().setIntParam("fetchFeedback", "backward", backward);

        // The fbMsgs list (msg, from, time) is read from the engine after this call and is not
        // returned here.
        int ec = MainApplication.getCloudEngine()
                .execute("fetchFeedback in (appName (start (limit (backward out [fbMsgs (msg (from (time",
                        5);
        LogUtil.d("ec: " + ec);

        return ec;
    }

    public static int getUnreadFeedbackCount(String appName) {
        MainApplication.getCloudEngine().setStringParam("checkUnreadFeedback", "appName", appName);

        int ec = MainApplication.getCloudEngine()
                .execute("checkUnreadFeedback in (appName out (unread", 10);
        LogUtil.d("ec: " + ec);

        return ec;
    }

    public static int uploadFeedback(String appName, String msg, String deviceModel,
            String deviceHwVer, String fwVer, String phoneNumber, String platform,
            String platformVer, String appVer) {
        MainApplication.getCloudEngine().setStringParam("uploadFeedback", "appName", appName);
        MainApplication.getCloudEngine().setStringParam("uploadFeedback", "msg", msg);
        MainApplication.getCloudEngine().setStringParam("uploadFeedback", "deviceModel", deviceModel);
        MainApplication.getCloudEngine().setStringParam("uploadFeedback", "deviceHwVer", deviceHwVer);
        MainApplication.getCloudEngine().setStringParam("uploadFeedback", "fwVer", fwVer);
        // phoneNumber is the only optional argument here. It is left unset instead of being passed
        // as null.
        if (phoneNumber != null) {
            MainApplication.getCloudEngine().setStringParam("uploadFeedback", "phoneNumber", phoneNumber);
        }

        MainApplication.getCloudEngine().setStringParam("uploadFeedback", "platform", platform);
        MainApplication.getCloudEngine().setStringParam("uploadFeedback", "platformVer", platformVer);
        MainApplication.getCloudEngine().setStringParam("uploadFeedback", "appVer", appVer);

        int ec = MainApplication.getCloudEngine()
                .execute("uploadFeedback in (appName (msg (deviceModel (deviceHwVer (fwVer (phoneNumber (platform (platformVer (appVer",
                        5);
        LogUtil.d("ec: " + ec);
        return ec;
    }

    public static int getRegVerifyCode(String cloudUserName, int accountType) {
        MainApplication.getCloudEngine().setStringParam("getRegVeriCode", "cloudUserName", cloudUserName);
        MainApplication.getCloudEngine().setIntParam("getRegVeriCode", "accountType", accountType);

        int ec = MainApplication.getCloudEngine()
                .execute("getRegVeriCode in (cloudUserName (accountType", 5);

        LogUtil.d("ec: " + ec);

        return ec;
    }

    public static int checkRegVerifyCode(String cloudUserName, String veriCode) {
        MainApplication.getCloudEngine().setStringParam("checkRegVeriCode", "cloudUserName", cloudUserName);
        MainApplication.getCloudEngine().setStringParam("checkRegVeriCode", "veriCode", veriCode);

        int ec = MainApplication.getCloudEngine()
                .execute("checkRegVeriCode in (cloudUserName (veriCode", 5);

        LogUtil.d("ec: " + ec);

        return ec;
    }

    public static int registerAccount(String cloudUserName, String cloudPassword, String veriCode,
            int accountType) {
        MainApplication.getCloudEngine().setStringParam("register", "cloudUserName", cloudUserName);
        MainApplication.getCloudEngine().setStringParam("register", "cloudPassword", cloudPassword);
        MainApplication.getCloudEngine().setStringParam("register", "veriCode", veriCode);
        MainApplication.getCloudEngine().setIntParam("register", "accountType", accountType);

        int ec = MainApplication.getCloudEngine()
                .execute("register in (cloudUserName (cloudPassword (veriCode (accountType",
                        5);
        LogUtil.d("ec: " + ec);

        return ec;
    }

    public static int logoutAccount(String cloudUserName) {
        MainApplication.getCloudEngine().setStringParam("logout", "cloudUserName", cloudUserName);

        int ec = MainApplication.getCloudEngine()
                .execute("logout in (cloudUserName", 10);
        LogUtil.d("ec: " + ec);

        return ec;
    }

    public static int loginAccount(String cloudUserName, String cloudPassword, String appType,
            String terminalUUID) {
        MainApplication.getCloudEngine().setStringParam("login", "cloudUserName", cloudUserName);
        MainApplication.getCloudEngine().setStringParam("login", "cloudPassword", cloudPassword);
        MainApplication.getCloudEngine().setStringParam("login", "appType", appType);
        MainApplication.getCloudEngine().setStringParam("login", "terminalUUID", terminalUUID);

        // On success the session token is an output of this call and is read from the engine
        // afterwards.
        int ec = MainApplication.getCloudEngine()
                .execute("login in (cloudUserName (cloudPassword (appType (terminalUUID out (token",
                        10);
        LogUtil.d("ec: " + ec);

        return ec;
    }

    /**
     * This uses the same "login" command as loginAccount, with token in place of cloudPassword,
     * appType and terminalUUID.
     */
    public static int loginWithToken(String cloudUserName, String token) {
        MainApplication.getCloudEngine().setStringParam("login", "cloudUserName", cloudUserName);
        MainApplication.getCloudEngine().setStringParam("login", "token", token);

        int ec = MainApplication.getCloudEngine()
                .execute("login in (cloudUserName (token", 5);
        LogUtil.d("ec: " + ec);

        return ec;
    }

    public static int getResetPasswordVerifyCode(String cloudUserName, int accountType) {
        MainApplication.getCloudEngine().setStringParam("getResetPasswordVeriCode", "cloudUserName", cloudUserName);
        MainApplication.getCloudEngine().setIntParam("getResetPasswordVeriCode", "accountType", accountType);

        int ec = MainApplication.getCloudEngine()
                .execute("getResetPasswordVeriCode in (cloudUserName (accountType",
                        5);
        LogUtil.d("ec: " + ec);

        return ec;
    }

    public static int checkResetPasswordVerifyCode(String cloudUserName, String veriCode) {
        MainApplication.getCloudEngine().setStringParam("checkResetPasswordVeriCode", "cloudUserName", cloudUserName);
        MainApplication.getCloudEngine().setStringParam("checkResetPasswordVeriCode", "veriCode", veriCode);

        int ec = MainApplication.getCloudEngine()
                .execute("checkResetPasswordVeriCode in (cloudUserName (veriCode", 5);
        LogUtil.d("ec: " + ec);

        return ec;
    }

    public static int resetCloudPassword(String cloudUserName, String cloudPassword,
            String veriCode, int accountType) {
        MainApplication.getCloudEngine().setStringParam("resetCloudPassword", "cloudUserName", cloudUserName);
        MainApplication.getCloudEngine().setStringParam("resetCloudPassword", "cloudPassword", cloudPassword);
        MainApplication.getCloudEngine().setStringParam("resetCloudPassword", "veriCode", veriCode);
        MainApplication.getCloudEngine().setIntParam("resetCloudPassword", "accountType", accountType);

        int ec = MainApplication.getCloudEngine()
                .execute("resetCloudPassword in (cloudUserName (cloudPassword (veriCode (accountType",
                        5);
        LogUtil.d("ec: " + ec);

        return ec;
    }

    public static int modifyCloudPassword(String cloudUserName, String oldCloudPassword,
            String newCloudPassword, String newCloudPassword2) {
        MainApplication.getCloudEngine().setStringParam("modifyCloudPassword", "cloudUserName", cloudUserName);
        MainApplication.getCloudEngine().setStringParam("modifyCloudPassword", "oldCloudPassword", oldCloudPassword);
        MainApplication.getCloudEngine().setStringParam("modifyCloudPassword", "newCloudPassword", newCloudPassword);
        // Both new-password fields are passed to the cloud unchanged; nothing here compares them.
        MainApplication.getCloudEngine().setStringParam("modifyCloudPassword", "newCloudPassword2", newCloudPassword2);

        int ec = MainApplication.getCloudEngine()
                .execute("modifyCloudPassword in (cloudUserName (oldCloudPassword (newCloudPassword (newCloudPassword2",
                        5);
        LogUtil.d("ec: " + ec);

        return ec;
    }

    public static int setDeviceAlias(String deviceId, String alias) {
        MainApplication.getCloudEngine().setStringParam("setAlias", "deviceId", deviceId);
        MainApplication.getCloudEngine().setStringParam("setAlias", "alias", alias);

        int ec = MainApplication.getCloudEngine()
                .execute("setAlias in (deviceId (alias", 10);
        LogUtil.d("ec: " + ec);

        return ec;
    }

    public static int unbindDevice(String deviceId, String cloudUserName) {
        MainApplication.getCloudEngine().setStringParam("unbindDevice", "cloudUserName", cloudUserName);
        MainApplication.getCloudEngine().setStringParam("unbindDevice", "deviceId", deviceId);

        // The descriptor lists deviceId before cloudUserName, although they are set in the other
        // order. Parameters are keyed by name.
        int ec = MainApplication.getCloudEngine()
                .execute("unbindDevice in (deviceId (cloudUserName", 10);
        LogUtil.d("ec: " + ec);

        return ec;
    }

    /**
     * Only devices that parseDeviceList keeps end up in infoList, so its size can be below
     * totalNum. infoList must be non-null because every page is appended to it.
     */
    public static int getAllRouterDevices(String protocol, ArrayList<String> deviceTypeList,
            ArrayList<CloudDeviceInfoBean> infoList) {
        int ec;

        if (infoList != null) {
            // Clearing first means infoList holds only this call's devices, never leftovers from
            // an earlier call.
            infoList.clear();
        }

        // Page through the device list until all of it has been fetched
        int limit = 20;
        int totalNum, currentIndex = 0;
        // With totalNum 45 and limit 20, pages start at 0, 20 and 40, then 60 >= 45 stops: three
        // requests. At least one request is made even when totalNum is 0.
        do {
            ec = getDeviceListByPage(protocol, deviceTypeList, currentIndex, limit);
            LogUtil.d("ec: " + ec);
            if (ec != 0) {
                // On a failed page, the method returns at once and infoList keeps the pages added
                // so far.
                return ec;
            }

            // This reads the result of the page just fetched, so it must run before the next
            // request replaces it.
            infoList.addAll(parseDeviceList());
            // totalNum is reread on every page, so the loop follows the latest count reported.
            totalNum = MainApplication.getCloudEngine().getIntResult("getDeviceListByPage", "totalNum").getIntValue();
            currentIndex += limit;
        } while (currentIndex < totalNum);

        return ec;
    }

    /**
     * This fetches a single page of up to limit devices starting at index. Callers that want the
     * whole list use getAllRouterDevices.
     */
    public static int getDeviceListByPage(String protocol, ArrayList<String> deviceTypeList,
            int index, int limit) {
        // Optional parameters
        if (protocol != null) {
            // This is sent only when given; null means no protocol filter.
            MainApplication.getCloudEngine().setStringParam("getDeviceListByPage", "protocol", protocol);
        }

        // Optional parameters
        if (deviceTypeList != null && deviceTypeList.size() > 0) {
            for (int i = 0; i < deviceTypeList.size(); ++i) {
                // Types are stored by position in the deviceTypeList array. An empty or null list
                // sets no filter.
                MainApplication.getCloudEngine().setStringArrayItem("getDeviceListByPage", "deviceTypeList", i,
                        deviceTypeList.get(i).toString());
            }
        }

        MainApplication.getCloudEngine().setIntParam("getDeviceListByPage", "index", index);
        MainApplication.getCloudEngine().setIntParam("getDeviceListByPage", "limit", limit);

        // The outputs totalNum, currentIndex and deviceList stay on the engine and are read by
        // parseDeviceList and getAllRouterDevices.
        int ec = MainApplication.getCloudEngine()
                .execute("getDeviceListByPage in (protocol (deviceTypeList (index (limit out (totalNum (currentIndex [deviceList (deviceId (status (deviceName (deviceType (alias (deviceMac (hwId (deviceModel (deviceHwVer (fwId (fwVer",
                        10);
        LogUtil.d("ec: " + ec);
        return ec;
    }

    public static int getNewestAppVersion() {
        // This sends the running app's package, version code and OS version. The newest
        // versionCode, versionName, versionLog and appUrl are left on the engine for the caller.
        MainApplication.getCloudEngine().setStringParam("getNewestAppVersionWithPlatform", "appPackageName",
                "com.jaltatia.cloudrouter");
        MainApplication.getCloudEngine().setIntParam("getNewestAppVersionWithPlatform", "currentVersionCode",
                AppUtil.getAppVersionCode(MainApplication.getAppContext()));
        MainApplication.getCloudEngine().setStringParam("getNewestAppVersionWithPlatform", "platform",
                "ANDROID");
        MainApplication.getCloudEngine().setStringParam("getNewestAppVersionWithPlatform", "platformVersion",
                AppUtil.formatVersion(AppUtil.getOsVersion()));

        int ec = MainApplication.getCloudEngine()
                .execute("getNewestAppVersionWithPlatform in (appPackageName (currentVersionCode (platform (platformVersion out (versionCode (versionName (versionLog (appUrl",
                        5);
        LogUtil.d("ec: " + ec);

        return ec;
    }

    /**
     * This reads the most recent getDeviceListByPage result, so call it only after that call
     * returned 0 and before the next one runs. It keeps only devices whose type is one of the four
     * router types.
     */
    public static ArrayList<CloudDeviceInfoBean> parseDeviceList() {
        ArrayList<CloudDeviceInfoBean> bean = new ArrayList<CloudDeviceInfoBean>();

        String deviceType;
        // The row count comes from the deviceId list. Every other field is read at the same index
        // i, so rows line up.
        int count = MainApplication.getCloudEngine().getResultCount("getDeviceListByPage", "deviceId");
        for (int i = 0; i < count; ++i) {
            deviceType = MainApplication.getCloudEngine().getStringResultAt("getDeviceListByPage", "deviceType", i)
                    .getStringValue();
            // Parse all of the router devices info in the device list.
            if (deviceType.equals("WIRELESSROUTER")
                    || deviceType.equals("SMARTROUTER")
                    || deviceType.equals("SMBROUTER")
                    || deviceType.equals("SMBWIRELESSROUTER")) {
                CloudDeviceInfoBean deviceInfo = new CloudDeviceInfoBean();

                deviceInfo.deviceId = MainApplication.getCloudEngine()
                        .getStringResultAt("getDeviceListByPage", "deviceId", i).getStringValue();
                deviceInfo.status = MainApplication.getCloudEngine()
                        .getIntResultAt("getDeviceListByPage", "status", i)
                        .getIntValue();
                deviceInfo.deviceName = MainApplication.getCloudEngine()
                        .getStringResultAt("getDeviceListByPage", "deviceName", i).getStringValue();
                deviceInfo.alias = MainApplication.getCloudEngine()
                        .getStringResultAt("getDeviceListByPage", "alias", i).getStringValue();
                // The MAC arrives as a long and is stored as text produced by formatMacAddress.
                deviceInfo.deviceMac = AppUtil.formatMacAddress(MainApplication.getCloudEngine()
                        .getLongResultAt("getDeviceListByPage", "deviceMac", i).getLongValue());
                deviceInfo.hwId = MainApplication.getCloudEngine()
                        .getStringResultAt("getDeviceListByPage", "hwId", i).getStringValue();
                deviceInfo.deviceModel = MainApplication.getCloudEngine()
                        .getStringResultAt("getDeviceListByPage", "deviceModel", i).getStringValue();
                deviceInfo.deviceHwVer = MainApplication.getCloudEngine()
                        .getStringResultAt("getDeviceListByPage", "deviceHwVer", i)
                        .getStringValue();
                deviceInfo.fwId = MainApplication.getCloudEngine()
                        .getStringResultAt("getDeviceListByPage", "fwId", i).getStringValue();
                deviceInfo.fwVer = MainApplication.getCloudEngine()
                        .getStringResultAt("getDeviceListByPage", "fwVer", i).getStringValue();

                // This is only reached for the four router types. Listed models are always
                // reported as WIRELESSROUTER; all others keep the type the cloud gave.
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
}
