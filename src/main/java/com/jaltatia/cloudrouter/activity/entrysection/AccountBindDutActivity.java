/*
 * Collects an account and a password for binding, with the account capped at 64 characters by an
 * input filter. The focus and text changers on both fields and the next-button listener are built
 * with this activity. Helper methods let them show errors on the UI thread and close the loading
 * dialog. onCreate must call bindViews before setInputFilters and setListeners, because both use
 * the fields it assigns.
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
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.ClearEditText;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.util.AppUtil;

public class AccountBindDutActivity extends BaseAccountActivity {

    ClearEditText accountInput;
    ClearEditText passwordInput;
    TextView warningText;
    private Button nextButton;
    private final int bindType = 1;
    ProcessDialog loadingDialog;

    private void bindViews() {
        accountInput = (ClearEditText) findViewById(R.id.et_bind_cloud_account);
        passwordInput = (ClearEditText) findViewById(R.id.et_bind_cloud_account_password);
        warningText = (TextView) findViewById(R.id.tv_bind_cloud_account_warning);
        nextButton = (Button) findViewById(R.id.btn_bind_cloud_next_step);
    }

    private void setInputFilters() {
        accountInput.setFilters(new InputFilter[] { CommonUtils.lengthInputFilter(64) });
    }

    private void setListeners() {
        accountInput.setFocusChanger(new BindAccountFocusChanger(this));
        accountInput.setTextChanger(new BindAccountTextChanger(this));

        passwordInput.setPasswordMode();

        passwordInput.setFocusChanger(new BindPasswordFocusChanger(this));
        passwordInput.setTextChanger(new BindPasswordTextChanger(this));
        nextButton.setOnClickListener(new BindNextClickListener(this));
    }

    /**
     * The handler and the two Runnable fields below are created when the activity is constructed,
     * each with this activity as its argument.
     */
    Handler handler = new Handler(new BindHandlerCallback(this));

    /**
     * Posts the error display to the UI thread, so background work can call this method.
     */
    final void showBindError() {
        runOnUiThread(new BindErrorRunnable(AccountBindDutActivity.this));
    }

    final void dismissLoadingDialog() {
        // Does nothing while loadingDialog is still null.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    Runnable accountTask = new BindAccountTask(this);
    Runnable passwordTask = new BindPasswordTask(this);

    public void jumpAction(View v) {
        // Routes the view click through onBackPressed so it behaves like the back key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish is also called explicitly after the default back handling.
        this.finish();
    }

    public void jumpResetPassword(View v) {
        AppUtil.startActivity(this, ResetCloudAccountActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_cloud_account);

        bindViews();
        setInputFilters();
        setListeners();
    }

}
