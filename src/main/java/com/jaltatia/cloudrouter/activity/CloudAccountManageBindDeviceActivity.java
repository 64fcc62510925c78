/*
 * Binds the device to a cloud account entered by account name and password; the account management
 * screen starts it for a result. Input listeners and the bind click listener are built with this
 * activity. Outcomes are shown through runOnUiThread wrappers for success, failure, wrong password
 * and unknown account. The class also holds the bindTask and verifyTask runnables and a Handler
 * created on the main thread.
 */
package com.jaltatia.cloudrouter.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.widget.ClearEditText;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.util.AppUtil;

public class CloudAccountManageBindDeviceActivity extends BaseActivity2{
	ClearEditText accountInput;
	ClearEditText passwordInput;
	TextView warningText;
	ProcessDialog loadingDialog;
	private Button bindButton;

	@Override
	protected void setContentLayout() {
		setLayout(R.layout.activity_cloud_account_manage_bind_device);
	}

	@Override
	protected void initViews(View rootView) {
		accountInput = (ClearEditText) findViewById(R.id.et_cloud_account_manager_bind_device_account);
		passwordInput = (ClearEditText) findViewById(R.id.et_cloud_account_manager_bind_device_password);
		warningText = (TextView) findViewById(R.id.tv_cloud_account_manager_bind_device_account_warning);
		bindButton = (Button) findViewById(R.id.btn_cloud_account_manager_bind_device_account_bind);
	}

	@Override
	protected void initData() {
		setTitle(R.string.cloud_account_manage_bind_device_title);
		setupTitleLeft();
		setupTitleRight();
		isRootPage = false;
	}
	
	public void jumpResetPassword(View view){
		AppUtil.startActivity(this, CloudAccountManageResetAccountActivity.class);
	}

	@Override
	protected void bindListeners() {
		getTitleLeftView().setOnClickListener(new BindDeviceBackListener(this));
		// Only the account field gets a text watcher; the password field has focus handling alone.
		accountInput.setFocusChanger(new BindDeviceAccountFocusListener(this));
		accountInput.setTextChanger(new BindDeviceAccountTextWatcher(this));
		passwordInput.setPasswordMode();
		passwordInput.setFocusChanger(new BindDevicePasswordFocusListener(this));
		bindButton.setOnClickListener(new BindDeviceClickListener(this));
	}
	
	final void showBindSuccess() {
		runOnUiThread(new BindDeviceSuccessRunnable(this));
	}
	
	final void showBindFailure(){
		runOnUiThread(new BindDeviceFailureRunnable(this));
	}
	
	final void showPasswordError() {
		runOnUiThread(new BindDevicePasswordErrorRunnable(this));
	}

	final void showAccountNotFound() {
		runOnUiThread(new BindDeviceAccountErrorRunnable(this));
	}
	
	@Override
	public void onBackPressed() {
		// Result 0 is RESULT_CANCELED with no data. The account screen's onActivityResult accepts
		// it but ignores it, because data is null.
		setResult(0);
		finish();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(new BindDeviceHandlerCallback(this));

	Runnable bindTask = new BindDeviceTask(this);
	Runnable verifyTask = new VerifyAccountTask(this);

}
