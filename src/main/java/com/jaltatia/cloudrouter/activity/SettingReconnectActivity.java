/*
 * Waits for the phone to rejoin the router's Wi-Fi after a settings change, reboot, reset or
 * firmware update. reconnect_type chooses the layout and the texts. offline_time (in seconds) sets
 * how long a background thread polls the connection, once per second, for a match on SSID or
 * BSSID. A match posts message 0, which shows success and then finishes or checks the account. A
 * timeout posts message 2, which shows failure. The connectivity receiver is registered while
 * resumed, and onDestroy stops the thread and clears pending messages.
 */
package com.jaltatia.cloudrouter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.api.DeviceApi;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.CommonUtils;

import java.util.concurrent.locks.ReentrantLock;

public class SettingReconnectActivity extends Activity {

    static final String TAG = SettingReconnectActivity.class.getName();

    ImageView reconnectImage;
    TextView firstLineText;
    TextView secondLineText;
    LinearLayout wifiInfoLayout;
    private TextView ssidText;
    private TextView passwdText;
    private TextView titleText;

    Button exitButton;

    WifiManager wifiManager;

    String ssid;
    private String passwd;
    private String bssid;

    /**
     * Value 1 uses the guide layout and checks the account after success. Value 6 is sent by
     * RouterUpdateFwActivity. The other values only change the texts.
     */
    int reconnectType;
    int netId;
    int timeoutMs;
    boolean resumed;
    boolean checking;
    private boolean wifiReady;

    ConnectivityManager connectivityManager;

    ReentrantLock lock;

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        reconnectType = getIntent().getIntExtra("reconnect_type", 1);
        if (reconnectType == 1)
            setContentView(R.layout.activity_setting_reconect_guide);
        else
            setContentView(R.layout.activity_setting_reconect);

        ssid = getIntent().getStringExtra("ssid");
        LogUtil.debugWithTag(TAG, "RouterSsid " + ssid);
        passwd = getIntent().getStringExtra("passwd");

        bssid = getIntent().getStringExtra("bssid");
        // offline_time is in seconds and defaults to 30, giving 30000 ms, which the watch thread
        // turns back into 30 one-second polls.
        timeoutMs = getIntent().getIntExtra("offline_time", 30) * 1000;
        netId = getIntent().getIntExtra("wifimanager_netid", -1);
        LogUtil.debugWithTag(TAG, "RetryNet " + netId);

        // The layout's image must hold an AnimationDrawable for this cast and start to work.
        reconnectImage = (ImageView) findViewById(R.id.iv_process_reconnect_img);
        ((AnimationDrawable) reconnectImage.getDrawable()).start();

        firstLineText = (TextView) findViewById(R.id.setting_reconnect_firstline);
        secondLineText = (TextView) findViewById(R.id.setting_reconnect_secondline);
        titleText = (TextView) findViewById(R.id.tv_title_bar);

        wifiInfoLayout = (LinearLayout) findViewById(R.id.setting_reconnect_wifi_info);
        ssidText = (TextView) wifiInfoLayout.findViewById(R.id.setting_reconnect_ssid);
        passwdText = (TextView) wifiInfoLayout.findViewById(R.id.setting_reconnect_passwd);

        ssidText.setText(ssid);

        // An empty password shows the not-set placeholder instead of a blank field.
        passwdText.setText(passwd.length() != 0 ? passwd : getResources().getString(R.string.setting_reconnect_passwd_not_set));

        // Types 3 and 4 hide the second line. Type 1 keeps the guide layout's own texts.
        if (reconnectType == 3) {
            firstLineText.setText(R.string.setting_reconnect_wifi_rebooting);
            titleText.setText(R.string.router_reboot);
            secondLineText.setVisibility(View.INVISIBLE);
        }
        if (reconnectType == 4) {
            firstLineText.setText(R.string.setting_reconnect_wifi_resetting);
            titleText.setText(R.string.router_reset);
            secondLineText.setVisibility(View.INVISIBLE);
        }
        if (reconnectType == 6) {
            titleText.setText(R.string.advanced_settings_update_firmware);
            firstLineText.setText(R.string.device_update_firmware_wait_doing);
        }
        if (reconnectType == 5) {
            titleText.setText(R.string.lan_settings_name);
            firstLineText.setText(R.string.setting_reconnect_lan_change);
        }
        if (reconnectType == 2) {
            titleText.setText(R.string.setting_wireless_tittle);
            firstLineText.setText(R.string.setting_reconnect_wifi_change);
        }

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

        exitButton = (Button) findViewById(R.id.reconnect_exit);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // State is reset before the watch thread starts, so the thread and onResume begin from a
        // known state.
        wifiReady = false;
        reconnectFailed = false;
        lock = new ReentrantLock();

        // A Thread can be started only once, so this stays in onCreate rather than onResume.
        startWatchThread();
    }

    /**
     * Set by onReconnectFailed and cleared by the watch thread on success. onResume reruns the
     * check while it is true, so returning from system Wi-Fi settings can still succeed.
     */
    boolean reconnectFailed = false;

    private BroadcastReceiver connectivityReceiver = new ReconnectConnectivityReceiver(this);

    /**
     * On each touch-down outside the focused view the soft keyboard is hidden. The event is always
     * passed on to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (ViewUtils.isTouchOutside(v, ev))
                ViewUtils.hideKeyboard(v.getWindowToken(), mInputMethodManager);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Created on the main thread, so every case runs on the UI thread. 0 checks the result; 1 and
     * 5 reopen InitAppActivity with login types 3 and 4; 2 marks failure; 3 checks cloud login; 4
     * opens the failure screen; 6 opens bind selection.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    checkReconnectResult();
                    break;
                case 1:
                    openInitApp();
                    break;
                case 2:
                    onReconnectFailed();
                    break;
                case 3:
                    checkCloudLogin();
                    break;
                case 4:
                    openReconnectFailed();
                    break;
                case 5:
                    openInitAppRelogin();
                    break;
                case 6:
                    openSelectBind();
                    break;
            }

        }
    };

    /**
     * The check fails only when both SSID and BSSID differ, so a match on either counts as
     * success. The 800 ms pause keeps the success text visible before finishing. The result is
     * handled once that pause ends.
     */
    final void checkReconnectResult() {
        WifiInfo connectInfo = wifiManager.getConnectionInfo();
        LogUtil.debugWithTag(TAG, "BSSID " + connectInfo.getSSID() + " discover BSSID " + ssid);
        if (!CommonUtils.equalsIgnoreQuotes(connectInfo.getSSID(), ssid, true, false)
                && !bssid.equals(connectInfo.getBSSID())) {
            onReconnectFailed();
            return;
        } else {
            LogUtil.debugWithTag(TAG, "Reconnect Success");
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                firstLineText.setText(R.string.device_update_firmware_reconnect_success);
                firstLineText.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.check_apps_update), null, null, null);
            }
        });
        // The delayed runnable is removed by removeCallbacksAndMessages in onDestroy if the screen
        // closes first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Every type but 1 returns RESULT_OK. RouterUpdateFwActivity then gets its
                // onActivityResult. Type 1 stays open and passes the account status to
                // ReconnectAccountCallback.
                if (reconnectType != 1) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    DeviceApi.requestAccountStatus(SettingReconnectActivity.this, false, null, new ReconnectAccountCallback(SettingReconnectActivity.this));
                }
            }
        }, 800);
    }


    /**
     * CLEAR_TOP removes the activities above an existing InitAppActivity instead of stacking a new
     * one.
     */
    final void openInitApp() {
        Intent it = new Intent(SettingReconnectActivity.this, InitAppActivity.class);
        it.putExtra("extra_login_type", 3);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
    }

    /**
     * The login result goes to ReconnectLoginCallback.
     */
    final void checkCloudLogin() {
        CloudApi.checkLogin(SettingReconnectActivity.this, true, null, new ReconnectLoginCallback(this));
    }


    /**
     * Built at construction but reads timeoutMs only when run, after onCreate has set it. Example:
     * 30000 ms gives 30 polls. Below 1000 ms it gives 0 polls and fails at once. An interrupt ends
     * the loop without posting anything.
     */
    private Thread watchThread = new Thread(new Runnable() {
        @Override
        public void run() {
            int tries = (timeoutMs / 1000);
            while (tries-- != 0) {
                WifiInfo connectInfo = wifiManager.getConnectionInfo();
                LogUtil.debugWithTag(TAG, "Discover BSSID " + ssid + " BSSID " + connectInfo.getSSID());
                if (CommonUtils.equalsIgnoreQuotes(connectInfo.getSSID(), ssid, true, false)
                        || bssid.equals(connectInfo.getBSSID())) {
                    LogUtil.debugWithTag(TAG, "Wifi Connect Success");
                    // The flags are updated before message 0 is sent, so checkReconnectResult sees
                    // a consistent state.
                    wifiReady = true;
                    reconnectFailed = false;
                    handler.sendEmptyMessage(0);
                    return;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                    return;
                }
            }
            // Reached only after every poll missed, which switches the screen to the failure text
            // through message 2.
            handler.sendEmptyMessage(2);
        }
    });


    private void startWatchThread() {
        watchThread.start();
    }

    /**
     * Called both from the handler and from checkReconnectResult. runOnUiThread keeps the view
     * updates on the main thread in either case.
     */
    final void onReconnectFailed() {
        reconnectFailed = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                firstLineText.setText(R.string.setting_reconnect_failed);
                secondLineText.setVisibility(View.INVISIBLE);
                firstLineText.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.reconnect_failed), null, null, null);
            }
        });
    }

    final void openSelectBind() {
        startActivity(new Intent(SettingReconnectActivity.this, SelectBindActivity.class));
    }

    final void openInitAppRelogin() {
        Intent it = new Intent(SettingReconnectActivity.this, InitAppActivity.class);
        it.putExtra("extra_login_type", 4);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
    }

    final void openReconnectFailed() {
        Intent it = new Intent(SettingReconnectActivity.this, ReconnectFailedActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(connectivityReceiver);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks on return after a failure, for example once the user has joined the network by
        // hand.
        if (reconnectFailed) {
            checkReconnectResult();
        }
        // The receiver is registered with a broadcaster permission, so only senders holding it can
        // deliver. onPause unregisters it, which keeps registration paired with the resumed state.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        //注册广播接收者
        registerReceiver(connectivityReceiver, filter, "com.jaltatia.permission.SEND_PUSH_MSG", null);
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        // The interrupt breaks the watch thread's sleep so it exits. Clearing the handler drops
        // queued messages and the 800 ms success runnable.
        watchThread.interrupt();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
