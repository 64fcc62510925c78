/*
 * Starts a cloud account password reset with a phone number and a verification code, reusing the
 * registration account layout and its view ids. Unlike registration, it leaves the protocol row as
 * the layout defines it and binds no protocol checkbox. The get-code button follows the phone
 * number check, and button and countdown view changes are posted through runOnUiThread wrappers
 * that a countdown task may call.
 */
package com.jaltatia.cloudrouter.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ClearEditText;

public class CloudAccountManageResetAccountActivity extends BaseActivity2 {
	private Button nextButton;
	ClearEditText accountInput;
	ClearEditText veriCodeInput;
	Button getCodeButton;
	TextView warningText;
	int countdownState = 0;
	int countdownLimit = 120;
	int elapsedSeconds = 0;
	
	@Override
	protected void setContentLayout() {
		// Same layout as the registration screen, so the view ids below are the registration ones.
		setLayout(R.layout.activity_cloud_account_manage_registe_account);
	}

	@Override
	protected void initViews(View rootView) {
		accountInput = (ClearEditText) findViewById(R.id.et_cloud_account_manager_registe_account);
		veriCodeInput = (ClearEditText) findViewById(R.id.et_cloud_account_manager_registe_veri_code);
		getCodeButton = (Button) findViewById(R.id.btn_cloud_account_manager_registe_get_veri_code);
		warningText = (TextView) findViewById(R.id.tv_cloud_account_manager_registe_account_warning);
		nextButton = (Button) findViewById(R.id.btn_cloud_account_manager_registe_next_step);
	}

	@Override
	protected void initData() {
		setTitle(R.string.cloud_account_manage_reset_account_title);
		setupTitleLeft();
		setupTitleRight();
		isRootPage = false;
	}
	
	public void jumpCloudRegistrationProtocol(View view){
		Intent intent = new Intent(this, CloudRegistrationProtocolActivity.class);
		startActivity(intent);
	}

	@Override
	protected void bindListeners() {
		getTitleLeftView().setOnClickListener(new ResetBackListener(this));
		nextButton.setOnClickListener(new ResetNextClickListener(this));
		accountInput.setTextChanger(new ResetAccountTextWatcher(this));
		accountInput.setFocusChanger(new ResetAccountFocusListener(this));
		veriCodeInput.setTextChanger(new ResetCodeTextWatcher(this));
		veriCodeInput.setFocusChanger(new ResetCodeFocusListener(this));
		getCodeButton.setOnClickListener(new ResetGetCodeClickListener(this));
	}

	/**
	 * Here the gate is elapsedSeconds, not countdownState. The button is enabled for a valid
	 * number or disabled for an invalid one only while elapsedSeconds is 0; when it is 5, for
	 * example, the button is left untouched.
	 */
	final void refreshGetCodeButton() {
		if(ViewUtils.checkPhoneNumber(this, warningText, accountInput)){
			if(elapsedSeconds == 0)
				setButtonEnabled(getCodeButton, true);
		} else {
			if(elapsedSeconds == 0)
				setButtonEnabled(getCodeButton, false);
		}
	}
	
	final void setButtonEnabled(Button button, boolean state){
		// Posted to the UI thread, so the countdown or the text watchers may call it from
		// anywhere.
		runOnUiThread(new ResetButtonStateRunnable(this, button, state));
	}
	
	final void updateCountdownView(){
		runOnUiThread(new ResetCountdownViewRunnable(this));
	}
	
	Runnable countdownTask = new ResetCountdownTask(this);
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(new ResetHandlerCallback(this));

}
