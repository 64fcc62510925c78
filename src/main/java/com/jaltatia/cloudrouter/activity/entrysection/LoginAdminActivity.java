/*
 * Runs the router administrator login screen and the chain of background steps that follows a
 * successful login. login() checks for Wi-Fi, verifies the password on a pool thread and returns
 * to the UI thread, where it saves the auto-login preferences and the token and sends message 2 to
 * messageHandler. From there the handler either opens WAN mode setup (jumpType 2) or calls
 * loadDeviceInfo, which sends 5, and that triggers bindViews. bindViews sends 12 or 13, leading to
 * checkAccountBinding or to repeater setup or an app restart. Worker threads reach the UI only
 * through runOnUiThread or the handler. The loadingDialog field is replaced and cleared by several
 * of these methods, and backPressed silences every handler message once back is pressed.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import core.config.cloud.router.ConfigKeys;
import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.InitAppActivity;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.activity.initsetting.SettingAdminPasswordActivity;
import com.jaltatia.cloudrouter.activity.initsetting.SettingWanModeActivity;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.entity.ModuleSpecEntity;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.ActivityHandler;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.EncryptAES;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.TPCommonEditText;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.reactnative.componententry.TPRctRepeaterSetupActivity;

import java.security.InvalidAlgorithmParameterException;

/**
 * Login screen whose text listeners enable loginTv and whose title bar right button works as
 * cancel; the click listeners are registered in onSetupEvents.
 */
public class LoginAdminActivity extends TitleBarActivity implements View.OnClickListener {
    /**
     * Captured once in onSetupData and used for the device name label; the background tasks ask
     * deviceManager for the current device again instead of using this field.
     */
    private RouterDevice currentDevice;

    private TPCommonEditTextCombine usernameEt;
    private TPCommonEditTextCombine passwordEt;
    private TextView forgetPwdTv;
    private TextView loginTv;//登陆按钮
    private TextView autoLoginCheckBox; //自动登录
    private WarningDialog noWifiDialog;
    protected WarningDialog autoLoginDialog;
    protected WarningDialog forgetPwdDialog;
    private ProcessDialog loadingDialog;
    /**
     * Used as the prefix of the preference keys for the saved password, the autoLogin flag and the
     * username, so each router MAC has its own saved login.
     */
    private String routerMac;
    private String routerModel;
    /**
     * Read from the "jump_type" intent extra with a default of -1; only the value 2 changes where
     * a successful login leads.
     */
    private int jumpType;

    /**
     * Set only in onBackPressed and reset in onCreate; while true, the handler drops every
     * message, so a login finishing after back was pressed cannot open another screen.
     */
    private boolean backPressed;

    //路由器名称
    private TextView deviceNameTv;
    //输入密码小于最小长度时，登陆按钮不可用
    private int minPasswordLength = 6;

    /**
     * The "extra_login_type" value is put on the intent, and the screen slides in from the bottom;
     * finish() plays the matching slide-out.
     */
    public static void launch(Activity activity, int loginType) {
        Intent intent = new Intent(activity, LoginAdminActivity.class);
        intent.putExtra("extra_login_type", loginType);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.view_bottom_in, R.anim.no_animation);
    }

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new ActivityHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            // 如果按过返回键，忽略后续消息的处理
            if (backPressed) {
                return;
            }
            switch (msg.what) {
                // Code -1 only closes the current loading dialog and leaves the screen in place.
                case -1:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    break;
                //登录成功
                case 2:
                    // Code 2 is sent by login() after a successful verification; with jumpType 2
                    // the user goes straight to WAN mode setup and this screen closes, otherwise
                    // device info is loaded next.
                    MainApplication.setPushEnabled(false);
                    if (jumpType == 2) {
                        Intent intent = new Intent(LoginAdminActivity.this, SettingWanModeActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        loadDeviceInfo();
                    }
                    break;
                // 保存模块规格后绑定设备
                case 5:
                    // Code 5 comes from loadDeviceInfo with a ModuleSpecEntity in obj; the entity
                    // is stored application-wide before the cloud binding starts.
                    ModuleSpecEntity moduleSpecEntity = (ModuleSpecEntity) msg.obj;
                    MainApplication.setModuleSpec(moduleSpecEntity);
                    bindViews();
                    break;
                case 9:
                case 13: {
                    // Codes 9 and 13 mark a failed or skipped binding; a device with work mode 1
                    // and extend mode 0 opens repeater setup at entry page 1, and any other
                    // combination restarts the init flow.
                    RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
                    if (device.getWorkMode() == 1 && device.getExtendMode() == 0) {
                        Intent intent = new Intent(LoginAdminActivity.this, TPRctRepeaterSetupActivity.class);
                        intent.putExtra("extra_entry_page", 1);
                        startActivity(intent);
                    } else {
                        AppUtil.restartInitAppType4(LoginAdminActivity.this);
                    }
                    break;
                }
                // Code 10 follows an unbind or a device that needs none and retries the binding;
                // code 12 follows a successful cloud login and checks the binding state.
                case 10:
                    bindViews();
                    break;
                case 11:
                    unbindAccount();
                    break;
                case 12:
                    checkAccountBinding();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 配置登录的用户名输入框
     */
    private void setupUsernameInput() {
        // The four icons are passed to setStateIcons; the last argument is 0, whereas the password
        // field passes an icon for its last slot.
        usernameEt.setStateIcons(R.drawable.user_nor, R.drawable.user_act, R.drawable.user_err, 0);
        usernameEt.getClearEditText().setHint(R.string.account_admin_username_hint);
        usernameEt.getClearEditText().setHintTextColor(ContextCompat.getColor(this, R.color.text_black_28));
        //用户名未输入不能点击登陆按钮的逻辑
        if (MainApplication.connectMode == 0) {
            AppUtil.showSoftInputDelayed(passwordEt.getClearEditText(), 500L);//设置输入密码输入框获取焦点
            usernameEt.setVisibility(View.GONE);
        } else if (MainApplication.connectMode == 2) {
            usernameEt.getClearEditText().setEnabled(true);
            usernameEt.setText("");
            usernameEt.setVisibility(View.VISIBLE);
            AppUtil.showSoftInputDelayed(usernameEt.getClearEditText(), 500L);//设置用户名输入框获取焦点
            usernameEt.setTextChanger(new TPCommonEditText.TextChangeListener() {
                @Override
                public void afterTextChanged(Editable editable) {
                    // Example: with a 6-character minimum, a 6-character password plus an empty
                    // username keeps login disabled until one username character is typed. The
                    // password listener applies the same rule from its side.
                    if (passwordEt.getText().length() >= minPasswordLength && !usernameEt.getText().isEmpty()) {
                        loginTv.setEnabled(true);
                    } else {
                        loginTv.setEnabled(false);
                    }
                }
            });

        } else {
            usernameEt.setVisibility(View.VISIBLE);
            usernameEt.getClearEditText().setEnabled(false);
            usernameEt.setText(MainApplication.defaultUsername);
            AppUtil.showSoftInputDelayed(passwordEt.getClearEditText(), 500L);//设置输入密码输入框获取焦点
        }
    }

    /**
     * Runs after a successful cloud login (code 12); the bind status is loaded on a pool thread,
     * and dismissLoadingDialog posts to the UI thread, so it is called directly from the worker.
     */
    private void checkAccountBinding() {
        showLoadingDialog();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
                if (device == null) {
                    dismissLoadingDialog();
                    ToastUtil.showToast(R.string.device_not_select);
                    return;
                }
                String deviceMac = device.mac;
                final int type = device.loadBindStatus();
                // Type 0 means the status loaded; if deviceManager holds a different record with
                // the same MAC, connecting to that record is tried first, and a non-zero result
                // shows the already-bound tip instead of restarting.
                if (type == 0) {

                    RouterDevice boundDevice = MainApplication.deviceManager.findByMac(deviceMac);
                    if (boundDevice != null && boundDevice != device) {
                        int bindStatus = MainApplication.deviceManager.connectDevice(boundDevice.deviceId);
                        if (bindStatus != 0) {
                            dismissLoadingDialog();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtil.showDeviceBoundTip(LoginAdminActivity.this);
                                }
                            });
                            return;
                        }
                    }
                    dismissLoadingDialog();
                    AppUtil.restartInitAppType4(LoginAdminActivity.this);

                } else {
                    dismissLoadingDialog();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUtil.handleBindType(LoginAdminActivity.this, type);
                        }
                    });
                }
            }
        };
        CachedThreadPool.getExecutor().execute(task);
    }

    /**
     * 是否自动登录的提示Dialog
     */
    private void showAutoLoginDialog() {
        // Built on first use and reused afterwards; only the confirm button selects the checkbox,
        // and cancel leaves it unselected.
        if (this.autoLoginDialog == null) {
            this.autoLoginDialog = new WarningDialog(this);
            this.autoLoginDialog.setButtonMode(2);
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
                    // The selected state is what login() reads to decide whether to save the
                    // password and set the autoLogin flag.
                    autoLoginCheckBox.setSelected(true);
                }
            });
        }
        autoLoginDialog.show();
    }

    /**
     * 弹出wifi没有网络的提示dialog
     */
    private void showNoWifiDialog() {
        // Built on first use; onResume closes it automatically once the phone is back on Wi-Fi.
        if (noWifiDialog == null) {
            noWifiDialog = new WarningDialog(this);
            noWifiDialog.setButtonMode(2);

            noWifiDialog.setTitleText(R.string.login_no_wifi_network_content);
            noWifiDialog.setCancelable(true);
            noWifiDialog.getLeftButton().setText(R.string.login_no_network_left_btn);
            noWifiDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noWifiDialog.dismiss();
                }
            });
            noWifiDialog.getRightButton().setText(R.string.login_no_network_right_btn);
            noWifiDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noWifiDialog.dismiss();
                    //进入设置界面
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                }
            });
        }

        noWifiDialog.show();
    }

    /**
     * 显示进度加载对话框
     */
    private void showLoadingDialog() {
        // Posts to the UI thread so worker tasks can call it; each call builds a new dialog and
        // overwrites loadingDialog, so later dismiss calls reach only the newest one.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog = ProcessDialog.createWithWidth(LoginAdminActivity.this, false);
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        });
    }

    /**
     * Loads the bind status on a pool thread and decides on the UI thread; a bound device with a
     * known username triggers a second pool task, and its result sends 10 to bind again or 9 on
     * failure.
     */
    private void unbindAccount() {
        showLoadingDialog();
        Runnable checkTask = new Runnable() {
            @Override
            public void run() {
                final RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
                if (device == null) {
                    dismissLoadingDialog();
                    ToastUtil.showToast(R.string.device_not_select);
                    return;
                }
                final int result = device.loadBindStatus();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (result == 0) {
                            LogUtil.debugWithTag("绑定", "获取bindAccount成功");
                            // bindStatus 0 means nothing is bound, so binding (code 10) starts
                            // without an unbind step; a bound device with an empty username falls
                            // back to code 9.
                            if (device.bindStatus != 0) {
                                final String username = device.username;
                                if (TextUtils.isEmpty(username)) {
                                    LogUtil.debugWithTag("绑定", "获取bindAccount为空");
                                    dismissLoadingDialog();
                                    messageHandler.sendEmptyMessage(9);
                                } else {
                                    Runnable task = new Runnable() {
                                        @Override
                                        public void run() {
                                            final int result = device.queryStatus(username);
                                            dismissLoadingDialog();
                                            //解绑回调
                                            if (result == 0) {
                                                LogUtil.debugWithTag("绑定", "解绑成功");
                                                messageHandler.sendEmptyMessage(10);
                                            } else {
                                                LogUtil.debugWithTag("绑定", "解绑失败");
                                                messageHandler.sendEmptyMessage(9);
                                            }
                                        }
                                    };
                                    CachedThreadPool.getExecutor().execute(task);

                                }
                            } else {
                                dismissLoadingDialog();
                                messageHandler.sendEmptyMessage(10);
                            }
                        } else {
                            LogUtil.debugWithTag("绑定", "获取bindAccount失败");
                            // A failed status load sends 9, and the handler then chooses between
                            // repeater setup and restarting the init flow.
                            messageHandler.sendEmptyMessage(9);
                        }
                    }
                });
            }
        };
        CachedThreadPool.getExecutor().execute(checkTask);
    }

    private void showLoadingDialogWithText(final int messageId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Differs from showLoadingDialog by passing true to createWithWidth and showing
                // the given string resource as the message.
                loadingDialog = ProcessDialog.createWithWidth(LoginAdminActivity.this, true);
                loadingDialog.setMessage(messageId);
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        });
    }

    /**
     * Called from the handler on the UI thread, so the dialog is shown directly; without a saved
     * cloud access token, binding is skipped through code 9.
     */
    private void bindViews() {
        if (PreferenceHelper.getCloudAccessToken() == null) {
            messageHandler.sendEmptyMessage(9);
            return;
        }
        loadingDialog = ViewUtils.showLoadingDialog(this, getString(R.string.device_binding));
        loadingDialog.show();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The stored cloud password is decrypted before use; if init throws, the exception
                // is only printed and decryption still runs.
                EncryptAES aes = new EncryptAES();
                try {
                    aes.init();
                } catch (InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
                }
                final String pwd = aes.decrypt(PreferenceHelper.getCloudPassword());

                final RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
                if (device == null) {
                    loadingDialog.dismiss();
                    ToastUtil.showToast(R.string.device_not_select);
                    return;
                }
                // Logs the device in with the saved user email and the decrypted password; success
                // (0) continues to checkAccountBinding via 12, and any other result goes to 13.
                final int result = device.login(PreferenceHelper.getUserEmail(), pwd);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        if (result == 0) {
                            LogUtil.debugWithTag("绑定", "绑定成功");
                            messageHandler.sendEmptyMessage(12);

                        } else {
                            LogUtil.debugWithTag("绑定", "绑定失败");
                            messageHandler.sendEmptyMessage(13);
                        }
                    }
                });
            }
        };
        CachedThreadPool.getExecutor().execute(task);
    }


    /**
     * Posts to the UI thread and clears the field after dismissing, so a second call, or one made
     * after another method already cleared it, does nothing.
     */
    private void dismissLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
    }

    /**
     * 登录校验
     */
    private void login() {
        // Login needs network type 1, which the Wi-Fi prompt and the Wi-Fi check in onResume both
        // treat as Wi-Fi; any other type opens the no-Wi-Fi dialog.
        if (AppUtil.getNetworkType() != 1) {
            showNoWifiDialog();
            return;
        }
        MainApplication.sendStopServiceBroadcast();
        MainApplication.setPushEnabled(false);
        final RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
        if (device == null) {
            ToastUtil.showToast(R.string.device_not_select);
            return;
        }
        // The typed password is written into the "login" config through the router comm object
        // before verification; a non-zero return stops here with the password error toast.
        if (MainApplication.getRouterComm().setSlpStringValue("login", "null", "password", passwordEt.getText()) != 0) {
            ToastUtil.showToast(getString(R.string.router_admin_login_passwd_err));
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread; both field values are read here and passed to
                // verifyPassword, and the result is handled on the UI thread.
                showLoadingDialogWithText(R.string.account_login);
                final int result = device.verifyPassword(usernameEt.getText(), passwordEt.getText());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //登录成功
                        if (result == 0) {
                            MainApplication.setPushEnabled(false);
                            // The password and the autoLogin flag are saved under keys built from
                            // routerMac plus "password" and "autoLogin"; the username key is
                            // touched only in connectMode 2. An unchecked box writes null and
                            // false, which removes an earlier auto-login.
                            if (autoLoginCheckBox.isSelected()) {
                                //如果是自动登录就把用户名和密码存储起来
                                PreferenceHelper.setRouterString(routerMac + "password", passwordEt.getText());
                                PreferenceHelper.setRouterBoolean(routerMac + "autoLogin", true);
                                if (MainApplication.connectMode == 2) {
                                    PreferenceHelper.putRouterString2(routerMac + "username", usernameEt.getText());
                                }
                            } else {
                                PreferenceHelper.setRouterString(routerMac + "password", null);
                                PreferenceHelper.setRouterBoolean(routerMac + "autoLogin", false);
                                if (MainApplication.connectMode == 2) {
                                    PreferenceHelper.putRouterString2(routerMac + "username", null);
                                }

                            }
                            PreferenceHelper.setRouterMac(routerMac);
                            //把token放到preference里
                            PreferenceHelper.saveAccessToken("com_jaltatia_preference_router", MainApplication.getRouterComm().getToken());
                            messageHandler.sendEmptyMessage(2);
                        } else if (result == -40401) {
                            // For -40401 the detailed code comes from the "authentication" data:
                            // -40401 re-enables login and shows a credential error (naming the
                            // username only in mode 2), -40404 and -40408 show their mapped
                            // message, and -40405 opens the admin password setup screen.
                            int errCode = MainApplication.getRouterComm().getSlpIntValue("authentication", "data", "code").getIntValue();
                            if (errCode == -40401) {
                                MainApplication.getRouterComm().getSlpIntValue("authentication", "data", "time").getIntValue();
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                loginTv.setEnabled(true);
                                String text = MainApplication.connectMode == 2 ? getResources().getString(R.string.router_admin_login_ueser_name_passwd_err) :
                                        getResources().getString(R.string.router_admin_login_passwd_err);
                                ToastUtil.showToast(text);
                                return;
                            } else if (errCode == -40404 || errCode == -40408) {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                loginTv.setEnabled(true);
                                String tip = CommonUtils.getErrorMessage(errCode);
                                ToastUtil.showToast(tip);
                                return;
                            } else if (errCode == -40405) {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                navigateToSetAdminPassword();
                                return;
                            } else {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                            }
                            // Any other detailed code reaches this line and falls back to the
                            // generic dialog for the overall result.
                            MainApplication.showCustomDialog(LoginAdminActivity.this, result);
                        } else if (result == -1) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            String tip = CommonUtils.getErrorMessage(result);
                            ToastUtil.showToast(tip);
                        } else {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            MainApplication.showCustomDialog(LoginAdminActivity.this, result);
                        }
                    }
                });
            }
        };

        CachedThreadPool.getExecutor().execute(task);
    }

    /**
     * 加载设备信息
     */
    private void loadDeviceInfo() {
        // Runs after login success (code 2) when jumpType is not 2; loadSpecExt runs on a pool
        // thread and the dialog is closed on the UI thread whatever the result.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
                if (device == null) {
                    ToastUtil.showToast(R.string.device_not_select);
                    return;
                }
                final int result = device.loadSpecExt();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        if (result == 0) {
                            // On success the model and the formatted LAN MAC are saved to
                            // preferences, and the app_version under ConfigKeys.moduleSpecName is
                            // wrapped in a ModuleSpecEntity and sent as code 5.
                            PreferenceHelper.setRouterModel(routerComm.getSlpStringValue("device_info", "info", "device_model").getStringValue());
                            PreferenceHelper.setRouterMac(AppUtil.formatMacAddress(routerComm.getSlpLongValue("network", "lan", "macaddr").getLongValue()));
                            Message message = new Message();
                            message.what = 5;
                            ModuleSpecEntity moduleSpecEntity = new ModuleSpecEntity();
                            moduleSpecEntity.app_version = routerComm.getSlpStringValue("function", ConfigKeys.moduleSpecName, "app_version").getStringValue();
                            message.obj = moduleSpecEntity;
                            messageHandler.sendMessage(message);
                            return;
                        }
                        if (result == -1) {
                            ToastUtil.showToast(CommonUtils.getErrorMessage(result));
                            return;
                        }
                        MainApplication.showCustomDialog(LoginAdminActivity.this, result);
                    }
                });
            }
        };
        CachedThreadPool.getExecutor().execute(task);
    }

    private void navigateToSetAdminPassword() {
        startActivity(new Intent(this, SettingAdminPasswordActivity.class));
        // Finishing removes the login screen, so back from password setup does not return to it.
        finish();
    }


    private void navigateToInitApp() {
        Intent intent = new Intent(LoginAdminActivity.this, InitAppActivity.class);//从登录界面跳转到初始化界面
        intent.putExtra("extra_login_type", 10);
        // With CLEAR_TOP, if InitAppActivity is already in the task, the activities above it, this
        // one included, are closed; the extra marks the entry as login type 10.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    /**
     * 配置登录的密码输入框
     */
    private void setupPasswordInput() {
        // The last icon argument and the password mode come from setStateIcons and
        // setPasswordText; the left hint label is fixed at 84 dp.
        passwordEt.setStateIcons(R.drawable.lock_nor, R.drawable.lock_act, R.drawable.lock_err, R.drawable.device_add_password_show_off);
        passwordEt.setPasswordText(null, R.string.account_admin_password_hint);
        passwordEt.getLeftHintTv().getLayoutParams().width = ViewUtils.dpToPx(this, 84.0F);

        // The keyboard action calls login() only when the button is enabled; otherwise it hides
        // the keyboard, so a too-short password never reaches login().
        passwordEt.setEditorActionListener(new TPCommonEditTextCombine.EditorActionListener() {
            @Override
            public void onEditorAction2(TextView textView, int i, KeyEvent keyEvent) {
                loginTv.setClickable(true);
                loginTv.requestFocusFromTouch();
                if (loginTv.isEnabled()) {
                    login();
                } else {
                    ViewUtils.hideSoftInput(LoginAdminActivity.this, textView);
                }
            }
        });
        passwordEt.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                //根据password的合法性启用或取消loginTv
                if (passwordEt.getText().length() >= minPasswordLength && (usernameEt.getVisibility() != View.VISIBLE || (!usernameEt.getText().isEmpty()))) {
                    loginTv.setEnabled(true);
                } else {
                    loginTv.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void onContentViewReady(View contentView) {
        super.onContentViewReady(contentView);
        forgetPwdTv = (TextView) findViewById(R.id.account_admin_login_forget_tv);
        loginTv = (TextView) findViewById(R.id.account_admin_login_tv);
        TextView titleTv = (TextView) findViewById(R.id.account_admin_title);
        deviceNameTv = (TextView) findViewById(R.id.account_admin_login_device_name_tv);
        usernameEt = (TPCommonEditTextCombine) findViewById(R.id.account_admin_login_user_name_et);
        passwordEt = (TPCommonEditTextCombine) findViewById(R.id.account_admin_login_pwd_et);
        autoLoginCheckBox = (TextView) findViewById(R.id.auto_login_check_box);
        getRightButton().setVisibility(View.VISIBLE);
        getRightButton().setText(R.string.common_cancel);
    }

    @Override
    public void finish() {
        // Every finish, including those from navigation, plays the slide-down exit animation.
        super.finish();
        overridePendingTransition(R.anim.no_animation, R.anim.view_bottom_out);
    }

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_account_admin_login);
    }

    @Override
    protected void onSetupData() {
        super.onSetupData();
        // routerMac is first read from the intent and then always replaced, by the current
        // device's MAC or by the saved preference (with "" as the default). The checkbox restore
        // relies on autoLoginCheckBox having been found in onContentViewReady before this runs.
        currentDevice = MainApplication.deviceManager.getCurrentDevice();
        routerMac = getIntent().getStringExtra("extra_router_mac");
        jumpType = getIntent().getIntExtra("jump_type", -1);

        if (currentDevice == null) {
            routerMac = PreferenceHelper.getRouterMac("");
            routerModel = PreferenceHelper.getRouterModel("");
        } else {
            routerMac = currentDevice.mac;
            routerModel = currentDevice.model;
        }
        autoLoginCheckBox.setSelected(PreferenceHelper.getRouterBoolean(routerMac + "autoLogin"));
    }

    @Override
    public void onBackPressed() {
        // super is not called; the flag is set before leaving, so results arriving later are
        // ignored, and the user is sent to the init screen instead.
        backPressed = true;
        navigateToInitApp();
        overridePendingTransition(R.anim.no_animation, R.anim.view_bottom_out);
    }

    @Override
    public void onClick(View view) {
        // The title bar cancel button behaves like back; tapping the selected checkbox clears it
        // at once, while selecting it needs confirmation in the auto-login dialog.
        switch (view.getId()) {
            case R.id.btn_base_title_bar_right:
                onBackPressed();
                break;
            case R.id.account_admin_login_forget_tv:
                initLayout();
                break;
            case R.id.account_admin_login_tv:
                login();
                break;
            case R.id.auto_login_check_box:
                if (autoLoginCheckBox.isSelected()) {
                    autoLoginCheckBox.setSelected(false);
                } else {
                    showAutoLoginDialog();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the flag for a new instance so the handler processes messages again.
        backPressed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dialogs still showing are dismissed so they do not outlive the activity window.
        if (noWifiDialog != null && noWifiDialog.isShowing()) {
            noWifiDialog.dismiss();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cloud connection type is reset to 0 on every resume, and the no-Wi-Fi dialog closes
        // itself if the user returns already on Wi-Fi.
        MainApplication.getRouterComm().setCloudConnectionType(0);

        if (AppUtil.getNetworkType() == 1) {
            if (noWifiDialog != null && noWifiDialog.isShowing()) {
                noWifiDialog.dismiss();
            }
        }
    }

    @Override
    protected void onSetupEvents() {
        // All four views share this activity's onClick, which tells them apart by view id.
        getRightButton().setOnClickListener(this);
        forgetPwdTv.setOnClickListener(this);
        loginTv.setOnClickListener(this);
        autoLoginCheckBox.setOnClickListener(this);
    }

    @Override
    protected void onSetupViews() {
        hideTitleLine();
        // Falls back to the saved routerModel when no current device exists.
        deviceNameTv.setText(getString(R.string.account_admin_router_model, currentDevice != null ? currentDevice.model : routerModel));
        setupPasswordInput();
        setupUsernameInput();
        //部分设备类型的登陆密码最小长度为5
        RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
        if (device != null) {
            int deviceType = device.deviceVersion;
            if (deviceType == 18 || deviceType == 19) {
                minPasswordLength = 5;
            }
        }
        // Sets the initial button state for any prefilled password, since the text listeners fire
        // only on later changes.
        loginTv.setEnabled(passwordEt.getText().length() < minPasswordLength ? false : true);
    }


    /**
     * 弹出忘记密码的Dialog
     */
    protected void initLayout() {
        // Built once with a single middle button that only dismisses the dialog; it is shown when
        // the forget-password text is tapped.
        if (forgetPwdDialog == null) {
            forgetPwdDialog = new WarningDialog(this);
            forgetPwdDialog.setButtonMode(1);
            forgetPwdDialog.setTitleText(R.string.router_admin_login_forget_passwd_comment_1);
            forgetPwdDialog.setContentText(R.string.router_admin_login_forget_passwd_comment_2);
            forgetPwdDialog.setCancelable(true);
            forgetPwdDialog.getMiddleButton().setText(R.string.router_admin_login_forget_passwd_confirm);
            forgetPwdDialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    forgetPwdDialog.dismiss();
                }
            });
        }
        forgetPwdDialog.show();
    }

}
