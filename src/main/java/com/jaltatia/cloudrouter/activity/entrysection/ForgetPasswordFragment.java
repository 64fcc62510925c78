/*
 * Collects a new cloud password after the verify-code step, resets it through CloudApi, then logs
 * in with it and routes the user onward. The finish button or the keyboard action calls
 * resetPassword, which checks the input locally and runs the reset on SingleThreadPool. A
 * successful reset chains login, and a successful login runs bindDevice or fetchDeviceList
 * depending on needBindDevice. Each step makes its blocking call off the main thread, posts
 * results back through runOnUi and keeps its progress dialog in loadingDialog. The accountId,
 * verifyCode and password fields are shared by every step, and resetPassword sets password before
 * login or bindDevice read it.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.advancesetting.BindAccountActivity;
import com.jaltatia.cloudrouter.activity.advancesetting.BindManagerActivity;
import com.jaltatia.cloudrouter.activity.basesection.VisibleAwareFragment;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.EncryptAES;
import com.jaltatia.cloudrouter.util.InstallationId;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.Validator;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.TPCommonEditText;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;

import java.security.InvalidAlgorithmParameterException;
import java.util.ArrayList;

public class ForgetPasswordFragment extends VisibleAwareFragment implements View.OnClickListener{
    public final static String TAG = ForgetPasswordFragment.class.getSimpleName();
    private View rootView;
    private TPCommonEditTextCombine passwordInput;
    /**
     * Set by resetPassword from accountId: 1 for a phone number, 0 for an email. If accountId is
     * neither, it keeps its previous value, which is 0 for a new fragment. It is passed to
     * CloudApi.resetCloudPassword.
     */
    private int passwordType;
    private TextView finishButton;
    /**
     * Empty until resetPassword copies the input text into it. The same value is then used by the
     * reset call, by login and by bindDevice.
     */
    private String password;
    private String verifyCode;
    private String accountId;
    /**
     * Holds the progress dialog of the latest step. Each new step overwrites it, so only the most
     * recent dialog is reachable from here.
     */
    private ProcessDialog loadingDialog;
    /**
     * When true, a successful login goes to bindDevice instead of fetchDeviceList, and
     * fetchDeviceList reconnects the current device by MAC.
     */
    private boolean needBindDevice;
    /**
     * Chooses the next screen after a bind result or a failed login: BindManagerActivity or
     * BindAccountActivity when true, the normal account flow otherwise.
     */
    private boolean fromBindAccount;

    /**
     * Packs the four values under the keys that readArguments reads back. The key strings must
     * stay identical in both methods.
     */
    public static ForgetPasswordFragment newInstance(String accountId, String verifyCode,boolean needToBindDevice,boolean fromBindAccount) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_ACCOUNT_ID", accountId);
        bundle.putString("EXTRA_ACCOUNT_VERI_CODE",verifyCode);
        bundle.putBoolean("extra_need_to_bind_device",needToBindDevice);
        bundle.putBoolean("extra_from_bind_account",fromBindAccount);
        ForgetPasswordFragment fragment = new ForgetPasswordFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A missing string extra becomes an empty string and a missing flag becomes false.
     * savedInstanceState is not read, so all state comes from the fragment arguments.
     */
    private void readArguments(Bundle savedInstanceState) {
        password = "";
        accountId = getArguments().getString("EXTRA_ACCOUNT_ID", "");
        verifyCode = getArguments().getString("EXTRA_ACCOUNT_VERI_CODE","");
        needBindDevice = getArguments().getBoolean("extra_need_to_bind_device", false);
        fromBindAccount = getArguments().getBoolean("extra_from_bind_account", false);
    }

    /**
     * Logs the current RouterDevice into accountId with the new password on the worker thread.
     * With no current device it calls AppUtil.restartInitAppType10 at once and shows no dialog.
     * When fromBindAccount is set, both success and failure end in openBindManager. Otherwise
     * success continues to fetchDeviceList and failure calls AppUtil.restartInitAppType4.
     */
    private void bindDevice() {
        final RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
        if (null == device) {
            AppUtil.restartInitAppType10(getActivity());
            return;
        }

        loadingDialog = ViewUtils.showLoadingDialog(getActivity(),
                getString(R.string.device_binding));
        Runnable bindTask = new Runnable() {
            @Override
            public void run() {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.show();
                    }
                });
                // device.login blocks on the executor thread, and only a result of 0 counts as
                // bound.
                final int result = device.login(accountId, password);
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (null != loadingDialog) {
                            loadingDialog.dismiss();
                        }

                        if (result == 0) {
                            ToastUtil.showToast(getString(R.string.bind_device_success));
                            if (fromBindAccount){
                                openBindManager();
                            }else {
                                fetchDeviceList();
                            }
                        } else {
                            ToastUtil.showToast(getString(R.string.bind_device_fail));
                            if (fromBindAccount) {
                                openBindManager();
                            }else {
                                AppUtil.restartInitAppType4(getActivity());
                            }
                        }
                    }
                });
            }
        };
        SingleThreadPool.getExecutor().execute(bindTask);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing BindManagerActivity in the
     * task instead of stacking a new copy on top of them.
     */
    private void openBindManager(){
        Intent intent = new Intent(getActivity(), BindManagerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Runs task on the main thread only while the fragment is attached. It checks for an activity
     * when posting and again when the task runs, because the fragment may detach in between. A
     * dropped task is never retried.
     */
    private void runOnUi(final Runnable task) {
        final Activity activity = getActivity();
        if (null == activity) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != getActivity()) {
                    task.run();
                }
            }
        });
    }
    /**
     * Sets up the combined password field. Allowed characters come from R.string.password_digit,
     * length is capped by a filter, typing toggles finishButton, and the validator drives the
     * strength indicator. finishButton must already be assigned, because these listeners read it.
     */
    private void initPasswordInput() {
        passwordInput = (TPCommonEditTextCombine) rootView.findViewById(R.id.account_forget_pwd_et);
        passwordInput.getClearEditText().setHint(getString(R.string.account_set_pwd_hint));
        passwordInput.setStateIcons(R.drawable.lock_nor, R.drawable.lock_act, R.drawable.lock_err,
                R.drawable.device_add_password_show_off);
        passwordInput.setPasswordInput(null, 0, false, true);
        ViewUtils.setNumberKeyListener(passwordInput.getClearEditText(),
                getString(R.string.password_digit),
                EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        // setFilters replaces any earlier filters on the EditText with this length cap alone.
        // Typed input longer than cloud_password_max_len is cut off.
        passwordInput.getClearEditText().setFilters(new InputFilter[]{
                CommonUtils.lengthInputFilter(getResources().getInteger(R.integer.cloud_password_max_len))});
        // The keyboard action submits only when finishButton is enabled, meaning the field is not
        // empty. Otherwise it just hides the keyboard.
        passwordInput.setEditorActionListener(new TPCommonEditTextCombine.EditorActionListener() {
            @Override
            public void onEditorAction2(TextView tv, int actionId, KeyEvent keyEvent) {
                if (finishButton.isEnabled()) {
                    resetPassword();
                } else {
                    ViewUtils.hideSoftInput(getActivity(), passwordInput.getClearEditText());
                }
            }
        });
        passwordInput.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // The enabled state follows emptiness only. The minimum length is checked later,
                // in resetPassword.
                finishButton.setEnabled(!passwordInput.getText().isEmpty());
            }
        });
        // Empty or too-short text returns -1 with a message. Text up to cloud_password_max_len
        // returns the strength from CommonUtils.passwordStrength(text, 6, 10) with no message.
        // Longer text gets LEVEL_FULL, which the length filter normally keeps typed input from
        // reaching.
        passwordInput.setValidator(new Validator() {
            @Override
            public ValidationResult validate(TPCommonEditText view, String text) {
                if (TextUtils.isEmpty(text)) {
                    return new ValidationResult(-1,
                            getString(R.string.setting_password_err_empty));
                } else {
                    if (text.length() < getResources().getInteger(R.integer.cloud_password_min_len)) {
                        passwordInput.setPasswordSecurityView(CommonUtils.LEVEL_INVALID);
                        return new ValidationResult(-1,
                                getString(R.string.account_modify_password_too_short_hint));
                    } else if (text.length() <= getResources().getInteger(R.integer.cloud_password_max_len)) {
                        int strength = CommonUtils.passwordStrength(text, 6, 10);
                        passwordInput.setPasswordSecurityView(strength);
                        return new ValidationResult(strength, null);
                    } else {
                        passwordInput.setPasswordSecurityView(CommonUtils.LEVEL_FULL);
                        return new ValidationResult(CommonUtils.LEVEL_FULL, null);
                    }
                }
            }
        });

        // Requests the soft keyboard for the field after a 300 ms delay.
        AppUtil.showSoftInputDelayed(passwordInput.getClearEditText(), 300L);
    }

    /**
     * finishButton is looked up before initPasswordInput, whose listeners use it. The layout,
     * title and scroll view are also routed to onClick, which acts only on the finish button's id.
     */
    private void initViews() {
        finishButton = (TextView) rootView.findViewById(R.id.account_forget_pwd_finish_tv);
        ViewUtils.setClickListeners(this, new View[]{finishButton,
                rootView.findViewById(R.id.account_forget_pwd_layout),
                rootView.findViewById(R.id.account_forget_pwd_title_tv),
                rootView.findViewById(R.id.account_forget_pwd_scrollview)});
        // Starts disabled because the field starts empty. The text listener enables it as soon as
        // there is input.
        finishButton.setEnabled(false);
        initPasswordInput();
    }

    /**
     * @description 获取设备列表
     */
    private void fetchDeviceList() {
        // Loads the cloud device list on the worker thread, then chooses where to go. A non-zero
        // load code, an empty list, or a missing or failed active device all end in
        // AppUtil.restartInitAppType10. If needBindDevice is set and there is a current device,
        // every listed device whose MAC matches it (ignoring case) is connected. That path then
        // always calls restartInitAppType4, even when nothing matched.
        loadingDialog = ViewUtils.showLoadingDialog(getActivity(), getString(R.string.account_loading_data));

        Runnable fetchTask = new Runnable() {
            @Override
            public void run() {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.show();
                    }
                });

                final int code = MainApplication.deviceManager.loadCloudDevices();
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        if (code == 0) {
                            ArrayList<RouterDevice> deviceList = MainApplication.deviceManager.getRemoteDevices();
                            if (deviceList.size() == 0) {
                                AppUtil.restartInitAppType10(getActivity());
                                return;
                            }

                            if (needBindDevice) {
                                RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
                                if (null != device) {
                                    for (RouterDevice tempDevice : deviceList) {
                                        if (tempDevice.mac.equalsIgnoreCase(device.mac)) {
                                            MainApplication.deviceManager.connectDevice(tempDevice.deviceId);
                                        }
                                    }

                                    AppUtil.restartInitAppType4(getActivity());
                                    return;
                                }
                            }

                            // Without the bind case, only the active device is tried, and only a
                            // connect result of 0 leads to restartInitAppType4.
                            RouterDevice defaultDevice = MainApplication.deviceManager.getActiveDevice();
                            if (null != defaultDevice) {
                                int result = MainApplication.deviceManager.connectDevice(defaultDevice.deviceId);
                                if (result == 0) {
                                    AppUtil.restartInitAppType4(getActivity());
                                    return;
                                }
                            }
                        }
                        // Reached after a failed load, or when the active device is missing or
                        // fails to connect.
                        AppUtil.restartInitAppType10(getActivity());
                    }
                });
            }
        };
        SingleThreadPool.getExecutor().execute(fetchTask);
    }

    /**
     * @description 登录
     */
    private void login() {
        // This dialog is also kept in loadingDialog, so onDestroy can dismiss it.
        final ProcessDialog dialog = loadingDialog = ViewUtils.showLoadingDialog(getActivity(),
                getString(R.string.account_login));
        Runnable loginTask = new Runnable() {
            @Override
            public void run() {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
                // Blocking login with a fixed client type string and this installation's id. A
                // result of 0 means success.
                final int result = CloudApi.loginAccount(accountId, password,
                        "WirelessRouter_AndroidPhone", (InstallationId.getInstallationId()));
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (result == 0) {
                            //登录成功,保存账号信息
                            PreferenceHelper.setUserEmail(accountId);

                            // The token is read from MainApplication.getRouterComm() after
                            // loginAccount has returned.
                            PreferenceHelper.setCloudAccessToken(MainApplication.getRouterComm().getToken());
                            EncryptAES encryptAES = new EncryptAES();
                            try {
                                encryptAES.init();
                            } catch (InvalidAlgorithmParameterException e) {
                                e.printStackTrace();
                            }
                            // Stores the AES-encrypted text currently in the field. This equals
                            // password unless the field was edited after resetPassword.
                            String encryptPsw = encryptAES.encrypt(passwordInput.getText());
                            PreferenceHelper.setCloudPassword(encryptPsw);

                            MainApplication.startPushService(getActivity());
                            // 准备进入设备列表
                            if (needBindDevice) {
                                bindDevice();
                            } else {
                                fetchDeviceList();
                            }
                        } else {
                            // On failure the saved token is cleared and the stop broadcast is
                            // sent. The host is then replaced by AccountLoginActivity, which
                            // carries needBindDevice, or by BindAccountActivity when
                            // fromBindAccount is set.
                            PreferenceHelper.clearCloudAccessToken();
                            MainApplication.sendStopServiceBroadcast();
                            ToastUtil.showToast(R.string.user_login_fail);
                            Intent intent = null;
                            if (!fromBindAccount) {
                                intent = new Intent(getActivity(), AccountLoginActivity.class);
                                intent.putExtra("extra_need_to_bind_device", needBindDevice);
                            }else {
                                intent = new Intent(getActivity(), BindAccountActivity.class);
                            }
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            getActivity().startActivity(intent);
                            // finish() closes the host activity, so going back does not return to
                            // this step.
                            getActivity().finish();
                        }
                    }
                });
            }
        };
        SingleThreadPool.getExecutor().execute(loginTask);
    }

    private void resetPassword() {
        // Moving focus onto the button takes it off the field before the keyboard is hidden.
        finishButton.setFocusable(true);
        finishButton.requestFocusFromTouch();
        ViewUtils.hideSoftInput(getActivity(), passwordInput.getClearEditText());
        password = passwordInput.getText();
        if (CommonUtils.isPhoneNumber(accountId)) {
            passwordType = 1;
        } else if (CommonUtils.isValidEmail(accountId)) {
            passwordType = 0;
        }
        // Only the minimum length is checked here. The maximum is enforced by the input filter.
        if (password.length() < getResources().getInteger(R.integer.cloud_password_min_len)) {
            passwordInput.showError(
                    getString(R.string.account_modify_password_too_short_hint), R.color.white);
            return;
        }
        // A negative result from setCloudStringValue is shown as a format error and stops the
        // reset before any network call.
        int res = MainApplication.getRouterComm().setCloudStringValue("resetCloudPassword",
                "cloudPassword", password);
        if (res < 0) {
            passwordInput.showError(getString(R.string.account_modify_password_format_error_hint),
                    R.color.white);
            return;
        }

        final ProcessDialog dialog = loadingDialog = ViewUtils.showLoadingDialog(getActivity(), null);
        Runnable resetTask = new Runnable() {
            @Override
            public void run() {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
                // The verify code from the previous step authorizes the reset, and passwordType
                // tells the server whether accountId is a phone number or an email.
                final int resultCode = CloudApi.resetCloudPassword(accountId, password, verifyCode, passwordType);
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // On success, the stop broadcast is sent before login starts a new
                        // session. On failure, the user stays on this screen with a toast mapped
                        // from the code and can submit again.
                        if (resultCode == 0) {
                            ToastUtil.showToast(R.string.password_reset_success);
                            MainApplication.sendStopServiceBroadcast();
                            login();
                        } else {
                            ToastUtil.showToast(CommonUtils.getErrorMessage(resultCode));
                        }
                    }
                });
            }
        };
        SingleThreadPool.getExecutor().execute(resetTask);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_forget_pwd_finish_tv: {
                resetPassword();
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_account_forget_pwd, container, false);
        // Keeps the soft keyboard visible for the host window while this step is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Arguments are read before initViews so the handlers it installs see filled fields.
        readArguments(savedInstanceState);
        initViews();
        return rootView;
    }    

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bind, fetch, login and reset dialogs are all kept in loadingDialog.
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
