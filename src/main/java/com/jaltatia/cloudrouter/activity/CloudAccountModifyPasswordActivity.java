/*
 * Lets a signed-in user change the cloud account password by typing the old password, a new one
 * and a confirmation into three password-mode editors. The username and a backType value come from
 * the launching intent. Work runs in two ways. The query and modify Runnables go to the shared
 * cached thread pool. CloudAccountApi calls are made directly with callbacks bound to this
 * activity. postModifySuccess and postModifyFailure move outcomes onto the UI thread, and a
 * Handler with its own callback is also available for messages.
 */
package com.jaltatia.cloudrouter.activity;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.CloudAccountApi;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.TPEditor;

public class CloudAccountModifyPasswordActivity extends BaseActivity2 {
    TPEditor oldPasswordInput;
    TPEditor newPasswordInput;
    TPEditor confirmPasswordInput;
    TextView warningText;
    ProcessDialog loadingDialog;
    String username;
    private Button confirmButton;
    /**
     * Read from the intent in readIntentExtras; 0 when the extra is absent.
     */
    int backType;

    /**
     * Uses the single modifyTask instance created with the activity, so repeated calls submit the
     * same Runnable again.
     */
    final void startModifyTask() {
        CachedThreadPool.getExecutor().execute(this.modifyTask);
    }

    /**
     * The editor texts are read when this runs, so the request carries whatever is typed at that
     * moment. A string resource supplies the progress message.
     */
    final void requestModifyPassword() {
        CloudAccountApi.modifyPassword(this, true, CommonUtils.getStringSafe(R.string.password_modify_doing), this.username, this.oldPasswordInput.getText().toString(), this.newPasswordInput.getText().toString(), new ModifyPasswordCallback(this));
    }

    /**
     * Clearing the field after dismissing makes repeat calls harmless: a second call, or a call
     * before any dialog exists, does nothing.
     */
    final void dismissLoadingDialog() {
        if(this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }

    }

    final void postModifySuccess() {
        this.runOnUiThread(new ModifyPasswordSuccessTask(this));
    }

    final void postModifyFailure() {
        this.runOnUiThread(new ModifyPasswordFailureTask(this));
    }

    /**
     * Runs the shared queryTask on the cached thread pool, off the UI thread.
     */
    final void startQueryTask() {
        CachedThreadPool.getExecutor().execute(this.queryTask);
    }

    /**
     * Verifies the new password text, not the old one, and passes no progress message.
     */
    final void requestVerifyPassword() {
        CloudAccountApi.verifyPassword(this, true, null, this.username, this.newPasswordInput.getText().toString(), new VerifyPasswordCallback(this));
    }

    @Override
    protected void setContentLayout() {
        this.setMainLayout(R.layout.activity_cloud_account_modify_password);
    }

    @Override
    protected void initViews(View view) {
        this.oldPasswordInput = (TPEditor)this.findViewById(R.id.et_cloud_account_modify_password);
        this.newPasswordInput = (TPEditor)this.findViewById(R.id.et_cloud_account_modify_new_password);
        this.confirmPasswordInput = (TPEditor)this.findViewById(R.id.et_cloud_account_modify_new_password_again);
        this.warningText = (TextView)this.findViewById(R.id.tv_cloud_account_modify_password_warning);
        this.confirmButton = (Button)this.findViewById(R.id.btn_cloud_account_modify_password_confirm);
    }

    @Override
    protected void initData() {
        this.setTitle(R.string.cloud_account_manage_modify_password_title);
        this.showTitleBack();
        this.hideTitleRight();
    }

    @Override
    protected void readIntentExtras() {
        // username is null if the intent has no such extra.
        this.username = this.getIntent().getStringExtra("username");
        this.backType = this.getIntent().getIntExtra("backType", 0);
    }

    @Override
    protected void bindListeners() {
        this.getTitleBack().setOnClickListener(new ModifyPasswordBackClickListener(this));
        this.oldPasswordInput.setPasswordMode();
        this.newPasswordInput.setPasswordMode();
        this.confirmPasswordInput.setPasswordMode();
        this.oldPasswordInput.setAlwayShow(true);
        this.oldPasswordInput.setTextChanger(new OldPasswordTextChanger(this));
        this.newPasswordInput.setAlwayShow(true);
        this.newPasswordInput.setTextChanger(new NewPasswordTextChanger(this));
        this.confirmPasswordInput.setTextChanger(new ConfirmPasswordTextChanger(this));
        this.confirmButton.setOnClickListener(new ModifyPasswordConfirmClickListener(this));
    }

    /**
     * Field initialisers run when the activity is constructed, so these Runnables exist before any
     * setup hook calls them.
     */
    Runnable queryTask = new PasswordQueryTask(this);
    Runnable modifyTask = new PasswordModifyTask(this);

    /**
     * A Handler built without a Looper binds to the constructing thread, which is the main thread
     * for an activity.
     */
    Handler handler = new Handler(new ModifyPasswordHandlerCallback(this));

}
