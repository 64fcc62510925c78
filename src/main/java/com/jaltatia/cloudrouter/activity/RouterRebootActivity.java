/*
 * Reboots the router and then checks for it coming back. prepareData decides whether the phone's
 * wifi belongs to the router by comparing the connected BSSID with the stored router MAC, and
 * picks one of five reboot task types from router features 19, 20 and 21. startAction then runs
 * the matching reboot task, or a request task when the phone is on another network, each on the
 * cached thread pool. Progress arrives as messages on handler, handled by RebootHandlerCallback
 * alongside timeoutTask and the discovery callback. Back is refused until rebootStatus is -1 and
 * loading has stopped.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.DeviceApi;
import com.jaltatia.cloudrouter.api.DeviceScanCallback;
import com.jaltatia.cloudrouter.api.RouterDiscoverDatagram;
import com.jaltatia.cloudrouter.bean.CloudDeviceInfoBean;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.ErrorTryAgain;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

import java.util.ArrayList;
import java.util.List;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

/**
 * Router reboot, show action, results and so on. 
 * <P> When the phone is on the router's wifi, the reboot task matching the
 * supported features runs; otherwise a reboot request task runs.
 * <P> Show success notice or fail try again.
 */
public class RouterRebootActivity extends BaseActivity2 {

    ArrayList<RouterDiscoverDatagram> datagrams;
    List<CloudDeviceInfoBean> devices;
    /**
     * Set only when the phone is on the router's wifi; it may still carry the double quotes
     * WifiInfo puts around UTF-8 names, which startReconnect strips.
     */
    String ssid;
    String passwd;

    private static final int msgConnect = 1;
    private static final int msgCheck = 2;
    private static final int msgTimeout = 3;
    private static final int msgRetry = 4;
    private static final int msgOnline = 5;
    private static final int msgOffline = 6;
    private static final int msgScan = 7;
    private static final int msgWifi = 8;
    private static final int msgDiscoverFail = 9;

    private static final int msgReboot = 4;
    private static final int msgDone = 5;
    /**
     * Network id of the current wifi, kept so the reconnect screen can rejoin that saved network.
     */
    private int wifiNetId;
    /**
     * BSSID seen when the screen opened, handed on to the reconnect screen.
     */
    private String bssid;

    // View cache
    LoadingView loadingView;
    ErrorTryAgain errorTryAgain;
    Button rebootButton;
    TextView doneNoticeText;
    ImageView rebootImage;
    LinearLayout rebootLayout;

    // other
    private static final int typeZero = 0;
    private static final int typeOne = 1;
    private static final int typeTwo = 2;
    private static final int typeThree = 3;
    private static final int typeFour = 4;

    /**
     * Both start at -1; onBackPressed lets the user leave only while rebootStatus is still -1.
     */
    int discoverStatus = -1;
    int rebootStatus = -1;

    /**
     * Set in prepareData only when the BSSID matches the router MAC; startAction uses it to choose
     * between dispatchReboot and requestReboot.
     */
    boolean isSameRouterNetwork = false;
    private WifiManager wifiManager;
    int retryCount = 0;
    private boolean supportFlag19 = false;
    private boolean supportFlag20 = false;
    private boolean supportFlag21 = false;

    /**
     * Stays -1 when feature 21 is supported without 19 or 20, which sends dispatchReboot to its
     * default branch.
     */
    private int rebootType = -1;

    /**
     * Opens SettingReconnectActivity to reconnect to the router's wifi after the reboot.
     * @param offlineTime passed on as offline_time
     */
    private void startReconnect(int offlineTime) {
        Intent intent = new Intent(this, SettingReconnectActivity.class);
        // reconnect_type 3 marks the reboot case; the reset screen sends 4.
        intent.putExtra("reconnect_type", 3);
        // When the SSID is wrapped in quotes, the first and last characters are dropped, so a name
        // reported as "Home" with quotes is passed on as Home.
        String ssidRes = CommonUtils.isQuotedForApi(ssid)
                ? ssid.substring(1, ssid.length() - 1) : ssid;
        intent.putExtra("ssid", ssidRes);
        intent.putExtra("passwd", passwd);
        intent.putExtra("wifimanager_netid", wifiNetId);
        intent.putExtra("offline_time", offlineTime);
        intent.putExtra("bssid", bssid);
        startActivityForResult(intent, 0);
    }

    private void dispatchReboot() {
        // Every case follows one pattern: a fresh two-button dialog is handed to the task, the
        // task becomes that dialog's confirm action, and the task starts at once on the cached
        // pool.
        switch (rebootType) {
            case typeZero:
                SingleInstanceDialog dialog0 = ViewUtils.createTwoButtonDialog(this);

                RebootType0Task task0 = new RebootType0Task(this,
                        dialog0);
                dialog0.setConfirmAction(task0);
                CachedThreadPool.getExecutor().execute(task0);

                break;
            case typeOne:
                SingleInstanceDialog dialog1 = ViewUtils.createTwoButtonDialog(this);

                RebootType1Task task1 = new RebootType1Task(this,
                        dialog1);
                dialog1.setConfirmAction(task1);
                CachedThreadPool.getExecutor().execute(task1);
                break;
            case typeTwo:
                SingleInstanceDialog dialog2 = ViewUtils.createTwoButtonDialog(this);

                RebootType2Task task2 = new RebootType2Task(this,
                        dialog2);
                dialog2.setConfirmAction(task2);
                CachedThreadPool.getExecutor().execute(task2);

                break;
            case typeThree:
                SingleInstanceDialog dialog3 = ViewUtils.createTwoButtonDialog(this);
                RebootType3Task task3 = new RebootType3Task(this,
                        dialog3);
                dialog3.setConfirmAction(task3);
                CachedThreadPool.getExecutor().execute(task3);
                break;
            case typeFour:
                SingleInstanceDialog dialog4 = ViewUtils.createTwoButtonDialog(this);

                RebootType4Task task4 = new RebootType4Task(this,
                        dialog4);
                dialog4.setConfirmAction(task4);
                CachedThreadPool.getExecutor().execute(task4);
                break;

            // Reached when rebootType is still -1, the feature combination with no task; the
            // screen shows an error and closes.
            default:
                Toast.makeText(this, "Support Type Error", Toast.LENGTH_SHORT)
                        .show();
                finish();
                break;

        }

    }

    /**
     * Reboot request when the phone is not on the router's wifi. Use dialog as notice.
     */
    final void requestReboot() {
        // Unlike the reboot tasks, this task is not given the dialog; the dialog only holds it as
        // its confirm action.
        SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(this);

        RequestRebootTask task = new RequestRebootTask(this);
        dialog.setConfirmAction(task);
        CachedThreadPool.getExecutor().execute(task);
    }

    /**
     *  Check online state task execute
      */
      
    final void checkRouterOnline() {

        // The check runs on the pool so it does not block the UI thread.
        CheckOnlineTask checkOnline = new CheckOnlineTask(this);
        CachedThreadPool.getExecutor().execute(checkOnline);
    }

    /** 
     * Discovers routers from the current wifi; reports failure when not on wifi.
     */
    final void discoverRouter() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

        // has avaliable network.
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // getIpAddress returns the IPv4 address packed into an int; it is turned into dotted
            // text before discovery.
            String ip = CommonUtils.intToIp(wifiInfo.getIpAddress());
            DeviceApi.discover(ip, deviceScanCallback);
        } else {
            handler.sendEmptyMessage(msgDiscoverFail);
        }

    }

    /**
     * Field initializers run during construction on the main thread, so handler delivers on the
     * main looper; timeoutTask and deviceScanCallback are also built around this activity.
     */
    Handler handler = new Handler(new RebootHandlerCallback(this));

    Runnable timeoutTask = new RebootTimeoutRunnable(this);

    private DeviceScanCallback deviceScanCallback = new RebootScanCallback(this);

    @Override
    protected void setContentLayout() {
        setLayoutResource(R.layout.activity_reboot_router);
    }

    @Override
    protected void findViews(View root) {
        loadingView = (LoadingView) findViewById(R.id.lv_reboot_router_loading_action);
        errorTryAgain = (ErrorTryAgain) findViewById(R.id.eta_reboot_router_error);
        rebootButton = (Button) findViewById(R.id.btn_reboot_router_return);
        rebootImage = (ImageView) findViewById(R.id.iv_reboot_router);
        rebootLayout = (LinearLayout) findViewById(R.id.layout_reboot_router);
        doneNoticeText = (TextView) findViewById(R.id.tv_reboot_router_done_notice);

    }

    @Override
    protected void initData() {
        setTitle(R.string.router_reboot);
        hideTitleBarLeft();
        hideTitleBarRight();
        rebootLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

    }

    @Override
    protected void setListeners() {

        rebootButton.setOnClickListener(new RebootReturnClickListener(this));
        errorTryAgain.setOnClickListener(new ErrorRetryClickListener(this));

    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void prepareData() {

        ConnectivityManager connManager = (ConnectivityManager) MainApplication
                .getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        // BSSID matching is done only on wifi; on any other network isSameRouterNetwork stays
        // false and a reboot request is sent instead.
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            bssid = wifiManager.getConnectionInfo().getBSSID();
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            String mBSSID;
            String mDeviceMac;

            mBSSID = wifiInfo.getBSSID();

            // The BSSID uses colons and may be lower case, while the router MAC uses dashes, so
            // both are brought to dash-separated upper case before comparing.
            mBSSID = mBSSID.replace(":", "-");
            mBSSID = mBSSID.toUpperCase();

            // Over remote access the MAC comes from the current device; locally it comes from
            // PreferenceHelper.
            if (MainApplication.isCloudLogin()) {
                mDeviceMac = MainApplication.cloudDeviceInfo.getMac();
            } else {
                mDeviceMac = PreferenceHelper.getRouterMac(null);

            }

            if (null != mDeviceMac) {
                mDeviceMac = mDeviceMac.toUpperCase();

                // Only the byte after the last dash is varied; it is parsed as hex, so FE gives
                // 254.
                int deviceMacLast = mDeviceMac.lastIndexOf("-");
                String deviceNic = mDeviceMac.substring(deviceMacLast + 1);
                int last = Integer.parseInt(deviceNic, 16);

                // the router's wifi BSSIDs differ from its MAC in the last byte by these offsets
                final int[] NIC_OFFSETS = { 0, 2, 3 };
                // Each offset gives one candidate: for a last byte of FE the sums 254, 256 and 257
                // are clamped to 255, giving FE, FF and FF. The first candidate equal to the BSSID
                // marks the same router and ends the loop.
                for (int i = 0; i < NIC_OFFSETS.length; i++) {
                    int addedValue = last + NIC_OFFSETS[i];
                    if (addedValue > 255) {
                        addedValue = 255;
                    } else if (addedValue < 0) {
                        addedValue = 0;
                    }
                    // %02x keeps two digits, so 5 becomes 05, the same width as the MAC's bytes
                    // once uppercased.
                    String deviceMac = String.format("%02x", addedValue);
                    String newDevMac = mDeviceMac.substring(0, deviceMacLast + 1) + deviceMac;
                    newDevMac = newDevMac.toUpperCase();
                    if (mBSSID.compareTo(newDevMac) == 0) {
                        isSameRouterNetwork = true;
                        break;
                    }
                }

                // Only on a match are the SSID and network id kept for the later reconnect.
                if (isSameRouterNetwork) {
                    ssid = wifiInfo.getSSID();
                    LogUtil.info("Reboot ssid " + ssid);
                    wifiNetId = wifiInfo.getNetworkId();
                }
            }

        }
        // Feature mapping: 21 with 20 gives type four, 21 with 19 gives type two, 21 alone shows
        // an error and leaves -1, 20 without 21 gives three, 19 alone gives one, and none of them
        // gives zero.
        supportFlag19 = MainApplication.getRouterComm().isFeatureSupported(19);
        supportFlag20 = MainApplication.getRouterComm().isFeatureSupported(20);
        supportFlag21 = MainApplication.getRouterComm().isFeatureSupported(21);
        if (supportFlag21) {
            if (supportFlag20) {
                rebootType = typeFour;
            } else if (supportFlag19) {
                rebootType = typeTwo;
            } else {
                Toast.makeText(this, "Support Type Error",
                        Toast.LENGTH_SHORT).show();
            }
        } else if (supportFlag20) {
            rebootType = typeThree;
        } else if (supportFlag19) {
            rebootType = typeOne;
        } else {
            rebootType = typeZero;
        }
    }

    @Override
    protected void startAction() {
        // Loading starts before either branch, so onBackPressed refuses to leave while the task
        // runs.
        loadingView.startLoading(this, R.string.router_reboot_doing);
        if (isSameRouterNetwork) {
            dispatchReboot();
        } else {
            requestReboot();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every return from the reconnect screen, whatever its result code, becomes a retry
        // message.
        handler.sendEmptyMessage(msgRetry);
    }
    
    @Override
    public void onBackPressed() {
        if (-1 == rebootStatus && !loadingView.isLoading()) {
            finish();
        } else {
            ToastUtil.showToast(R.string.router_reboot_doing);
        }
    }
}
