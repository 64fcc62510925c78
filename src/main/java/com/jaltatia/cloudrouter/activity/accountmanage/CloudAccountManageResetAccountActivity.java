/*
 * Reset-password counterpart of the register-account screen. It reuses the register layout and
 * view ids, the same countdown fields and the same phone-number check, but has its own title and
 * listener classes and leaves the protocol row at its layout default. checkAccountInput changes
 * the get-code button only while countdown is 0. Countdown progress is driven by countdownRunnable
 * and handler, and button updates are posted with runOnUiThread.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import android.content.Intent;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.BaseSectionActivity;
import com.jaltatia.cloudrouter.activity.entrysection.UserAgreementActivity;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.ClearEditText;

public class CloudAccountManageResetAccountActivity extends BaseSectionActivity {

    int countdownStep = 0;
    int countdownTotal = 120;
    /**
     * Zero means no countdown is running; checkAccountInput leaves the button alone for any other
     * value.
     */
    int countdown = 0;
    int fromPlugin = 0;

    ClearEditText accountInput;
    Button getVeriCodeButton;
    private Button nextStepButton;
    ClearEditText veriCodeInput;

    TextView accountWarning;

    /**
     * Check the input of username
     */
    final void checkAccountInput() {
        // For example, with countdown 0 a valid number enables the get-code button and an invalid
        // one disables it; with a nonzero countdown neither branch acts.
        if(ViewUtils.checkPhoneNumber(CloudAccountManageResetAccountActivity.this, accountWarning, accountInput)) {
            if(this.countdown == 0) {
                updateVeriCodeButton(getVeriCodeButton, true);
            }
        } else {
            if(this.countdown == 0) {
                updateVeriCodeButton(getVeriCodeButton, false);
            }
        }
    }

    /**
     * Jump to View Protocol Page
     * @param v
     */
    public void jumpCloudRegistrationProtocol(View v) {
        Intent intent = new Intent(this, UserAgreementActivity.class);
        startActivity(intent);
    }

    @Override
    protected void initLayout() {
        // Same layout as registration, so the view ids in initViews are the register ids.
        inflateContent(R.layout.activity_cloud_account_manage_registe_account);
    }

    /**
     * Custom methods of initiation.
     */
    @Override
    protected void initViews(View view) {
        accountInput = (ClearEditText) findViewById(R.id.et_cloud_account_manager_registe_account);
        veriCodeInput = (ClearEditText) findViewById(R.id.et_cloud_account_manager_registe_veri_code);
        getVeriCodeButton = (Button) findViewById(R.id.btn_cloud_account_manager_registe_get_veri_code);
        accountWarning = (TextView) findViewById(R.id.tv_cloud_account_manager_registe_account_warning);
        nextStepButton = (Button) findViewById(R.id.btn_cloud_account_manager_registe_next_step);
    }

    /**
     * Custom methods of initiation.
     */
    @Override
    protected void setupViews() {
        setTitle(R.string.cloud_account_manage_reset_account_title);
        showBackButton();
        hideRightButton();
        focusOnTouch = false;
        // Caps the phone field at 64 characters by replacing its filter array.
        accountInput.setFilters(new InputFilter[] { CommonUtils.lengthInputFilter(64) });
    }

    @Override
    protected void initArgs() {
        super.initArgs();
        // The base class reads its arguments first; then fromPlugin is set, defaulting to 0.
        fromPlugin = getIntent().getIntExtra("fromplugin", 0);
    }

    @Override
    protected void initListeners() {
        getBackButton().setOnClickListener(new ResetAccountBackListener(this));
        nextStepButton.setOnClickListener(new ResetAccountNextStepListener(this));

        accountInput.setTextChanger(new ResetAccountTextChanger(this));
        accountInput.setFocusChanger(new ResetAccountFocusChanger(this));

        veriCodeInput.setTextChanger(new ResetAccountVeriCodeTextChanger(this));
        veriCodeInput.setFocusChanger(new ResetAccountVeriCodeFocusChanger(this));

        getVeriCodeButton.setOnClickListener(new ResetAccountGetVeriCodeListener(this));
    }

    /**
     * Both fields are built during construction with this activity, ahead of every lifecycle hook.
     */
    Runnable countdownRunnable = new ResetAccountCountdownRunnable(this);
    Handler handler = new Handler(new ResetAccountHandlerCallback(this));

    /**
     * Reset the countdown button
     */
    final void resetCountdown() {
        runOnUiThread(new ResetAccountCountdownResetRunnable(this));
    }

    /**
     * Update the text of countdown button
     * @param mButton Button
     * @param isEditing boolean
     */
    final void updateVeriCodeButton(Button mButton, boolean isEditing) {
        // Posting to the UI thread lets countdown or worker code call this from any thread.
        runOnUiThread(new ResetAccountVeriCodeButtonRunnable(this, mButton, isEditing));
    }
}
