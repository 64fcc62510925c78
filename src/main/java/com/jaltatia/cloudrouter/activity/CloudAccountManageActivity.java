/*
 * Shows the cloud account bound to the router and offers binding, password change, registration,
 * reset and unbinding. The username comes from the username extra or from the bind screen's
 * result, and is copied into the static currentUsername. View changes go through runOnUiThread
 * wrappers. Query and unbind tasks run on the shared cached thread pool, and a Handler created on
 * the main thread is kept alongside them.
 */
package com.jaltatia.cloudrouter.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.CloudAccountApi;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.widget.ProcessDialog;

public class CloudAccountManageActivity extends BaseActivity2{
	LinearLayout noLoginLayout;
	LinearLayout loginLayout;
	String username;
	/**
	 * Static, so it outlives this activity and is shared by every instance. Both readIntentExtras
	 * and onActivityResult overwrite it.
	 */
	public static String currentUsername = null;
	ProcessDialog loadingDialog;

	@Override
	protected void setContentLayout() {
		setLayout(R.layout.activity_cloud_account_manage);
	}

	@Override
	protected void initViews(View rootView) {
		noLoginLayout = (LinearLayout) findViewById(R.id.layout_cloud_account_manage_no_login);
		loginLayout = (LinearLayout) findViewById(R.id.layout_cloud_account_manage_login);
	}

	@Override
	protected void initData() {
		setTitleText(CommonUtils.getStringSafe(R.string.cloud_account_manage_activity_title));
		setupTitleLeft();
		setupTitleRight();
		refreshAccountView();
	}
	
	public void bindCloudAccount(View view){
		Intent intent = new Intent(this, CloudAccountManageBindDeviceActivity.class);
		// Request code 0 is the one onActivityResult checks for.
		startActivityForResult(intent, 0);
	}

	@Override
	protected void readIntentExtras() {
		username = getIntent().getStringExtra("username");
		currentUsername = username;
	}
	
	final void refreshAccountView(){
		runOnUiThread(new AccountManageRefreshRunnable(this));
	}
	
	@Override
	protected void bindListeners() {
		getTitleLeftView().setOnClickListener(new AccountManageBackListener(this));
	}
	
	/**
	 * Show no login layout for the router
	 */
	final void showNoLoginView() {
		runOnUiThread(new AccountManageNoLoginRunnable(this));
	}
	
	public void modifyCloudAccountPassword(View view){
		Intent intent = new Intent(this, CloudAccountModifyPasswordActivity.class);
		intent.putExtra("username", username);
		intent.putExtra("backType", 1);
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only request 0 with result 0 (RESULT_CANCELED, which the bind screen's back key
		// sets), and only when data is attached. A plain back with no data leaves username
		// unchanged.
		if(requestCode == 0 && resultCode == 0){
			if(data != null){
				username = data.getStringExtra("username");
				currentUsername = username;
				refreshAccountView();
			}
		}
	}
	
	public void registerCloudAccount(View view){
		Intent intent = new Intent(this, CloudAccountManageRegisteAccountActivity.class);
		startActivity(intent);
	}
	
	public void resetCloudAccountPassword(View view){
		Intent intent = new Intent(this, CloudAccountManageResetAccountActivity.class);
		startActivity(intent);
	}

	final void startQueryTask(){
		// Runs queryTask off the main thread, so anything it shows must go through the UI wrappers
		// or the handler.
		CachedThreadPool.getExecutor().execute(queryTask);
	}
	Runnable queryTask = new AccountQueryTask(this);
	
	public void unBindDevice(View view){
		final WarningDialog confirmDialog = new WarningDialog(context);
		confirmDialog.setContentText(R.string.unbind_device_sub_title_1);
		confirmDialog.setSecondaryContentText(R.string.unbind_device_sub_title_2);
		confirmDialog.setContentGravity(Gravity.LEFT);
		confirmDialog.getLeftButton().setText(R.string.dialog_cancel);
		confirmDialog.getRightButton().setText(R.string.dialog_ok);
		confirmDialog.setButtonClickListener(new UnbindConfirmListener(this, confirmDialog));
		confirmDialog.show();
	}
	
	/**
	 * Passes the unbind_device_doing text, and the outcome arrives in UnbindDeviceCallback.
	 */
	final void requestUnbind(String authUsername, String authPassword){
		// Unbinds the device id stored in PreferenceHelper, authorised with the given username.
		CloudAccountApi.unbindDevice(this, true, 
				CommonUtils.getStringSafe(R.string.unbind_device_doing), 
				authUsername, PreferenceHelper.getRecentlyDevice(), new UnbindDeviceCallback(this));
	}

	final void startUnbindTask(){
		CachedThreadPool.getExecutor().execute(unbindTask);
	}
	Runnable unbindTask = new UnbindDeviceTask(this);
	
	final void dismissLoadingDialog(){
		// Clearing the field after dismissing makes a second call a no-op, so a later dialog has
		// to be created again.
		if(loadingDialog != null){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	final void showUnbindResult(){
		runOnUiThread(new UnbindResultRunnable(this));
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(new AccountManageHandlerCallback(this));

}
