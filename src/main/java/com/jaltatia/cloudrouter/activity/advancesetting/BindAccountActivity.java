/*
 * Signs the user in to a cloud account and then binds the router to that account, with links to
 * register or reset the password. The login button is enabled only while both fields are
 * non-empty. Pressing it, or any editor action on the password field, runs login(), which calls
 * CloudApi on the single-thread executor, stores the email, token and AES-encrypted password,
 * starts the push service and then chains into bindDevice(). Both network steps read the result
 * code the same way: 0 succeeds, -1 opens a two-button dialog whose confirm action reruns the same
 * request, and any other code goes to AppUtil.handleRspError with a toast fallback.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.activity.entrysection.AccountForgetActivity;
import com.jaltatia.cloudrouter.activity.entrysection.AccountRegisterActivity;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.entity.ErrorCodeRsp;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.EncryptAES;
import com.jaltatia.cloudrouter.util.InstallationId;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.Validator;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.RightResultDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.TPCommonEditText;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;

import java.security.InvalidAlgorithmParameterException;

public class BindAccountActivity extends TitleBarActivity implements View.OnClickListener {

    private static final String logTag = BindAccountActivity.class.getSimpleName();
    private TPCommonEditTextCombine accountInput;
    private TPCommonEditTextCombine passwordInput;
    private TextView forgetTextView;
    private TextView registerTextView;
    private TextView loginButton;
    /**
     * Both start as empty strings in onSetupData, and onSetupViews prefills the inputs from them.
     */
    private String savedPassword;
    private String savedAccount;
    /**
     * Copied from the "fromplugin" intent extra, which defaults to 0 when absent. It decides the
     * follow-up in showBindSuccess and is forwarded to AccountForgetActivity.
     */
    private int fromPlugin = 0;

    private void onBackClick() {
        onBackPressed();
    }

    /**
     * The forget link opens AccountForgetActivity through bindViews(), which also forwards
     * fromPlugin.
     */
    private void onForgetClick() {
        bindViews();
    }

    /**
     * The register link opens AccountRegisterActivity through initLayout().
     */
    private void onRegisterClick() {
        initLayout();
    }

    /**
     * Posts everything to the UI thread, so it can be called from any thread. The result dialog
     * stays for 3000 ms, then runs the follow-up, which always ends by finishing this activity.
     */
    private void showBindSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RightResultDialog dialog = new RightResultDialog(context);
                dialog.getResultText().setText(R.string.action_result_bind_right);
                dialog.showThenRun(3000, new Runnable() {
                    @Override
                    public void run() {
                        // When opened without "fromplugin" (default 0), the app restarts only if
                        // it is in cloud-login mode. Otherwise the caller is told to refresh
                        // through webNeedsReload.
                        if (fromPlugin == 0) {
                            if (MainApplication.isCloudLogin()) {
                                AppUtil.restartInitAppType8(activity);
                            }
                        } else {
                            MainApplication.webNeedsReload = true;
                        }
                        BindAccountActivity.this.finish();

                    }
                });
            }
        });
    }

    /**
     * Second step, reached only after a successful login. It sends the typed account and password
     * to the router through RouterSettingsApi.bindCloudAccount on the single-thread executor, then
     * turns the returned code into success, a retry dialog or an error message.
     */
    private void bindDevice() {
        final ProcessDialog bindDeviceDialog = ViewUtils.showLoadingDialog(this, this.getString(R.string.device_binding));

        bindDeviceDialog.show();
        // Created before the Runnable so that the same Runnable can be registered as its confirm
        // action; confirming reruns the whole bind.
        final SingleInstanceDialog errorTipDialog = ViewUtils.createTwoButtonDialog(activity);
        final Runnable action = new Runnable() {
            @Override
            public void run() {
                // Shows the loading dialog again on every run, so a retry from the error dialog,
                // made after the first dismiss, still shows progress.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bindDeviceDialog.show();
                    }
                });
                // Reads the field texts each time the action runs, so a retry sends whatever is
                // typed at that moment.
                int result = RouterSettingsApi.bindCloudAccount(accountInput.getText(), passwordInput.getText());

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bindDeviceDialog.dismiss();
                        // 0 means bound. -1 opens the retry dialog. Any other code first goes to
                        // handleRspError, and a generic toast from CommonUtils.getErrorMessage
                        // appears only if that call returns false.
                        if (result == 0) {
                            showBindSuccess();
                        } else {
                            if (result == -1) {
                                errorTipDialog.show();
                            } else {
                                ErrorCodeRsp rsp = new ErrorCodeRsp();
                                rsp.error_code = result;
                                if (!AppUtil.handleRspError(BindAccountActivity.this, rsp)) {
                                    ToastUtil.showErrorToast(CommonUtils.getErrorMessage(result));
                                }
                            }
                        }
                    }
                });
            }
        };
        // Registering the confirm action before execute puts the retry path in place before the
        // first attempt can fail.
        errorTipDialog.setConfirmAction(action);
        SingleThreadPool.getExecutor().execute(action);
    }

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_account_login);
    }

    @Override
    protected void onSetupViews() {
        initAccountInput();
        initPasswordInput();
        forgetTextView = (TextView) findViewById(R.id.account_login_forget_tv);
        loginButton = (TextView) findViewById(R.id.account_login_login_tv);
        registerTextView = (TextView) findViewById(R.id.account_login_register_tv);
        TextView alertView = (TextView) findViewById(R.id.account_login_alert_tv);

        getBackButton().setVisibility(View.VISIBLE);
        hideTitleLine();
        // The three container layouts are also routed to onClick, but it has no case for their
        // ids, so taps on them do nothing.
        ViewUtils.setClickListeners(this, new View[]{forgetTextView, loginButton, registerTextView, getBackButton(),
                findViewById(R.id.account_login_layout), findViewById(R.id.account_login_scrollview),
                findViewById(R.id.account_login_inner_layout)});
        // savedPassword and savedAccount must be non-null here; onSetupData sets both to "" so
        // that these equals calls cannot throw.
        if (!savedPassword.equals("") && !savedAccount.equals("")) {
            accountInput.setText(savedAccount);
            accountInput.getClearEditText().setSelection(savedAccount.length());
            passwordInput.getClearEditText().setText(savedPassword);
        } else if (!savedAccount.equals("")) {
            accountInput.setText(savedAccount);
            accountInput.getClearEditText().setSelection(savedAccount.length());
        }
        // Same rule as the two text listeners: login needs both fields non-empty.
        loginButton.setEnabled(!accountInput.getText().isEmpty() && !passwordInput.getText().isEmpty());

        // Runs after the saved-value prefill, so a stored user email overrides the account field,
        // with the cursor moved to its end.
        if (!TextUtils.isEmpty(PreferenceHelper.getUserEmail())) {
            accountInput.setText(PreferenceHelper.getUserEmail());
            accountInput.getClearEditText().setSelection(PreferenceHelper.getUserEmail().length());
        }
    }

    private void initAccountInput() {
        accountInput = (TPCommonEditTextCombine) findViewById(R.id.account_login_id_autotv);
        accountInput.requestFocusFromTouch();
        accountInput.setStateIcons(R.drawable.user_nor, R.drawable.user_act, R.drawable.user_err, 0);
        accountInput.getClearEditText().setHint(R.string.account_bind_id_hint);
        accountInput.getClearEditText().setHintTextColor(ContextCompat.getColor(this, R.color.text_black_28));
        accountInput.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                loginButton.setEnabled(!accountInput.getText().isEmpty() && !passwordInput.getText().isEmpty());
            }
        });

        // Registers a callback under state key 2 that paints the underline in the alert colour and
        // swaps in the error icon.
        accountInput.addState(new TPCommonEditTextCombine.StateCallback() {
            @Override
            public void apply(Validator.ValidationResult result) {
                accountInput.getUnderLine().setBackgroundColor(ContextCompat.getColor(context, R.color.underline_edittext_underline_alert));
                accountInput.getLeftHintIv().setImageResource(R.drawable.user_err);
            }
        }, 2);
        // IME_ACTION_NEXT together with the listener below moves focus to the password field and
        // places the cursor after its existing text.
        accountInput.getClearEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        accountInput.setEditorActionListener(new TPCommonEditTextCombine.EditorActionListener() {
            @Override
            public void onEditorAction2(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    passwordInput.getClearEditText().requestFocus();
                    passwordInput.getClearEditText().setSelection(passwordInput.getText().length());
                }
            }
        });
        accountInput.setFocusable(true);
        accountInput.setFocusableInTouchMode(true);
    }

    private void initPasswordInput() {
        passwordInput = (TPCommonEditTextCombine) findViewById(R.id.account_login_pwd_et);
        passwordInput.setStateIcons(R.drawable.lock_nor, R.drawable.lock_act, R.drawable.lock_err, R.drawable.device_add_password_show_off);
        passwordInput.setPasswordText((String) null, R.string.account_password_hint);

        LayoutParams layoutParams = passwordInput.getLeftHintTv().getLayoutParams();
        // Fixes the left label width at 84 dp, converted to pixels for the screen density.
        layoutParams.width = ViewUtils.dpToPx(this, 84.0F);

        // Reacts to any editor action, since actionId is not checked. It submits through login()
        // when the button is enabled and otherwise only hides the keyboard.
        passwordInput.setEditorActionListener(new TPCommonEditTextCombine.EditorActionListener() {
            @Override
            public void onEditorAction2(TextView view, int actionId, KeyEvent event) {
                loginButton.setClickable(true);
                loginButton.requestFocusFromTouch();
                if (loginButton.isEnabled()) {
                    login();
                } else {
                    ViewUtils.hideSoftInput(BindAccountActivity.this, view);
                }
            }
        });
        passwordInput.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                loginButton.setEnabled(!accountInput.getText().isEmpty() && !passwordInput.getText().isEmpty());
            }
        });
    }

    /**
     * First step: authenticates against the cloud on the single-thread executor, using the typed
     * credentials, a fixed client type string and the installation id.
     */
    private void login() {
        final ProcessDialog loginDialog = ViewUtils.showLoadingDialog(this, this.getString(R.string.account_login));

        final SingleInstanceDialog errorTipDialog = ViewUtils.createTwoButtonDialog(activity);

        final Runnable action = new Runnable() {
            @Override
            public void run() {
                // The loading dialog is shown from inside the action, so each retry through the
                // error dialog shows it again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginDialog.show();
                    }
                });

                final int result = CloudApi.loginAccount(accountInput.getText(), passwordInput.getText(), "WirelessRouter_AndroidPhone", InstallationId
                        .getInstallationId
                                ());

                runOnUiThread(new Runnable()

                {
                    @Override
                    public void run() {
                        loginDialog.dismiss();
                        // On success the email and the token held by the router communicator are
                        // saved first. The password is then AES-encrypted and stored, push is
                        // started, and bindDevice begins. This is the only call site of
                        // bindDevice, so a bind is never attempted without a successful login.
                        if (result == 0) {
                            PreferenceHelper.setUserEmail(accountInput.getText());
                            PreferenceHelper.setCloudAccessToken(MainApplication.getRouterComm().getToken());
                            EncryptAES a = new EncryptAES();
                            // An init failure is only printed, and the flow continues to encrypt
                            // and store the password.
                            try {
                                a.init();
                            } catch (InvalidAlgorithmParameterException e) {
                                e.printStackTrace();
                            }

                            PreferenceHelper.setCloudPassword(
                                    a.encrypt(passwordInput.getText()));
                            MainApplication.startPushService(BindAccountActivity.this);
                            bindDevice();

                        } else {
                            if (result == -1) {
                                errorTipDialog.show();
                            } else {
                                ErrorCodeRsp rsp = new ErrorCodeRsp();
                                rsp.error_code = result;
                                if (!AppUtil.handleRspError(BindAccountActivity.this, rsp)) {
                                    ToastUtil.showErrorToast(CommonUtils.getErrorMessage(result));
                                }
                            }
                        }
                    }
                });
            }
        };
        errorTipDialog.

                setConfirmAction(action);

        SingleThreadPool.getExecutor().

                execute(action);
    }


    @Override
    protected void onResume()

    {
        super.onResume();

    }

    @Override
    public void onBackPressed()

    {
        super.onBackPressed();

    }

    @Override
    protected void onSetupData()

    {
        savedPassword = "";
        savedAccount = "";
        // Supplies the empty-string defaults that onSetupViews depends on.
        fromPlugin = this.getIntent().getIntExtra("fromplugin", 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)

    {
        // Whatever the request or result code, coming back from another activity clears the
        // password field.
        super.onActivityResult(requestCode, resultCode, data);
        passwordInput.getClearEditText().setText("");
    }

    @Override
    public void onClick(View v)

    {
        // Both title-bar buttons go back. Ids without a case, such as the container layouts, are
        // ignored.
        switch (v.getId()) {
            case R.id.account_login_login_tv:
                login();
                break;
            case R.id.account_login_register_tv:
                onRegisterClick();
                break;
            case R.id.account_login_forget_tv:
                onForgetClick();
                break;
            case R.id.btn_base_title_bar_left:
            case R.id.btn_base_title_bar_right:
                onBackClick();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)

    {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden when the window opens, even though the account field
        // requests focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    @Override
    protected void onRestart()

    {
        super.onRestart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtil.verboseWithTag(logTag, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    /**
     * Opens registration with extra_need_to_bind_device and extra_from_bind_account set to true.
     * The new screen slides in from the bottom, and this one has no exit animation.
     */
    public void initLayout() {
        Intent intent = new Intent(this, AccountRegisterActivity.class);
        intent.putExtra("extra_need_to_bind_device", true);
        intent.putExtra("extra_from_bind_account", true);
        startActivity(intent);
        overridePendingTransition(R.anim.view_bottom_in, R.anim.no_animation);

    }

    /**
     * Same launch pattern as initLayout, but to AccountForgetActivity. It also forwards
     * fromPlugin, so that screen gets the value this one was opened with.
     */
    public void bindViews() {

        Intent intent = new Intent(this, AccountForgetActivity.class);
        intent.putExtra("fromplugin", fromPlugin);
        intent.putExtra("extra_need_to_bind_device", true);
        intent.putExtra("extra_from_bind_account", true);
        startActivity(intent);
        overridePendingTransition(R.anim.view_bottom_in, R.anim.no_animation);
    }
}
