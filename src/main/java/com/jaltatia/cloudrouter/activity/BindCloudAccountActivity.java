/*
 * Lets the user bind a cloud account by entering an account name and a password. Focus and text
 * listeners on both fields and the next-step click listener are built with this activity. Login
 * results return through onLoginSuccess and onLoginFailure, which post UI tasks. A touch outside
 * the focused field hides the soft keyboard, and links open the registration and password-reset
 * screens.
 */
package com.jaltatia.cloudrouter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.entrysection.RegisterCloudAccountActivity;
import com.jaltatia.cloudrouter.activity.entrysection.ResetCloudAccountActivity;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ClearEditText;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.util.AppUtil;

public class BindCloudAccountActivity extends Activity {
	ClearEditText accountInput;
	ClearEditText passwordInput;
	TextView warningText;
	ProcessDialog loadingDialog;
	private Button nextButton;
	private final int codeSuccess = 1;
	private final int codeFailure = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_cloud_account);
		findViews();
		setListeners();
	}

	private void findViews() {
		accountInput  = (ClearEditText) findViewById(R.id.et_bind_cloud_account);
		passwordInput = (ClearEditText) findViewById(R.id.et_bind_cloud_account_password);
		warningText   = (TextView) findViewById(R.id.tv_bind_cloud_account_warning);
		nextButton = (Button) findViewById(R.id.btn_bind_cloud_next_step);
	}

	private void setListeners() {
		accountInput.setFocusChanger(new BindAccountFocusListener(this));
		accountInput.setTextChanger(new BindAccountTextWatcher(this));
		passwordInput.setPasswordMode();
		passwordInput.setFocusChanger(new BindPasswordFocusListener(this));
		passwordInput.setTextChanger(new BindPasswordTextWatcher(this));
		nextButton.setOnClickListener(new BindNextClickListener(this));
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is checked, so each gesture tests once. The event is always passed on,
		// so taps still reach their views.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (ViewUtils.isTouchOutside(v, event))
				ViewUtils.hideKeyboard(v.getWindowToken(),
						mInputMethodManager);
		}
		return super.dispatchTouchEvent(event);
	}
	
	/**
	 * Both results are posted with runOnUiThread, so the login work may report from any thread.
	 */
	final void onLoginSuccess() {
		runOnUiThread(new BindAccountSuccessUiTask(this));
	}

	final void onLoginFailure() {
		runOnUiThread(new BindAccountFailureUiTask(this));
	}
	
	/**
	 * The on-screen back action behaves exactly like the back key.
	 */
	public void jumpAction(View view){
		onBackPressed();
	}
	
	public void jumpRegisterAccount(View view){
		AppUtil.startActivity(this, RegisterCloudAccountActivity.class);
	}
	
	public void jumpResetPassword(View view){
		AppUtil.startActivity(this, ResetCloudAccountActivity.class);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	/**
	 * Does nothing when no dialog has been assigned, so any result path may call it.
	 */
	final void dismissLoadingDialog(){
		if(loadingDialog != null)
			loadingDialog.dismiss();
	}

	Runnable successTask = new BindAccountSuccessTask(this);

	Runnable failureTask = new BindAccountFailureTask(this);

	/**
	 * Created during construction on the main thread, so BindAccountHandlerCallback handles its
	 * messages there.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(new BindAccountHandlerCallback(this));

}
