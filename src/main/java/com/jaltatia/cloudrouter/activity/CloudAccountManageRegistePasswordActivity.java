/*
 * Second registration step: the user enters a password twice and confirms with the next button.
 * The starting intent's extras are kept whole in extras. Outcomes are shown through wrappers for
 * saved, mismatch, password error, save error and verification failure, each posted with
 * runOnUiThread. The class also holds success and failure tasks and a Handler created on the main
 * thread.
 */
package com.jaltatia.cloudrouter.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.widget.ClearEditText;
import com.jaltatia.cloudrouter.widget.ProcessDialog;

public class CloudAccountManageRegistePasswordActivity extends BaseActivity2 {
	Bundle extras;
	ClearEditText passwordInput;
	ClearEditText confirmPasswordInput;
	TextView warningText;
	Button nextButton;
	ProcessDialog loadingDialog;
	private final int codeSuccess = 0;
	private final int codeFailure = 1;

	@Override
	protected void setContentLayout() {
		setLayout(R.layout.activity_cloud_account_manage_registe_password);
	}

	@Override
	protected void initViews(View rootView) {
		warningText = (TextView) findViewById(R.id.tv_cloud_account_manager_registe_password_warning);
		passwordInput = (ClearEditText) findViewById(R.id.et_cloud_account_manager_registe_password);
		confirmPasswordInput = (ClearEditText) findViewById(R.id.et_cloud_account_manager_registe_password_again);
		nextButton = (Button) findViewById(R.id.btn_cloud_account_manager_registe_password);
	}

	@Override
	protected void initData() {
		setTitle(R.string.cloud_account_manage_register_account_title);
		setupTitleLeft();
		setupTitleRight();
		isRootPage = false;
	}

	@Override
	protected void readIntentExtras() {
		// getExtras returns null when the intent carries no extras, so any reader of extras must
		// handle null.
		extras = getIntent().getExtras();
	}

	@Override
	protected void bindListeners() {
		getTitleLeftView().setOnClickListener(new RegistePasswordBackListener(this));
		nextButton.setOnClickListener(new RegistePasswordClickListener(this));
		passwordInput.setTextChanger(new RegistePasswordTextWatcher(this));
		// Both fields are masked and both get text watchers, but only the first field gets a focus
		// listener.
		passwordInput.setPasswordMode();
		confirmPasswordInput.setPasswordMode();
		passwordInput.setFocusChanger(new RegistePasswordFocusListener(this));
		confirmPasswordInput.setTextChanger(new RegisteConfirmPasswordTextWatcher(this));
	}
	
	/**
	 * These wrappers post to the UI thread, so work running elsewhere may report through them.
	 */
	final void onPasswordSaved() {
		runOnUiThread(new RegistePasswordSavedRunnable(this));
	}
	
	final void showPasswordMismatch(){
		runOnUiThread(new RegistePasswordMismatchRunnable(this));
	}
	
	final void showPasswordError() {
		runOnUiThread(new RegistePasswordErrorRunnable(this));
	}

	final void showSaveError() {
		runOnUiThread(new RegistePasswordSaveErrorRunnable(this));
	}

	final void showVerifyFailure() {
		runOnUiThread(new RegistePasswordVerifyFailureRunnable(this));
	}
	
	Runnable successTask = new RegistePasswordSuccessTask(this);
	Runnable failureTask = new RegistePasswordFailureTask(this);
	
	/**
	 * Created during construction on the main thread, so its callback runs on the main looper.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(new RegistePasswordHandlerCallback(this));

}
