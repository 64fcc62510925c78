/*
 * Signs a user in to a cloud account with a phone number or email and a password. The login button
 * stays disabled until updateLoginButton accepts both fields. onCreate binds the views, attaches
 * the changers, filters and click listener, and then fills the account field from the stored
 * email. One loading dialog is created on first use and reused, and onResume and onDestroy dismiss
 * it if it is showing. Other methods open the device list, local-device, registration and reset
 * screens, and back returns to InitAppActivity.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.BaseAccountActivity;
import com.jaltatia.cloudrouter.activity.basesection.InitAppActivity;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.widget.ClearEditText;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.util.AppUtil;

public class LoginCloudActivity extends BaseAccountActivity {

    ClearEditText accountInput;
    ClearEditText passwordInput;
    private Button loginButton;
    TextView warningText;
    ProcessDialog loadingDialog;

    private void bindViews() {
        accountInput = (ClearEditText) findViewById(R.id.et_login_cloud_account);
        passwordInput = (ClearEditText) findViewById(R.id.et_login_cloud_account_password);
        loginButton = (Button) findViewById(R.id.btn_login_cloud_account_confirm);
        warningText = (TextView) findViewById(R.id.tv_login_cloud_account_warning);

        accountInput.setMaxInputLength(2);
        // Starts disabled, so nothing can be submitted before updateLoginButton enables it.
        loginButton.setEnabled(false);
    }

    final void showLoginError() {
        // Posts the error display to the UI thread, so login work can call this method from any
        // thread.
        runOnUiThread(new LoginErrorRunnable(this));
    }

    private void setListeners() {
        accountInput.setFocusChanger(new LoginAccountFocusChanger(this));
        accountInput.setTextChanger(new LoginAccountTextChanger(this));
        // The account is capped at 64 characters; the password cap comes from the
        // cloud_password_max_len integer resource.
        accountInput.setFilters(new InputFilter[] { CommonUtils.lengthInputFilter(64) });

        passwordInput.setPasswordMode();
        passwordInput.setFocusChanger(new LoginPasswordFocusChanger(this));
        passwordInput.setTextChanger(new LoginPasswordTextChanger(this));
        passwordInput.setFilters(new InputFilter[] { CommonUtils.passwordInputFilter(this.getResources().getInteger(R.integer.cloud_password_max_len))});
        loginButton.setOnClickListener(new LoginClickListener(this));
    }

    final void showLoadingDialog() {
        // Created on the first call and reused afterwards, so repeated calls show the same dialog
        // instead of stacking new ones.
        if (loadingDialog == null) {
            loadingDialog = ViewUtils.showLoadingDialog(this, null);
        }
        loadingDialog.show();
    }

    final void goToDeviceList() {
        Intent intent = new Intent(LoginCloudActivity.this,
                CloudDeviceActivity.class);
        startActivity(intent);

        // finish removes the login screen, so back from the device list does not return here.
        finish();
    }

    private void goToLocalDevice() {
        Intent intent = new Intent(LoginCloudActivity.this,
                LocalDeviceActivity.class);
        startActivity(intent);

        finish();
    }

    /**
     * Enabled only when the account is a phone number or an email and the password passes
     * the passwordStrength check (at least 6 characters).
     */
    final void updateLoginButton() {
        if (!(CommonUtils.isPhoneNumber(accountInput.getText().toString())
                || CommonUtils.isValidEmail(accountInput.getText().toString()))
                || CommonUtils.passwordStrength(passwordInput
                                .getText().toString(), 6, 10) == CommonUtils.LEVEL_INVALID) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
    }

    public void jumpLoginByAdmin(View v) {
        goToLocalDevice();
    }

    public void jumpRegisterCloudAccount(View v) {
        Intent intent = new Intent(LoginCloudActivity.this,
                RegisterCloudAccountActivity.class);
        startActivity(intent);
    }

    public void jumpResetPassword(View v) {
        Intent intent = new Intent(LoginCloudActivity.this,
                ResetCloudAccountActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never simply finishes this screen. InitAppActivity receives
        // extra_login_type 3, and FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing
        // InitAppActivity in the task.
        Intent intent = new Intent(this, InitAppActivity.class);
        intent.putExtra("extra_login_type", 3);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_cloud_account);

        bindViews();
        setListeners();

        // Runs after setListeners, so the account changer is already attached when the stored
        // email is filled in.
        accountInput.setText(PreferenceHelper.getUserEmail());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when its activity is destroyed would leak its window, so it is
        // dismissed here.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * A showing dialog is dismissed on resume unless AppUtil.getNetworkType() returns -1.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppUtil.getNetworkType() != -1 && loadingDialog != null
                && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

}
