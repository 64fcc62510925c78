/*
 * Runs a router factory reset from start to finish. When setup finishes, it shows a loading view
 * and sends the reset request on a single background thread, then passes the outcome to a Handler
 * on the UI thread. On success it joins the router's open default network, whose SSID bindViews
 * derives from the saved MAC, and clears the saved login. Two seconds later it opens the reconnect
 * activity with the router's wait time. When that activity returns, it shows the success view and
 * restarts the app two seconds after that.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.SettingReconnectActivity;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.device.RouterDevice;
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

/**
 * The user cannot leave this screen during the reset: the back button is hidden and onBackPressed
 * only shows a toast.
 */
public class RouterResetActivity extends TitleBarActivity {
    private LoadingView loadingView;
    private ErrorTryAgain errorTryAgain;
    private TextView titleView;
    private ImageView resultIcon;
    private LinearLayout resultLayout;
    /**
     * Network id returned by addNetwork in connectToSsid, passed to the reconnect activity; it
     * stays -1 if both add attempts fail.
     */
    private int netId;
    private WifiManager wifiManager;
    /**
     * Read in bindViews from the current connection, before the reset drops it, and handed to the
     * reconnect activity.
     */
    private String bssid;
    private String ssid;

    /**
     * Message codes: 0 means the reset succeeded and arg1 holds the wait time, 1 means it failed
     * and obj holds the error text, 3 means the reconnect activity returned. No other code is
     * sent, and the callback always returns false.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    connectToSsid(ssid);
                    final int waitTime = message.arg1;
                    // The reconnect screen opens 2000 ms after the connection request, carrying
                    // the wait time read in resetRouter.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startReconnect(waitTime);
                        }
                    }, 2000);
                    // The reset wipes the router's login, so the saved auto-login flag and
                    // password for this MAC are cleared; the username only when connectMode is 2.
                    RouterDevice router = MainApplication.deviceManager.getCurrentDevice();
                    PreferenceHelper.setRouterBoolean(router.mac + "autoLogin", false);
                    PreferenceHelper.setRouterString(router.mac + "password", null);
                    if (MainApplication.connectMode == 2) {
                        PreferenceHelper.putRouterString2(router.mac + "username", null);
                    }
                    break;
                case 1:
                    loadingView.stopLoading();
                    // obj is the text from CommonUtils.getErrorMessage for the failing return
                    // code.
                    errorTryAgain.showErrorMessage(RouterResetActivity.this, message.obj.toString());
                    errorTryAgain.show();
                    break;
                case 3:
                    loadingView.stopLoading();
                    resultLayout.setVisibility(View.VISIBLE);
                    resultIcon.setImageResource(R.drawable.icon_right);
                    titleView.setText(R.string.router_reset_done_success);
                    // The success icon and text stay visible for 2000 ms before the app restarts.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppUtil.restartInitAppType10(RouterResetActivity.this);
                        }
                    }, 2000);
                    break;
            }
            return false;
        }
    });

    /**
     * Connect to ssid
     */
    private void connectToSsid(String ssid) {
        LogUtil.debug("saveLocalWifiConfiguration " + ssid);
        // Tries a configuration built with true as the last argument first; if addNetwork rejects
        // it with -1, the code retries with false.
        WifiConfiguration conf = AppUtil.createWifiConfiguration(ssid, null, true);
        //remove previous network configuration
        WifiConfiguration existing = AppUtil.findConfiguredNetwork(wifiManager, ssid, false);
        if (existing != null) {
            wifiManager.disableNetwork(existing.networkId);
            wifiManager.removeNetwork(existing.networkId);
        }
        netId = wifiManager.addNetwork(conf);
        if (netId == -1) {
            conf = AppUtil.createWifiConfiguration(ssid, null, false);
            netId = wifiManager.addNetwork(conf);
        }
        // Passing true as the second argument disables the other configured networks, so the
        // device turns to this SSID.
        wifiManager.enableNetwork(netId, true);
        wifiManager.reconnect();
    }

    /**
     * Start reconnect
     */
    private void startReconnect(int waitTime) {
        Intent reconnect = new Intent(this, SettingReconnectActivity.class);
        reconnect.putExtra("reconnect_type", 4);
        // The password is empty because the reset router's default network is joined without one.
        reconnect.putExtra("passwd", "");
        reconnect.putExtra("wifimanager_netid", netId);
        reconnect.putExtra("offline_time", waitTime);
        reconnect.putExtra("ssid", ssid);
        reconnect.putExtra("bssid", bssid);
        // onActivityResult ignores the request code and the result code, so any return from this
        // activity counts as success.
        startActivityForResult(reconnect, 0);
    }

    /**
     * Sends the reset request in the background and reports the result to the handler.
     */
    private void resetRouter() {
        final SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(this);
        // The same task is run now and also set as the dialog's confirm action, so confirming the
        // dialog sends the reset request again.
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                // This call runs on the executor thread; its return code is handled on the UI
                // thread below.
                final int retCode = RouterSettingsApi.resetSystem2();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg;
                        if (retCode == 0) {
                            // Return code 0 means the reset was accepted, so the service is
                            // stopped and the saved access token is dropped before message 0 is
                            // built.
                            MainApplication.sendStopServiceBroadcast();
                            PreferenceHelper.clearRouterAccessToken();
                            msg = new Message();
                            msg.what = 0;
                            msg.arg1 = MainApplication.getRouterComm().getSlpIntValue("system", "null", "wait_time").getIntValue();
                        } else if (retCode == -1) {
                            // Return code -1 shows the retry dialog and sends no message to the
                            // handler.
                            dialog.show();
                            return;
                        } else {
                            // Any other return code shows the app's custom dialog and sends
                            // message 1, which displays the error view.
                            MainApplication.showCustomDialog(RouterResetActivity.this, retCode);
                            msg = new Message();
                            msg.what = 1;
                            msg.obj = CommonUtils.getErrorMessage(retCode);
                        }
                        handler.sendMessage(msg);
                    }
                });
            }
        };
        dialog.setConfirmAction(task);
        SingleThreadPool.getExecutor().execute(task);
    }

    /**
     * Reads the connected BSSID and derives the router's default SSID from its MAC.
     */
    protected void bindViews() {
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        bssid = wifiManager.getConnectionInfo().getBSSID();
        // If no MAC is saved, ssid stays null.
        String mac = PreferenceHelper.getRouterMac((String) null);
        if (mac != null){
            if (MainApplication.getRouterComm().isFeatureSupported(18)) {
                // Example with the MAC AA-BB-CC-DD-EE-FF: when feature 18 is supported, the last 2
                // characters give EXAMPLENET_HyFi_FF; otherwise the last 5 characters, EE-FF, with
                // the dash removed give EXAMPLENET_EEFF.
                ssid = "EXAMPLENET_HyFi_" + mac.substring(mac.length() - 2).toUpperCase();
            } else {
                ssid = "EXAMPLENET_" + mac.substring(mac.length() - 5).replace("-", "").toUpperCase();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        handler.sendEmptyMessage(3);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back presses never close the screen while the reset is running.
        ToastUtil.showToast(R.string.router_reset_doing);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSetupViews() {
        setTitle(R.string.router_reset);
        hideBackButton();
        hideRightButton();
        loadingView.setVisibility(View.VISIBLE);
        errorTryAgain.setVisibility(View.GONE);
    }

    @Override
    protected void onSetupData() {
        // bindViews runs through runWithLocationPermission, since it reads the connection's BSSID.
        runWithLocationPermission(new Clearable() {
            @Override
            public void clear() {
                bindViews();
            }
        });
    }

    @Override
    protected void onContentViewReady(View parentView) {
        loadingView = (LoadingView) findViewById(R.id.lv_reset_router_loading_action);
        errorTryAgain = (ErrorTryAgain) findViewById(R.id.eta_reset_router_error);
        titleView = (TextView) findViewById(R.id.tv_reset_router_title);
        resultIcon = (ImageView) findViewById(R.id.iv_reset_router);
        resultLayout = (LinearLayout) findViewById(R.id.layout_reset_router);
    }

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_reset_router);
    }

    @Override
    protected void onSetupFinished() {
        // The reset request is sent as soon as the views are ready, with no confirmation step on
        // this screen.
        loadingView.startLoading(this, R.string.router_reset_doing);
        resetRouter();
    }
}
