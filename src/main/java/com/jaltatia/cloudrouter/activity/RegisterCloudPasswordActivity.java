/*
 * Handles the password step of cloud registration, with a password field, a confirmation field and
 * a next-step button. The helper listeners and handler callback are separate classes given this
 * activity. requestVericode and submitPassword each start a task on the shared cached thread pool,
 * and refreshUi posts a runnable to the UI thread. onCreate needs the starting intent to carry
 * extras; getExtras returns null otherwise and the getInt call would throw.
 */
package com.jaltatia.cloudrouter.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.widget.ClearEditText;

public class RegisterCloudPasswordActivity extends BaseActivity {
	
	TextView warningText;
	Button nextStepButton;
	
	ClearEditText passwordInput;
	ClearEditText confirmPasswordInput;
	
	int bindType;

	int countdownSeconds = 0;
	private final int countdownTotal = 60;

	Handler handler = new Handler(new RegisterPasswordHandlerCallback(this));

	Bundle extras;

	private void bindViews() {
		warningText = (TextView) findViewById(R.id.tv_register_cloud_password_warning);
		passwordInput = (ClearEditText)findViewById(R.id.et_register_cloud_password);
		confirmPasswordInput = (ClearEditText)findViewById(R.id.et_register_cloud_password_again);
		nextStepButton = (Button)findViewById(R.id.btn_register_cloud_password_next_step);//注册账户下一步按钮
	}

	private void bindListeners() {
		// Only the first field gets a focus handler; the confirmation field only reacts to text
		// changes.
		passwordInput.setTextChanger(new RegisterPasswordTextChanger(this));//输入密码转化
		passwordInput.setPasswordMode();
		confirmPasswordInput.setPasswordMode();
		
		passwordInput.setFocusChanger(new RegisterPasswordFocusChanger(this));
		confirmPasswordInput.setTextChanger(new RegisterConfirmPasswordTextChanger(this));
		nextStepButton.setOnClickListener(new RegisterPasswordNextStepListener(this));
	}
	
	final void requestVericode() {
		// countdownSeconds is zeroed before the request task starts, so any countdown driven by it
		// restarts from zero.
		countdownSeconds = 0;

		RegisterVericodeTask getVerificationCodeCallable = new RegisterVericodeTask(this);
		CachedThreadPool.getExecutor().execute(getVerificationCodeCallable);
	}
	
	final void submitPassword() {
		RegisterSubmitPasswordTask submitPasswordCallable = new RegisterSubmitPasswordTask(this);
		CachedThreadPool.getExecutor().execute(submitPasswordCallable);
	}


	final void refreshUi() {
		runOnUiThread(new RegisterPasswordUiRunnable(this));
	}

	public void jumpAction(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		extras = getIntent().getExtras();
		// bind_type is read with RegisterCloudAccountActivity's key; getInt returns 0 if it is
		// absent.
		bindType = extras.getInt(RegisterCloudAccountActivity.BIND_TYPE_KEY);

		
		setContentView(R.layout.activity_register_cloud_password);
		
		bindViews();
		bindListeners();
	}
}
