/*
 * Lists routers found on the local WLAN and connects to the one the user taps. Each onResume
 * checks for an active network of type 1, except right after returning from the device-list screen
 * started with request code 1. With such a network it shows the scanning panel and passes the
 * phone's own Wi-Fi IP to DeviceApi.searchRouter, with results going to DiscoverCallbackImpl;
 * without one, a no-WLAN dialog appears. Tapping a row saves the router, points the shared router
 * communicator at its IP and sets the WDR5620 gigabit v1 flag. It then posts message 4 or 5 to
 * DeviceHandler based on the mode in the static macModes table, or runs ConnectTask on the thread
 * pool behind a loading dialog.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.DeviceApi;
import com.jaltatia.cloudrouter.api.DeviceScanCallback;
import com.jaltatia.cloudrouter.api.RouterDiscoverDatagram;
import com.jaltatia.cloudrouter.entity.ModuleSpecEntity;
import com.jaltatia.cloudrouter.service.MarketService;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.widget.DialogHolder;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.PullRefreshView;

import java.util.ArrayList;
import java.util.Hashtable;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

public class LocalDeviceActivity extends BaseActivity2 implements
		AdapterView.OnItemClickListener {

	/*
	 * 界面是否处于暂停状态
	 */
	boolean isPaused = false;

	/*
	 * 本地通用加载dialog
	 */
	ProcessDialog loadingDialog = null;

	/*
	 * 没有WLAN时的提示dialog
	 */
	WarningDialog noWlanDialog;

	private ListView deviceList;
	private View noDeviceView;
	private View progressView;
	private TextView checkDevicesText;

	DialogHolder dialogHolder;
	/**
	 * onItemClick reads this list by the tapped row position, so it must hold the rows in the same
	 * order deviceAdapter shows them.
	 */
	ArrayList<RouterDiscoverDatagram> devices;
	DeviceListAdapter deviceAdapter;

	PullRefreshView refreshView;
	private RouterDiscoverDatagram selectedDevice;

	private final int localRequestCode = 1;
	/**
	 * One-shot switch: onActivityResult clears it for request 1 so the next onResume skips the
	 * rescan, and that onResume sets it back to true.
	 */
	private boolean shouldRefreshOnResume2 = true;

	
	private void connectToDevice(RouterDiscoverDatagram device) {
		PreferenceHelper.saveRouterInfo(device);
		MainApplication.getRouterComm().setSlpRouterIP(device.ip);
    	LogUtil.debug("DevModel: " + device.model);
    	LogUtil.debug("HWVersion: " + device.hwVersion);
		// The static gigabit-v1 flag is rewritten on every connection. It is true only for this
		// exact model with hardware version 1.0, so the same model at 2.0, or any other model,
		// sets it false and nothing carries over from an earlier router.
		if (device.model.equals("TL-WDR5620千兆版")) {
			if (device.hwVersion.equals("1.0")) {
				MainApplication.isWdr5620GigabitV1 = true;
			} else {
				MainApplication.isWdr5620GigabitV1 = false;
			}
		} else {
			MainApplication.isWdr5620GigabitV1 = false;
		}

		// macModes holds a mode per MAC. Mode 1 posts message 4 and mode 2 posts message 5 to
		// DeviceHandler, while any other mode or an unknown MAC falls back to scanDevices.
		if (macModes.containsKey(device.mac)) {
			int mode = macModes.get(device.mac);
			if (mode == 1) {
				handler.sendEmptyMessage(4);
			} else if (mode == 2) {
				handler.sendEmptyMessage(5);
			} else {
				scanDevices();
			}
		} else {
			scanDevices();
		}
	}

	private void scanDevices() {
		// The dialog is created in initData; these checks skip it if it doesn't exist yet and
		// avoid showing it twice.
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		ConnectTask localConnectTask = new ConnectTask(this);
		CachedThreadPool.getExecutor().execute(localConnectTask);
	}

	private void showNoWlanWarning() {
		if (noWlanDialog == null) {
			noWlanDialog = new WarningDialog(this);
			noWlanDialog.setButtonMode(2);
			noWlanDialog.setCancelable(false);
			noWlanDialog.setContentGravity(1);
			noWlanDialog.setContentText(R.string.router_select_local_no_wlan_warning);
			noWlanDialog.getLeftButton().setText(
					R.string.router_select_local_no_wlan_warning_left_btn);
			noWlanDialog.getLeftButton().setOnClickListener(new NoWlanLeftListener(this));
			noWlanDialog.getRightButton().setText(
					R.string.router_select_local_no_wlan_warning_right_btn);
			noWlanDialog.getRightButton().setOnClickListener(new NoWlanRightListener(this));
		}
		noWlanDialog.show();
	}

	final void returnToInitApp() {
		Intent localIntent = new Intent(this, InitAppActivity.class);
		localIntent.putExtra("extra_login_type", 7);
		// 67108864 is 0x4000000, the same flag value LoginAdminActivity passes when relaunching
		// InitAppActivity; login type 7 there opens cloud login.
		localIntent.setFlags(67108864);
		startActivity(localIntent);
		finish();
	}

	final void openWifiSettings() {
		startActivity(new Intent("android.settings.WIFI_SETTINGS"));
	}

	final void queryRouterByIp() {
		// CommonUtils.intToIp turns the int address from the phone's current Wi-Fi connection into
		// the string passed to searchRouter, and results arrive at discoverCallback.
		DeviceApi.searchRouter(CommonUtils.intToIp(((WifiManager) getSystemService("wifi"))
				.getConnectionInfo().getIpAddress()), discoverCallback);
	}

	final void openShowDeviceList() {
		Intent localIntent = new Intent(this, ShowAvailableDevicesList.class);
		localIntent.putExtra("show_mode", "local_resource");
		startActivityForResult(localIntent, 1);
	}

	final void showNoDevice() {
		noDeviceView.setVisibility(View.VISIBLE);
		deviceList.setVisibility(View.GONE);
		progressView.setVisibility(View.GONE);
		refreshView.setEnabled(true);
	}

	private void showScanning() {
		refreshView.setEnabled(false);
		noDeviceView.setVisibility(View.GONE);
		deviceList.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);
		((AnimationDrawable) ((ImageView) findViewById(R.id.router_select_progress_image))
				.getDrawable()).start();
	}

	final void showDeviceList() {
		noDeviceView.setVisibility(View.GONE);
		deviceList.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.GONE);
		refreshView.setEnabled(true);
	}

	final void refreshDeviceList() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService("connectivity");
		if (connectivityManager.getActiveNetworkInfo() != null
				&& connectivityManager.getActiveNetworkInfo().getType() == 1) {
			if (noWlanDialog != null && noWlanDialog.isShowing()) {
				noWlanDialog.dismiss();
			}
			// With devices already listed, a refresh leaves the list on screen instead of
			// switching to the progress panel.
			if (deviceList.getVisibility() != View.VISIBLE) {
				showScanning();
			}
			queryRouterByIp();
		} else {
			showNoWlanWarning();
		}
	}

	@Override
	protected void initLayout() {
		setContentLayout(R.layout.activity_router_select);
	}

	@Override
	protected void bindViews(View v) {
		super.bindViews(v);
		noDeviceView = findViewById(R.id.router_select_no_device);
		checkDevicesText = (TextView) findViewById(R.id.check_devices);
		progressView = findViewById(R.id.router_select_refresh);
		deviceList = (ListView) findViewById(R.id.router_select_list);
		refreshView = (PullRefreshView) findViewById(R.id.tabhost_refresh_device);
	}

	@Override
	protected void initData() {
		super.initData();
		checkDevicesText.getPaint().setFlags(8);
		setTitle(R.string.tabhost_select_device);
		initTitleBar();
		if (loadingDialog == null) {
			loadingDialog = ProcessDialog.create(this);
			loadingDialog.setCancelable(false);
		}
		deviceList.setAdapter(deviceAdapter);
	}

	@Override
	protected void bindListeners() {
		super.bindListeners();
		checkDevicesText.setOnClickListener(new CheckDevicesClickListener(this));
		noDeviceView.setOnClickListener(new NoDeviceClickListener(this));
		// On this screen the left title button gets RefreshButtonClickListener instead of a back
		// action.
		getTitleLeftButton().setOnClickListener(new RefreshButtonClickListener(this));
		deviceList.setOnItemClickListener(this);
		refreshView.setRefreshListener(new RefreshListener(this));
	}

	@Override
	protected void createComponents() {
		super.createComponents();
		MainApplication.setModuleSpec((ModuleSpecEntity) null);
		// macModes is static but is replaced with an empty table each time an instance is created,
		// so stored modes last only until another instance starts.
		macModes = new Hashtable<>();
		deviceAdapter = new DeviceListAdapter(this, this);
	}

	@Override
	protected void afterCreate() {
		super.afterCreate();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On return, onActivityResult runs before onResume, so clearing the flag here reaches the
		// onResume that follows the device-list screen.
		if (requestCode == localRequestCode) {
			shouldRefreshOnResume2 = false;
		} else
			shouldRefreshOnResume2 = true;
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		backPressed = true;
		returnToInitApp();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		if (noWlanDialog != null && noWlanDialog.isShowing()) {
			noWlanDialog.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
			int position, long id) {
		selectedDevice = devices.get(position);
		connectToDevice(selectedDevice);
	}

	@Override
	protected void onPause() {
		isPaused = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		MarketService.enabled = false;
		// Each resume sets connection type 0 and clears isPaused and backPressed, undoing the
		// connection type 1 that InitAppActivity sets for a remembered cloud device.
		MainApplication.getRouterComm().setCloudConnectionType(0);
		isPaused = false;
		backPressed = false;
		if (shouldRefreshOnResume2)
			refreshDeviceList();
		else
			shouldRefreshOnResume2 = true;
		super.onResume();
	}

	Handler handler = new DeviceHandler(this);
	private DeviceScanCallback discoverCallback = new DiscoverCallbackImpl(this);
	static Hashtable<String, Integer> macModes;
	boolean backPressed;
}
