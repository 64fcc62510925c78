/*
 * Lets the user change the router's admin password, and in dual-username mode also the admin
 * username. Every edit pushes the field's text to the router communication object under
 * "system"/"chg_pwd", and the return code shows or hides one shared warning label. Confirm repeats
 * the checks in a fixed order, then a background job shows a progress dialog, calls the change API
 * and handles its result on the UI thread. After a successful local change, bindViews logs in
 * again with the new credentials. A result dialog then finishes the screen or restarts the app.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.text.Editable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ClearEditText;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.RightResultDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.TPEditor;

public class ModifyAdminPasswordActivity extends TitleBarActivity {

    private TPEditor oldPasswordEditor;
    private TPEditor newPasswordEditor;
    private TPEditor newPasswordAgainEditor;
    //username
    private TPEditor oldUsernameEditor;
    private TPEditor newUsernameEditor;
    private LinearLayout usernameModifyLayout;
    private TextView warningText;
    private Button confirmButton;
    /**
     * Set in onSetupData: true only when feature 27 is supported and getUsernameFeatureType(28)
     * returns 2. It decides whether the username section is shown, whether the usernames are
     * checked on confirm, and whether changeAdminCredentials or changePassword is called. It stays
     * false until onSetupData runs.
     */
    private boolean isAdminDualUsrEnabled;
    private ClearEditText.TextChangeListener oldUsernameWatcher = new ClearEditText.TextChangeListener() {

        @Override
        public void afterTextChanged(Editable s) {
            // Sends the whole current text as "old_usr" on each change. A non-negative result
            // hides the warning and a negative one shows the username tip. All watchers share one
            // label, so it reflects only the most recently edited field.
            int result = MainApplication.getRouterComm().setSlpStringValue("system", "chg_pwd", "old_usr", s.toString());
            if (result >= 0) {
                initLayout();
            } else {
                ViewUtils.setNoticeResText(ModifyAdminPasswordActivity.this, warningText, R.string.username_new_user_tip);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    private ClearEditText.TextChangeListener newUsernameWatcher = new ClearEditText.TextChangeListener() {

        @Override
        public void afterTextChanged(Editable s) {
            // Same handling as the old username, with the key "new_usr".
            int result = MainApplication.getRouterComm().setSlpStringValue("system", "chg_pwd", "new_usr", s.toString());
            if (result >= 0) {
                initLayout();
            } else {
                ViewUtils.setNoticeResText(ModifyAdminPasswordActivity.this, warningText, R.string.username_new_user_tip);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    private ClearEditText.TextChangeListener oldPasswordWatcher = new ClearEditText.TextChangeListener() {

        @Override
        public void afterTextChanged(Editable s) {
            // A negative result for "old_pwd" shows the old-password requirement notice. Zero or
            // more hides the warning.
            int result = MainApplication.getRouterComm().setSlpStringValue("system", "chg_pwd", "old_pwd", s.toString());
            if (result >= 0) {
                initLayout();
            } else {
                ViewUtils.setNoticeResText(ModifyAdminPasswordActivity.this, warningText, R.string.password_old_not_meet_require);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

    };

    private ClearEditText.TextChangeListener newPasswordWatcher = new ClearEditText.TextChangeListener() {

        @Override
        public void afterTextChanged(Editable s) {
            // Blank input never reaches the router; only the not-empty notice is shown.
            if (CommonUtils.isBlank(s.toString())) {
                ViewUtils.setNoticeResText(ModifyAdminPasswordActivity.this, warningText, R.string.password_not_empty);
            } else {
                int result = MainApplication.getRouterComm().setSlpStringValue("system", "chg_pwd", "new_pwd", s.toString());
                // Unlike the other watchers, zero counts as a rejection here. A result of 0 shows
                // the input notice, and only positive results go further.
                if (result <= 0) {
                    ViewUtils.setNoticeResText(ModifyAdminPasswordActivity.this, warningText, R.string.password_input_notice);
                } else {
                    // The value is sent again, and a result of 1, 2 or 3 replaces the label with
                    // the router's last error message. Other positive results leave the label as
                    // it was.
                    result = MainApplication.getRouterComm().setSlpStringValue("system", "chg_pwd", "new_pwd", s.toString());
                    if (result == 1 || result == 2 || result ==3) {
                        ViewUtils.setNoticeString(ModifyAdminPasswordActivity.this, warningText, MainApplication.getRouterComm().getLastErrorMessage());
                    }
                    String newPassword = newPasswordEditor.getText().toString();
                    String newPasswordAgain = newPasswordAgainEditor.getText().toString();
                    // A mismatch is flagged only once the confirmation field holds text. That way,
                    // typing the first password alone raises no mismatch. This branch never hides
                    // the label, so an earlier warning stays visible.
                    if (!CommonUtils.equals(newPasswordAgain, newPassword)
                            && !newPasswordAgainEditor.getText().toString().equals("")) {
                        ViewUtils.setNoticeResText(ModifyAdminPasswordActivity.this, warningText, R.string.password_not_match);
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

    };

    private ClearEditText.TextChangeListener newPasswordAgainWatcher = new ClearEditText.TextChangeListener() {

        @Override
        public void afterTextChanged(Editable s) {
            String newPassword = newPasswordEditor.getText().toString();
            String newPasswordAgain = newPasswordAgainEditor.getText().toString();
            // Both fields are compared on every change to the confirmation. A match hides the
            // warning whatever set it, including when both fields are empty.
            if (!CommonUtils.equals(newPassword, newPasswordAgain)) {
                ViewUtils.setNoticeResText(ModifyAdminPasswordActivity.this, warningText, R.string.password_not_match);
            } else {
                initLayout();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    /**
     * Posting to the UI thread lets the background jobs call this directly. isRestart chooses an
     * app restart over finishing the screen.
     */
    private void showMessageAndExit(int msgRes, boolean isRestart) {
        runOnUiThread(new ToastThenExitTask(msgRes, isRestart));
    }

    /**
     * Hides the warning text on the UI thread.
     */
    private void initLayout() {
        // INVISIBLE rather than GONE keeps the label's space in the layout, so hiding it does not
        // shift the fields.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                warningText.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Logs in again with the new password after a successful local change.
     * getUsernameFeatureType(28) picks the credentials: 0 sends the password alone, 1 pairs it
     * with MainApplication.defaultUsername, and any other value pairs it with the typed new
     * username.
     */
    private void bindViews() {
        final ProcessDialog dialog = ViewUtils.showLoadingDialog(this, null);
        // Created before the job so that its confirm action can rerun the same runnable.
        final SingleInstanceDialog retryDialog = ViewUtils.createTwoButtonDialog(this);
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The runnable runs on the executor, so dialog calls are posted back to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
                final int result;
                if (routerComm.getUsernameFeatureType(28) == 0) {
                    result = RouterSettingsApi.loginWithFallback(newPasswordEditor.getText().toString());
                } else {
                    String admin = routerComm.getUsernameFeatureType(28) == 1 ? MainApplication.defaultUsername : newUsernameEditor.getText().toString();
                    result = RouterSettingsApi.loginWithFallbackCredentials(newPasswordEditor.getText().toString(), admin);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // 0 saves the fresh token and finishes with the success message. -1 opens
                        // the retry dialog, which reruns this same login.
                        if (result == 0) {
                            PreferenceHelper.saveAccessToken("com_jaltatia_preference_router", MainApplication.getRouterComm().getToken());
                            showMessageAndExit(R.string.action_result_right, false);
                        } else if (result == -1) {
                            // -1 offers a retry
                            retryDialog.show();
                        } else {
                            AppUtil.handleTokenError(ModifyAdminPasswordActivity.this, result);
                            // bindViews is only reached after the change call returned 0. Other
                            // login codes therefore still report that the password was modified,
                            // after handleTokenError, and then restart the app.
                            showMessageAndExit(R.string.password_modify_success, true);
                        }
                    }
                });
            }
        };
        // Retry and the first attempt share one runnable, so a retry repeats the whole login
        // including the progress dialog.
        retryDialog.setConfirmAction(runnable);
        SingleThreadPool.getExecutor().execute(runnable);
    }

    /**
     * Shows a RightResultDialog with the given message. It passes 3000 and ExitOrRestartTask to
     * showThenRun.
     */
    private class ToastThenExitTask implements Runnable {

        private final int messageRes;
        private final boolean restart;

        ToastThenExitTask(int messageRes, boolean restart) {
            this.messageRes = messageRes;
            this.restart = restart;
        }

        @Override
        public void run() {
            // context comes from TitleBarActivity.
            RightResultDialog dialog = new RightResultDialog(context);
            dialog.getResultText().setText(messageRes);
            dialog.showThenRun(3000, new ExitOrRestartTask());
        }

        private class ExitOrRestartTask implements Runnable {
            @Override
            public void run() {
                // restart calls AppUtil.restartInitAppType6; otherwise only this activity
                // finishes.
                if (restart) {
                    AppUtil.restartInitAppType6(ModifyAdminPasswordActivity.this);
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onContentViewReady(View contentView) {
        // The views come from the layout that onSetupContent inflates.
        oldPasswordEditor = (TPEditor) findViewById(R.id.et_cloud_account_modify_password);
        newPasswordEditor = (TPEditor) findViewById(R.id.et_cloud_account_modify_new_password);
        newPasswordAgainEditor = (TPEditor) findViewById(R.id.et_cloud_account_modify_new_password_again);
        oldUsernameEditor = (TPEditor) findViewById(R.id.admin_username_old_et);
        newUsernameEditor = (TPEditor) findViewById(R.id.admin_username_new_et);
        usernameModifyLayout = (LinearLayout) findViewById(R.id.admin_username_modify_layout);
        warningText = (TextView) findViewById(R.id.tv_cloud_account_modify_password_warning);
        confirmButton = (Button) findViewById(R.id.btn_cloud_account_modify_password_confirm);
    }

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_cloud_account_modify_password);
    }

    @Override
    protected void onSetupData() {
        super.onSetupData();
        // The base setup runs first, then the flag is computed from routerComm feature queries.
        isAdminDualUsrEnabled = routerComm.isFeatureSupported(27) && routerComm.getUsernameFeatureType(28) == 2;
    }

    @Override
    protected void onSetupEvents() {
        getBackButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Only the three password editors are masked; the username editors stay plain text.
        oldPasswordEditor.setPasswordMode();
        newPasswordEditor.setPasswordMode();
        newPasswordAgainEditor.setPasswordMode();

        oldPasswordEditor.setTextChanger(oldPasswordWatcher);
        // Password fields get passwordInputFilter(32), while the username fields below get
        // lengthInputFilter(32).
        oldPasswordEditor.setFilters(new InputFilter[]{CommonUtils
                .passwordInputFilter(32)});

        newPasswordEditor.setTextChanger(newPasswordWatcher);
        newPasswordEditor.setFocusChanger(new ClearEditText.FocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Text aligns left while focused and right otherwise. The vertical gravity bits
                // are kept through VERTICAL_GRAVITY_MASK.
                if (hasFocus) {
                    newPasswordEditor.setGravity(Gravity.LEFT
                            | (newPasswordEditor.getGravity() & Gravity.VERTICAL_GRAVITY_MASK));
                } else {
                    // The length check runs on focus loss, not on each keystroke. For example,
                    // "abc" has length 3 and shows the length error, while six or more characters
                    // hide the warning.
                    if (newPasswordEditor.getText().toString().length() < 6) {
                        ViewUtils.setNoticeResText(ModifyAdminPasswordActivity.this, warningText, R.string.password_cloud_err_length);
                    } else {
                        initLayout();
                    }
                    newPasswordEditor.setGravity(Gravity.RIGHT
                            | (newPasswordEditor.getGravity() & Gravity.VERTICAL_GRAVITY_MASK));
                }
            }
        });

        newPasswordEditor.setFilters(new InputFilter[]{CommonUtils
                .passwordInputFilter(32)});
        newPasswordAgainEditor.setTextChanger(newPasswordAgainWatcher);
        newPasswordAgainEditor.setFilters(new InputFilter[]{CommonUtils
                .passwordInputFilter(32)});

        oldUsernameEditor.setTextChanger(oldUsernameWatcher);
        oldUsernameEditor.setFilters(new InputFilter[]{CommonUtils.lengthInputFilter(32)});

        newUsernameEditor.setTextChanger(newUsernameWatcher);
        newUsernameEditor.setFilters(new InputFilter[]{CommonUtils.lengthInputFilter(32)});

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and each failure shows one message and returns, so
                // only the first problem appears. The order is usernames (dual mode only), old
                // password, new password, confirmation, match, and finally the router check.
                if (isAdminDualUsrEnabled) {
                    if (CommonUtils.isEditTextBlank(oldUsernameEditor)) {
                        ViewUtils.setNoticeResText(ModifyAdminPasswordActivity.this, warningText, R.string.admin_username_not_empty);
                        return;
                    }

                    if (CommonUtils.isEditTextBlank(newUsernameEditor)) {
                        ViewUtils.setNoticeResText(ModifyAdminPasswordActivity.this, warningText, R.string.admin_username_not_empty);
                        return;
                    }
                }

                if (CommonUtils.isEditTextBlank(oldPasswordEditor)) {
                    ViewUtils.setNoticeResText(ModifyAdminPasswordActivity.this, warningText, R.string.password_old_not_empty);
                    return;
                }

                if (CommonUtils.isEditTextBlank(newPasswordEditor)) {
                    ViewUtils.setNoticeResText(ModifyAdminPasswordActivity.this, warningText, R.string.password_new_not_empty);
                    return;
                }
                if (CommonUtils.isEditTextBlank(newPasswordAgainEditor)) {
                    ViewUtils.setNoticeResText(ModifyAdminPasswordActivity.this, warningText, R.string.password_new_again_not_empty);
                    return;
                }

                String newPassword = newPasswordEditor.getText().toString();
                String newPasswordAgain = newPasswordAgainEditor.getText().toString();
                if (!CommonUtils.equals(newPassword, newPasswordAgain)) {
                    ViewUtils.setNoticeResText(ModifyAdminPasswordActivity.this, warningText, R.string.password_err_not_match);
                    return;
                }

                // Only a negative result blocks here and shows the router's last error message. A
                // result of 0 passes, although the new-password watcher flags 0.
                int result = MainApplication.getRouterComm().setSlpStringValue("system", "chg_pwd", "new_pwd", newPasswordEditor.getText().toString());
                if (result < 0) {
                    ViewUtils.setNoticeString(ModifyAdminPasswordActivity.this, warningText, MainApplication.getRouterComm().getLastErrorMessage());
                    return;
                }

                // The new password is captured now. The old password and usernames are read when
                // the job runs, so a retry sends whatever those fields hold at that moment.
                final String newPasswordStr = newPasswordEditor.getText().toString();
                final ProcessDialog dialog = ViewUtils.showLoadingDialog(ModifyAdminPasswordActivity.this,
                        CommonUtils.getStringSafe(R.string.password_modify_doing));
                final SingleInstanceDialog retryDialog = ViewUtils.createTwoButtonDialog(ModifyAdminPasswordActivity.this);
                final Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.show();
                            }
                        });
                        final int result;
                        // Dual mode sends the old and new usernames with both passwords through
                        // changeAdminCredentials. Otherwise only the two passwords go to
                        // changePassword.
                        if (isAdminDualUsrEnabled) {
                            result = RouterSettingsApi.changeAdminCredentials(oldUsernameEditor.getText().toString(),
                                    newUsernameEditor.getText().toString(), oldPasswordEditor.getText().toString(),
                                    newPasswordStr);
                        } else {
                            result = RouterSettingsApi.changePassword(oldPasswordEditor.getText().toString(),
                                    newPasswordStr);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                // On success, a cloud login just reports and finishes, and any
                                // other login runs bindViews to log in again. -1 offers a retry.
                                // Other codes go through handleTokenError and then show
                                // CommonUtils.getErrorMessage(result), leaving the screen open.
                                if (result == 0) {
                                    if (MainApplication.isCloudLogin()) {
                                        showMessageAndExit(R.string.action_result_right, false);
                                    } else {
                                        bindViews();
                                    }
                                } else if (result == -1) {
                                    // -1 offers a retry
                                    retryDialog.show();
                                } else {
                                    AppUtil.handleTokenError(ModifyAdminPasswordActivity.this, result);
                                    ViewUtils.setNoticeString(ModifyAdminPasswordActivity.this, warningText,
                                            CommonUtils.getErrorMessage(result));
                                }
                            }
                        });
                    }
                };
                retryDialog.setConfirmAction(runnable);
                SingleThreadPool.getExecutor().execute(runnable);
            }
        });
    }

    @Override
    protected void onSetupViews() {
        setTitle(R.string.title_bar_modify_router_password);
        showBackButton();
        hideRightButton();

        // The username section is visible only in dual mode, matching the username checks on
        // confirm.
        if (isAdminDualUsrEnabled) {
            usernameModifyLayout.setVisibility(View.VISIBLE);
        } else {
            usernameModifyLayout.setVisibility(View.GONE);
        }
    }

}
