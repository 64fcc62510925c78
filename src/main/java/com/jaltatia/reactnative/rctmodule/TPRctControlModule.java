/*
 * Lets JavaScript screens hand control back to native Android screens, as the React Native module
 * registered under the name "TPAndroidControl". Most methods build an Intent, fill its extras from
 * the maps JS passes, and start the target activity through the static sReactContext, so every
 * call relies on the constructor having run first. Some calls also change shared state before the
 * jump: MainApplication.guidanceEntity, saved preferences, or the system Wi-Fi configurations.
 * skipConfigGuide and switchToDevice push router work onto SingleThreadPool's executor.
 * switchToDevice then posts back to the main looper before it shows UI or calls back into JS.
 */
package com.jaltatia.reactnative.rctmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.activity.advancesetting.RouterHostSettingsActivity;
import com.jaltatia.cloudrouter.activity.advancesetting.RouterNetSettingsActivity;
import com.jaltatia.cloudrouter.activity.applicationmanage.RouterApplicationActivity;
import com.jaltatia.cloudrouter.activity.basesection.InitAppActivity;
import com.jaltatia.cloudrouter.activity.basesection.SettingReconnectActivity;
import com.jaltatia.cloudrouter.activity.entrysection.AccountLoginActivity;
import com.jaltatia.cloudrouter.activity.entrysection.AccountRegisterActivity;
import com.jaltatia.cloudrouter.activity.entrysection.LocalDeviceActivity;
import com.jaltatia.cloudrouter.activity.initsetting.SettingAdminPasswordActivity;
import com.jaltatia.cloudrouter.activity.initsetting.SettingWirelessActivity;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.bean.WirelessSettingBean;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.reactnative.componententry.TPRctCustomBandActivity;
import com.jaltatia.reactnative.componententry.TPRctFeatureConflictTipActivity;

public class TPRctControlModule extends ReactContextBaseJavaModule {

    private static final String TAG = "TPRctControlModule";

    /**
     * Each construction overwrites this static context; the jump methods start activities from it
     * rather than from the current activity, so they still work when getCurrentActivity() returns
     * null.
     */
    public static ReactContext sReactContext;

    /**
     * The context is kept both by the base class and in the static field that the Intent-building
     * methods use.
     */
    public TPRctControlModule(ReactApplicationContext reactContext) {
        super(reactContext);
        sReactContext = reactContext;
    }

    @Override
    public boolean canOverrideExistingModule() {
        return true;
    }

    @Override
    public String getName() {
        return "TPAndroidControl";
    }

    @ReactMethod
    public void ignoreLoginRegisterHint() {
        // 云登入、注册提示框 提示过一次，不再提示
        RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
        if (device != null) {
            PreferenceHelper.setIgnoreDeviceBind(device.mac);
        }
        RouterSettingsApi.setCloudBindTipNotShow();
    }

    @ReactMethod
    public void jumpBackToNativeActivity() {
        // Any failure while finishing is rethrown as JSApplicationIllegalArgumentException, so it
        // surfaces on the JS side instead of being swallowed. The second block repeats the same
        // steps with a freshly read current activity.
        try {
            Activity currentActivity = getCurrentActivity();
            if (currentActivity != null) {
                currentActivity.finish();
            }
        } catch (Exception e) {
            throw new JSApplicationIllegalArgumentException(
                    "不能打开Activity: " + e.getMessage());
        }
        try {
            Activity currentActivity = getCurrentActivity();
            if (currentActivity != null) {
                currentActivity.finish();
            }
        } catch (Exception e) {
            throw new JSApplicationIllegalArgumentException(
                    "不能打开Activity: " + e.getMessage());
        }
    }

    @ReactMethod
    public void jumpToNativeBandCustom() {
        Intent it = new Intent(sReactContext, TPRctCustomBandActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context,
        // not from an Activity.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sReactContext.startActivity(it);
    }

    @ReactMethod
    public void jumpToNativeCloudLoginActivity() {
        // The stored account is cleared before the login screen opens, and only then is the
        // stop-service broadcast sent.
        PreferenceHelper.clearAccount();
        AppUtil.gotoAccountLogin(getCurrentActivity());
        MainApplication.sendStopServiceBroadcast();
    }

    @ReactMethod
    public void jumpToNativeFeatureConflictTip(int type) {
        Intent intent = new Intent(sReactContext, TPRctFeatureConflictTipActivity.class)
                .putExtra("entrance_type", type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sReactContext.startActivity(intent);
    }

    @ReactMethod
    public void jumpToNativeLogin() {
        Intent intent = new Intent(sReactContext, AccountLoginActivity.class);
        Log.i(TAG, "Android jumpToNativeLogin() called !");
        // Marks this login as one that must also bind the current device; jumpToNativeRegister
        // sets the same flag.
        intent.putExtra("extra_need_to_bind_device", true);
        // 必须要增加这个flags，否则无法打开新的Activity
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sReactContext.startActivity(intent);
    }

    @ReactMethod
    public void jumpToNativeRegister() {
        Intent intent = new Intent(sReactContext, AccountRegisterActivity.class);
        Log.i(TAG, "Android jumpToNativeRegister() called !");
        intent.putExtra("extra_need_to_bind_device", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sReactContext.startActivity(intent);
    }

    @ReactMethod
    public void jumpToNativeRouterDeviceListActivity(int nType) {
        Intent intent = new Intent(sReactContext, LocalDeviceActivity.class);
        Log.i(TAG, "jumpToNativeRouterDeviceListActivity() called !");
        // nType is passed through as "open_type" without validation.
        intent.putExtra("open_type", nType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sReactContext.startActivity(intent);
    }

    @ReactMethod
    public void jumpToNativeRouterNetSettingsActivity() {
        Intent intent = new Intent(sReactContext, RouterNetSettingsActivity.class);
        Log.i(TAG, "jumpToNativeRouterNetSettingsActivity() called !");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sReactContext.startActivity(intent);
    }

    @ReactMethod
    public void jumpToNativeSetWiredExtendSuccess(ReadableMap wlanMap, ReadableMap reconnectMap) {
        // enableBS is reset on every call, so it stays false unless wlan_bs carries an ssid and
        // bs_enable is exactly "1". For example, {ssid:"A", bs_enable:"0", key:"k"} stores the
        // SSID and key but leaves enableBS false. For a band whose key or ssid is missing, the
        // earlier guidanceEntity values are kept.
        MainApplication.guidanceEntity.enableBS = false;
        if(wlanMap.hasKey("wlan_bs")){
            ReadableMap map = wlanMap.getMap("wlan_bs");
            if(map.hasKey("ssid")){
                MainApplication.guidanceEntity.enableBS = "1".equals(map.getString("bs_enable"));
                MainApplication.guidanceEntity.wifiBSSSID = map.getString("ssid");
                MainApplication.guidanceEntity.wifiBSPWD = map.getString("key");
            }
        }

        if(wlanMap.hasKey("wlan_host_2g")){
            ReadableMap map = wlanMap.getMap("wlan_host_2g");
            if(map.hasKey("ssid")){
                MainApplication.guidanceEntity.wifi2GSSID = map.getString("ssid");
                MainApplication.guidanceEntity.wifi2GPWD = map.getString("key");
            }
        }

        if(wlanMap.hasKey("wlan_host_5g")){
            ReadableMap map = wlanMap.getMap("wlan_host_5g");
            if(map.hasKey("ssid")){
                MainApplication.guidanceEntity.wifi5GSSID = map.getString("ssid");
                MainApplication.guidanceEntity.wifi5GPWD = map.getString("key");
            }
        }

        if(wlanMap.hasKey("wlan_host_5g_1")){
            ReadableMap map = wlanMap.getMap("wlan_host_5g_1");
            if(map.hasKey("ssid")){
                MainApplication.guidanceEntity.wifi5G1SSID = map.getString("ssid");
                MainApplication.guidanceEntity.wifi5G1PWD = map.getString("key");
            }
        }

        if(wlanMap.hasKey("wlan_host_5g_4")){
            ReadableMap map = wlanMap.getMap("wlan_host_5g_4");
            if(map.hasKey("ssid")){
                MainApplication.guidanceEntity.wifi5G4SSID = map.getString("ssid");
                MainApplication.guidanceEntity.wifi5G4PWD = map.getString("key");
            }
        }

        // 组装好 extra data 数据
        Intent intent = new Intent(sReactContext, SettingReconnectActivity.class);

        // The system Wi-Fi list is rewritten only when both ssid and password are present. Any
        // saved entry for the SSID is disabled and removed first, so the freshly built
        // configuration is the one that gets added.
        if(reconnectMap.hasKey("ssid") && reconnectMap.hasKey("password")){
            // 关联WiFi网络
            WifiManager wm = (WifiManager) MainApplication.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String ssid = reconnectMap.getString("ssid");
            String password = reconnectMap.getString("password");
            // An empty password is passed as null, so createWifiConfiguration receives no key.
            WifiConfiguration configuration = AppUtil.createWifiConfiguration(ssid, TextUtils.isEmpty(password) ? null : password, true);
            WifiConfiguration configuredNetwork = AppUtil.findConfiguredNetwork(wm, ssid, false);
            if(configuredNetwork!=null){
                wm.disableNetwork(configuredNetwork.networkId);
                wm.removeNetwork(configuredNetwork.networkId);
            }
            // addNetwork returns -1 on failure, and the add is then retried with the last
            // createWifiConfiguration argument set to false. If the retry also fails, -1 is what
            // goes into the extra.
            int netId = wm.addNetwork(configuration);
            if (netId == -1) {
                netId = wm.addNetwork(AppUtil.createWifiConfiguration(ssid, TextUtils.isEmpty(password) ? null : password, false));
            }
            intent.putExtra("wifimanager_netid", netId);
        }

        // These extras are copied independently of the Wi-Fi block above. If only ssid is present,
        // the activity gets the SSID but no "wifimanager_netid".
        if(reconnectMap.hasKey("ssid")){
            intent.putExtra("ssid", reconnectMap.getString("ssid"));
        }

        if(reconnectMap.hasKey("password")){
            intent.putExtra("passwd", reconnectMap.getString("password"));
        }

        if(reconnectMap.hasKey("bssid")){
            intent.putExtra("bssid", reconnectMap.getString("bssid"));
        }

        if(reconnectMap.hasKey("reconnect_time")){
            intent.putExtra("offline_time", reconnectMap.getInt("reconnect_time"));
        }

        // Defaults to false when the key is absent, so the extra is always present.
        intent.putExtra("need_reconnect", reconnectMap.hasKey("need_reconnect")&&reconnectMap.getBoolean("need_reconnect"));

        // Keys are renamed on the way through, such as "reconnect_time" to "offline_time" and
        // "password" to "passwd". They must match what SettingReconnectActivity reads.
        if(reconnectMap.hasKey("lan_ip")){
            intent.putExtra("lan_ip", reconnectMap.getString("lan_ip"));
        }
        if(reconnectMap.hasKey("reconnect_type")){
            intent.putExtra("reconnect_type", reconnectMap.getInt("reconnect_type"));
        }

        if(reconnectMap.hasKey("network_type")){
            intent.putExtra("network_type", reconnectMap.getInt("network_type"));
        }

        if(reconnectMap.hasKey("game_band_enable")){
            intent.putExtra("game_band_enable", reconnectMap.getBoolean("game_band_enable"));
        }
        if(reconnectMap.hasKey("guest_band_enable")){
            intent.putExtra("guest_band_enable", reconnectMap.getBoolean("guest_band_enable"));
        }
        if(reconnectMap.hasKey("game_band_id")){
            intent.putExtra("game_band_id", reconnectMap.getInt("game_band_id"));
        }
        if(reconnectMap.hasKey("guest_band_id")){
            intent.putExtra("guest_band_id", reconnectMap.getInt("guest_band_id"));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sReactContext.startActivity(intent);
    }

    @ReactMethod
    public void jumpToNativeSettingAdminPassword(int type) {
        // 组装好 extra data 数据
        Intent intent = new Intent(sReactContext, SettingAdminPasswordActivity.class);
        intent.putExtra("work_mode", type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sReactContext.startActivity(intent);
    }

    @ReactMethod
    public void jumpToNativeSetupSuccess(ReadableMap wlanMap) {
        // 组装设置项
        WirelessSettingBean mSettingBean = new WirelessSettingBean();

        mSettingBean.mGet24GSsid = wlanMap.getString("mGet24GSsid");
        mSettingBean.mGet5GSsid = wlanMap.getString("mGet5GSsid");
        mSettingBean.mGet5G2Ssid = wlanMap.getString("mGet5G2Ssid");
        mSettingBean.mGetBSSsid = wlanMap.getString("mGetBSSsid");
        mSettingBean.initWifiSetting(wlanMap.getInt("currentType"), wlanMap.getBoolean("enableBS"), wlanMap.getString("bsssid"), wlanMap.getString("bspwd"), wlanMap.getString("m24gssid"), wlanMap.getString("m24gpwd"), wlanMap.getString("m5gssid"), wlanMap.getString("m5gpwd"), wlanMap.getString("m5g4ssid"), wlanMap.getString("m5g4pwd"));

        // The reconnect net id is read from the bean only after AppUtil.updateWifiConfigurations
        // has run on it.
        AppUtil.updateWifiConfigurations(mSettingBean);

        int nType = wlanMap.getInt("reconnectType");
        int netId = 0;
        // Maps reconnectType to a band's net id: 1 is 2.4G, 2 is 5G, 3 is 5G1, 4 is 5G4 and 5 is
        // BS. Any other value leaves netId at 0, so reconnectType 7 sends "wifimanager_netid" 0.
        switch (nType) {
            case 1:
                netId = mSettingBean.m2GNetId;
                break;
            case 2:
                netId = mSettingBean.m5GNetId;
                break;
            case 3:
                netId = mSettingBean.m5G1NetId;
                break;
            case 4:
                netId = mSettingBean.m5G4NetId;
                break;
            case 5:
                netId = mSettingBean.mBSNetId;
                break;
        }

        // 组装好 extra data 数据
        Intent intent = new Intent(sReactContext, SettingReconnectActivity.class);
        intent.putExtra("ssid", wlanMap.getString("ssid"));
        intent.putExtra("passwd", wlanMap.getString("passwd"));
        intent.putExtra("wifimanager_netid", netId);
        intent.putExtra("bssid", wlanMap.getString("bssid"));
        intent.putExtra("offline_time", wlanMap.getInt("offline_time"));
        intent.putExtra("need_reconnect", wlanMap.getBoolean("need_reconnect"));
        if(wlanMap.hasKey("lanIp")) {
            intent.putExtra("lan_ip", wlanMap.getString("lanIp"));
        }
        if(wlanMap.hasKey("jumpType")) {
            intent.putExtra("reconnect_type", wlanMap.getInt("jumpType"));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sReactContext.startActivity(intent);
    }

    @ReactMethod
    public void jumpToNativeTurnWiFiOnActivity(int nHostOrGuest) {
        // A value of 1 opens host Wi-Fi settings. Any other value opens the plugin named 访客网络
        // through RouterApplicationActivity, using the current activity.
        if(1 == nHostOrGuest){
            Intent intent = new Intent(sReactContext, RouterHostSettingsActivity.class);
            Log.i(TAG, "jumpToNativeTurnWiFiOnActivity(int hostOrGuestType) called !");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sReactContext.startActivity(intent);
        }
        else{
            RouterApplicationActivity.jumpToPluginByName(getCurrentActivity(), "访客网络");
        }
    }

    @ReactMethod
    public void jumpToNativeWifiSetting() {
        // Opens the system Wi-Fi settings for a result. Request code 101 lets activity-result
        // listeners tell this return apart from others.
        sReactContext.startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 101, null);
    }

    @ReactMethod
    public void jumpToWiFiSetting(ReadableMap routerMap, ReadableArray wlanList) {
        // 组装好 extra data 数据
        Intent intent = new Intent(sReactContext, SettingWirelessActivity.class);

        // Feature 20 decides which 5G entries count. "5G" is used only when the feature is
        // unsupported, and "5G1" or "5G2" only when it is supported.
        boolean needTest = MainApplication.getRouterComm().isFeatureSupported(20);
        intent.putExtra("guide_setting_type", 2);
        if(routerMap.hasKey("lanIp")) {
            intent.putExtra("lan_ip", routerMap.getString("lanIp"));
        }

        // Every entry must carry "wlanType", since it is read without a check. When several
        // entries fill the same extra key, the last one wins.
        for (int i = 0; i < wlanList.size(); i++) {
            ReadableMap wlan = wlanList.getMap(i);

            boolean bsBand = wlan.getString("wlanType").equals("BS");
            // "BS" and every combined-band type fill the same bsSsid/bsPwd extras. The password is
            // copied only when "encryption" is present, is not "0", and "key" exists; otherwise it
            // is an empty string.
            if (bsBand || wlan.getString("wlanType").equals("2.4G & 5G") || wlan.getString("wlanType").equals("2.4G & 5G1")
                    || wlan.getString("wlanType").equals("2.4G & 5G2") || wlan.getString("wlanType").equals("5G1 & 5G2")
                    || wlan.getString("wlanType").equals("2.4G & 5G1 & 5G2")) {
                // 获取当前反馈的SSID和密码
                String bsSsid = wlan.hasKey("ssid") ? wlan.getString("ssid") : "";
                String bsPwd = "";
                if (wlan.hasKey("encryption") && !wlan.getString("encryption").equals("0")) {
                    if (wlan.hasKey("key")) {
                        bsPwd = wlan.getString("key");
                    }
                }

                intent.putExtra("bsSsid", bsSsid);
                intent.putExtra("bsPwd", bsPwd);
            } else if (!wlan.getString("wlanType").equals("2.4G")) {
                if (wlan.getString("wlanType").equals("5G") && !needTest) {
                    // 获取当前反馈的SSID和密码
                    String m5gSsid = wlan.hasKey("ssid") ? wlan.getString("ssid") : "";
                    String m5gPwd = "";
                    if (wlan.hasKey("encryption") && !wlan.getString("encryption").equals("0")) {
                        if (wlan.hasKey("key")) {
                            m5gPwd = wlan.getString("key");
                        }
                    }

                    // "5G" and "5G1" both fill 5GSsid/5GPwd, because only one of those two
                    // branches can match for a given needTest. For example, with needTest true,
                    // {wlanType:"5G1", ssid:"X", encryption:"0", key:"k"} gives 5GSsid "X" and
                    // 5GPwd "".
                    intent.putExtra("5GSsid", m5gSsid);
                    intent.putExtra("5GPwd", m5gPwd);
                } else if (wlan.getString("wlanType").equals("5G1") && needTest) {
                    // 获取当前反馈的SSID和密码
                    String m5gSsid = wlan.hasKey("ssid") ? wlan.getString("ssid") : "";
                    String m5gPwd = "";
                    if (wlan.hasKey("encryption") && !wlan.getString("encryption").equals("0")) {
                        if (wlan.hasKey("key")) {
                            m5gPwd = wlan.getString("key");
                        }
                    }

                    intent.putExtra("5GSsid", m5gSsid);
                    intent.putExtra("5GPwd", m5gPwd);
                } else if (wlan.getString("wlanType").equals("5G2") && needTest) {
                    // 获取当前反馈的SSID和密码
                    String m5gSsid = wlan.hasKey("ssid") ? wlan.getString("ssid") : "";
                    String m5gPwd = "";
                    if (wlan.hasKey("encryption") && !wlan.getString("encryption").equals("0")) {
                        if (wlan.hasKey("key")) {
                            m5gPwd = wlan.getString("key");
                        }
                    }

                    intent.putExtra("5G2Ssid", m5gSsid);
                    intent.putExtra("5G2Pwd", m5gPwd);
                }
            } else if (wlan.getString("wlanType").equals("2.4G")) {
                // 获取当前反馈的SSID和密码
                String m24gSsid = wlan.hasKey("ssid") ? wlan.getString("ssid") : "";
                String m24gPwd = "";
                if (wlan.hasKey("encryption") && !wlan.getString("encryption").equals("0")) {
                    if (wlan.hasKey("key")) {
                        m24gPwd = wlan.getString("key");
                    }
                }

                intent.putExtra("2G4Ssid", m24gSsid);
                intent.putExtra("2G4Pwd", m24gPwd);
            }
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sReactContext.startActivity(intent);
    }

    @ReactMethod
    public void skipConfigGuide() {
        // This needs a current activity: it is used for the dialog and for starting
        // InitAppActivity below.
        final ProcessDialog dialog = ViewUtils.showLoadingDialog(getCurrentActivity(), null);
        dialog.show();
        // 标记已经设置过了，下次无需再进向导界面
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                RouterSettingsApi.setSysIsFactory();
                dialog.dismiss();
                RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
                // Work mode 1 is switched to extend mode 2 only after the router call has returned
                // on the worker thread.
                if (device.getWorkMode() == 1) {
                    device.setExtendMode(2);
                }
            }
        };
        // The router call runs on the single-thread executor, while the InitAppActivity jump below
        // starts at once without waiting for it.
        SingleThreadPool.getExecutor().execute(runnable);
        // 组装好 extra data 数据
        Intent intent = new Intent(getCurrentActivity(), InitAppActivity.class);
        // 标识是跳过了配置进主页的
        intent.putExtra("extra_login_type", 4);
        // FLAG_ACTIVITY_CLEAR_TOP is used without NEW_TASK, because this start goes through the
        // current Activity rather than the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getCurrentActivity().startActivity(intent);
    }

    @ReactMethod
    public void switchToDevice(String deviceName, final Callback callback) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // connectDevice runs on the worker thread. Only its int result crosses to the main
                // thread.
                final int index = MainApplication.deviceManager.connectDevice(deviceName);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // An index of 0 combined with a disallowed router app version shows the
                        // not-supported dialog, and the JS callback is never invoked. Every other
                        // case passes the index to the callback, if one was given.
                        if (index == 0 && !MainApplication.isAllowed(MainApplication.deviceManager.getCurrentDevice().routerState.appVersion)) {
                            ViewUtils.showNotSupportDialog(getCurrentActivity());
                        } else {
                            if (callback != null) {
                                callback.invoke(index);
                            }
                        }
                    }
                });
            }
        };
        SingleThreadPool.getExecutor().execute(runnable);
    }

}
