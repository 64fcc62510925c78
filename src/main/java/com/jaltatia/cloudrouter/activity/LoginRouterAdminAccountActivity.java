/*
 * Router admin-password login. Confirm stops the push service and sends the typed password; a
 * successful login reads the router info. If the caller said the cloud is reachable, the cloud
 * info is fetched and success opens the bind-selection screen; otherwise that screen opens
 * directly. A failed login, a null router info or a failed cloud call leads nowhere from here. The
 * back key and the back icon return to the welcome screen with CLEAR_TOP, and the forgot-password
 * dialog can also clear the saved account first.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.initsetting.SettingAdminPasswordActivity;
import com.jaltatia.cloudrouter.activity.entrysection.SelectBindActivity;
import com.jaltatia.cloudrouter.api.AbstractApiCallback;
import com.jaltatia.cloudrouter.api.ApiCallback;
import com.jaltatia.cloudrouter.api.ApiResponse;
import com.jaltatia.cloudrouter.api.FirmwareApi;
import com.jaltatia.cloudrouter.api.RouterApi;
import com.jaltatia.cloudrouter.api.SdkCallback;
import com.jaltatia.cloudrouter.entity.ModuleSpecEntity;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.ClearEditText;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.util.AppUtil;

public class LoginRouterAdminAccountActivity extends BaseActivity {
    WarningDialog tipDialog;

    ProcessDialog loadingDialog;

    private String lastPassword = "";

    ClearEditText passwordEdit;

    Button confirmButton;

    private ConnectivityManager connectivityManager;

    /**
     * From the "extra_cloud_connectivity" extra, false by default; LoginCloudAccountActivity
     * passes true.
     */
    boolean cloudConnectivity;

    private int loginType;

    WarningDialog forgetPasswordDialog;

    /**
     * Cleared in onCreate. It is set right before jumpToWelcome by onBackPressed, the no-Wi-Fi
     * dialog's left button and a failed WAN status check.
     */
    boolean backPressedFlag;

    WarningDialog noWifiDialog;

    private TextView forgetPasswordText;

    private View forgetPasswordComment;

    TextView passwordErrorHint;

    private TextView cloudLoginText;

    private int loginTimesLimit;

    Handler uiHandler = new Handler();

    String routerMac;

    /**
     * Built once and reused. The left button clears the stored account and returns to the welcome
     * screen; the right one only dismisses the dialog.
     */
    final void showForgetPasswordDialog() {
        if (forgetPasswordDialog == null) {
            forgetPasswordDialog = new WarningDialog(this);
            forgetPasswordDialog.setContentText(R.string.router_admin_login_forget_passwd_comment_1);
            forgetPasswordDialog.setSecondaryContentText(R.string.router_admin_login_forget_passwd_comment_2);
            forgetPasswordDialog.setCancelable(true);

            forgetPasswordDialog.getLeftButton().setText(R.string.router_admin_login_forget_passwd_leftbtn);
            forgetPasswordDialog.getRightButton().setText(R.string.router_admin_login_forget_passwd_rightbtn);

            forgetPasswordDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    forgetPasswordDialog.dismiss();
                    resetAndJumpWelcome();
                }
            });
            forgetPasswordDialog.getRightButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    forgetPasswordDialog.dismiss();
                }
            });
        }
        forgetPasswordDialog.show();
    }

    /**
     * Posted to the UI thread so API callbacks can call it. It turns the password red and shows
     * the formatted remaining count; the next edit clears both in onTextChanged.
     */
    final void showLoginTimes(final int loginTimes) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                passwordEdit.setTextColor(getResources().getColor(R.color.pwdErrorRed));
                String remainingTimes = String.format(CommonUtils.getStringSafe(R.string.router_admin_login_times_remaining),
                        loginTimes);
                passwordErrorHint.setText(remainingTimes);
            }
        });
    }

    /**
     * A null router info stops the flow. Otherwise cloudConnectivity decides between fetching the
     * cloud info and opening bind selection directly.
     */
    final void fetchRouterInfo() {
        RouterApi.getRouterInfo(null, false, null, new SdkCallback<ModuleSpecEntity>() {
            @Override
            public void onResult(final ModuleSpecEntity response) {
                if (response != null) {
                    if (cloudConnectivity) {
                        loginCloud();
                    } else {
                        jumpToSelectBind();
                    }
                }
            }
        });
    }

    /**
     * The stored account is cleared before the welcome screen starts.
     */
    final void resetAndJumpWelcome() {
        PreferenceHelper.clearAccount();

        Intent i = new Intent(this, WelcomeTPLINKActivity.class);
        i.putExtra("extra_login_type", 10);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    final void jumpToAdminPassword() {
        Intent i = new Intent(this, SettingAdminPasswordActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Push and its service are turned off before the login request. The password is read at click
     * time, and loginCallback handles the reply.
     */
    final void loginWithPassword() {
        MainApplication.sendStopServiceBroadcast();
        MainApplication.setPushEnabled(false);

        RouterApi.loginAdmin(null, false, null, passwordEdit.getText().toString(), loginCallback);
    }

    final void jumpToCloudLogin() {
        Intent i = new Intent(LoginRouterAdminAccountActivity.this, LoginCloudAccountActivity.class);
        startActivity(i);
        finish();
    }

    final void jumpToSelectBind() {
        Intent i = new Intent(this, SelectBindActivity.class);
        startActivity(i);
    }

    final void loginCloud() {
        FirmwareApi.getCloudInfo(null, false, null, cloudCallback);
    }

    /**
     * Only an error reply acts: it returns to the welcome screen on the UI thread. Success is
     * ignored.
     */
    final void fetchRouterStatus() {
        FirmwareApi.getWanStatus(null, false, null, new AbstractApiCallback<Object>() {
            @Override
            protected void onResponse(ApiResponse<Object> response) {
                if (response.error.code != 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            backPressedFlag = true;
                            jumpToWelcome();
                        }
                    });
                }
            }
        });
    }

    /**
     * A non-zero error code ends the flow here without any navigation.
     */
    private ApiCallback loginCallback = new AbstractApiCallback<Object>() {
        @Override
        protected void onResponse(final ApiResponse<Object> response) {
            if (response.error.code == 0) {
                fetchRouterInfo();
            }
        }
    };

    private ApiCallback cloudCallback = new AbstractApiCallback<Object>() {

        @Override
        protected void onResponse(final ApiResponse<Object> response) {
            if (response.error.code == 0) {
                jumpToSelectBind();
            }
        }
    };

    private void jumpToWelcome() {
        Intent i = new Intent(LoginRouterAdminAccountActivity.this, WelcomeTPLINKActivity.class);
        i.putExtra("extra_login_type", 10);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Built once and reused. The left button goes back to the welcome screen; the right one opens
     * the Wi-Fi settings. onResume dismisses the dialog once the phone is on Wi-Fi.
     */
    final void showNoWifiDialog() {
        if (noWifiDialog == null) {
            noWifiDialog = new WarningDialog(this);
            noWifiDialog.setButtonMode(2);

            noWifiDialog.setContentText(R.string.login_no_wifi_network_content);
            noWifiDialog.setCancelable(true);
            noWifiDialog.getLeftButton().setText(R.string.login_no_network_left_btn);
            noWifiDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    noWifiDialog.dismiss();
                    backPressedFlag = true;
                    jumpToWelcome();
                }
            });
            noWifiDialog.getRightButton().setText(R.string.login_no_network_right_btn);
            noWifiDialog.getRightButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    noWifiDialog.dismiss();
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            });
        }
        noWifiDialog.show();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        backPressedFlag = true;
        jumpToWelcome();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectivityManager = (ConnectivityManager) MainApplication.getAppContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        backPressedFlag = false;
        loginType = getIntent().getIntExtra("extra_login_type", 2);

        setContentView(R.layout.activity_login_router_account);

        routerMac = getIntent().getStringExtra("extra_router_mac");
        forgetPasswordText = (TextView) findViewById(R.id.router_admin_forget_passwd_tv);
        passwordErrorHint = (TextView) findViewById(R.id.router_admin_passwd_error_hint);

        loginTimesLimit = getResources().getInteger(R.integer.router_login_times_limit);

        cloudConnectivity = getIntent().getBooleanExtra("extra_cloud_connectivity", false);
        findViewById(R.id.login_admin_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                jumpToWelcome();
            }
        });

        forgetPasswordComment = findViewById(R.id.admin_forget_password_comment);
        forgetPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgetPasswordDialog();
            }
        });

        cloudLoginText = (TextView) findViewById(R.id.router_login_with_cloud);
        cloudLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpToCloudLogin();
            }
        });

        confirmButton = (Button) findViewById(R.id.router_admin_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithPassword();
            }
        });

        passwordEdit = (ClearEditText) findViewById(R.id.router_admin_passwd_edt);
        passwordEdit.setFocusable(true);
        passwordEdit.setFocusableInTouchMode(true);
        passwordEdit.requestFocus();
        // The soft keyboard is requested 500 ms later, after the window is up, because
        // requestFocus on its own does not open it.
        passwordEdit.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(passwordEdit, 0);
                }
            }
        }, 500L);

        passwordEdit.setTextChanger(new ClearEditText.TextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwordEdit.setTextColor(getResources().getColor(R.color.input_text));
                // Confirm follows whether the field is non-empty; the text color and hint go back
                // to normal after an error shown by showLoginTimes.
                confirmButton.setEnabled(passwordEdit.getText().length() > 0);
                passwordErrorHint.setText("");
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (noWifiDialog != null && noWifiDialog.isShowing()) {
            noWifiDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        int networkType = AppUtil.getNetworkType();
        // Unlike the cloud login screen, only a Wi-Fi connection closes this dialog; other network
        // types leave it showing.
        if (networkType == ConnectivityManager.TYPE_WIFI) {
            if (noWifiDialog != null && noWifiDialog.isShowing()) {
                noWifiDialog.dismiss();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
