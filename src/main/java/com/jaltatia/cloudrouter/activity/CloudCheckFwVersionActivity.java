/*
 * Firmware check screen that shows the router's current firmware version and offers an update.
 * onSetupFinished starts loading by calling FirmwareApi.getFirmwareInfo with a callback bound to
 * this activity, and the refresh handlers rerun the same path. Later steps go through
 * requestFirmwareLog, requestFirmwareDownload and requestUpdateStatus, each a FirmwareApi call
 * with its own callback. Push broadcasts are received only between onResume and onPause. Back does
 * nothing while the loading view reports loading.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.FirmwareApi;
import com.jaltatia.cloudrouter.entity.Firmware;
import com.jaltatia.cloudrouter.widget.ErrorTryAgain;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.widget.TextViewItem;

public class CloudCheckFwVersionActivity extends BaseActivity2 {

	
	TextViewItem currentVersionItem, newVersionItem;
	TextView releaseLogText;
	LinearLayout newVersionLayout;
	RelativeLayout updateNoticeLayout;
	Button updateButton;
	private Button refreshButton;
	LoadingView loadingView;
	ErrorTryAgain errorView;
	LinearLayout refreshLayout;

	Firmware firmware;

	private final int STATE_IDLE = 0;
	private final int STATE_CHECKING = 1;
	private final int STATE_LATEST = 2;
	private final int STATE_NEW_VERSION = 3;
	private final int retryLimit = 20;
	/**
	 * Holds one of the STATE_ constants and starts at STATE_IDLE.
	 */
	int currentState = STATE_IDLE;
	/**
	 * False only for the first fetch, which shows the loading view. After onSetupFinished it stays
	 * true, so later fetches skip the loading view and pass true to getFirmwareInfo.
	 */
	private boolean isRefreshing = false;

	@Override
	protected void onSetupContent() {
		inflateContent(R.layout.activity_cloud_check_fw_version);
	}

	@Override
	protected void onContentViewReady(View view) {
		currentVersionItem = (TextViewItem) findViewById(R.id.tvi_cloud_check_fw_version_current_version);
		newVersionItem = (TextViewItem) findViewById(R.id.tvi_cloud_check_fw_version_new_version);
		releaseLogText = (TextView) findViewById(R.id.tv_cloud_check_fw_version_log);
		newVersionLayout = (LinearLayout) findViewById(R.id.layout_cloud_check_fw_version_new_version);
		updateButton = (Button) findViewById(R.id.btn_cloud_check_fw_version_update);
		refreshButton = (Button) findViewById(R.id.btn_cloud_check_fw_version_fresh_fw);
		loadingView = (LoadingView) findViewById(R.id.lv_cloud_check_fw_version_loading_action);
		errorView = (ErrorTryAgain) findViewById(R.id.eta_cloud_check_fw_version_error);
		refreshLayout = (LinearLayout) findViewById(R.id.layout_cloud_check_fw_version_fresh_fw);
		updateNoticeLayout = (RelativeLayout)findViewById(R.id.layout_cloud_check_fw_version_update_notice);
		
	}

	@Override
	protected void onSetupViews() {
		setTitle(R.string.advanced_settings_update_firmware);
		showBackButton();
		hideRightButton();

		// The refresh and new-version sections stay hidden until firmware info has been handled.
		refreshLayout.setVisibility(View.GONE);
		newVersionLayout.setVisibility(View.GONE);
	}

	/**
	 * Public with a View parameter, the signature used by layout onClick attributes. It reruns the
	 * initial fetch.
	 */
	public void freshFw(View view) {
		onSetupFinished();
	}

	@Override
	protected void onSetupEvents() {
		getBackButton().setOnClickListener(new CheckFwBackClickListener(this));

		updateButton.setOnClickListener(new FirmwareUpdateClickListener(this));

		errorView.setOnClickListener(new FirmwareRetryClickListener(this));

		refreshButton.setOnClickListener(new FreshFirmwareClickListener(this));
	}

	@Override
	protected void onSetupFinished() {
		if (MainApplication.isCloudLogin()) {
			fetchFirmwareInfo();
		} else {
			fetchFirmwareInfo();
		}

		isRefreshing = true;
	}

	/**
	 * While loading, Back is ignored. super.onBackPressed is never called, so leaving always goes
	 * through finish().
	 */
	@Override
	public void onBackPressed() {
		if (loadingView == null) {
			finish();
		} else if (!loadingView.isLoading()){
			finish();
		}
		
	}

	/**
	 * Used when there is only a current version to show. It hides the new-version section, update
	 * button and notice, shows the refresh section and stops the loading view. The version is also
	 * stored as the item's tag.
	 */
	final void showFirmwareInfo(String currentVersion) {
		currentVersionItem.setTag(currentVersion);
		currentVersionItem.setRightText(currentVersion);
		newVersionLayout.setVisibility(View.GONE);
		updateButton.setVisibility(View.GONE);
		updateNoticeLayout.setVisibility(View.GONE);
		refreshLayout.setVisibility(View.VISIBLE);
		loadingView.stopLoading();
	}

	private void fetchFirmwareInfo() {
		if (!isRefreshing) {
			loadingView.startLoading(this, R.string.device_update_firmware_refresh_fw_doing);
		}
		FirmwareApi.getFirmwareInfo(this, isRefreshing, null, new FirmwareInfoCallback(this));
	}

	/**
	 * Paired with the registration in onResume, so the receiver is active only while the screen is
	 * in the foreground.
	 */
	@Override
	protected void onPause() {
		unregisterReceiver(pushReceiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		registerReceiver(pushReceiver, new IntentFilter(
				"com.jaltatia.cloudapp.msgpush"),
				"com.jaltatia.permission.SEND_PUSH_MSG", null);
		super.onResume();
	}

	private BroadcastReceiver pushReceiver = new FirmwarePushReceiver(this);

	Handler handler = new Handler(new FirmwareHandlerCallback(this));

	/**
	 * Turns three line-break forms into a newline: real CRLF first, then the literal text \r\n,
	 * then the literal \n. The order matters, because replacing \n first would leave a stray \r.
	 * For example, the text a\r\nb becomes a, newline, b. null returns null.
	 */
	final String formatReleaseNote(String originalString) {
		if (originalString == null) {
			return null;
		} else {
			return originalString.replace("\r\n", "\n").replace("\\r\\n", "\n").replace("\\n", "\n");
		}
	}

	final void requestFirmwareDownload() {
		FirmwareApi.downloadFirmware(this, true, null, new FirmwareDownloadCallback(this));
	}

	final void requestFirmwareLog() {
		FirmwareApi.getFirmwareLog(this, true, null, new FirmwareLogCallback(this));
	}

	final void requestUpdateStatus() {
		FirmwareApi.getUpdateStatus(this, true, null, new UpdateStatusCallback(this));
	}

}
