/*
 * Registers a cloud account with a phone number or email, a verification code and an agreement
 * checkbox. updateCodeButton checks the phone number but changes the get-code button only while
 * codeSent is 0. timerTick, countdownSeconds, countdownTask and the handler hold the code
 * countdown. The next button is enabled only when updateNextButton finds a valid account, a
 * non-blank code and a checked box. onCreate reads the back and bind types from the intent before
 * binding views and listeners.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.BaseAccountActivity;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.ClearEditText;
import com.jaltatia.cloudrouter.util.AppUtil;

public class RegisterCloudAccountActivity extends BaseAccountActivity {
    /**
     * Intent keys read in onCreate. BACK_TYPE_RESET is the backType value that makes back restart
     * the init app.
     */
    public static String EXTRA_BACK_TYPE = "back_type";
    public static String EXTRA_BIND_TYPE = "bind_type";

    public static int BACK_TYPE_RESET = 1;

    ClearEditText phoneInput;
    ClearEditText codeInput;
    Button getCodeButton;
    private Button nextButton;
    TextView warningText;
    CheckBox agreeBox;

    private int backType;
    int bindType;

    int timerTick = 0;
    int countdownSeconds = 120;
    /**
     * While codeSent is 0, updateCodeButton may change the get-code button; any other value leaves
     * the button alone.
     */
    int codeSent = 0;

    private void bindViews() {
        phoneInput = (ClearEditText) findViewById(R.id.et_register_cloud_account);
        codeInput = (ClearEditText) findViewById(R.id.et_register_cloud_vericode);
        warningText = (TextView) findViewById(R.id.tv_register_cloud_account_warning);
        getCodeButton = (Button) findViewById(R.id.btn_register_cloud_get_vericdoe);
        nextButton = (Button) findViewById(R.id.btn_register_cloud_account_next_step);
        agreeBox = (CheckBox) findViewById(R.id.cb_register_cloud_agree_item);

        phoneInput.setMaxInputLength(2);
        // Starts disabled until updateNextButton enables it.
        nextButton.setEnabled(false);
    }

    private void setListeners() {
        phoneInput.setFocusChanger(new RegisterAccountFocusChanger(this));

        phoneInput.setTextChanger(new RegisterAccountTextChanger(this));
        phoneInput.setFilters(new InputFilter[] { CommonUtils.lengthInputFilter(64) });
        codeInput.setFocusChanger(new RegisterCodeFocusChanger(this));
        codeInput.setTextChanger(new RegisterCodeTextChanger(this));

        getCodeButton.setOnClickListener(new GetCodeClickListener(this));
        nextButton.setOnClickListener(new RegisterNextClickListener(this));
        agreeBox.setOnCheckedChangeListener(new AgreeCheckedChangeListener(this));
    }

    final void updateCodeButton() {
        if (ViewUtils.checkPhoneNumber(RegisterCloudAccountActivity.this, warningText, phoneInput)) {
            // When codeSent is nonzero, neither branch touches the button. Example: with codeSent
            // 1 and a valid number, the button keeps its current state.
            if (codeSent == 0) {
                ViewUtils.setEnabledRecursive(getCodeButton, true);
            }
        } else {
            if (codeSent == 0) {
                ViewUtils.setEnabledRecursive(getCodeButton, false);
            }
        }
    }

    public Runnable countdownTask = new CountdownRunnable(this);

    Handler handler = new Handler(new RegisterHandlerCallback(this));

    final void refreshCountdown() {
        runOnUiThread(new RefreshCountdownRunnable(this));
    }

    public void onBackPressed() {
        // backType defaults to -1 when the intent lacks the extra, so only an explicit 1 restarts
        // the init app; any other value finishes the screen.
        if (backType == BACK_TYPE_RESET) {
           AppUtil.restartInitAppNoExtra(this);
        } else {
            finish();
        }
    };

    final void updateNextButton() {
        // Example: a valid email, code "1234" and an unchecked box make the inner test false, so
        // the button stays disabled; checking the box and calling this again enables it.
        if (!((CommonUtils.isPhoneNumber(phoneInput.getText().toString())
                || CommonUtils.isValidEmail(phoneInput.getText().toString()))
                        && !CommonUtils.isEditTextBlank(codeInput)
                        && agreeBox.isChecked())) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    public void jumpAction(View v) {
        // Sends the view click through onBackPressed so it follows the same back-type rule.
        onBackPressed();
    }

    public void jumpCloudRegistrationProtocol(View v) {
        Intent intent = new Intent(
                RegisterCloudAccountActivity.this,
                UserAgreementActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_cloud_account);

        backType = getIntent().getIntExtra(EXTRA_BACK_TYPE, -1);
        // bindType defaults to 0 when the intent lacks the extra.
        bindType = getIntent().getIntExtra(EXTRA_BIND_TYPE, 0);

        bindViews();
        setListeners();
    }

}
