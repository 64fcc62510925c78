/*
 * Handles the account step of cloud password reset. The user enters an account, requests a
 * verification code and continues. The focus, text, click and handler-callback classes are built
 * with this activity and act through its package-private fields and updateVericodeButton. Unlike
 * the registration account screen, there is no agreement checkbox and no back_type handling.
 */
package com.jaltatia.cloudrouter.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.ClearEditText;

public class ResetCloudAccountActivity extends BaseActivity {

    ClearEditText accountInput;
    ClearEditText vericodeInput;
    Button vericodeButton;

    private Button nextStepButton;

    TextView accountWarningText;

    /**
     * countdownSeconds counts toward countdownTotal, 120; countdownState is 0 when no countdown
     * holds the code button.
     */
    int countdownSeconds = 0;
    int countdownState = 0;

    int countdownTotal = 120;

    public Runnable countdownRunnable = new ResetAccountCountdownRunnable(this);

    /**
     * Created during construction with the Handler(Callback) constructor, so it runs on the
     * constructing thread's looper.
     */
    Handler handler = new Handler(new ResetAccountHandlerCallback(this));

    private void bindViews() {
        accountInput = (ClearEditText)findViewById(R.id.et_reset_cloud_account);
        vericodeInput = (ClearEditText)findViewById(R.id.et_reset_cloud_vericode);
        accountWarningText = (TextView) findViewById(R.id.tv_reset_cloud_account_warning);
        vericodeButton = (Button)findViewById(R.id.btn_reset_cloud_vericode);
        nextStepButton = (Button)findViewById(R.id.btn_reset_cloud_account_next_step);

	}

	private void bindListeners() {
		accountInput.setFocusChanger(new ResetAccountFocusChanger(this));
		accountInput.setTextChanger(new ResetAccountTextChanger(this));
        // setFilters replaces any existing input filters on this field with the single length
        // filter.
        accountInput.setFilters(new InputFilter[] { CommonUtils.lengthInputFilter(64)});

        vericodeInput.setFocusChanger(new ResetVericodeFocusChanger(this));
        vericodeInput.setTextChanger(new ResetVericodeTextChanger(this));
        vericodeButton.setOnClickListener(new ResetGetVericodeClickListener(this));

        nextStepButton.setOnClickListener(new ResetNextStepClickListener(this));
	}

    /**
     * Enables the code button only for an account that passes the phone-number check, and changes
     * it only while countdownState is 0. For example, clearing the account mid-countdown leaves
     * the button as the countdown set it.
     */
    final void updateVericodeButton() {
        if (ViewUtils.checkPhoneNumber(ResetCloudAccountActivity.this, accountWarningText, accountInput)) {
            if (countdownState == 0) {
                ViewUtils.setEnabledRecursive(vericodeButton, true);
            }
		} else if (countdownState == 0) {
            ViewUtils.setEnabledRecursive(vericodeButton, false);
        }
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
        setContentView(R.layout.activity_reset_cloud_account);
		
		bindViews();
		bindListeners();
	}

}
