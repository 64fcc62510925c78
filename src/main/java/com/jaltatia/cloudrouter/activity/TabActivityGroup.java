/*
 * Hosts four tab screens (status, terminals, applications, settings) as child activities of one
 * ActivityGroup and swaps the current child's decor view into tabContainer. Both onCreate and
 * onNewIntent go through handleIntent, which maps a push message type to launchType and checks
 * that a cloud or local login exists. It then redirects to login, fetches the device on
 * CachedThreadPool, or calls loadChildActivity. loadChildActivity starts the chosen child and
 * recolours all four tab icons and labels, then updateIndicators recomputes the badge flags that
 * the refresh*Icon methods draw. Broadcast receivers live from onResume to onPause, and the
 * EventBus subscription from onCreate to onDestroy.
 */
package com.jaltatia.cloudrouter.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.applicationmanage.RouterApplicationActivity;
import com.jaltatia.cloudrouter.activity.devicemanage.RouterNormalTerminalActivity;
import com.jaltatia.cloudrouter.activity.devicemanage.RouterTerminalActivityNew;
import com.jaltatia.cloudrouter.api.DeviceApi;
import com.jaltatia.cloudrouter.event.PerformClickEvent;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

public class TabActivityGroup extends ActivityGroup {
    /**
     * Set false in onResume and true in onPause, so it is true exactly between a pause and the
     * next resume.
     */
    boolean paused = false;
    /**
     * Badge flags, written only by the synchronized set*Indicator methods and read by refresh*Icon
     * to pick a drawable.
     */
    private boolean applicationsIndicator = false;
    private boolean settingsIndicator = false;

    ImageView statusIcon;
    TextView statusText;
    private View statusLayout;

    ImageView terminalsIcon;
    TextView terminalsText;
    private View terminalsLayout;

    private ImageView settingsIcon;
    TextView settingsText;
    private View settingsLayout;

    private ImageView applicationsIcon;
    TextView applicationsText;
    View applicationsLayout;

    /**
     * Key of the tab shown now, also used as the child's id in the LocalActivityManager. It starts
     * at the status key, so icon refreshes before the first switch treat status as selected.
     */
    String currentTab = "状态";

    private LinearLayout tabContainer;
    /**
     * Requested tab key. It comes from the launch intent's launch_type extra, from handleIntent's
     * push-type mapping, or from setLaunchType; loadChildActivity sends null or unknown values to
     * the status tab.
     */
    private String launchType;

    /**
     * Set once checkLoginAndRedirect has sent the user into the login flow.
     */
    boolean loginRedirect;

    Handler handler = new TabHandler(this);

    /**
     * Each receiver is built once with this host; the same instance goes to registerReceiver in
     * onResume and to unregisterReceiver in onPause.
     */
    private BroadcastReceiver msgPushReceiver = new MsgPushReceiver(this);
    private BroadcastReceiver indicatorReceiver = new IndicatorReceiver(this);

    /**
     * Each init*Tab method caches one tab's icon and label and puts a click listener on its
     * layout. onCreate must call all four after setContentView and before handleIntent, because
     * loadChildActivity uses every icon and text.
     */
    private void initStatusTab() {
        statusIcon = (ImageView) findViewById(R.id.status_tab);
        statusText = (TextView) findViewById(R.id.status_tv);
        statusLayout = findViewById(R.id.status_layout);
        statusLayout.setOnClickListener(new StatusClickListener(this));
    }

    /**
     * Reads the push extras from the given intent, or from the launch intent when onCreate passes
     * null. Example: type "newPlugIn" sets launchType to the applications key. A null type keeps
     * whatever launchType already holds, such as the launch_type extra.
     */
    private void handleIntent(Intent intent) {
        String mac = intent == null ? getIntent().getStringExtra("device_mac") : intent.getStringExtra("device_mac");
        String event = intent == null ? getIntent().getStringExtra("pushmsg_event") : intent.getStringExtra("pushmsg_event");
        String type = intent == null ? getIntent().getStringExtra("pushmsg_event_type") : intent.getStringExtra("pushmsg_event_type");
        String pluginId = intent == null ? getIntent().getStringExtra("pushmsg_pluginid") : intent.getStringExtra("pushmsg_pluginid");
        // Pick the tab to open from the push message type
        if (type != null) {
            if (type.compareToIgnoreCase("security") == 0) {
                launchType = "终端";
            } else if (type.compareToIgnoreCase("newPlugIn") == 0 || type.compareToIgnoreCase("PlugInMessage") == 0) {
                launchType = "应用";
            } else if (type.compareToIgnoreCase("network") == 0) {
                // "network" and "newFirmware" both open settings; switchTabWithExtras later tells
                // them apart through jump_type.
                launchType = "设置";
            } else if (type.compareToIgnoreCase("newFirmware") == 0) {
                launchType = "设置";
            } else {
                // Any other non-null type, compared ignoring case, resets the choice to status.
                launchType = "状态";
            }
        }

        // A newApp event skips the login checks. At first launch it hands off to the update flow
        // and finishes this group; on a later intent it opens AboutActivity on top and keeps the
        // tabs.
        if (event != null && event.compareToIgnoreCase("newApp") == 0) {
            if (intent == null) {
                gotoUpdateAppActivity();
            } else {
                gotoAboutActivity();
            }
        } else if (MainApplication.isCloudLogin()) {
            // Cloud login needs a stored account; without one the user is logged out and
            // redirected.
            if (PreferenceHelper.getRouterAccessToken() == null) {
                checkLoginAndRedirect();
            } else if (MainApplication.cloudDeviceInfo == null || (mac != null && mac.compareToIgnoreCase(MainApplication.cloudDeviceInfo.getMac()) != 0)) {
                if (mac == null) {
                    if (MainApplication.cloudDeviceInfo != null) {
                        loadChildActivity(type, pluginId);
                    } else {
                        // No device is loaded and there is no MAC to fetch one with, so login
                        // starts again.
                        gotoLoginActivity();
                    }
                } else {
                    // Both dialogs are shown here and passed to DeviceFetchTask, which runs off
                    // the UI thread via CachedThreadPool.
                    LogUtil.debugWithTag(TabActivityGroup.class.getName(), "do get device");
                    ProcessDialog dialog = ViewUtils.showLoadingDialog((Activity) this, null);
                    SingleInstanceDialog progressDialog = ViewUtils.createTwoButtonDialog(this);
                    // The task gets the same type and pluginId that loadChildActivity would
                    // otherwise receive.
                    DeviceFetchTask task = new DeviceFetchTask(this, dialog, mac, pluginId, type, progressDialog);
                    CachedThreadPool.getExecutor().execute(task);
                }
            } else {
                loadChildActivity(type, pluginId);
            }
        } else {
            if (PreferenceHelper.getUserEmail() == null) {
                checkLoginAndRedirect();
            } else {
                loadChildActivity(type, pluginId);
            }
        }
    }

    /**
     * Puts the decor view of the child started under id tabtext into the container. tabtext must
     * be one of the four tab keys; only those keys produce a window.
     */
    private void switchTab(String tabtext, Class<?> tabclass) {
        // Clearing first keeps exactly one child view in the container.
        tabContainer.removeAllViews();
        Intent tabintent = new Intent(this, tabclass);
        Window window = null;
        currentTab = tabtext;
        if (tabtext.compareToIgnoreCase("状态") == 0) {
            window = getLocalActivityManager().startActivity(tabtext, tabintent);
        }
        if (tabtext.compareToIgnoreCase("应用") == 0) {
            window = getLocalActivityManager().startActivity(tabtext, tabintent);
        }
        if (tabtext.compareToIgnoreCase("终端") == 0) {
            window = getLocalActivityManager().startActivity(tabtext, tabintent);
        }
        if (tabtext.compareToIgnoreCase("设置") == 0) {
            window = getLocalActivityManager().startActivity(tabtext, tabintent);
        }
        // MATCH_PARENT in both directions makes the child fill the tab area.
        View v = window.getDecorView();
        v.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ));
        tabContainer.addView(v);
    }

    /**
     * Works like switchTab but first turns the push type into extras for the child. "network"
     * gives jump_type 0, "newFirmware" gives jump_type 1, and "PlugInMessage" gives PLUGIN_ID =
     * pluginId; null, empty or other types add nothing.
     */
    private void switchTabWithExtras(String tabtext, Class<?> tabclass, String type, String pluginId) {
        tabContainer.removeAllViews();
        Intent tabintent = new Intent(this, tabclass);

        if (type != null && type.length() != 0) {
            if (type.compareToIgnoreCase("network") == 0) {
                tabintent.putExtra("jump_type", 0);
            } else if (type.compareToIgnoreCase("newFirmware") == 0) {
                tabintent.putExtra("jump_type", 1);
            } else if (type.compareToIgnoreCase("PlugInMessage") == 0) {
                tabintent.putExtra("PLUGIN_ID", pluginId);
            }
        }

        Window window = null;
        currentTab = tabtext;
        if (tabtext.compareToIgnoreCase("状态") == 0) {
            window = getLocalActivityManager().startActivity(tabtext, tabintent);
        }
        if (tabtext.compareToIgnoreCase("应用") == 0) {
            window = getLocalActivityManager().startActivity(tabtext, tabintent);
        }
        if (tabtext.compareToIgnoreCase("终端") == 0) {
            window = getLocalActivityManager().startActivity(tabtext, tabintent);
        }
        if (tabtext.compareToIgnoreCase("设置") == 0) {
            window = getLocalActivityManager().startActivity(tabtext, tabintent);
        }
        View v = window.getDecorView();
        v.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ));
        tabContainer.addView(v);
    }

    /**
     * Opens the tab named by launchType and paints its icon and text highlighted and the other
     * three normal. type reaches every child as extras, but pluginId reaches only the applications
     * tab.
     */
    private void loadChildActivity(String type, String pluginId) {
        Log.v(TabActivityGroup.class.getName(), "loadChildActivity " + launchType);
        // Null, the status key, or any value other than the other three keys all lead to status.
        // For example, launchType "foo" shows TPRouterStatusActivity.
        if (launchType == null || CommonUtils.equalsIgnoreCase(launchType, "状态")
                || !(CommonUtils.equalsIgnoreCase(launchType, "设置") || CommonUtils.equalsIgnoreCase(launchType, "终端")
                || CommonUtils.equalsIgnoreCase(launchType, "应用"))) {
            switchTabWithExtras("状态", TPRouterStatusActivity.class, type, null);
            statusIcon.setImageResource(R.drawable.tabhost_status_highlight);
            statusText.setTextColor(getResources().getColor(R.color.blue_backgroud));
            settingsIcon.setImageResource(R.drawable.tabhost_settings_normal);
            terminalsIcon.setImageResource(R.drawable.tabhost_terminals_normal);
            applicationsIcon.setImageResource(R.drawable.tabhost_application_normal);
            settingsText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
            terminalsText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
            applicationsText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
        } else {
            if (CommonUtils.equalsIgnoreCase(launchType, "设置")) {
                switchTabWithExtras("设置", TPRouterSettingsActivity.class, type, null);
                settingsIcon.setImageResource(R.drawable.tabhost_settings_highlight);
                settingsText.setTextColor(getResources().getColor(R.color.blue_backgroud));
                statusIcon.setImageResource(R.drawable.tabhost_status_normal);
                terminalsIcon.setImageResource(R.drawable.tabhost_terminals_normal);
                applicationsIcon.setImageResource(R.drawable.tabhost_application_normal);
                statusText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
                terminalsText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
                applicationsText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
            } else if (CommonUtils.equalsIgnoreCase(launchType, "终端")) {
                // isTerminalNewVersion decides which of the two terminals activities runs.
                if (isTerminalNewVersion()) {
                    switchTabWithExtras("终端", RouterTerminalActivityNew.class, type, null);
                } else {
                    switchTabWithExtras("终端", RouterNormalTerminalActivity.class, type, null);
                }
                terminalsIcon.setImageResource(R.drawable.tabhost_terminals_highlight);
                terminalsText.setTextColor(getResources().getColor(R.color.blue_backgroud));
                statusIcon.setImageResource(R.drawable.tabhost_status_normal);
                settingsIcon.setImageResource(R.drawable.tabhost_settings_normal);
                applicationsIcon.setImageResource(R.drawable.tabhost_application_normal);
                statusText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
                settingsText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
                applicationsText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
            } else if (CommonUtils.equalsIgnoreCase(launchType, "应用")) {
                switchTabWithExtras("应用", RouterApplicationActivity.class, type, pluginId);
                applicationsIcon.setImageResource(R.drawable.tabhost_application_highlight);
                applicationsText.setTextColor(getResources().getColor(R.color.blue_backgroud));
                statusIcon.setImageResource(R.drawable.tabhost_status_normal);
                settingsIcon.setImageResource(R.drawable.tabhost_settings_normal);
                terminalsIcon.setImageResource(R.drawable.tabhost_terminals_normal);
                statusText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
                settingsText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
                terminalsText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
            }
        }

        // Runs after the switch, so refresh*Icon sees the new currentTab and can swap the plain
        // highlight drawable for its badged form.
        updateIndicators();
    }

    /**
     * Stores the flag and redraws the settings icon at once. It is synchronized like
     * updateIndicators and setApplicationsIndicator, so flag and drawable change together.
     */
    private synchronized void setSettingsIndicator(boolean hasIndicator) {
        if (hasIndicator) {
            settingsIndicator = true;
        } else {
            settingsIndicator = false;
        }
        refreshSettingsIcon();
    }

    private void initTerminalsTab() {
        terminalsIcon = (ImageView) findViewById(R.id.terminals_tab);
        terminalsText = (TextView) findViewById(R.id.terminals_tv);
        terminalsLayout = findViewById(R.id.terminals_layout);
        terminalsLayout.setOnClickListener(new TerminalsClickListener(this));
    }

    final synchronized void setApplicationsIndicator(boolean hasIndicator) {
        if (hasIndicator) {
            applicationsIndicator = true;
        } else {
            applicationsIndicator = false;
        }
        refreshApplicationsIcon();
    }

    private void initApplicationsTab() {
        applicationsIcon = (ImageView) findViewById(R.id.applications_tab);
        applicationsText = (TextView) findViewById(R.id.applications_tv);
        applicationsLayout = findViewById(R.id.application_layout);
        applicationsLayout.setOnClickListener(new ApplicationsClickListener(this));
    }

    private void initSettingsTab() {
        settingsIcon = (ImageView) findViewById(R.id.settings_tab);
        settingsText = (TextView) findViewById(R.id.settings_tv);
        settingsLayout = findViewById(R.id.settings_layout);
        settingsLayout.setOnClickListener(new SettingsClickListener(this));
    }

    /**
     * Leaves the decision to the router connection's feature check.
     */
    final boolean isTerminalNewVersion() {
        return MainApplication.getRouterComm().isFeatureSupported(18);
    }

    /**
     * Recomputes the badges only; the child activity on show stays as it is.
     */
    final void reloadTabs() {
        updateIndicators();
    }

    /**
     * Restarts InitAppActivity with CLEAR_TOP and finishes this group. extra_login_type is 8 here
     * and 9 in gotoUpdateAppActivity.
     */
    final void gotoLoginActivity() {
        Intent intent = new Intent(this, InitAppActivity.class);
        intent.putExtra("extra_login_type", 8);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void gotoUpdateAppActivity() {
        Log.v(TabActivityGroup.class.getName(), "gotoUpdateAppActivity ");
        Intent intent = new Intent(this, InitAppActivity.class);
        intent.putExtra("extra_login_type", 9);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Unlike the other goto methods, this one leaves the group alive under AboutActivity.
     */
    private void gotoAboutActivity() {
        Log.v(TabActivityGroup.class.getName(), "gotoUpdateAppActivity ");
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    /**
     * Settings indicator: always on in local or cloud mode; otherwise on only while the device's
     * settings indicator is set. Both lookups key on the current device's MAC if one is set, else the local account
     * (default "").
     */
    final synchronized void updateIndicators() {
        boolean hasSettingsFlag = false;
        // A pending app update or feedback update forces the settings badge on. Only when neither
        // is pending does the push manager's per-device flag decide.
        if (!PreferenceHelper.hasAppUpdate() && !PreferenceHelper.hasFeedbackUpdate()) {
            if (MainApplication.getPushManager().isSettingIndicatorOn(MainApplication.isCloudLogin() ? MainApplication.cloudDeviceInfo.getMac() : PreferenceHelper.getRouterMac(""))) {
                hasSettingsFlag = true;
            }
        } else {
            hasSettingsFlag = true;
        }
        setSettingsIndicator(hasSettingsFlag);

        // The applications badge follows the push manager's market flag for the same device key.
        if (MainApplication.getPushManager().isMarketIndicatorOn(MainApplication.isCloudLogin() ? MainApplication.cloudDeviceInfo.getMac() : PreferenceHelper.getRouterMac(""))) {
            setApplicationsIndicator(true);
        } else {
            setApplicationsIndicator(false);
        }
    }

    /**
     * Picks one of four drawables from two inputs: whether settings is the current tab (highlight
     * or normal) and the badge flag. For example, the terminals tab current with the flag set
     * gives tabhost_settings_normal_indicator.
     */
    final void refreshSettingsIcon() {
        if (currentTab.compareTo("设置") == 0) {
            if (settingsIndicator) {
                settingsIcon.setImageResource(R.drawable.tabhost_settings_highlight_indicator);
            } else {
                settingsIcon.setImageResource(R.drawable.tabhost_settings_highlight);
            }
        } else {
            if (settingsIndicator) {
                settingsIcon.setImageResource(R.drawable.tabhost_settings_normal_indicator);
            } else {
                settingsIcon.setImageResource(R.drawable.tabhost_settings_normal);
            }
        }
    }

    /**
     * Makes the same four-way choice for the applications icon, using the applications key and its
     * flag.
     */
    final void refreshApplicationsIcon() {
        if (currentTab.compareTo("应用") == 0) {
            if (applicationsIndicator) {
                applicationsIcon.setImageResource(R.drawable.tabhost_application_highlight_indicator);
            } else {
                applicationsIcon.setImageResource(R.drawable.tabhost_application_highlight);
            }
        } else {
            if (applicationsIndicator) {
                applicationsIcon.setImageResource(R.drawable.tabhost_application_normal_indicator);
            } else {
                applicationsIcon.setImageResource(R.drawable.tabhost_application_normal);
            }
        }
    }

    private void requestCloudInfo() {
        DeviceApi.fetchInfo(null, false, null, new DeviceRequestCallback(this));
    }

    /**
     * Stops the push service and the status child's refresh before leaving, so it does not keep
     * polling after logout.
     */
    private void checkLoginAndRedirect() {
        MainApplication.sendStopServiceBroadcast();
        // Looked up by the status key; the result is null when that child was never started.
        TPRouterStatusActivity statusActivity = (TPRouterStatusActivity) getLocalActivityManager().getActivity("状态");
        if (statusActivity != null) {
            statusActivity.clearDeviceStatus();
            statusActivity.cancelStatusRefresh();
        }
        loginRedirect = true;

        // Cloud logout uses login type 7; local logout uses type 10.
        if (MainApplication.isCloudLogin()) {
            PreferenceHelper.clearRouterAccessToken();
            Intent intent = new Intent(this, InitAppActivity.class);
            intent.putExtra("extra_login_type", 7);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            // The cloud info request is sent only when a user email is stored, and before
            // clearAccount runs.
            if (PreferenceHelper.getUserEmail() != null) {
                requestCloudInfo();
            }
            PreferenceHelper.clearAccount();
            Intent intent = new Intent(this, InitAppActivity.class);
            intent.putExtra("extra_login_type", 10);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Stores the key and reloads with null type and pluginId, so no jump_type or PLUGIN_ID reaches
     * the child.
     */
    public void setLaunchType(String launchType) {
        this.launchType = launchType;
        loadChildActivity(null, null);
    }

    /**
     * Back sends the user to the home screen instead of finishing, so the group and its children
     * stay alive.
     */
    @Override
    public void onBackPressed() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startActivity(startMain);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_host);
        tabContainer = (LinearLayout) findViewById(R.id.tab_container);
        // Subscribes by method name; onDestroy removes the subscription.
        EventBus.getDefault().register(this, "onPerformClick", PerformClickEvent.class);

        initStatusTab();
        initTerminalsTab();
        initApplicationsTab();
        initSettingsTab();

        // Read before handleIntent, so this extra decides the tab when the intent carries no push
        // type.
        launchType = getIntent().getStringExtra("launch_type");
        handleIntent(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is passed explicitly because getIntent() still returns the launch intent
        // unless setIntent is called.
        handleIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        paused = true;
        // These calls pair with the registerReceiver calls in onResume; unregistering a receiver
        // that is not registered throws.
        unregisterReceiver(msgPushReceiver);
        unregisterReceiver(indicatorReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus may call this off the main thread, so the refresh is posted to the UI thread.
     */
    public void onPerformClick(PerformClickEvent event) {
        runOnUiThread(new UiRefreshRunnable(this));
    }

    @Override
    protected void onResume() {
        paused = false;
        // Only senders holding this permission can deliver the push and indicator broadcasts.
        registerReceiver(msgPushReceiver, new IntentFilter("com.jaltatia.cloudapp.msgpush"), "com.jaltatia.permission.SEND_PUSH_MSG", null);
        registerReceiver(indicatorReceiver, new IntentFilter("com.jaltatia.cloudapp.update_indicator"), "com.jaltatia.permission.SEND_PUSH_MSG", null);
        // updateIndicators calls cloudDeviceInfo.getMac() whenever isCloudLogin() is true, so
        // it is skipped while the device object is still missing.
        if (MainApplication.isCloudLogin() && MainApplication.cloudDeviceInfo == null) {
            LogUtil.debugWithTag(TabActivityGroup.class.getName(), "sCurrentDevice is null");
        } else {
            reloadTabs();
        }
        LogUtil.debug("onResume");
        super.onResume();
    }
}
