/*
 * Runs the last step of account registration: the user sets a password, the account is created in
 * the cloud and logged in, and optionally the current router is bound. The account id,
 * verification code, account type and two flags arrive as arguments read in onCreateView.
 * submitRegister starts a chain of tasks on SingleThreadPool: register, then login(), then either
 * bindDevice or an app restart. bindDevice can lead on to syncBoundDevices or the bind manager.
 * Each stage reassigns the shared loadingDialog, shows it from the worker through runOnUiThread
 * and dismisses it when posting its result, and onDestroy dismisses one that is still showing.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.TPCommonEditText;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;
import com.jaltatia.cloudrouter.widget.Validator;

import java.security.InvalidAlgorithmParameterException;
import java.util.ArrayList;

/**
 * Fragment of setting password
 */
public class RegisterPasswordFragment extends VisibleAwareFragment implements View.OnClickListener{

    public static final String TAG = RegisterPasswordFragment.class.getSimpleName();

    private View rootView;

    /**
     * Takes focus whenever the password field should lose it, just before the keyboard is hidden.
     */
    private EditText focusEditText;
    private TPCommonEditTextCombine pwdInput;
    private TextView finishTextView;
    private String accountId;
    /**
     * Filled from the field on submit, then reused by the register call, the cloud login and the
     * device login.
     */
    private String password;
    /**
     * Verification code from the arguments, sent as it is with the register request.
     */
    private String veriCode;
    private int accountType;
    private ProcessDialog loadingDialog;
    /**
     * When true, a successful login goes on to bind the current router device.
     */
    private boolean needBindDevice;

    /**
     * Chooses where flows end. After binding it opens the bind manager instead of restarting the
     * app. After a failed login it opens BindAccountActivity instead of the login screen.
     */
    private boolean fromBindAccount;

    /**
     * Missing string arguments fall back to empty strings, the type falls back to 0 and both flags
     * to false.
     */
    private void readArguments(){
        password = "";
        accountId = getArguments().getString("EXTRA_ACCOUNT_ID", "");
        veriCode = getArguments().getString("EXTRA_ACCOUNT_VERI_CODE", "");
        accountType = getArguments().getInt("EXTRA_ACCOUNT_TYPE", 0);
        needBindDevice = getArguments().getBoolean("extra_need_to_bind_device", false);
        fromBindAccount = getArguments().getBoolean("extra_from_bind_account", false);
    }

    private void initPasswordInput() {
        pwdInput = rootView.findViewById(R.id.account_register_pwd_et);
        pwdInput.getClearEditText().setHint(getString(R.string.account_set_enter_pwd));
        pwdInput.setStateIcons(R.drawable.lock_nor, R.drawable.lock_act,
                R.drawable.lock_err, R.drawable.device_add_password_show_off);
        pwdInput.setPasswordInput(null, 0, false, true);
        // Limits typed characters to the set in the password_digit string while keeping a masked
        // text input type. The next statement caps the length at cloud_password_max_len.
        ViewUtils.setNumberKeyListener(pwdInput.getClearEditText(),
                getString(R.string.password_digit), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwdInput.getClearEditText().setFilters(
                new InputFilter[]{CommonUtils.lengthInputFilter(
                        getResources().getInteger(R.integer.cloud_password_max_len))});
        // The keyboard action moves focus off the field and hides the keyboard. It submits only if
        // the finish button is enabled, which means the field is not empty.
        pwdInput.setEditorActionListener(new TPCommonEditTextCombine.EditorActionListener() {
            @Override
            public void onEditorAction2(TextView v, int actionId, KeyEvent event) {
                focusEditText.requestFocus();
                ViewUtils.hideSoftInput(getActivity(), pwdInput.getClearEditText());
                if(finishTextView.isEnabled()) {
                    submitRegister();
                }
            }
        });
        pwdInput.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable e) {
                finishTextView.setEnabled(!pwdInput.getText().isEmpty());
            }
        });
        // Maps the value to a result and also updates the strength view. Empty gives -1 with the
        // empty-password message. Fewer than 6 characters gives LEVEL_INVALID on the view and -1
        // with the too-short message. 6 to 32 characters uses passwordStrength(value, 6, 10).
        // Longer values give LEVEL_FULL. Example: "abc" (3 characters) shows the too-short
        // message.
        pwdInput.setValidator(new Validator(){

            @Override
            public ValidationResult validate(TPCommonEditText input, String value) {
                ValidationResult result;
                if (TextUtils.isEmpty(value)) {
                    result = new ValidationResult(-1, getString(R.string.setting_password_err_empty));
                } else {
                    if (value.length() < 6) {
                        pwdInput.setPasswordSecurityView(CommonUtils.LEVEL_INVALID);
                        result = new ValidationResult(-1, getString(R.string.account_modify_password_too_short_hint));
                    } else if (value.length() <= 32) {
                        int code = CommonUtils.passwordStrength(value, 6, 10);
                        pwdInput.setPasswordSecurityView(code);
                        result = new ValidationResult(code, null);
                    } else {
                        pwdInput.setPasswordSecurityView(CommonUtils.LEVEL_FULL);
                        result = new ValidationResult(CommonUtils.LEVEL_FULL, null);
                    }
                }
                return result;
            }
        });
        // The field takes focus and the keyboard opens as soon as the views are built.
        pwdInput.getClearEditText().requestFocus();
        ViewUtils.showSoftInput(getActivity(), pwdInput.getClearEditText());
    }

    /**
     * Packs the values under the same keys readArguments reads.
     */
    public static RegisterPasswordFragment newInstance(String accountId, String veriCode,
                                                       int accountType, boolean needToBind, boolean fromBindAccount) {
        Bundle args = new Bundle();
        args.putString("EXTRA_ACCOUNT_ID", accountId);
        args.putString("EXTRA_ACCOUNT_VERI_CODE", veriCode);
        args.putInt("EXTRA_ACCOUNT_TYPE", accountType);
        args.putBoolean("extra_need_to_bind_device", needToBind);
        args.putBoolean("extra_from_bind_account", fromBindAccount);
        RegisterPasswordFragment fragment = new RegisterPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews() {
        finishTextView = (TextView) rootView.findViewById(R.id.account_register_pwd_finish_tv);
        focusEditText = rootView.findViewById(R.id.resiger_pwd_focus_et);

        ViewUtils.setClickListeners(this, new View[]{finishTextView,
                rootView.findViewById(R.id.account_register_pwd_layout),
                rootView.findViewById(R.id.account_register_pwd_step_tv),
                rootView.findViewById(R.id.account_register_pwd_scrollview)});
        // Disabled until the text listener sees a non-empty password.
        finishTextView.setEnabled(false);

        initPasswordInput();

    }

    /**
     * Runs after a successful registration. It signs in with the same account id and password, a
     * fixed client name and this installation's id.
     */
    private void login() {
        loadingDialog = ViewUtils.showLoadingDialog(getActivity(), getString(R.string.account_login));
        Runnable loginTask = new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.show();
                    }
                });
                 final int result = CloudApi.loginAccount(
                        accountId, password, "WirelessRouter_AndroidPhone", InstallationId.getInstallationId());
                // The result is dropped if the activity went away during the call. The UI runnable
                // checks again, because the activity may go away before it runs.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        loadingDialog.dismiss();
                        // On success it stores the email, the token held by the router comm layer
                        // and an AES-encrypted copy of the field text, then starts the push
                        // service and continues to binding or restarts the app. On failure it
                        // clears the token, tells the push service to stop, opens the login screen
                        // or BindAccountActivity, and finishes this activity.
                        if (result == 0) {
                            PreferenceHelper.setUserEmail(accountId);
                            String authToken = MainApplication.getRouterComm().getToken();
                            PreferenceHelper.setCloudAccessToken(authToken);
                            EncryptAES encryptAES = new EncryptAES();
                            try {
                                encryptAES.init();
                            } catch (InvalidAlgorithmParameterException e) {
                                e.printStackTrace();
                            }
                            PreferenceHelper.setCloudPassword(encryptAES.encrypt(pwdInput.getText()));
                            //启动长连接
                            MainApplication.startPushService(getActivity());
                            ToastUtil.showToast(R.string.user_login_success);
                            if (needBindDevice) {
                                bindDevice();
                            } else {
                                AppUtil.restartInitAppType10(getActivity());
                            }
                        } else {
                            PreferenceHelper.clearCloudAccessToken();
                            MainApplication.sendStopServiceBroadcast();
                            ToastUtil.showToast(R.string.user_login_fail);
                            Intent intent;
                            if (!fromBindAccount) {
                                intent = new Intent(getActivity(), AccountLoginActivity.class);
                                intent.putExtra("extra_need_to_bind_device", needBindDevice);
                            } else {
                                intent = new Intent(getActivity(), BindAccountActivity.class);
                            }
                            // CLEAR_TOP removes activities above an existing instance of the
                            // target.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    }
                });
            }
        };
        SingleThreadPool.getExecutor().execute(loginTask);
    }

    /**
     * With no current device there is nothing to bind, so the app restarts the same way as when
     * binding was not requested.
     */
    private void bindDevice() {
        final RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
        if (device == null) {
            AppUtil.restartInitAppType10(getActivity());
            return;
        }
        loadingDialog = ViewUtils.showLoadingDialog(getActivity(), getString(R.string.device_binding));
        Runnable bindTask = new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.show();
                    }
                });
                // Signs in to the router with the new cloud account's credentials, and a status of
                // 0 counts as bound.
                final int status = device.login(accountId, password);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // After success, a normal registration syncs the account's devices, while
                        // the bind-account flow opens the bind manager. After failure, the normal
                        // flow restarts through restartInitAppType4, and the bind-account flow
                        // still opens the bind manager.
                        if (status == 0) {
                            ToastUtil.showToast(getString(R.string.bind_device_success));
                            if (!fromBindAccount) {
                                syncBoundDevices();
                            } else {
                                openBindManager();
                            }
                        } else {
                            ToastUtil.showToast(getString(R.string.bind_device_fail));
                            if (!fromBindAccount) {
                                AppUtil.restartInitAppType4(getActivity());
                            } else {
                                openBindManager();
                            }
                        }
                    }
                });
            }
        };
        SingleThreadPool.getExecutor().execute(bindTask);
    }

    private void openBindManager() {
        Intent intent = new Intent(getActivity(), BindManagerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Reloads the account's cloud devices and reconnects to the entry whose MAC matches the
     * current device. The app restarts afterwards whether or not the reload returned 0.
     */
    private void syncBoundDevices() {
        loadingDialog = ViewUtils.showLoadingDialog(getActivity(), getString(R.string.account_loading_data));
        Runnable syncTask = new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.show();
                    }
                });
                if (MainApplication.deviceManager.loadCloudDevices()==0) {
                    ArrayList<RouterDevice> deviceList = MainApplication.deviceManager.getRemoteDevices();
                    RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
                    if (device != null) {
                        // select the refreshed entry matching the current device's MAC
                        for (RouterDevice d: deviceList) {
                            // The MAC comparison ignores case, and every matching entry is
                            // connected in turn.
                            if (d.mac.equalsIgnoreCase(device.mac)) {
                                MainApplication.deviceManager.connectDevice(d.deviceId);
                            }
                        }
                    }
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        AppUtil.restartInitAppType4(getActivity());
                    }
                });
            }
        };
        SingleThreadPool.getExecutor().execute(syncTask);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_account_register_pwd, container, false);
        readArguments();
        initViews();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onVisible() {
        super.onVisible();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
    }

    /**
     * Dismisses a loading dialog from any stage that is still showing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The finish button submits. Taps on the layout, step text and scroll view only take focus
        // off the field and close the keyboard.
        switch(v.getId()){
            case R.id.account_register_pwd_finish_tv:
                focusEditText.requestFocus();
                ViewUtils.hideSoftInput(getActivity(), pwdInput.getClearEditText());
                submitRegister();
                break;
            default:
                focusEditText.requestFocus();
                ViewUtils.hideSoftInput(getActivity(), pwdInput.getClearEditText());
                break;
        }
    }

    /**
     * Makes two checks before any network call: the length against cloud_password_min_len, then
     * acceptance by the router comm layer as cloudPassword. Either failure shows an error under
     * the field. Example: if the minimum is 6, "abc12" stops at the first check.
     */
    private void submitRegister() {
        password = pwdInput.getClearEditText().getText().toString();
        if (password.length() < getResources().getInteger(R.integer.cloud_password_min_len)) {
            pwdInput.showError(getString(R.string.account_modify_password_too_short_hint), R.color.white);
            return;
        }
        if (MainApplication.getRouterComm().setCloudStringValue(
                "register", "cloudPassword", password) < 0) {
            pwdInput.showError(getString(R.string.account_modify_password_format_error_hint), R.color.white);
            return;
        }
        loadingDialog = ViewUtils.showLoadingDialog(getActivity(), null);
        Runnable registerTask = new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.show();
                    }
                });
                // Creates the account with the id, password, verification code and type. A result
                // of 0 shows a toast and starts login(). Any other result shows the error text for
                // that code and leaves the user on this screen to retry.
                final int result = CloudApi.registerAccount(accountId, password, veriCode, accountType);
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        if (result == 0) {
                            ToastUtil.showToast(R.string.account_register_success);
                            login();
                        } else {
                            ToastUtil.showToast(CommonUtils.getErrorMessage(result));
                        }
                    }
                });
            }
        };
        SingleThreadPool.getExecutor().execute(registerTask);
    }
}
