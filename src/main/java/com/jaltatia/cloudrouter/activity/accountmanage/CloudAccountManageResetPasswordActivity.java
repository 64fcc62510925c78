/*
 * Last reset step: the user enters a new password and a confirmation, using the same layout as the
 * register-password screen. The launching extras are kept in args, and fromPlugin is read from
 * them. Success and mismatch are shown by posting Runnables to the UI thread. Validation and
 * submission are left to the listener classes wired in initListeners.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.BaseSectionActivity;
import com.jaltatia.cloudrouter.widget.ClearEditText;

public class CloudAccountManageResetPasswordActivity extends BaseSectionActivity {
    TextView warningText;

    ClearEditText passwordInput;

    ClearEditText confirmPasswordInput;

    Button confirmButton;

    /**
     * Holds getIntent().getExtras(), which is null without extras, so the launcher must pass a
     * bundle.
     */
    Bundle args;

    int fromPlugin = 0;

    /**
     * Show reset success
     */
    final void showResetSuccess() {
        // Both show methods post to the UI thread, so callers on any thread may use them.
        runOnUiThread(new ResetPasswordSuccessRunnable(this));
    }

    /**
     * Show the warning info while the password which we had input is different with the password which we had input before
     */
    final void showPasswordMismatch() {
        runOnUiThread(new ResetPasswordMismatchRunnable(this));
    }

    @Override
    protected void initLayout() {
        // The register-password layout is reused, so initViews looks up the register ids.
        inflateContent(R.layout.activity_cloud_account_manage_registe_password);
    }

    /**
     * Custom methods of initiation.
     */
    @Override
    protected void initViews(View view) {
        warningText = (TextView) findViewById(R.id.tv_cloud_account_manager_registe_password_warning);
        passwordInput = (ClearEditText) findViewById(R.id.et_cloud_account_manager_registe_password);
        confirmPasswordInput = (ClearEditText) findViewById(R.id.et_cloud_account_manager_registe_password_again);
        confirmButton = (Button) findViewById(R.id.btn_cloud_account_manager_registe_password);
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
    }

    @Override
    protected void initArgs() {
        args = getIntent().getExtras();
        // Defaults to 0 when "fromplugin" is missing from the bundle.
        fromPlugin = args.getInt("fromplugin", 0);
    }

    @Override
    protected void initListeners() {
        getBackButton().setOnClickListener(new ResetPasswordBackListener(this));
        confirmButton.setOnClickListener(new ResetPasswordConfirmListener(this));
        passwordInput.setTextChanger(new ResetPasswordTextChanger(this));
        passwordInput.setPasswordMode();
        confirmPasswordInput.setPasswordMode();
        passwordInput.setFocusChanger(new ResetPasswordFocusChanger(this));
        confirmPasswordInput.setTextChanger(new ResetConfirmPasswordTextChanger(this));
    }
}
