/*
 * Runs the router firmware update screen. loadSupportFlags reads three router feature flags into
 * updateType. initUpdateFlow records the phone's Wi-Fi identity. On Wi-Fi it starts the update
 * task that matches updateType; without Wi-Fi it starts the cloud download task instead. Each task
 * runs on CachedThreadPool and is paired with a two-button dialog that holds the same task as its
 * confirm action. UI changes from worker threads go through runOnUiThread or the handler. When a
 * reconnect is needed, SettingReconnectActivity is opened with reconnect_type 6, and its return is
 * turned into a handler message.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.api.DeviceApi;
import com.jaltatia.cloudrouter.api.DeviceScanCallback;
import com.jaltatia.cloudrouter.api.RouterDiscoverDatagram;
import com.jaltatia.cloudrouter.bean.CloudDeviceInfoBean;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

import java.util.ArrayList;
import java.util.List;
import com.jaltatia.cloudrouter.util.AppUtil;

public class RouterUpdateFwActivity extends BaseActivity2 {

    TextView titleView;
    ProgressBar progressBar;
    ImageView loadingView;
    ImageView errorView;
    Animation loadingAnimation;

    List<CloudDeviceInfoBean> cloudDevices;
    ArrayList<RouterDiscoverDatagram> discoveredDevices;

    /**
     * Wi-Fi identity captured in initUpdateFlow and passed to SettingReconnectActivity, so that
     * screen can tell when the phone is back on the same network. These stay null or 0 when the
     * phone was not on Wi-Fi.
     */
    private String bssid;
    String ssid;
    String passwd;
    private int netId;

    int progressValue;
    int maxProgress = 10;
    int fetchRetries;
    int discoverRetries;
    boolean wifiConnected = false;
    private boolean needsCheck = true;

    private boolean supportsTypeA = false;
    private boolean supportsTypeB = false;
    private boolean supportsTypeC = false;

    //0 - none, 1 - A, 2 - A+C, 3 - B, 4 - B+C
    private int updateType = -1;
    /**
     * These must stay final with constant initializers, so the switch in dispatchUpdateByType can
     * use them as case labels.
     */
    private final int modeCode0 = 0;
    private final int modeCode1 = 1;
    private final int modeCode2 = 2;
    private final int modeCode3 = 3;
    private final int modeCode4 = 4;

    /**
     * Built while the activity is constructed on the main thread, so it is bound to the main
     * looper. Messages sent from worker threads are handled on the UI thread by
     * UpdateFwHandlerCallback.
     */
    Handler handler = new Handler(new UpdateFwHandlerCallback(this));

    Runnable progressRunnable = new UpdateFwProgressRunnable(this);
    Runnable waitRunnable = new UpdateFwWaitRunnable(this);

    /**
     * Handed to DeviceApi.discover in checkWifiAndDiscover to receive the routers found on the
     * local network.
     */
    private DeviceScanCallback discoverCallback = new UpdateFwDiscoverCallback(this);

    /**
     * Handler message codes. In this class checkWifiAndDiscover posts statusCode7 when the active
     * network is not Wi-Fi.
     */
    private final int statusCode1 = 1;
    private final int statusCode2 = 2;
    private final int statusCode3 = 3;
    private final int statusCode4 = 4;
    private final int statusCode5 = 5;
    private final int statusCode6 = 6;
    private final int statusCode7 = 7;
    private final int statusCode8 = 8;
    private final int statusCode9 = 9;
    private final int statusCode10 = 10;
    private final int statusCode11 = 11;
    private final int statusCode12 = 12;

    /**
     * Safe to call from worker threads because the UI work is posted to the main thread. Type 0
     * comes from showMessageRes and type 1 from showNotice.
     */
    private void showMessage(final String msg, final int type) {
        this.runOnUiThread(new UpdateFwMessageRunnable(this, msg, type));
    }

    /**
     * Strips the surrounding quotes that WifiInfo.getSSID adds, for example "\"HomeNet\"" becomes
     * HomeNet, but only when CommonUtils.isQuotedForApi says the value is quoted. waitSeconds is
     * sent as offline_time, which the reconnect screen multiplies by 1000. Request code 0 is
     * matched in onActivityResult.
     */
    private void startReconnect(int waitSeconds) {
        Intent intent = new Intent(RouterUpdateFwActivity.this, SettingReconnectActivity.class);
        intent.putExtra("reconnect_type", 6);
        intent.putExtra("ssid", CommonUtils.isQuotedForApi(ssid) ? ssid.substring(1,
                ssid.length() - 1) : ssid);
        intent.putExtra("passwd", passwd);
        intent.putExtra("wifimanager_netid", netId);
        intent.putExtra("offline_time", waitSeconds);
        intent.putExtra("bssid", bssid);
        startActivityForResult(intent, 0);
    }

    /**
     * The cancel and try-again buttons are both handled by UpdateFwRetryListener, which is given
     * the dialog so it can close it.
     */
    private void showRetryDialog(String msg) {
        final WarningDialog dialog = new WarningDialog(RouterUpdateFwActivity.this);
        dialog.setContentText(msg);
        dialog.setContentGravity(1);
        dialog.getLeftButton().setText(R.string.dialog_cancel);
        dialog.getRightButton().setText(R.string.dialog_try_again);
        dialog.setButtonClickListener(new UpdateFwRetryListener(this, dialog));
        dialog.show();
    }

    @Override
    protected void setLayout() {
        setContentLayout(R.layout.activity_cloud_update_fw);
    }

    /**
     * Does not call super, so the back key only shows a wait toast and the user cannot leave while
     * the update runs.
     */
    @Override
    public void onBackPressed() {
        ToastUtil.showToast(R.string.device_update_firmware_wait_doing);
    }

    @Override
    protected void bindViews(View v) {
        titleView = findViewById(R.id.tv_cloud_update_fw_title);
        progressBar = findViewById(R.id.pb_cloud_update_fw_process);
        loadingView = findViewById(R.id.iv_cloud_update_fw_view_loading);
        errorView = findViewById(R.id.iv_cloud_update_fw_error);
        loadingAnimation = AnimationUtils.loadAnimation(MainApplication.getAppContext(), R.anim.round_loading);
    }

    @Override
    protected void initTitleBar() {
        setTitle(R.string.device_update_firmware_online);
        getTitleBarLeftView().setVisibility(View.GONE);
        getTitleBarRightView().setVisibility(View.GONE);
    }

    /**
     * Hides the spinner only for the reconnect-success text and shows it for every other text. It
     * always hides the error icon and restarts the loading animation, which undoes the state left
     * by hideLoading.
     */
    private void showProgress(final int resId) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (resId == R.string.device_update_firmware_reconnect_success) {
                    loadingView.setVisibility(View.GONE);
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                }
                errorView.setVisibility(View.GONE);
                loadingView.startAnimation(loadingAnimation);
                titleView.setText(resId);
                titleView.setTextColor(Color.BLACK);
            }
        });
    }

    private void showNotice(String msg) {
        showMessage(msg, 1);
    }

    final void updateProgress(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
            }
        });
    }

    /**
     * Shown as a notice (type 1), while showMessageRes shows the same kind of string as type 0.
     */
    final void showErrorText(int msg) {
        showNotice(CommonUtils.getStringSafe(msg));
    }

    final void showMessageRes(int msg) {
        showMessage(CommonUtils.getStringSafe(msg), 0);
    }

    final void requestDownload() {
        startDownload();
    }

    /**
     * The task starts on the pool at once. The same object is also set as the dialog's confirm
     * action, so the dialog and the task are tied to each other.
     */
    private void startDownload() {
        final SingleInstanceDialog progressDialog = ViewUtils.createTwoButtonDialog(RouterUpdateFwActivity.this);
        final CloudUpdateTask check = new CloudUpdateTask(this, progressDialog);
        progressDialog.setConfirmAction(check);
        CachedThreadPool.getExecutor().execute(check);
    }

    /**
     * The status result is delivered to UpdateFwStatusCallback, which holds a reference to this
     * activity.
     */
    final void requestCloudStatus() {
        CloudApi.requestStatus(null, false, null, new UpdateFwStatusCallback(this));
    }

    /**
     * Each case builds a fresh dialog and task inside its own block, links them, and starts the
     * task on the pool. updateType -1 falls to default. That happens when loadSupportFlags found
     * type C without A or B, or has not set a type yet.
     */
    private void dispatchUpdateByType() {
        switch (updateType) {
            case modeCode0: {
                final SingleInstanceDialog progressDialog = ViewUtils.createTwoButtonDialog(RouterUpdateFwActivity.this);
                final DefaultUpdateTask doUpdate = new DefaultUpdateTask(this, progressDialog);
                progressDialog.setConfirmAction(doUpdate);
                CachedThreadPool.getExecutor().execute(doUpdate);
            }
            break;
            case modeCode1: {
                final SingleInstanceDialog progressDialog = ViewUtils.createTwoButtonDialog(RouterUpdateFwActivity.this);
                final TypeAUpdateTask doUpdate = new TypeAUpdateTask(this, progressDialog);
                progressDialog.setConfirmAction(doUpdate);
                CachedThreadPool.getExecutor().execute(doUpdate);
            }
            break;
            case modeCode2: {
                final SingleInstanceDialog progressDialog = ViewUtils.createTwoButtonDialog(RouterUpdateFwActivity.this);
                final TypeACUpdateTask doUpdate = new TypeACUpdateTask(this, progressDialog);
                progressDialog.setConfirmAction(doUpdate);
                CachedThreadPool.getExecutor().execute(doUpdate);
            }
            break;
            case modeCode3: {
                final SingleInstanceDialog progressDialog = ViewUtils.createTwoButtonDialog(RouterUpdateFwActivity.this);
                final TypeBUpdateTask doUpdate = new TypeBUpdateTask(this, progressDialog);
                progressDialog.setConfirmAction(doUpdate);
                CachedThreadPool.getExecutor().execute(doUpdate);
            }
            break;
            case modeCode4: {
                final SingleInstanceDialog progressDialog = ViewUtils.createTwoButtonDialog(RouterUpdateFwActivity.this);
                final TypeBCUpdateTask doUpdate = new TypeBCUpdateTask(this, progressDialog);
                progressDialog.setConfirmAction(doUpdate);
                CachedThreadPool.getExecutor().execute(doUpdate);
            }
            break;
            default:
                Toast.makeText(RouterUpdateFwActivity.this, "Support Type Error", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Stops the spinner and swaps it for the error icon. showProgress reverses this.
     */
    final void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.clearAnimation();
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Runs off the main thread because FetchDeviceInfoTask is executed on the shared pool.
     */
    final void fetchDeviceInfo() {
        FetchDeviceInfoTask fetchTask = new FetchDeviceInfoTask(this);
        CachedThreadPool.getExecutor().execute(fetchTask);
    }

    /**
     * Discovery needs the phone's own Wi-Fi address. The int from getIpAddress is turned into
     * dotted form by CommonUtils.intToIp. If the network is not Wi-Fi or there is none,
     * statusCode7 is posted instead.
     */
    final void checkWifiAndDiscover() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when there is no network at all, so it is checked
        // before the type.
        if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            int addr = ((WifiManager) getSystemService(WIFI_SERVICE)).getConnectionInfo().getIpAddress();
            final String localIp = CommonUtils.intToIp(addr);
            DeviceApi.discover(localIp, discoverCallback);
        } else {
            handler.sendEmptyMessage(statusCode7);
        }
    }

    /**
     * Any result for request 0, which is the reconnect screen, posts message 2 with arg1 100 to
     * the handler. resultCode is not checked, so RESULT_OK and a cancelled return are handled the
     * same way.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            Message msg = new Message();
            msg.what = 2;
            msg.arg1 = 100;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void loadSupportFlags() {
        // Feature ids 19, 20 and 21 map to types A, B and C.
        this.supportsTypeA = MainApplication.getRouterComm().isFeatureSupported(19);
        this.supportsTypeB = MainApplication.getRouterComm().isFeatureSupported(20);
        this.supportsTypeC = MainApplication.getRouterComm().isFeatureSupported(21);
        // C is only valid with A or B, and B wins over A. Examples: C+B gives 4; C+A gives 2; C
        // alone shows a toast and leaves updateType at -1.
        if (this.supportsTypeC) {
            if (this.supportsTypeB) {
                this.updateType = 4;
                return;
            } else if (this.supportsTypeA) {
                this.updateType = 2;
                return;
            } else {
                Toast.makeText(RouterUpdateFwActivity.this, "Support Type Error", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Without C, B again wins over A. A and B gives 3, A alone gives 1, and neither gives 0.
        if (this.supportsTypeB) {
            this.updateType = 3;
        } else if (this.supportsTypeA) {
            this.updateType = 1;
        } else {
            this.updateType = 0;
        }
    }

    /**
     * The preparing text is shown first. The Wi-Fi details are read only when AppUtil reports
     * Wi-Fi, and that same flag decides between the local update and the cloud download.
     */
    @Override
    protected void initUpdateFlow() {
        this.showProgress(R.string.device_update_firmware_prepareing);
        this.wifiConnected = AppUtil.isWifiConnected(MainApplication.getAppContext());
        if (this.wifiConnected) {
            WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            this.bssid = wifiManager.getConnectionInfo().getBSSID();
            this.ssid = wifiInfo.getSSID();
            this.netId = wifiInfo.getNetworkId();
        }
        if (this.wifiConnected) {
            this.dispatchUpdateByType();
        } else {
            this.requestDownload();
        }
    }
}
