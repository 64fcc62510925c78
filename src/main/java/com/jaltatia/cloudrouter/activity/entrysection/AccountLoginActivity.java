/*
 * Signs the user in to the cloud account, then sends them to a device screen. The two input fields
 * keep the login button's enabled state in step. attemptLogin checks the network and the entered
 * values, then runs the cloud login on SingleThreadPool; the loading dialog and the result
 * handling are posted back to the UI thread. On success the credentials are stored and control
 * goes either through bindDevice, which logs the current router in with the same credentials, or
 * straight to loadDevices, which either restarts the app or opens LocalDeviceActivity. The intent
 * flags needBindDevice and fromSetting, read in onSetupData, also decide what back does.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.advancesetting.AboutActivity;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.device.RouterDevice;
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
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.TPCommonEditText;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import java.security.InvalidAlgorithmParameterException;
import java.util.ArrayList;

public class AccountLoginActivity extends TitleBarActivity implements View.OnClickListener{

    private static final String TAG = AccountLoginActivity.class.getSimpleName();
    private TPCommonEditTextCombine idInput;
    private TPCommonEditTextCombine pwdInput;
    private TextView forgetTv;
    private TextView loginTv;
    private TextView registerTv;
    private ProcessDialog loadingDialog;

    /**
     * Comes from the extra_need_to_bind_device flag. When true, a successful login goes through
     * bindDevice, back only finishes this screen, and the flag is passed on to the register and
     * forget screens.
     */
    private boolean needBindDevice;
    /**
     * Put into the password field in onSetupViews only when both it and tpLinkId are non-empty;
     * onSetupData sets it to an empty string.
     */
    private String cachedPassword;

    private WarningDialog networkErrorDialog;
    /**
     * Account ID from the extra_tplink_id extra. When it is absent, onSetupViews replaces it with
     * the stored user email if one exists.
     */
    private String tpLinkId;
    /**
     * When true, back finishes this screen instead of opening the local device list.
     */
    private boolean fromSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //默认隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Any stored cloud access token is cleared as soon as this screen is created. The session
        // stays logged out until a login here succeeds and stores a new token.
        PreferenceHelper.clearCloudAccessToken();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a loading dialog that is still showing so it does not outlive the activity
        // window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtil.verboseWithTag(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default closing transition with the view_bottom_out animation and keeps the
        // screen underneath still.
        overridePendingTransition(R.anim.no_animation, R.anim.view_bottom_out);
    }

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_account_login);
    }

    @Override
    protected void onSetupViews() {

        hideTitleLine();

        initIdInput();
        initPwdInput();

        forgetTv = (TextView) findViewById(R.id.account_login_forget_tv);
        loginTv = (TextView) findViewById(R.id.account_login_login_tv);
        registerTv = (TextView)findViewById(R.id.account_login_register_tv);

        TextView about_app_tv = (TextView)findViewById(R.id.account_login_alert_tv);

        // Restyles the title bar's right button as a close icon; onClick routes it to goBack,
        // which behaves like the back key.
        getRightButton().setBackground(getResources().getDrawable(R.drawable.common_close_nor));

        // Every listed view shares this activity's onClick. The layout, the scroll view and the
        // inner layout fall to its default branch, so a tap on them has no effect here.
        ViewUtils.setClickListeners(this, new View[] {
                forgetTv,
                loginTv,
                registerTv,
                getRightButton(),
                findViewById(R.id.account_login_about_app_tv),
                findViewById(R.id.account_login_layout),
                findViewById(R.id.account_login_scrollview),
                findViewById(R.id.account_login_inner_layout),
        });

        // With both a cached password and an ID, both fields are filled. With only an ID, just the
        // ID field is filled and the cursor is placed after its last character.
        if (!TextUtils.isEmpty(cachedPassword)&&!TextUtils.isEmpty(tpLinkId)) {
            idInput.setText(tpLinkId);
            idInput.getClearEditText().setSelection(tpLinkId.length());
            pwdInput.getClearEditText().setText(cachedPassword);

        } else if (!TextUtils.isEmpty(tpLinkId)) {
            idInput.setText(tpLinkId);
            idInput.getClearEditText().setSelection(tpLinkId.length());
        }

        // Sets the login button's first enabled state; after this, the text listeners in
        // initIdInput and initPwdInput keep it in step.
        loginTv.setEnabled(!idInput.getText().isEmpty()&&!pwdInput.getText().isEmpty());

        // When no ID came with the intent, the stored user email becomes the ID. attemptLogin
        // saves that email on each successful login, so a returning user sees the account that
        // last signed in.
        if (TextUtils.isEmpty(tpLinkId)&&!TextUtils.isEmpty(PreferenceHelper.getUserEmail())) {
            tpLinkId = PreferenceHelper.getUserEmail();
            idInput.setText(PreferenceHelper.getUserEmail());
            idInput.getClearEditText().setSelection(PreferenceHelper.getUserEmail().length());
        }
    }

    @Override
    protected void onSetupData() {
        // Reads the launch extras that onSetupViews, back and the login flow depend on. Both
        // booleans are false when their extras are missing.
        cachedPassword = "";
        tpLinkId = getIntent().getStringExtra("extra_tplink_id");
        needBindDevice = getIntent().getBooleanExtra("extra_need_to_bind_device",false);
        fromSetting = getIntent().getBooleanExtra("extra_from_setting", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Whatever screen returns a result, the password field is emptied, so the password must be
        // typed again.
        pwdInput.getClearEditText().setText("");
    }

    private void goBack() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back from a bind flow or from settings just closes this screen. Otherwise
        // LocalDeviceActivity is opened and this screen finishes.
        if (needBindDevice || fromSetting) {
            finish();
        } else {
            openLocalDevice();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_base_title_bar_right:
                goBack();
                break;
            case R.id.account_login_forget_tv:
                onForgetClick();
                break;
            case R.id.account_login_login_tv:
                attemptLogin();
                break;
            case R.id.account_login_register_tv:
                onRegisterClick();
                break;
            case R.id.account_login_about_app_tv:
                AboutActivity.start(this);
                break;
            default:
                break;
        }
    }

    private void onForgetClick() {

        // Opens the forgot-password screen through bindViews, which passes on needBindDevice.
        bindViews();
    }

    private void initIdInput() {

        idInput = (TPCommonEditTextCombine) findViewById(R.id.account_login_id_autotv);
        // Gives the ID field focus so it is the active input when the screen opens.
        idInput.requestFocusFromTouch();
        idInput.setStateIcons(R.drawable.user_nor, R.drawable.user_act, R.drawable.user_err, 0);
        idInput.getClearEditText().setHint(R.string.account_tp_id_hint);
        idInput.getClearEditText().setHintTextColor(ContextCompat.getColor(this, R.color.text_black_28));
        // Re-checks the login button on every ID edit: the button is enabled only while both
        // fields are non-empty.
        idInput.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                loginTv.setEnabled(!idInput.getText().isEmpty() && !pwdInput.getText().isEmpty());
            }
        });
        // Registers state 2 as the error look, with the alert underline colour and the error user
        // icon. attemptLogin triggers it with notifyState(2, null) when the login result is
        // -20600.
        idInput.addState(new TPCommonEditTextCombine.StateCallback() {
            @Override
            public void apply(Validator.ValidationResult result) {
                idInput.getUnderLine().setBackgroundColor(ContextCompat.getColor(context, R.color.underline_edittext_underline_alert));
                idInput.getLeftHintIv().setImageResource(R.drawable.user_err);
            }
        }, 2);
        // The editor listener below checks for this IME_ACTION_NEXT action before it moves focus
        // to the password field.
        idInput.getClearEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        idInput.setEditorActionListener(new TPCommonEditTextCombine.EditorActionListener() {
            @Override
            public void onEditorAction2(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) { //点击 下一步 之后将光标移入密码框
                    pwdInput.getClearEditText().requestFocus();
                    // Places the cursor after any text already in the password field.
                    pwdInput.getClearEditText().setSelection(pwdInput.getText().length());
                }

            }
        });
        idInput.setFocusable(true);
        idInput.setFocusableInTouchMode(true);
    }

    private void initPwdInput() {

        pwdInput = (TPCommonEditTextCombine) findViewById(R.id.account_login_pwd_et);
        pwdInput.setStateIcons(R.drawable.lock_nor, R.drawable.lock_act, R.drawable.lock_err,R.drawable.device_add_password_show_off);
        pwdInput.setPasswordText(null,R.string.account_password_hint);
        // Fixes the left hint label's width at 84 dp, converted to pixels for the current screen
        // density.
        pwdInput.getLeftHintTv().getLayoutParams().width = ViewUtils.dpToPx(this,84F);

        // actionId is not checked here, so any editor action on the password field submits the
        // login when the button is enabled and otherwise only hides the keyboard.
        pwdInput.setEditorActionListener(new TPCommonEditTextCombine.EditorActionListener() {
            @Override
            public void onEditorAction2(TextView v, int actionId, KeyEvent event) {

                loginTv.setClickable(true);
                loginTv.requestFocusFromTouch(); //隐藏光标
                if (loginTv.isEnabled()) { //登陆按钮是设为true是表示输入内容合法 否則false
                    attemptLogin();
                } else {
                    ViewUtils.hideSoftInput(AccountLoginActivity.this, v);
                }
            }
        });

        pwdInput.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                loginTv.setEnabled(!idInput.getText().isEmpty()&&!pwdInput.getText().isEmpty()); //登陆钮使能控制 二者均不为空时使能 否則不使能
            }
        });

    }

    private void attemptLogin() {

        // A network type of -1 counts as no connection: the error dialog is shown and no login is
        // attempted.
        if (AppUtil.getNetworkType()==-1) {
            showNetworkErrorDialog();
            return;
        }

        // Both values go to the router communication layer's login settings first. A nonzero
        // return from either call stops the attempt with the password error toast, before any
        // network request is made.
        int idCheck = MainApplication.getRouterComm().setCloudStringValue("login", "cloudUserName", idInput.getText());
        int pwdCheck = MainApplication.getRouterComm().setCloudStringValue("login", "cloudPassword", pwdInput.getText());

        if (pwdCheck != 0 || idCheck != 0) {
            ToastUtil.showToast(getString(R.string.account_login_pwd_error));
            return;
        }

        SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(this);
        final Runnable loginTask = new Runnable() {

            @Override
            public void run() {

                // showLoading only posts to the UI thread, so this background task carries
                // straight on into the blocking cloud login call.
                showLoading(getString(R.string.account_login));

                // Runs on the SingleThreadPool thread and sends the client type string and the
                // installation ID along with the credentials. A result of 0 means success; any
                // other value is an error code handled below.
                final int result = CloudApi.loginAccount(idInput.getText(),pwdInput.getText(),"WirelessRouter_AndroidPhone", InstallationId.getInstallationId());

                // The result is handled on the UI thread. showLoading's post was queued earlier
                // from this same thread, so loadingDialog is already assigned by the time this
                // runs.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }

                        // On success, the ID, the router comm's token and the AES-encrypted
                        // password are saved before the push service starts and the device flow
                        // goes on.
                        if (result == 0) {
                            PreferenceHelper.setUserEmail(idInput.getText());
                            PreferenceHelper.setCloudAccessToken(MainApplication.getRouterComm().getToken());
                            EncryptAES encryptAES = new EncryptAES();
                            try {
                                encryptAES.init();
                            } catch (InvalidAlgorithmParameterException e) {
                                e.printStackTrace();
                            }
                            PreferenceHelper.setCloudPassword(encryptAES.encrypt(pwdInput.getText()));

                            MainApplication.startPushService(AccountLoginActivity.this);

                            // needBindDevice decides between logging the current router in first
                            // and going straight to the cloud device list.
                            if (needBindDevice) {
                                bindDevice();
                            } else {
                                loadDevices();
                            }
                        } else {

                            // Any failure clears the token, broadcasts the service stop and turns
                            // push off, which leaves the app logged out.
                            PreferenceHelper.clearCloudAccessToken();
                            MainApplication.sendStopServiceBroadcast();

                            if (result == -20600) {
                                // Puts the ID field into the error state registered in
                                // initIdInput, changing its underline and icon.
                                idInput.notifyState(2, null);

                            }
                            String errorMessage;
                            if (result == -20200 || result == -20201) { //用户不存在或密码错误
                                errorMessage = getString(R.string.account_login_pwd_error);
                            } else {
                                // Every other code is turned into text by
                                // CommonUtils.getErrorMessage.
                                errorMessage = CommonUtils.getErrorMessage(result);
                            }
                            ToastUtil.showToast(errorMessage);

                            MainApplication.setPushEnabled(false);
                        }
                    }
                });
            }
        };
        dialog.setConfirmAction(loginTask);
        // Runs on the shared single-thread executor, so this task waits behind any task already
        // running there.
        SingleThreadPool.getExecutor().execute(loginTask);
    }

    private void onRegisterClick() {
        initLayout();
    }

    private void showNetworkErrorDialog() {
        // Built only once and reused on later failures; the button listeners act on this same
        // instance.
        if (networkErrorDialog==null) {
            networkErrorDialog = new WarningDialog(this);
            networkErrorDialog.setButtonMode(2);
            networkErrorDialog.setTitleText(R.string.account_login_network_error);
            networkErrorDialog.setCancelable(true);

            networkErrorDialog.getLeftButton().setText(R.string.login_no_network_left_btn);
            networkErrorDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    networkErrorDialog.dismiss();
                }
            });

            networkErrorDialog.getRightButton().setText(R.string.login_no_network_right_btn);
            // The right button closes the dialog and opens the system Wi-Fi settings so the user
            // can connect.
            networkErrorDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    networkErrorDialog.dismiss();
                    Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(wifiIntent);
                }
            });
        }

        networkErrorDialog.show();
    }

    /**
     * Can be called from any thread because it always posts to the UI thread. On each call it
     * reassigns loadingDialog from ViewUtils.showLoadingDialog.
     */
    private void showLoading(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog = ViewUtils.showLoadingDialog(AccountLoginActivity.this, message);
                loadingDialog.setMessage(message);
                loadingDialog.show();
            }
        });
    }

    private void bindDevice() {

        // The device chosen before login. Without one there is nothing to bind, so the cloud
        // device list is loaded directly.
        final RouterDevice router = MainApplication.deviceManager.getCurrentDevice();

        if (router == null) {
            loadDevices();
            return;
        }

        Runnable bindTask = new Runnable() {

            @Override
            public void run() {
                showLoading(getString(R.string.device_binding));

                // Logs the router in with the same cloud credentials on the executor thread; a
                // result of 0 means the bind succeeded.
                final int result = router.login(idInput.getText(),pwdInput.getText());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }

                        if (result == 0) {
                            loadDevices();
                        } else {
                            // A failed bind restarts the app through restartInitAppType4 instead
                            // of loading the cloud list.
                            AppUtil.restartInitAppType4(AccountLoginActivity.this);
                        }
                    }
                });
            }
        };
        SingleThreadPool.getExecutor().execute(bindTask);
    }

    private void dismissLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    private void loadDevices() {

        final Runnable loadTask = new Runnable() {

            @Override
            public void run() {
                showLoading(getString(R.string.account_loading_data));
                // A return of 0 from loadCloudDevices means the fetch succeeded; getRemoteDevices
                // then holds the cloud routers.
                if (MainApplication.deviceManager.loadCloudDevices() == 0) {
                    ArrayList<RouterDevice> devices = MainApplication.deviceManager.getRemoteDevices();
                    // An empty cloud list goes to the local device screen.
                    if (devices.size() == 0) {
                        dismissLoading();
                        openLocalDevice();
                        return;
                    }
                    else if (needBindDevice) {
                        // In a bind flow, every cloud device whose MAC matches the current
                        // router's, compared ignoring case, is connected by its deviceId before
                        // the app restarts. For example, a MAC stored in lower case still matches
                        // the same MAC listed in upper case.
                        RouterDevice curroter = MainApplication.deviceManager.getCurrentDevice();
                        if (curroter != null) {
                            for (RouterDevice it : devices) {
                                if (it.mac.equalsIgnoreCase(curroter.mac)) {
                                    MainApplication.deviceManager.connectDevice(it.deviceId);
                                }
                            }
                            dismissLoading();
                            AppUtil.restartInitAppType4(AccountLoginActivity.this);
                            return;
                        }
                    }
                }
                // Reached when loading failed, when not binding, or when binding with no current
                // device; each of these ends on the local device screen.
                dismissLoading();
                openLocalDevice();
            }
        };
        SingleThreadPool.getExecutor().execute(loadTask);
    }

    private void openLocalDevice() {
        // Opens LocalDeviceActivity and finishes this screen so back does not return to the login.
        Intent showLocalDevice = new Intent(this, LocalDeviceActivity.class);
        startActivity(showLocalDevice);
        finish();
    }

    /**
     * Opens the registration screen and passes on needBindDevice; the login screen stays on the
     * stack underneath.
     */
    public void initLayout() {
        Intent it = new Intent(this, AccountRegisterActivity.class);
        it.putExtra("extra_need_to_bind_device",needBindDevice);
        startActivity(it);
    }

    /**
     * Opens AccountForgetActivity with needBindDevice and leaves the login screen underneath, so
     * the user can return to it.
     */
    public void bindViews() {
        Intent it = new Intent(this, AccountForgetActivity.class);
        it.putExtra("extra_need_to_bind_device",needBindDevice);
        startActivity(it);
    }
}
