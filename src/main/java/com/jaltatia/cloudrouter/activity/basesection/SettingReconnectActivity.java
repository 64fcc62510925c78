/*
 * Walks the phone back onto a router's Wi-Fi after a router setting change, checks that it
 * rejoined, then shows the resulting network names and passwords. onCreate reads the launch intent
 * extras and the global guidance and feature flags, then either shows the results at once or
 * starts a background monitor thread. The monitor waits out the router's offline period, forces
 * the saved network back on, and hands off to startVerify or onReconnectFailed; both paths end in
 * showResult. After a failure, onResume and a connectivity receiver run the check again. The
 * result button opens Wi-Fi settings, or logs in and rebinds the device on a single-thread pool
 * before restarting the app.
 */
package com.jaltatia.cloudrouter.activity.basesection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.Clearable;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.EncryptAES;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.widget.ProcessDialog;

import java.security.InvalidAlgorithmParameterException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * State is filled once in onCreate and then read by the monitor thread, the receiver and the UI
 * callbacks; the monitor touches only the stopped flag under the lock.
 */
public class SettingReconnectActivity extends TitleBarActivity{
    private static final String TAG = SettingReconnectActivity.class.getName();
    /**
     * Filled in onCreate from feature ids 19, 20, 21 and 41 and from guidanceEntity.enableBS;
     * showResult uses them alone to pick which SSID and password rows it fills or hides.
     */
    private boolean support5G, support5G1, support5G2, enableBS, supportFeature41;
    private String routerSsid;
    private String routerPasswd;
    private String routerBssid;
    /**
     * Milliseconds, from the "offline_time" extra given in seconds: the default of 30 becomes
     * 30000, and 45 would become 45000.
     */
    private int offlineTimeMs;
    /**
     * From "reconnect_type", default 1; showResult and the button handler give 7, 8, 9 and 10
     * their own text, rows and button action.
     */
    private int reconnectType;
    /**
     * Saved network id from "wifimanager_netid"; -1 means none, and then the monitor gives up as
     * soon as the offline phase ends.
     */
    private int wifiNetId;
    /**
     * Guarded by lock; the monitor clears it after its first sleep and ends its loop on any pass
     * where it is true.
     */
    private boolean stopped;
    private boolean needReconnect;
    /**
     * Created in onCreate just before startMonitor, so it exists before the monitor thread first
     * locks it; it stays null when no reconnect is needed.
     */
    private ReentrantLock lock;
    /**
     * Set by onReconnectFailed; while true, onResume and connectivityReceiver both run the check
     * again through startVerify.
     */
    private boolean reconnectFailed = false;
    /**
     * Polls the Wi-Fi state until the phone is back on a network or a limit is hit. A Java Thread
     * can be started only once, so startMonitor must not run twice on one activity.
     */
    private Thread monitorThread = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                // Gives the router time to start going down; an interrupt here, as onDestroy
                // sends, ends the thread without reporting failure.
                Thread.sleep(4000L);
            } catch (InterruptedException e) {
                return;
            }
            lock.lock();
            stopped = false;
            lock.unlock();
            // All phase times count from this point, after the first 4 s wait, not from activity
            // start.
            long startTime = System.currentTimeMillis();
            while(true) {
                // Read fresh on every pass; a null result ends the loop and leads to
                // onReconnectFailed.
                NetworkInfo wifiNw = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                lock.lock();
                if (stopped) {
                    lock.unlock();
                    break;
                }
                lock.unlock();
                if (wifiNw == null) {
                    break;
                }
                //等待router离线
                long diffOfflineTime = System.currentTimeMillis() - startTime;
                // The offline phase length, widened to long. With the default 30000 ms and 6 s
                // polls, passes fall near 0, 6, 12, 18, 24 s (offline phase), then 30 s to 150 s
                // (check phase), and the first pass past about 150 s ends the loop as a failure.
                long diffConnectTime = offlineTimeMs;
                long elapsedTime = System.currentTimeMillis() - startTime;
                //router离线阶段
                if(diffOfflineTime < diffConnectTime) {
                    //先disconnect wifi
                    if(elapsedTime < 5000L) {
                        // Elapsed time is under 5 s only on the first pass, since each pass ends
                        // with a 6 s sleep, so the phone drops the Wi-Fi once.
                        wifiManager.disconnect();
                    } else { //5s后enable之前选择的wifi netid,强制重连
                        // With true as the second argument, enableNetwork also disables the other
                        // configured networks, so reconnect can only pick the saved one; this
                        // repeats every 6 s until the offline phase ends.
                        wifiManager.enableNetwork(wifiNetId, true);
                        wifiManager.reconnect();
                    }
                }
                //离线阶段结束后2分钟内仍未连接成功,则停止监控
                else if (elapsedTime > diffConnectTime+120*1000){
                    break;
                }
                //router离线阶段结束
                else{
                    if (System.currentTimeMillis() - startTime > offlineTimeMs) {
                      runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                      });
                    }

                    // From here on, each pass checks whether the phone is connected and otherwise
                    // pushes the saved network again.
                    LogUtil.debugWithTag(TAG, "Router SSID " + routerSsid);
                    // Any connected Wi-Fi stops the monitor here; verifyReconnect then decides by
                    // SSID or BSSID whether it is the router's network, and it reports failure
                    // itself when it is not.
                    if (wifiNw.isConnected()) { //如果wifi连接
                        startVerify();
                        return;
                    } else if(wifiNetId!=-1){ //如果wifi没有连接上,进行连接
                        // Both results are only logged; the loop sleeps and polls again whether or
                        // not they succeeded.
                        boolean result1=wifiManager.enableNetwork(wifiNetId, true);
                        boolean result2=wifiManager.reconnect();
                        LogUtil.debugWithTag(TAG, "Reconnect network id " + wifiNetId + " enableResult " + result1  + " reconnectResult "+result2);
                    } else{
                        // Without a saved network id the phone cannot be steered back, so the loop
                        // ends and failure is shown.
                        break;
                    }
                }
                try {
                    // Poll interval for both phases; an interrupt here also ends the thread
                    // silently.
                    Thread.sleep(6000L);
                } catch (InterruptedException e) {
                    return;
                }
            }
            // Reached on every break: stop flag set, no Wi-Fi info, check phase timed out, or no
            // saved network id.
            onReconnectFailed();
        }
    });

  /**
   * Both are set in onCreate only when a reconnect is needed; verifyReconnect fetches wifiManager
   * itself when it is still null.
   */
  private ConnectivityManager mgr;
  private WifiManager wifiManager;
    private  ProcessDialog waitDialog;;
    /**
     * Built during activity construction on the main thread, so it binds to the main looper and
     * the 2 s postDelayed tasks in verifyReconnect and onReconnectFailed run on the UI thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        }
    };
    //receiver用来监听网络连接状态变化
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            if (reconnectFailed){
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info!=null && info.getType() == ConnectivityManager.TYPE_WIFI){
                    startVerify();
                }
            }
            LogUtil.debugWithTag(TAG, "SettingReconnect connectivity change ");
        }
    };

    //连接成功
    private void showConnectSuccess() {
        // Hides the result rows and button and fills the progress area with the success text and
        // icon; it shows for 2 s before showResult(true) replaces it.
        findViewById(R.id.setting_success_complete_button).setVisibility(View.GONE);
        findViewById(R.id.setting_success_reconnected_layout).setVisibility(View.GONE);
        findViewById(R.id.setting_success_hint_tv).setVisibility(View.INVISIBLE);
        findViewById(R.id.setting_success_reconnecting_layout).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.setting_success_reconnecting_hint_tv)).setText(R.string.setting_connect_success);
        ((ImageView)findViewById(R.id.setting_success_reconnecting_hint_iv)).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.setting_success_reconnecting_hint_iv)).setImageResource(R.drawable.common_setting_success);
    }

    // 重新连接
    private void showReconnecting(){
        // First screen when a reconnect is needed: the progress area with the reconnecting text
        // and no drawables on the hint.
        findViewById(R.id.setting_success_complete_button).setVisibility(View.GONE);
        findViewById(R.id.setting_success_reconnected_layout).setVisibility(View.GONE);
        findViewById(R.id.setting_success_hint_tv).setVisibility(View.INVISIBLE);
        findViewById(R.id.setting_success_reconnecting_layout).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.setting_success_reconnecting_hint_tv)).setText(R.string.setting_reconnect_title);
        ((TextView)findViewById(R.id.setting_success_reconnecting_hint_tv)).setCompoundDrawables(null, null, null, null);
    }

    //显示结果界面,包括2.4g、5g或两个5g的名称和密码,或者多ap模式下的2.4g 和 5g名称和密码

    /**
     *
     * @param success 点击"前往连接"按钮的功能与success相关
     */
    private void showResult(final boolean success){
        // Swaps the progress area for the result area, fills rows from
        // MainApplication.guidanceEntity, then sets the button text and action from success and
        // reconnectType.
        findViewById(R.id.setting_success_complete_button).setVisibility(View.VISIBLE);
        findViewById(R.id.setting_success_reconnected_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.setting_success_hint_tv).setVisibility(View.VISIBLE);
        findViewById(R.id.setting_success_reconnecting_layout).setVisibility(View.GONE);
        // Type 10 uses three titled rows (2.4G, 5G1, 5G2) plus optional band labels; every other
        // type uses the per-band or single-network layout below.
        if (reconnectType != 10){
            // One combined network row is shown only when enableBS is on and either support5G2 or
            // feature 41 is set; for example support5G2 true with enableBS false still gives
            // per-band rows.
            if (!(support5G2 || supportFeature41) || !enableBS){
                ((TextView)findViewById(R.id.setting_success_top_ssid_key)).setText(R.string.setting_reconnect_2_4G_ssid_prefix);
                ((TextView)findViewById(R.id.setting_success_top_pwd_key)).setText(R.string.setting_reconnect_2_4G_passwd_prefix);
                ((TextView)findViewById(R.id.setting_success_top_ssid_value)).setText(MainApplication.guidanceEntity.wifi2GSSID);
                // An empty or null password shows the not-set string instead of a blank value;
                // every password row below follows this rule.
                if (TextUtils.isEmpty(MainApplication.guidanceEntity.wifi2GPWD)) {
                    ((TextView)findViewById(R.id.setting_success_top_pwd_value)).setText(R.string.setting_reconnect_passwd_not_set);
                } else {
                    ((TextView)findViewById(R.id.setting_success_top_pwd_value)).setText(MainApplication.guidanceEntity.wifi2GPWD);
                }
                //支持5G
                if (support5G){
                    ((TextView)findViewById(R.id.setting_success_mid_ssid_key)).setText(R.string.setting_reconnect_5G_ssid_prefix);
                    ((TextView)findViewById(R.id.setting_success_mid_pwd_key)).setText(R.string.setting_reconnect_5G_passwd_prefix);
                    ((TextView)findViewById(R.id.setting_success_mid_ssid_value)).setText(MainApplication.guidanceEntity.wifi5GSSID);
                    if (TextUtils.isEmpty(MainApplication.guidanceEntity.wifi5GPWD)) {
                        ((TextView)findViewById(R.id.setting_success_mid_pwd_value)).setText(R.string.setting_reconnect_passwd_not_set);
                    } else {
                        ((TextView)findViewById(R.id.setting_success_mid_pwd_value)).setText(MainApplication.guidanceEntity.wifi5GPWD);
                    }
                    // A single 5G band means only two networks exist, so the bottom rows are
                    // hidden.
                    findViewById(R.id.setting_success_bottom_ssid_layout).setVisibility(View.GONE);
                    findViewById(R.id.setting_success_bottom_pwd_layout).setVisibility(View.GONE);
                } else if (support5G1){ //支持5G1和5G2
                    ((TextView)findViewById(R.id.setting_success_mid_ssid_key)).setText(R.string.setting_reconnect_5G1_ssid_prefix);
                    ((TextView)findViewById(R.id.setting_success_mid_pwd_key)).setText(R.string.setting_reconnect_5G1_passwd_prefix);
                    ((TextView)findViewById(R.id.setting_success_mid_ssid_value)).setText(MainApplication.guidanceEntity.wifi5G1SSID);
                    // The mid row carries the 5G1 network; the bottom row that follows takes its
                    // values from the wifi5G4 fields under the 5G2 labels.
                    if (TextUtils.isEmpty(MainApplication.guidanceEntity.wifi5G1PWD)) {
                        ((TextView)findViewById(R.id.setting_success_mid_pwd_value)).setText(R.string.setting_reconnect_passwd_not_set);
                    } else {
                        ((TextView)findViewById(R.id.setting_success_mid_pwd_value)).setText(MainApplication.guidanceEntity.wifi5G1PWD);
                    }
                    ((TextView)findViewById(R.id.setting_success_bottom_ssid_key)).setText(R.string.setting_reconnect_5G2_ssid_prefix);
                    ((TextView)findViewById(R.id.setting_success_bottom_pwd_key)).setText(R.string.setting_reconnect_5G2_passwd_prefix);
                    ((TextView)findViewById(R.id.setting_success_bottom_ssid_value)).setText(MainApplication.guidanceEntity.wifi5G4SSID);
                    if (TextUtils.isEmpty(MainApplication.guidanceEntity.wifi5G4PWD)) {
                        ((TextView)findViewById(R.id.setting_success_bottom_pwd_value)).setText(R.string.setting_reconnect_passwd_not_set);
                    } else {
                        ((TextView)findViewById(R.id.setting_success_bottom_pwd_value)).setText(MainApplication.guidanceEntity.wifi5G4PWD);
                    }
                } else {
                    // No 5G flag is set, so only the 2.4G network in the top rows stays visible.
                    findViewById(R.id.setting_success_mid_ssid_layout).setVisibility(View.GONE);
                    findViewById(R.id.setting_success_mid_pwd_layout).setVisibility(View.GONE);
                    findViewById(R.id.setting_success_bottom_ssid_layout).setVisibility(View.GONE);
                    findViewById(R.id.setting_success_bottom_pwd_layout).setVisibility(View.GONE);
                }
            } else {
                ((TextView)findViewById(R.id.setting_success_top_ssid_key)).setText(R.string.setting_reconnect_ssid_prefix);
                ((TextView)findViewById(R.id.setting_success_top_pwd_key)).setText(R.string.setting_reconnect_passwd_prefix);
                ((TextView)findViewById(R.id.setting_success_top_ssid_value)).setText(MainApplication.guidanceEntity.wifiBSSSID);
                if (TextUtils.isEmpty(MainApplication.guidanceEntity.wifiBSPWD)) {
                    ((TextView)findViewById(R.id.setting_success_top_pwd_value)).setText(R.string.setting_reconnect_passwd_not_set);
                } else {
                    ((TextView)findViewById(R.id.setting_success_top_pwd_value)).setText(MainApplication.guidanceEntity.wifiBSPWD);
                }
                // The combined network fills the top rows alone.
                findViewById(R.id.setting_success_mid_ssid_layout).setVisibility(View.GONE);
                findViewById(R.id.setting_success_mid_pwd_layout).setVisibility(View.GONE);
                findViewById(R.id.setting_success_bottom_ssid_layout).setVisibility(View.GONE);
                findViewById(R.id.setting_success_bottom_pwd_layout).setVisibility(View.GONE);
            }
        } else {
            ((TextView) findViewById(R.id.setting_success_top_band_title)).setText(R.string.setting_2_4g_title);
            ((TextView) findViewById(R.id.setting_success_mid_band_title)).setText(R.string.setting_5g1_title);
            ((TextView) findViewById(R.id.setting_success_bottom_band_title)).setText(R.string.setting_5g2_title);
            ((TextView) findViewById(R.id.setting_success_top_ssid_key)).setText(R.string.setting_reconnect_ssid_prefix);
            ((TextView) findViewById(R.id.setting_success_top_pwd_key)).setText(R.string.setting_reconnect_passwd_prefix);
            ((TextView) findViewById(R.id.setting_success_mid_ssid_key)).setText(R.string.setting_reconnect_ssid_prefix);
            ((TextView) findViewById(R.id.setting_success_mid_pwd_key)).setText(R.string.setting_reconnect_passwd_prefix);
            ((TextView) findViewById(R.id.setting_success_bottom_ssid_key)).setText(R.string.setting_reconnect_ssid_prefix);
            ((TextView) findViewById(R.id.setting_success_bottom_pwd_key)).setText(R.string.setting_reconnect_passwd_prefix);
            // In this type 10 branch only support5G2 and enableBS decide the combined view;
            // feature 41 is not checked here.
            if (support5G2 && enableBS) {
                // All three band rows are hidden and the separate combined layout carries the
                // single network.
                findViewById(R.id.setting_success_top_ssid_layout).setVisibility(View.GONE);
                findViewById(R.id.setting_success_top_pwd_layout).setVisibility(View.GONE);
                findViewById(R.id.setting_success_mid_ssid_layout).setVisibility(View.GONE);
                findViewById(R.id.setting_success_mid_pwd_layout).setVisibility(View.GONE);
                findViewById(R.id.setting_success_bottom_ssid_layout).setVisibility(View.GONE);
                findViewById(R.id.setting_success_bottom_pwd_layout).setVisibility(View.GONE);
                findViewById(R.id.setting_success_bs_layout).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.setting_success_bs_ssid_value)).setText(MainApplication.guidanceEntity.wifiBSSSID);
                ((TextView) findViewById(R.id.setting_success_bs_pwd_value)).setText(!TextUtils.isEmpty(MainApplication.guidanceEntity.wifiBSPWD) ? MainApplication.guidanceEntity.wifiBSPWD : getString(R.string.setting_reconnect_passwd_not_set));
            } else {
                // Titles stay visible so the three networks can be told apart.
                findViewById(R.id.setting_success_top_band_title).setVisibility(View.VISIBLE);
                findViewById(R.id.setting_success_mid_band_title).setVisibility(View.VISIBLE);
                findViewById(R.id.setting_success_bottom_band_title).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.setting_success_top_ssid_value)).setText(MainApplication.guidanceEntity.wifi2GSSID);
                ((TextView) findViewById(R.id.setting_success_top_pwd_value)).setText(!TextUtils.isEmpty(MainApplication.guidanceEntity.wifi2GPWD) ? MainApplication.guidanceEntity.wifi2GPWD : getString(R.string.setting_reconnect_passwd_not_set));
                ((TextView) findViewById(R.id.setting_success_mid_ssid_value)).setText(MainApplication.guidanceEntity.wifi5G1SSID);
                ((TextView) findViewById(R.id.setting_success_mid_pwd_value)).setText(!TextUtils.isEmpty(MainApplication.guidanceEntity.wifi5G1PWD) ? MainApplication.guidanceEntity.wifi5G1PWD : getString(R.string.setting_reconnect_passwd_not_set));
                ((TextView) findViewById(R.id.setting_success_bottom_ssid_value)).setText(MainApplication.guidanceEntity.wifi5G4SSID);
                ((TextView) findViewById(R.id.setting_success_bottom_pwd_value)).setText(!TextUtils.isEmpty(MainApplication.guidanceEntity.wifi5G4PWD) ? MainApplication.guidanceEntity.wifi5G4PWD : getString(R.string.setting_reconnect_passwd_not_set));
            }

            // Extras mark a band as game or guest; ids 0, 1 and 2 select the top, mid and bottom
            // rows. A matched row is shown again even if the combined branch hid it, and its title
            // gets the game or guest label appended.
            boolean bindMultiBandEnabled = getIntent().getBooleanExtra("game_band_enable",false);
            boolean guestBindMultiBandEnabled = getIntent().getBooleanExtra("guest_band_enable",false);
            if (bindMultiBandEnabled || guestBindMultiBandEnabled) {
                int bindMultiBandId = getIntent().getIntExtra("game_band_id", -1);
                int guestBindMultiBandId = getIntent().getIntExtra("guest_band_id", -1);
                // Band id 0 is the top 2.4G row; if both the game and guest ids match, the game
                // label wins because resId tests the game flag first.
                if ((bindMultiBandEnabled && bindMultiBandId == 0)
                        || (guestBindMultiBandEnabled && guestBindMultiBandId == 0)) {
                    int resId = bindMultiBandEnabled && bindMultiBandId == 0 ?
                            R.string.setting_reconnect_band_title_game : R.string.setting_reconnect_band_title_guest;
                    ((TextView) findViewById(R.id.setting_success_top_band_title)).setText(getString(R.string.setting_2_4g_title) + " " + getString(resId));
                    findViewById(R.id.setting_success_top_band_title).setVisibility(View.VISIBLE);
                    findViewById(R.id.setting_success_top_ssid_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.setting_success_top_pwd_layout).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.setting_success_top_ssid_value)).setText(MainApplication.guidanceEntity.wifi2GSSID);
                    ((TextView) findViewById(R.id.setting_success_top_pwd_value)).setText(!TextUtils.isEmpty(MainApplication.guidanceEntity.wifi2GPWD) ? MainApplication.guidanceEntity.wifi2GPWD : getString(R.string.setting_reconnect_passwd_not_set));
                }

                // Band id 1 is the mid 5G1 row, labeled the same way.
                if ((bindMultiBandEnabled && bindMultiBandId == 1)
                        || (guestBindMultiBandEnabled && guestBindMultiBandId == 1)) {
                    int resId = bindMultiBandEnabled && bindMultiBandId == 1 ?
                            R.string.setting_reconnect_band_title_game : R.string.setting_reconnect_band_title_guest;
                    ((TextView) findViewById(R.id.setting_success_mid_band_title)).setText(getString(R.string.setting_5g1_title) + " " + getString(resId));
                    findViewById(R.id.setting_success_mid_band_title).setVisibility(View.VISIBLE);
                    findViewById(R.id.setting_success_mid_ssid_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.setting_success_mid_pwd_layout).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.setting_success_mid_ssid_value)).setText(MainApplication.guidanceEntity.wifi5G1SSID);
                    ((TextView) findViewById(R.id.setting_success_mid_pwd_value)).setText(!TextUtils.isEmpty(MainApplication.guidanceEntity.wifi5G1PWD) ? MainApplication.guidanceEntity.wifi5G1PWD : getString(R.string.setting_reconnect_passwd_not_set));
                }

                // Band id 2 is the bottom 5G2 row, taking its values from the wifi5G4 fields.
                if ((bindMultiBandEnabled && bindMultiBandId == 2)
                        || (guestBindMultiBandEnabled && guestBindMultiBandId == 2)) {
                    int resId = bindMultiBandEnabled && bindMultiBandId == 2 ?
                            R.string.setting_reconnect_band_title_game : R.string.setting_reconnect_band_title_guest;
                    ((TextView) findViewById(R.id.setting_success_bottom_band_title)).setText(getString(R.string.setting_5g2_title) + " " + getString(resId));
                    findViewById(R.id.setting_success_bottom_band_title).setVisibility(View.VISIBLE);
                    findViewById(R.id.setting_success_bottom_ssid_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.setting_success_bottom_pwd_layout).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.setting_success_bottom_ssid_value)).setText(MainApplication.guidanceEntity.wifi5G4SSID);
                    ((TextView) findViewById(R.id.setting_success_bottom_pwd_value)).setText(TextUtils.isEmpty(MainApplication.guidanceEntity.wifi5G4PWD) ? getString(R.string.setting_reconnect_passwd_not_set) : MainApplication.guidanceEntity.wifi5G4PWD);
                }

            }
        }

            // Default button text; types 7, 8, 9 and 10 overwrite it further down.
            if (success) {
                ((TextView) findViewById(R.id.setting_success_complete_button)).setText(R.string.setting_reconnect_ok);
            } else {
                ((TextView) findViewById(R.id.setting_success_complete_button)).setText(R.string.setting_reconnect_go_to_connect);
            }
        // Types 7, 9 and 10 open Wi-Fi settings for request 101, which restarts the app on return.
        // Other types log in again through bindViews on success, or open Wi-Fi settings with no
        // result so that onResume can check again when the user returns.
        findViewById(R.id.setting_success_complete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reconnectType == 7 || reconnectType == 9
                        || reconnectType == 10) {
                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 101);
                } else {
                    if (success)
                        bindViews();
                    else {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                }
            }
        });
        // Types 9 and 7 show the "lan_ip" extra in an extra row with their own hint; type 8 shows
        // the WAN mode row instead.
        if (reconnectType == 9) {
            ((TextView) findViewById(R.id.setting_success_complete_button)).setText(R.string.setting_reconnect_go_to_connect);
            ((TextView) findViewById(R.id.setting_success_hint_tv)).setText(R.string.setting_reconnect_wds_extend_tip);
            String lanIp = getIntent().getStringExtra("lan_ip");
            ((TextView) findViewById(R.id.setting_success_bottom_lan_ip_value)).setText(lanIp);
            findViewById(R.id.setting_success_bottom_lan_ip_layout).setVisibility(View.VISIBLE);
        } else if (reconnectType == 7) {
            ((TextView) findViewById(R.id.setting_success_complete_button)).setText(R.string.setting_reconnect_go_to_connect);
            ((TextView) findViewById(R.id.setting_success_hint_tv)).setText(R.string.setting_reconnect_wired_extend_tip);
            String lanIp = getIntent().getStringExtra("lan_ip");
            ((TextView) findViewById(R.id.setting_success_bottom_lan_ip_value)).setText(lanIp);
            findViewById(R.id.setting_success_bottom_lan_ip_layout).setVisibility(View.VISIBLE);
        } else if (reconnectType == 10) {
            ((TextView) findViewById(R.id.setting_success_complete_button)).setText(R.string.setting_reconnect_go_to_connect);
        } else if (reconnectType == 8) {
            ((TextView) findViewById(R.id.setting_success_complete_button)).setText(R.string.common_complete);
            // A missing extra gives 0, which getWanModeText turns into an empty string.
            int networkType = getIntent().getIntExtra("network_type", 0);
            ((TextView) findViewById(R.id.setting_success_bottom_network_type_value)).setText(getWanModeText(networkType));
            findViewById(R.id.setting_success_bottom_network_type_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only request 101 comes from this screen; any result code, including a cancel, triggers the
     * restart.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101: AppUtil.restartInitAppType8(this); break;
            default: break;
        }
    }

    // 获取wan口上网模式

    private String getWanModeText(int networkType){
        // Maps 1, 2 and 3 to the dynamic, static and PPPoE labels; any other value gives an empty
        // string.
        String text = "";
        switch (networkType){
            case 1:
                text = getString(R.string.setting_wan_mode_dynamic);
                break;
            case 2:
                text = getString(R.string.setting_wan_mode_static);
                break;
            case 3:
                text = getString(R.string.setting_wan_mode_pppoe);
                break;
            default: break;
        }
        return text;
    }


  /**
   * Login step behind the success button. A null cloud access token restarts the app at once;
   * otherwise a loading dialog shows while a pool task decrypts the stored password and logs in to
   * the current device, and the result goes back to the UI thread.
   */
  private void bindViews() {
    String username = PreferenceHelper.getCloudAccessToken();
    // 校验账号是否还处于登录状态，如果未登录，则直接跳转到启动页
    if (username == null) {
      AppUtil.restartInitAppType4(SettingReconnectActivity.this);
      return;
    }
    // The dialog is shown here if the helper left it hidden; the pool task dismisses it on every
    // path it takes.
    waitDialog = ViewUtils.showLoadingDialog(this,  getString(R.string.device_binding));
    if (!waitDialog.isShowing()) {
      waitDialog.show();
    }
    //绑定
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            EncryptAES encryptAES= new EncryptAES();
            // An init failure is only printed. Decryption and login still go ahead.
            try {
                encryptAES.init();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            }
            // The stored cloud password is kept encrypted; it is turned back to plain text only
            // for this login call.
            String encryptPass = encryptAES.decrypt(PreferenceHelper.getCloudPassword());
            RouterDevice currentDevice = MainApplication.deviceManager.getCurrentDevice();
            // With no selected device the task stops without logging in.
            if (currentDevice == null) {
                waitDialog.dismiss();
                ToastUtil.showToast(R.string.device_not_select);
                return;
            }
            // Blocking call run on the pool thread; 0 means success, and the final errorCode is
            // passed to the UI-thread runnable.
            final int errorCode = currentDevice.login(PreferenceHelper.getUserEmail(), encryptPass);
            SettingReconnectActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    waitDialog.dismiss();
                    if (errorCode == 0) {
                        LogUtil.verboseWithTag("绑定", "绑定成功");
                        // A good login moves on to rebinding; a bad one restarts the app the same
                        // way as a missing token.
                        bindAfterReconnect();
                    } else {
                        LogUtil.verboseWithTag("绑定", "绑定失败");
                        AppUtil.restartInitAppType4(SettingReconnectActivity.this);
                    }
                }
            });
        }
    };
    //**把任务丢给了线程池去执行**//
    SingleThreadPool.getExecutor().execute(runnable);
  }



    /**
     * Content hook of TitleBarActivity: inflates this screen's layout and hides the inherited
     * title bar.
     */
    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_setting_reconect_guide);
        // 隐藏标题栏
        hideTitleBar();
    }

    /**
     * Back does nothing, so the screen can only be left through the result button.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Called from the monitor thread, the receiver and onResume; it always moves to the UI thread
     * and passes verifyReconnect as the callback of runWithLocationPermission.
     */
    private void startVerify() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                runWithLocationPermission(new Clearable() {
                    @Override
                    public void clear() {
                        verifyReconnect(); // 是否重连成功
                    }
                });
            }
        });

    }

    /**
     * 启动重连监控线程
     */
    private void startMonitor() {
        // Called once from onCreate; a second start on the same Thread object would throw
        // IllegalThreadStateException.
        monitorThread.start();
    }

  /**
   * 代码校验是否连接成功
   */
  private void verifyReconnect() {
    // wifiManager is null when no reconnect was needed and a check is started from onResume or the
    // receiver.
    if (wifiManager == null) {
      wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
    }
    // Android returns the SSID wrapped in double quotes when it decodes as UTF-8, so the match
    // goes through equalsIgnoreQuotes; an exact BSSID match is accepted as well.
    WifiInfo info = wifiManager.getConnectionInfo();
    LogUtil.debugWithTag(TAG, "BSSID " + info.getSSID() + " discover BSSID " + routerSsid);
    if (CommonUtils.equalsIgnoreQuotes(info.getSSID(), routerSsid, true, false)
        || (info.getBSSID() != null && info.getBSSID().compareTo(routerBssid) == 0)) { // 重连成功
      LogUtil.debugWithTag(TAG, "Reconnect Success");
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // When a reconnect was needed, the success banner shows for 2 s before the results;
          // otherwise the results appear at once.
          if (needReconnect) {
            showConnectSuccess();
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                showResult(true);
              }
            }, 2000); //2s之后显示结果,点完成就是绑定
          } else {
            showResult(true);
          }
        }
      });

      return;
    }
    // Connected to some other network, so the check counts as failed and the retry paths take
    // over.
    onReconnectFailed();
  }

    /**
     * May run on the monitor thread. The flag is set before the UI post so that onResume and the
     * receiver already retry; the UI then shows the failure banner for 2 s before
     * showResult(false), the same timing as success.
     */
    private void onReconnectFailed() { // 重连失败，显示失败界面
        reconnectFailed = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (needReconnect) {
                    showConnectFailed();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showResult(false);
                        }
                    }, 2000);

                } else {
                    showResult(false);
                }
            }
        });
    }

  /**
   * 成功连接后, 重新绑定
   */
  private void bindAfterReconnect() {
    // Runs on the pool. When getDeviceCount() is 0, it looks up the current device's MAC and, if a
    // different instance is found, connects to it by deviceId; a nonzero code restarts the app for
    // a new cloud bind, and every other path dismisses the dialog and restarts it normally.
    waitDialog = ViewUtils.showLoadingDialog(this, getString(R.string.device_binding));
    Runnable runnable = new Runnable() {
      @Override
      public void run() {

        RouterDevice currentDevice = MainApplication.deviceManager.getCurrentDevice();
        if (currentDevice == null) {
          waitDialog.dismiss();
          ToastUtil.showToast(R.string.device_not_select);
          return;
        }
        String currentDeviceMac = currentDevice.mac;
        if (MainApplication.deviceManager.getDeviceCount() == 0) {
          RouterDevice device = MainApplication.deviceManager.findByMac(currentDeviceMac);
          if (device != null) {
            // Reference comparison: a lookup that returns the same object needs no reconnect.
            if (device != currentDevice) {
              int cloudBindErrorCode = MainApplication.deviceManager.connectDevice(device.deviceId);
              if (cloudBindErrorCode != 0) {
                //重新进行云绑定
                AppUtil.restartInitAppType10(SettingReconnectActivity.this);
                return;
              }
            }
          }
        }
        waitDialog.dismiss();
        AppUtil.restartInitAppType4(SettingReconnectActivity.this);
      }
    };
    //**把任务丢给了线程池去执行**//
    SingleThreadPool.getExecutor().execute(runnable);
  }

  @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    // Feature flags are read once here; later changes on the router do not reach this screen.
    support5G = MainApplication.getRouterComm().isFeatureSupported(19);
    support5G1 = MainApplication.getRouterComm().isFeatureSupported(20);
    support5G2 = MainApplication.getRouterComm().isFeatureSupported(21);
        enableBS = MainApplication.guidanceEntity.enableBS;
    supportFeature41 = MainApplication.getRouterComm().isFeatureSupported(41);

        // Launch extras with their defaults: type 1, no saved network id (-1), and need_reconnect
        // true.
        reconnectType = getIntent().getIntExtra("reconnect_type", 1);
        routerSsid = getIntent().getStringExtra("ssid");
        routerPasswd = getIntent().getStringExtra("passwd");
        LogUtil.debugWithTag(TAG, "RouterSsid " + routerSsid);
        routerBssid = getIntent().getStringExtra("bssid");
        offlineTimeMs = getIntent().getIntExtra("offline_time", 30) * 1000; // 离线等待时间,默认30s
        wifiNetId = getIntent().getIntExtra("wifimanager_netid", -1);
        needReconnect = getIntent().getBooleanExtra("need_reconnect", true);
        LogUtil.debugWithTag(TAG, "RetryNet " + wifiNetId);
        // Without a reconnect the results show right away and mgr, wifiManager and lock stay null,
        // since no monitor runs.
        if (!needReconnect) {
            showResult(true);
        } else {
            showReconnecting();
            mgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
      wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            // The lock must exist before startMonitor, because the monitor thread locks it after
            // its first sleep.
            reconnectFailed = false;
            lock = new ReentrantLock();
            startMonitor();
        }
    }

  @Override
  protected void onPause() {
    super.onPause();
    // Pairs with the registration in onResume; every resume registers the receiver, so every pause
    // removes it.
    unregisterReceiver(connectivityReceiver);
  }

  @Override
  protected void onResume() {
    // Every resume both retries the check after a failure, for example on return from Wi-Fi
    // settings, and registers the receiver; the registration passes a broadcast permission, so
    // only senders holding it can deliver CONNECTIVITY_ACTION here.
    super.onResume();
    if (reconnectFailed) {
      //启动连接验证
      startVerify();
    }
    //监听网络连接状态
    registerReceiver(connectivityReceiver, new IntentFilter(
            ConnectivityManager.CONNECTIVITY_ACTION), "com.jaltatia.permission.SEND_PUSH_MSG", null);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Ends the monitor at its next sleep, or inside one; a pass already running finishes first. On
    // a thread that was never started this has no effect.
    monitorThread.interrupt();
  }

    //显示wifi连接失败
    private void showConnectFailed() {
        // Same layout as showConnectSuccess but with the failure text and error icon, shown for 2
        // s before showResult(false).
        findViewById(R.id.setting_success_complete_button).setVisibility(View.GONE);
        findViewById(R.id.setting_success_reconnected_layout).setVisibility(View.GONE);
        findViewById(R.id.setting_success_hint_tv).setVisibility(View.INVISIBLE);
        findViewById(R.id.setting_success_reconnecting_layout).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.setting_success_reconnecting_hint_tv)).setText(R.string.setting_connect_fail);
        ((ImageView)findViewById(R.id.setting_success_reconnecting_hint_iv)).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.setting_success_reconnecting_hint_iv)).setImageResource(R.drawable.common_error);
    }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // On each touch down outside the focused view, the soft keyboard is hidden before the event
    // goes on as usual.
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      View v = getCurrentFocus();
      InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      if (ViewUtils.isTouchOutside(v, ev)) {
        ViewUtils.hideKeyboard(v.getWindowToken(), inputMethodManager);
      }
    }
    return super.dispatchTouchEvent(ev);
  }
}
