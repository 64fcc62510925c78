/*
 * First step of registering a cloud account: a phone-number field, a verification-code field, a
 * protocol checkbox and a get-code button with a countdown. checkAccountInput validates the number
 * and enables or disables the get-code button only while countdown is 0, so a running countdown
 * keeps control of the button. The countdown state lives in three int fields and is driven by
 * countdownRunnable and handler. All button updates go through runOnUiThread. The reset-account
 * screen reuses this layout.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import android.content.Intent;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.BaseSectionActivity;
import com.jaltatia.cloudrouter.activity.entrysection.UserAgreementActivity;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.ClearEditText;

public class CloudAccountManageRegisteAccountActivity extends BaseSectionActivity {

    int countdownStep = 0;
    int countdownTotal = 120;
    /**
     * A value of 0 marks the idle state that checkAccountInput checks before it touches the
     * button.
     */
    int countdown = 0;
    int fromPlugin = 0;

    ClearEditText accountInput;
    ClearEditText veriCodeInput;
    Button getVeriCodeButton;
    TextView accountWarning;
    CheckBox protocolCheckBox;
    private Button nextStepButton;

    /**
     * Check the input of username
     */
    final void checkAccountInput() {
        // The check gets the warning view and the input. For example, with countdown 0 a valid
        // number calls updateVeriCodeButton(button, true) and an invalid one passes false; with
        // any nonzero countdown neither branch changes the button.
        if(ViewUtils.checkPhoneNumber(CloudAccountManageRegisteAccountActivity.this, accountWarning, accountInput)) {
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
     */
    public void jumpCloudRegistrationProtocol(View v) {
        Intent intent = new Intent(this, UserAgreementActivity.class);
        startActivity(intent);
    }

    @Override
    protected void initLayout() {
        inflateContent(R.layout.activity_cloud_account_manage_registe_account);
    }

    @Override
    protected void initViews(View mRootView) {
        accountInput = (ClearEditText) findViewById(R.id.et_cloud_account_manager_registe_account);
        veriCodeInput = (ClearEditText) findViewById(R.id.et_cloud_account_manager_registe_veri_code);
        getVeriCodeButton = (Button) findViewById(R.id.btn_cloud_account_manager_registe_get_veri_code);
        accountWarning = (TextView) findViewById(R.id.tv_cloud_account_manager_registe_account_warning);
        protocolCheckBox = (CheckBox) findViewById(R.id.cb_cloud_account_manager_registe_item);
        nextStepButton = (Button) findViewById(R.id.btn_cloud_account_manager_registe_next_step);
    }

    @Override
    protected void setupViews() {
        setTitle(R.string.cloud_account_manage_register_account_title);
        showBackButton();
        hideRightButton();
        // Makes the protocol row visible. The reset screen shares this layout but never does this,
        // so the row keeps its layout default there.
        findViewById(R.id.layout_cloud_account_manager_registe_item).setVisibility(View.VISIBLE);
        // Set after the base setup, as on the bind screen, so a touch outside the fields does not
        // move focus.
        focusOnTouch = false;
        accountInput.setFilters(new InputFilter[] { CommonUtils.lengthInputFilter(64) });
    }

    @Override
    protected void initArgs() {
        super.initArgs();
        fromPlugin = getIntent().getIntExtra("fromplugin", 0);
    }

    @Override
    protected void initListeners() {
        getBackButton().setOnClickListener(new RegisterAccountBackListener(this));
        nextStepButton.setOnClickListener(new RegisterAccountNextStepListener(this));

        accountInput.setTextChanger(new RegisterAccountTextChanger(this));
        accountInput.setFocusChanger(new RegisterAccountFocusChanger(this));

        veriCodeInput.setTextChanger(new RegisterAccountVeriCodeTextChanger(this));
        veriCodeInput.setFocusChanger(new RegisterAccountVeriCodeFocusChanger(this));

        getVeriCodeButton.setOnClickListener(new RegisterAccountGetVeriCodeListener(this));
    }

    /**
     * Field initialisers run during construction in declaration order, so both this runnable and
     * the handler below hold this activity before onCreate.
     */
    Runnable countdownRunnable = new RegisterAccountCountdownRunnable(this);

    Handler handler = new Handler(new RegisterAccountHandlerCallback(this));

    /**
     * Reset the countdown button
     */
    final void resetCountdown() {
        runOnUiThread(new RegisterAccountCountdownResetRunnable(this));
    }

    /**
     * Update the text of countdown button
     * @param mButton Button
     * @param isEditing boolean
     */
    final void updateVeriCodeButton(Button mButton, boolean isEditing) {
        // The button is passed in rather than read from the field, and the change is posted to the
        // UI thread.
        runOnUiThread(new RegisterAccountVeriCodeButtonRunnable(this, mButton, isEditing));
    }
}
