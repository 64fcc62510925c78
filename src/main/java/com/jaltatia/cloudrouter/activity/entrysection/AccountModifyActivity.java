/*
 * Runs a two-step cloud password change on one shared password field. First, the typed old
 * password is compared with the locally stored encrypted copy. Then the new password is sent to
 * the cloud, and the account logs in again with it. The boolean oldPasswordStep selects the step,
 * and refreshStepUi re-runs initLayout so the keyboard action and error display follow the step.
 * Network calls run on SingleThreadPool's executor and post dialog and result handling back with
 * runOnUiThread. Once a request has been sent, the screen finishes whichever way the change and
 * the follow-up login end.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.EncryptAES;
import com.jaltatia.cloudrouter.util.InstallationId;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.TPCommonEditText;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;
import com.jaltatia.cloudrouter.widget.Validator;

import java.security.InvalidAlgorithmParameterException;

public class AccountModifyActivity extends TitleBarActivity implements View.OnClickListener {

    private TextView stepTextView;
    private TextView tipTextView;
    private TextView submitButton;
    private TextView forgetTextView;
    private View forgetLayout;
    private TPCommonEditTextCombine passwordInput;

    private String username;
    /**
     * Empty until verifyOldPassword or submitNewPassword copies the field text in; both values are
     * read later on the worker thread by the modify and login requests.
     */
    private String oldPassword = "";
    private String newPassword = "";
    /**
     * True while the old password is being asked for. onSetupData sets it true, and only a
     * matching verifyOldPassword turns it false, so the screen never goes back to the first step.
     */
    private boolean oldPasswordStep;

    /**
     * Launches the screen for the given account; onSetupData reads the name back from the same
     * "extra_username" key.
     */
    public static void start(Activity activity, String username) {
        Intent intent = new Intent(activity, AccountModifyActivity.class);
        intent.putExtra("extra_username", username);
        activity.startActivity(intent);
    }

    /**
     * The IME action and the real-time error flag are fixed at call time from oldPasswordStep,
     * which is why refreshStepUi calls this again after the step changes; the listeners read the
     * flag when they fire.
     */
    private void initLayout() {
        passwordInput = (TPCommonEditTextCombine) findViewById(R.id.account_modify_pwd_et);
        passwordInput.setStateIcons(R.drawable.lock_nor, R.drawable.lock_act, R.drawable.lock_err, R.drawable.device_add_password_show_off);
        passwordInput.setTextAndHint(null, R.string.account_please_input_old_pwd);
        passwordInput.getClearEditText().requestFocus();
        // Limits typing to the characters in the password_digit resource and keeps the text
        // masked.
        ViewUtils.setNumberKeyListener(passwordInput.getClearEditText(), getString(R.string.password_digit), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Caps input at cloud_password_max_len; setFilters replaces any filters the field already
        // had.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = CommonUtils.lengthInputFilter(getResources().getInteger(R.integer.cloud_password_max_len));
        passwordInput.getClearEditText().setFilters(filters);
        // Step one offers NEXT and hides live errors so a half-typed old password is not judged;
        // step two offers DONE and shows live errors.
        if (oldPasswordStep) {
            passwordInput.getClearEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
            passwordInput.setShowRealTimeErrorMsg(false);
        } else {
            passwordInput.getClearEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
            passwordInput.setShowRealTimeErrorMsg(true);
        }
        passwordInput.getClearEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard action mirrors the submit button: it runs the current step's action
                // only when the button is enabled, which is only while the field has text, and
                // otherwise just hides the keyboard; returning true consumes the action.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        if (submitButton.isEnabled()) {
                            submitNewPassword();
                        } else {
                            ViewUtils.hideSoftInput(AccountModifyActivity.this, passwordInput.getClearEditText());
                        }
                        return true;
                    case EditorInfo.IME_ACTION_NEXT:
                        if (submitButton.isEnabled()) {
                            verifyOldPassword();
                        } else {
                            ViewUtils.hideSoftInput(AccountModifyActivity.this, passwordInput.getClearEditText());
                        }
                        return true;
                }
                return false;
            }
        });
        // Extra look for state 2, which verifyOldPassword raises on a mismatch: in step one it
        // hides the under-hint and turns the underline and lock icon to the error style.
        passwordInput.addState(new TPCommonEditTextCombine.StateCallback() {
            @Override
            public void apply(Validator.ValidationResult result) {
                if (oldPasswordStep) {
                    passwordInput.getUnderHintTv().setVisibility(View.GONE);
                    passwordInput.getUnderLine().setBackgroundColor(ContextCompat.getColor(AccountModifyActivity.this, R.color.underline_edittext_underline_alert));
                    passwordInput.getLeftHintIv().setImageResource(R.drawable.lock_err);
                }
            }
        }, 2);
        passwordInput.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the submit button enabled only while the field has text, so neither the
                // click nor the keyboard path can submit an empty value.
                submitButton.setEnabled(!passwordInput.getText().isEmpty());
            }
        });
        passwordInput.setValidator(new Validator() {
            @Override
            public ValidationResult validate(TPCommonEditText editText, String input) {
                // Empty and too-short input return -1 with a message; input longer than the
                // maximum returns LEVEL_FULL with no message; anything else gets its level from
                // CommonUtils.passwordStrength. The strength bar is updated only in step two, so
                // the old password's strength is never shown.
                if (TextUtils.isEmpty(input)) {
                    return new ValidationResult(-1, getString(R.string.setting_password_err_empty));
                }
                if (input.length() < getResources().getInteger(R.integer.cloud_password_min_len)) {
                    if (!oldPasswordStep) {
                        passwordInput.setPasswordSecurityView(CommonUtils.LEVEL_INVALID);
                    }
                    return new ValidationResult(-1, getString(R.string.account_modify_password_too_short_hint));
                } else if (input.length() > getResources().getInteger(R.integer.cloud_password_max_len)) {
                    if (!oldPasswordStep) {
                        passwordInput.setPasswordSecurityView(CommonUtils.LEVEL_FULL);
                    }
                    return new ValidationResult(CommonUtils.LEVEL_FULL, null);
                } else {
                    int secure = CommonUtils.passwordStrength(input, 6, 10);
                    if (!oldPasswordStep) {
                        passwordInput.setPasswordSecurityView(secure);
                    }
                    return new ValidationResult(secure, null);
                }
            }
        });
    }

    /**
     * Called only from submitNewPassword after a successful change, which has just cleared the
     * stored access token. It logs in again with username and newPassword on the worker thread. On
     * success it stores the email, the token now held by getRouterComm, and the encrypted
     * password, then starts push and sets the cloud connection type. On failure it disables push,
     * clears the token and sends the stop broadcast.
     */
    private void bindViews() {
        final ProcessDialog dialog = ViewUtils.showLoadingDialog(this, getString(R.string.account_login));
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
                // 0 means success below. -1 skips the error dialog and toast, any other code shows
                // both, and every non-zero code takes the logged-out path.
                final int loginResult = CloudApi.loginAccount(username, newPassword, "WirelessRouter_AndroidPhone", InstallationId.getInstallationId());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (loginResult == 0) {
                            PreferenceHelper.setUserEmail(username);
                            // store access token
                            PreferenceHelper.setCloudAccessToken(MainApplication.getRouterComm().getToken());
                            // keep encrypted password
                            EncryptAES encryptAES = new EncryptAES();
                            try {
                                encryptAES.init();
                            } catch (InvalidAlgorithmParameterException e) {
                                e.printStackTrace();
                            }
                            PreferenceHelper.setCloudPassword(encryptAES.encrypt(newPassword));
                            MainApplication.startPushService(AccountModifyActivity.this);
                            MainApplication.setPushEnabled(true);
                            MainApplication.getRouterComm().setCloudConnectionType(1);
                            ToastUtil.showIconToast(R.drawable.toast_suc, R.string.account_modify_password_success);
                        } else {
                            if (loginResult != -1) {
                                MainApplication.showCustomDialog(AccountModifyActivity.this, loginResult);
                                Toast.makeText(AccountModifyActivity.this, CommonUtils.getErrorMessage(loginResult), Toast.LENGTH_SHORT).show();
                            }
                            MainApplication.setPushEnabled(false);
                            PreferenceHelper.clearCloudAccessToken();
                            MainApplication.sendStopServiceBroadcast();
                        }
                        // Reached on both branches, so the screen closes once the login attempt
                        // ends.
                        finish();
                    }
                });
            }
        };
        SingleThreadPool.getExecutor().execute(runnable);
    }

    /**
     * Second-step action: takes the field text as newPassword and rejects it locally if it is
     * shorter than cloud_password_min_len or if setCloudStringValue returns negative for it.
     * Otherwise it sends the change request with the verified oldPassword on the worker thread. An
     * early return leaves the user in step two with the error shown under the field.
     */
    private void submitNewPassword() {
        // Gives the button focus so the field loses it before the keyboard is hidden.
        submitButton.setFocusable(true);
        submitButton.requestFocusFromTouch();

        ViewUtils.hideSoftInput(this, passwordInput.getClearEditText());

        newPassword = passwordInput.getClearEditText().getText().toString();
        int minLen = getResources().getInteger(R.integer.cloud_password_min_len);
        if (newPassword.length() < minLen) {
            passwordInput.showError(getString(R.string.account_modify_password_too_short_hint), R.color.white);
            return;
        }
        // A negative return from setCloudStringValue is shown as a format error for the new
        // password, and no request is sent.
        if (MainApplication.getRouterComm().setCloudStringValue("modifyCloudPassword", "newCloudPassword", newPassword) < 0) {
            passwordInput.showError(getString(R.string.account_modify_password_format_error_hint), R.color.white);
            return;
        }
        passwordInput.hideUnderHint();

        final ProcessDialog dialog = ViewUtils.showLoadingDialog(activity, null);

        SingleInstanceDialog confirmDialog = ViewUtils.createTwoButtonDialog(activity);
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // The worker posts dialog.show() before the blocking request and dialog.dismiss()
                // after it, since dialogs must be touched on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
                // newPassword fills both new-password parameters of the request; 0 means success.
                final int result = CloudApi.modifyCloudPassword(username, oldPassword, newPassword, newPassword);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // On success, the old token is cleared and the stop broadcast is sent
                        // before the new encrypted password is stored and bindViews logs in again.
                        // On failure, a toast is shown and the screen closes.
                        if (result == 0) {
                            PreferenceHelper.clearCloudAccessToken();
                            MainApplication.sendStopServiceBroadcast();
                            // keep encrypted password
                            EncryptAES encryptAES = new EncryptAES();
                            try {
                                encryptAES.init();
                            } catch (InvalidAlgorithmParameterException e) {
                                e.printStackTrace();
                            }
                            PreferenceHelper.setCloudPassword(encryptAES.encrypt(newPassword));
                            bindViews();
                        } else {
                            ToastUtil.showIconToast(R.drawable.toast_error, R.string.account_modify_password_fail);
                            AccountModifyActivity.this.finish();
                        }
                    }
                });
            }
        };
        confirmDialog.setConfirmAction(runnable);
        SingleThreadPool.getExecutor().execute(runnable);
    }

    /**
     * First-step action: decrypts the stored cloud password with a fresh EncryptAES and compares
     * it with the typed text, with no network call. A match clears the field, moves to step two
     * and shows the keyboard. A mismatch shows a toast and raises state 2, so the error look
     * registered in initLayout applies.
     */
    private void verifyOldPassword() {
        submitButton.setFocusable(true);
        submitButton.requestFocusFromTouch();

        ViewUtils.hideSoftInput(this, passwordInput.getClearEditText());
        oldPassword = passwordInput.getClearEditText().getText().toString();
        EncryptAES encryptAESOld = new EncryptAES();
        try {
            encryptAESOld.init();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        // Calling equals on the typed text means a null decrypt result simply counts as a
        // mismatch.
        if (oldPassword.equals(encryptAESOld.decrypt(PreferenceHelper.getCloudPassword()))) {
            passwordInput.getClearEditText().setText("");
            // Must change before refreshStepUi so that initLayout picks DONE and live errors for
            // the new step.
            oldPasswordStep = false;
            refreshStepUi();
            passwordInput.getClearEditText().requestFocus();
            passwordInput.getClearEditText().setFocusable(true);
            passwordInput.hideUnderHint();
            ViewUtils.showSoftInput(this, passwordInput.getClearEditText());
        } else {
            Toast.makeText(this, R.string.account_modify_password_error, Toast.LENGTH_SHORT).show();
            passwordInput.notifyState(2, null);
        }
    }

    /**
     * Rebuilds the field through initLayout, then switches texts, hint, copy and paste rules and
     * the forgot-password link to match oldPasswordStep. Step one blocks long-click and paste;
     * step two allows long-click and paste but not copy. Called from onSetupViews and again once
     * the old password is verified.
     */
    private void refreshStepUi() {
        initLayout();
        if (!oldPasswordStep) {
            //第二个步骤，设置新的密码
            passwordInput.getClearEditText().setLongClickable(true);
            stepTextView.setText(getString(R.string.account_set_new_pwd));
            forgetLayout.setVisibility(View.GONE);
            passwordInput.getClearEditText().setText("");
            passwordInput.getClearEditText().setHint(getString(R.string.account_please_input_new_pwd));
            passwordInput.getClearEditText().setIsCopyable(false);
            passwordInput.getClearEditText().setIsPastable(true);
            tipTextView.setText(getString(R.string.account_set_pwd_tip));
            submitButton.setText(getString(R.string.account_finish));
        } else {
            //第一个步骤，输入旧密码
            passwordInput.getClearEditText().setLongClickable(false);
            stepTextView.setText(getString(R.string.account_input_old_pwd));
            passwordInput.getClearEditText().setHint(getString(R.string.account_please_input_old_pwd));
            passwordInput.getClearEditText().setIsCopyable(false);
            passwordInput.getClearEditText().setIsPastable(false);
            forgetLayout.setVisibility(View.VISIBLE);

        }
    }

    /**
     * 打开忘记密码界面
     */
    public void openForgetPassword(String accountID) {
        // CLEAR_TOP together with SINGLE_TOP brings an existing AccountForgetActivity in the task
        // to the front, closing screens above it, instead of stacking a new one.
        Intent intent = new Intent(this, AccountForgetActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_ACCOUNT_ID", accountID);
        startActivity(intent);
        overridePendingTransition(R.anim.view_bottom_in, R.anim.no_animation);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_account_modify);
    }

    @Override
    protected void onSetupData() {
        // Every launch starts in the old-password step. getStringExtra yields null when the intent
        // lacks the extra.
        oldPasswordStep = true;
        username = getIntent().getStringExtra("extra_username");
    }

    @Override
    public void onClick(View v) {
        // The submit button runs whichever step is active, and the back button hides the keyboard
        // before finishing. The three layout containers registered as click targets match no case,
        // so their clicks do nothing.
        switch (v.getId()) {
            case R.id.account_modify_forget_tv:
                //导向忘记密码的流程
                openForgetPassword(username);
                break;
            case R.id.account_modify_long_btn:
                if (oldPasswordStep) {
                    verifyOldPassword();
                } else {
                    submitNewPassword();
                }
                break;
            case R.id.btn_base_title_bar_left:
                ViewUtils.hideSoftInput(this, passwordInput.getClearEditText());
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSetupViews() {
        hideTitleLine();
        stepTextView = (TextView) findViewById(R.id.account_modify_step_tv);
        tipTextView = (TextView) findViewById(R.id.account_modify_tip_tv);
        submitButton = (TextView) findViewById(R.id.account_modify_long_btn);
        forgetTextView = (TextView) findViewById(R.id.account_modify_forget_tv);
        forgetLayout = findViewById(R.id.account_modify_forget_layout);

        getBackButton().setVisibility(View.VISIBLE);

        ViewUtils.setClickListeners(this, new View[]{
                getBackButton(),
                submitButton,
                forgetTextView,
                findViewById(R.id.account_modify_layout),
                findViewById(R.id.account_modify_scrollview),
                findViewById(R.id.account_modify_inner_layout)
        });
        // Builds step one's field and texts, then sets the button state from the field's current
        // text.
        refreshStepUi();
        submitButton.setEnabled(!passwordInput.getText().isEmpty());
    }
}
