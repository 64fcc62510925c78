/*
 * Screen for changing the router admin password. It has current, new and confirm fields, a warning
 * line and a confirm button. The layout is inflated in onSetupContent, views are looked up in
 * onContentViewReady, and onSetupEvents attaches the text-change, focus and click listeners.
 * Result and success messages go through runOnUiThread, so listeners running on other threads can
 * call them.
 */
package com.jaltatia.cloudrouter.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.widget.ClearEditText;
import com.jaltatia.cloudrouter.widget.TPEditor;

public class RouterModifyAdminPasswordActivity extends BaseActivity2 {

    TPEditor currentPasswordEditor;
    TPEditor newPasswordEditor;
    TPEditor confirmPasswordEditor;
    TextView warningText;

    private Button confirmButton;
    /**
     * The listeners are built once, when the activity is constructed. They get this activity and
     * are attached to the editors in onSetupEvents.
     */
    private ClearEditText.TextChangeListener currentPasswordChanger = new CurrentPasswordChanger(this);
    private ClearEditText.TextChangeListener newPasswordChanger = new NewPasswordChanger(this);
    private ClearEditText.TextChangeListener confirmPasswordChanger = new ConfirmPasswordChanger(this);

    final void showPasswordResult(final int result, final boolean finish) {
        // The finish flag travels to the task unchanged, together with the result code.
        runOnUiThread(new PasswordResultTask(this, result, finish));
    }

    final void showModifySuccess() {
        runOnUiThread(new ModifySuccessTask(this));
    }

    @Override
    protected void onSetupContent() {
        // Only inflates the layout; view lookups wait for onContentViewReady.
        inflateContent(R.layout.activity_cloud_account_modify_password);
    }

    @Override
    protected void onContentViewReady(View root) {
        currentPasswordEditor = (TPEditor) findViewById(R.id.et_cloud_account_modify_password);
        newPasswordEditor = (TPEditor) findViewById(R.id.et_cloud_account_modify_new_password);
        confirmPasswordEditor = (TPEditor) findViewById(R.id.et_cloud_account_modify_new_password_again);
        warningText = (TextView) findViewById(R.id.tv_cloud_account_modify_password_warning);
        confirmButton = (Button) findViewById(R.id.btn_cloud_account_modify_password_confirm);
    }

    @Override
    protected void onSetupViews() {
        setTitle(R.string.title_bar_modify_router_password);
        showBackButton();
        hideRightButton();
    }

    @Override
    protected void onSetupEvents() {
        // Needs the views found in onContentViewReady. Only the new-password field also gets a focus
        // listener.
        getBackButton().setOnClickListener(new ModifyPasswordBackListener(this));
        currentPasswordEditor.setTextChanger(currentPasswordChanger);
        newPasswordEditor.setTextChanger(newPasswordChanger);
        newPasswordEditor.setFocusChanger(new NewPasswordFocusListener(this));
        confirmPasswordEditor.setTextChanger(confirmPasswordChanger);

        confirmButton.setOnClickListener(new ModifyPasswordConfirmListener(this));
    }
}
