/*
 * Runs the first step of cloud account registration: an account field, a verification-code field,
 * a get-code button and an agreement checkbox. Listener, handler callback and countdown classes
 * are built with this activity and work through its package-private fields. They call
 * updateVericodeButton, updateCountdown and updateNextButton. countdownState guards the code
 * button while a resend countdown is running. Back either restarts the app's init flow or
 * finishes, depending on the back_type extra.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.ClearEditText;
import com.jaltatia.cloudrouter.util.AppUtil;

/**
 * doc: Cloud Account register
 */
public class RegisterCloudAccountActivity extends BaseActivity {

	/**
	 * Intent extra keys and the back_type value that selects the restart path; other classes such
	 * as RegisterCloudPasswordActivity read BIND_TYPE_KEY from here.
	 */
	public static String BACK_TYPE_KEY = "back_type";
	public static String BIND_TYPE_KEY = "bind_type";
	public static int BACK_TYPE_NETWORK = 1;

	ClearEditText accountInput;
	ClearEditText vericodeInput;
	Button getVericodeButton;

	private Button nextStepButton;
	
	TextView accountWarningText;
	CheckBox agreeCheckBox;
	
	private int backType;
	int bindType;

	/**
	 * Resend countdown state: seconds elapsed, a 120-second limit, and a state flag whose value 0
	 * lets updateVericodeButton change the code button.
	 */
	int countdownSeconds = 0;
	int countdownTotal = 120;
	int countdownState = 0;
	public Runnable countdownRunnable = new RegisterAccountCountdownRunnable(this);

	/**
	 * Built during construction with the Handler(Callback) constructor, so it posts to the looper
	 * of the thread that created the activity.
	 */
	Handler handler = new Handler(new RegisterAccountHandlerCallback(this));

	private void bindViews() {
		accountInput = (ClearEditText)findViewById(R.id.et_register_cloud_account);
		vericodeInput = (ClearEditText)findViewById(R.id.et_register_cloud_vericode);
		accountWarningText = (TextView)findViewById(R.id.tv_register_cloud_account_warning);
		getVericodeButton = (Button)findViewById(R.id.btn_register_cloud_get_vericdoe);
		nextStepButton = (Button)findViewById(R.id.btn_register_cloud_account_next_step);
		agreeCheckBox = (CheckBox)findViewById(R.id.cb_register_cloud_agree_item);

		accountInput.setMaxInputLength(2);
		// Next step starts disabled; updateNextButton is the only code here that enables it.
		nextStepButton.setEnabled(false);
	}
	
	private void bindListeners() {
		accountInput.setFocusChanger(new RegisterAccountFocusChanger(this));
		accountInput.setTextChanger(new RegisterAccountTextChanger(this));
		accountInput.setFilters(new InputFilter[] { CommonUtils.lengthInputFilter(64)});

		vericodeInput.setFocusChanger(new RegisterVericodeFocusChanger(this));
		vericodeInput.setTextChanger(new RegisterVericodeTextChanger(this));
		getVericodeButton.setOnClickListener(new RegisterGetVericodeClickListener(this));

        nextStepButton.setOnClickListener(new RegisterNextStepClickListener(this));
		agreeCheckBox.setOnCheckedChangeListener(new RegisterAgreeCheckedListener(this));
	}

	/**
	 * Passes the warning view into the phone-number check on the account field. When
	 * countdownState is non-zero neither branch touches the button, so a running countdown keeps
	 * control of it.
	 */
	final void updateVericodeButton() {
        if (ViewUtils.checkPhoneNumber(RegisterCloudAccountActivity.this, accountWarningText, accountInput)) {
            if (countdownState == 0) {
                ViewUtils.setEnabledRecursive(getVericodeButton, true);
            }
		} else if (countdownState == 0) {
            ViewUtils.setEnabledRecursive(getVericodeButton, false);
        }
	}

	/**
	 * Posts the countdown display update to the UI thread, so a handler or timer can call this
	 * from elsewhere.
	 */
	final void updateCountdown() {
		runOnUiThread(new RegisterCountdownUpdater(this));
	}

	final void updateNextButton() {
        // All three conditions must hold: the account is an email or phone number, the code is not
        // blank, and the box is checked. For example, a valid email with an empty code and the box
        // checked still disables the button. The get-code button accepts only a phone number,
        // while this test also accepts an email.
        if ((CommonUtils.isValidEmail(accountInput.getText().toString()) || CommonUtils.isPhoneNumber(accountInput.getText().toString())) && !CommonUtils.isEditTextBlank(vericodeInput)
                && agreeCheckBox.isChecked()) {
            nextStepButton.setEnabled(true);
        } else {
            nextStepButton.setEnabled(false);
        }
	}

	/**
	 * Routes through onBackPressed so the back_type rule applies here too.
	 */
	public void jumpAction(View v) {
		onBackPressed();
	}

	public void jumpCloudRegistrationProtocol(View v) {
	    Intent intent = new Intent(RegisterCloudAccountActivity.this, UserAgreementActivity.class);
	    startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_cloud_account);

		// A missing back_type gives -1, which never matches BACK_TYPE_NETWORK, so back just
		// finishes; a missing bind_type gives 0.
		backType = this.getIntent().getIntExtra(BACK_TYPE_KEY, -1);
		bindType = getIntent().getIntExtra(BIND_TYPE_KEY, 0);
		bindViews();
		bindListeners();
	}

	@Override
	public void onBackPressed() {
        if (backType == BACK_TYPE_NETWORK) {
            AppUtil.restartInitAppNoExtra(RegisterCloudAccountActivity.this);
        } else {
            finish();
        }
	}

}
