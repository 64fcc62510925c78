/*
 * Runs the first-time admin password step of router setup. The user enters a password, plus a
 * username in some connect modes and a confirmation on SMB devices. Each text change re-runs
 * isInputValid and checkPassword; checkPassword both sends the value through RouterComm and
 * applies local length limits, and its result drives the error display, the strength indicator and
 * the enabled state of the confirm button. submitPassword validates again and then calls
 * RouterSettingsApi on SingleThreadPool. It posts the outcome back to the UI thread, where a
 * success stores auto-login preferences and sends message 1 to the handler. bindViews then applies
 * the requested work mode and moves on to the WAN-mode screen, the repeater setup page, or a timed
 * reboot wait followed by InitAppActivity.
 */
package com.jaltatia.cloudrouter.activity.initsetting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.advancesetting.AboutActivity;
import com.jaltatia.cloudrouter.activity.basesection.InitAppActivity;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.activity.entrysection.LoginAdminActivity;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.ActivityHandler;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.TPCommonEditText;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;
import com.jaltatia.cloudrouter.widget.Validator;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.reactnative.componententry.TPRctRepeaterSetupActivity;
import com.jaltatia.slpservicejni.RouterApi.RouterComm;
import com.jaltatia.slpservicejni.RouterEntity.IntValueWrapperEntity;

/**
 * 管理员密码设置
 */
public class SettingAdminPasswordActivity extends TitleBarActivity implements View.OnClickListener {

    /**
     * Combined input widgets. usernameInput is hidden when connectMode is 0, and
     * confirmPasswordInput is shown only for SMB devices, so validation checks their visibility
     * before reading them.
     */
    private TPCommonEditTextCombine usernameInput, passwordInput, confirmPasswordInput;
    private TextView deviceNameView, autoLoginCheckBox, titleView, confirmButton;

    /**
     * Obtained in onSetupData and set to null in onDestroy. checkPassword and checkUsername use it
     * on every text change, so neither may run after destruction.
     */
    private RouterComm routerApi;
    private RouterDevice deviceInfo;
    private WarningDialog notSupportDialog;
    private WarningDialog autoLoginDialog;
    private Activity activity2;
    /**
     * Work mode passed in the "work_mode" extra. The default of -1, like 0, makes bindViews skip
     * the router call and go straight to the WAN-mode screen.
     */
    private int workMode;
    /**
     * Upper bound applied to the password field in onSetupViews: 31 for SMB devices, otherwise one
     * of two integer resources chosen by connectMode.
     */
    private int maxPasswordLength;
    /**
     * Set from the "mesh_without_button" extra. When true, the mesh layout and its button are
     * shown and the keyboard is not opened automatically.
     */
    private boolean meshWithoutButton;
    /**
     * True only when the current device's deviceVersion is 18 or 19. It switches the minimum
     * password length to 5, caps password and username at 31 characters, shows the confirm field
     * and changes the title.
     */
    private boolean isSmbDevice;
    private View meshLayout, meshButton;

    /**
     * Captured on the UI thread in submitPassword and read later by the background runnable that
     * sends them to the router.
     */
    private String username;
    private String password;

    /**
     * Receives results from background work. What 1 comes from a successful password submit; what
     * 2 carries the reboot wait time in milliseconds in arg1.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new ActivityHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            // Case 1 continues to the work-mode step. Case 2 shows the reboot wait and then
            // returns to InitAppActivity. Any other value is ignored.
            switch (msg.what) {
                case 1:
                    bindViews();
                    break;
                case 2:
                    waitThenGoToInit(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Keeps a reference to this activity for the anonymous runnables and the dialog helpers, which
     * post to the UI thread through it.
     */
    public SettingAdminPasswordActivity() {
        this.activity2 = this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On each touch-down, hides the soft keyboard when the touch falls outside the currently
        // focused view, as decided by ViewUtils.isTouchOutside.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (ViewUtils.isTouchOutside(v, event)) {
                ViewUtils.hideKeyboard(v.getWindowToken(), imm);
            }
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onContentViewReady(View v) {
        super.onContentViewReady(v);
        // Looks up every view that onSetupViews and the init*View helpers later configure, so
        // those helpers need this method to have run first.
        deviceNameView = findViewById(R.id.account_admin_set_pwd_device_name_tv);
        usernameInput = findViewById(R.id.account_admin_set_pwd_user_name_et);
        passwordInput = findViewById(R.id.account_admin_set_pwd_et);
        confirmPasswordInput = findViewById(R.id.account_admin_confirm_pwd_et);
        confirmButton = findViewById(R.id.account_admin_confirm_tv);
        autoLoginCheckBox = findViewById(R.id.auto_login_check_box);
        meshLayout = findViewById(R.id.layout_mesh);
        meshButton = findViewById(R.id.btn_mesh);
        titleView = findViewById(R.id.account_admin_title);
    }

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_setting_admin_password);
    }

    @Override
    protected void onSetupData() {
        super.onSetupData();
        routerApi = MainApplication.getRouterComm();
        deviceInfo = MainApplication.deviceManager.getCurrentDevice();
        // A missing extra leaves -1, which bindViews treats like mode 0.
        workMode = getIntent().getIntExtra("work_mode", -1);
    }

    @Override
    public void onBackPressed() {
        // Skips the default back handling. It returns to InitAppActivity with login type 10, using
        // FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an existing InitAppActivity
        // instance, and slides this screen out downward.
        goToInitApp();
        overridePendingTransition(R.anim.no_animation, R.anim.view_bottom_out);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.account_admin_confirm_tv:
                submitPassword();
                break;
            case R.id.btn_mesh:
                Intent it = new Intent(this, TPRctRepeaterSetupActivity.class);
                it.putExtra("extra_entry_page", 2);
                startActivity(it);
                break;
            case R.id.auto_login_check_box:
                // A selected box is cleared at once, but selecting it goes through the
                // confirmation dialog, whose OK button is the only thing that sets it selected.
                if (autoLoginCheckBox.isSelected()) {
                    autoLoginCheckBox.setSelected(false);
                    return;
                } else {
                    showAutoLoginDialog();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the router reference and closes the not-supported dialog if it is open, so it
        // does not outlive the window.
        routerApi = null;
        if (notSupportDialog != null && notSupportDialog.isShowing()) {
            notSupportDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume: if the current device's session key is not allowed by
        // MainApplication, the not-supported dialog is shown.
        if (deviceInfo != null && !MainApplication.isAllowed(deviceInfo.sessionKey)) {
            showNotSupportDialog();
        }
    }

    @Override
    protected void onSetupViews() {
        hideTitleLine();
        getLeftButton().setVisibility(View.VISIBLE);
        getLeftButton().setText(R.string.common_cancel);
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Uses the device alias when a current device exists, otherwise the router model stored in
        // preferences, defaulting to an empty string.
        deviceNameView.setText(getString(R.string.account_admin_router_model, deviceInfo != null ? deviceInfo.getAlias() : PreferenceHelper.getRouterModel("")));
        meshWithoutButton = getIntent().getBooleanExtra("mesh_without_button", false);
        // The mesh button is wired only when its layout is made visible.
        if (meshWithoutButton) {
            meshLayout.setVisibility(View.VISIBLE);
            meshButton.setOnClickListener(this);
        }

        // Reads the current device again into a local variable that shadows the field, only to
        // work out isSmbDevice.
        RouterDevice deviceInfo = MainApplication.deviceManager.getCurrentDevice();
        if (deviceInfo != null) {
            // isSmbDevice must be set before initConfirmPasswordView runs below, because that
            // method decides the confirm field's visibility from it when called.
            isSmbDevice = deviceInfo.deviceVersion == 18 || deviceInfo.deviceVersion == 19;
        }
        if (isSmbDevice) {
            titleView.setText(R.string.account_admin_set_admin);
        }

        // 设置步骤：用户名 -> 密码 -> 再次输入密码
        initUsernameView();

        initPasswordView();

        initConfirmPasswordView();

        if (!meshWithoutButton) {
            // After 500 ms, opens the keyboard on the username field if it is visible, otherwise
            // on the password field.
            AppUtil.showSoftInputDelayed((usernameInput.getVisibility() == View.VISIBLE ? usernameInput : passwordInput).getClearEditText(), 500L);
        }

        // Example: on an SMB device the limit is 31. Otherwise connectMode 0 uses
        // admin_password_max_len and any other mode uses admin_password_max_len_operator.
        maxPasswordLength = isSmbDevice ? 31 : (MainApplication.connectMode == 0 ?
                getResources().getInteger(R.integer.admin_password_max_len)
                : getResources().getInteger(R.integer.admin_password_max_len_operator));
        // setFilters replaces the whole filter array, so the password filter set in
        // initPasswordView no longer applies to this field; only the length limit does.
        passwordInput.getClearEditText().setFilters(new InputFilter[]{CommonUtils.lengthInputFilter(maxPasswordLength)});
        // Starts disabled; the text-change listeners enable it once isInputValid returns true.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(this);
        autoLoginCheckBox.setOnClickListener(this);
    }

    /**
     * Opens the WAN-mode setup screen and finishes this one so back navigation does not return
     * here.
     */
    public void initLayout() {
        startActivity(new Intent(this, SettingWanModeActivity.class));
        finish();
    }

    public void bindViews() {
        // Called from the handler after a successful submit. Modes below 1 need no router change,
        // so the flow goes straight to the WAN-mode screen.
        if (workMode < 0 || workMode == 0) {
            initLayout();
        } else {
            final ProcessDialog dialog = ViewUtils.showLoadingDialog(activity2, getString(R.string.setting_work_mode));
            Runnable t = new Runnable() {
                @Override
                public void run() {
                    showDialog2(dialog);
                    // Runs on the executor thread. A return of 0 means the router accepted the
                    // mode, and only then is the cached device updated.
                    int ret = RouterSettingsApi.setSysWorkMode(workMode);
                    if (ret == 0) {
                        deviceInfo.setWorkMode(workMode);
                        if (workMode == 1) {
                            // For mode 1, the router's system wait_time value decides the next
                            // step. A positive value means waiting before going back to
                            // InitAppActivity; an error or a zero value opens the repeater setup
                            // page 1 instead.
                            IntValueWrapperEntity obj = MainApplication.getRouterComm().getSlpIntValue("system", "null", "wait_time");
                            if (obj != null && obj.getErrorCode() >= 0 && obj.getIntValue() > 0) {
                                Message msg = new Message();
                                msg.what = 2;
                                // Converts seconds to milliseconds for the delayed post. Example:
                                // a wait_time of 45 gives arg1 = 45000.
                                msg.arg1 = obj.getIntValue() * 1000;
                                handler.sendMessage(msg);
                            } else {
                                Intent it = new Intent(SettingAdminPasswordActivity.this, TPRctRepeaterSetupActivity.class);
                                it.putExtra("extra_entry_page", 1);
                                startActivity(it);
                            }
                        } else {
                            initLayout();
                        }
                    } else {
                        // On failure the error text is derived from the return code; the loading
                        // dialog is still dismissed below in every branch.
                        ToastUtil.showToast(CommonUtils.getErrorMessage(ret));
                    }
                    dismissDialog2(dialog);
                }
            };
            SingleThreadPool.getExecutor().execute(t);
        }
    }

    private void showAutoLoginDialog() {
        // Built once and reused. Cancel only closes it; OK closes it and marks the auto-login box
        // selected.
        if (autoLoginDialog == null) {
            autoLoginDialog = new WarningDialog(this);
            autoLoginDialog.setButtonMode(2);
            autoLoginDialog.setTitleText(R.string.router_admin_login_auto_login);
            autoLoginDialog.setContentText(R.string.router_admin_login_auto_login_dialog_content);
            autoLoginDialog.setCancelable(true);
            autoLoginDialog.getLeftButton().setText(R.string.common_cancel);
            autoLoginDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    autoLoginDialog.dismiss();
                }
            });
            autoLoginDialog.getRightButton().setTextColor(getResources().getColor(R.color.color_dialog_normal));
            autoLoginDialog.getRightButton().setText(R.string.common_ok);
            autoLoginDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    autoLoginDialog.dismiss();
                    autoLoginCheckBox.setSelected(true);
                }
            });
        }
        autoLoginDialog.show();
    }

    private void showNotSupportDialog() {
        // Skips scheduling when the dialog already exists and is showing, so repeated resumes do
        // not stack it.
        if (notSupportDialog == null || !notSupportDialog.isShowing()) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Built lazily on the UI thread. The left button restarts the init flow with
                    // type 10 and the right button opens AboutActivity; both close the dialog
                    // first.
                    if (notSupportDialog == null) {
                        notSupportDialog = new WarningDialog(SettingAdminPasswordActivity.this);
                        notSupportDialog.setTitleText(R.string.app_not_support_dialog_content);
                        notSupportDialog.setButtonMode(2);
                        notSupportDialog.getLeftButton().setText(R.string.app_not_support_dialog_left_button);
                        notSupportDialog.getRightButton().setText(R.string.app_not_support_dialog_right_button);
                        notSupportDialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
                            @Override
                            public void onClick(View v) {
                                notSupportDialog.dismiss();
                                if (v.getId() == notSupportDialog.getLeftButton().getId()) {
                                    AppUtil.restartInitAppType10(SettingAdminPasswordActivity.this);
                                } else {
                                    AppUtil.startActivity(SettingAdminPasswordActivity.this, AboutActivity.class);
                                }
                            }
                        });
                    }
                    notSupportDialog.show();
                }
            });
        }
    }

    /**
     * Posts the dismiss to the UI thread so background runnables can call this directly.
     */
    private void dismissDialog2(final ProcessDialog dialog) {
        this.activity2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Same as dismissDialog2 but shows the dialog; used from the executor thread and from
     * waitThenGoToInit.
     */
    private void showDialog2(final ProcessDialog dialog) {
        this.activity2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    /**
     * Decides whether the confirm button is enabled. The do-while(false) block lets the password
     * and confirm checks exit early with break. A visible username with an error also marks the
     * result invalid but does not stop the later checks.
     */
    private boolean isInputValid() {
        boolean valid = true;
        do {
            // checkUsername returns null when the name is acceptable, so any non-null result means
            // invalid.
            if (usernameInput.getVisibility() == View.VISIBLE && checkUsername(usernameInput.getText()) != null) {
                valid = false;
            }
            if (checkPassword(passwordInput.getText()).code < 0) {
                valid = false;
                break;
            }
            if (confirmPasswordInput.getVisibility() == View.VISIBLE && !passwordInput.getText().equals(confirmPasswordInput.getText())) {
                valid = false;
                break;
            }
        } while (false);
        return valid;
    }

    /**
     * Sends the candidate password to the router API first. A non-negative return is treated as a
     * strength level, which the text listener maps as 1 weak, 2 medium and 3 strong.
     */
    private Validator.ValidationResult checkPassword(String password) {
        int code = routerApi.setSlpStringValue("set_password", "null", "password", password);
        // Local length rules override the router code. A non-SMB password under 6 characters gives
        // -15, and an SMB password over 31 gives -16. For example, a 5-character non-SMB password
        // returns -15 whatever the router said. The SMB minimum is not checked here.
        if (!isSmbDevice && password.length() < 6) {
            code = -15;
        } else if (isSmbDevice && password.length() > 31) {
            code = -16;
        }
        // For a negative code the message starts as the router's last error text and is replaced
        // by a fixed length message for -15 or -16. A success returns an empty message.
        if (code < 0) {
            String message = routerApi.getLastErrorMessage();
            if (code == -15) {
                message = isSmbDevice ? "密码长度不足，请输入5-31位字符" : "密码长度不足，请输入6-32位字符";
            } else if (code == -16) {
                message = isSmbDevice ? "密码最多输入31位字符" : "密码最多输入32位字符";
            }
            return new Validator.ValidationResult(code, message);
        }
        return new Validator.ValidationResult(code, "");
    }

    /**
     * Returns null when valid and a result object only on error, the opposite convention from
     * checkPassword, which always returns an object.
     */
    private Validator.ValidationResult checkUsername(String username) {
        int code = 0;
        code = routerApi.setSlpStringValue("set_password", "null", "username", username);
        // SMB devices get a local 31-character cap that overrides the router code with -16.
        if (isSmbDevice && username.length() > 31) {
            code = -16;
        }
        if (code < 0) {
            String message = routerApi.getLastErrorMessage();
            if (code == -15) {
                message = isSmbDevice ? "请输入1-31位字符" : "请输入1-32位字符";
            } else if (code == -16) {
                message = isSmbDevice ? "用户名最多输入31位字符" : "用户名最多输入32位字符";
            }
            return new Validator.ValidationResult(code, message);
        }
        return null;
    }

    /**
     * Runs on the UI thread from the handler. It shows the reboot loading dialog and, after the
     * given number of milliseconds, dismisses it and returns to InitAppActivity.
     */
    private void waitThenGoToInit(final int i) {
        final ProcessDialog dialog = ViewUtils.showLoadingDialog(this.activity2, this.getString(R.string.setting_work_mode_reboot));
        this.showDialog2(dialog);
        // The Handler is created on the calling thread, the main thread here, so the delayed
        // runnable runs there too.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissDialog2(dialog);
                goToInitApp();
            }
        }, i);
    }

    /**
     * All checks run before returning so that every field can show its own error at once. The
     * do-while(false) wraps the whole flow, but only the explicit return leaves it early.
     */
    private void submitPassword() {
        password = passwordInput.getText();
        boolean valid = true;
        do {
            if (confirmPasswordInput.getVisibility() == View.VISIBLE && !password.equals(confirmPasswordInput.getText())) {
                confirmPasswordInput.showError(getString(R.string.password_not_match), R.color.white);
                valid = false;
            }
            // The code from checkPassword is both the error indicator and the strength level that
            // is later sent with the new password.
            Validator.ValidationResult ret = checkPassword(passwordInput.getText());
            int level = ret.code;
            if (level < 0) {
                passwordInput.showError(ret.message, R.color.white);
                valid = false;
            }
            // A positive strength is written to the router as level minus one, for example 3
            // becomes 2. This happens even if another field failed validation.
            if (level > 0) {
                routerApi.setSlpIntValue("set_password", "null", "level", level - 1);
            }

            // The username is read and checked only in connect mode 2, even when the field is
            // visible in other modes.
            if (MainApplication.connectMode == 2) {
                username = usernameInput.getText();
                Validator.ValidationResult usernameRet = checkUsername(username);
                if (usernameRet != null) {
                    usernameInput.showError(usernameRet.message, R.color.white);
                    valid = false;
                }
            }
            if (!valid) {
                return;
            }

            final ProcessDialog dialog = ViewUtils.showLoadingDialog(activity2, null);
            // The same runnable is registered as the two-button dialog's confirm action and is
            // also started on the executor right away.
            SingleInstanceDialog twoBtnDialog = ViewUtils.createTwoButtonDialog(activity2);
            final int finalLevel = level;
            Runnable t = new Runnable() {
                @Override
                public void run() {
                    showDialog2(dialog);
                    int ret;
                    // Mode 2 sends username, password and level; other modes send only password
                    // and level. Both calls run off the UI thread.
                    if (MainApplication.connectMode == 2) {
                        ret = RouterSettingsApi.setPasswordWithCredentials(username, password, finalLevel);
                    } else {
                        ret = RouterSettingsApi.setPasswordWithLevel(password, finalLevel);
                    }
                    final int finalRet = ret;
                    dismissDialog2(dialog);
                    activity2.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A result of 0 disables push, resets the cloud connection type to 0
                            // and saves the router's current token under a fixed preference name,
                            // all before the auto-login settings are stored.
                            if (finalRet == 0) {
                                MainApplication.setPushEnabled(false);
                                MainApplication.getRouterComm().setCloudConnectionType(0);
                                PreferenceHelper.saveAccessToken("com_jaltatia_preference_router",
                                        MainApplication.getRouterComm().getToken());
                                // Auto-login data is kept under keys prefixed with the device MAC.
                                // When unchecked, the flag is set false and the stored password,
                                // and the username in mode 2, are cleared to null.
                                if (autoLoginCheckBox.isSelected()) {
                                    PreferenceHelper.setRouterBoolean(deviceInfo.mac + "autoLogin", true);
                                    PreferenceHelper.setRouterString(deviceInfo.mac + "password", passwordInput.getText());
                                    if (MainApplication.connectMode == 2) {
                                        PreferenceHelper.putRouterString2(deviceInfo.mac + "username", username);
                                    }
                                } else {
                                    PreferenceHelper.setRouterBoolean(deviceInfo.mac + "autoLogin", false);
                                    PreferenceHelper.setRouterString(deviceInfo.mac + "password", null);
                                    if (MainApplication.connectMode == 2) {
                                        PreferenceHelper.putRouterString2(deviceInfo.mac + "username", null);
                                    }
                                }
                                // Passes control to bindViews through the handler's case 1.
                                handler.sendEmptyMessage(1);
                            } else {
                                String error;
                                // -1 is shown as a connection error. -50932 shows a one-button
                                // dialog that leads to the admin login screen and finishes this
                                // one. Any other code is turned into text by CommonUtils.
                                if (finalRet == -1) {
                                    error = getString(R.string.router_connect_error);
                                } else if (finalRet == -50932) {
                                    final com.jaltatia.cloudrouter.widget.WarningDialog dialog = new com.jaltatia.cloudrouter.widget.WarningDialog(SettingAdminPasswordActivity.this);
                                    dialog.setTitleText(R.string.setting_admin_password_has_been_set);
                                    dialog.setButtonMode(1);
                                    dialog.getMiddleButton().setText(R.string.dialog_known);
                                    dialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                            goToLoginAdmin();
                                            finish();
                                        }
                                    });
                                    dialog.show();
                                    return;
                                } else {
                                    error = CommonUtils.getErrorMessage(finalRet);
                                }
                                ToastUtil.showToast(error);
                            }
                        }
                    });
                }
            };
            twoBtnDialog.setConfirmAction(t);
            SingleThreadPool.getExecutor().execute(t);
        } while (false);
    }

    /**
     * Opens the admin login with login type 2 and the router MAC stored in preferences, defaulting
     * to an empty string.
     */
    private void goToLoginAdmin() {
        Intent intent = new Intent(SettingAdminPasswordActivity.this, LoginAdminActivity.class);
        intent.putExtra("extra_login_type", 2);
        intent.putExtra("extra_router_mac", PreferenceHelper.getRouterMac(""));
        startActivity(intent);
        overridePendingTransition(R.anim.view_bottom_in, R.anim.no_animation);
    }

    private void goToInitApp() {
        Intent it = new Intent(this, InitAppActivity.class);
        it.putExtra("extra_login_type", 10);
        // CLEAR_TOP reuses an existing InitAppActivity in the task and removes the activities
        // above it instead of stacking a new copy.
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
    }

    /**
     * Sets up the confirm field: its icons, an error callback for state 2, the allowed-character
     * listener, a length filter from admin_password_max_len, the editor action and a mismatch
     * validator.
     */
    private void initConfirmPasswordView() {
        confirmPasswordInput.setStateIcons(R.drawable.lock_nor, R.drawable.lock_act, R.drawable.lock_err, R.drawable.device_add_password_show_off);
        confirmPasswordInput.addState(new TPCommonEditTextCombine.StateCallback() {
            @Override
            public void apply(Validator.ValidationResult r) {
                if (r != null) {
                    confirmPasswordInput.showError(r.message, R.color.white);
                }
            }
        }, 2);
        confirmPasswordInput.setPasswordInput(null, R.string.account_admin_confirm_pwd_hint, false, true);
        ViewUtils.setNumberKeyListener(confirmPasswordInput.getClearEditText(), getString(R.string.password_digit), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPasswordInput.getClearEditText().setFilters(new InputFilter[]{CommonUtils.passwordInputFilter(getResources().getInteger(R.integer.admin_password_max_len))});
        confirmPasswordInput.getLeftHintTv().getLayoutParams().width = ViewUtils.dpToPx(this, 84.0F);
        confirmPasswordInput.setEditorActionListener(new TPCommonEditTextCombine.EditorActionListener() {
            @Override
            public void onEditorAction2(TextView v, int keyCode, KeyEvent key) {
                // The keyboard's done action submits only when the confirm button is enabled,
                // otherwise it just hides the keyboard.
                confirmButton.setClickable(true);
                confirmButton.requestFocusFromTouch();
                if (confirmButton.isEnabled()) {
                    submitPassword();
                } else {
                    ViewUtils.hideSoftInput(SettingAdminPasswordActivity.this, v);
                }
            }
        });
        confirmPasswordInput.setValidator(new Validator() {
            @Override
            public Validator.ValidationResult validate(TPCommonEditText v, String s) {
                // Returns null when the text equals the current password, otherwise an error with
                // code -1.
                return !passwordInput.getText().equals(s) ? new Validator.ValidationResult(-1, getString(R.string.password_not_match)) : null;
            }
        });
        confirmPasswordInput.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-evaluates the whole form, then shows a mismatch error through state
                // 2. When the texts match it shows state 1 if focused or 0 if not.
                confirmButton.setEnabled(isInputValid());
                if (!passwordInput.getText().equals(s.toString())) {
                    confirmPasswordInput.notifyState(2,
                            new Validator.ValidationResult(-1,
                                    getString(R.string.password_not_match)));
                } else {
                    confirmPasswordInput.notifyState(confirmPasswordInput.hasFocus() ? 1 : 0, null);
                }
            }
        });
        // The confirm field exists in the layout for every device but is visible only on SMB
        // devices, which the other checks detect through its visibility.
        if (this.isSmbDevice){
            confirmPasswordInput.setVisibility(View.VISIBLE);
        }else {
            confirmPasswordInput.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the password field with its own length filter, which onSetupViews later replaces.
     * Its validator and text listener apply the same minimum lengths as checkPassword.
     */
    private void initPasswordView() {
        ViewUtils.setNumberKeyListener(passwordInput.getClearEditText(), getString(R.string.password_digit), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setStateIcons(R.drawable.lock_nor, R.drawable.lock_act, R.drawable.lock_err, R.drawable.device_add_password_show_off);
        passwordInput.addState(new TPCommonEditTextCombine.StateCallback() {
            @Override
            public void apply(Validator.ValidationResult r) {
                if (r != null) {
                    passwordInput.showError(r.message, R.color.white);
                }
            }
        }, 2);
        passwordInput.setPasswordInput(null, R.string.account_admin_set_pwd_hint, false, true);
        passwordInput.getClearEditText().setFilters(new InputFilter[]{CommonUtils.passwordInputFilter(getResources().getInteger(R.integer.admin_password_max_len))});
        passwordInput.getLeftHintTv().getLayoutParams().width = ViewUtils.dpToPx(this, 84.0F);
        passwordInput.setEditorActionListener(new TPCommonEditTextCombine.EditorActionListener() {
            @Override
            public void onEditorAction2(TextView v, int keyCode, KeyEvent key) {
                // The done action moves focus to the confirm field when it is shown; otherwise it
                // behaves like the confirm field's done action.
                if (confirmPasswordInput.getVisibility() == View.VISIBLE) {
                    confirmPasswordInput.requestFocusFromTouch();
                } else {
                    confirmButton.setClickable(true);
                    confirmButton.requestFocusFromTouch();
                    if (confirmButton.isEnabled()) {
                        submitPassword();
                    } else {
                        ViewUtils.hideSoftInput(SettingAdminPasswordActivity.this, v);
                    }
                }
            }
        });
        passwordInput.setValidator(new Validator() {
            @Override
            public Validator.ValidationResult validate(TPCommonEditText _et, String text) {
                if (TextUtils.isEmpty(text)) {
                    return new Validator.ValidationResult(-1, getString(R.string.setting_password_err_empty));
                } else {
                    // The minimum is 5 on SMB devices and 6 otherwise. Connect mode 0 picks an SMB
                    // or non-SMB length message, and other modes use a separate message.
                    int minLength = isSmbDevice ? 5 : 6;
                    if (text.length() < minLength) {
                        if (MainApplication.connectMode == 0) {
                            return new Validator.ValidationResult(-1, getString(isSmbDevice ? R.string.setting_admin_password_err_lenth_smb : R.string.setting_admin_password_err_lenth));
                        } else {
                            return new Validator.ValidationResult(-1, getString(R.string.setting_admin_elink_password_err_lenth));
                        }
                    }
                    return null;
                }
            }
        });
        passwordInput.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                confirmButton.setEnabled(isInputValid());
                String text = passwordInput.getText();
                // Every keystroke calls checkPassword, which passes the text to the router API.
                // The returned level chooses the strength indicator; codes other than 1, 2 or 3
                // leave it unchanged.
                Validator.ValidationResult ret = checkPassword(text);
                // Resets the field to state 1 or 0 by focus; errors appear only through the
                // validator path.
                if (passwordInput.hasFocus()) {
                    passwordInput.notifyState(1, null);
                } else {
                    passwordInput.notifyState(0, null);
                }
                if (ret.code == 1) {
                    passwordInput.setPasswordSecurityView(CommonUtils.LEVEL_WEAK);
                } else if (ret.code == 2) {
                    passwordInput.setPasswordSecurityView(CommonUtils.LEVEL_MEDIUM);
                } else if (ret.code == 3) {
                    passwordInput.setPasswordSecurityView(CommonUtils.LEVEL_STRONG);
                }
            }
        });
    }

    /**
     * Configures the username field and its validator, which reuses checkUsername. Its done action
     * moves focus to the password field.
     */
    private void initUsernameView() {
        usernameInput.setStateIcons(R.drawable.user_nor, R.drawable.user_act, R.drawable.user_err, 0);
        usernameInput.getClearEditText().setHint(R.string.account_admin_username_hint);
        usernameInput.getClearEditText().setHintTextColor(ContextCompat.getColor(this, R.color.text_black_28));
        usernameInput.setValidator(new Validator() {
            @Override
            public Validator.ValidationResult validate(TPCommonEditText et, String text) {
                return checkUsername(text);
            }
        });
        usernameInput.setEditorActionListener(new TPCommonEditTextCombine.EditorActionListener() {
            @Override
            public void onEditorAction2(TextView v, int keyCode, KeyEvent key) {
                passwordInput.requestFocusFromTouch();
            }
        });
        // Connect mode 0 hides the field. Mode 2 makes it editable and empty. Any other mode shows
        // MainApplication.defaultUsername in a disabled field.
        if (MainApplication.connectMode == 0) {
            usernameInput.setVisibility(View.GONE);
        } else if (MainApplication.connectMode == 2) {
            usernameInput.getClearEditText().setEnabled(true);
            usernameInput.setText("");
            usernameInput.setVisibility(View.VISIBLE);
        } else {
            usernameInput.setVisibility(View.VISIBLE);
            usernameInput.getClearEditText().setEnabled(false);
            usernameInput.setText(MainApplication.defaultUsername);
        }
    }
}
