/*
 * Screen where the user enters and confirms a new password during an account password reset, using
 * the registration password layout. The overridden hooks set the layout, look up the views, set up
 * the title bar, keep the intent extras and attach listener objects that each receive this
 * activity. Work that finishes off the UI thread reports back through the two post methods.
 */
package com.jaltatia.cloudrouter.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.widget.ClearEditText;

public class CloudAccountManageResetPasswordActivity extends BaseActivity2 {

	ClearEditText passwordInput, confirmPasswordInput;
	TextView warningText;
	Bundle extras;
	Button confirmButton;

	@Override
	protected void setContentLayout() {
		setMainLayout(R.layout.activity_cloud_account_manage_registe_password);
	}

	@Override
	protected void initViews(View view) {
		warningText = (TextView) findViewById(R.id.tv_cloud_account_manager_registe_password_warning);
		passwordInput = (ClearEditText) findViewById(R.id.et_cloud_account_manager_registe_password);
		confirmPasswordInput = (ClearEditText) findViewById(R.id.et_cloud_account_manager_registe_password_again);
		confirmButton = (Button) findViewById(R.id.btn_cloud_account_manager_registe_password);
	}

	@Override
	protected void initData() {
		setTitle(R.string.cloud_account_manage_reset_account_title);
		showTitleBack();
		hideTitleRight();
		enableRefresh = false;
	}

	@Override
	protected void readIntentExtras() {
		// getExtras returns null when the launching intent has no extras, so extras may be null.
		extras = getIntent().getExtras();
	}

	@Override
	protected void bindListeners() {
		getTitleBack().setOnClickListener(new ResetPasswordBackClickListener(this));
		confirmButton.setOnClickListener(new ResetPasswordConfirmClickListener(this));
		passwordInput.setTextChanger(new ResetPasswordTextChanger(this));
		// Both inputs go into password mode here, after the text changer is attached to the first
		// one and before its focus changer.
		passwordInput.setPasswordMode();
		confirmPasswordInput.setPasswordMode();
		passwordInput.setFocusChanger(new ResetPasswordFocusChanger(this));
		confirmPasswordInput.setTextChanger(new ResetPasswordAgainTextChanger(this));
	}

	/**
	 * Can be called from any thread, because the failure task is queued with runOnUiThread.
	 */
	final void postResetFailure() {
		runOnUiThread(new ResetPasswordFailureTask(this));
	}

	/**
	 * Can be called from any thread, because the success task is queued with runOnUiThread.
	 */
	final void postResetSuccess() {
		runOnUiThread(new ResetPasswordSuccessTask(this));
	}

}
