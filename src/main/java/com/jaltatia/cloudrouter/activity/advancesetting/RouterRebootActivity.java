/*
 * Reboots the router and then waits until it can be found again, reporting the result on screen
 * and restarting the app's initial flow. The setup callbacks read the current Wi-Fi connection and
 * the router's wireless feature flags. If the phone is on the router's own Wi-Fi, the activity
 * first reads that network's password, then asks for the reboot and hands reconnection to
 * SettingReconnectActivity. Otherwise it requests the reboot and counts down the router's reported
 * wait time. Either path ends in MSG_START_DISCOVER, which polls the cloud device list or searches
 * the LAN up to ten times. Background threads report back only through eventHandler, so all UI
 * updates happen in its main-thread switch.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.SettingReconnectActivity;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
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
import com.jaltatia.cloudrouter.widget.ErrorTryAgain;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

import core.config.cloud.router.ConfigKeys;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Drives the whole reboot as a small state machine: background runnables do the network calls, and
 * eventHandler messages move the screen from one step to the next.
 */
public class RouterRebootActivity extends TitleBarActivity {
    /**
     * Kept only as the source of bssid and the connection info read in initRouterInfo.
     */
    private WifiManager wifiManager;
    /**
     * The following four values describe the connected network and are filled only when
     * isRouterMatched becomes true (bssid excepted). They are forwarded as extras by
     * reconnectWifi.
     */
    private int networkId;
    private String bssid;
    private String ssid;
    private String wifiPassword;
    private LoadingView loadingView;
    private ErrorTryAgain errorTryAgain;
    private ImageView rebootImage;
    private Button returnButton;
    private LinearLayout resultLayout;
    private TextView doneNoticeText;
    /**
     * Countdown limit in seconds, taken from the router's wait_time after a successful reboot
     * request; -1 until then.
     */
    private int waitTime = -1;
    /**
     * Seconds counted so far by checkRouterRunnable. It stays -1 until the countdown starts, and
     * onBackPressed treats any other value as "reboot in progress".
     */
    private int attemptCount = -1;
    /**
     * True when the connected BSSID matches the router MAC or one of its offsets. This picks the
     * reconnect path over the countdown path.
     */
    private boolean isRouterMatched = false;
    /**
     * Failed online checks or discovery rounds since MSG_START_DISCOVER; the tenth failure ends
     * the wait with an error.
     */
    private int retryCount = 0;
    /**
     * Last list delivered by discoverCallback, read only by the MSG_CHECK_DISCOVER_RIGHT case.
     */
    private ArrayList<RouterDiscoverDatagram> discoveredRouters;
    /**
     * Created lazily and reused across polls; CloudApi.getAllRouterDevices fills it on the
     * single-thread executor, and the UI thread reads it afterwards.
     */
    private ArrayList<CloudDeviceInfoBean> cloudDevices;
    /**
     * Feature flags read in initRouterInfo; together they choose supportType.
     */
    private boolean supportsWifiHost = false;
    private boolean supportsWifiBackhaul = false;
    private boolean supportsWifiMesh = false;
    /**
     * Selects which wireless query fetchWifiPassword runs. It stays -1 when initRouterInfo finds
     * an unsupported combination, which sends fetchWifiPassword to its error toast.
     */
    private int supportType = -1;
    /**
     * Values for supportType; each one maps to one case in fetchWifiPassword.
     */
    private static final int SUPPORT_FULL_TYPE = 0;
    private static final int SUPPORT_WIFI_HOST = 1;
    private static final int SUPPORT_WIFI_BACKHAUL = 2;
    private static final int SUPPORT_WIFI_MESH = 3;
    private static final int SUPPORT_WIFI_MESH_AND_WIFI_BACKHAUL = 4;

    /**
     * Message codes for eventHandler. Codes 4 to 9 belong to the post-reboot wait, and codes 1 to
     * 3 to the reboot and countdown.
     */
    private static final int MSG_REBOOT = 1;
    private static final int MSG_ERROR = 2;
    private static final int MSG_LOOP_CHECK_ROUTER = 3;
    private static final int MSG_START_DISCOVER = 4;
    private static final int MSG_CHECK_DISCOVER_ERROR = 5;
    private static final int MSG_CHECK_ONLINE_RIGHT = 6;
    private static final int MSG_CHECK_ONLINE_ERROR = 7;
    private static final int MSG_CHECK_DISCOVER_RIGHT = 8;
    private static final int MSG_CHECK_DISCOVER = 9;


    /**
     * Built without an explicit Looper during activity construction, so it binds to the main
     * thread's looper. Messages posted from pool threads are therefore handled on the UI thread.
     */
    private Handler eventHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Each case finishes by returning false, which lets Handler call its own default
            // handleMessage, which does nothing.
            switch (msg.what) {
                // arg1 holds the router's wait_time as read in bindViews.
                case MSG_REBOOT:
                    // A matched Wi-Fi connection is dropped by the reboot. The handler waits two
                    // seconds and then opens the reconnect screen, passing the offline time along.
                    if (isRouterMatched) {
                        final int offlineTime = msg.arg1;
                        eventHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                reconnectWifi(offlineTime);
                            }
                        }, 2000);
                    } else {
                        // Example: wait_time 60 gives 60 one-second ticks, or 70 ticks when logged
                        // in through the cloud.
                        waitTime = msg.arg1;
                        if (MainApplication.isCloudLogin()) {
                            waitTime += 10;
                        }
                        // Starting from 0 also switches onBackPressed into blocking mode.
                        attemptCount = 0;
                        LazyCachedThreadPool.getExecutor().execute(checkRouterRunnable);
                    }
                    break;
                // Sent once per tick by checkRouterRunnable. The loop stops when attemptCount
                // reaches waitTime, so 60 means about 60 seconds of sleeps.
                case MSG_LOOP_CHECK_ROUTER:
                    if (attemptCount >= waitTime) {
                        eventHandler.sendEmptyMessage(MSG_START_DISCOVER);
                    } else {
                        LazyCachedThreadPool.getExecutor().execute(checkRouterRunnable);
                    }
                    break;
                // Reached after the countdown or after SettingReconnectActivity returns. The cloud
                // path checks the device's online status, and the local path searches the LAN.
                case MSG_START_DISCOVER:
                    // Resetting here gives each wait its own budget of ten attempts.
                    retryCount = 0;
                    int msgValue;
                    if (MainApplication.isCloudLogin()) {
                        msgValue = R.string.router_reboot_wifi_device_check_online;
                        initLayout();
                    } else {
                        msgValue = R.string.router_reboot_wifi_discovering;
                        discoverRouter();
                    }
                    loadingView.setLoadingText(RouterRebootActivity.this, getString(msgValue));
                    break;
                // arg1 is 4 when the cloud online check gave up and 5 when LAN discovery gave up;
                // any other value keeps the generic message.
                case MSG_CHECK_DISCOVER_ERROR:
                    int errorTextId = R.string.router_reboot_wifi_back_action_error;
                    switch (msg.arg1) {
                        case 4:
                            errorTextId = R.string.router_reboot_wifi_device_offline;
                            break;
                        case 5:
                            errorTextId = R.string.router_reboot_wifi_discover_no_router;
                            break;
                    }
                    loadingView.stopLoading();
                    doneNoticeText.setText(errorTextId);
                    resultLayout.setVisibility(View.VISIBLE);
                    break;
                // The cloud reported the device online: the screen shows success, hides the return
                // button and restarts the app flow after two seconds.
                case MSG_CHECK_ONLINE_RIGHT:
                    loadingView.stopLoading();
                    rebootImage.setImageResource(R.drawable.icon_right);
                    doneNoticeText.setText(R.string.router_reboot_wifi_device_online);
                    returnButton.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.VISIBLE);
                    eventHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppUtil.restartInitAppType4(RouterRebootActivity.this);
                        }
                    }, 2000);
                    break;
                // Each failure schedules another initLayout poll after three seconds. Because
                // retryCount starts at 0, the tenth failure shows the offline error instead, after
                // nine retries of about 3 seconds plus the query time.
                case MSG_CHECK_ONLINE_ERROR:
                    retryCount++;
                    if (retryCount == 10) {
                        Message loopMsg = new Message();
                        loopMsg.what = MSG_CHECK_DISCOVER_ERROR;
                        loopMsg.arg1 = 4;
                        eventHandler.sendMessage(loopMsg);
                    } else {
                        eventHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                initLayout();
                            }
                        }, 3000);
                    }
                    break;
                // Accepts the result only if a discovered router's MAC equals the saved router
                // MAC, ignoring case.
                case MSG_CHECK_DISCOVER_RIGHT:
                    boolean isRouterRight = false;
                    // With no saved MAC nothing can match, so every round counts as a failure
                    // until the error appears.
                    String localRouterMac = PreferenceHelper.getRouterMac(null);
                    // The loop does not stop at the first match, so the last matching datagram is
                    // the one saved.
                    for (RouterDiscoverDatagram router : discoveredRouters) {
                        if (localRouterMac != null && CommonUtils.equalsIgnoreCase(localRouterMac, router.mac)) {
                            isRouterRight = true;
                            PreferenceHelper.saveRouterInfo(router);
                        }
                    }
                    if (isRouterRight) {
                        loadingView.stopLoading();
                        rebootImage.setImageResource(R.drawable.icon_right);
                        doneNoticeText.setText(R.string.router_reboot_discover_right);
                        returnButton.setVisibility(View.GONE);
                        resultLayout.setVisibility(View.VISIBLE);
                        eventHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppUtil.restartInitAppType6(RouterRebootActivity.this);
                            }
                        }, 2000);
                    } else {
                        // A list without the saved router counts as one failed discovery round.
                        eventHandler.sendEmptyMessage(MSG_CHECK_DISCOVER);
                    }
                    break;
                // Shared retry step for discovery: one second between rounds and an error on the
                // tenth failure, following the same counting as MSG_CHECK_ONLINE_ERROR.
                case MSG_CHECK_DISCOVER:
                    retryCount++;
                    if (retryCount == 10) {
                        Message loopMsg = new Message();
                        loopMsg.what = MSG_CHECK_DISCOVER_ERROR;
                        loopMsg.arg1 = 5;
                        eventHandler.sendMessage(loopMsg);
                    } else {
                        eventHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                discoverRouter();
                            }
                        }, 1000);
                    }
                    break;
                // msg.obj is the error text from CommonUtils.getErrorMessage. The error view's
                // retry click calls onSetupFinished and starts the reboot again.
                case MSG_ERROR:
                    loadingView.stopLoading();
                    errorTryAgain.showErrorMessage(RouterRebootActivity.this, msg.obj.toString());
                    errorTryAgain.show();
                    break;
                default:
                    return false;
            }
            return false;
        }
    });

    /**
     * One countdown tick, run on the cached pool so the sleep never blocks the UI thread.
     * attemptCount is raised in finally, so an interrupted sleep still advances the countdown and
     * it cannot stall.
     */
    Runnable checkRouterRunnable = new Runnable() {

        @Override
        public void run() {
            Message loopMsg = new Message();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                attemptCount++;
                loopMsg.what = MSG_LOOP_CHECK_ROUTER;
                eventHandler.sendMessage(loopMsg);
            }
        }
    };

    /**
     * Receives the result of RouterRouterDiscovery's search. Failures and successes both go back
     * through eventHandler, so retry counting stays on the main thread.
     */
    private ListResultCallback discoverCallback = new ListResultCallback() {

        @Override
        public void onError(TPException e) {
            ToastUtil.showErrorToast(e.getMessage());
            eventHandler.sendEmptyMessage(MSG_CHECK_DISCOVER);
        }

        @Override
        public void onSuccess(ArrayList<RouterDiscoverDatagram> routers) {
            discoveredRouters = routers;
            eventHandler.sendEmptyMessage(MSG_CHECK_DISCOVER_RIGHT);
        }
    };

    /**
     * Hands reconnection to SettingReconnectActivity with type 3 and the saved network details.
     * Its return triggers onActivityResult and then discovery.
     */
    private void reconnectWifi(int offlineTime) {
        Intent intent = new Intent(this, SettingReconnectActivity.class);
        intent.putExtra("reconnect_type", 3);
        String fianl_ssid = ssid;
        // WifiInfo.getSSID reports a UTF-8 name in double quotes, for example "HomeNet" with
        // quotes; the quotes are stripped so the extra carries HomeNet.
        if (CommonUtils.isQuotedForApi(ssid)) {
            fianl_ssid = ssid.substring(1, ssid.length() - 1);
        }
        intent.putExtra("ssid", fianl_ssid);
        intent.putExtra("passwd", wifiPassword);
        intent.putExtra("wifimanager_netid", networkId);
        intent.putExtra("offline_time", offlineTime);
        intent.putExtra("bssid", bssid);
        startActivityForResult(intent, 0);
    }

    /**
     * One cloud poll that checks whether the rebooted router is online again; it always ends in an
     * ONLINE_RIGHT or ONLINE_ERROR message, unless token handling takes over.
     */
    private void initLayout() {
        Runnable initLayoutForLiteRouter = new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> queryKeysForOnlineCheck = new ArrayList<String>();
                // Asks for every column in ConfigKeys.deviceColumns, which includes the fields
                // compared below.
                queryKeysForOnlineCheck.addAll(Arrays.asList(ConfigKeys.deviceColumns));
                if (cloudDevices == null) {
                    cloudDevices = new ArrayList<CloudDeviceInfoBean>();
                }
                // Runs on the single-thread executor because the cloud request blocks. 0 means
                // success, and -1 is kept apart from other codes further down.
                final int result = CloudApi.getAllRouterDevices("SLP", queryKeysForOnlineCheck, cloudDevices);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The device list is read back on the UI thread before any message is
                        // sent.
                        if (result == 0) {
                            boolean isRouterFound = false;
                            for (CloudDeviceInfoBean bean : cloudDevices) {
                                // The router is identified by the MAC saved in
                                // MainApplication.cloudDeviceInfo; the comparison ignores case.
                                if (CommonUtils.equalsIgnoreCase(bean.deviceMac, MainApplication.cloudDeviceInfo.deviceMac)) {
                                    isRouterFound = true;
                                    // Status 1 is the only value taken as online; anything else
                                    // counts as a failed check and is retried.
                                    if (bean.status == 1) {
                                        eventHandler.sendEmptyMessage(MSG_CHECK_ONLINE_RIGHT);
                                    } else {
                                        eventHandler.sendEmptyMessage(MSG_CHECK_ONLINE_ERROR);
                                    }
                                    break;
                                }
                            }
                            // When the router is missing from the list, execution falls through to
                            // the failure message below.
                            if (isRouterFound) {
                                return;
                            }
                        } else if (result != -1) {
                            if (AppUtil.handleTokenError(RouterRebootActivity.this, result)) {
                                return;
                            }
                        }
                        eventHandler.sendEmptyMessage(MSG_CHECK_ONLINE_ERROR);
                    }
                });
            }
        };
        SingleThreadPool.getExecutor().execute(initLayoutForLiteRouter);
    }

    /**
     * Sends the reboot request and converts its result into MSG_REBOOT or MSG_ERROR. Both
     * onSetupFinished paths end here.
     */
    private void bindViews() {
        // The dialog's confirm action is set to the same reboot runnable, so confirming it repeats
        // the request.
        final SingleInstanceDialog waitReconfigDialog = ViewUtils.createTwoButtonDialog(this);

        final Runnable rebootRouterRunnable = new Runnable() {

            @Override
            public void run() {
                // Blocking router call on the single-thread executor; 0 means the reboot was
                // accepted.
                final int result = RouterSettingsApi.rebootSystem2();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Message msg = new Message();
                        if (result == 0) {
                            // For a local login, stops the app's service and clears the router
                            // access token, so the app does not keep using the old session after
                            // the reboot.
                            if (!MainApplication.isCloudLogin()) {
                                MainApplication.sendStopServiceBroadcast();
                                PreferenceHelper.clearRouterAccessToken();
                            }
                            msg.what = MSG_REBOOT;
                            // Reads the router's system wait_time, which becomes the offline time
                            // or countdown length in MSG_REBOOT.
                            msg.arg1 = MainApplication.getRouterComm().getSlpIntValue("system",
                                    "null", "wait_time").getIntValue();
                        } else {
                            // The token check runs first, and the error message is shown either
                            // way.
                            AppUtil.handleTokenError(RouterRebootActivity.this, result);
                            msg.what = MSG_ERROR;
                            msg.obj = CommonUtils.getErrorMessage(result);
                        }
                        eventHandler.sendMessage(msg);
                    }
                });
            }
        };
        waitReconfigDialog.setConfirmAction(rebootRouterRunnable);
        // Runs the request at once; the dialog above only repeats it if confirmed.
        SingleThreadPool.getExecutor().execute(rebootRouterRunnable);
    }

    /**
     * One LAN discovery round. It runs only while the active network is Wi-Fi; otherwise the round
     * counts as a failure.
     */
    private void discoverRouter() {
        final ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null
                && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiManager = (WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            int ip = info.getIpAddress();
            // The phone's own address, turned from WifiInfo's int into dotted form, is handed to
            // RouterDiscovery together with discoverCallback.
            String ownIP = CommonUtils.intToIp(ip);
            RouterDiscovery.discoverRouters(ownIP, discoverCallback);
        } else {
            eventHandler.sendEmptyMessage(MSG_CHECK_DISCOVER);
        }
    }

    /**
     * Reads the password of the Wi-Fi network the phone is on, then starts the reboot through
     * bindViews. reconnectWifi later forwards the password to SettingReconnectActivity.
     * supportType chooses which wireless sections are queried and in what order their SSIDs are
     * compared with the connected ssid.
     */
    private void fetchWifiPassword() {
        final SingleInstanceDialog waitReconfigDialog = ViewUtils.createTwoButtonDialog(this);
        Runnable wlanPasswordRunnable = null;
        // Each case builds a runnable with the same result handling: 0 compares the SSIDs and
        // reboots, -1 shows the retry dialog, and any other code goes through token handling and
        // MSG_ERROR.
        switch (supportType) {
            // Only the 2.4 GHz host section is queried and compared.
            case SUPPORT_FULL_TYPE:
                wlanPasswordRunnable = new Runnable() {
                    @Override
                    public void run() {
                        final int result = RouterSettingsApi.queryWlanHost2g();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result == 0) {
                                    String tempUrlKey = "wlan_host_2g";
                                    // Compares the router's SSID with the connected one while
                                    // ignoring quotes; only a match copies the key.
                                    if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", tempUrlKey, "ssid").getStringValue(), ssid, false, true)) {
                                        wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", tempUrlKey, "key").getStringValue();
                                    }
                                    // With no match, wifiPassword stays null and is turned into an
                                    // empty string, so the reboot still goes ahead.
                                    if (wifiPassword == null) {
                                        wifiPassword = "";
                                    }
                                    bindViews();
                                } else if (result == -1) {
                                    waitReconfigDialog.show();
                                } else {
                                    AppUtil.handleTokenError(RouterRebootActivity.this, result);
                                    Message msg = new Message();
                                    msg.what = MSG_ERROR;
                                    msg.obj = CommonUtils.getErrorMessage(result);
                                    eventHandler.sendMessage(msg);
                                }
                            }
                        });
                    }
                };
                break;
            // Queries 2.4 and 5 GHz host sections and tries wlan_host_2g first, then wlan_host_5g.
            case SUPPORT_WIFI_HOST:
                wlanPasswordRunnable = new Runnable() {
                    @Override
                    public void run() {
                        final int result = RouterSettingsApi.queryWlanConfig2g5g();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result == 0) {
                                    String tempKey = "wlan_host_2g";
                                    if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", tempKey, "ssid").getStringValue(), ssid, false, true)) {
                                        wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", tempKey, "key").getStringValue();
                                    } else {
                                        tempKey = "wlan_host_5g";
                                        if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", tempKey, "ssid").getStringValue(), ssid, false, true)) {
                                            wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", tempKey, "key").getStringValue();
                                        }

                                    }
                                    if (wifiPassword == null) {
                                        wifiPassword = "";
                                    }
                                    bindViews();
                                } else if (result == -1) {
                                    waitReconfigDialog.show();
                                } else {
                                    AppUtil.handleTokenError(RouterRebootActivity.this, result);
                                    Message msg = new Message();
                                    msg.what = MSG_ERROR;
                                    msg.obj = CommonUtils.getErrorMessage(result);
                                    eventHandler.sendMessage(msg);
                                }
                            }
                        });
                    }
                };
                break;
            // Adds the wlan_bs section to the 2.4 and 5 GHz queries.
            case SUPPORT_WIFI_BACKHAUL:
                wlanPasswordRunnable = new Runnable() {
                    @Override
                    public void run() {
                        final int result = RouterSettingsApi.queryWlanConfig2g5gBs();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result == 0) {
                                    String tempKey = "wlan_bs";
                                    // When bs_enable is 1, only the wlan_bs SSID is compared;
                                    // otherwise the host sections are tried, 2.4 GHz then 5 GHz.
                                    if (MainApplication.getRouterComm().getSlpIntValue("wireless", tempKey, "bs_enable").
                                            getIntValue() == 1) {
                                        if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", tempKey, "ssid").getStringValue(), ssid, false, true)) {
                                            wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", tempKey, "key").getStringValue();
                                        }
                                    } else {
                                        tempKey = "wlan_host_2g";
                                        if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", tempKey, "ssid").getStringValue(), ssid, false, true)) {
                                            wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", tempKey, "key").getStringValue();
                                        } else {
                                            tempKey = "wlan_host_5g";
                                            if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", tempKey, "ssid").getStringValue(), ssid, false, true)) {
                                                wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", tempKey, "key").getStringValue();
                                            }
                                        }
                                    }
                                    if (wifiPassword == null) {
                                        wifiPassword = "";
                                    }
                                    bindViews();
                                } else if (result == -1) {
                                    waitReconfigDialog.show();
                                } else {
                                    AppUtil.handleTokenError(RouterRebootActivity.this, result);
                                    Message msg = new Message();
                                    msg.what = MSG_ERROR;
                                    msg.obj = CommonUtils.getErrorMessage(result);
                                    eventHandler.sendMessage(msg);
                                }
                            }
                        });
                    }
                };
                break;
            // Queries 2.4 GHz plus the two 5 GHz host sections, tried in the order wlan_host_2g,
            // wlan_host_5g_1, wlan_host_5g_4.
            case SUPPORT_WIFI_MESH:
                wlanPasswordRunnable = new Runnable() {
                    @Override
                    public void run() {
                        final int result = RouterSettingsApi.queryWlanConfig2g5g1And5g4();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result == 0) {
                                    String tempKey = "wlan_host_2g";
                                    if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", tempKey, "ssid").getStringValue(), ssid, false, true)) {
                                        wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", tempKey, "key").getStringValue();
                                    } else {
                                        tempKey = "wlan_host_5g_1";
                                        if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", tempKey, "ssid").getStringValue(), ssid, false, true)) {
                                            wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", tempKey, "key").getStringValue();
                                        } else {
                                            tempKey = "wlan_host_5g_4";
                                            if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", tempKey, "ssid").getStringValue(), ssid, false, true)) {
                                                wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", tempKey, "key").getStringValue();
                                            }
                                        }
                                    }
                                    if (wifiPassword == null) {
                                        wifiPassword = "";
                                    }
                                    bindViews();
                                } else if (result == -1) {
                                    waitReconfigDialog.show();
                                } else {
                                    AppUtil.handleTokenError(RouterRebootActivity.this, result);
                                    Message msg = new Message();
                                    msg.what = MSG_ERROR;
                                    msg.obj = CommonUtils.getErrorMessage(result);
                                    eventHandler.sendMessage(msg);
                                }
                            }
                        });
                    }
                };
                break;
            // Combines the two cases above: wlan_bs alone when bs_enable is 1, otherwise the three
            // host sections in order.
            case SUPPORT_WIFI_MESH_AND_WIFI_BACKHAUL:
                wlanPasswordRunnable = new Runnable() {
                    @Override
                    public void run() {
                        final int result = RouterSettingsApi.queryWlanConfig2g5g1And5g4Bs();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result == 0) {
                                    String tempKey = "wlan_bs";
                                    if (MainApplication.getRouterComm().getSlpIntValue("wireless", tempKey, "bs_enable").
                                            getIntValue() == 1) {
                                        if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", tempKey, "ssid").getStringValue(), ssid, false, true)) {
                                            wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", tempKey, "key").getStringValue();
                                        }
                                    } else {
                                        tempKey = "wlan_host_2g";
                                        if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", tempKey, "ssid").getStringValue(), ssid, false, true)) {
                                            wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", tempKey, "key").getStringValue();
                                        } else {
                                            tempKey = "wlan_host_5g_1";
                                            if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", tempKey, "ssid").getStringValue(), ssid, false, true)) {
                                                wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", tempKey, "key").getStringValue();
                                            } else {
                                                tempKey = "wlan_host_5g_4";
                                                if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", tempKey, "ssid").getStringValue(), ssid, false, true)) {
                                                    wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", tempKey, "key").getStringValue();
                                                }
                                            }
                                        }
                                    }
                                    if (wifiPassword == null) {
                                        wifiPassword = "";
                                    }
                                    bindViews();
                                } else if (result == -1) {
                                    waitReconfigDialog.show();
                                } else {
                                    AppUtil.handleTokenError(RouterRebootActivity.this, result);
                                    Message msg = new Message();
                                    msg.what = MSG_ERROR;
                                    msg.obj = CommonUtils.getErrorMessage(result);
                                    eventHandler.sendMessage(msg);
                                }
                            }
                        });
                    }
                };
                break;
            // Reached when supportType is still -1; only the toast is shown, and the loading view
            // keeps running with no reboot sent.
            default:
                Toast.makeText(this, "Support Type Error", Toast.LENGTH_SHORT).show();
                return;
        }
        // As in bindViews, confirming the dialog repeats the query runnable.
        waitReconfigDialog.setConfirmAction(wlanPasswordRunnable);
        SingleThreadPool.getExecutor().execute(wlanPasswordRunnable);
    }

    /**
     * Decides whether the phone is on the router's own Wi-Fi and works out supportType from the
     * router's feature flags. The result chooses the path taken in onSetupFinished.
     */
    private void initRouterInfo() {
        ConnectivityManager conMgr = (ConnectivityManager) MainApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        // Only an active Wi-Fi connection can match; on mobile data or with no network,
        // isRouterMatched stays false.
        if (activeNetwork != null
                && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            wifiManager = (WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            // Stored for the reconnect extras before the match test, so it is set even when
            // nothing matches.
            bssid = wifiManager.getConnectionInfo().getBSSID();
            WifiInfo info = wifiManager.getConnectionInfo();
            // The BSSID is rewritten in the dash-separated, upper-case form of the stored MAC, for
            // example aa:bb:cc:dd:ee:f2 becomes AA-BB-CC-DD-EE-F2.
            String currentMac = info.getBSSID().replace(":", "-").toUpperCase();
            String cloudMac;
            // The reference MAC comes from the cloud device info for a cloud login and from the
            // saved router MAC otherwise; null skips the match entirely.
            if (MainApplication.isCloudLogin()) {
                cloudMac = MainApplication.cloudDeviceInfo.getMac();
            } else {
                cloudMac = PreferenceHelper.getRouterMac(null);
            }
            if (cloudMac != null) {
                cloudMac = cloudMac.toUpperCase();
                // Splits the MAC after its last dash, so AA-BB-CC-DD-EE-F0 gives the prefix
                // AA-BB-CC-DD-EE- and the last byte F0, which is 240.
                String validatedOrderMac = cloudMac.substring(0, cloudMac.lastIndexOf("-") + 1);
                String cloudMacHexValue = cloudMac.substring(cloudMac.lastIndexOf("-") + 1);
                int intMacValue = Integer.parseInt(cloudMacHexValue, 16);
                // the connected BSSID may be the router MAC with its last byte raised by 0, 2 or 3
                for (int offset : new int[]{0, 2, 3}) {
                    // Candidates are built by adding each offset to the last byte; for F0 they are
                    // F0, F2 and F3. Sums above 255 are clamped, so FE plus 2 gives FF rather than
                    // a three-digit value.
                    int realOffset = intMacValue + offset;
                    if (realOffset > 255) {
                        realOffset = 255;
                    } else if (realOffset < 0) {
                        realOffset = 0;
                    }
                    // Two lower-case hex digits, upper-cased below so they compare with
                    // currentMac.
                    String exactMacHexValue = String.format("%02x", realOffset);
                    String exactMac = validatedOrderMac + exactMacHexValue;
                    exactMac = exactMac.toUpperCase();
                    if (currentMac.compareTo(exactMac) == 0) {
                        isRouterMatched = true;
                        break;
                    }
                }
                // SSID and network id are kept only for a matched connection, since only that path
                // calls reconnectWifi.
                if (isRouterMatched) {
                    ssid = info.getSSID();
                    LogUtil.verbose("Reboot ssid " + ssid);
                    networkId = info.getNetworkId();
                }
            }
        }
        // The three flags are read even without Wi-Fi, so supportType is always decided here.
        supportsWifiHost = MainApplication.getRouterComm().isFeatureSupported(19);
        supportsWifiBackhaul = MainApplication.getRouterComm().isFeatureSupported(20);
        supportsWifiMesh = MainApplication.getRouterComm().isFeatureSupported(21);
        // Mapping as coded: mesh with backhaul gives SUPPORT_WIFI_MESH_AND_WIFI_BACKHAUL, mesh
        // with host gives SUPPORT_WIFI_BACKHAUL, and mesh alone leaves -1 after the toast.
        if (supportsWifiMesh) {
            if (supportsWifiBackhaul) {
                supportType = SUPPORT_WIFI_MESH_AND_WIFI_BACKHAUL;
            } else if (supportsWifiHost) {
                supportType = SUPPORT_WIFI_BACKHAUL;
            } else {
                Toast.makeText(this, "Support Type Error", Toast.LENGTH_SHORT).show();
            }
        } else if (supportsWifiBackhaul) {
            supportType = SUPPORT_WIFI_MESH;
        } else if (supportsWifiHost) {
            supportType = SUPPORT_WIFI_HOST;
        } else {
            supportType = SUPPORT_FULL_TYPE;
        }
    }

    /**
     * Looks up every view used by the handler and the setup callbacks; they must exist before any
     * message arrives.
     */
    @Override
    protected void onContentViewReady(View view) {
        loadingView = (LoadingView) findViewById(R.id.lv_reboot_router_loading_action);
        errorTryAgain = (ErrorTryAgain) findViewById(R.id.eta_reboot_router_error);
        returnButton = (Button) findViewById(R.id.btn_reboot_router_return);
        rebootImage = (ImageView) findViewById(R.id.iv_reboot_router);
        resultLayout = (LinearLayout) findViewById(R.id.layout_reboot_router);
        doneNoticeText = (TextView) findViewById(R.id.tv_reboot_router_done_notice);
    }

    /**
     * Starts the reboot flow, and runs again when the error view is clicked. It relies on
     * isRouterMatched from initRouterInfo: when that is false, the reboot goes straight ahead
     * without reading the Wi-Fi password.
     */
    @Override
    protected void onSetupFinished() {
        loadingView.startLoading(this, R.string.router_reboot_doing);
        if (isRouterMatched) {
            fetchWifiPassword();
        } else {
            bindViews();
        }
    }

    /**
     * Adds nothing to the base onCreate; the setup callbacks carry out the work.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Inflates the layout whose views onContentViewReady looks up.
     */
    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_reboot_router);
    }

    /**
     * initRouterInfo reads the Wi-Fi SSID and BSSID, which Android reports only with location
     * permission, so it runs from the Clearable passed to runWithLocationPermission.
     */
    @Override
    protected void onSetupData() {
        runWithLocationPermission(new Clearable() {
            @Override
            public void clear() {
                initRouterInfo();
            }
        });
    }

    /**
     * Back is refused while a reboot is being waited on.
     */
    @Override
    public void onBackPressed() {
        // Nothing here sets attemptCount back to -1, so after a countdown has started, back keeps
        // showing the toast until the activity leaves through another path.
        if (attemptCount != -1 || loadingView.isLoading())
            ToastUtil.showToast(R.string.router_reboot_doing);
        else
            finish();
    }

    /**
     * Request and result codes are ignored; any return from the reconnect screen moves on to
     * discovery.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        eventHandler.sendEmptyMessage(MSG_START_DISCOVER);
    }

    /**
     * Wires the return button and the retry action of the error view.
     */
    @Override
    protected void onSetupEvents() {
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The restart target depends on whether the app is logged in through the cloud or
                // locally.
                if (MainApplication.isCloudLogin()) {
                    AppUtil.restartInitAppType8(RouterRebootActivity.this);
                } else {
                    AppUtil.restartInitAppType6(RouterRebootActivity.this);
                }
            }
        });

        // Retry runs the whole flow again from onSetupFinished, including the Wi-Fi password step
        // when matched.
        errorTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSetupFinished();
            }
        });
    }

    /**
     * Sets the starting screen: no back or right title button, result panel hidden and loading
     * view visible.
     */
    @Override
    protected void onSetupViews() {
        setTitle(R.string.router_reboot);
        hideBackButton();
        hideRightButton();
        // The result panel is shown again only by the success or error cases in eventHandler.
        resultLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }
}
