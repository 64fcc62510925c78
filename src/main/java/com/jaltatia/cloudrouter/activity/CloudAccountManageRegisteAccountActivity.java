/*
 * Runs the first step of cloud account registration: the user enters a phone number and a
 * verification code, can open the registration protocol, and can request a code.
 * refreshGetCodeButton ties the get-code button to the phone number check and to countdownState.
 * All button and countdown view changes go through runOnUiThread wrappers, so a countdown task may
 * call them off the main thread.
 */
package com.jaltatia.cloudrouter.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ClearEditText;

public class CloudAccountManageRegisteAccountActivity extends BaseActivity2{
	private Button nextButton;
	ClearEditText accountInput;
	ClearEditText veriCodeInput;
	Button getCodeButton;
	TextView warningText;
	int elapsedSeconds = 0;
	int countdownLimit = 120;
	int countdownState = 0;
	CheckBox protocolCheckBox;

	@Override
	protected void setContentLayout() {
		setLayout(R.layout.activity_cloud_account_manage_registe_account);
	}

	@Override
	protected void initViews(View rootView) {
		accountInput = (ClearEditText) findViewById(R.id.et_cloud_account_manager_registe_account);
		veriCodeInput = (ClearEditText) findViewById(R.id.et_cloud_account_manager_registe_veri_code);
		getCodeButton = (Button) findViewById(R.id.btn_cloud_account_manager_registe_get_veri_code);
		warningText = (TextView) findViewById(R.id.tv_cloud_account_manager_registe_account_warning);
		protocolCheckBox = (CheckBox) findViewById(R.id.cb_cloud_account_manager_registe_item);
		nextButton = (Button) findViewById(R.id.btn_cloud_account_manager_registe_next_step);
	}

	@Override
	protected void initData() {
		setTitle(R.string.cloud_account_manage_register_account_title);
		setupTitleLeft();
		setupTitleRight();
		// The protocol row is made visible here; the reset screen, which shares this layout, does
		// not do this.
		View protocolView = findViewById(R.id.layout_cloud_account_manager_registe_item);
		protocolView.setVisibility(View.VISIBLE);
		isRootPage = false;
	}
	
	public void jumpCloudRegistrationProtocol(View view){
		Intent intent = new Intent(this, CloudRegistrationProtocolActivity.class);
		startActivity(intent);
	}

	@Override
	protected void bindListeners() {
		getTitleLeftView().setOnClickListener(new RegisterBackListener(this));
		nextButton.setOnClickListener(new RegisterNextClickListener(this));
		accountInput.setTextChanger(new RegisterAccountTextWatcher(this));
		accountInput.setFocusChanger(new RegisterAccountFocusListener(this));
		veriCodeInput.setTextChanger(new RegisterCodeTextWatcher(this));
		veriCodeInput.setFocusChanger(new RegisterCodeFocusListener(this));
		getCodeButton.setOnClickListener(new RegisterGetCodeClickListener(this));
	}
	
	final void refreshGetCodeButton() {
		// checkPhoneNumber also receives warningText, and it runs every time. The button changes
		// only while countdownState is 0. For example, a valid number with state 0 enables it, an
		// invalid one disables it, and any nonzero state leaves it as it is.
		if(ViewUtils.checkPhoneNumber(this, warningText, accountInput)){
			if(countdownState == 0)
				setButtonEnabled(getCodeButton, true);
		} else {
			if(countdownState == 0)
				setButtonEnabled(getCodeButton, false);
		}
	}
	
	final void setButtonEnabled(Button button, boolean state){
		// Posted to the UI thread, so callers need not be on it.
		runOnUiThread(new RegisterButtonStateRunnable(this, button, state));
	}
	
	final void updateCountdownView(){
		runOnUiThread(new RegisterCountdownViewRunnable(this));
	}
	
	/**
	 * Built with this activity at construction, like the handler below, whose callback runs on the
	 * main thread.
	 */
	Runnable countdownTask = new RegisterCountdownTask(this);
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(new RegisterHandlerCallback(this));

}
