/*
 * Runs the online firmware-update screen: m() records the current Wi-Fi link details, then either
 * sends a feature-dependent upgrade request through FirmwareApi when on Wi-Fi, or checks for
 * updates through the cloud or the local router API. Results come back through callback objects
 * that each hold this activity, and those objects drive the screen through the package-visible
 * helpers and messageHandler. All view changes are posted as runnables through runOnUiThread, so
 * callbacks can report progress from any thread. The SSID, BSSID and network id captured in m()
 * are later forwarded to SettingReconnectActivity, and its result re-enters the flow as a
 * msgDownloading message.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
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

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.ApiCallback;
import com.jaltatia.cloudrouter.api.CloudAccountApi;
import com.jaltatia.cloudrouter.api.CloudEventListener;
import com.jaltatia.cloudrouter.api.FirmwareApi;
import com.jaltatia.cloudrouter.api.RouterApi;
import com.jaltatia.cloudrouter.api.RouterDiscoverDatagram;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import java.util.ArrayList;
import com.jaltatia.cloudrouter.util.AppUtil;

public class CloudUpdateFwActivity extends BaseActivity2 {
    int defaultProgress = 10;

    TextView titleView;
    ProgressBar progressBar;
    ImageView loadingView;
    Animation loadingAnimation;
    ImageView errorView;

    /**
     * Set once in m() and decides between the direct upgrade path and the update-check path.
     */
    boolean isWifiConnected = false;
    /**
     * Stays null, like ssid, and wifiNetId stays 0, when m() finds no Wi-Fi connection.
     */
    private String bssid;
    String ssid;
    String password;

    ArrayList<RouterDiscoverDatagram> routerList;

    private int wifiNetId;

    int retryCount;
    int errorCode;
    int status;

    /**
     * Stage codes read from Message.what on messageHandler, numbered from init through retry,
     * followed by the progress, cancel and done codes.
     */
    private final int msgInit = 0;
    private final int msgNetworkOk = 1;
    private final int msgDownloading = 2;
    private final int msgVerifying = 3;
    private final int msgFlashing = 4;
    private final int msgRebooting = 5;
    private final int msgSuccess = 6;
    private final int msgFailed = 7;
    private final int msgTimeout = 8;
    private final int msgRetry = 9;

    private final int msgProgress = 10;
    private final int msgCancel = 11;
    private final int msgDone = 12;
    /**
     * Both runnables are built with a reference to this activity, so they act on its fields when
     * run.
     */
    Runnable timeoutTask = new TimeoutRunnable(this);
    Runnable pollTask = new PollRunnable(this);

    /**
     * Handler(Callback) binds to the looper of the thread that creates the activity, which is the
     * main thread, and MessageCallback receives every what code listed above.
     */
    Handler messageHandler = new Handler(new MessageCallback(this));

    /**
     * colorType is 1 when a message comes through showInfo and 0 when it comes through
     * showStatusById.
     */
    private void showMessageOnUi(String message, int colorType) {
        runOnUiThread(new ShowMessageRunnable(this, message, colorType));
    }

    @Override
    protected void a() {
        a(R.layout.activity_cloud_update_fw);
    }

    @Override
    protected void a(View v) {
        titleView = (TextView) findViewById(R.id.tv_cloud_update_fw_title);
        progressBar = (ProgressBar) findViewById(R.id.pb_cloud_update_fw_process);
        loadingView = (ImageView) findViewById(R.id.iv_cloud_update_fw_view_loading);
        errorView = (ImageView) findViewById(R.id.iv_cloud_update_fw_error);
        // The animation is loaded with the application context and kept for later use by the
        // loading runnable.
        loadingAnimation = AnimationUtils.loadAnimation(MainApplication.getAppContext(), R.anim.round_loading);
    }

    @Override
    protected void b() {
        setTitle(R.string.device_update_firmware_online);

        d().setVisibility(View.GONE);
        g().setVisibility(View.GONE);
    }

    @Override
    protected void c() {
        if (MainApplication.isCloudLogin()) {
        }
    }

    @Override
    protected void m() {
        showProgressPercent(R.string.device_update_firmware_prepareing);

        // The Wi-Fi details are read only on a Wi-Fi link, because later reconnect extras depend
        // on them.
        isWifiConnected = AppUtil.isWifiConnected(MainApplication.getAppContext());
        if (isWifiConnected) {
            WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
            WifiInfo wifiInfo = wm.getConnectionInfo();
            bssid = wm.getConnectionInfo().getBSSID();
            ssid = wifiInfo.getSSID();
            wifiNetId = wifiInfo.getNetworkId();
        }
        // On Wi-Fi the upgrade is requested directly; otherwise fetchUpdateInfo chooses between
        // the cloud and local checks.
        if (isWifiConnected) {
            requestUpgradeByFeature();
        } else {
            fetchUpdateInfo();
        }
    }

    private void startReconnect(int offlineTime) {
        Intent intent = new Intent(this, SettingReconnectActivity.class);
        // Worked example of the substring below: a quoted SSID of seven characters, "MyNet" with
        // its quotes, gives substring(1, 6), which is MyNet.
        intent.putExtra("reconnect_type", 6);
        // strip the surrounding quotes from the SSID when present
        intent.putExtra("ssid", CommonUtils.isQuotedForApi(ssid) ? ssid.substring(1, ssid.length() - 1) :
                ssid);
        intent.putExtra("passwd", password);
        intent.putExtra("wifimanager_netid", wifiNetId);
        intent.putExtra("offline_time", offlineTime);
        intent.putExtra("bssid", bssid);

        // Request code 0 is the value that onActivityResult checks.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are ignored, so any return from request 0 posts msgDownloading with
        // arg1 set to 100.
        if (requestCode == 0) {
            Message msg = new Message();
            msg.what = msgDownloading;
            msg.arg1 = 100;
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * The left button is labelled cancel and the right button try again, and RetryDialogListener
     * receives both the activity and the dialog.
     */
    private void showErrorDialog(String msg) {
        WarningDialog dialog = new WarningDialog(this);
        dialog.setContentText(msg);
        dialog.setContentGravity(1);
        dialog.getLeftButton().setText(R.string.dialog_cancel);
        dialog.getRightButton().setText(R.string.dialog_try_again);
        dialog.setButtonClickListener(new RetryDialogListener(this, dialog));
        dialog.show();
    }

    private void showProgressPercent(int percent) {
        runOnUiThread(new ProgressRunnable(this, percent));
    }

    /**
     * super.onBackPressed() is never called, so Back only shows a toast and the screen stays open
     * while the update runs.
     */
    @Override
    public void onBackPressed() {
        ToastUtil.showToast(R.string.device_update_firmware_wait_doing);
    }

    private void showInfo(String message) {
        showMessageOnUi(message, 1);
    }

    final void updateProgress(int percentage) {
        runOnUiThread(new UpdateProgressRunnable(this, percentage));
    }

    /**
     * Error text goes through showInfo, and so uses colorType 1.
     */
    final void showErrorById(int messageId) {
        showInfo(CommonUtils.getStringSafe(messageId));
    }

    final void showStatusById(int messageId) {
        showMessageOnUi(CommonUtils.getStringSafe(messageId), 0);
    }

    /**
     * The cloud-login flag picks FirmwareApi.K when logged in and RouterApi.b otherwise.
     */
    final void fetchUpdateInfo() {
        if (MainApplication.isCloudLogin()) {
            checkCloudUpdate();
        } else {
            checkLocalUpdate();
        }
    }

    private void checkCloudUpdate() {
        FirmwareApi.K(this, false, null, new CloudUpdateCallback(this));
    }

    private void checkLocalUpdate() {
        RouterApi.b(this, false, null, new LocalUpdateCallback(this));
    }

    final void checkFirmwareVersion() {
        FirmwareApi.a(null, false, null, new FirmwareCheckCallback(this));
    }

    // Callback for RouterApi.a in checkWifiAndDiscover
    private CloudEventListener networkCallback = new WifiNetworkCallback(this);

    // Callback for the upgrade requests in requestUpgradeByFeature
    private ApiCallback upgradeCallback = new FirmwareUpgradeCallback(this);

    /**
     * When both features are supported the call is j, with feature 8 alone it is h, and with
     * feature 9 alone it is i. If neither is supported, the method returns without sending a
     * request or posting a message.
     */
    private void requestUpgradeByFeature() {
        boolean localUpgrade = MainApplication.getModuleSpec().supportFeature(8);
        boolean autoUpgrade = MainApplication.getModuleSpec().supportFeature(9);
        if (localUpgrade && autoUpgrade) {
            FirmwareApi.j(this, false, null, upgradeCallback);
        } else if (localUpgrade) {
            FirmwareApi.h(this, false, null, upgradeCallback);
        } else if (autoUpgrade) {
            FirmwareApi.i(this, false, null, upgradeCallback);
        }
    }

    final void showUpdatingUi() {
        runOnUiThread(new LoadingRunnable(this));
    }

    final void fetchFirmwareInfo() {
        CloudAccountApi.a(null, false, null, new UpdateInfoCallback(this));
    }

    /**
     * Handles a null active network and a non-Wi-Fi network alike by posting msgFailed. On Wi-Fi,
     * the int IP from WifiInfo is turned into a string by CommonUtils.intToIp before it is passed
     * to RouterApi.a.
     */
    final void checkWifiAndDiscover() {
        NetworkInfo networkInfo = ((ConnectivityManager)
                getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            String ipString = CommonUtils.intToIp(ipAddress);
            RouterApi.a(ipString, networkCallback);
        } else {
            messageHandler.sendEmptyMessage(msgFailed);
        }
    }
}
