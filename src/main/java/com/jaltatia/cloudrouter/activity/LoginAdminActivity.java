/*
 * Router admin password login, opened from InitAppActivity with the router MAC extra. onCreate
 * sets the layout, then calls bindViews, focusPasswordInput and bindListeners in that order, since
 * the latter two use the fields bindViews fills. Login work runs off the UI thread:
 * loginByPassword stops the push service and disables push before LoginTask runs on the shared
 * pool, and CheckStatusTask and LoginRouterTask run there the same way. showLoginResult hands a
 * result back through ShowResultTask on the UI thread. Back relaunches InitAppActivity with login
 * type 10, which opens the local device list.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.initsetting.SettingAdminPasswordActivity;
import com.jaltatia.cloudrouter.api.LoginCallback;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.widget.ClearEditText;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

public class LoginAdminActivity extends BaseAccountActivity {

	ClearEditText passwordInput;
	Button confirmButton;
	private TextView forgetPasswordText;
	TextView passwordErrorHint;
	private ImageView cloudLoginIcon;

	ProcessDialog loadingDialog;
	SingleInstanceDialog tipDialog;
	WarningDialog noNetworkDialog;

	/**
	 * Read from the extra_router_mac extra in onCreate; null when the launching intent carries no
	 * such extra.
	 */
	String routerMac;

	boolean backPressed;
	int retryCount;
	int lastErrorCode;

	Handler handler = new LoginHandler(this);

	private LoginCallback loginCallback = new LoginCallbackImpl(this);

	void showLoginResult(int result) {
		runOnUiThread(new ShowResultTask(this, result));
	}

	final void loginByPassword() {
		MainApplication.sendStopServiceBroadcast();
		MainApplication.setPushEnabled(false);

		LoginTask task = new LoginTask(this);
		CachedThreadPool.getExecutor().execute(task);
	}

	final void openLoginCloud() {
		startActivity(new Intent(this, LoginCloudActivity.class));
		finish();
	}

	final void openSelectBind() {
		startActivity(new Intent(LoginAdminActivity.this,
				SelectBindActivity.class));
	}

	final void checkRouterStatus() {
		CheckStatusTask task = new CheckStatusTask(this);
		CachedThreadPool.getExecutor().execute(task);
	}

	final void loginRouter() {
		LoginRouterTask task = new LoginRouterTask(this);
		CachedThreadPool.getExecutor().execute(task);
	}

	private void restartInitApp() {
		Intent intent = new Intent(this, InitAppActivity.class);
		intent.putExtra("extra_login_type", 10);
		// Unlike resetAndRestartInit, this replaces the intent's flags rather than adding to them,
		// and it keeps the stored router access token.
		intent.setFlags(0x4000000);
		startActivity(intent);
	}

	final void showNoWifiDialog() {
		if (noNetworkDialog == null) {
			noNetworkDialog = new WarningDialog(this);
			noNetworkDialog.setButtonMode(2);
			noNetworkDialog.setContentText(R.string.login_no_wifi_network_content);
			noNetworkDialog.setCancelable(true);
			noNetworkDialog.getLeftButton().setText(R.string.login_no_network_left_btn);
			noNetworkDialog.getLeftButton().setOnClickListener(
					new NoWifiLeftListener(this));
			noNetworkDialog.getRightButton().setText(
					R.string.login_no_network_right_btn);
			noNetworkDialog.getRightButton().setOnClickListener(
					new NoWifiRightListener(this));
		}
		noNetworkDialog.show();
	}

	final void resetAndRestartInit() {
		// The stored router access token is cleared before InitAppActivity opens the local device
		// list (login type 10).
		PreferenceHelper.clearRouterAccessToken();

		Intent intent = new Intent(this, InitAppActivity.class);
		intent.putExtra("extra_login_type", 10);
		intent.addFlags(0x4000000);
		startActivity(intent);
	}

	final void openSettingAdminPassword() {
		startActivity(new Intent(this, SettingAdminPasswordActivity.class));
		finish();
	}

	public void bindViews() {
		forgetPasswordText = (TextView) findViewById(R.id.router_admin_forget_passwd_tv);
		passwordErrorHint = (TextView) findViewById(R.id.router_admin_passwd_error_hint);
		cloudLoginIcon = (ImageView) findViewById(R.id.router_login_with_cloud);
		confirmButton = (Button) findViewById(R.id.router_admin_confirm);
		passwordInput = (ClearEditText) findViewById(R.id.router_admin_passwd_edt);
	}

	public void focusPasswordInput() {
		passwordInput.setFocusable(true);
		passwordInput.setFocusableInTouchMode(true);
		passwordInput.requestFocus();
		// FocusDelayTask is posted to run on the UI thread 500 ms after the immediate focus
		// request.
		passwordInput.postDelayed(new FocusDelayTask(this), 500L);
	}

	public void bindListeners() {
		findViewById(R.id.login_admin_back).setOnClickListener(new AdminBackClickListener(this));
		forgetPasswordText.setOnClickListener(new ForgetClickListener(this));
		cloudLoginIcon.setOnClickListener(new CloudIconClickListener(this));
		confirmButton.setOnClickListener(new AdminConfirmClickListener(this));
		passwordInput.setTextChanger(new AdminPasswordTextChanger(this));
	}

	public void jumpToCloudLogin(View view) {
		openLoginCloud();
	}

	@Override
	public void onBackPressed() {
		backPressed = true;
		// backPressed is raised before the relaunch, and onCreate is the only place in this class
		// that lowers it.
		restartInitApp();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.backPressed = false;
		setContentLayout(R.layout.activity_login_router_account);
		this.routerMac = getIntent().getStringExtra("extra_router_mac");
		bindViews();
		focusPasswordInput();
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (noNetworkDialog != null && noNetworkDialog.isShowing()) {
			noNetworkDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Connection type 0 is set on every resume, replacing the type 1 that InitAppActivity sets
		// for a remembered cloud device.
		MainApplication.getRouterComm().setCloudConnectionType(0);
		// When the network type is 1 again, for example on returning to this screen after changing
		// networks, an open no-Wi-Fi dialog is closed; showNoWifiDialog builds that dialog once
		// and reuses it.
		if (AppUtil.getNetworkType() == 1) {
			if (noNetworkDialog != null && noNetworkDialog.isShowing()) {
				noNetworkDialog.dismiss();
			}
		}
	}
}
