/*
 * Static getters and setters over three SharedPreferences files in the app context. A global file
 * holds app-wide flags, update info and agreements; a cloud file holds the cloud account; a router
 * file holds the router's address, model, MAC and token. Reads go through typed helpers that fall
 * back to a given default. Most writes go through typed put helpers that commit synchronously, and
 * the string helper skips null and empty values, so those never erase a stored one. Methods that
 * must erase a key call remove directly.
 */
package com.jaltatia.cloudrouter.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.api.RouterDiscoverDatagram;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.entity.CloudAccountInfoEntity;

public class PreferenceHelper {
    /**
     * Each read helper reopens the named file in private mode and returns the default when the key
     * is absent.
     */
    private static boolean getBooleanPref(String sharedPref, String key, boolean defaultBool) {
        SharedPreferences pref = MainApplication.getAppContext().getSharedPreferences(sharedPref, Context.MODE_PRIVATE);
        return pref.getBoolean(key, defaultBool);
    }

    private static String getStringPref(String sharedPref, String key, String defaultString) {
        SharedPreferences pref = MainApplication.getAppContext().getSharedPreferences(sharedPref, Context.MODE_PRIVATE);
        return pref.getString(key, defaultString);
    }

    private static int getIntPref(String sharedPref, String key, int defaultInt) {
        SharedPreferences pref = MainApplication.getAppContext().getSharedPreferences(sharedPref, Context.MODE_PRIVATE);
        return pref.getInt(key, defaultInt);
    }

    private static long getLongPref(String sharedPref, String key, long defaultLong) {
        SharedPreferences pref = MainApplication.getAppContext().getSharedPreferences(sharedPref, Context.MODE_PRIVATE);
        return pref.getLong(key, defaultLong);
    }


    /**
     * commit blocks until the value is written, so a caller on the main thread waits for the disk.
     */
    private static void putBooleanPref(String sharedPref, String key, boolean bool) {
        if (sharedPref.compareTo("com_jaltatia_cloud_router") == 0 && sharedPref.compareTo("com_jaltatia_preference_router") == 0
                && sharedPref.compareTo("com_jaltatia_preference_global") == 0) {
            return;
        }
        SharedPreferences pref = MainApplication.getAppContext().getSharedPreferences(sharedPref, Context.MODE_PRIVATE);
        pref.edit().putBoolean(key, bool).commit();
    }

    private static void putStringPref(String sharedPref, String key, String value) {
        if (sharedPref.compareTo("com_jaltatia_cloud_router") == 0 && sharedPref.compareTo("com_jaltatia_preference_router") == 0
                && sharedPref.compareTo("com_jaltatia_preference_global") == 0) {
            return;
        }
        // Null or empty strings are dropped and the old value stays; setAppVersionName with an
        // empty name keeps the previous name. The clear methods remove keys instead.
        if (value == null || TextUtils.isEmpty(value)) {
            return;
        }
        SharedPreferences pref = MainApplication.getAppContext().getSharedPreferences(sharedPref, Context.MODE_PRIVATE);
        pref.edit().putString(key, value).commit();
    }

    private static void putIntPref(String sharedPref, String key, int value) {
        if (sharedPref.compareTo("com_jaltatia_cloud_router") == 0 && sharedPref.compareTo("com_jaltatia_preference_router") == 0
                && sharedPref.compareTo("com_jaltatia_preference_global") == 0) {
            return;
        }
        SharedPreferences pref = MainApplication.getAppContext().getSharedPreferences(sharedPref, Context.MODE_PRIVATE);
        pref.edit().putInt(key, value).commit();
    }

    private static void putLongPref(String sharedPref, String key, long value) {
        if (sharedPref.compareTo("com_jaltatia_cloud_router") == 0 && sharedPref.compareTo("com_jaltatia_preference_router") == 0
                && sharedPref.compareTo("com_jaltatia_preference_global") == 0) {
            return;
        }
        SharedPreferences pref = MainApplication.getAppContext().getSharedPreferences(sharedPref, Context.MODE_PRIVATE);
        pref.edit().putLong(key, value).commit();
    }

    /**
     * Takes the file name; given the router file it reads the same key as getRouterAccessToken.
     */
    public static String getAccessToken(String sharedPref) {
        return getStringPref(sharedPref, "access_token", null);
    }

    /**
     * A null or empty token is not stored and does not clear an existing one.
     */
    public static void saveAccessToken(String sharedPref, String token) {
        putStringPref(sharedPref, "access_token", token);
    }

    //	global preference
    private static final String GLOBAL_PREFERENCE = "com_jaltatia_preference_global";

    /**
     * Flags like this one are shared by every router, unlike the new-message flag, which is keyed
     * per device.
     */
    public static void setHasFeedbackUpdate(boolean hasUpdate) {
        putBooleanPref(GLOBAL_PREFERENCE, "has_feedback_update", hasUpdate);
    }

    public static boolean hasFeedbackUpdate() {
        return getBooleanPref(GLOBAL_PREFERENCE, "has_feedback_update", false);
    }

    /**
     * The current device's MAC is appended to the key, so each router keeps its own unread state;
     * for MAC aa:bb the key is global_has_new_msg_aa:bb. With no current device the bare prefix is
     * used.
     */
    public static void setHasNewMessage(boolean hasMessage) {
        RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
        String key = "global_has_new_msg_";
        if (device != null) {
            key = key + device.mac;
        }
        putBooleanPref(GLOBAL_PREFERENCE, key, hasMessage);
    }

    /**
     * Builds the key exactly as setHasNewMessage does, so a flag set for one device reads false
     * after switching to another.
     */
    public static boolean hasNewMessage() {
        RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
        String key = "global_has_new_msg_";
        if (device != null) {
            key = key + device.mac;
        }
        return getBooleanPref(GLOBAL_PREFERENCE, key, false);
    }

    public static void setHasAppUpdate(boolean hasUpdate) {
        putBooleanPref(GLOBAL_PREFERENCE, "has_app_update", hasUpdate);
    }

    public static boolean hasAppUpdate() {
        return getBooleanPref(GLOBAL_PREFERENCE, "has_app_update", false);
    }

    public static void setForceUpdate(boolean forceUpdate) {
        putBooleanPref(GLOBAL_PREFERENCE, "app_force_update", forceUpdate);
    }

    /**
     * An urgent update is one that must be installed; it is the flag setForceUpdate writes.
     */
    public static boolean hasUrgentAppUpdate() {
        return getBooleanPref(GLOBAL_PREFERENCE, "app_force_update", false);
    }

    public static void setAppVersionCode(int versionCode) {
        putIntPref(GLOBAL_PREFERENCE, "app_version_code", versionCode);
    }

    /**
     * Returns defaultCode until a version code has been saved, for example before any successful
     * version fetch.
     */
    public static int getAppVersionCode(int defaultCode) {
        return getIntPref(GLOBAL_PREFERENCE, "app_version_code", defaultCode);
    }

    /**
     * The lowest version code that may still be used; an installed version below it must update.
     */
    public static int getMinVersionCode(int defaultCode) {
        return getIntPref(GLOBAL_PREFERENCE, "app_min_version_code", defaultCode);
    }

    public static void setAppVersionName(String name) {
        putStringPref(GLOBAL_PREFERENCE, "app_version_name", name);
    }

    public static String getAppVersionName() {
        return getStringPref(GLOBAL_PREFERENCE, "app_version_name", "");
    }

    public static void setAppVersionUrl(String url) {
        putStringPref(GLOBAL_PREFERENCE, "app_version_url", url);
    }

    public static String getAppVersionUrl() {
        return getStringPref(GLOBAL_PREFERENCE, "app_version_url", null);
    }

    public static void setAppVersionLog(String log) {
        putStringPref(GLOBAL_PREFERENCE, "app_version_log", log);
    }

    public static String getAppVersionLog() {
        return getStringPref(GLOBAL_PREFERENCE, "app_version_log", "");
    }

    public static void setAppDownloadId(long downloadId) {
        putLongPref(GLOBAL_PREFERENCE, "app_download_id", downloadId);
    }

    public static Long getAppDownloadId(long defaultDownloadId) {
        return getLongPref(GLOBAL_PREFERENCE, "app_download_id", defaultDownloadId);
    }

    public static void setUuid(String uuid) {
        putStringPref(GLOBAL_PREFERENCE, "global_uuid", uuid);
    }

    public static String getUuid() {
        return getStringPref(GLOBAL_PREFERENCE, "global_uuid", "");
    }

    public static void setPhone(String phone) {
        putStringPref(GLOBAL_PREFERENCE, "global_phone", phone);
    }

    public static String getPhone() {
        return getStringPref(GLOBAL_PREFERENCE, "global_phone", null);
    }

    /**
     * Writes to the router file, not the global one; saveRouterInfo calls it.
     */
    public static void setRouterSlp(String slp) {
        putStringPref(ROUTER_PREFERENCE, "router_slp", slp);
    }

    /**
     * The MAC is lowercased first, so AA:BB and aa:bb both set global_ignore_device_bindaa:bb.
     */
    public static void setIgnoreDeviceBind(String mac) {
        putBooleanPref(GLOBAL_PREFERENCE, "global_ignore_device_bind" + mac.toLowerCase(), true);
    }

    public static boolean hasAgreedUserProtocol() {
        return getBooleanPref(GLOBAL_PREFERENCE, "global_has_agree_user_protocol", false);
    }

    public static void setAgreeUserProtocol(boolean hasAgreed) {
        putBooleanPref(GLOBAL_PREFERENCE, "global_has_agree_user_protocol", hasAgreed);
    }

    public static void setAgreeUserProtocolUpdate(boolean isUpdate) {
        putBooleanPref(GLOBAL_PREFERENCE, "global_agree_user_protocol_update", isUpdate);
    }

    public static boolean hasAgreeUserProtocolUpdate() {
        return getBooleanPref(GLOBAL_PREFERENCE, "global_agree_user_protocol_update", false);
    }

    public static void setAgreeUserProtocolUrl(String url) {
        putStringPref(GLOBAL_PREFERENCE, "global_agree_user_protocol_url", url);
    }

    public static String getAgreeUserProtocolUrl() {
        // Falls back to the built-in agreement address when none has been saved.
        return getStringPref(GLOBAL_PREFERENCE, "global_agree_user_protocol_url", "http://src.vendor.example/agreement.html");
    }

    public static void setAgreeUserProtocolVersion(int version) {
        putIntPref(GLOBAL_PREFERENCE, "global_agree_user_protocol_version", version);
    }

    public static int getAgreeUserProtocolVersion() {
        // Reads 1 when no version has been stored.
        return getIntPref(GLOBAL_PREFERENCE, "global_agree_user_protocol_version", 1);
    }

    public static boolean hasAgreedSpeedTestUserProtocol() {
        return getBooleanPref(GLOBAL_PREFERENCE, "global_has_agree_speed_test_user_protocol", false);
    }

    public static void setAgreeSpeedTestUserProtocol(boolean hasAgreed) {
        putBooleanPref(GLOBAL_PREFERENCE, "global_has_agree_speed_test_user_protocol", hasAgreed);
    }

    public static void setCloseSpeedTestProviderTip(boolean hasClosed) {
        putBooleanPref(GLOBAL_PREFERENCE, "global_has_close_speed_test_provider_tip", hasClosed);
    }

    public static boolean hasCloseSpeedTestProviderTip() {
        return getBooleanPref(GLOBAL_PREFERENCE, "global_has_close_speed_test_provider_tip", false);
    }

    /**
     * An empty result means no device was saved; an empty argument is not stored.
     */
    public static void setRecentlyDevice(String device) {
        putStringPref(GLOBAL_PREFERENCE, "global_recently_device", device);
    }

    public static String getRecentlyDevice() {
        return getStringPref(GLOBAL_PREFERENCE, "global_recently_device", "");
    }

    public static void setMacUpdateTime(long time) {
        putLongPref(GLOBAL_PREFERENCE, "mac_update_time", time);
    }

    public static long getMacUpdateTime() {
        // 0 means no update time has been recorded.
        return getLongPref(GLOBAL_PREFERENCE, "mac_update_time", 0);
    }

    public static void setNetworkPreferenceCloud(int type) {
        putIntPref(GLOBAL_PREFERENCE, "network_preference_cloud", type);
    }

    public static int getNetworkPreferenceCloud() {
        return getIntPref(GLOBAL_PREFERENCE, "network_preference_cloud", 0);
    }

    public static void setAgreePrivacyPolicyVersion(int version) {
        putIntPref(GLOBAL_PREFERENCE, "global_agree_privacy_policy_version", version);
    }

    public static int getPrivacyPolicyVersion() {
        return getIntPref(GLOBAL_PREFERENCE, "global_agree_privacy_policy_version", 1);
    }

    public static void setPrivacyPolicyUrl(String url) {
        putStringPref(GLOBAL_PREFERENCE, "global_agree_privacy_policy_url", url);
    }

    public static String getPrivacyPolicyUrl() {
        // Falls back to the built-in policy address when none has been saved.
        return getStringPref(GLOBAL_PREFERENCE, "global_agree_privacy_policy_url", "http://src.vendor.example/privacyagreement.html");
    }

    public static void setPermissionLocationShow(boolean status) {
        putBooleanPref(GLOBAL_PREFERENCE, "global_permission_location_show", status);
    }

    public static boolean isPermissionLocationShown() {
        return getBooleanPref(GLOBAL_PREFERENCE, "global_permission_location_show", false);
    }

    /**
     * Returns the global file itself, letting callers read or edit keys these helpers don't cover.
     */
    public static SharedPreferences getGlobalPreferences() {
        return MainApplication.getAppContext().getSharedPreferences(GLOBAL_PREFERENCE, Context.MODE_PRIVATE);
    }

    //	cloud router preference
    private static final String CLOUD_ROUTER_PREFERENCE = "com_jaltatia_cloud_router";

    /**
     * Uses cloud_access_token in the cloud file, a different key and file from the router's
     * access_token.
     */
    public static void setCloudAccessToken(String accessToken) {
        putStringPref(CLOUD_ROUTER_PREFERENCE, "cloud_access_token", accessToken);
    }

    public static String getCloudAccessToken() {
        return getStringPref(CLOUD_ROUTER_PREFERENCE, "cloud_access_token", null);
    }

    /**
     * Removes the key, because putStringPref ignores empty values and could not clear it.
     */
    public static void clearCloudAccessToken() {
        LogUtil.warn("clearCloudAccessToken");
        SharedPreferences pref = MainApplication.getAppContext().getSharedPreferences(CLOUD_ROUTER_PREFERENCE, Context.MODE_PRIVATE);
        pref.edit().remove("cloud_access_token").commit();
    }

    public static void setCloudPassword(String password) {
        putStringPref(CLOUD_ROUTER_PREFERENCE, "cloud_password", password);
    }

    public static String getCloudPassword() {
        return getStringPref(CLOUD_ROUTER_PREFERENCE, "cloud_password", null);
    }

    /**
     * Removed directly for the same reason as the access token.
     */
    public static void clearCloudPassword() {
        LogUtil.warn("clearCloudPassword");
        SharedPreferences pref = MainApplication.getAppContext().getSharedPreferences(CLOUD_ROUTER_PREFERENCE, Context.MODE_PRIVATE);
        pref.edit().remove("cloud_password").commit();
    }

    /**
     * Signs the cloud account out on this phone: the access token and the password are removed.
     * The user email stays, so the login screen can offer it again.
     */
    public static void clearAccount() {
        clearCloudAccessToken();
        clearCloudPassword();
    }

    public static void setUserEmail(String email) {
        putStringPref(CLOUD_ROUTER_PREFERENCE, "user_email", email);
    }

    public static String getUserEmail() {
        return getStringPref(CLOUD_ROUTER_PREFERENCE, "user_email", null);
    }

    /**
     * Keeps the cloud account that the router is bound to as the user email, so the cloud login
     * screen offers it.
     */
    public static void saveCloudAccount(CloudAccountInfoEntity account) {
        // A null or empty username leaves the stored email unchanged, because setUserEmail goes
        // through putStringPref.
        setUserEmail(account.username);
    }

    //	router preference
    private static final String ROUTER_PREFERENCE = "com_jaltatia_preference_router";

    /**
     * Unlike putStringPref, a null value removes the key, and an empty string is stored as is;
     * this is the way to erase a router string.
     */
    public static void setRouterString(String key, String value) {
        SharedPreferences pref = MainApplication.getAppContext().getSharedPreferences(ROUTER_PREFERENCE, Context.MODE_PRIVATE);
        if (value == null) {
            pref.edit().remove(key).commit();
        } else {
            pref.edit().putString(key, value).commit();
        }
    }

    public static String getRouterString(String key) {
        return getStringPref(ROUTER_PREFERENCE, key, null);
    }

    /**
     * Same read as getRouterString.
     */
    public static String readRouterString(String key) {
        return getStringPref(ROUTER_PREFERENCE, key, null);
    }

    public static void setRouterBoolean(String key, boolean value) {
        putBooleanPref(ROUTER_PREFERENCE, key, value);
    }

    /**
     * Missing keys read as false.
     */
    public static boolean getRouterBoolean(String key) {
        return getBooleanPref(ROUTER_PREFERENCE, key, false);
    }

    public static boolean isNewFirmwareAvailable() {
        return getBooleanPref(ROUTER_PREFERENCE, "router_has_new_firmware", false);
    }

    public static boolean isNetworkAbnormal() {
        return getBooleanPref(ROUTER_PREFERENCE, "router_network_abnormal", false);
    }

    /**
     * Each field is written separately, so a null or empty field, such as a missing slp, keeps the
     * value stored earlier for that key.
     */
    public static void saveRouterInfo(RouterDiscoverDatagram discoverInfo) {
        setRouterIp(discoverInfo.ip);
        setRouterModel(discoverInfo.model);
        setRouterMac(discoverInfo.mac);
        setRouterSlp(discoverInfo.slp);
    }

    public static String getRouterIp(String defaultString) {
        return getStringPref(ROUTER_PREFERENCE, "router_ip", defaultString);
    }

    public static void setRouterIp(String ip) {
        putStringPref(ROUTER_PREFERENCE, "router_ip", ip);
    }

    /**
     * Returns the caller's default when no MAC has been saved; the push service passes an empty
     * string.
     */
    public static String getRouterMac(String defaultString) {
        return getStringPref(ROUTER_PREFERENCE, "router_mac", defaultString);
    }

    public static void setRouterMac(String mac) {
        putStringPref(ROUTER_PREFERENCE, "router_mac", mac);
    }

    public static String getRouterModel(String defaultString) {
        return getStringPref(ROUTER_PREFERENCE, "router_model", defaultString);
    }

    public static void setRouterModel(String model) {
        putStringPref(ROUTER_PREFERENCE, "router_model", model);
    }

    public static void setRouterLanIpNetmask(String value) {
        putStringPref(ROUTER_PREFERENCE, "router_lan_ip_netmask", value);
    }

    /**
     * Behaves exactly like setRouterString, removing the key on null.
     */
    public static void putRouterString2(String key, String value) {
        SharedPreferences pref = MainApplication.getAppContext().getSharedPreferences(ROUTER_PREFERENCE, Context.MODE_PRIVATE);
        if (value == null) {
            pref.edit().remove(key).commit();
        } else {
            pref.edit().putString(key, value).commit();
        }
    }

    public static String getRouterAccessToken() {
        return getStringPref(ROUTER_PREFERENCE, "access_token", null);
    }

    /**
     * Removes only the router token; the cloud token in the cloud file stays.
     */
    public static void clearRouterAccessToken() {
        LogUtil.warn("clearRouterAccessToken");
        SharedPreferences pref = MainApplication.getAppContext().getSharedPreferences(ROUTER_PREFERENCE, Context.MODE_PRIVATE);
        pref.edit().remove("access_token").commit();
    }

}
