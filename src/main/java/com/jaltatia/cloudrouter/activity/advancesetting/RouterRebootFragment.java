/*
 * Reboots the router, then keeps a progress dialog open until the app can reach the router again,
 * either by handing over to a Wi-Fi reconnect screen or by polling the cloud or the local network
 * for the device. On start it maps three router feature flags to a reboot type and reads the
 * current Wi-Fi connection once location access is ready. When that connection can be re-joined,
 * it fetches the matching band's key before asking the router to reboot. Every later step is a
 * numbered message to one Handler, which owns the countdown, the shared retry counter and the
 * choice between success, retry and failure. Blocking router and cloud calls run on executor
 * threads and report back through runOnUiThread or handler messages.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.api.ListResultCallback;
import com.jaltatia.cloudrouter.api.RouterDiscoverDatagram;
import com.jaltatia.cloudrouter.api.RouterDiscovery;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.bean.CloudDeviceInfoBean;
import com.jaltatia.cloudrouter.entity.TPException;
import com.jaltatia.cloudrouter.executor.LazyCachedThreadPool;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.Clearable;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import core.config.cloud.router.ConfigKeys;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Uses the inherited busy flag in onStart so the reboot sequence starts at most once per fragment
 * instance, even if the fragment is stopped and started again.
 */
public class RouterRebootFragment extends BaseProgressDialogFragment {
    public static final String TAG = RouterRebootFragment.class.getSimpleName();

    /**
     * SSID of the connected network as WifiInfo reports it, stored only when canReconnect is true.
     * It may carry surrounding quotes, which startReconnect strips and the band comparisons
     * ignore.
     */
    private String routerSsid;

    /**
     * Network id from WifiInfo, passed to the reconnect screen under wifimanager_netid.
     */
    private int networkId;

    /**
     * Key of the band whose SSID matches routerSsid, read after the Wi-Fi query succeeds; it is
     * set to an empty string rather than left null before the reboot.
     */
    private String password;

    /**
     * Captured whenever the active network is Wi-Fi, even when canReconnect ends up false.
     */
    private String routerBssid;

    /**
     * Countdown dialog, null until showRebootCountdown runs; the delayed reconnect runnable
     * dismisses it if present.
     */
    private WarningDialog rebootDialog;

    /**
     * Seconds of progress to show: the router's reported wait time, plus 10 under cloud login. It
     * stays -1 until message 1 arrives.
     */
    private int waitTime = -1;

    /**
     * Seconds counted by progressTicker, reset to 0 when the countdown starts and compared against
     * waitTime in message 3.
     */
    private int elapsedSeconds = -1;

    /**
     * True only when the phone is on Wi-Fi and AppUtil.getWifiBandType accepts the reboot type. It
     * decides between the reconnect hand-off and the in-dialog progress and polling path.
     */
    private boolean canReconnect = false;

    /**
     * When true, the countdown dialog is skipped on the reconnect path.
     */
    private boolean hasWifiSon;

    /**
     * Selects the repeater variant of the countdown dialog title.
     */
    private boolean isRepeater;

    private WifiManager wifiManager;

    /**
     * Last result of LAN discovery, set in discoverCallback.onSuccess just before message 8 reads
     * it.
     */
    private ArrayList<RouterDiscoverDatagram> discoveredRouters;

    /**
     * Filled by CloudApi on the worker thread and read on the UI thread. It is created on the
     * first check and the same list object is passed to later checks.
     */
    private ArrayList<CloudDeviceInfoBean> cloudDevices;

    /**
     * Shared by the cloud poll (message 7) and LAN discovery (message 9). Message 4 resets it, and
     * the tenth failure in a row ends with message 5.
     */
    private int retryCount = 0;

    /* 1-只有basic,2-有basic和extended，3-有basic和mesh，4-有basic，mesh和extended */
    private boolean supportBasic = false;
    /**
     * Set from feature ids 19, 20 and 21 in initSupportAndStart; afterwards only rebootType
     * depends on them.
     */
    private boolean supportMesh = false;
    private boolean supportExtended = false;

    /**
     * Takes 0 to 4 from initSupportAndStart. It stays -1 only when extended is supported without
     * mesh or basic, and verifyWlanByType then shows an error toast and returns.
     */
    private int rebootType = -1;

    /**
     * State machine for the whole reboot. Message 1 starts the countdown or the reconnect
     * hand-off, 3 is a progress tick and 4 starts detection. Messages 6 and 8 are success, 7 and 9
     * are retries, and 2 and 5 are failures. Built without a Looper argument, it runs on the
     * looper of the thread that creates the fragment, so worker threads can safely send to it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // When the phone can re-join the same Wi-Fi, the reconnect screen takes over
                    // from the progress dialog. After 2 s the countdown dialog and this fragment
                    // are dismissed and the reconnect screen opens.
                    if (canReconnect) {
                        final int offlineTime = msg.arg1;
                        if (!hasWifiSon) {
                            showRebootCountdown(offlineTime);
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (rebootDialog != null) {
                                    rebootDialog.dismiss();
                                }
                                dismiss();
                                startReconnect(offlineTime);
                            }
                        }, 2000);

                        // Leaves before the progress countdown, so on this path no ticker is
                        // started.
                        return false;
                    }
                    // Example: a reported wait of 70 s becomes 80 s under cloud login, giving 80
                    // one-second ticks before detection starts.
                    waitTime = msg.arg1;
                    if (MainApplication.isCloudLogin()) {
                        waitTime += 10;
                    }
                    elapsedSeconds = 0;
                    // The ticker sleeps one second off the UI thread and then sends message 3. The
                    // chain continues only because message 3 schedules the next tick.
                    LazyCachedThreadPool.getExecutor().execute(progressTicker);
                    break;
                case 3:
                    // Example: waitTime 80 and elapsedSeconds 20 show 100*20/80 = 25%. The guard
                    // also ensures waitTime is above zero before the division, because
                    // elapsedSeconds is at least 1 when a tick arrives.
                    if (elapsedSeconds < waitTime) {
                        setMessage(String.format(getString(R.string.router_rebooting_progressing), 100 * elapsedSeconds / waitTime));
                        LazyCachedThreadPool.getExecutor().execute(progressTicker);
                    } else {
                        // Countdown finished; detection of the rebooted router begins.
                        handler.sendEmptyMessage(4);
                    }
                    break;
                case 2:
                    // msg.obj holds the text from CommonUtils.getErrorMessage for the failing
                    // result code.
                    ToastUtil.showErrorToast(msg.obj.toString());
                    dismiss();
                    break;
                // Detection step, also entered from onActivityResult. The retry counter is reset
                // so each detection run gets its own ten attempts. Cloud-login sessions check the
                // device's online status through the cloud; other sessions look for the router on
                // the local network.
                case 4: {
                    int resId = R.string.router_reboot_wifi_discovering;
                    retryCount = 0;
                    if (MainApplication.isCloudLogin()) {
                        resId = R.string.router_reboot_wifi_device_check_online;
                        checkCloudDeviceOnline();
                    } else {
                        discoverRouter();
                    }
                    setMessageRes(resId);
                    break;
                }
                //成功
                case 6:
                    setMessageRes(R.string.router_reboot_wifi_device_online);
                    // Waits 2 s so the online message stays visible before the app's init flow is
                    // restarted.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                            AppUtil.restartInitAppType8(getActivity());
                        }
                    }, 2000);
                    break;
                //未检测到设备解绑
                case 7:
                    // Counts failed cloud checks. The first check plus nine retries 3 s apart make
                    // ten checks; after that, message 5 with arg1 4 reports the device offline.
                    retryCount++;
                    if (retryCount == 10) {
                        Message message = new Message();
                        message.what = 5;
                        message.arg1 = 4;
                        handler.sendMessage(message);
                        break;
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkCloudDeviceOnline();
                        }
                    }, 3000);
                    break;
                //发现路由器
                case 8: {
                    // Success needs a discovered router whose MAC equals the saved one, ignoring
                    // case; with no saved MAC nothing matches. The loop does not stop at the first
                    // hit, so every matching datagram is saved and the last one wins.
                    boolean findMac = false;
                    String savedMac = PreferenceHelper.getRouterMac(null);
                    for (RouterDiscoverDatagram routerDiscover : discoveredRouters) {
                        if (savedMac != null && CommonUtils.equalsIgnoreCase(savedMac, routerDiscover.mac)) {
                            findMac = true;
                            PreferenceHelper.saveRouterInfo(routerDiscover);
                        }
                    }
                    if (findMac) {
                        setMessageRes(R.string.router_reboot_discover_right);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismiss();
                                AppUtil.restartInitAppType10(getActivity());
                            }
                        }, 2000);

                    } else {
                        // No matching router counts as one failed discovery attempt.
                        handler.sendEmptyMessage(9);
                    }
                    break;
                }
                case 9: {
                    // Uses the same counter as the cloud path: ten failed discoveries, 1 s apart,
                    // end with message 5 and arg1 5.
                    retryCount++;
                    if (retryCount == 10) {
                        Message message = new Message();
                        message.what = 5;
                        message.arg1 = 5;
                        handler.sendMessage(message);
                        break;
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            discoverRouter();
                        }
                    }, 1000);
                    break;
                }
                //失败
                case 5: {
                    // arg1 selects the failure text. Value 4 means the cloud check never saw the
                    // device online, 5 means discovery never found the saved router, and any other
                    // value falls back to the generic message.
                    int resId = R.string.router_reboot_wifi_back_action_error;
                    switch (msg.arg1) {
                        case 4:
                            resId = R.string.router_reboot_wifi_device_offline;
                            break;
                        case 5:
                            resId = R.string.router_reboot_wifi_discover_no_router;
                            break;
                    }
                    setMessageRes(resId);
                    dismiss();
                    break;
                }
            }
            return false;
        }
    });

    /**
     * Runs on a pooled thread. An interrupt is only printed; the finally block still advances the
     * count and posts message 3, so the countdown does not stall.
     */
    Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                Message msg = new Message();
                elapsedSeconds++;
                msg.what = 3;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Discovery results drive the handler. A list triggers the MAC match in message 8; an error
     * shows a toast and counts as a failed attempt through message 9.
     */
    private ListResultCallback discoverCallback = new ListResultCallback() {
        @Override
        public void onError(TPException e) {
            ToastUtil.showErrorToast(e.getMessage());
            handler.sendEmptyMessage(9);
        }

        @Override
        public void onSuccess(ArrayList<RouterDiscoverDatagram> datagrams) {
            discoveredRouters = datagrams;
            handler.sendEmptyMessage(8);
        }
    };

    /**
     * Reuses a fragment already registered under tag, otherwise makes a new one, and in both cases
     * sets arguments holding the two flags that onCreate reads back. The fragment is added only if
     * the activity is not finishing and the fragment is not yet added. commitAllowingStateLoss
     * lets the add go through even after the activity has saved its state.
     */
    public static RouterRebootFragment show(Activity activity, String tag, boolean hasWifiSon, boolean isRepeater) {
        FragmentManager manager = activity.getFragmentManager();
        RouterRebootFragment fragment = (RouterRebootFragment) manager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = newInstance();
        }
        Bundle b = new Bundle();
        b.putBoolean("has_wifison", hasWifiSon);
        b.putBoolean("is_repeater", isRepeater);
        fragment.setArguments(b);
        if (!activity.isFinishing() && !fragment.isAdded()) {
            manager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
        }
        return fragment;
    }

    /**
     * Passes the captured Wi-Fi details to ReconnectFragment with reconnect type 3. offlineTime is
     * the router's reported wait in seconds, passed on unchanged.
     */
    private void startReconnect(int offlineTime) {
        Bundle b = new Bundle();
        int reconnectType = 3;
        b.putInt("reconnect_type", reconnectType);
        String ssid = routerSsid;
        // WifiInfo reports UTF-8 SSIDs wrapped in double quotes. When CommonUtils detects them,
        // the first and last characters are dropped, so a quoted Home becomes Home.
        b.putString("ssid", CommonUtils.isQuotedForApi(ssid) ? ssid.substring(1, ssid.length() - 1) : ssid);
        b.putString("passwd", password);
        b.putInt("wifimanager_netid", networkId);
        b.putInt("offline_time", offlineTime);
        b.putString("bssid", routerBssid);
        ReconnectFragment.show(getActivity(), ReconnectFragment.TAG, b);
    }

    /**
     * Asks the cloud for all routers of type SLP with the column list from ConfigKeys, then looks
     * for the entry whose MAC matches the device the app is logged into. Status 1 sends message 6.
     * Any other status, or a missing entry, sends message 7.
     */
    private void checkCloudDeviceOnline() {
        Runnable checkRunnable = new Runnable() {
            private int result;

            @Override
            public void run() {
                ArrayList<String> types = new ArrayList<>();
                types.addAll(Arrays.asList(ConfigKeys.deviceColumns));
                if (cloudDevices == null) {
                    cloudDevices = new ArrayList<>();
                }
                result = CloudApi.getAllRouterDevices("SLP", types, cloudDevices);

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            boolean binded = false;
                            for (CloudDeviceInfoBean deviceInfo : cloudDevices) {
                                if (CommonUtils.equalsIgnoreCase(deviceInfo.deviceMac, MainApplication.cloudDeviceInfo.deviceMac)) {
                                    binded = true;
                                    if (deviceInfo.status == 1) {
                                        handler.sendEmptyMessage(6);
                                    } else {
                                        handler.sendEmptyMessage(7);
                                    }
                                    break;
                                }
                            }
                            if (!binded) {
                                handler.sendEmptyMessage(7);
                            }
                        } else {
                            // For a non-zero code other than -1, handleTokenError gets first say.
                            // If it returns true, no message is sent and this polling run stops
                            // here; otherwise the failure counts as a retry.
                            if (result == -1 || !AppUtil.handleTokenError(getActivity(), result)) {
                                handler.sendEmptyMessage(7);
                            }
                        }
                    }
                });
            }
        };
        SingleThreadPool.getExecutor().execute(checkRunnable);
    }

    /**
     * Rounds the wait up to whole minutes: 61 s gives (61+59)/60 = 2, 60 s gives 1, and 0 s gives
     * 0.
     */
    private void showRebootCountdown(int wait_time) {
        rebootDialog = WarningDialog.create(getActivity());
        int minuteWaitTime = (wait_time + 59) / 60;
        final int resId = isRepeater ? R.string.setting_reboot_dialog_tip_title_repeater :
                R.string.setting_reboot_dialog_tip_title;
        rebootDialog.setTitleText(String.format(getString(resId), minuteWaitTime));
        rebootDialog.getMiddleButton().setText(R.string.dialog_known);
        rebootDialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rebootDialog.dismiss();
            }
        });
        rebootDialog.show();
    }

    /**
     * Runs the blocking reboot request on the single worker thread and turns the outcome into a
     * handler message on the UI thread. On success outside cloud login, it broadcasts a
     * stop-service request and clears the router access token, then sends message 1 with the wait
     * time. On failure it shows the error dialog and sends message 2, which shows a toast and
     * dismisses the fragment.
     */
    private void rebootRouter() {
        final SingleInstanceDialog loadingDialog = ViewUtils.createFragmentDialog(this);
        Runnable rebootAction = new Runnable() {
            @Override
            public void run() {
                final int result = RouterSettingsApi.rebootSystem2();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg;
                        if (result == 0) {
                            if (!MainApplication.isCloudLogin()) {
                                MainApplication.sendStopServiceBroadcast();
                                PreferenceHelper.clearRouterAccessToken();
                            }
                            msg = new Message();
                            msg.what = 1;
                            // wait_time from the system section, in seconds; showRebootCountdown
                            // and the progress countdown both use it in that unit.
                            msg.arg1 = MainApplication.getRouterComm().getSlpIntValue("system", "null", "wait_time").getIntValue();
                        } else {
                            MainApplication.showCustomDialog(getActivity(), result);
                            msg = new Message();
                            msg.what = 2;
                            msg.obj = CommonUtils.getErrorMessage(result);
                        }
                        handler.sendMessage(msg);
                    }
                });
            }
        };
        // The same runnable is registered as the dialog's confirm action and is also started at
        // once on the worker thread.
        loadingDialog.setConfirmAction(rebootAction);
        SingleThreadPool.getExecutor().execute(rebootAction);
    }

    /**
     * Works only on Wi-Fi. It converts the phone's integer IP to dotted form and starts discovery
     * from that host, with results arriving in discoverCallback. Off Wi-Fi the attempt counts as
     * failed through message 9, so the retry limit still applies.
     */
    private void discoverRouter() {
        ConnectivityManager cm = (ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            int ipAddress = ((WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress();
            String host = CommonUtils.intToIp(ipAddress);
            RouterDiscovery.discoverRouters(host, discoverCallback);
        } else {
            handler.sendEmptyMessage(9);
        }
    }

    /**
     * Before rebooting, reads the router's wireless settings for rebootType and takes the key of
     * the band whose SSID matches the connected one, for use by the reconnect screen. Each type
     * queries a different set of bands, but all share the same outcome handling. Result 0 stores
     * the key and reboots, -1 shows the loading dialog whose confirm action is this same query,
     * and any other code shows the error dialog and sends message 2.
     */
    private void verifyWlanByType() {
        final SingleInstanceDialog loadingDialog;
        Runnable verifyAction = null;
        switch (rebootType) {
            // Type 0 compares only the wlan_host_2g SSID.
            case 0:
                loadingDialog = ViewUtils.createFragmentDialog(this);
                verifyAction = new Runnable() {
                    @Override
                    public void run() {
                        final int verifyResult = RouterSettingsApi.queryWlanHost2g();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (verifyResult == 0) {
                                    String bandType = null;
                                    if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "ssid").getStringValue(), routerSsid, false, true)) {
                                        bandType = "wlan_host_2g";

                                        password = MainApplication.getRouterComm().getSlpStringValue("wireless", bandType, "key").getStringValue();
                                    }
                                    // If no band matches, password keeps its earlier value, and a
                                    // null value becomes empty so the reconnect bundle never
                                    // carries null.
                                    if (password == null) {
                                        password = "";
                                    }

                                    rebootRouter();
                                } else if (verifyResult == -1) {
                                    loadingDialog.show();
                                } else {
                                    MainApplication.showCustomDialog(getActivity(), verifyResult);
                                    Message msg = new Message();
                                    msg.what = 2;
                                    msg.obj = CommonUtils.getErrorMessage(verifyResult);
                                    handler.sendMessage(msg);
                                }
                            }
                        });
                    }
                };
                break;
            // Type 1 tries wlan_host_2g, then wlan_host_5g; the first SSID match wins.
            case 1:
                loadingDialog = ViewUtils.createFragmentDialog(this);
                verifyAction = new Runnable() {
                    @Override
                    public void run() {
                        final int verifyResult = RouterSettingsApi.queryWlanConfig2g5g();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (verifyResult == 0) {
                                    String bandType = null;
                                    if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "ssid").getStringValue(), routerSsid, false, true)) {
                                        bandType = "wlan_host_2g";
                                        password = MainApplication.getRouterComm().getSlpStringValue("wireless", bandType, "key").getStringValue();
                                    } else if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g", "ssid").getStringValue(), routerSsid, false, true)) {
                                        bandType = "wlan_host_5g";
                                        password = MainApplication.getRouterComm().getSlpStringValue("wireless", bandType, "key").getStringValue();
                                    }
                                    if (password == null) {
                                        password = "";
                                    }
                                    rebootRouter();
                                } else if (verifyResult == -1) {
                                    loadingDialog.show();
                                } else {
                                    MainApplication.showCustomDialog(getActivity(), verifyResult);
                                    Message msg = new Message();
                                    msg.what = 2;
                                    msg.obj = CommonUtils.getErrorMessage(verifyResult);
                                    handler.sendMessage(msg);
                                }
                            }
                        });
                    }
                };
                break;
            case 2://basic、extended和bandsteering
                loadingDialog = ViewUtils.createFragmentDialog(this);
                verifyAction = new Runnable() {
                    @Override
                    public void run() {
                        final int verifyResult = RouterSettingsApi.queryWlanConfig2g5gBs();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (verifyResult == 0) {
                                    String bandType = null;
                                    // When bs_enable is 1, only the wlan_bs SSID is compared;
                                    // otherwise the separate bands are tried in order.
                                    int enableStatus = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_bs", "bs_enable").getIntValue();
                                    if (enableStatus == 1) {
                                        if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_bs", "ssid").getStringValue(), routerSsid, false, true)) {
                                            bandType = "wlan_bs";
                                            password = MainApplication.getRouterComm().getSlpStringValue("wireless", bandType, "key").getStringValue();
                                        }
                                    } else {
                                        if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "ssid").getStringValue(), routerSsid, false, true)) {
                                            bandType = "wlan_host_2g";
                                            password = MainApplication.getRouterComm().getSlpStringValue("wireless", bandType, "key").getStringValue();
                                        } else if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g", "ssid").getStringValue(), routerSsid, false, true)) {
                                            bandType = "wlan_host_5g";
                                            password = MainApplication.getRouterComm().getSlpStringValue("wireless", bandType, "key").getStringValue();
                                        }
                                    }
                                    if (password == null) {
                                        password = "";
                                    }
                                    rebootRouter();
                                } else if (verifyResult == -1) {
                                    loadingDialog.show();
                                } else {
                                    MainApplication.showCustomDialog(getActivity(), verifyResult);
                                    Message msg = new Message();
                                    msg.what = 2;
                                    msg.obj = CommonUtils.getErrorMessage(verifyResult);
                                    handler.sendMessage(msg);
                                }
                            }
                        });
                    }
                };
                break;
            case 3://basic、mesh
                loadingDialog = ViewUtils.createFragmentDialog(this);
                verifyAction = new Runnable() {
                    @Override
                    public void run() {
                        // Mesh types compare wlan_host_2g, wlan_host_5g_1 and wlan_host_5g_4, in
                        // that order.
                        final int verifyResult = RouterSettingsApi.queryWlanConfig2g5g1And5g4();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (verifyResult == 0) {
                                    String bandType = null;
                                    if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "ssid").getStringValue(), routerSsid, false, true)) {
                                        bandType = "wlan_host_2g";
                                        password = MainApplication.getRouterComm().getSlpStringValue("wireless", bandType, "key").getStringValue();
                                    } else if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g_1", "ssid").getStringValue(), routerSsid, false, true)) {
                                        bandType = "wlan_host_5g_1";
                                        password = MainApplication.getRouterComm().getSlpStringValue("wireless", bandType, "key").getStringValue();
                                    } else if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g_4", "ssid").getStringValue(), routerSsid, false, true)) {
                                        bandType = "wlan_host_5g_4";
                                        password = MainApplication.getRouterComm().getSlpStringValue("wireless", bandType, "key").getStringValue();
                                    }
                                    if (password == null) {
                                        password = "";
                                    }
                                    rebootRouter();
                                } else if (verifyResult == -1) {
                                    loadingDialog.show();
                                } else {
                                    MainApplication.showCustomDialog(getActivity(), verifyResult);
                                    Message msg = new Message();
                                    msg.what = 2;
                                    msg.obj = CommonUtils.getErrorMessage(verifyResult);
                                    handler.sendMessage(msg);
                                }
                            }
                        });
                    }
                };
                break;
            case 4://basic、mesh和extended
                loadingDialog = ViewUtils.createFragmentDialog(this);
                verifyAction = new Runnable() {
                    @Override
                    public void run() {
                        final int verifyResult = RouterSettingsApi.queryWlanConfig2g5g1And5g4Bs();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (verifyResult == 0) {
                                    String bandType = null;
                                    // Same bs_enable rule as type 2, applied over the three mesh
                                    // bands.
                                    int enableStatus = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_bs", "bs_enable").getIntValue();
                                    if (enableStatus == 1) {
                                        if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_bs", "ssid").getStringValue(), routerSsid, false, true)) {
                                            bandType = "wlan_bs";
                                            password = MainApplication.getRouterComm().getSlpStringValue("wireless", bandType, "key").getStringValue();
                                        }
                                    } else {
                                        if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "ssid").getStringValue(), routerSsid, false, true)) {
                                            bandType = "wlan_host_2g";
                                            password = MainApplication.getRouterComm().getSlpStringValue("wireless", bandType, "key").getStringValue();
                                        } else if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g_1", "ssid").getStringValue(), routerSsid, false, true)) {
                                            bandType = "wlan_host_5g_1";
                                            password = MainApplication.getRouterComm().getSlpStringValue("wireless", bandType, "key").getStringValue();
                                        } else if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g_4", "ssid").getStringValue(), routerSsid, false, true)) {
                                            bandType = "wlan_host_5g_4";
                                            password = MainApplication.getRouterComm().getSlpStringValue("wireless", bandType, "key").getStringValue();
                                        }
                                    }
                                    if (password == null) {
                                        password = "";
                                    }
                                    rebootRouter();
                                } else if (verifyResult == -1) {
                                    loadingDialog.show();
                                } else {
                                    MainApplication.showCustomDialog(getActivity(), verifyResult);
                                    Message msg = new Message();
                                    msg.what = 2;
                                    msg.obj = CommonUtils.getErrorMessage(verifyResult);
                                    handler.sendMessage(msg);
                                }
                            }
                        });
                    }
                };
                break;
            // Reached for rebootType -1. Returning here also avoids touching loadingDialog, which
            // is assigned only in the numbered cases.
            default:
                Toast.makeText(getActivity(), "Support Type Error", Toast.LENGTH_SHORT).show();
                return;
        }
        loadingDialog.setConfirmAction(verifyAction);
        SingleThreadPool.getExecutor().execute(verifyAction);
    }

    /**
     * Off Wi-Fi nothing is read and canReconnect stays false. On Wi-Fi it stores the BSSID, lets
     * AppUtil.getWifiBandType decide from rebootType whether the connection can be re-joined, and
     * only then keeps the SSID and network id.
     */
    private void loadWifiInfo() {
        ConnectivityManager connManager = (ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager.getActiveNetworkInfo() != null && connManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
            wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            routerBssid = wifiManager.getConnectionInfo().getBSSID();
            WifiInfo info = wifiManager.getConnectionInfo();
            boolean wifi5gValid = false;
            // Only types 2 and 4, the extended ones, pass true for wifi5gValid.
            if (rebootType == 2 || rebootType == 4) {
                wifi5gValid = true;
            }
            canReconnect = AppUtil.getWifiBandType(rebootType, wifi5gValid) >= 0 ? true : false;
            if (canReconnect) {
                routerSsid = info.getSSID();
                LogUtil.verbose("Reboot ssid " + routerSsid);
                networkId = info.getNetworkId();
            }
        }
    }

    public static RouterRebootFragment newInstance() {
        return new RouterRebootFragment();
    }

    /**
     * Without a re-joinable connection the Wi-Fi key is not needed, so the router is rebooted
     * straight away.
     */
    protected void startReboot() {
        setMessageRes(R.string.router_reboot_doing);
        if (canReconnect) {
            verifyWlanByType();
        } else {
            rebootRouter();
        }
    }

    /**
     * Maps feature ids 19, 20 and 21 to rebootType; the block comments name each combination.
     * Extended without mesh or basic only shows a toast and leaves rebootType at -1, and the flow
     * still continues to loadWifiInfo and startReboot.
     */
    protected void initSupportAndStart() {
        supportBasic = MainApplication.getRouterComm().isFeatureSupported(19);
        supportMesh = MainApplication.getRouterComm().isFeatureSupported(20);
        supportExtended = MainApplication.getRouterComm().isFeatureSupported(21);
        if (supportExtended) {
            if (supportMesh) {
                //basic、mesh和extended
                rebootType = 4;
            } else {
                if (supportBasic) {
                    //basic和extended
                    rebootType = 2;
                } else {
                    Toast.makeText(getActivity(), "Support Type Error", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Mesh without extended gives type 3 whether or not basic is supported.
            if (supportMesh) {
                //basic和mesh
                rebootType = 3;
            } else {
                if (supportBasic) {
                    //只有basic
                    rebootType = 1;
                } else {
                    //没有basic、extended和mesh
                    rebootType = 0;
                }
            }
        }
        // loadWifiInfo must run before startReboot, because startReboot branches on the
        // canReconnect value it sets.
        ensureLocationReady(new Clearable() {
            @Override
            public void clear() {
                loadWifiInfo();
                startReboot();
            }
        });
    }

    /**
     * Any activity result, whatever its request and result codes, restarts detection through
     * message 4 with a fresh retry count.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        handler.sendEmptyMessage(4);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags come from the bundle built in show().
        hasWifiSon = getArguments().getBoolean("has_wifison");
        isRepeater = getArguments().getBoolean("is_repeater");

    }

    @Override
    public void onStart() {
        super.onStart();
        // busy stays true after the first start, so returning to the foreground does not trigger a
        // second reboot.
        if (!busy) {
            initSupportAndStart();
            busy = true;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setMessageRes(R.string.router_rebooting);
        // Back is turned off while the reboot is in progress.
        setBackEnabled(false);
        setBackMessage(getString(R.string.router_reboot_doing));
    }

}
