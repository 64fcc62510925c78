package com.jaltatia.cloudrouter.util;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import core.config.cloud.router.ConfigKeys;
import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.advancesetting.ResetProgressFragment;
import com.jaltatia.cloudrouter.activity.advancesetting.RouterRebootFragment;
import com.jaltatia.cloudrouter.activity.basesection.InitAppActivity;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.bean.WirelessBandBean;
import com.jaltatia.cloudrouter.bean.WirelessSettingBean;
import com.jaltatia.cloudrouter.entity.ErrorCodeRsp;
import com.jaltatia.cloudrouter.entity.TPException;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.widget.ResetWarningDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens: restarting the launch flow, session error handling,
 * common dialogs, phone network and Wi-Fi state, saved Wi-Fi profiles, and value formatting.
 */
public final class AppUtil {

    /**
     * Period of the screens' refresh timers, in milliseconds.
     */
    private static final long REFRESH_INTERVAL = 5 * 1000L;

    /**
     * Buttons of a retry dialog from showConfirmDialog. onConfirm runs after the retry action has
     * been handed to a pool thread; onCancel runs when the dialog is left without retrying.
     */
    public interface DialogCallback {
        void onConfirm();

        void onCancel();
    }

    /**
     * Starts InitAppActivity above the existing one with CLEAR_TOP and finishes the caller. A
     * loginType of -1 sends no extra, so the normal boot path runs.
     */
    private static void restartInitApp(Activity activity, int loginType) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, InitAppActivity.class);
        if (loginType != -1) {
            intent.putExtra("extra_login_type", loginType);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void restartInitAppNoExtra(Activity activity) {
        restartInitApp(activity, -1);
    }

    /**
     * Type 3 makes InitAppActivity end the whole process.
     */
    public static void restartInitAppType3(Activity activity) {
        restartInitApp(activity, 3);
    }

    /**
     * Type 4 opens the main tabs on the status tab.
     */
    public static void restartInitAppType4(Activity activity) {
        restartInitApp(activity, 4);
    }

    /**
     * Type 6 opens the router admin login.
     */
    public static void restartInitAppType6(Activity activity) {
        restartInitApp(activity, 6);
    }

    /**
     * Type 8 opens the device list.
     */
    public static void restartInitAppType8(Activity activity) {
        restartInitApp(activity, 8);
    }

    /**
     * Type 10 opens the device list without checking the network first.
     */
    public static void restartInitAppType10(Activity activity) {
        restartInitApp(activity, 10);
    }

    /**
     * Type 7 opens the cloud account login. The caller clears the account state first.
     */
    public static void gotoAccountLogin(Activity activity) {
        restartInitApp(activity, 7);
    }

    public static void startActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    public static void startActivityAndFinish(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
        activity.finish();
    }

    /**
     * Takes over the errors that end a session and returns true for them; any other code returns
     * false and is left to the caller. -40401 means the router session has expired: the service
     * stops, the router token is cleared and the device list opens. -20651 and -20675 mean the
     * cloud session has ended: the service stops, the cloud token is cleared and the account login
     * opens. -20001, -20501, -20506 and -20507 mean the cloud device can no longer be reached, so
     * the device list opens.
     */
    public static boolean handleTokenError(Activity activity, int errorCode) {
        switch (errorCode) {
            case -40401:
                MainApplication.sendStopServiceBroadcast();
                PreferenceHelper.clearRouterAccessToken();
                ToastUtil.showErrorToast(R.string.token_time_out_notice);
                restartInitAppType10(activity);
                return true;
            case -20651:
            case -20675:
                MainApplication.sendStopServiceBroadcast();
                PreferenceHelper.clearCloudAccessToken();
                ToastUtil.showErrorToast(errorCode == -20651 ? R.string.token_time_out_notice : R.string.cloud_relogin_router);
                gotoAccountLogin(activity);
                return true;
            case -20001:
            case -20501:
            case -20506:
            case -20507:
                restartInitAppType8(activity);
                return true;
            default:
                return false;
        }
    }

    /**
     * Same as handleTokenError for the reply's error_code. A -40401 reply whose detail code is
     * -40404, -40406 or -40408 is a refused login rather than an expired session, so it is left to
     * the caller.
     */
    public static boolean handleRspError(Activity activity, ErrorCodeRsp rsp) {
        if (rsp.error_code == -40401 && (rsp.data.code == -40404 || rsp.data.code == -40406 || rsp.data.code == -40408)) {
            return false;
        }
        return handleTokenError(activity, rsp.error_code);
    }

    /**
     * An error that handleRspError does not take over is shown as a toast.
     */
    public static void showErrorReason(Activity activity, ErrorCodeRsp rsp) {
        if (!handleRspError(activity, rsp)) {
            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(rsp.error_code));
        }
    }

    public static void showConfirmDialog(Activity activity, int errorCode, TPException exception, Runnable retryAction) {
        showConfirmDialog(activity, errorCode, exception, retryAction, null);
    }

    /**
     * Retry dialog for a failed request. The title names the failure when the exception's code, or
     * errorCode without an exception, is -40404/-40408 or -40406. Try again dismisses it and runs
     * retryAction on a pool thread; Cancel only dismisses it.
     */
    public static void showConfirmDialog(Activity activity, int errorCode, TPException exception,
                                         final Runnable retryAction, final DialogCallback callback) {
        final SingleInstanceDialog dialog = new SingleInstanceDialog(activity);
        dialog.setCancelable(false);
        int code = exception != null ? exception.getErrorCode() : errorCode;
        if (code == -40404 || code == -40408) {
            dialog.setTitleText(R.string.error_40404);
        } else if (code == -40406) {
            dialog.setTitleText(R.string.error_40406);
        } else {
            dialog.setTitleText(R.string.dialog_activity_title);
        }
        dialog.setButtonMode(2);
        dialog.getLeftButton().setText(R.string.common_cancel);
        dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        dialog.getRightButton().setText(R.string.dialog_activity_right_btn);
        dialog.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (retryAction != null) {
                    SingleThreadPool.getExecutor().execute(retryAction);
                }
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        dialog.show();
    }

    /**
     * Shown when the router turned out to be bound already. Posts to the UI thread, then the main
     * tabs open.
     */
    public static void showDeviceBoundTip(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(R.string.device_already_bound);
                restartInitAppType4(activity);
            }
        });
    }

    /**
     * A bind that did not end normally: its code is shown as an error toast and the main tabs open,
     * since the admin login itself succeeded.
     */
    public static void handleBindType(Activity activity, int bindType) {
        ToastUtil.showErrorToast(CommonUtils.getErrorMessage(bindType));
        restartInitAppType4(activity);
    }

    /**
     * Explains why location permission is asked for. The caller sets the button listener.
     */
    public static WarningDialog buildPermissionTipDialog(Activity activity) {
        WarningDialog dialog = new WarningDialog(activity);
        dialog.setTitleText(R.string.permission_location_tip);
        dialog.setContentGravity(Gravity.CENTER_HORIZONTAL);
        dialog.setButtonMode(1);
        dialog.getMiddleButton().setText(R.string.common_ok);
        return dialog;
    }

    /**
     * Location services are off. The middle button is meant to open the location settings; back
     * closes the dialog.
     */
    public static WarningDialog buildLocationServiceDialog(Activity activity) {
        WarningDialog dialog = new WarningDialog(activity);
        dialog.setTitleText(R.string.permission_location_service_off);
        dialog.setContentGravity(Gravity.CENTER_HORIZONTAL);
        dialog.setButtonMode(1);
        dialog.getMiddleButton().setText(R.string.common_go_settings);
        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * Location permission was denied. The right button is meant to open the app's settings page,
     * the left one to give up.
     */
    public static WarningDialog buildLocationPermissionDialog(Activity activity) {
        WarningDialog dialog = new WarningDialog(activity);
        dialog.setTitleText(R.string.permission_location_denied);
        dialog.setContentGravity(Gravity.CENTER_HORIZONTAL);
        dialog.setButtonMode(2);
        dialog.getLeftButton().setText(R.string.common_cancel);
        dialog.getRightButton().setText(R.string.common_go_settings);
        return dialog;
    }

    public static boolean hasLocationPermission(Activity activity) {
        return PermissionUtil.hasPermissions(activity, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * From API 28 the system location switch is read directly; before that, either the GPS or the
     * network provider counts.
     */
    public static boolean isLocationEnabled(Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return locationManager.isLocationEnabled();
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Refusal shown when a reset is asked for during a cloud login.
     */
    public static void showResetNotAllowedDialog(Activity activity) {
        final WarningDialog dialog = new WarningDialog(activity);
        dialog.setTitleText(R.string.advanced_settings_reset_router_no_allow_title);
        dialog.setContentText(R.string.advanced_settings_reset_router_no_allow);
        dialog.setButtonMode(1);
        dialog.getMiddleButton().setText(R.string.dialog_known);
        dialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Confirms a reboot. idx "-1" is the router itself, which reboots through RouterRebootFragment;
     * any other idx is the extender with that idx.
     */
    public static void showRebootDialog(final Activity activity, final String idx, final boolean isRepeater) {
        final WarningDialog dialog = new WarningDialog(activity);
        dialog.setTitleText(R.string.router_reboot_warn);
        dialog.setButtonMode(2);
        dialog.getLeftButton().setText(R.string.common_cancel);
        dialog.getRightButton().setText(R.string.wifi_son_reboot_lable);
        dialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (view.getId() != dialog.getRightButton().getId()) {
                    return;
                }
                if ("-1".equals(idx)) {
                    NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancelAll();
                    RouterRebootFragment.show(activity, RouterRebootFragment.TAG, false, isRepeater);
                } else {
                    runExtenderAction(activity, idx, false);
                }
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Confirms a reset. idx "-1" is the router itself, which resets through ResetProgressFragment;
     * any other idx is the extender with that idx.
     */
    public static void showResetRouterDialog(final Activity activity, final String idx, boolean isRepeater) {
        final ResetWarningDialog dialog = new ResetWarningDialog(activity);
        dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if ("-1".equals(idx)) {
                    NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancelAll();
                    ResetProgressFragment.show(activity, ResetProgressFragment.TAG);
                } else {
                    runExtenderAction(activity, idx, true);
                }
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Reboots or resets one extender by idx on the single worker. Success is reported with a toast,
     * any other code with the error dialog.
     */
    private static void runExtenderAction(final Activity activity, final String idx, final boolean reset) {
        SingleThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final int result = reset ? RouterSettingsApi.resetExtender(idx, false) : RouterSettingsApi.rebootExtender(idx, false);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            ToastUtil.showToast(reset ? R.string.router_reset_doing : R.string.router_reboot_doing);
                        } else {
                            MainApplication.showCustomDialog(activity, result);
                        }
                    }
                });
            }
        });
    }

    /**
     * After a firmware upgrade the new-firmware badge of the current router is cleared. In cloud
     * mode the router is the cloud device; without one nothing is cleared.
     */
    public static void refreshAfterUpgrade(Activity activity) {
        if (MainApplication.isCloudLogin()) {
            if (MainApplication.cloudDeviceInfo != null) {
                MainApplication.getPushManager().setSettingIndicator(MainApplication.cloudDeviceInfo.getMac(), false);
            }
        } else {
            MainApplication.getPushManager().setSettingIndicator(PreferenceHelper.getRouterMac(""), false);
        }
    }

    /**
     * The active network's ConnectivityManager type (1 is Wi-Fi), or -1 when no network is
     * connected.
     */
    public static int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }

    /**
     * Network type name for the cloud query string: "WIFI", "MOBILE" and so on, or "NONE" offline.
     * With withSubtype, a mobile network also names its subtype, e.g. "MOBILE_LTE".
     */
    public static String getNetworkType(Context context, boolean withSubtype) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        String type = info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI"
                : info.getType() == ConnectivityManager.TYPE_MOBILE ? "MOBILE" : "OTHER";
        if (withSubtype && info.getType() == ConnectivityManager.TYPE_MOBILE && !TextUtils.isEmpty(info.getSubtypeName())) {
            type += "_" + info.getSubtypeName();
        }
        return type;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Gates the cloud login and version calls: true when the phone has a connected network. No
     * request is sent to check it.
     */
    public static boolean isDnsValid() {
        return getNetworkType() != -1;
    }

    /**
     * The band the phone's Wi-Fi runs on, numbered like the router's hosts: 0 for 2.4G, 1 for 5G,
     * 2 for 5G-1 and 3 for 5G-4; with band steering on, 4 for the steering network. supportType is
     * the router's band type (0 2.4G only, 1 or 2 dual band, 3 or 4 tri-band). -1 when the phone
     * is not on Wi-Fi or its band is one the router does not have. On a tri-band router, 5G
     * channels below 5490 MHz are 5G-1 and the higher ones 5G-4.
     */
    public static int getWifiBandType(int supportType, boolean bandSteering) {
        Context context = MainApplication.getAppContext();
        if (!isWifiConnected(context)) {
            return -1;
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int frequency = wm.getConnectionInfo().getFrequency();
        int band;
        if (frequency >= 2400 && frequency < 2500) {
            band = 0;
        } else if (frequency >= 4900 && frequency < 5900 && (supportType == 1 || supportType == 2)) {
            band = 1;
        } else if (frequency >= 4900 && frequency < 5900 && (supportType == 3 || supportType == 4)) {
            band = frequency < 5490 ? 2 : 3;
        } else {
            return -1;
        }
        return bandSteering ? 4 : band;
    }

    /**
     * True when switching off the host band bandIndex (numbered as in getWifiBandType) would cut
     * the phone off: the phone is on that band, and not on the game or guest network, which the
     * host switch leaves on.
     */
    public static boolean isCurrentWifiBandMatch(int supportType, boolean bandSteering, int bandIndex,
                                                 WirelessBandBean primaryBand, WirelessBandBean secondaryBand) {
        int currentBand = getWifiBandType(supportType, bandSteering);
        if (currentBand < 0) {
            return false;
        }
        WifiManager wm = (WifiManager) MainApplication.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = wm.getConnectionInfo().getSSID();
        if (isOnBandNetwork(ssid, primaryBand) || isOnBandNetwork(ssid, secondaryBand)) {
            return false;
        }
        return currentBand == bandIndex;
    }

    private static boolean isOnBandNetwork(String currentSsid, WirelessBandBean band) {
        return band != null && band.enable == 1 && CommonUtils.equalsIgnoreQuotes(currentSsid, band.ssid, true, false);
    }

    /**
     * The router's Wi-Fi band type from its feature flags 19 (5G), 20 (5G-1 and 5G-4) and 21 (band
     * steering): 0 2.4G only, 1 dual band, 2 dual band with steering, 3 tri-band, 4 tri-band with
     * steering. Steering without a 5G band gives -1.
     */
    public static int getWifiSupportType() {
        boolean has5g = MainApplication.getRouterComm().isFeatureSupported(19);
        boolean hasTriBand = MainApplication.getRouterComm().isFeatureSupported(20);
        boolean hasBandSteering = MainApplication.getRouterComm().isFeatureSupported(21);
        if (hasBandSteering) {
            if (hasTriBand) {
                return 4;
            }
            return has5g ? 2 : -1;
        }
        if (hasTriBand) {
            return 3;
        }
        return has5g ? 1 : 0;
    }

    /**
     * The speed the router's WAN Ethernet port negotiates at, in Mbit/s (100 or 1000), read from
     * its capability section.
     */
    public static int getEthBandwidth() {
        return MainApplication.getRouterComm().getSlpIntValue("function", ConfigKeys.moduleSpecName, "eth_bandwidth").getIntValue();
    }

    /**
     * Label for a Wi-Fi mode name from the router: a band suffix such as "_2g" or "_5g" is dropped
     * and the remaining underscores become spaces, so "11n_5g" shows as "11n".
     */
    public static String getWifiModeLabel(String modeName) {
        if (modeName == null) {
            return "";
        }
        return modeName.replaceAll("_[25]g$", "").replace('_', ' ');
    }

    public static long getRefreshInterval() {
        return REFRESH_INTERVAL;
    }

    /**
     * The SSID is quoted. With a null password the network is open. Otherwise wpa picks WPA/WPA2
     * personal; without it the password is used as WEP key 0, unquoted when it is 10, 26 or 58 hex
     * digits.
     */
    public static WifiConfiguration createWifiConfiguration(String ssid, String password, boolean wpa) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (password == null) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (wpa) {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            int length = password.length();
            boolean hexKey = (length == 10 || length == 26 || length == 58) && password.matches("[0-9A-Fa-f]+");
            config.wepKeys[0] = hexKey ? password : "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        }
        return config;
    }

    /**
     * The first saved profile whose SSID, quotes stripped, equals ssid. ssidQuoted says whether
     * ssid may itself carry quotes to strip. Null when none matches.
     */
    public static WifiConfiguration findConfiguredNetwork(WifiManager wifiManager, String ssid, boolean ssidQuoted) {
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations == null || ssid == null) {
            return null;
        }
        for (WifiConfiguration configuration : configurations) {
            if (CommonUtils.equalsIgnoreQuotes(configuration.SSID, ssid, true, ssidQuoted)) {
                return configuration;
            }
        }
        return null;
    }

    /**
     * Brings the phone's saved profiles in line with the Wi-Fi just set on the router and stores
     * the new network ids in the bean. currentType counts as in the setup screen: 1 2.4G, 2 dual
     * band, 3 tri-band, 4 and 5 the same with band steering. With steering on, the per-band
     * profiles go and one steering profile is added; otherwise each band gets its own profile.
     * For tri-band, the 5G fields are 5G-1 and the 5G2 fields 5G-4.
     */
    public static void updateWifiConfigurations(WirelessSettingBean bean) {
        WifiManager wm = (WifiManager) MainApplication.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        boolean steeringCapable = bean.currentType == 4 || bean.currentType == 5;
        boolean triBand = bean.currentType == 3 || bean.currentType == 5;
        if (steeringCapable && bean.enableBS) {
            removeConfiguredNetwork(wm, bean.mGet24GSsid);
            removeConfiguredNetwork(wm, bean.mGet5GSsid);
            removeConfiguredNetwork(wm, bean.mGet5G2Ssid);
            bean.mBSNetId = replaceConfiguredNetwork(wm, bean.bsssid, bean.bspwd, bean.mGetBSSsid);
            return;
        }
        if (steeringCapable) {
            removeConfiguredNetwork(wm, bean.mGetBSSsid);
        }
        bean.m2GNetId = replaceConfiguredNetwork(wm, bean.m24gssid, bean.m24gpwd, bean.mGet24GSsid);
        if (triBand) {
            bean.m5G1NetId = replaceConfiguredNetwork(wm, bean.m5gssid, bean.m5gpwd, bean.mGet5GSsid);
            bean.m5G4NetId = replaceConfiguredNetwork(wm, bean.m5g2ssid, bean.m5g2pwd, bean.mGet5G2Ssid);
        } else if (bean.currentType != 1) {
            bean.m5GNetId = replaceConfiguredNetwork(wm, bean.m5gssid, bean.m5gpwd, bean.mGet5GSsid);
        }
    }

    private static void removeConfiguredNetwork(WifiManager wm, String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return;
        }
        WifiConfiguration configuration = findConfiguredNetwork(wm, ssid, false);
        if (configuration != null) {
            wm.disableNetwork(configuration.networkId);
            wm.removeNetwork(configuration.networkId);
        }
    }

    /**
     * Removes the profiles saved under ssid and oldSsid, then adds one for ssid: WPA first, WEP if
     * that is refused. An empty password adds an open network. Returns the new network id, or -1
     * when ssid is empty or both adds fail.
     */
    private static int replaceConfiguredNetwork(WifiManager wm, String ssid, String password, String oldSsid) {
        if (TextUtils.isEmpty(ssid)) {
            return -1;
        }
        removeConfiguredNetwork(wm, ssid);
        removeConfiguredNetwork(wm, oldSsid);
        String key = TextUtils.isEmpty(password) ? null : password;
        int netId = wm.addNetwork(createWifiConfiguration(ssid, key, true));
        if (netId == -1) {
            netId = wm.addNetwork(createWifiConfiguration(ssid, key, false));
        }
        return netId;
    }

    /**
     * Router IPv4 values are ints with the first octet in the high byte, so "192.168.1.1" is
     * 0xC0A80101 and consecutive addresses differ by 1. Malformed input gives 0.
     */
    public static int ipToInt(String ip) {
        if (ip == null) {
            return 0;
        }
        String[] parts = ip.trim().split("\\.");
        if (parts.length != 4) {
            return 0;
        }
        int value = 0;
        try {
            for (String part : parts) {
                int octet = Integer.parseInt(part);
                if (octet < 0 || octet > 255) {
                    return 0;
                }
                value = (value << 8) | octet;
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return value;
    }

    /**
     * Inverse of ipToInt: the high byte is the first octet.
     */
    public static String intToIp(int ip) {
        return ((ip >>> 24) & 0xff) + "." + ((ip >>> 16) & 0xff) + "." + ((ip >>> 8) & 0xff) + "." + (ip & 0xff);
    }

    /**
     * The low 48 bits as six upper-case hex pairs joined by '-', first byte highest, e.g.
     * 0x0011223344AAL gives "00-11-22-33-44-AA", the form router discovery reports.
     */
    public static String formatMacAddress(long mac) {
        StringBuilder sb = new StringBuilder();
        for (int shift = 40; shift >= 0; shift -= 8) {
            if (sb.length() > 0) {
                sb.append('-');
            }
            sb.append(String.format("%02X", (mac >>> shift) & 0xff));
        }
        return sb.toString();
    }

    /**
     * The device half of a MAC, its low three bytes, as six lower-case hex digits.
     */
    public static String getMacTail(long mac) {
        return String.format("%06x", mac & 0xffffffL);
    }

    public static int dpToPx(float dp) {
        return ViewUtils.dpToPx(MainApplication.getAppContext(), dp);
    }

    /**
     * After delayMillis the view takes focus and the soft keyboard opens for it.
     */
    public static void showSoftInputDelayed(final View view, long delayMillis) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
                ViewUtils.showSoftInput(view.getContext(), view);
            }
        }, delayMillis);
    }

    /**
     * Opens the dialer with the number filled in; no call is placed.
     */
    public static void dialPhone(Activity activity, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        activity.startActivity(intent);
    }

    /**
     * Opens the package installer for a downloaded APK. A content URI is used as is; otherwise the
     * file path is preferred over the file URI.
     */
    public static void installApk(Context context, String localUri, String filePath) {
        Uri apkUri;
        if (localUri != null && localUri.startsWith("content:")) {
            apkUri = Uri.parse(localUri);
        } else if (filePath != null) {
            apkUri = Uri.fromFile(new File(filePath));
        } else if (localUri != null) {
            apkUri = Uri.parse(localUri);
        } else {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Returns -1 if the package cannot be read.
     */
    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns "" if the package cannot be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The app's name and installed version, e.g. "Cloud Router 1.2.0".
     */
    public static String getAppNameAndVersion() {
        return CommonUtils.getStringSafe(R.string.app_name) + " " + getAppVersionName(MainApplication.getAppContext());
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Normalises a version to three numeric parts: "13" gives "13.0.0" and "8.1.0_r1" gives
     * "8.1.0". Text after the leading digits of a part is dropped, and a part without digits
     * counts as 0.
     */
    public static String formatVersion(String version) {
        String[] parts = version == null ? new String[0] : version.split("\\.");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            String digits = "0";
            if (i < parts.length) {
                String part = parts[i].replaceAll("^(\\d*).*$", "$1");
                if (part.length() > 0) {
                    digits = part;
                }
            }
            if (i > 0) {
                sb.append('.');
            }
            sb.append(digits);
        }
        return sb.toString();
    }

    /**
     * Language and country of the default locale, e.g. "en_US".
     */
    public static String getLocaleTag() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    /**
     * The phone description handed to the cloud, as URL-encoded key=value pairs joined by '&'.
     */
    public static String buildQueryString(String model, String osVersion, String appVersion, String uuid,
                                          String networkType, String locale) {
        return "model=" + CommonUtils.urlEncode(model)
                + "&osVer=" + CommonUtils.urlEncode(osVersion)
                + "&appVer=" + CommonUtils.urlEncode(appVersion)
                + "&uuid=" + CommonUtils.urlEncode(uuid)
                + "&netType=" + CommonUtils.urlEncode(networkType)
                + "&locale=" + CommonUtils.urlEncode(locale);
    }

    /**
     * Unit label for a speed-test unit code: 0 Mbit/s, 1 MByte/s, 2 KByte/s, in the order the unit
     * picker lists them. Other codes give the first unit.
     */
    public static String getSpeedUnit(int unit) {
        switch (unit) {
            case 1:
                return CommonUtils.getStringSafe(R.string.speed_test_unit_mbyteps);
            case 2:
                return CommonUtils.getStringSafe(R.string.speed_test_unit_kbyteps);
            default:
                return CommonUtils.getStringSafe(R.string.speed_test_unit_mbitps);
        }
    }

    /**
     * bytesPerSecond in the unit of getSpeedUnit, with two decimals. Mbit/s counts 1,000,000 bits;
     * MByte/s and KByte/s count 1024-byte steps.
     */
    public static String formatSpeed(int unit, int bytesPerSecond) {
        double value;
        switch (unit) {
            case 1:
                value = bytesPerSecond / 1024.0 / 1024.0;
                break;
            case 2:
                value = bytesPerSecond / 1024.0;
                break;
            default:
                value = bytesPerSecond * 8 / 1000000.0;
                break;
        }
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * seconds since the epoch, in the default time zone, e.g. "2024-05-01 09:05".
     */
    public static String formatTimestamp(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000L));
    }
}
