/*
 * Resets the router to its defaults and then helps the phone join the router's default wifi.
 * prepareData records the current BSSID and builds the expected default SSID from the stored
 * router MAC, choosing a mesh or a plain name by feature 18. startAction starts the loading view
 * and runs a ResetTask on the cached pool; later steps arrive as messages on handler, handled by
 * ResetHandlerCallback. saveLocalWifiConfiguration replaces any saved network with that SSID and
 * connects to it, keeping the new id for startReconnect. The back key never leaves this screen,
 * and returning from the reconnect screen sends msgFinish.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.ErrorTryAgain;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

/**
 * Reset router action, then reconnect to the router's default wifi.
 */
public class RouterResetActivity extends BaseActivity2 {

    // as output
    private int wifiNetId;
    private String bssid;
    String ssid;


    // View cache
    LoadingView loadingView;
    ErrorTryAgain errorTryAgain;
    TextView titleText;
    ImageView resetImage;
    LinearLayout resetLayout;

    // other
    private WifiManager wifiManager;

    private static final int msgStart = 0;
    private static final int msgWait = 1;
    private static final int msgFinish = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Opens SettingReconnectActivity to reconnect to the router's default wifi.
     * @param offlineTime passed on as offline_time
     */
    private void startReconnect(int offlineTime) {
        Intent intent = new Intent(this, SettingReconnectActivity.class);
        // Type 4 marks the reset case; the empty password goes with the null password that
        // saveLocalWifiConfiguration passes to createWifiConfiguration.
        intent.putExtra("reconnect_type", 4);
        intent.putExtra("passwd", "");
        intent.putExtra("wifimanager_netid", wifiNetId);
        intent.putExtra("offline_time", offlineTime);
        intent.putExtra("ssid", ssid);
        intent.putExtra("bssid", bssid);
        startActivityForResult(intent, 0);
    }

    private void saveLocalWifiConfiguration(String ssid) {
        LogUtil.debug("saveLocalWifiConfiguration " + ssid);
        WifiConfiguration newConf = AppUtil.createWifiConfiguration(ssid, null, true);
        // Any saved entry with the same SSID is disabled and removed first, so the phone keeps a
        // single entry holding the new settings.
        WifiConfiguration oldConf = AppUtil.findConfiguredNetwork(wifiManager,
                ssid, false);
        if (oldConf != null) {
            wifiManager.disableNetwork(oldConf.networkId);
            wifiManager.removeNetwork(oldConf.networkId);
        }
        // The id returned by addNetwork is kept for startReconnect; enableNetwork with true
        // disables the other saved networks so the phone prefers this one, and reconnect starts
        // the join.
        wifiNetId = wifiManager.addNetwork(newConf);
        wifiManager.enableNetwork(wifiNetId, true);
        wifiManager.reconnect();
    }

    /**
     * Runs the reset task with a progress dialog.
     */
    private void resetRouter() {
        SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(this);
        // The task receives the dialog and is also its confirm action; the first run starts at
        // once on the cached pool.
        ResetTask task = new ResetTask(this, dialog);
        dialog.setConfirmAction(task);
        CachedThreadPool.getExecutor().execute(task);
    }


    /**
     * Built during construction on the main thread, so ResetHandlerCallback runs on the main
     * looper.
     */
    Handler handler = new Handler(new ResetHandlerCallback(this));

    @Override
    protected void setContentLayout() {
        setLayoutResource(R.layout.activity_reset_router);
    }

    @Override
    protected void findViews(View root) {
        loadingView = (LoadingView) findViewById(R.id.lv_reset_router_loading_action);
        errorTryAgain = (ErrorTryAgain) findViewById(R.id.eta_reset_router_error);
        titleText = (TextView) findViewById(R.id.tv_reset_router_title);
        resetImage = (ImageView) findViewById(R.id.iv_reset_router);
        resetLayout = (LinearLayout) findViewById(R.id.layout_reset_router);
    }

    @Override
    protected void initData() {
        setTitle(R.string.router_reset);
        hideTitleBarLeft();
        hideTitleBarRight();
        loadingView.setVisibility(View.VISIBLE);
        errorTryAgain.setVisibility(View.GONE);

    }

    @Override
    protected void prepareData() {

        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Read before the reset starts and later passed to the reconnect screen.
        bssid = wifiManager.getConnectionInfo().getBSSID();
        String mDeviceMac = PreferenceHelper.getRouterMac(null);
        // default ssid after reset is built from the end of the device mac
        if (null != mDeviceMac) {
            // With feature 18 the name ends in the last two MAC characters, so a MAC ending AB-CD
            // gives EXAMPLE_Mesh_CD; otherwise the last five characters lose their dash, giving
            // EXAMPLE_ABCD. With no stored MAC, ssid stays null.
            if (MainApplication.getRouterComm().isFeatureSupported(18)) {
                ssid = "EXAMPLE_Mesh_" + mDeviceMac.substring(mDeviceMac.length() - 2).toUpperCase();
            } else {
                ssid = "EXAMPLE_" + mDeviceMac.substring(mDeviceMac.length() - 5).replace("-", "").toUpperCase();
            }
        }
    }

    @Override
    protected void startAction() {
        loadingView.startLoading(this, R.string.router_reset_doing);
        resetRouter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every return from the reconnect screen, whatever its result, finishes the flow through
        // msgFinish.
        handler.sendEmptyMessage(msgFinish);
    }
    
    @Override
    public void onBackPressed() {
        // Back only shows a toast, so the user cannot leave this screen while the reset runs.
        ToastUtil.showToast(R.string.router_reset_doing);
    }
}
