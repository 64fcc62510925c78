/*
 * Exposes a React Native bridge module that lets JavaScript screens drive native navigation,
 * loading dialogs, device lists, error toasts, app-version data and router Wi-Fi reconfiguration.
 * Most methods act on the current Activity, and each dialog change is posted to its UI thread. The
 * Wi-Fi path is the longest chain. saveWifiSettingAndReconnect first obtains location permission
 * and location service through requestLocationPermissionAndService. doSetWifiInfo then pushes the
 * new settings to the router on a single-thread executor. After success, saveLocalWirelessSetting
 * rewrites the phone's saved networks and gotoReconnectActivity opens the reconnect screen. These
 * steps share the reconnect type, BSSID and per-band network-id fields.
 */
package com.jaltatia.reactnative.rctmodule;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.advancesetting.AboutActivity;
import com.jaltatia.cloudrouter.activity.advancesetting.ReconnectFragment;
import com.jaltatia.cloudrouter.activity.basesection.SettingReconnectActivity;
import com.jaltatia.cloudrouter.activity.basesection.TabActivityGroup;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.entity.GuidanceEntity;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.Clearable;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.PermissionUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.reactnative.componententry.ReactEventListener;
import com.jaltatia.reactnative.componententry.RouterComponentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The module name here must match the string returned by getName, because JavaScript looks the
 * module up under this name.
 */
@ReactModule(name = "TPAndroidAppUtil")
public class TPRctAppUtilModule extends ReactContextBaseJavaModule {

    private static final String     TAG                                     = "TPRctAppUtilModule";

    /**
     * These codes select which band's SSID, password and saved network id gotoReconnectActivity
     * puts in its intent; doSetWifiInfo decides which one applies.
     */
    private static final int        RECONNECT_TYPE_2G                       = 0x01;
    private static final int        RECONNECT_TYPE_5G                       = 0x02;
    private static final int        RECONNECT_TYPE_5G1                      = 0x03;
    private static final int        RECONNECT_TYPE_5G4                      = 0x04;
    private static final int        RECONNECT_TYPE_BS                       = 0x05;

    /**
     * Starts as 2.4G and is changed only inside doSetWifiInfo, so a value chosen in one call stays
     * in effect for later calls until a new match overwrites it.
     */
    private int                     mReconnectType                          = RECONNECT_TYPE_2G;
    /**
     * BSSID of the Wi-Fi the phone was on when doSetWifiInfo ran; it is passed to the reconnect
     * screen as "bssid" and stays null if the phone was not on Wi-Fi.
     */
    String                          mBSSID                                  = null;
    /**
     * Holds the parts of a JavaScript error map that handleErrorMsg needs. The code of the shown
     * class reads only lparam through its getter, while param0 is read directly from the field.
     */
    public class ErrorInfo
    {
        private int param0;
        private long lparam;
        /**
         * The id and spec arguments are accepted but not stored, so only param0 and lparam survive
         * construction.
         */
        public ErrorInfo(int id, int param0, int spec, long lparam)
        {
            this.param0 = param0;
            this.lparam = lparam;
        }
        public long getLparam() {
            return lparam;
        }
    }

    /**
     * The one loading dialog shared by the show, update, dismiss and reset methods. It is written
     * and read only inside UI-thread runnables.
     */
    private ProcessDialog mRctLoadingView;
    /**
     * Every construction overwrites the static context, so static bridge methods and Wi-Fi lookups
     * use the context of the most recently created module.
     */
    public TPRctAppUtilModule(ReactApplicationContext reactContext) {
        super(reactContext);

        sReactContext = reactContext;
    }

    @Override
    public String getName() {
        return "TPAndroidAppUtil";
    }

    /**
     * Forwards a named event with its argument map to the current Activity. If that Activity does
     * not implement ReactEventListener, the cast fails and the call is silently dropped.
     */
    @ReactMethod
    public void performSegueWithArgs(String identifier, ReadableMap args) {
        try {
            ((ReactEventListener) getCurrentActivity()).onEventWithMap(identifier, args);
        } catch (ClassCastException e) {

        }
    }

    /**
     * Same as performSegueWithArgs but without arguments. Screens that are not listeners ignore it
     * because the ClassCastException is swallowed.
     */
    @ReactMethod
    public void performSegue(String identifier) {
        try {
            ((ReactEventListener) getCurrentActivity()).onEvent(identifier);
        } catch (ClassCastException e) {

        }
    }

    /**
     * The tab bar belongs to the parent Activity of the current screen. The call only has an
     * effect when the screen is embedded in a TabActivityGroup; otherwise nothing happens.
     */
    @ReactMethod
    public void hideBottomBar() {
        if (getCurrentActivity().getParent() != null && getCurrentActivity().getParent() instanceof TabActivityGroup)
            ((TabActivityGroup) getCurrentActivity().getParent()).hideTabBar();
    }

    @ReactMethod
    public void showBottomBar() {
        if (getCurrentActivity().getParent() != null && getCurrentActivity().getParent() instanceof TabActivityGroup)
            ((TabActivityGroup) getCurrentActivity().getParent()).showTabBar();
    }

    /**
     * The index is passed unchecked to TabActivityGroup.clickTab, so any range check is left to
     * that class.
     */
    @ReactMethod
    public void selectTabIndex(int index) {
        if (getCurrentActivity().getParent() != null && getCurrentActivity().getParent() instanceof TabActivityGroup)
            ((TabActivityGroup) getCurrentActivity().getParent()).clickTab(index);
    }

    /**
     * An ACTION_MAIN intent with CATEGORY_HOME opens the device launcher, which sends the app to
     * the background rather than finishing any screen.
     */
    @ReactMethod
    public void jumpToHome() {
        Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
        mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mHomeIntent.addCategory(Intent.CATEGORY_HOME);
        if (getCurrentActivity() != null) {
            getCurrentActivity().startActivity(mHomeIntent);
        }
    }

    @ReactMethod
    public void showWarningToast(String msg) {
        ToastUtil.showToast(msg);
    }

    @ReactMethod
    public void finishCurrentRctComponent() {
        if (getCurrentActivity() != null) {
            getCurrentActivity().finish();
        }
    }

    /**
     * The result code is set before finish so that the Activity that launched this screen receives
     * it in its result callback.
     */
    @ReactMethod
    public void finishCurrentRctComponentAndResult(int resultCode) {
        if (getCurrentActivity() != null) {
            getCurrentActivity().setResult(resultCode);
            getCurrentActivity().finish();
        }
    }

    /**
     * Dialog work is posted to the UI thread because bridge calls arrive on a React Native
     * background thread. The new dialog replaces the field's previous reference; it is shown only
     * if it is not already showing.
     */
    @ReactMethod
    public void showLoading() {
        if (getCurrentActivity() != null && !getCurrentActivity().isFinishing()) {
            this.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRctLoadingView = ViewUtils.showLoadingDialog(getCurrentActivity(), null);
                    if (!mRctLoadingView.isShowing()) {
                        mRctLoadingView.show();
                    }
                }
            });
        }
    }

    /**
     * Identical to showLoading except that the title is passed to the dialog builder instead of
     * null.
     */
    @ReactMethod
    public void showLoadingWithTitle(final String title) {
        if (getCurrentActivity() != null && !getCurrentActivity().isFinishing()) {
            this.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRctLoadingView = ViewUtils.showLoadingDialog(getCurrentActivity(), title);
                    if (!mRctLoadingView.isShowing()) {
                        mRctLoadingView.show();
                    }
                }
            });
        }
    }

    /**
     * Reuses the current dialog and changes its message if one exists; otherwise it builds one
     * with the new title. In both cases the dialog ends up visible.
     */
    @ReactMethod
    public void updateLoading(final String newTitle) {
        if (getCurrentActivity() != null && !getCurrentActivity().isFinishing()) {
            this.getCurrentActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (mRctLoadingView == null) {
                        mRctLoadingView = ViewUtils.showLoadingDialog(getCurrentActivity(), newTitle);
                    } else {
                        mRctLoadingView.setMessage(newTitle);
                    }
                    if (!mRctLoadingView.isShowing()) {
                        mRctLoadingView.show();
                    }
                }
            });
        }
    }

    /**
     * Hides the dialog but keeps the reference, so a later updateLoading changes the message of
     * the same dialog instead of building a new one.
     */
    @ReactMethod
    public void dismissLoading() {
        if (getCurrentActivity() != null && !getCurrentActivity().isFinishing()) {
            this.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRctLoadingView != null) {
                        if (mRctLoadingView.isShowing()) {
                            mRctLoadingView.dismiss();
                        }
                    }
                }
            });
        }
    }

    /**
     * Unlike dismissLoading, this also drops the reference. The next updateLoading must therefore
     * build a fresh dialog for the current Activity.
     */
    @ReactMethod
    public void resetLoading() {
        if (getCurrentActivity() != null && !getCurrentActivity().isFinishing()) {
            this.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRctLoadingView != null) {
                        if(mRctLoadingView.isShowing()){
                            mRctLoadingView.dismiss();
                        }

                        mRctLoadingView = null;
                    }
                }
            });
        }
    }

    /**
     * Requires a selected current device. Only the alias field of the in-memory device object is
     * changed here.
     */
    @ReactMethod
    public void updateDeviceName(String newName) {
        MainApplication.deviceManager.getCurrentDevice().alias = newName;
    }

    /**
     * Returns a flat map because each entry uses an indexed key instead of a nested array. If no
     * device is selected, a toast is shown and the callback is never invoked.
     */
    @ReactMethod
    public void updateDeviceList(Callback successCallback) {
        WritableMap result = Arguments.createMap();

        final RouterDevice router = MainApplication.deviceManager.getCurrentDevice();
        if (router == null) {
            ToastUtil.showToast(R.string.device_not_select);
            return;
        }

        // A connection type of 1 is treated as a cloud connection. Only in that case is the
        // account's remote device list read.
        boolean isCloud = router.connType == 1;
        ArrayList<RouterDevice> databaseList = null;

        if (isCloud) {
            databaseList = MainApplication.deviceManager.getRemoteDevices();
        }
        // Local connections, a null list and an empty list all report zero bound routers and no
        // per-router keys.
        if (!isCloud || databaseList == null || databaseList.size() == 0) {
            result.putInt("accountBindedRouterNum", 0);
        } else {
            result.putInt("accountBindedRouterNum", databaseList.size());
            // Keys are numbered from 1. For example, two remote routers give
            // accountBindedRouterNum 2, cloudRouterId1, cloudRouterName1, cloudRouterIsOnline1,
            // and then the same three keys with suffix 2.
            int i = 0;
            for (RouterDevice router_database : databaseList) {
                i++;
                result.putString("cloudRouterId" + i, router_database.deviceId);
                result.putString("cloudRouterName" + i, router_database.getAlias());
                // Any non-zero online value counts as online.
                result.putBoolean("cloudRouterIsOnline" + i, router_database.online != 0);//to boolean
            }
        }

        if(successCallback!=null){
            successCallback.invoke(result);
        }
    }

    /**
     * Sends JavaScript the same launch parameters used to open a router component screen,
     * converted from a Bundle to a WritableMap. If no device is selected, a toast is shown and the
     * callback is not called.
     */
    @ReactMethod
    public void updateCurrentDeviceInfo(Callback successCallback){
        RouterDevice currentDevice = MainApplication.deviceManager.getCurrentDevice();
        if (currentDevice == null) {
            ToastUtil.showToast(R.string.device_not_select);
            return;
        }
        Bundle launchParam = RouterComponentActivity.buildLaunchParams(currentDevice, MainApplication.getRouterComm());
        WritableMap paramsToRct = Arguments.fromBundle(launchParam);
        if(successCallback!=null){
            successCallback.invoke(paramsToRct);
        }
    }

    /**
     * Reacts to an error map from JavaScript. If param0 is -10, a custom dialog is shown using
     * lparam. Any other negative param0 shows the generic unknown-error toast, and zero or
     * positive values show nothing. The resultCallback is not used.
     */
    @ReactMethod
    public void handleErrorMsg(ReadableMap error, Callback resultCallback) {
        try {
            // The error map is read with getInt; lparam is widened to long here and narrowed back
            // to int for the dialog.
            ErrorInfo errorInfo = new ErrorInfo(error.getInt("id"), error.getInt("param0"), error.getInt("param1"),
                    error.getInt("lparam"));
            // The -10 check comes before the general negative check, so -10 never produces the
            // generic toast.
            if ( error.getInt("param0") == -10 ) {
                MainApplication.showCustomDialog(
                        getCurrentActivity(),
                        (int) errorInfo.getLparam());
            } else if (errorInfo.param0 < 0) {
                ToastUtil.showErrorToast(CommonUtils.getStringSafe(R.string.error_unknown));
            }
        } catch (Exception e) {
            // Reached when a key is missing or not numeric. If param0 is a String, that text
            // becomes the toast; for example {param0: "Timeout"} shows "Timeout". Otherwise the
            // generic unknown-error text is used.
            Object param0 = error.toHashMap().get("param0");
            ToastUtil.showErrorToast(param0 instanceof String
                    ? (String) param0 : CommonUtils.getStringSafe(R.string.error_unknown));
        }
    }

    /**
     * Opens the reconnect fragment for a known network. The keys of the Bundle are the contract
     * with ReconnectFragment, and reconnect type 7 selects its mode. The password is sent empty.
     */
    @ReactMethod
    public void gotoReconectDialog(final String bssid, final String ssid, final int netcid) {
        Bundle info = new Bundle();
        info.putInt("reconnect_type", 7);
        // When the SSID is quoted, the first and last characters are dropped. For example, the
        // 6-character input "Home" including both quote marks becomes Home via substring(1, 5).
        info.putString("ssid", CommonUtils.isQuotedForApi(ssid) ? ssid.substring(1, ssid.length() - 1) : ssid);
        info.putString("passwd", "");
        info.putInt("wifimanager_netid", netcid);
        info.putInt("offline_time", 5);
        info.putString("bssid", bssid);
        ReconnectFragment.show(getCurrentActivity(), ReconnectFragment.TAG, info);
    }

    /**
     * Static, so it uses the application context rather than the module instance. It resolves the
     * promise with version code, version name, app label and formatted OS version.
     */
    @ReactMethod
    public static void getLocalAppVersionInfo(Promise promise) {
        try {
            Context ctx = MainApplication.getAppContext();
            String pkName = ctx.getPackageName();
            LogUtil.info(pkName);
            // Each getPackageInfo call asks the package manager again for the app's own package. A
            // missing package raises NameNotFoundException, which the outer catch handles by
            // logging.
            int versionCode = ctx.getPackageManager().getPackageInfo(pkName, 0).versionCode;
            String versionName = ctx.getPackageManager().getPackageInfo(pkName, 0).versionName;
            // The app name is read through the label resource id of the application info, so it
            // follows the current locale's resources.
            int resID = ctx.getPackageManager().getPackageInfo(pkName, 0).applicationInfo.labelRes;
            String labelName = ctx.getResources().getString(resID);

            LogUtil.info("版本号码：" + versionCode);
            LogUtil.info("版本名字：" + versionName);
            LogUtil.info("App名称：" + labelName);

            try{
                WritableMap result = Arguments.createMap();
                int appNewestVersionCode = versionCode;
                result.putInt("appVerCode", appNewestVersionCode);
                final String appNewestVersionName = versionName;
                result.putString("appVerName", appNewestVersionName);
                result.putString("appName", labelName);
                // The OS version is formatted by AppUtil before it is sent; the raw value is not
                // exposed.
                result.putString("systemVersion", AppUtil.formatVersion(AppUtil.getOsVersion()));

                promise.resolve(result);
            } catch (Exception e) {
                promise.reject(e);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.info("Exception: " + e.getMessage());
        }
    }

    /**
     * Saves the update information reported by JavaScript into preferences and then refreshes the
     * "newApp" indicator. No value is checked, so null strings are stored as given.
     */
    @ReactMethod
    public static void writeAppVersionInfo(boolean hasNewApp, int versionCode, String strVersionName, String strUpdateDes, String strDownloadUrl){
        boolean hasAppUpdate = hasNewApp;
        int appNewestVersionCode = versionCode;
        final String appNewestVersionName = strVersionName;
        final String strVersionDes = strUpdateDes;
        String strAppDownloadUrl = strDownloadUrl;

        PreferenceHelper.setHasAppUpdate(hasAppUpdate);
        PreferenceHelper.setAppVersionCode(appNewestVersionCode);
        PreferenceHelper.setAppVersionName(appNewestVersionName);
        PreferenceHelper.setAppVersionLog(strVersionDes);
        PreferenceHelper.setAppVersionUrl(strAppDownloadUrl);

        MainApplication.updateIndicator(hasAppUpdate, "newApp");
    }

    /**
     * Static, and it depends on sReactContext having been set by a constructed module.
     * AboutActivity receives a flag to start the APK download and the URL to fetch.
     */
    @ReactMethod
    public static void jumpToAndroidUpdateApp(final String strDownloadUrl) {
        Intent intent = new Intent(sReactContext, AboutActivity.class);
        intent.putExtra("EXTRA_DOWNLOAD_APK", true);
        intent.putExtra("EXTRA_DOWNLOAD_URL", strDownloadUrl);
        Log.i(TAG,"jumpToAndroidUpdateApp(final String downloadUrl) called !");
        // FLAG_ACTIVITY_NEW_TASK is required because the Activity is started from a non-Activity
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sReactContext.startActivity(intent);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in without placing the call, so no call
     * permission is needed. The number is appended to "tel:" without escaping.
     */
    @ReactMethod
    public void jumpToDialAndCall(String phoneNum) {
        if(getCurrentActivity()!=null){
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + phoneNum);
            intent.setData(data);
            getCurrentActivity().startActivity(intent);
        }
    }

    /**
     * Reads the connected Wi-Fi only after location permission and service are handled, because
     * Wi-Fi details depend on location access. The reading runs as the Clearable callback.
     */
    @ReactMethod
    public void getWifiInfo(final Promise promise) {
        LogUtil.infoWithTag("TPRctAppUtil", "getWifiInfo");
        requestLocationPermissionAndService(new Clearable() {
            @Override
            public void clear() {
                try{
                    ConnectivityManager conn_manager = (ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    // These defaults are what JavaScript receives when the active network is not
                    // Wi-Fi: empty strings and network id 0.
                    String ssid = "";
                    int netid = 0;
                    String bssid = "";
                    // The active network is checked first so that Wi-Fi details are read only
                    // while Wi-Fi is the active connection.
                    if (conn_manager.getActiveNetworkInfo() != null && conn_manager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
                        WifiManager wifi_manager = (WifiManager) sReactContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        bssid = wifi_manager.getConnectionInfo().getBSSID();
                        ssid = wifi_manager.getConnectionInfo().getSSID();
                        netid = wifi_manager.getConnectionInfo().getNetworkId();
                    }
                    try{
                        WritableMap result = Arguments.createMap();
                        result.putString("bssid", bssid);
                        result.putString("ssid", ssid);
                        result.putInt("netid", netid);
                        promise.resolve(result);
                    }catch (Exception e) {
                        promise.reject(e);
                    }
                } catch (Exception e) {
                    LogUtil.info("Exception: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Entry point of the Wi-Fi change flow. When the guidance entity asks for a Wi-Fi reconnect,
     * permission handling runs before doSetWifiInfo. Otherwise the reconnect screen opens at once
     * with the reconnect type and network ids kept from earlier calls, which start at 2.4G and 0.
     */
    @ReactMethod
    public void saveWifiSettingAndReconnect() {
        LogUtil.infoWithTag("TPRctAppUtil", "getWifiInfo");
        if (MainApplication.guidanceEntity.needWifiReconnect) {
            requestLocationPermissionAndService(new Clearable() {
                @Override
                public void clear() {
                    doSetWifiInfo();
                }
            });
        } else {
            gotoReconnectActivity();
        }
    }
    /**
     * Network ids returned by WifiManager.addNetwork for each band, filled by
     * saveLocalWirelessSetting and read by gotoReconnectActivity. A value of -1 means both add
     * attempts failed.
     */
    private int m2GNetId;
    private int m5GNetId;
    private int m5G1NetId;
    private int m5G4NetId;
    private int mBSNetId;
    /**
     * Rewrites the phone's saved Wi-Fi networks to match the guidance entity. In band-steering
     * mode, old per-band entries are removed and one entry for the steering SSID is added.
     * Otherwise, each supported band gets its old entry removed and its new entry added. If no
     * device is selected, the app restarts its init flow instead.
     */
    @SuppressLint("MissingPermission")
    private void saveLocalWirelessSetting() {
        RouterDevice router = MainApplication.deviceManager.getCurrentDevice();
        if (router == null) {
            AppUtil.restartInitAppType10(getCurrentActivity());
            return;
        }
        GuidanceEntity guide = MainApplication.guidanceEntity;
        WifiManager wifiManager = (WifiManager) sReactContext.getApplicationContext().getSystemService(Activity.WIFI_SERVICE);

        // Band-steering is used only when the router supports it and the guidance enables it.
        // Bands the router does not support are skipped when old entries are removed.
        if (router.routerState.supportWlanBs && guide.enableBS) {
            WifiConfiguration mOld2GWifiConfiguration = AppUtil.findConfiguredNetwork(
                    wifiManager,
                    guide.old2GSSID,
                    false);
            if (mOld2GWifiConfiguration != null) {
                wifiManager.removeNetwork(mOld2GWifiConfiguration.networkId);
            }
            if (router.routerState.supportWlanDouble) {
                WifiConfiguration mOld5GWifiConfiguration = AppUtil.findConfiguredNetwork(
                        wifiManager,
                        guide.old5GSSID,
                        false);
                if (mOld5GWifiConfiguration != null) {
                    wifiManager.removeNetwork(mOld5GWifiConfiguration.networkId);
                }
            }
            if (router.routerState.supportWlanTriple) {
                WifiConfiguration mOld5G1WifiConfiguration = AppUtil.findConfiguredNetwork(
                        wifiManager,
                        guide.old5G1SSID,
                        false);
                if (mOld5G1WifiConfiguration != null) {
                    wifiManager.removeNetwork(mOld5G1WifiConfiguration.networkId);
                }
                WifiConfiguration mOld5G4WifiConfiguration = AppUtil.findConfiguredNetwork(
                        wifiManager,
                        guide.old5G4SSID,
                        false);
                if (mOld5G4WifiConfiguration != null) {
                    wifiManager.removeNetwork(mOld5G4WifiConfiguration.networkId);
                }
            }
            /**
             * 首先删除老bss配置
             */
            {
                WifiConfiguration mWifiConfiguration = AppUtil.findConfiguredNetwork(
                        wifiManager,
                        guide.wifiBSSSID,
                        false);
                if (mWifiConfiguration != null) {
                    wifiManager.removeNetwork(mWifiConfiguration.networkId);
                }
            }
            {

                // An empty password is passed as null. The configuration is built before the old
                // entries are removed but added only after them.
                final WifiConfiguration wifi_config_bs_tobe_removed = AppUtil.createWifiConfiguration(guide.wifiBSSSID,
                        guide.wifiBSPWD.length() == 0 ? null : guide.wifiBSPWD, true);
                /**
                 * 先删除老的bss配置
                 */
                final WifiConfiguration bs_tobe_removed = AppUtil.findConfiguredNetwork(
                        wifiManager,
                        guide.oldBSSSID,
                        false);
                // The old steering network is disabled before it is removed, so the phone does not
                // stay tied to it while the new entry is added.
                if (bs_tobe_removed != null) {
                    wifiManager.disableNetwork(bs_tobe_removed.networkId);
                    wifiManager.removeNetwork(bs_tobe_removed.networkId);
                }


                mBSNetId = wifiManager.addNetwork(wifi_config_bs_tobe_removed);
                // addNetwork returns -1 when the system refuses the configuration. The entry is
                // then built again with the last flag false and added once more, and that second
                // result is kept even if it is also -1.
                if (mBSNetId == -1) {
                    final WifiConfiguration wifi_config_bs_tobe_removed2 = AppUtil.createWifiConfiguration(
                            guide.wifiBSSSID,
                            guide.wifiBSPWD.length() != 0 ? guide.wifiBSPWD : null, false);
                    mBSNetId = wifiManager.addNetwork(wifi_config_bs_tobe_removed2);
                }
            }
        } else {
            // When the router supports band-steering but the guidance turns it off, the saved
            // steering network is removed so the phone does not keep it beside the per-band
            // entries.
            if (router.routerState.supportWlanBs && !guide.enableBS){
                final WifiConfiguration bs_tobe_removed = AppUtil.findConfiguredNetwork(
                        wifiManager,
                        guide.oldBSSSID,
                        false);
                if (bs_tobe_removed != null) {
                    wifiManager.removeNetwork(bs_tobe_removed.networkId);
                }
            }

            {
                // Any saved entry that already uses the new SSID is removed first, so the
                // following addNetwork does not duplicate it.
                WifiConfiguration mWifiConfiguration = AppUtil.findConfiguredNetwork(
                        wifiManager,
                        guide.wifi2GSSID,
                        false);
                if (mWifiConfiguration != null) {
                    wifiManager.removeNetwork(mWifiConfiguration.networkId);
                }
            }
            {

                final WifiConfiguration wifi_config_2g_tobe_removed = AppUtil.createWifiConfiguration(guide.wifi2GSSID,
                        guide.wifi2GPWD.length() == 0 ? null : guide.wifi2GPWD, true);
                /**
                 * 先删除老的2.4g配置
                 */
                final WifiConfiguration bs_tobe_removed = AppUtil.findConfiguredNetwork(
                        wifiManager,
                        guide.old2GSSID,
                        false);
                if (bs_tobe_removed != null) {
                    wifiManager.disableNetwork(bs_tobe_removed.networkId);
                    wifiManager.removeNetwork(bs_tobe_removed.networkId);
                }


                // Same two-step add as the steering branch: the first configuration is tried with
                // the flag true, then once more with it false if the result is -1.
                m2GNetId = wifiManager.addNetwork(wifi_config_2g_tobe_removed);
                if (m2GNetId == -1) {
                    final WifiConfiguration wifi_config_bs_tobe_removed2 = AppUtil.createWifiConfiguration(
                            guide.wifi2GSSID,
                            guide.wifi2GPWD.length() == 0 ? null : guide.wifi2GPWD, false);
                    m2GNetId = wifiManager.addNetwork(wifi_config_bs_tobe_removed2);
                }
            }

            // The 5G entries are processed only for routers with double-band support. In contrast
            // to the 2.4G block, the old entry is removed here without first being disabled.
            if (router.routerState.supportWlanDouble) {
                {
                    WifiConfiguration mWifiConfiguration =AppUtil.findConfiguredNetwork(
                            wifiManager,
                            guide.wifi5GSSID,
                            false);
                    if (mWifiConfiguration != null) {
                        wifiManager.removeNetwork(mWifiConfiguration.networkId);
                    }
                }
                {
                    final WifiConfiguration wifi_config_2g_tobe_removed = AppUtil.createWifiConfiguration(guide.wifi5GSSID,
                            guide.wifi5GPWD.length() == 0 ? null : guide.wifi5GPWD, true);
                    /**
                     * 先删除老的5g配置
                     */
                    final WifiConfiguration bs_tobe_removed = AppUtil.findConfiguredNetwork(
                            wifiManager,
                            guide.old5GSSID,
                            false);
                    if (bs_tobe_removed != null) {
                        wifiManager.removeNetwork(bs_tobe_removed.networkId);
                    }


                    m5GNetId = wifiManager.addNetwork(wifi_config_2g_tobe_removed);
                    if (m5GNetId == -1) {
                        final WifiConfiguration wifi_config_bs_tobe_removed2 = AppUtil.createWifiConfiguration(
                                guide.wifi5GSSID,
                                guide.wifi5GPWD.length() == 0 ? null : guide.wifi5GPWD, false);
                        m5GNetId = wifiManager.addNetwork(wifi_config_bs_tobe_removed2);
                    }
                }
            }

            // Triple-band routers get two extra entries, 5G1 and 5G4, each handled in the same
            // order: remove the entry with the new SSID, remove the old one, add, and retry once
            // on -1.
            if (router.routerState.supportWlanTriple) {
                {
                    WifiConfiguration mWifiConfiguration = AppUtil.findConfiguredNetwork(
                            wifiManager,
                            guide.wifi5G1SSID,
                            false);
                    if (mWifiConfiguration != null) {
                        wifiManager.removeNetwork(mWifiConfiguration.networkId);
                    }
                }
                {
                    final WifiConfiguration wifi_config_bs_tobe_removed = AppUtil.createWifiConfiguration(guide.wifi5G1SSID,
                            guide.wifi5G1PWD.length() == 0 ? null : guide.wifi5G1PWD, true);
                    /**
                     * 先删除老的5G1配置
                     */
                    final WifiConfiguration bs_tobe_removed = AppUtil.findConfiguredNetwork(
                            wifiManager,
                            guide.old5G1SSID,
                            false);
                    if (bs_tobe_removed != null) {
                        wifiManager.removeNetwork(bs_tobe_removed.networkId);
                    }


                    m5G1NetId = wifiManager.addNetwork(wifi_config_bs_tobe_removed);
                    if (m5G1NetId == -1) {
                        final WifiConfiguration wifi_config_bs_tobe_removed2 = AppUtil.createWifiConfiguration(
                                guide.wifi5G1SSID,
                                (guide.wifi5G1PWD.length() == 0) ? null : guide.wifi5G1PWD, false);
                        m5G1NetId = wifiManager.addNetwork(wifi_config_bs_tobe_removed2);
                    }
                }
                {
                    WifiConfiguration mWifiConfiguration =AppUtil.findConfiguredNetwork(
                            wifiManager,
                            guide.wifi5G4SSID,
                            false);
                    if (mWifiConfiguration != null) {
                        wifiManager.removeNetwork(mWifiConfiguration.networkId);
                    }
                }

                {
                    final WifiConfiguration wifi_config_bs_tobe_removed = AppUtil.createWifiConfiguration(guide.wifi5G4SSID,
                            guide.wifi5G4PWD.length() == 0 ? null : guide.wifi5G4PWD, true);
                    /**
                     * 先删除老的5G4配置
                     */
                    final WifiConfiguration bs_tobe_removed = AppUtil.findConfiguredNetwork(
                            wifiManager,
                            guide.old5G4SSID,
                            false);
                    if (bs_tobe_removed != null) {
                        wifiManager.removeNetwork(bs_tobe_removed.networkId);
                    }


                    m5G4NetId = wifiManager.addNetwork(wifi_config_bs_tobe_removed);
                    if (m5G4NetId == -1) {
                        final WifiConfiguration wifi_config_bs_tobe_removed2 = AppUtil.createWifiConfiguration(
                                guide.wifi5G4SSID,
                                guide.wifi5G4PWD.length() != 0 ? guide.wifi5G4PWD : null, false);
                        m5G4NetId = wifiManager.addNetwork(wifi_config_bs_tobe_removed2);
                    }
                }
            }
        }
    }
    /**
     * Pushes the new wireless settings to the router and chooses which band the phone should
     * reconnect to. The router call runs on the single-thread executor. Its result is handled on
     * the UI thread, where success leads to saveLocalWirelessSetting and then
     * gotoReconnectActivity. If no device is selected, the app init flow restarts instead.
     */
    @SuppressLint("MissingPermission")
    private void doSetWifiInfo() {
        RouterDevice router = MainApplication.deviceManager.getCurrentDevice();
        GuidanceEntity guide = MainApplication.guidanceEntity;
        String wifi2GSSID = null;
        String wifi2GPWD = null;
        String wifi5GSSID = null;
        String wifi5GPWD = null;
        String wifi5G4SSID = null;
        String wifi5G4PWD = null;
        if (router != null) {
            WifiManager wifiManager = (WifiManager) sReactContext.getApplicationContext().getSystemService(Activity.WIFI_SERVICE);
            ConnectivityManager connManager = (ConnectivityManager) sReactContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
            // In band-steering mode, the per-band SSID and password locals stay null, and only the
            // steering SSID and password from the guidance are sent to the router.
            if (router.routerState.supportWlanBs && guide.enableBS) {
                if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    WifiInfo wifi_info = wifiManager.getConnectionInfo();
                    mReconnectType = RECONNECT_TYPE_BS;
                    mBSSID = wifi_info.getBSSID();
                }
            } else {
                // The reconnect type is set only if the phone is currently on Wi-Fi. If no old
                // SSID matches, the previous value is kept.
                if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    WifiInfo wifi_info = wifiManager.getConnectionInfo();
                    // The checks run in order and a later match overrides an earlier one. For
                    // example, if the current SSID equals old5GSSID on a double-band router, the
                    // type becomes 5G. A match on the old steering SSID, checked last, forces
                    // 2.4G.
                    if (CommonUtils.equalsIgnoreQuotes(guide.old2GSSID, wifi_info.getSSID(), false, true))
                        mReconnectType = RECONNECT_TYPE_2G;
                    if (router.routerState.supportWlanDouble) {
                        if (CommonUtils.equalsIgnoreQuotes(guide.old5GSSID, wifi_info.getSSID(), false, true))
                            mReconnectType = RECONNECT_TYPE_5G;
                    }
                    if (router.routerState.supportWlanTriple) {
                        if (CommonUtils.equalsIgnoreQuotes(guide.old5G1SSID, wifi_info.getSSID(), false, true))
                            mReconnectType = RECONNECT_TYPE_5G1;
                        if (CommonUtils.equalsIgnoreQuotes(guide.old5G4SSID, wifi_info.getSSID(), false, true))
                            mReconnectType = RECONNECT_TYPE_5G4;
                    }
                    if (router.routerState.supportWlanBs) {
                        if (CommonUtils.equalsIgnoreQuotes(guide.oldBSSSID, wifi_info.getSSID(), false, true))
                            mReconnectType = RECONNECT_TYPE_2G;
                    }
                    mBSSID = wifi_info.getBSSID();
                }
                // Triple-band values are assigned after double-band ones, so on a triple-band
                // router the 5G1 SSID and password replace the 5G values in the first 5G slot.
                wifi2GSSID = guide.wifi2GSSID;
                wifi2GPWD = guide.wifi2GPWD;
                if (router.routerState.supportWlanDouble) {
                    wifi5GSSID = guide.wifi5GSSID;
                    wifi5GPWD = guide.wifi5GPWD;
                }
                if (router.routerState.supportWlanTriple) {
                    wifi5GSSID = guide.wifi5G1SSID;
                    wifi5GPWD = guide.wifi5G1PWD;
                    wifi5G4SSID = guide.wifi5G4SSID;
                    wifi5G4PWD = guide.wifi5G4PWD;
                }
            }

            final RouterDevice current_router = router;
            final String ssid2G = wifi2GSSID;
            final String pwd2G = wifi2GPWD;
            final String ssid5G = wifi5GSSID;
            final String pwd5G = wifi5GPWD;
            final String ssid5G4 = wifi5G4SSID;
            final String pwd5G4 = wifi5G4PWD;
            // The same runnable is run right away on the executor and is also registered as the
            // dialog's confirm action.
            final SingleInstanceDialog duplicateDialog = ViewUtils.createTwoButtonDialog(getCurrentActivity());
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // showLoading posts its work to the UI thread itself, so calling it from the
                    // executor thread is allowed. The settings call then blocks this executor
                    // thread until the router answers.
                    showLoading();
                    final int result = RouterSettingsApi.setWlanHostAndBsConfig(current_router.specState,
                            guide.enableBS,
                            guide.wifiBSSSID,
                            guide.wifiBSPWD,
                            ssid2G,
                            pwd2G,
                            ssid5G,
                            pwd5G,
                            ssid5G4,
                            pwd5G4);
                    // If the screen has gone away while the router call was in progress, the
                    // result is dropped and no dialog or screen change follows.
                    final Activity activity = getCurrentActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            // A result of 0 counts as success. The local networks are saved before
                            // the reconnect screen opens so that the network-id fields are filled
                            // when its intent is built.
                            if (result == 0) {
                                saveLocalWirelessSetting();
                                gotoReconnectActivity();
                            } else {
                                ToastUtil.showToast(CommonUtils.getStringSafe(R.string.router_connect_error));
                            }
                        }
                    });
                }
            };
            duplicateDialog.setConfirmAction(r);
            SingleThreadPool.getExecutor().execute(r);
        } else {
            AppUtil.restartInitAppType10(getCurrentActivity());
        }
    }
    /**
     * Builds the intent for the reconnect screen from the shared reconnect type, BSSID and network
     * ids. It needs a current Activity, because that Activity is used both as the intent context
     * and to start the screen.
     */
    private void gotoReconnectActivity() {
        GuidanceEntity mGuidanceEntity = MainApplication.guidanceEntity;
        Intent intent = new Intent(getCurrentActivity(), SettingReconnectActivity.class);
        // Each case pairs the new SSID and password of one band with the id that
        // saveLocalWirelessSetting got for it. The reconnect type is always one of the five
        // constants, so exactly one case applies.
        switch (mReconnectType) {
            case RECONNECT_TYPE_2G:
                intent.putExtra("ssid", mGuidanceEntity.wifi2GSSID);
                intent.putExtra("passwd", mGuidanceEntity.wifi2GPWD);
                intent.putExtra("wifimanager_netid", m2GNetId);
                break;
            case RECONNECT_TYPE_5G:
                intent.putExtra("ssid", mGuidanceEntity.wifi5GSSID);
                intent.putExtra("passwd", mGuidanceEntity.wifi5GPWD);
                intent.putExtra("wifimanager_netid", m5GNetId);
                break;
            case RECONNECT_TYPE_5G1:
                intent.putExtra("ssid", mGuidanceEntity.wifi5G1SSID);
                intent.putExtra("passwd", mGuidanceEntity.wifi5G1PWD);
                intent.putExtra("wifimanager_netid", m5G1NetId);
                break;
            case RECONNECT_TYPE_5G4:
                intent.putExtra("ssid", mGuidanceEntity.wifi5G4SSID);
                intent.putExtra("passwd", mGuidanceEntity.wifi5G4PWD);
                intent.putExtra("wifimanager_netid", m5G4NetId);
                break;
            case RECONNECT_TYPE_BS:
                intent.putExtra("ssid", mGuidanceEntity.wifiBSSSID);
                intent.putExtra("passwd", mGuidanceEntity.wifiBSPWD);
                intent.putExtra("wifimanager_netid", mBSNetId);
                break;
        }
        // The reconnect flag is passed on so the reconnect screen knows whether a Wi-Fi switch is
        // expected.
        intent.putExtra("bssid", mBSSID);
        intent.putExtra("need_reconnect", MainApplication.guidanceEntity.needWifiReconnect);
        getCurrentActivity().startActivity(intent);
    }

    /**
     * Requests coarse and fine location, then makes sure location service is on before the
     * callback runs. The callback runs at once only if permission is granted and location is
     * enabled. In the other cases a dialog first guides the user to system settings, or the
     * callback runs anyway.
     */
    protected void requestLocationPermission(final Clearable callback) {
        PermissionUtil.requestPermissions(getCurrentActivity(), new PermissionUtil.PermissionListener() {
            @Override
            public void onGranted(List<String> permissions) {
                // Permission alone is not enough; with location service off, the user is sent to
                // the location settings dialog instead.
                if (AppUtil.isLocationEnabled(getCurrentActivity())) {
                    callback.clear();
                } else {
                    final WarningDialog locationDialog = AppUtil.buildLocationServiceDialog(getCurrentActivity());
                    locationDialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Only the middle button opens location settings. The callback is
                            // handed to the hosting RouterComponentActivity first so that screen
                            // can resume the flow later; every button closes the dialog.
                            if (view.getId() == locationDialog.getMiddleButton().getId()) {
                                if (getCurrentActivity() instanceof RouterComponentActivity) {
                                    ((RouterComponentActivity) getCurrentActivity()).setPermissionCallback(callback);
                                }
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                getCurrentActivity().startActivity(intent);
                            }
                            locationDialog.dismiss();
                        }
                    });
                    locationDialog.show();
                }
            }

            @Override
            public void onDenied(List<String> deniedPermissions, boolean permanentDenied) {
                // After a denial, a dialog explains the need for location permission. The right
                // button opens this app's details page in system settings.
                final WarningDialog deniedDialog = AppUtil.buildLocationPermissionDialog(getCurrentActivity());
                deniedDialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (view.getId() == deniedDialog.getRightButton().getId()) {
                            if (getCurrentActivity() instanceof RouterComponentActivity) {
                                ((RouterComponentActivity) getCurrentActivity()).setPermissionCallback(callback);
                            }
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getCurrentActivity().getPackageName(), null));
                            getCurrentActivity().startActivity(intent);
                        } else {
                            // Any other button continues the flow without permission, so the
                            // callback must work even when Wi-Fi details are unavailable.
                            callback.clear();
                        }
                        deniedDialog.dismiss();
                    }
                });
                deniedDialog.show();
            }
        }, permission.ACCESS_COARSE_LOCATION, permission.ACCESS_FINE_LOCATION);
    }

    /**
     * The explanatory dialog appears only when location permission is missing and the tip has not
     * been shown before. Any button on it continues to the system permission request.
     */
    protected void requestLocationPermissionAndService(final Clearable runAfterGrant) {
        // Both conditions must hold for the tip to appear. Once the tip has been shown, or when
        // permission is already held, the flow goes straight to the system request.
        if (!AppUtil.hasLocationPermission(getCurrentActivity()) && !PreferenceHelper.isPermissionLocationShown()) {
            WarningDialog dialog = AppUtil.buildPermissionTipDialog(getCurrentActivity());
            dialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {

                @Override
                public void onClick(View view) {
                    requestLocationPermission(runAfterGrant);
                    dialog.dismiss();
                }
            });
            dialog.show();
            // The preference is set as soon as the tip is displayed, before any button is pressed.
            // Dismissing the tip in any other way therefore still counts as shown.
            PreferenceHelper.setPermissionLocationShow(true);
        } else {
            requestLocationPermission(runAfterGrant);
        }
    }

    /**
     * Shared by all instances and static methods, and set only in the constructor. It stays null
     * until the first module is constructed.
     */
    public static ReactContext sReactContext;
}
