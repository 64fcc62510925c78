/*
 * Last step of resetting a cloud account: the user types the new password twice and confirms it.
 * onCreate inflates the layout, keeps the intent extras, binds the views and then attaches
 * listener objects that each receive this activity.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.BaseAccountActivity;
import com.jaltatia.cloudrouter.widget.ClearEditText;

public class ResetCloudPasswordActivity extends BaseAccountActivity {

    TextView warningText;
    Button confirmButton;
    ClearEditText passwordInput;
    ClearEditText passwordAgainInput;

    /**
     * Held as received from the launching intent; it is null when the intent carried no extras.
     */
    Bundle extras;

    private void bindViews() {
        warningText = (TextView) findViewById(R.id.tv_reset_cloud_password_warning);
        passwordInput = (ClearEditText) findViewById(R.id.et_reset_cloud_password);
        passwordAgainInput = (ClearEditText) findViewById(R.id.et_reset_cloud_password_again);
        confirmButton = (Button) findViewById(R.id.btn_reset_cloud_password_confirm);
    }

    private void setupListeners() {
        // Both fields mask their input, but only the first gets a focus listener; each field gets
        // its own text listener.
        passwordInput.setTextChanger(new ResetPasswordTextChanger(this));
        passwordInput.setPasswordMode();
        passwordAgainInput.setPasswordMode();
        passwordInput
                .setFocusChanger(new ResetPasswordFocusChanger(this));
        passwordAgainInput.setTextChanger(new ResetPasswordAgainTextChanger(this));
        confirmButton.setOnClickListener(new ResetPasswordConfirmClickListener(this));
    }

    public void jumpAction(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated before bindViews so that its findViewById lookups can find the
        // views.
        setContentView(R.layout.activity_reset_cloud_password);

        extras = getIntent().getExtras();

        bindViews();
        setupListeners();
    }

}
