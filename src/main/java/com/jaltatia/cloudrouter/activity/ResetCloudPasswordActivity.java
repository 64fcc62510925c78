/*
 * Handles the final step of cloud password reset, with a new password, its confirmation, both in
 * password mode, and a confirm button whose listener receives this activity. onCreate sets the
 * layout before bindViews because findViewById searches the content view set there. The intent
 * extras go into a package-private field; getExtras may return null, and this class itself never
 * reads the field.
 */
package com.jaltatia.cloudrouter.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.widget.ClearEditText;

public class ResetCloudPasswordActivity extends BaseActivity {
	
	ClearEditText passwordInput;
	ClearEditText confirmPasswordInput;
	
	TextView warningText;
	Button confirmButton;

	Bundle extras;
	
	private void bindViews() {
		warningText = (TextView)findViewById(R.id.tv_reset_cloud_password_warning);
		passwordInput = (ClearEditText)findViewById(R.id.et_reset_cloud_password);
		confirmPasswordInput = (ClearEditText)findViewById(R.id.et_reset_cloud_password_again);
		confirmButton = (Button)findViewById(R.id.btn_reset_cloud_password_confirm);
	}
	
	private void bindListeners() {
		passwordInput.setTextChanger(new ResetPasswordTextChanger(this));
		passwordInput.setPasswordMode();
		confirmPasswordInput.setPasswordMode();

        // Only the first field has a focus handler; the confirmation field relies on its text
        // handler.
        passwordInput.setFocusChanger(new ResetPasswordFocusChanger(this));
		confirmPasswordInput.setTextChanger(new ResetConfirmPasswordTextChanger(this));
		confirmButton.setOnClickListener(new ResetPasswordConfirmListener(this));
	}


	/**
	 * Delegates to onBackPressed, which this class does not override.
	 */
	public void jumpAction(View v) {
		onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_cloud_password);

		extras = getIntent().getExtras();

        bindViews();

        bindListeners();
	}

}
