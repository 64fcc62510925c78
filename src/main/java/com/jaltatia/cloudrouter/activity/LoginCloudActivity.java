/*
 * Cloud account login screen. onCreate sets the layout, binds the views with confirm disabled,
 * installs listeners and input filters, and then prefills the account with the saved email.
 * updateConfirmButton recomputes the button from both fields, and showWarning posts
 * UpdateConfirmTask to the UI thread; both are package-visible for the listener classes attached
 * in bindListeners. Links open local-device selection, registration and password reset. Back
 * relaunches InitAppActivity with login type 3, which makes that activity finish.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.ClearEditText;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

/**
 * Cloud account login. Confirm is enabled only for an email or phone number together with a
 * password that passes the passwordStrength check (at least 6 characters).
 */
public class LoginCloudActivity extends BaseActivity {

	ClearEditText accountInput;
	ClearEditText passwordInput;
	private Button confirmButton;
	private ProcessDialog loadingDialog;
	TextView warningText;

	private void bindViews() {
		accountInput = (ClearEditText) findViewById(R.id.et_login_cloud_account);
		passwordInput = (ClearEditText) findViewById(R.id.et_login_cloud_account_password);
		confirmButton = (Button) findViewById(R.id.btn_login_cloud_account_confirm);
		warningText = (TextView) findViewById(R.id.tv_login_cloud_account_warning);
		accountInput.setMaxInputLength(2);
		confirmButton.setEnabled(false);
	}

	final void showWarning() {
		runOnUiThread(new UpdateConfirmTask(this));
	}

	private void bindListeners() {
		accountInput.setFocusChanger(new AccountFocusChanger(this));
		accountInput.setTextChanger(new AccountTextChanger(this));
		// Account input is capped at 64 characters; the password cap comes from the
		// cloud_password_max_len integer resource.
		accountInput.setFilters(new InputFilter[]{CommonUtils.lengthInputFilter(64)});
		passwordInput.setPasswordMode();
		passwordInput.setFocusChanger(new PasswordFocusChanger(this));
		passwordInput.setTextChanger(new PasswordTextChanger(this));
		passwordInput.setFilters(new InputFilter[]{CommonUtils
				.passwordInputFilter(getResources().getInteger(
						R.integer.cloud_password_max_len))});
		confirmButton.setOnClickListener(new ConfirmClickListener(this));
	}

	final void showLoadingDialog() {
		if (loadingDialog == null) {
			// The dialog is built once and reused; onDestroy dismisses it when it is showing, and
			// so does onResume when a network is reported.
			loadingDialog = ViewUtils.showLoadingDialog(this, null);
		}
		loadingDialog.show();
	}

	final void openCloudDevice() {
		startActivity(new Intent(this, CloudDeviceActivity.class));
		finish();
	}

	private void openLocalDevice() {
		startActivity(new Intent(this, LocalDeviceActivity.class));
		finish();
	}

	final void updateConfirmButton() {
		// Example: an account of "abc" is neither an email nor a phone number, so confirm stays
		// disabled whatever the password. A valid email enables it only when passwordStrength with
		// bounds 6 and 10 is not LEVEL_INVALID.
		if ((CommonUtils.isValidEmail(accountInput.getText().toString()))
				|| (CommonUtils.isPhoneNumber(accountInput.getText().toString()))) {
			if ((CommonUtils.passwordStrength(passwordInput.getText()
					.toString(), 6, 10) != CommonUtils.LEVEL_INVALID)) {
				confirmButton.setEnabled(true);
				return;
			}
		}
		confirmButton.setEnabled(false);
	}

	public void jumpLoginByAdmin(View view) {
		openLocalDevice();
	}

	public void jumpRegisterCloudAccount(View view) {
		startActivity(new Intent(this, RegisterCloudAccountActivity.class));
	}

	public void jumpResetPassword(View view) {
		startActivity(new Intent(this, ResetCloudAccountActivity.class));
	}

	@Override
	public void onBackPressed() {
		Intent localIntent = new Intent(this, InitAppActivity.class);
		localIntent.putExtra("extra_login_type", 3);
		// 67108864 equals 0x4000000, the same flag value LoginAdminActivity uses when relaunching
		// InitAppActivity.
		localIntent.setFlags(67108864);
		startActivity(localIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_cloud_account);
		bindViews();
		bindListeners();
		// Prefill runs after bindListeners, so the 64-character filter already applies to the
		// saved email.
		accountInput.setText(PreferenceHelper.getUserEmail());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A loading dialog still up on return is dismissed only when AppUtil.getNetworkType
		// reports a value other than -1.
		if (AppUtil.getNetworkType() != -1 && loadingDialog != null
				&& loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
