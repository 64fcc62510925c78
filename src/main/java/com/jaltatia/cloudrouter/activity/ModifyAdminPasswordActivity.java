/*
 * Drives the screen for changing the router admin password, with three password fields for the old
 * password, the new one and its confirmation. Each field gets password mode, a filter from
 * CommonUtils.passwordInputFilter(32) and its own text-change handler. The confirm button gets a
 * listener built on this activity. The handlers and listener are separate classes that receive
 * this activity, so they can reach the package-private editors and methods here. changePassword
 * starts the update on the shared cached thread pool, while showResult and refreshUi post their
 * work to the UI thread.
 */
package com.jaltatia.cloudrouter.activity;

import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.TPEditor;
import com.jaltatia.cloudrouter.widget.TextChanger;

/**
 * doc: modify admin password activity
 */

public class ModifyAdminPasswordActivity extends BaseActivity2 {
	
	private Button confirmButton;
    
    /**
     * Package-private rather than private, so the handler classes in this package that receive the
     * activity can read these editors.
     */
    TPEditor oldPasswordEditor;
    TPEditor newPasswordEditor;
    TPEditor confirmPasswordEditor;
    
    TextView warningText;

	@Override
	protected void setLayout() {
		setContentLayout(R.layout.activity_cloud_account_modify_password);//界面-修改管理员密码
	}

	@Override
	protected void bindViews(View view) {
        oldPasswordEditor = (TPEditor)findViewById(R.id.et_cloud_account_modify_password);
        newPasswordEditor = (TPEditor)findViewById(R.id.et_cloud_account_modify_new_password);
        confirmPasswordEditor = (TPEditor)findViewById(R.id.et_cloud_account_modify_new_password_again);
        warningText = (TextView)findViewById(R.id.tv_cloud_account_modify_password_warning);
        confirmButton = (Button)findViewById(R.id.btn_cloud_account_modify_password_confirm);
	}

	@Override
	protected void initData() {
        setTitle(R.string.title_bar_modify_router_password);//title-修改路由器管理员密码
		initTitleLeft();
		initTitleRight();
	}

	@Override
	protected void bindListeners() {
        // Tapping the left title view goes through onBackPressed, so it behaves exactly like the
        // system back key.
        getTitleLeftView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModifyAdminPasswordActivity.this.onBackPressed();
			}
		});

        oldPasswordEditor.setPasswordMode();
        newPasswordEditor.setPasswordMode();
        confirmPasswordEditor.setPasswordMode();

        oldPasswordEditor.setTextChanger(oldPasswordChanger);
        oldPasswordEditor.setFilters(new InputFilter[] { CommonUtils.passwordInputFilter(32)});
        newPasswordEditor.setTextChanger(newPasswordChanger);
		// Only the new-password field has a focus handler; the old and confirm fields react to
		// text changes alone.
		newPasswordEditor.setFocusChanger(new AdminNewPasswordFocusChanger(this));
        newPasswordEditor.setFilters(new InputFilter[] { CommonUtils.passwordInputFilter(32)});
        confirmPasswordEditor.setTextChanger(confirmPasswordChanger);
        confirmPasswordEditor.setFilters(new InputFilter[] { CommonUtils.passwordInputFilter(32)});
        confirmButton.setOnClickListener(new AdminPasswordConfirmListener(this));
	}

    private TextChanger oldPasswordChanger = new AdminOldPasswordTextChanger(this);
    private TextChanger newPasswordChanger = new AdminNewPasswordTextChanger(this);
    private TextChanger confirmPasswordChanger = new AdminConfirmPasswordTextChanger(this);

    /**
     * Wraps the result code and success flag in a runnable and runs it on the UI thread, so a
     * caller on a worker thread can use it without touching views directly.
     */
    final void showResult(final int result, final boolean isSuccess) {
        runOnUiThread(new AdminPasswordResultRunnable(this, result, isSuccess));
    }

    final void changePassword() {
        // The loading dialog is shown here, on the calling thread, before the task exists; the
        // task receives it together with the two-button dialog.
        ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(this, null);
        SingleInstanceDialog progressDialog = ViewUtils.createTwoButtonDialog(this);
        UpdateAdminPasswordTask updateAdminPasswordCallable = new UpdateAdminPasswordTask(this, loadingDialog, progressDialog);
        // One task instance is registered as the two-button dialog's confirm action and is also
        // submitted to the pool, so both uses share the same object and its state.
        progressDialog.setConfirmAction(updateAdminPasswordCallable);
        CachedThreadPool.getExecutor().execute(updateAdminPasswordCallable);
    }

    final void refreshUi() {
        runOnUiThread(new AdminPasswordUiRunnable(this));
    }

}
