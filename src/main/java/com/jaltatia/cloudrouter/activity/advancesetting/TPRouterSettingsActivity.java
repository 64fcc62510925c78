/*
 * Shows the router settings hub: a list of entries whose visibility depends on the device work
 * mode and on feature ids the router reports, and it opens the matching screen when an entry is
 * tapped. onResume registers two broadcast receivers and a preference listener, and onPause
 * removes them again. onResume also resets the badges and starts background queries for the LAN
 * address, connected extenders, Wi-Fi switch states and bind status; these run on SingleThreadPool
 * and post their results back with runOnUiThread. onSetupViews lays out the entries directly when
 * a module spec is cached, or calls loadRouterInfo first. jumpAction handles every entry tap by
 * view id, and handleJumpType performs a one-shot jump taken from the "jump_type" intent extra.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.InitAppActivity;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.activity.entrysection.AccountLoginActivity;
import com.jaltatia.cloudrouter.activity.entrysection.AccountManageActivity;
import com.jaltatia.cloudrouter.activity.entrysection.PermissionRuleActivity;
import com.jaltatia.cloudrouter.activity.statussection.RouterLogActivity;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.entity.ModuleSpecEntity;
import com.jaltatia.cloudrouter.entity.WifiSonBean;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.service.AppPushMsgBroadcastEntity;
import com.jaltatia.cloudrouter.service.FeedbackService;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.CountdownDialog;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.TextImageViewItem;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.reactnative.componententry.TPRctCustomBandActivity;
import com.jaltatia.reactnative.componententry.TPRctCustomPortActivity;
import com.jaltatia.reactnative.componententry.TPRctIPV6Activity;
import com.jaltatia.reactnative.componententry.TPRctRepeaterConfigActivity;
import com.jaltatia.reactnative.componententry.TPRctRepeaterModeChangeActivity;
import com.jaltatia.reactnative.componententry.TPRctSettingMeshActivity;

import java.util.ArrayList;

import core.config.cloud.router.ConfigKeys;

public class TPRouterSettingsActivity extends TitleBarActivity {
    /**
     * Copied from the current device in onSetupData. Value 1 gives a reduced layout: account, LAN,
     * support and firmware entries are hidden, the message button is hidden and jumps are blocked.
     * Only value 0 shows the account row in updateAccountInfo.
     */
    private int workMode;
    /**
     * Set by onNewIntent so that the next onResume runs handleJumpType for the new intent.
     * onResume clears it before that call, so the jump is tried once per new intent.
     */
    private boolean needRefresh = false;

    private LinearLayout settingsLayout;
    private LoadingView loadingView;

    /**
     * Besides its text, accountItem's tag holds the bind status 0 to 3. setAccountBindStatus
     * writes it, onResume resets it to 0, and the account case in jumpAction parses it back to an
     * int.
     */
    private DoubleTextImageViewItem accountItem, appSettingItem, fwUpdateItem;

    /**
     * Both switch states start as "on", so the wireless entry opens directly until a successful
     * query reports "off". They are written only on the UI thread, inside the runOnUiThread blocks
     * of the load methods.
     */
    private String customWifiSwitch = "on";
    private String wifiSwitch = "on";
    /**
     * Written from the pool thread by loadWifiSwitch. When it is false after a failed query, the
     * enable-Wi-Fi dialog turns on the custom switch instead of the main one.
     */
    private boolean wifiSwitchSupported = true;

    /**
     * Read from the "jump_type" extra in onSetupData, defaulting to -1. handleJumpType resets it
     * to -1 when it reads it.
     */
    private int jumpType;

    /**
     * Compares the key case-insensitively and reacts only to "global_has_new_msg_". It then
     * redraws the message button from PreferenceHelper.hasNewMessage.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (key.equalsIgnoreCase("global_has_new_msg_")) {
                updateMessageIcon();
            }
        }
    };
    /**
     * A null event drops the message. newFirmware also updates the app-wide indicator. newApp
     * saves the update flag, so onResume and updateIndicatorReceiver show the "new" icon later.
     * newFeedback only draws a red dot.
     */
    private BroadcastReceiver pushMsgReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // The payload is carried as a parcelable under "msg_service_extra". onResume registers
            // this receiver with a permission string, so the system delivers only broadcasts from
            // senders that hold that permission.
            AppPushMsgBroadcastEntity entity = intent.getParcelableExtra("msg_service_extra");
            String type = entity.event;
            if (type == null) {
                return;
            }
            // A firmware event marks the app-wide indicator and reveals the right text of the
            // firmware entry. The other branches change only the app-setting entry.
            if (CommonUtils.equals(type, "newFirmware")) { //if new version
                MainApplication.updateIndicator(true, "newFirmware");
                ViewUtils.setRightTextVisibility(TPRouterSettingsActivity.this, fwUpdateItem, View.VISIBLE);
            } else if (CommonUtils.equals(entity.event, "newApp")) {
                PreferenceHelper.setHasAppUpdate(true);
                ViewUtils.showNewIcon(TPRouterSettingsActivity.this, appSettingItem);
                ViewUtils.setRightTextVisibility(TPRouterSettingsActivity.this, appSettingItem, View.VISIBLE);
            } else if (CommonUtils.equals(entity.event, "newFeedback")) {
                ViewUtils.showRedDot(TPRouterSettingsActivity.this, appSettingItem);
                ViewUtils.setRightTextVisibility(TPRouterSettingsActivity.this, appSettingItem, View.VISIBLE);
            }
        }
    };

    /**
     * Redraws the app-setting badge when the update-indicator broadcast arrives. If the saved
     * app-update flag is set, it shows the new icon with its right text visible; otherwise it sets
     * the red dot but makes the right text invisible.
     */
    private BroadcastReceiver updateIndicatorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PreferenceHelper.hasAppUpdate()) {
                ViewUtils.showNewIcon(TPRouterSettingsActivity.this, appSettingItem);
                ViewUtils.setRightTextVisibility(TPRouterSettingsActivity.this, appSettingItem, View.VISIBLE);
            } else {
                ViewUtils.showRedDot(TPRouterSettingsActivity.this, appSettingItem);

                ViewUtils.setRightTextVisibility(TPRouterSettingsActivity.this, appSettingItem, View.INVISIBLE);
            }
        }
    };
    /**
     * Filled on the pool thread by loadWifiSonList. The reboot and reset cases in jumpAction open
     * the list screens only when this is non-null and non-empty, and one of features 26, 36 or 33
     * is reported.
     */
    private ArrayList<WifiSonBean> mWifiSonList;

    @Override
    protected void onSetupContent() {
        // The layout supplies every entry id that the findViewById calls below and jumpAction rely
        // on.
        inflateContent(R.layout.activity_advanced_settings);
    }

    @Override
    protected void onContentViewReady(View contentView) {
        // These references are cached here because onResume touches accountItem, appSettingItem
        // and fwUpdateItem directly on every resume.
        settingsLayout = (LinearLayout) findViewById(R.id.layout_advanced_settings_all);
        loadingView = (LoadingView) findViewById(R.id.lv_advanced_settings_loading_action);

        accountItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_advanced_settings_account);
        appSettingItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_advanced_settings_app_setting);
        fwUpdateItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_advanced_settings_fw_update);
    }

    @Override
    public void onBackPressed() {
        // Back sends a home intent instead of finishing, so the activity stays in its task and is
        // resumed as it is. This fits onSetupViews hiding the back button.
        Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
        mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mHomeIntent.addCategory(Intent.CATEGORY_HOME);
        startActivity(mHomeIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Calls onSetupData again to refresh jumpType and workMode. The jump itself waits for
        // onResume through needRefresh.
        onSetupData();
        needRefresh = true;
    }

    @Override
    protected void onPause() {
        // Stops FeedbackService only for cloud login, matching the start in onResume. The two
        // unregisterReceiver calls pair with the registrations in onResume; onPause without a
        // prior onResume would unregister receivers that were never registered.
        if (MainApplication.isCloudLogin()) {
            stopService(new Intent(MainApplication.getAppContext(), FeedbackService.class));
        }
        unregisterReceiver(pushMsgReceiver);
        unregisterReceiver(updateIndicatorReceiver);
        super.onPause();
        PreferenceHelper.getGlobalPreferences().unregisterOnSharedPreferenceChangeListener(prefChangeListener);
    }

    @Override
    protected void onResume() {
        // For cloud login, FeedbackService is started and the whole view setup is run again. For
        // local login, onSetupViews is not called from here.
        if (MainApplication.isCloudLogin()) {
            startService(new Intent(MainApplication.getAppContext(), FeedbackService.class));

            onSetupViews();
        }

        // Passing a permission string makes the system deliver only broadcasts whose sender holds
        // it. Both receivers use the same permission, and both are removed again in onPause.
        registerReceiver(pushMsgReceiver, new IntentFilter("com.jaltatia.cloudapp.msgpush"), "com.jaltatia.permission.SEND_PUSH_MSG", null);
        registerReceiver(updateIndicatorReceiver, new IntentFilter("com.jaltatia.cloudapp.update_indicator"), "com.jaltatia.permission.SEND_PUSH_MSG", null);

        if (needRefresh) {
            // The flag is cleared before the call, so a later resume without a new intent does not
            // repeat the jump.
            needRefresh = false;
            handleJumpType();
        }
        // Resets the badges before the status reloads. Tag 0 means "status pending", and tapping
        // the account row in that state only shows the "in progress" toast until
        // setAccountBindStatus stores a real status.
        accountItem.setRightText(null);
        accountItem.setTag(0);
        appSettingItem.getRightTextView().setVisibility(View.INVISIBLE);
        fwUpdateItem.getRightTextView().setVisibility(View.INVISIBLE);
        if (MainApplication.isCloudLogin()) {
            // For cloud login the stored user email becomes status 1 without asking the router.
            // For local login, loadBindStatus queries the router on the pool thread.
            setAccountBindStatus(1, PreferenceHelper.getUserEmail());
            if (MainApplication.cloudDeviceInfo != null && MainApplication.getPushManager().isSettingIndicatorOn(MainApplication.cloudDeviceInfo.getMac())) {
                ViewUtils.setRightTextVisibility(TPRouterSettingsActivity.this, fwUpdateItem, View.VISIBLE);
            }
        } else {
            loadBindStatus();
            // In local mode the firmware indicator is keyed by the router MAC saved in
            // preferences; "" is used when none is saved.
            if (MainApplication.getPushManager().isSettingIndicatorOn(PreferenceHelper.getRouterMac(""))) {
                ViewUtils.setRightTextVisibility(TPRouterSettingsActivity.this, fwUpdateItem, View.VISIBLE);
            }
        }
        // The app entry shows the "new" icon when the saved version code is above the installed
        // one or the update flag is set. Example: installed 120 and saved 121 gives 120 >= 121
        // false, so the else branch runs. When nothing is saved the default -1 is below any
        // installed code, so only the flag decides. Otherwise, with cloud login and a feedback
        // update, a red dot is shown.
        if (AppUtil.getAppVersionCode(this) >= PreferenceHelper.getAppVersionCode(-1) &&
                !PreferenceHelper.hasAppUpdate()) {
            if (PreferenceHelper.hasFeedbackUpdate() && MainApplication.isCloudLogin()) {
                ViewUtils.showRedDot(TPRouterSettingsActivity.this, appSettingItem);
                ViewUtils.setRightTextVisibility(TPRouterSettingsActivity.this, appSettingItem, View.VISIBLE);
            } else {
                ViewUtils.setRightTextVisibility(TPRouterSettingsActivity.this, appSettingItem, View.INVISIBLE);
            }
        } else {
            ViewUtils.showNewIcon(TPRouterSettingsActivity.this, appSettingItem);
            ViewUtils.setRightTextVisibility(TPRouterSettingsActivity.this, appSettingItem, View.VISIBLE);
        }
        // The LAN query is posted on accountItem's queue to run on the main thread about 1000 ms
        // later. From there it is handed to the pool.
        accountItem.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadLanAddress();
            }
        }, 1000);
        LogUtil.warn("onResume");
        super.onResume();
        // The extender list loads on every resume, so reboot and reset choose their screen from
        // the latest result.
        loadWifiSonList();
        updateMessageIcon();
        // The custom switch is queried only for feature 40 and the main switch only for feature
        // 30. If neither feature is reported, both fields keep their last values, which start as
        // "on".
        if (MainApplication.getRouterComm().isFeatureSupported(40)) {
            loadCustomWifiSwitch();
        }
        if (MainApplication.getRouterComm().isFeatureSupported(30)) {
            loadWifiSwitch();
        }
        // Registered last and unregistered in onPause, so message-flag changes redraw the icon
        // only while the screen is in the foreground.
        PreferenceHelper.getGlobalPreferences().registerOnSharedPreferenceChangeListener(prefChangeListener);
    }

    @Override
    protected void onSetupData() {
        // -1 is the default when the extra is absent, and handleJumpType treats it as "no jump".
        // workMode is read from the current device without a null check.
        jumpType = getIntent().getIntExtra("jump_type", -1);
        workMode = MainApplication.deviceManager.getCurrentDevice().getWorkMode();
    }

    @Override
    public void onSetupEvents() {
        // The title bar's right button opens the router log. onSetupViews hides this button when
        // workMode is 1.
        getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TPRouterSettingsActivity.this, RouterLogActivity.class));
            }
        });

        findViewById(R.id.setting_account_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-null cloud access token is treated as logged in and opens account
                // management for the stored email. Otherwise the login screen opens with
                // "extra_from_setting" set to true and a bottom-in animation.
                if (PreferenceHelper.getCloudAccessToken() != null) {
                    AccountManageActivity.start(TPRouterSettingsActivity.this, PreferenceHelper.getUserEmail());
                } else {
                    Intent intent = new Intent(TPRouterSettingsActivity.this, AccountLoginActivity.class);
                    intent.putExtra("extra_from_setting", true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.view_bottom_in, R.anim.no_animation);
                }
            }
        });
    }

    /**
     * Queries the custom Wi-Fi switch on the pool thread. Only on err 0 is the cached
     * "custom_wireless" value copied into customWifiSwitch, on the UI thread. A failure keeps the
     * previous value.
     */
    private void loadCustomWifiSwitch() {
        Runnable queryRunnable = new Runnable() {
            @Override
            public void run() {
                int err = RouterSettingsApi.queryCustomWifiSwitch();
                if (err == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            customWifiSwitch = MainApplication.getRouterComm().getSlpStringValue("custom_wireless", "wifi_switch", "enable").getStringValue();
                            LogUtil.infoWithTag("TPRouterSettingsActivity", customWifiSwitch);
                        }
                    });
                }
            }
        };
        SingleThreadPool.getExecutor().execute(queryRunnable);
    }

    /**
     * Queries the main Wi-Fi switch and records whether the query succeeded in
     * wifiSwitchSupported. The jumpAction dialog uses that flag to choose which switch to set.
     */
    private void loadWifiSwitch() {
        Runnable queryRunnable = new Runnable() {
            @Override
            public void run() {
                if (RouterSettingsApi.queryWifiSwitch() == 0) {
                    wifiSwitchSupported = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wifiSwitch = MainApplication.getRouterComm().getSlpStringValue("wireless", "wifi_switch", "enable").getStringValue();
                            LogUtil.info("mWifiSwitch = " + wifiSwitch);
                        }
                    });
                } else {
                    // After a failed query, wifiSwitch keeps its old value, but the dialog will
                    // now turn on the custom switch.
                    wifiSwitchSupported = false;
                }
            }
        };
        SingleThreadPool.getExecutor().execute(queryRunnable);
    }

    /**
     * Runs only when feature 36, 26 or 33 is reported. The same Runnable serves as both the first
     * attempt and the dialog's confirm action. The list is read even when the query fails, so it
     * may hold whatever the router layer has cached.
     */
    private void loadWifiSonList() {
        if (MainApplication.getRouterComm().isFeatureSupported(36) || MainApplication.getRouterComm().isFeatureSupported(26) || MainApplication.getRouterComm().isFeatureSupported(33)) {
            final SingleInstanceDialog singleInstanceDialog = ViewUtils.createTwoButtonDialog(TPRouterSettingsActivity.this);
            final Runnable retryAction = new Runnable() {
                @Override
                public void run() {
                    int err = RouterSettingsApi.queryConnectedExt();
                    mWifiSonList = RouterSettingsApi.getConnectedExtenderList();
                    if (err != 0) {
                        LogUtil.info("get wifison list error.");
                    }
                }
            };
            singleInstanceDialog.setConfirmAction(retryAction);
            SingleThreadPool.getExecutor().execute(retryAction);
        }
    }

    /**
     * Posts the layout work to the UI thread, so callers on any thread may use it. It ends by
     * revealing settingsLayout, stopping the loading view and running handleJumpType, so a
     * requested jump happens only after the entries are laid out.
     */
    private void refreshViewVisibility() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateAccountInfo();
                // Work mode 1 swaps in the reduced entry set and relabels reboot. None of the
                // feature-based entries below are evaluated in this branch.
                if (workMode == 1) {
                    //1.hide
                    ViewUtils.setViewsVisibility(View.GONE, new View[]{
                            findViewById(R.id.advanced_settings_account_layout),
                            findViewById(R.id.tiv_advanced_settings_lan_setting),
                            findViewById(R.id.advanced_settings_lan_setting_divider),
                            findViewById(R.id.layout_advanced_settings_support),
                            findViewById(R.id.layout_telecom_custom),
                            findViewById(R.id.dtiv_advanced_settings_fw_update),
                            findViewById(R.id.advanced_settings_fw_update_divider)
                    });
                    //2.show
                    ViewUtils.setViewsVisibility(View.VISIBLE, new View[]{
                            findViewById(R.id.tiv_advanced_settings_config_manage),
                            findViewById(R.id.advanced_settings_config_manage_divider),
                            findViewById(R.id.advanced_settings_reset_router_divider),
                            findViewById(R.id.tiv_advanced_settings_mode_change)
                    });
                    //3.refresh string
                    TextImageViewItem rebootRouter = (TextImageViewItem) findViewById(R.id.tiv_advanced_settings_reboot_router);
                    // In this mode the reboot entry is relabelled from router to repeater. The
                    // click target stays the same reboot case in jumpAction.
                    rebootRouter.setLeftText(getString(R.string.advanced_settings_reboot_repeater));
                } else {
                    View hnatSettingView = findViewById(R.id.tiv_advanced_settings_hnat_setting);
                    View meshSettingView = findViewById(R.id.tiv_advanced_settings_mesh_setting);
                    View lightSettingView = findViewById(R.id.tiv_advanced_settings_light_setting);
                    View plcSettingView = findViewById(R.id.tiv_advanced_settings_plc_setting);
                    View fileShareSettingView = findViewById(R.id.tiv_advanced_settings_file_share_setting);
                    View ipv6SettingView = findViewById(R.id.dtiv_advanced_settings_ipv6_setting);
                    View ipv6SettingViewLine = findViewById(R.id.line_advanced_settings_ipv6_setting);
                    View elinkSettingView = findViewById(R.id.tiv_advanced_settings_elink_setting);
                    View bridgeSettingViewLine = findViewById(R.id.tiv_advanced_settings_dhcp_bridge_setting);
                    View hnatSettingViewLine = findViewById(R.id.line_advanced_settings_hnat_setting);
                    View meshSettingViewLine = findViewById(R.id.line_advanced_settings_mesh_setting);
                    View lightSettingViewLine = findViewById(R.id.line_advanced_settings_light_setting);
                    View plcSettingViewLine = findViewById(R.id.line_advanced_settings_plc_setting);
                    View dhcpBridgeSettingViewLine = findViewById(R.id.line_advanced_settings_dhcp_bridge_setting);
                    View customLayout = findViewById(R.id.layout_telecom_custom);
                    View supportLayout = findViewById(R.id.layout_advanced_settings_support);
                    View resetRouterDivider = findViewById(R.id.advanced_settings_reset_router_divider);
                    View modeChange = findViewById(R.id.tiv_advanced_settings_mode_change);
                    View customPortSetting = findViewById(R.id.tiv_advanced_settings_custom_port_setting);
                    View customPortDivider = findViewById(R.id.advanced_settings_custom_port_divider);
                    View customBandSetting = findViewById(R.id.tiv_advanced_settings_custom_band_setting);
                    View customBandDivider = findViewById(R.id.advanced_settings_custom_band_divider);

                    // Feature 34 shows the entry, and so does the specific model and hardware
                    // version matched by isWdr5620Model even without that feature.
                    if (routerComm.isFeatureSupported(34) ||
                            isWdr5620Model()) {
                        ViewUtils.showViews(hnatSettingView, hnatSettingViewLine);
                    } else {
                        ViewUtils.hideViews(hnatSettingView, hnatSettingViewLine);
                    }
                    // The bridge entry depends on feature 31, but only when feature 27 is present.
                    // Without 27, bridge is hidden whatever 31 reports.
                    if (MainApplication.getRouterComm().isFeatureSupported(27)) {
                        ViewUtils.showViews(elinkSettingView, customLayout);
                        if (MainApplication.getRouterComm().isFeatureSupported(31)) {
                            ViewUtils.showViews(bridgeSettingViewLine, dhcpBridgeSettingViewLine);
                        } else {
                            ViewUtils.hideViews(bridgeSettingViewLine, dhcpBridgeSettingViewLine);
                        }
                    } else {
                        ViewUtils.hideViews(elinkSettingView, customLayout);
                        ViewUtils.hideViews(bridgeSettingViewLine, dhcpBridgeSettingViewLine);
                    }

                    if (MainApplication.getRouterComm().isFeatureSupported(17)) {
                        ViewUtils.showViews(fileShareSettingView);
                    } else {
                        ViewUtils.hideViews(fileShareSettingView);
                    }

                    if (MainApplication.getRouterComm().isFeatureSupported(35)) {
                        ViewUtils.showViews(ipv6SettingView, ipv6SettingViewLine);
                    } else {
                        ViewUtils.hideViews(ipv6SettingView, ipv6SettingViewLine);
                    }
                    // These blocks overwrite one another in order. PLC shows for feature 33, or
                    // for feature 18 without 33 (then jumpAction opens the older PLC screen). The
                    // feature 36 block alone decides the final light visibility, so the results
                    // set for light by the feature 18 and 26 blocks are always replaced. Moving or
                    // removing a later block changes which check wins.
                    if (MainApplication.getRouterComm().isFeatureSupported(18) && !MainApplication.getRouterComm().isFeatureSupported(33)) {
                        ViewUtils.showViews(plcSettingView, lightSettingView, plcSettingViewLine, lightSettingViewLine);
                    } else {
                        ViewUtils.hideViews(plcSettingView, lightSettingView, plcSettingViewLine, lightSettingViewLine);
                    }
                    if (MainApplication.getRouterComm().isFeatureSupported(33)) {
                        ViewUtils.showViews(plcSettingView, plcSettingViewLine);
                    }
                    if (MainApplication.getRouterComm().isFeatureSupported(26)) {
                        ViewUtils.showViews(lightSettingView, lightSettingViewLine);
                    } else {
                        ViewUtils.hideViews(lightSettingView, lightSettingViewLine);
                    }
                    if (MainApplication.getRouterComm().isFeatureSupported(36)) {
                        ViewUtils.showViews(lightSettingView, lightSettingViewLine);
                        if (MainApplication.getRouterComm().isFeatureSupported(60)) {
                            ViewUtils.showViews(meshSettingView, meshSettingViewLine);
                        } else {
                            ViewUtils.hideViews(meshSettingView, meshSettingViewLine);
                        }
                    } else {
                        ViewUtils.hideViews(meshSettingView, meshSettingViewLine, lightSettingView, lightSettingViewLine);
                    }
                    if (MainApplication.getRouterComm().isFeatureSupported(38)) {
                        ViewUtils.showViews(modeChange, resetRouterDivider);
                    } else {
                        ViewUtils.hideViews(modeChange, resetRouterDivider);
                    }
                    // Custom port shows for feature 61 alone. With feature 63 it shows only when a
                    // current device exists and its routerState lists at least one port.
                    if (MainApplication.getRouterComm().isFeatureSupported(61)
                            || (MainApplication.getRouterComm().isFeatureSupported(63)
                            && MainApplication.deviceManager.getCurrentDevice() != null
                            && MainApplication.deviceManager.getCurrentDevice().routerState.portList.size() > 0)) {
                        ViewUtils.showViews(customPortSetting, customPortDivider);
                    } else {
                        ViewUtils.hideViews(customPortSetting, customPortDivider);
                    }
                    if (MainApplication.getRouterComm().isFeatureSupported(64)) {
                        ViewUtils.showViews(customBandSetting, customBandDivider);
                    } else {
                        ViewUtils.hideViews(customBandSetting, customBandDivider);
                    }
                    // Passes five entries but only four divider lines, so the file-share entry at
                    // index 4 has no line of its own. It still counts when the method picks the
                    // last visible entry.
                    updateDividerVisibility(new View[]{hnatSettingView, meshSettingView, lightSettingView, plcSettingView, fileShareSettingView},
                            new View[]{hnatSettingViewLine, meshSettingViewLine, lightSettingViewLine, plcSettingViewLine}, supportLayout);
                }

                settingsLayout.setVisibility(View.VISIBLE);
                loadingView.stopLoading();

                handleJumpType();
            }
        });
    }

    private void updateDividerVisibility(View[] supportSettingViews, View[] supportSettingViewLines, View bgAll) {
        ArrayList<Integer> visibleIndex = new ArrayList<>();
        for (int i = 0; i < supportSettingViews.length; i++) {
            if (supportSettingViews[i].getVisibility() == View.VISIBLE) {
                visibleIndex.add(i);
            }
        }
        if (visibleIndex.size() == 0) {
            bgAll.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < supportSettingViewLines.length; i++) {
                if (!visibleIndex.contains(i) ||
                        (i == visibleIndex.get(visibleIndex.size() - 1))) {
                    supportSettingViewLines[i].setVisibility(View.GONE);
                } else {
                    supportSettingViewLines[i].setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Shows the account as online with the stored email when a cloud access token exists.
     * Otherwise it shows the offline icon, a "not logged in" name and the login hint. The row is
     * visible only when workMode is 0.
     */
    private void updateAccountInfo() {
        ImageView onlineIcon = (ImageView) findViewById(R.id.setting_account_online_iv);
        TextView accountName = (TextView) findViewById(R.id.setting_account_tv);
        TextView accountIntroduce = (TextView) findViewById(R.id.setting_account_login_tv);

        String token = PreferenceHelper.getCloudAccessToken();
        if (token != null) {
            onlineIcon.setImageDrawable(getResources().getDrawable(R.drawable.id_online));
            accountName.setText(PreferenceHelper.getUserEmail());
            accountIntroduce.setVisibility(View.GONE);
        } else {
            onlineIcon.setImageDrawable(getResources().getDrawable(R.drawable.id_offline));
            accountName.setText(getString(R.string.not_login));
            accountIntroduce.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.setting_account_layout).setVisibility(workMode == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * workMode 1 never jumps. jumpType comes from the "jump_type" extra: 1 opens firmware update,
     * 0 opens network settings, and -1 (extra absent) or any other value does nothing. jumpType
     * is reset to -1 once read, so a requested jump runs only once.
     */
    private void handleJumpType() {
        if (workMode == 1) {
            return;
        }

        int type = jumpType;
        jumpType = -1;
        switch (type) {
            case 1:
                updateFirmware(findViewById(R.id.dtiv_advanced_settings_fw_update));
                break;
            case 0:
                jumpAction(findViewById(R.id.tiv_advanced_settings_net_setting));
                break;
        }
    }

    /**
     * Posts to the UI thread, so it can be called from the pool threads. Status 1 needs the
     * display name as statusDes[0]; status 2 and 3 use fixed strings and ignore the extra
     * argument. Any other value only sets the tag and keeps the current right text.
     */
    private void setAccountBindStatus(final int status, final String... statusDes) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                accountItem.setTag(status);
                switch (status) {
                    case 1:
                        accountItem.setRightText(statusDes[0]);
                        break;
                    case 2:
                        accountItem.setRightText(R.string.advanced_settings_unbind_account);
                        break;
                    case 3:
                        accountItem.setRightText(R.string.advanced_settings_get_bind_account_error);
                        break;
                    default:
                        break;
                }

            }
        });
    }

    /**
     * Error dialog for the account row. Both buttons dismiss it, and only the right "try again"
     * button calls retryBindStatus.
     */
    private void showErrorDialog(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final WarningDialog dialog = new WarningDialog(context);
                dialog.setTitleText(msg);
                dialog.setContentGravity(Gravity.CENTER_HORIZONTAL);
                dialog.getLeftButton().setText(R.string.common_cancel);
                dialog.getRightButton().setText(R.string.common_try_again);
                dialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getId() == dialog.getRightButton().getId()) { // retry
                            retryBindStatus();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Counts down for the given number of seconds, then confirms that Wi-Fi is on and opens host
     * settings. Example: time 60 formats 60 into the title and shows "60s" as the content. Unlike
     * the other dialogs here, it is not posted through runOnUiThread, so it must be called on the
     * UI thread.
     */
    private void showDfsWaitDialog(final int time) {
        final CountdownDialog countdownDialog = new CountdownDialog(TPRouterSettingsActivity.this, time);
        countdownDialog.setTitleText(String.format(getResources().getString(R.string.setting_wireless_dfs_dialog_title), time));
        countdownDialog.setContent(time + "s");
        countdownDialog.setListener(new CountdownDialog.CountdownListener() {
            @Override
            public void onCountdownFinished() {
                countdownDialog.dismiss();
                ToastUtil.showToast(R.string.wlan_settings_wifi_opened);
                AppUtil.startActivity(TPRouterSettingsActivity.this, RouterHostSettingsActivity.class);
            }
        });
        countdownDialog.show();
    }

    /**
     * Shown when loadRouterInfo fails with an error other than -1. Retry runs loadRouterInfo
     * again. Exit returns to InitAppActivity with CLEAR_TOP and finishes this screen: cloud login
     * passes login type 8, and local login first sends the stop-service broadcast, clears the
     * router token and passes login type 10.
     */
    private void showRouterErrorDialog(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final WarningDialog dialog = new WarningDialog(context);
                dialog.setTitleText(msg);
                dialog.setButtonMode(2);
                dialog.getLeftButton().setText(R.string.common_exit);
                dialog.getRightButton().setText(R.string.common_try_again);
                dialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        if (view.getId() == dialog.getRightButton().getId()) { // retry
                            loadRouterInfo();
                        } else { // back to the login entry
                            Intent intent = new Intent(TPRouterSettingsActivity.this, InitAppActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            int loginType;
                            if (MainApplication.isCloudLogin()) {
                                loginType = 8;
                            } else {
                                MainApplication.sendStopServiceBroadcast();
                                PreferenceHelper.clearRouterAccessToken();
                                loginType = 10;
                            }
                            intent.putExtra("extra_login_type", loginType);
                            startActivity(intent);
                            TPRouterSettingsActivity.this.finish();
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Queries the LAN settings on the pool thread. On err 0 it converts the integer address and
     * netmask with intToIp and saves them as one "ip/netmask" string. A failure leaves the saved
     * value unchanged.
     */
    private void loadLanAddress() {
        Runnable checkRunnable = new Runnable() {
            @Override
            public void run() {
                final int err = RouterSettingsApi.queryNetworkLan();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (err == 0) {
                            String ip = AppUtil.intToIp(MainApplication.getRouterComm().getSlpIntValue("network", "lan", "ipaddr").getIntValue());
                            String netmask = AppUtil.intToIp(MainApplication.getRouterComm().getSlpIntValue("network", "lan", "netmask").getIntValue());
                            PreferenceHelper.setRouterLanIpNetmask(ip + "/" + netmask);
                        }
                    }
                });

            }
        };
        SingleThreadPool.getExecutor().execute(checkRunnable);
    }

    /**
     * Chooses the message button background from the stored new-message flag. It is called on
     * resume and from prefChangeListener.
     */
    private void updateMessageIcon() {
        if (PreferenceHelper.hasNewMessage()) {
            getRightButton().setBackgroundResource(R.drawable.setting_message_new);
        } else {
            getRightButton().setBackgroundResource(R.drawable.setting_message);
        }
    }

    /**
     * Queries the cloud bind status for local login. bind_status 0 gives status 2 (unbound), any
     * other value gives status 1 with the bound username, and a query failure gives status 3.
     */
    private void loadBindStatus() {
        Runnable queryRunnable = new Runnable() {
            @Override
            public void run() {
                final int err = RouterSettingsApi.queryCloudBindDeviceStatus();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (err == 0) {
                            if (MainApplication.getRouterComm().getSlpIntValue("cloud_config", "device_status", "bind_status").getIntValue() == 0) {
                                setAccountBindStatus(2);
                            } else {
                                setAccountBindStatus(1,
                                        MainApplication.getRouterComm().getSlpStringValue("cloud_config", "bind", "username").getStringValue());
                            }
                        } else {
                            setAccountBindStatus(3, CommonUtils.getStringSafe(R.string.advanced_settings_get_bind_account_error));
                        }
                    }
                });
            }
        };
        SingleThreadPool.getExecutor().execute(queryRunnable);
    }

    /**
     * Same query as loadBindStatus, but it shows a loading dialog posted from the pool thread and
     * handles errors separately. Err -1 shows a two-button dialog whose confirm action reruns this
     * same Runnable. Other errors show the app-wide error dialog and store status 3.
     */
    private void retryBindStatus() {
        final ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(this, null);
        final SingleInstanceDialog singleInstanceDialog = ViewUtils.createTwoButtonDialog(TPRouterSettingsActivity.this);
        final Runnable retryAction = new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.show();
                    }
                });

                final int err = RouterSettingsApi.queryCloudBindDeviceStatus();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        if (err == 0) {
                            if (MainApplication.getRouterComm().getSlpIntValue("cloud_config", "device_status", "bind_status").getIntValue() == 0) {
                                setAccountBindStatus(2);
                            } else {
                                setAccountBindStatus(1,
                                        MainApplication.getRouterComm().getSlpStringValue("cloud_config", "bind", "username").getStringValue());
                            }
                        } else if (err == -1) {
                            singleInstanceDialog.show();
                        } else {
                            MainApplication.showCustomDialog(TPRouterSettingsActivity.this, err);
                            setAccountBindStatus(3, CommonUtils.getStringSafe(R.string.advanced_settings_get_bind_account_error));
                        }
                    }
                });
            }
        };
        singleInstanceDialog.setConfirmAction(retryAction);

        SingleThreadPool.getExecutor().execute(retryAction);
    }

    /**
     * Fetches the router function spec. On success it refreshes the current device's routerState,
     * caches a ModuleSpecEntity holding only app_version and then lays out the entries; later
     * onSetupViews calls skip this query while the spec stays cached. Err -1 offers a retry
     * dialog, and other errors show the exit/retry dialog.
     */
    private void loadRouterInfo() {
        final ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(this, null);
        final SingleInstanceDialog singleInstanceDialog = ViewUtils.createTwoButtonDialog(TPRouterSettingsActivity.this);
        final Runnable retryAction = new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.show();
                    }
                });

                final int err = RouterSettingsApi.queryFunction();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        if (err == 0) {
                            RouterDevice routerDevice = MainApplication.deviceManager.getCurrentDevice();
                            if (routerDevice != null) {
                                routerDevice.routerState.update(routerDevice.isWdr5620());
                            }
                            ModuleSpecEntity entity = new ModuleSpecEntity();
                            String appVersion = routerComm.getSlpStringValue("function", ConfigKeys.moduleSpecName, "app_version").getStringValue();
                            entity.app_version = appVersion;
                            MainApplication.setModuleSpec(entity);
                            refreshViewVisibility();
                        } else if (err == -1) {
                            singleInstanceDialog.show();
                        } else {
                            MainApplication.showCustomDialog(TPRouterSettingsActivity.this, err);
                            showRouterErrorDialog(CommonUtils.getErrorMessage(err));
                        }
                    }
                });
            }
        };
        singleInstanceDialog.setConfirmAction(retryAction);

        SingleThreadPool.getExecutor().execute(retryAction);
    }

    /**
     * Matches the current device against one fixed model string and hardware version "1.0". It
     * dereferences the device without a null check and is called only from the hnat visibility
     * test.
     */
    public boolean isWdr5620Model() {
        RouterDevice routerDevice = MainApplication.deviceManager.getCurrentDevice();
        return "TL-WDR5620千兆版".equals(routerDevice.model) && "1.0".equals(routerDevice.hwVersion);
    }

    @Override
    protected void onSetupViews() {
        // The loading view stays up until refreshViewVisibility stops it, either right away from
        // the cached spec or after loadRouterInfo succeeds.
        loadingView.startLoading();

        hideTitleLine();
        // The back button is hidden, and onBackPressed goes home instead of finishing.
        getBackButton().setVisibility(View.INVISIBLE);
        getRightButton().setVisibility(workMode == 1 ? View.GONE : View.VISIBLE);
        getRightButton().setBackgroundResource(R.drawable.setting_message);

        TextView toolbarTitle = (TextView) findViewById(R.id.advanced_settings_tv);
        toolbarTitle.setText(workMode == 1 ? R.string.setting_advanced : R.string.setting_router);

        ViewUtils.showNewIcon(this, fwUpdateItem);

        // A cached module spec skips the function query. Without one, loadRouterInfo must succeed
        // before any entry is shown.
        if (MainApplication.getModuleSpec() != null) {
            refreshViewVisibility();
        } else {
            loadRouterInfo();
        }

        // Feature 41 hides the wireless entry and its divider. Nothing here shows them again when
        // the feature is absent.
        if (MainApplication.getRouterComm().isFeatureSupported(41)) {
            findViewById(R.id.tiv_advanced_settings_wireless_setting).setVisibility(View.GONE);
            findViewById(R.id.advanced_settings_wireless_setting_divider).setVisibility(View.GONE);
        }

        TextImageViewItem modifyAdminPwdItem = (TextImageViewItem) findViewById(R.id.tiv_advanced_settings_modify_router_admin_password);
        // Cloud login labels the entry as a router password change, or a username-and-password
        // change when username feature type 28 equals 2. Local login labels it login management.
        // modifyAdminPwd follows the same cloud/local split for its target.
        modifyAdminPwdItem.setLeftText(getString(MainApplication.isCloudLogin() ?
                (MainApplication.getRouterComm().getUsernameFeatureType(28) == 2 ? R.string.cloud_account_manage_modify_router_username_password
                        : R.string.cloud_account_manage_modify_router_password) : R.string.advanced_settings_login_manage));
    }

    /**
     * Picks the screen to open from the tapped view's id. Cases that show a dialog, use a
     * dedicated starter or are blocked return early. The rest set target and reach the single
     * AppUtil.startActivity call at the end.
     */
    public void jumpAction(View view) {
        Class<?> target;
        switch (view.getId()) {
            case R.id.tiv_advanced_settings_net_setting:
                target = RouterNetSettingsActivity.class;
                break;
            case R.id.tiv_advanced_settings_wireless_setting:

                // If either switch value is "off", the user is offered to turn Wi-Fi on instead of
                // opening host settings. The values come from the last successful queries, or are
                // the "on" defaults.
                if (customWifiSwitch.equals("off") || wifiSwitch.equals("off")) {
                    final WarningDialog wlanSwitchDialog = new WarningDialog(this);
                    wlanSwitchDialog.setTitleText(R.string.wlan_settings_open_wifi_switch_notice);
                    wlanSwitchDialog.getContentView().setVisibility(View.GONE);
                    wlanSwitchDialog.getRightButton().setText(R.string.wlan_settings_open_wifi_switch);
                    wlanSwitchDialog.getRightButton().setTextColor(getResources().getColor(R.color.main_color));
                    wlanSwitchDialog.getLeftButton().setText(R.string.common_cancel);
                    wlanSwitchDialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
                        @Override
                        public void onClick(View view) {
                            wlanSwitchDialog.dismiss();
                            if (view.getId() == wlanSwitchDialog.getRightButton().getId()) {
                                // The main switch is used only when feature 30 exists and its last
                                // query succeeded; otherwise the custom switch is set. The set
                                // call runs on the single-thread pool, and navigation follows only
                                // for err 0.
                                SingleThreadPool.getExecutor().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        final int err;
                                        if (MainApplication.getRouterComm().isFeatureSupported(30) && wifiSwitchSupported) {
                                            err = RouterSettingsApi.setWifiSwitch("on");
                                        } else {
                                            err = RouterSettingsApi.setCustomWifiSwitch("on");
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (err == 0) {
                                                    if (MainApplication.getRouterComm().isFeatureSupported(42)) {
                                                        // The DFS wait time is read only when feature 42 is
                                                        // reported. A non-zero value replaces the immediate
                                                        // toast and navigation with the countdown dialog.
                                                        final int dfsWaitTime = MainApplication.getRouterComm().getSlpIntValue("wireless", "null", "dfs_wait_time").getIntValue();
                                                        if (dfsWaitTime != 0) {
                                                            showDfsWaitDialog(dfsWaitTime);
                                                            return;
                                                        }
                                                    }
                                                    ToastUtil.showToast(R.string.wlan_settings_wifi_opened);
                                                    AppUtil.startActivity(TPRouterSettingsActivity.this, RouterHostSettingsActivity.class);
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    });
                    wlanSwitchDialog.setCancelable(true);
                    wlanSwitchDialog.show();
                    return;
                } else {
                    target = RouterHostSettingsActivity.class;
                    break;
                }
            case R.id.tiv_advanced_settings_lan_setting:
                target = RouterLanSettingsActivity.class;
                break;
            case R.id.tiv_advanced_settings_hnat_setting:
                target = RouterHnatSettingActivity.class;
                break;
            case R.id.tiv_advanced_settings_mesh_setting:
                target = TPRctSettingMeshActivity.class;
                break;
            case R.id.tiv_advanced_settings_plc_setting:
                // Feature 33 selects the LED-style PLC screen; otherwise the older PLC screen
                // opens.
                if (MainApplication.getRouterComm().isFeatureSupported(33)) {
                    target = HyfiPLCLedActivity.class;
                } else {
                    target = HyfiPLCActivity.class;
                }
                break;
            case R.id.tiv_advanced_settings_light_setting:
                target = HyfiLightActivity.class;
                break;
            case R.id.tiv_advanced_settings_file_share_setting:
                target = FileShareSettingsActivity.class;
                break;
            case R.id.tiv_advanced_settings_dhcp_setting:
                target = RouterDHCPSettingsActivity.class;
                break;
            case R.id.tiv_advanced_settings_config_manage:
                target = TPRctRepeaterConfigActivity.class;
                break;

            case R.id.tiv_advanced_settings_mode_change:
                // With cloud login, mode change is refused with a one-button notice and nothing is
                // opened.
                if (MainApplication.isCloudLogin()) {
                    final WarningDialog dialog = new WarningDialog(context);
                    dialog.setTitleText(getString(R.string.advanced_settings_mode_change_not_allow));
                    dialog.setButtonMode(1);
                    dialog.getMiddleButton().setText(R.string.dialog_known);
                    dialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    return;
                }
                target = TPRctRepeaterModeChangeActivity.class;
                break;
            case R.id.dtiv_advanced_settings_permission_setting:
                target = PermissionRuleActivity.class;
                break;
            case R.id.tiv_advanced_settings_elink_setting:
                target = RouterElinkActivity.class;
                break;
            case R.id.tiv_advanced_settings_dhcp_bridge_setting:
                target = RouterBridgeActivity.class;
                break;
            case R.id.tiv_advanced_settings_reboot_router:
                // With an extender-capable feature and at least one known extender, the reboot
                // list screen opens. Otherwise the single-device reboot dialog opens with id "-1"
                // and a repeater flag from workMode.
                if ((MainApplication.getRouterComm().isFeatureSupported(26) || MainApplication.getRouterComm().isFeatureSupported(36) ||
                        MainApplication.getRouterComm().isFeatureSupported(33))
                        && mWifiSonList != null && mWifiSonList.size() > 0) {
                    RebootListActivity.start(this);
                } else {
                    AppUtil.showRebootDialog(this, "-1",
                            workMode == 1);
                }
                return;
            case R.id.tiv_advanced_settings_reset_router:
                // Reset is refused for cloud login before any extender check. Otherwise it follows
                // the same list-or-dialog rule as reboot.
                if (MainApplication.isCloudLogin()) {
                    AppUtil.showResetNotAllowedDialog(this);
                    return;
                }

                if ((MainApplication.getRouterComm().isFeatureSupported(26) || MainApplication.getRouterComm().isFeatureSupported(36) ||
                        MainApplication.getRouterComm().isFeatureSupported(33))
                        && mWifiSonList != null && mWifiSonList.size() > 0) {
                    ResetListActivity.start(this);
                } else {
                    AppUtil.showResetRouterDialog(this, "-1",
                            workMode == 1);
                }

                return;
            case R.id.tiv_advanced_settings_custom_port_setting:
                target = TPRctCustomPortActivity.class;
                break;
            case R.id.tiv_advanced_settings_custom_band_setting:
                target = TPRctCustomBandActivity.class;
                break;
            case R.id.dtiv_advanced_settings_ipv6_setting:
                if (MainApplication.isCloudLogin()) {
                    final WarningDialog dialog = new WarningDialog(context);
                    dialog.setTitleText(getString(R.string.advanced_settings_ipv6_no_allow));
                    dialog.setButtonMode(1);
                    dialog.getMiddleButton().setText(R.string.dialog_known);
                    dialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    return;
                }
                target = TPRctIPV6Activity.class;
                break;
            case R.id.dtiv_advanced_settings_account:
                // The tag holds the bind status and parses as an int. Statuses 1 and 2 open the
                // bind manager, and only status 1 passes the username from the right text. Status
                // 3 shows the error dialog with retry, and status 0 (still loading) shows a toast.
                String type = accountItem.getTag().toString();
                int accountType = Integer.parseInt(type);
                if (accountType == 1 || accountType == 2) {
                    Intent intent = new Intent(this, BindManagerActivity.class);
                    if (accountType == 1) {
                        intent.putExtra("username", accountItem.getRightTextView().getText().toString());
                    }
                    startActivity(intent);
                } else if (accountType == 3) {
                    showErrorDialog(accountItem.getRightTextView().getText().toString());
                } else {
                    ToastUtil.showToast(R.string.advanced_settings_get_bind_account_doing);
                }
                return;
            case R.id.dtiv_advanced_settings_app_setting:
                // The saved app-update flag decides whether the about screen opens in its
                // new-version form.
                if (PreferenceHelper.hasAppUpdate()) {
                    AboutActivity.startShowNewVersion(this);
                } else {
                    AboutActivity.start(this);
                }
                return;
            default:
                return;
        }

        AppUtil.startActivity(this, target);
    }

    /**
     * If feature 26, 36 or 33 is reported, the firmware check covers the host and its extenders;
     * otherwise it checks the router alone. handleJumpType also calls this for jump type 1.
     */
    public void updateFirmware(View view) {
        Intent intent;
        if (MainApplication.getRouterComm().isFeatureSupported(26) ||
                MainApplication.getRouterComm().isFeatureSupported(36) ||
                MainApplication.getRouterComm().isFeatureSupported(33)) {
            intent = new Intent(this, RouterCheckFwVersionHostAndExtActivity.class);
        } else {
            intent = new Intent(this, RouterCheckFwVersionActivity.class);
        }

        startActivity(intent);
    }

    public void modifyAdminPwd(View view) {
        // Cloud login opens the admin password change screen. Local login opens login management
        // instead.
        AppUtil.startActivity(this, MainApplication.isCloudLogin() ? ModifyAdminPwdActivity.class : LoginManageActivity.class);
    }
}
