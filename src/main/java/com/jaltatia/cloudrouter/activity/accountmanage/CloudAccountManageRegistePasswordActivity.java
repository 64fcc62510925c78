/*
 * Second registration step: the user enters a password and a confirmation. The previous step's
 * values arrive in the extras bundle, including cloudUserName. submitRegister and submitPassword
 * each first post a loading dismissal to the UI thread, then run their request Runnable on the
 * cached thread pool, with the same Runnable set as a two-button dialog's confirm action. Password
 * errors, warnings, success and failure are each shown by posting a Runnable to the UI thread.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.BaseSectionActivity;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ClearEditText;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.ProcessDialog;

public class CloudAccountManageRegistePasswordActivity extends BaseSectionActivity {
    TextView warningText;

    ClearEditText passwordInput, confirmPasswordInput;

    Button confirmButton;

    /**
     * Filled from getIntent().getExtras() in initArgs. That call returns null when the intent has
     * no extras, so this screen must be launched with extras.
     */
    Bundle args;

    private final int STATUS_INIT = 0;
    private final int STATUS_DONE = 1;

    int fromPlugin = 0;

    /**
     * Created during construction with this activity, so it is usable before any lifecycle hook.
     */
    Handler handler = new Handler(new RegisterPasswordHandlerCallback(this));

    ProcessDialog loadingDialog;

    private void dismissLoading() {
        runOnUiThread(new RegisterDismissLoadingRunnable(this));
    }

    /**
     * Submit the register request
     */
    final void submitRegister() {
        // Any loading dialog is dismissed (on the UI thread) before a new request starts.
        dismissLoading();
        // Read from the stored extras. getString returns null if the previous step did not supply
        // the key.
        String cloudUserName = args.getString("cloudUserName");
        SingleInstanceDialog loadingController = ViewUtils.createTwoButtonDialog(activity);
        RegisterSubmitRunnable registerRunnable = new RegisterSubmitRunnable(this, cloudUserName, loadingController);
        loadingController.setConfirmAction(registerRunnable);
        CachedThreadPool.getExecutor().execute(registerRunnable);
    }

    /**
     * Submit the password
     */
    final void submitPassword() {
        dismissLoading();
        SingleInstanceDialog loadingController = ViewUtils.createTwoButtonDialog(activity);
        RegisterPasswordSubmitRunnable mPasswordRunnable = new RegisterPasswordSubmitRunnable(this, loadingController);
        loadingController.setConfirmAction(mPasswordRunnable);
        // Runs on a pool thread, so results must come back through the show methods that use
        // runOnUiThread.
        CachedThreadPool.getExecutor().execute(mPasswordRunnable);
    }

    @Override
    protected void initLayout() {
        inflateContent(R.layout.activity_cloud_account_manage_registe_password);
    }

    @Override
    protected void initViews(View mRootView) {
        warningText = (TextView) findViewById(R.id.tv_cloud_account_manager_registe_password_warning);
        passwordInput = (ClearEditText) findViewById(R.id.et_cloud_account_manager_registe_password);
        confirmPasswordInput = (ClearEditText) findViewById(R.id.et_cloud_account_manager_registe_password_again);
        confirmButton = (Button) findViewById(R.id.btn_cloud_account_manager_registe_password);
    }

    @Override
    protected void setupViews() {
        setTitle(R.string.cloud_account_manage_register_account_title);
        showBackButton();
        hideRightButton();
        focusOnTouch = false;
    }

    @Override
    protected void initArgs() {
        args = getIntent().getExtras();
        // Defaults to 0 if the bundle lacks "fromplugin".
        fromPlugin = args.getInt("fromplugin", 0);
    }

    @Override
    protected void initListeners() {
        getBackButton().setOnClickListener(new RegisterPasswordBackListener(this));
        confirmButton.setOnClickListener(new RegisterPasswordConfirmListener(this));

        passwordInput.setTextChanger(new RegisterPasswordTextChanger(this));
        passwordInput.setPasswordMode();
        confirmPasswordInput.setPasswordMode();
        passwordInput.setFocusChanger(new RegisterPasswordFocusChanger(this));
        // Only the first password field gets a focus listener; the confirmation field gets only a
        // text listener.
        confirmPasswordInput.setTextChanger(new RegisterConfirmPasswordTextChanger(this));
    }

    /**
     * Show the warning info while the password which we had input is different with the password which we had input before
     */
    final void showPasswordError() {
        // All four show methods can be called from worker threads, because each posts its Runnable
        // to the UI thread.
        runOnUiThread(new RegisterPasswordErrorRunnable(this));
    }

    /**
     * Show the warning info while the password is validate
     */
    final void showPasswordWarning() {
        runOnUiThread(new RegisterPasswordWarningRunnable(this));
    }

    /**
     * Show the success page
     */
    final void showRegisterSuccess() {
        runOnUiThread(new RegisterSuccessRunnable(this));
    }

    /**
     * Show register failure
     */
    final void showRegisterFailure() {
        runOnUiThread(new RegisterFailureRunnable(this));
    }
}
