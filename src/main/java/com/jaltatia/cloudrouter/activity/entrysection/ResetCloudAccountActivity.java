/*
 * First step of resetting a cloud account: the user enters an account phone number and a
 * verification code. Listener objects, the countdown runnable and the handler callback each
 * receive this activity and share its package-visible views and counters. updateVericodeButton
 * enables the code button only for a valid number, and it changes the button only while no
 * countdown is active.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.BaseAccountActivity;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.ClearEditText;

public class ResetCloudAccountActivity extends BaseAccountActivity {

    ClearEditText accountInput;
    ClearEditText vericodeInput;
    TextView warningText;
    Button vericodeButton;
    private Button nextButton;

    /**
     * These counters are shared with the countdown runnable and the handler. updateVericodeButton
     * treats a countdownState of 0 as idle, and countdownSeconds starts at 120.
     */
    int timerTick = 0;
    int countdownState = 0;
    int countdownSeconds = 120;

    public Runnable countdownRunnable = new ResetAccountCountdownRunnable(this);

    Handler handler = new Handler(new ResetAccountHandlerCallback(this));

    private void bindViews() {
        accountInput = (ClearEditText) findViewById(R.id.et_reset_cloud_account);
        vericodeInput = (ClearEditText) findViewById(R.id.et_reset_cloud_vericode);
        warningText = (TextView) findViewById(R.id.tv_reset_cloud_account_warning);
        vericodeButton = (Button) findViewById(R.id.btn_reset_cloud_vericode);
        nextButton = (Button) findViewById(R.id.btn_reset_cloud_account_next_step);
    }

    private void setupListeners() {
        accountInput.setFocusChanger(new ResetAccountFocusChanger(this));
        accountInput.setTextChanger(new ResetAccountTextChanger(this));
        // The account field is capped at 64 characters, and setFilters replaces any filters set
        // earlier on the view.
        accountInput.setFilters(new InputFilter[] { CommonUtils.lengthInputFilter(64) });
        vericodeInput.setFocusChanger(new ResetVericodeFocusChanger(this));
        vericodeInput
                .setTextChanger(new ResetVericodeTextChanger(this));
        vericodeButton.setOnClickListener(new ResetVericodeClickListener(this));
        nextButton.setOnClickListener(new ResetAccountNextClickListener(this));
    }

    final void updateVericodeButton() {
        // checkPhoneNumber validates the account field and is handed warningText to work with. A
        // nonzero countdownState leaves the button as it is. With state 0, a valid number enables
        // the button and an invalid one disables it. With state 1, either result is ignored.
        if (ViewUtils.checkPhoneNumber(ResetCloudAccountActivity.this, warningText,
                        accountInput)) {
            if (countdownState == 0) {
                ViewUtils.setEnabledRecursive(vericodeButton, true);
            }
        } else {
            if (countdownState == 0) {
                ViewUtils.setEnabledRecursive(vericodeButton, false);
            }
        }
    }

    public void jumpAction(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reset_cloud_account);
        bindViews();
        setupListeners();
    }

}
