/*
 * Lets the user pick a router on the local Wi-Fi network. checkNetworkAndScan requires an active
 * Wi-Fi connection, derives the phone's IP from the Wi-Fi info and starts RouterApi discovery.
 * Discovery results arrive through discoverCallback, and the screen switches between scanning,
 * list and no-device views. Picking a device saves it, then uses its entry in deviceStatusMap
 * either to signal refreshHandler or to start a connection behind a non-cancelable progress
 * dialog. Returning from the available-devices list skips the rescan that onResume would otherwise
 * run.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.entrysection.ShowAvailableDevicesList;
import com.jaltatia.cloudrouter.api.SdkCallback;
import com.jaltatia.cloudrouter.api.RouterApi;
import com.jaltatia.cloudrouter.api.RouterDiscoverDatagram;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.PullRefreshView;

import java.util.ArrayList;
import java.util.Hashtable;

public class RouterSelectActivity extends BaseActivity2 implements AdapterView.OnItemClickListener {
    /**
     * Maps a device MAC to a status number. It is static, and onCreate replaces it with an empty
     * table.
     */
    static Hashtable<String, Integer> deviceStatusMap;
    /**
     * onItemClick indexes this list by the clicked position, so it must be in the same order as
     * the adapter.
     */
    ArrayList<RouterDiscoverDatagram> devices;

    RouterDiscoverDatagram selectedDevice;
    RouterListAdapter deviceAdapter;
    ProcessDialog connectDialog;
    /**
     * Set by onBackPressed and cleared on every resume.
     */
    boolean backPressed;

    boolean isPaused = false;
    ProcessDialog progressDialog = null;

    PullRefreshView pullRefreshView;
    private ListView deviceListView;
    private View noDeviceView;
    private View refreshView;
    private TextView checkDevicesLink;

    WarningDialog noWlanWarningDialog;

    /**
     * Request code for the available-devices list. A result with this code makes the next onResume
     * skip the scan.
     */
    private final int listRequestCode = 1;

    private boolean shouldResumeScan = true;

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_router_select_flat);
        noDeviceView = findViewById(R.id.router_select_no_device);
        checkDevicesLink = (TextView) findViewById(R.id.check_devices);
        // setFlags replaces the paint's flags with the underline flag alone.
        checkDevicesLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        checkDevicesLink.setOnClickListener(new CheckDevicesClickListener(this));
        noDeviceView.setOnClickListener(new NoDeviceClickListener(this));
        refreshView = findViewById(R.id.router_select_refresh);
        setTitle(R.string.tabhost_select_device);
        showBackButton();
        getBackButton().setOnClickListener(new SelectBackClickListener(this));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            InputMethodManager manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (ViewUtils.isTouchOutside(v, ev)) {
                ViewUtils.hideKeyboard(v.getWindowToken(), manager);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Initialised when the activity is constructed, before onCreate, and passed to every discovery
     * request.
     */
    private SdkCallback<ArrayList<RouterDiscoverDatagram>> discoverCallback = new LocalDiscoverListener(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (listRequestCode == requestCode) {
            shouldResumeScan = false;
        } else {
            shouldResumeScan = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        backPressed = true;
        goToWelcomePage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceStatusMap = new Hashtable<String, Integer>();
        deviceAdapter = new RouterListAdapter(this, this);
        deviceListView = ((ListView) findViewById(R.id.router_select_list));
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(this);

        // Built once and not cancelable, so the user cannot close it while a connection attempt is
        // running.
        if (progressDialog == null) {
            progressDialog = ProcessDialog.create(this);
            progressDialog.setCancelable(false);
        }

        pullRefreshView = ((PullRefreshView) findViewById(R.id.tabhost_refresh_device));
        pullRefreshView.setRefreshListener(new DeviceRefreshListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (noWlanWarningDialog != null && noWlanWarningDialog.isShowing()) {
            noWlanWarningDialog.dismiss();
        }
    }

    Handler refreshHandler = new RouterSelectHandler(this);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedDevice = devices.get(position);
        onDeviceSelected(selectedDevice);
    }

    @Override
    protected void onPause() {
        isPaused = true;
        super.onPause();
    }

    private void onDeviceSelected(RouterDiscoverDatagram dev) {
        PreferenceHelper.saveRouterInfo(dev);
        // Status 1 sends message 4 and status 2 sends message 5. Any other status, or a MAC
        // missing from the map, starts a connection attempt.
        if (deviceStatusMap.containsKey(dev.mac)) {
            int status = deviceStatusMap.get(dev.mac).intValue();

            if (status == 1) {
                refreshHandler.sendEmptyMessage(4);
            } else if (status == 2) {
                refreshHandler.sendEmptyMessage(5);
            } else {
                startDiscovery();
            }
        } else {

            startDiscovery();
        }
    }

    @Override
    protected void onResume() {
        isPaused = false;
        backPressed = false;
        // Skips only one scan: the flag is re-armed here, so the next resume scans again.
        if (shouldResumeScan) {
            checkNetworkAndScan();
        } else {
            shouldResumeScan = true;
        }
        super.onResume();
    }

    /**
     * 去连接用户选择的设备
     */
    private void startDiscovery() {

        // Shown only if not already visible, so repeated picks do not stack dialogs.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        RouterApi.connectDevice(new DeviceConnectCallback(this));
    }

    private void showNoWlanWarning() {
        // Built lazily on first need and reused afterwards; checkNetworkAndScan and onDestroy
        // dismiss it.
        if (noWlanWarningDialog == null) {
            noWlanWarningDialog = new WarningDialog(this);
            noWlanWarningDialog.setButtonMode(2);
            noWlanWarningDialog.setCancelable(false);
            noWlanWarningDialog.setContentGravity(1);
            noWlanWarningDialog.setContentText(R.string.router_select_local_no_wlan_warning);

            noWlanWarningDialog.getLeftButton().setText(R.string.router_select_local_no_wlan_warning_left_btn);
            noWlanWarningDialog.getLeftButton().setOnClickListener(new NoWlanCancelListener(this));
            noWlanWarningDialog.getRightButton().setText(R.string.router_select_local_no_wlan_warning_right_btn);
            noWlanWarningDialog.getRightButton().setOnClickListener(new NoWlanSettingsListener(this));
        }
        noWlanWarningDialog.show();
    }

    /**
     * 返回欢迎界面
     */
    final void goToWelcomePage() {
        Intent intent = new Intent(this, WelcomeTPLINKActivity.class);

        intent.putExtra("extra_login_type", 7);
        intent.setFlags(67108864);
        startActivity(intent);
        finish();
    }

    /**
     * 进入系统wifi设置界面
     */
    final void openWifiSettings() {
        Intent intent = new Intent("android.settings.WIFI_SETTINGS");
        startActivity(intent);
    }

    final void requestLocalDevices() {
        WifiManager wifimanage = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiinfo = wifimanage.getConnectionInfo();
        // The integer Wi-Fi address is converted to text with CommonUtils.intToIp before being
        // handed to discovery.
        int intaddr = wifiinfo.getIpAddress();
        String localAddr = CommonUtils.intToIp(intaddr);
        RouterApi.discoverRouters(localAddr, discoverCallback);
    }

    /**
     * 跳到可用的设备列表
     */
    final void openAvailableDevicesList() {
        Intent intent = new Intent(this, ShowAvailableDevicesList.class);

        intent.putExtra("show_mode", "local_resource");
        // Started for a result so that onActivityResult can recognise the return by its request
        // code.
        startActivityForResult(intent, listRequestCode);
    }

    final void showNoDeviceView() {
        noDeviceView.setVisibility(View.VISIBLE);
        deviceListView.setVisibility(View.GONE);
        refreshView.setVisibility(View.GONE);
        // Pull-to-refresh is disabled only in the scanning view and re-enabled in the list and
        // no-device views.
        pullRefreshView.setEnabled(true);
    }

    private void showScanningView() {

        pullRefreshView.setEnabled(false);
        noDeviceView.setVisibility(View.GONE);
        deviceListView.setVisibility(View.GONE);
        refreshView.setVisibility(View.VISIBLE);
        ImageView imageView = (ImageView) findViewById(R.id.router_select_progress_image);
        AnimationDrawable animDrawable = (AnimationDrawable) imageView.getDrawable();
        // The progress image's drawable must be an AnimationDrawable, and it is restarted on every
        // scan.
        animDrawable.start();
    }

    final void showDeviceListView() {
        noDeviceView.setVisibility(View.GONE);
        deviceListView.setVisibility(View.VISIBLE);
        refreshView.setVisibility(View.GONE);
        pullRefreshView.setEnabled(true);
    }

    /**
     * 检查wlan状态
     */
    final void checkNetworkAndScan() {

        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only an active Wi-Fi network allows a scan; mobile data or no network shows the warning
        // instead.
        if ((manager.getActiveNetworkInfo() != null) && (manager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI)) {

            // Closes a warning left open, for example after returning from the Wi-Fi settings with
            // Wi-Fi now on.
            if (noWlanWarningDialog != null && noWlanWarningDialog.isShowing()) {
                noWlanWarningDialog.dismiss();
            }

            // A list already on screen stays visible during a rescan. The scanning view appears
            // only when no list is shown.
            if (deviceListView.getVisibility() != View.VISIBLE) {
                showScanningView();
            }
            requestLocalDevices();
        } else {
            showNoWlanWarning();
        }
    }
}
