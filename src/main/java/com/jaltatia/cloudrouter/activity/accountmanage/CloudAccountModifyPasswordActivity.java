/*
 * Lets a logged-in user change the cloud password using old, new and confirmation fields. username
 * and backType come from the launching intent. After a successful change, onPasswordModified sends
 * a stop-service broadcast, clears the stored account, shows a toast and goes to account login.
 * Warnings are posted to the UI thread through showModifyWarning.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.BaseSectionActivity;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.widget.TPEditor;
import com.jaltatia.cloudrouter.util.AppUtil;

public class CloudAccountModifyPasswordActivity extends BaseSectionActivity {
    TPEditor oldPasswordInput, newPasswordInput, confirmPasswordInput;

    private Button confirmButton;

    TextView warningText;

    String username;

    /**
     * 0 when the extra is absent; the account-manage screen passes 1.
     */
    int backType;

    /**
     * The method hadle the result info while the password which we had input is valid
     */
    final void onPasswordModified() {
        // The account is cleared before navigation, so the login screen opens with no stored
        // account.
        MainApplication.sendStopServiceBroadcast();
        PreferenceHelper.clearAccount();
        ToastUtil.showToast(CommonUtils.getStringSafe(R.string.password_modify_success));
        AppUtil.gotoAccountLogin(CloudAccountModifyPasswordActivity.this);
    }

    @Override
    protected void initLayout() {
        inflateContent(R.layout.activity_cloud_account_modify_password);
    }

    @Override
    protected void initViews(View mRootView) {
        oldPasswordInput = (TPEditor) findViewById(R.id.et_cloud_account_modify_password);
        newPasswordInput = (TPEditor) findViewById(R.id.et_cloud_account_modify_new_password);
        confirmPasswordInput = (TPEditor) findViewById(R.id.et_cloud_account_modify_new_password_again);
        warningText = (TextView) findViewById(R.id.tv_cloud_account_modify_password_warning);
        confirmButton = (Button) findViewById(R.id.btn_cloud_account_modify_password_confirm);
    }

    @Override
    protected void setupViews() {
        setTitle(R.string.cloud_account_manage_modify_password_title);
        showBackButton();
        hideRightButton();
    }

    @Override
    protected void initArgs() {
        username = getIntent().getStringExtra("username");
        // getIntExtra falls back to 0, the value used when a caller omits backType.
        backType = getIntent().getIntExtra("backType", 0);
    }

    @Override
    protected void initListeners() {
        getBackButton().setOnClickListener(new ModifyPasswordBackListener(this));
        oldPasswordInput.setPasswordMode();
        newPasswordInput.setPasswordMode();
        confirmPasswordInput.setPasswordMode();
        // setAlwayShow is applied to the old and new fields but not to the confirmation field.
        oldPasswordInput.setAlwayShow(true);
        oldPasswordInput.setTextChanger(new ModifyOldPasswordTextChanger(this));
        newPasswordInput.setAlwayShow(true);
        newPasswordInput.setTextChanger(new ModifyNewPasswordTextChanger(this));
        confirmPasswordInput.setTextChanger(new ModifyConfirmPasswordTextChanger(this));
        confirmButton.setOnClickListener(new ModifyPasswordConfirmListener(this));
    }

    /**
     * Show the warning info while the password which we had input is different with the password which we had input before
     */
    final void showModifyWarning() {
        // Posted with runOnUiThread, so any thread can call it.
        runOnUiThread(new ModifyPasswordWarningRunnable(this));
    }
}
