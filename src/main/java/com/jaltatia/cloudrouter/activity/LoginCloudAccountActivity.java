/*
 * Cloud-account login screen. The confirm button is enabled only while the account looks like a
 * phone number or email and the password passes the strength check. On a successful login,
 * checkNetworkAndDiscover either goes straight to the device list (no Wi-Fi) or first discovers
 * routers from the phone's own IP and passes them along. The progress dialog is shown and
 * dismissed through runOnUiThread, so SDK callbacks can call those methods. Back returns to the
 * welcome screen with CLEAR_TOP.
 */
package com.jaltatia.cloudrouter.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.initsetting.SettingAdminPasswordActivity;
import com.jaltatia.cloudrouter.activity.entrysection.RegisterCloudAccountActivity;
import com.jaltatia.cloudrouter.activity.entrysection.ResetCloudAccountActivity;
import com.jaltatia.cloudrouter.api.AbstractApiCallback;
import com.jaltatia.cloudrouter.api.ApiResponse;
import com.jaltatia.cloudrouter.api.CloudEventListener;
import com.jaltatia.cloudrouter.api.RouterApi;
import com.jaltatia.cloudrouter.api.RouterDiscoverDatagram;
import com.jaltatia.cloudrouter.api.SdkCallback;
import com.jaltatia.cloudrouter.entity.CloudDeviceInfoEntity;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.ClearEditText;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.widget.ProcessDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import com.jaltatia.cloudrouter.util.AppUtil;

public class LoginCloudAccountActivity extends Activity {
    ClearEditText accountEdit;

    ClearEditText passwordEdit;

    private Button confirmButton;

    TextView warningText;

    WarningDialog notFoundDialog;

    ProcessDialog progressDialog;

    WarningDialog noNetworkDialog;

    /**
     * A message with what == 1 carries a RouterDiscoverDatagram, which is appended only when
     * routerList exists; every other message is dropped. Returning true marks each message as
     * handled.
     */
    Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    RouterDiscoverDatagram d = (RouterDiscoverDatagram) message.obj;
                    if (routerList != null) {
                        routerList.add(d);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * 统计局域网内设备数
     */
    CountDownLatch discoverLatch;

    /**
     * Read by updateDiscoverResult; while it is null, no result is reported.
     */
    List<CloudDeviceInfoEntity> cloudDeviceList;

    /**
     * Filled by uiHandler and indexed by loginToRouter.
     */
    ArrayList<RouterDiscoverDatagram> routerList;

    private RouterDiscoverDatagram selectedRouter;

    /**
     * Dismisses the loading dialog, then reports the discovery result as far as it is known.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            dismissLoading();
            updateDiscoverResult();
        }
    };

    /**
     * Acts only after discoverLatch has reached zero and cloudDeviceList exists. Example: latch at
     * 0, an empty cloud list and a null routerList show the not-found dialog. Otherwise, when the
     * latch has reached zero and the cloud list exists, only the loading dialog is dismissed.
     */
    final void updateDiscoverResult() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (discoverLatch != null && discoverLatch.getCount() == 0 && cloudDeviceList != null) {
                    if (cloudDeviceList.size() == 0 && (routerList == null || routerList.size() == 0)) {
                        notFoundDialog.show();
                    }

                    dismissLoading();
                }
            }
        });
    }

    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    private CloudEventListener discoverListener = new CloudEventListener() {

        @Override
        public void onCloudStatusReceived(int onlineClient) {
        }

        @Override
        public void onFirmwareReceived(String firmwareVersion) {
        }

        @Override
        public void onWirelessConfigReceived(String wifi2GSSID, String wifi2GPWD, String wifi5GSSID, String wifi5GPWD) {
        }
    };

    /**
     * Confirm starts disabled; updateConfirmButton enables it as the fields change.
     */
    private void bindViews() {
        accountEdit = (ClearEditText) findViewById(R.id.et_login_cloud_account);
        passwordEdit = (ClearEditText) findViewById(R.id.et_login_cloud_account_password);
        confirmButton = (Button) findViewById(R.id.btn_login_cloud_account_confirm);
        warningText = (TextView) findViewById(R.id.tv_login_cloud_account_warning);

        accountEdit.setMaxInputLength(2);
        confirmButton.setEnabled(false);
    }

    /**
     * Tries the routers in list order. The first reply with at least one datagram selects that
     * router and opens admin login; an empty or null reply moves on to position + 1. Example: with
     * three entries, an empty reply at 0 and a hit at 1 log in with the router found at 1. After
     * the last entry fails, nothing more happens.
     */
    private void loginToRouter(final int position) {
        RouterApi.discoverRouters(routerList.get(position).ip,
                new SdkCallback<ArrayList<RouterDiscoverDatagram>>() {
                    @Override
                    public void onResult(ArrayList<RouterDiscoverDatagram> response) {
                        if (response != null && response.size() != 0) {
                            selectedRouter = response.get(0);
                            jumpToRouterAdminLogin();
                        } else if (position + 1 < routerList.size()) {
                            loginToRouter(position + 1);
                        }
                    }
                });
    }

    /**
     * A null list adds no "router" extra. Finishing keeps this screen out of the back stack.
     */
    private void jumpToDeviceList(ArrayList<RouterDiscoverDatagram> routers) {
        Intent i = new Intent(LoginCloudAccountActivity.this, CloudBindDeviceListViewActivity.class);
        if (routers != null) {
            i.putParcelableArrayListExtra("router", routers);
        }
        startActivity(i);
        dismissLoading();

        finish();
    }

    private void bindListeners() {
        accountEdit.setFocusChanger(new ClearEditText.FocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
            }
        });
        // Both fields call updateConfirmButton on every edit, so the button follows whichever
        // field changed last.
        accountEdit.setTextChanger(new ClearEditText.TextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateConfirmButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        passwordEdit.setPasswordMode();
        passwordEdit.setFocusChanger(new ClearEditText.FocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
            }
        });
        passwordEdit.setTextChanger(new ClearEditText.TextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateConfirmButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouterApi.loginCloudAccount(accountEdit.getText().toString(), passwordEdit.getText().toString(),
                        new AbstractApiCallback<Object>() {
                            @Override
                            protected void onResponse(ApiResponse<Object> response) {
                                // A missing error object counts as success. On a failed login
                                // nothing happens, and the user stays on this screen.
                                if (response.error == null || response.error.code == 0) {
                                    checkNetworkAndDiscover();
                                }
                            }
                        });
            }
        });
    }

    /**
     * The dialog is created once and reused; the isShowing check keeps a second call from showing
     * it twice.
     */
    private void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = ProcessDialog.create(LoginCloudAccountActivity.this);
                    progressDialog.setMessage(getString(R.string.discover_progressing));
                }

                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }

            }
        });
    }

    /**
     * Works from any thread, and also before any dialog has been created.
     */
    final void dismissLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Enabled only when the account is a phone number or an email and the password passes
     * the passwordStrength check (at least 6 characters).
     */
    final void updateConfirmButton() {
        // Both fields are read afresh on each call, so either field's listener can call this.
        if (CommonUtils.isPhoneNumber(accountEdit.getText().toString()) || CommonUtils.isValidEmail(accountEdit.getText().toString())) {
            if (CommonUtils.passwordStrength(passwordEdit.getText().toString(), 6, 10) != CommonUtils.LEVEL_INVALID) {
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setEnabled(false);
            }
        } else {
            confirmButton.setEnabled(false);
        }
    }

    /**
     * Built once and reused. The left button dismisses the dialog and closes this screen; the
     * right one opens the system Wi-Fi settings. onResume dismisses the dialog once a network is
     * back.
     */
    final void showNoNetworkDialog() {
        if (noNetworkDialog == null) {
            noNetworkDialog = new WarningDialog(this);
            noNetworkDialog.setButtonMode(2);

            noNetworkDialog.setContentText(R.string.login_no_network_content);
            noNetworkDialog.setCancelable(true);
            noNetworkDialog.getLeftButton().setText(
                    R.string.login_no_network_left_btn);
            noNetworkDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    noNetworkDialog.dismiss();
                    finish();
                }
            });
            noNetworkDialog.getRightButton().setText(
                    R.string.login_no_network_right_btn);
            noNetworkDialog.getRightButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    noNetworkDialog.dismiss();
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            });
        }
        noNetworkDialog.show();
    }

    /**
     * Without an active network, or on a non-Wi-Fi one, the device list opens with no routers. On
     * Wi-Fi, discovery starts from the phone's IPv4 address, converted by intToIp. Whatever comes
     * back, null included, is forwarded, and jumpToDeviceList dismisses the loading dialog.
     */
    final void checkNetworkAndDiscover() {
        ConnectivityManager connectivityManager = (ConnectivityManager) MainApplication
                .getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null || activeNetInfo.getType() != ConnectivityManager.TYPE_WIFI) {
            jumpToDeviceList(null);
        } else {
            showLoading();
            final WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            RouterApi.discoverRouters(CommonUtils.intToIp(wifiInfo.getIpAddress()),
                    new SdkCallback<ArrayList<RouterDiscoverDatagram>>() {
                        @Override
                        public void onResult(ArrayList<RouterDiscoverDatagram> response) {
                            jumpToDeviceList(response);
                        }
                    });
        }
    }

    /**
     * Dismisses the loading dialog and finishes, so the admin-password screen replaces this one.
     */
    final void jumpToAdminPassword() {
        Intent i = new Intent(LoginCloudAccountActivity.this, SettingAdminPasswordActivity.class);
        startActivity(i);

        dismissLoading();

        finish();
    }

    /**
     * selectedRouter must be set first; loginToRouter sets it before calling here.
     * extra_cloud_connectivity true makes the admin screen log into the cloud after it reads the
     * router info.
     */
    final void jumpToRouterAdminLogin() {
        Intent i = new Intent(LoginCloudAccountActivity.this, LoginRouterAdminAccountActivity.class);
        i.putExtra("extra_login_type", 2);
        i.putExtra("extra_router_mac", selectedRouter.mac);
        i.putExtra("extra_cloud_connectivity", true);
        startActivity(i);
    }

    /**
     * Finishes, so the router-selection screen replaces this one.
     */
    final void jumpToRouterSelect() {
        Intent i = new Intent(LoginCloudAccountActivity.this, RouterSelectActivity.class);
        startActivity(i);

        finish();
    }

    /**
     * Public with a single View parameter, the form Android requires for a layout's
     * android:onClick handler; the same holds for the two methods below.
     */
    public void jumpLoginByAdmin(View view) {
        jumpToRouterSelect();
    }

    public void jumpRegisterCloudAccount(View view) {
        Intent i = new Intent(LoginCloudAccountActivity.this, RegisterCloudAccountActivity.class);
        startActivity(i);
    }

    public void jumpResetPassword(View view) {
        Intent i = new Intent(LoginCloudAccountActivity.this, ResetCloudAccountActivity.class);
        startActivity(i);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only ACTION_DOWN is checked. The keyboard is hidden when the touch lands outside the
        // focused view, and the event is always passed on.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (ViewUtils.isTouchOutside(v, ev)) {
                ViewUtils.hideKeyboard(v.getWindowToken(), imm);
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this activity is not finished directly. CLEAR_TOP removes the
        // activities above an existing welcome screen in the task.
        Intent i = new Intent(LoginCloudAccountActivity.this, WelcomeTPLINKActivity.class);
        i.putExtra("extra_login_type", 3);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_cloud_account);

        // Listeners are attached before the saved email is put into the account field.
        bindViews();
        bindListeners();
        accountEdit.setText(PreferenceHelper.getUserEmail());

        notFoundDialog = new WarningDialog(this);
        notFoundDialog.setContentText(R.string.discover_not_find_router);
        notFoundDialog.setButtonMode(1);
        notFoundDialog.setContentGravity(Gravity.CENTER_HORIZONTAL);

        // The not-found dialog's middle button only dismisses it.
        notFoundDialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notFoundDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog's window does not outlive the activity.
        if (noNetworkDialog != null && noNetworkDialog.isShowing()) {
            noNetworkDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When AppUtil.getNetworkType reports anything other than -1, a no-network dialog still on
        // screen is closed, for example after the user comes back from the Wi-Fi settings.
        if (AppUtil.getNetworkType() != -1) {
            if (noNetworkDialog != null && noNetworkDialog.isShowing()) {
                noNetworkDialog.dismiss();
            }
        }
    }
}
