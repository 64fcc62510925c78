/*
 * Hosts the router's advanced-settings menu. Each tapped row is routed by view id in jumpAction to
 * a settings screen or a confirmation dialog. Each time the screen returns, onResume resets and
 * refreshes the account row, the firmware and app update indicators and the router info. Firmware
 * and account API results come back through helper callback and runnable objects built with this
 * activity, and the runOnUiThread wrappers let those update views from any thread. Push and
 * indicator broadcasts are received only between onResume and onPause, and a jump asked for by
 * jump_type is put off until the next onResume.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.LinearLayout;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.accountmanage.CloudAccountManageActivity;
import com.jaltatia.cloudrouter.activity.advancesetting.CloudFileShareSettings;
import com.jaltatia.cloudrouter.activity.advancesetting.HyfiLightActivity;
import com.jaltatia.cloudrouter.activity.advancesetting.HyfiPLCActivity;
import com.jaltatia.cloudrouter.api.ApiCallback;
import com.jaltatia.cloudrouter.api.FirmwareApi;
import com.jaltatia.cloudrouter.entity.Firmware;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.util.AppUtil;

/**
 * Show other settings for the router
 */
public class AdvancedSettingsActivity extends BaseActivity2 {
	LinearLayout allLayout; 
	Firmware routerInfo;
	LoadingView loadingView;
	DoubleTextImageViewItem accountItem;
	DoubleTextImageViewItem appSettingItem;
	DoubleTextImageViewItem fwUpdateItem;
	/**
	 * Section to open after a new intent. It is -1 when the jump_type extra is absent.
	 */
	private int jumpType;
	/**
	 * Set by onNewIntent and cleared in onResume, so a requested jump runs once, when the activity
	 * is in front again.
	 */
	private boolean pendingJump = false;

	/**
	 * Called when initialize all views
	 */
	@Override
	protected void onContentViewReady(View rootView) {
		// These lookups need the activity_advanced_settings layout from onSetupContent to be in
		// place; otherwise findViewById returns null.
		allLayout = (LinearLayout) findViewById(R.id.layout_advanced_settings_all);
		loadingView = (LoadingView) findViewById(R.id.lv_advanced_settings_loading_action);
		accountItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_advanced_settings_account);
		appSettingItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_advanced_settings_app_setting);
		fwUpdateItem  = (DoubleTextImageViewItem) findViewById(R.id.dtiv_advanced_settings_fw_update);
	}

	@Override
	protected void onSetupContent() {
		inflateContent(R.layout.activity_advanced_settings);
	}

	/**
	 * Called when initialize all data
	 */
	@Override
	protected void onSetupViews() {
		loadingView.startLoading();
		setTitleText(CommonUtils.getStringSafe(R.string.advanced_settings_activity_title));
		getBackButton().setVisibility(View.INVISIBLE);
		getRightButton().setVisibility(View.INVISIBLE);
		
		ViewUtils.showRedDot(this, fwUpdateItem);
		
		// Uses the account info already cached in MainApplication when there is some; otherwise
		// fetches it with fetchAccountInfo.
		if(MainApplication.getAccountInfo() != null)
			refreshAccountView();
		else
			fetchAccountInfo();
		
	}

	@Override
	protected void onSetupData() {
		jumpType = getIntent().getIntExtra("jump_type", -1);
	}

	/**
	 * Action to Jump next page
	 * @param view
	 */
	public void jumpAction(View view){
		switch(view.getId()){
			case R.id.dtiv_advanced_settings_account:
				// The account row's tag holds its state. 1 opens account management with the shown
				// username, 2 opens it without one, and 3 offers binding the shown account. Any
				// other value, such as the 0 written by onResume, only shows the in-progress
				// toast.
				int accountTag = Integer.parseInt(accountItem.getTag().toString());
				if(accountTag == 1 || accountTag == 2){
					Intent intent = new Intent(this, CloudAccountManageActivity.class);
					if(accountTag == 1)
						intent.putExtra("username", accountItem.getRightTextView().getText().toString());
					startActivity(intent);
				} else if(accountTag == 3){
					showBindAccount(accountItem.getRightTextView().getText().toString());
				} else
					ToastUtil.showToast(R.string.advanced_settings_get_bind_account_doing);
				break;
			case R.id.tiv_advanced_settings_net_setting:
				AppUtil.startActivity(this, CloudWanSettings.class);
				break;
			case R.id.tiv_advanced_settings_wireless_setting:
				AppUtil.startActivity(this, CloudWlanHostSettings.class);
				break;
			case R.id.tiv_advanced_settings_lan_setting:
				AppUtil.startActivity(this, CloudLanSettings.class);
				break;
			case R.id.tiv_advanced_settings_dhcp_setting:
				AppUtil.startActivity(this, CloudDHCPSettings.class);
				break;
			case R.id.tiv_advanced_settings_plc_setting:
				AppUtil.startActivity(this, HyfiPLCActivity.class);
				break;
			case R.id.tiv_advanced_settings_light_setting:
				AppUtil.startActivity(this, HyfiLightActivity.class);
				break;
			case R.id.tiv_advanced_settings_file_share_setting:
				AppUtil.startActivity(this, CloudFileShareSettings.class);
				break;
			case R.id.tiv_advanced_settings_reboot_router:
				showRebootDialog();
				break;
			case R.id.tiv_advanced_settings_reset_router:
				// Under cloud login a reset is refused with an information dialog; only a local
				// login gets the reset confirmation.
				if(MainApplication.isCloudLogin())
					showResetNotAllowed();
				else
					showResetDialog();
				break;
			case R.id.dtiv_advanced_settings_app_setting:
				AppUtil.startActivity(this, CloudAppSettings.class);
		}
	}

	/**
	 * Action to modify password for admin
	 * @param view
	 */
	public void modifyAdminPwd(View view){
		AppUtil.startActivity(this, RouterModifyAdminPasswordActivity.class);
	}
	
	@Override
	public void onBackPressed() {
		// Instead of finishing, back sends the user to the home screen, so this activity is not
		// finished.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Calls onSetupData again to reread jump_type and puts the jump off until onResume, so the
		// next screen starts only once this activity is resumed.
		onSetupData();
		pendingJump = true;
	}
	
	@Override
	protected void onPause() {
		// Must stay paired with the registrations in onResume, because unregistering a receiver
		// that is not registered throws IllegalArgumentException.
		unregisterReceiver(pushReceiver);
		unregisterReceiver(updateIndicatorReceiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Only senders holding the SEND_PUSH_MSG permission can deliver either broadcast.
		registerReceiver(pushReceiver, 
    			new IntentFilter("com.jaltatia.cloudapp.msgpush"), 
    			"com.jaltatia.permission.SEND_PUSH_MSG", null);
		registerReceiver(updateIndicatorReceiver,
				new IntentFilter("com.jaltatia.cloudapp.update_indicator"),
				"com.jaltatia.permission.SEND_PUSH_MSG", null);
		// The deferred jump runs before the rows below are reset. Clearing the flag first keeps it
		// from repeating on later resumes.
		if(pendingJump){
			pendingJump = false;
			jumpToPendingSection();
		}

		// Empties the account row and sets its tag to 0, so a tap shows the in-progress toast
		// until the row is filled again.
		accountItem.setRightText(null);
		accountItem.setTag(0);
    	appSettingItem.getRightTextView().setVisibility(View.INVISIBLE);
    	fwUpdateItem.getRightTextView().setVisibility(View.INVISIBLE);
    	
		// Under cloud login, the most recent device is shown with push message type 1, and the
		// firmware indicator is keyed by the cloud device's MAC; a null cloudDeviceInfo leaves the
		// indicator hidden. Otherwise router info is requested and the indicator is keyed by the
		// stored router MAC.
		if(MainApplication.isCloudLogin()){
			showRouterInfo(1, PreferenceHelper.getRecentlyDevice());
			if(MainApplication.cloudDeviceInfo != null && 
				MainApplication.getPushManager().isSettingIndicatorOn(MainApplication.cloudDeviceInfo.getMac()))
				ViewUtils.setRightTextVisibility(this, fwUpdateItem, View.VISIBLE);
		} else {
			requestRouterInfoQuietly();
			if(MainApplication.getPushManager().
					isSettingIndicatorOn(PreferenceHelper.getRouterMac("")))
				ViewUtils.setRightTextVisibility(this, fwUpdateItem, View.VISIBLE);
		}
		
		// The app row is hidden when the installed version code is at least the stored one and
		// neither update flag is set. An urgent update shows the new icon, and any other case
		// shows a red dot. For example, installed 10 against stored 12 with no urgent flag falls
		// through to the red dot, while a missing stored code (-1) passes the version test.
		if(AppUtil.getAppVersionCode(this) >= PreferenceHelper.getAppVersionCode(-1)
				&& !PreferenceHelper.hasAppUpdate() && !PreferenceHelper.hasUrgentAppUpdate()){
			ViewUtils.setRightTextVisibility(this, appSettingItem, View.INVISIBLE);
		} else if(PreferenceHelper.hasUrgentAppUpdate()){
			ViewUtils.showNewIcon(this, appSettingItem);
			ViewUtils.setRightTextVisibility(this, appSettingItem, View.VISIBLE);
		} else {
			ViewUtils.showRedDot(this, appSettingItem);
			ViewUtils.setRightTextVisibility(this, appSettingItem, View.VISIBLE);
		}
		
		// Runs on every resume and uses its own FirmwareNotifyCallback rather than the shared
		// apiCallback.
		requestUpdateStatus();

		super.onResume();
	}
	
	/**
	 * jumpType 0 acts as if the net-setting row were tapped, and 1 opens the firmware check. Any
	 * other value, including -1, does nothing.
	 */
	final void jumpToPendingSection() {
		switch(jumpType){
			case 0:
				jumpAction(findViewById(R.id.tiv_advanced_settings_net_setting));
				break;
			case 1:
				updateFirmware(findViewById(R.id.dtiv_advanced_settings_fw_update));
				break;
			default:
				break;
		}
	}
	
	/**
	 * Both receivers are built with this activity at construction and are registered only while it
	 * is resumed.
	 */
	private BroadcastReceiver pushReceiver = new AdvancedSettingsPushReceiver(this);
	
	private BroadcastReceiver updateIndicatorReceiver = new AdvancedSettingsIndicatorReceiver(this);
	
	/**
	 * Action to update firmware
	 * @param view
	 */
	public void updateFirmware(View view){
		// sw_version is attached only when routerInfo is set; otherwise the version check screen
		// starts without it.
		Intent intent = new Intent(this, CloudCheckFwVersionActivity.class);
		if(routerInfo != null)
			intent.putExtra("sw_version", routerInfo.sw_version);
		startActivity(intent);
	}
	
	/**
	 * Both router-info requests share apiCallback. This one passes the activity, while the quiet
	 * one passes null in its place.
	 */
	final void requestRouterInfo(){
		FirmwareApi.getFirmwareInfo(this, true, null, apiCallback);
	}

	private void requestRouterInfoQuietly(){
		FirmwareApi.getFirmwareInfo(null, true, null, apiCallback);
	}
	
	private void requestUpdateStatus(){
		FirmwareApi.checkUpdate(null, false, null, new FirmwareNotifyCallback(this));
	}

	/**
	 * Show rebootdialog
	 */
	private void showRebootDialog() {
		final WarningDialog confirmDialog = new WarningDialog(this);
		confirmDialog.setContentText(R.string.router_reboot_notice_1);
		confirmDialog.setSecondaryContentText(R.string.router_reboot_notice_2);
		confirmDialog.getRightButton().setText(R.string.dialog_ok);
		confirmDialog.getLeftButton().setText(R.string.dialog_cancel);
		confirmDialog.setButtonClickListener(new RebootConfirmListener(this, confirmDialog)
		);
		confirmDialog.setCancelable(true);
		confirmDialog.show();
	}
	
	/**
	 * Show resetdialog
	 */
	private void showResetDialog() {
		// Unlike the reboot dialog, listeners go straight onto the left and right buttons, and no
		// button texts or content texts are set here.
		final WarningDialog confirmDialog = new WarningDialog(this);
		confirmDialog.getRightButton().
		  setOnClickListener(new ResetConfirmListener(this, confirmDialog));
		confirmDialog.getLeftButton().
		  setOnClickListener(new ResetCancelListener(this, confirmDialog));
		confirmDialog.setCancelable(true);
		confirmDialog.show();
	}
	
	private void showResetNotAllowed(){
		WarningDialog confirmDialog = new WarningDialog(this);
		confirmDialog.setContentText(R.string.advanced_settings_reset_router_no_allow);
		// After setButtonMode(1), the middle button is the one that gets the listener.
		confirmDialog.setButtonMode(1);
		confirmDialog.getMiddleButton().setOnClickListener(new ResetNotAllowedListener(this, confirmDialog));
		confirmDialog.show();
	}
	
	final void refreshAccountView(){
		// These wrappers post to the UI thread, so API callbacks running on other threads may call
		// them.
		runOnUiThread(new RefreshAccountRunnable(this));
	}
	
	private void showRouterInfo(int push_msg_type, String... args){
		runOnUiThread(new ShowRouterInfoRunnable(this, push_msg_type, args));
	}

	private void showBindAccount(String accountName) {
		runOnUiThread(new ShowBindAccountRunnable(this, accountName));
	}

	final void showError(String message) {
		runOnUiThread(new ShowErrorRunnable(this, message));
	}

	/**
	 * Declared below its users, but field initializers run at construction, before any lifecycle
	 * method.
	 */
	private ApiCallback apiCallback = new RouterInfoCallback(this);

	final void fetchAccountInfo() {
		// Passes this activity and true, and the result arrives in AccountInfoCallback.
		FirmwareApi.getAccountInfo(this, true, null, new AccountInfoCallback(this));
	}

}
