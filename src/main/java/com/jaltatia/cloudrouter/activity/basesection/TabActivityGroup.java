/*
 * Hosts four tab screens as child activities inside one ActivityGroup, swapping the chosen child's
 * decor view into a container and recoloring the tab icons and labels to match. onCreate builds
 * the tabs, checks the current router device, and routes the launch intent (or a later one from
 * onNewIntent) to a tab picked from push message extras. Under cloud login, when the requested MAC
 * differs from the cached device, the device list is first fetched on a pool thread and a Handler
 * message loads the tab afterwards. Receivers registered in onResume and removed in onPause drive
 * the indicator icons of the settings and application tabs. EventBus events and public methods let
 * child screens switch tabs or hide the tab bar.
 */
package com.jaltatia.cloudrouter.activity.basesection;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.advancesetting.AboutActivity;
import com.jaltatia.cloudrouter.activity.advancesetting.TPRouterSettingsActivity;
import com.jaltatia.cloudrouter.activity.applicationmanage.RouterApplicationActivity;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.api.ResultCallback;
import com.jaltatia.cloudrouter.api.RouterDiscovery;
import com.jaltatia.cloudrouter.callback.DiscoverCallback;
import com.jaltatia.cloudrouter.bean.CloudDeviceInfoBean;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.entity.TPException;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.service.AppPushMsgBroadcastEntity;
import com.jaltatia.cloudrouter.service.RouterMsgService;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.reactnative.componententry.TPRctRouterStatusActivity;
import com.jaltatia.reactnative.componententry.TPRctRouterTopoActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import core.config.cloud.router.ConfigKeys;
import de.greenrobot.event.EventBus;

public class TabActivityGroup extends ActivityGroup {
    /**
     * Title of the child being displayed. updateApplicationIcon and updateSettingsIcon compare
     * against it to choose highlighted or normal icons, and onBackPressed uses it as the id of the
     * local child activity.
     */
    private String currentTab = TAB_STATUS;

    /**
     * These titles serve as the id keys given to the LocalActivityManager and as the values
     * launchType is compared against, so they must stay distinct.
     */
    private final static String TAB_STATUS = "状态";
    private final static String TAB_TOPO = "拓扑";
    private final static String TAB_SETTINGS = "设置";
    private final static String TAB_APPLICATIONS = "应用";

    private ImageView statusIcon;
    private TextView statusText;
    private View statusLayout;
    private LinearLayout tabBar;
    private LinearLayout tabContainer;

    private ImageView topoIcon;
    private TextView topoText;
    private View topoLayout;

    private ImageView settingsIcon;
    private TextView settingsText;
    private View settingsLayout;

    private ImageView applicationIcon;
    private TextView applicationText;
    private View applicationLayout;

    /**
     * Set in onPause and cleared in onResume; the handler drops a device-loaded message while this
     * is true, so a fetch that finishes in the background loads no tab.
     */
    private boolean paused = false;

    /**
     * True means the tab shows the indicator variant of its icon. Written only through the
     * synchronized setters and read when icons are redrawn.
     */
    private boolean applicationIndicator = false;
    private boolean settingsIndicator = false;

    /**
     * Title of the tab to open. It is seeded from the "launch_type" extra in onCreate and
     * overwritten by handleLaunchIntent whenever a push message type is present; loadChildActivity
     * treats null or any unknown value as the status tab.
     */
    private String launchType;
    /**
     * Set by gotoInitActivity. Once it is true, the handler ignores late device results, so no tab
     * is loaded into an activity that is finishing.
     */
    private boolean initLaunched;
    /**
     * Created lazily on the worker thread and reused across fetches; it is handed to CloudApi and
     * then scanned for the requested MAC.
     */
    private ArrayList<CloudDeviceInfoBean> deviceList;

    /**
     * Created during field initialization on the main thread, so handleMessage runs there and may
     * touch views. Only messages with what 5 are acted on; the device fetch task posts them with
     * the message type and plugin id in the bundle.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each condition is required: an init redirect, a paused activity, or another message
            // code all mean no tab is loaded.
            if (!initLaunched && !paused && msg.what == 5) {
                loadChildActivity(msg.getData().getString("MSG_CLOUD_GET_DEVICE_INFO_MESSAGETYPE"),
                        msg.getData().getString("MSG_CLOUD_GET_DEVICE_INFO_PLUGINID"));
                // Redraws the indicators, because the device cached just before this message
                // changes which MAC updateTabIndicator reads.
                refreshTabs();
            }
        }
    };

    /**
     * Matches event names exactly, with case, unlike handleLaunchIntent, which ignores case. A
     * null event is ignored; the firmware, app and plugin events recompute both tab indicators.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppPushMsgBroadcastEntity msgEntity = intent.getParcelableExtra("msg_service_extra");
            String msgType = msgEntity.event;
            if (msgType == null) {
                return;
            }
            if (msgType.compareTo("newFirmware") == 0
                    || msgType.compareTo("newApp") == 0
                    || msgType.compareTo("newPlugIn") == 0) {
                updateTabIndicator();
            }
        }
    };

    /**
     * A missing extra reads as -1 and leaves that tab unchanged. Any market value other than -1
     * clears the application indicator, while the setting value 1 turns the settings indicator on
     * and any other value turns it off. For example, market 0 with setting 1 clears the
     * application icon's indicator and shows the settings one.
     */
    private BroadcastReceiver indicatorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int appIndicator = intent.getIntExtra("update_indicator_extra_market", -1);
            final int settingsIndicator = intent.getIntExtra("update_indicator_extra_setting", -1);

            if (appIndicator != -1) {
                // The setters change ImageViews, so they are posted to the UI thread rather than
                // run inside onReceive directly.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setApplicationIndicator(false);
                    }
                });
            }

            if (settingsIndicator != -1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setSettingsIndicator(settingsIndicator == 1 ? true : false);
                    }
                });
            }
        }
    };

    /**
     * onCreate passes null and onNewIntent passes the new intent. The method picks the tab,
     * handles the newApp event, checks the stored token for the current login kind, and then
     * either loads the child at once or defers that to the device fetch.
     */
    private void handleLaunchIntent(Intent intent) {
        // without a new intent, the extras come from the launch intent
        boolean locationRecord = true;
        if (intent != null) {
            locationRecord = false;
        }

        Intent launchIntent = getIntent();

        String cmd;
        // This local shadows the field and holds the "pushmsg_event" extra; writes to the tab
        // choice go through TabActivityGroup.this.launchType.
        String launchType;
        String msgType;
        String pluginId;

        if (locationRecord) {
            // The "device_mac" extra is the MAC of the router the message is about; null means no
            // particular device was requested.
            cmd = launchIntent.getStringExtra("device_mac");
        } else {
            cmd = intent.getStringExtra("device_mac");
        }
        if (locationRecord) {
            launchType = launchIntent.getStringExtra("pushmsg_event");
        } else {
            launchType = intent.getStringExtra("pushmsg_event");
        }

        if (locationRecord) {
            msgType = launchIntent.getStringExtra("pushmsg_event_type");
        } else {
            msgType = intent.getStringExtra("pushmsg_event_type");
        }

        if (locationRecord) {
            pluginId = launchIntent.getStringExtra("pushmsg_pluginid");
        } else {
            pluginId = intent.getStringExtra("pushmsg_pluginid");
        }

        // pick the tab to open from the push message type
        if (msgType != null) {
            // Comparisons ignore case. Plugin and plugin-message types open applications, security
            // opens topology, network and firmware open settings, and anything else opens status.
            // For example, "NETWORK" selects settings. A null type keeps whatever launchType
            // already held.
            if (msgType.compareToIgnoreCase("newPlugIn") == 0) {
                TabActivityGroup.this.launchType = TAB_APPLICATIONS;
            } else if (msgType.compareToIgnoreCase("security") == 0) {
                TabActivityGroup.this.launchType = TAB_TOPO;
            } else if (msgType.compareToIgnoreCase("PlugInMessage") == 0) {
                TabActivityGroup.this.launchType = TAB_APPLICATIONS;
            } else if (msgType.compareToIgnoreCase("network") == 0) {
                TabActivityGroup.this.launchType = TAB_SETTINGS;
            } else if (msgType.compareToIgnoreCase("newFirmware") == 0) {
                TabActivityGroup.this.launchType = TAB_SETTINGS;
            } else {
                TabActivityGroup.this.launchType = TAB_STATUS;
            }
        }

        // The newApp event leaves the tab group: from the first launch it restarts InitAppActivity
        // with login type 9 and finishes, and from a new intent it opens AboutActivity on top.
        // Either way, no token check or tab load follows.
        if (launchType != null && launchType.compareToIgnoreCase("newApp") == 0) {
            if (locationRecord) {
                gotoUpdateApp();
            } else {
                gotoAboutActivity();
            }
            return;
        }

        if (MainApplication.isCloudLogin()) {
            String cloudAccessToken = PreferenceHelper.getCloudAccessToken();
            // With no cloud token, the session is reset through gotoInitActivity instead of
            // loading a tab.
            if (cloudAccessToken == null) {
                gotoInitActivity();
                return;
            }
            // A fetch is needed when no cloud device is cached or when the requested MAC differs
            // from the cached one, ignoring case. For example, cached "AA:BB" and requested
            // "aa:bb" count as equal, so the code falls through and loads the tab directly.
            if (MainApplication.cloudDeviceInfo == null || (cmd != null && cmd.compareToIgnoreCase(MainApplication
                    .cloudDeviceInfo.getMac()) != 0)) {
                // With no requested MAC, this branch is reached only when nothing is cached, so
                // there is no device to look up and the user is sent to login.
                if (cmd == null) {
                    if (MainApplication.cloudDeviceInfo == null) {
                        gotoLoginActivity();
                        return;
                    }
                } else {
                    LogUtil.debugWithTag(TabActivityGroup.class.getName(), "do get device");
                    // Both dialogs are created here on the main thread; the worker only shows and
                    // dismisses them through runOnUiThread.
                    final ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(this, null);

                    final SingleInstanceDialog twoButtonDialog = ViewUtils.createTwoButtonDialog(this);

                    // Final copies let the anonymous runnables capture the MAC, message type and
                    // plugin id.
                    final String mac = cmd;
                    final String msgTypeConstant = msgType;
                    final String pluginIdConstant = pluginId;
                    final Runnable getDeviceTask = new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.show();
                                }
                            });

                            ArrayList<String> fields = new ArrayList<String>();
                            // The requested columns come from ConfigKeys.deviceColumns, copied
                            // into a mutable list for the call.
                            fields.addAll(Arrays.asList(ConfigKeys.deviceColumns));

                            if (deviceList == null) {
                                deviceList = new ArrayList<CloudDeviceInfoBean>();
                            }

                            // This blocking call runs on the pool thread. A result of 0 is treated
                            // as success, and any other value shows the two-button dialog.
                            final int result = CloudApi.getAllRouterDevices("SLP",
                                    fields, deviceList);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    if (result == 0) {
                                        if (deviceList != null && deviceList.size() > 0) {
                                            for (CloudDeviceInfoBean deviceBean : deviceList) {
                                                // The first device whose MAC matches, ignoring case,
                                                // becomes the cached cloud device, and a what-5
                                                // message hands the tab load to the handler on the
                                                // main thread.
                                                if (deviceBean.getMac().compareToIgnoreCase(mac) == 0) {
                                                    MainApplication.cloudDeviceInfo = deviceBean;
                                                    Message message = Message.obtain();
                                                    message.what = 5;
                                                    Bundle data = new Bundle();
                                                    data.putString("MSG_CLOUD_GET_DEVICE_INFO_PLUGINID",
                                                            pluginIdConstant);
                                                    data.putString("MSG_CLOUD_GET_DEVICE_INFO_MESSAGETYPE",
                                                            msgTypeConstant);
                                                    message.setData(data);
                                                    handler.sendMessage(message);
                                                    break;
                                                }
                                            }
                                            // This fallback checks only whether any device is
                                            // cached. An empty list, or no match while an earlier
                                            // device is still cached, leads to no further action
                                            // after the dialog closes.
                                            if (MainApplication.cloudDeviceInfo == null) {
                                                gotoLoginActivity();
                                            }
                                        }
                                    } else {
                                        twoButtonDialog.show();
                                    }
                                }
                            });
                        }
                    };

                    // The method returns right after submitting the task, so no tab is shown until
                    // the handler receives the result.
                    CachedThreadPool.getExecutor().execute(getDeviceTask);

                    return;
                }
            }
        } else {
            // Local router login only needs a stored router token before the tab loads.
            String routerAccessToken = PreferenceHelper.getRouterAccessToken();
            if (routerAccessToken == null) {

                gotoInitActivity();
                return;
            }
        }

        // Reached when the cached cloud device already matches or when a router token exists.
        loadChildActivity(msgType, pluginId);
    }

    /**
     * Clears the container, starts or resumes the child through the LocalActivityManager keyed by
     * the tab title, and fills the container with the child's decor view at full size.
     */
    private void startTabActivity(String title, Class<?> cls) {
        tabContainer.removeAllViews();
        Intent intent = new Intent(TabActivityGroup.this, cls);
        Window subActivity = getLocalActivityManager().startActivity(title, intent);
        View view = subActivity.getDecorView();
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        currentTab = title;
        tabContainer.addView(view);
    }

    /**
     * Adds "jump_type" 0 for network and 1 for firmware, and "PLUGIN_ID" for plugin messages;
     * null, empty or other types add nothing. For example, a "newFirmware" message opening
     * settings carries jump_type 1.
     */
    private void startTabActivityWithExtras(String title, Class<?> cls, String msgType, String pluginId) {
        tabContainer.removeAllViews();

        Intent intent = new Intent(TabActivityGroup.this, cls);
        if (msgType != null && msgType.length() != 0) {
            if (msgType.compareToIgnoreCase("network") == 0) {
                intent.putExtra("jump_type", 0);
            } else if (msgType.compareToIgnoreCase("newFirmware") == 0) {
                intent.putExtra("jump_type", 1);
            } else if (msgType.compareToIgnoreCase("PlugInMessage") == 0) {
                intent.putExtra("PLUGIN_ID", pluginId);
            }
        }
        Window subActivity = getLocalActivityManager().startActivity(title, intent);
        View view = subActivity.getDecorView();
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        currentTab = title;
        tabContainer.addView(view);
    }

    private void loadChildActivity(String msgType, String pluginId) {
        Log.v(TabActivityGroup.class.getName(),"loadChildActivity "+launchType);
        // Null, the status title, or any value other than the three named tabs all open status.
        // Only the applications branch forwards pluginId.
        if (launchType == null || CommonUtils.equals(launchType, TAB_STATUS)
                || !(CommonUtils.equals(launchType, TAB_SETTINGS) ||
                CommonUtils.equals(launchType, TAB_TOPO) ||
                CommonUtils.equals(launchType, TAB_APPLICATIONS))) {

            startTabActivityWithExtras(TAB_STATUS, TPRctRouterStatusActivity.class, msgType, null);
            statusIcon.setImageResource(R.drawable.status_act);
            settingsIcon.setImageResource(R.drawable.tabhost_settings_normal);
            topoIcon.setImageResource(R.drawable.topo_nor);
            applicationIcon.setImageResource(R.drawable.tabhost_application_normal);
            statusText.setTextColor(getResources().getColor(R.color.blue_backgroud));
            settingsText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
            topoText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
            applicationText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
        } else {

            if (CommonUtils.equals(launchType, TAB_SETTINGS)) {
                startTabActivityWithExtras(TAB_SETTINGS, TPRouterSettingsActivity.class, msgType, null);
                settingsIcon.setImageResource(R.drawable.tabhost_settings_highlight);
                statusIcon.setImageResource(R.drawable.status_nor);
                topoIcon.setImageResource(R.drawable.topo_nor);
                applicationIcon.setImageResource(R.drawable.tabhost_application_normal);
                settingsText.setTextColor(getResources().getColor(R.color.blue_backgroud));
                statusText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
                topoText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
                applicationText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
            } else if (CommonUtils.equals(launchType, TAB_TOPO)) {
                startTabActivityWithExtras(TAB_TOPO, TPRctRouterTopoActivity.class, msgType, null);
                topoIcon.setImageResource(R.drawable.topo_act);
                statusIcon.setImageResource(R.drawable.status_nor);
                settingsIcon.setImageResource(R.drawable.tabhost_settings_normal);
                applicationIcon.setImageResource(R.drawable.tabhost_application_normal);
                topoText.setTextColor(getResources().getColor(R.color.blue_backgroud));
                statusText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
                settingsText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
                applicationText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
            } else if (CommonUtils.equals(launchType, TAB_APPLICATIONS)) {
                startTabActivityWithExtras(TAB_APPLICATIONS, RouterApplicationActivity.class, msgType, pluginId);
                applicationIcon.setImageResource(R.drawable.tabhost_application_highlight);
                statusIcon.setImageResource(R.drawable.status_nor);
                settingsIcon.setImageResource(R.drawable.tabhost_settings_normal);
                topoIcon.setImageResource(R.drawable.topo_nor);
                applicationText.setTextColor(getResources().getColor(R.color.blue_backgroud));
                statusText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
                settingsText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
                topoText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
            }

        }

        // Runs last because its setters redraw the application and settings icons from currentTab,
        // replacing the plain icons set above with indicator variants when the flags are on.
        updateTabIndicator();
    }

    /**
     * This method, setSettingsIndicator and updateTabIndicator all lock the activity.
     * updateTabIndicator calls both setters while holding the lock, which works because Java
     * monitors are reentrant.
     */
    private synchronized void setApplicationIndicator(boolean value) {
        if (value) {
            applicationIndicator = true;
        } else {
            applicationIndicator = false;
        }

        updateApplicationIcon();
    }

    /**
     * With workMode 1 this tab is hidden. The click handler sets currentTab before redrawing, so
     * updateApplicationIcon picks the highlighted variant while keeping the current indicator
     * state.
     */
    private void initApplicationTab(int workMode) {
        applicationIcon = (ImageView) findViewById(R.id.applications_tab);
        applicationText = (TextView) findViewById(R.id.applications_tv);
        applicationLayout = findViewById(R.id.application_layout);

        applicationLayout.setVisibility(workMode == 1 ? View.GONE : View.VISIBLE);

        applicationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTab = TAB_APPLICATIONS;
                startTabActivity(currentTab, RouterApplicationActivity.class);

                statusIcon.setImageResource(R.drawable.status_nor);
                statusText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
                topoIcon.setImageResource(R.drawable.topo_nor);
                topoText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
                updateApplicationIcon();
                applicationText.setTextColor(getResources().getColor(R.color.color_type_1));
                updateSettingsIcon();
                settingsText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
            }
        });
    }

    private synchronized void setSettingsIndicator(boolean value) {
        if (value) {
            settingsIndicator = true;
        } else {
            settingsIndicator = false;
        }

        updateSettingsIcon();
    }

    /**
     * Calls RouterDiscovery.logout with empty callbacks, so its outcome is ignored.
     */
    private void requestCloudData() {
        RouterDiscovery.logout(null, false, null, new ResultCallback() {

            @Override
            public void onSuccess(String data) {
            }

            @Override
            public void onError(TPException error) {
            }

        });
    }

    /**
     * The settings tab stays visible in every mode; only its label changes with workMode.
     */
    private void initSettingsTab(int workMode) {
        settingsIcon = (ImageView) findViewById(R.id.settings_tab);
        settingsText = (TextView) findViewById(R.id.settings_tv);
        settingsLayout = findViewById(R.id.settings_layout);

        settingsText.setText(getString(workMode == 1 ? R.string
                .setting_advanced : R.string.setting_router));

        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTab = TAB_SETTINGS;
                startTabActivity(currentTab, TPRouterSettingsActivity.class);

                statusIcon.setImageResource(R.drawable.status_nor);
                statusText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
                topoIcon.setImageResource(R.drawable.topo_nor);
                topoText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
                updateApplicationIcon();
                applicationText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
                updateSettingsIcon();
                settingsText.setTextColor(getResources().getColor(R.color.color_type_1));
            }
        });
    }

    /**
     * Stops the service by broadcast, marks initLaunched so pending fetch results are dropped, and
     * clears the token of the current login kind. It then restarts InitAppActivity with login type
     * 7 for cloud login or 10 for router login. requestCloudData runs only while the router token
     * still exists, before it is cleared.
     */
    private void gotoInitActivity() {
        MainApplication.sendStopServiceBroadcast();

        initLaunched = true;

        Intent intent;
        if (MainApplication.isCloudLogin()) {
            PreferenceHelper.clearCloudAccessToken();
            intent = new Intent(TabActivityGroup.this, InitAppActivity.class);
            intent.putExtra("extra_login_type", 7);
        } else {
            if (PreferenceHelper.getRouterAccessToken() != null) {
                requestCloudData();
            }
            PreferenceHelper.clearRouterAccessToken();
            intent = new Intent(TabActivityGroup.this, InitAppActivity.class);
            intent.putExtra("extra_login_type", 10);
        }

        // CLEAR_TOP together with finish removes this group, so back from the init screen does not
        // return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Hidden under workMode 1, the same as the applications tab.
     */
    private void initTopoTab(int workMode) {
        topoIcon = (ImageView) findViewById(R.id.topo_tab);
        topoText = (TextView) findViewById(R.id.topo_tv);
        topoLayout = findViewById(R.id.topo_layout);

        topoLayout.setVisibility(workMode == 1 ? View.GONE : View.VISIBLE);
        topoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTab = TAB_TOPO;
                startTabActivity(currentTab, TPRctRouterTopoActivity.class);

                statusIcon.setImageResource(R.drawable.status_nor);
                statusText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
                topoIcon.setImageResource(R.drawable.topo_act);
                topoText.setTextColor(getResources().getColor(R.color.color_type_1));
                updateApplicationIcon();
                applicationText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
                updateSettingsIcon();
                settingsText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
            }
        });
    }

    /**
     * Sends login type 8 and clears no token itself; onCreate clears the cloud token before
     * calling it when no device exists.
     */
    private void gotoLoginActivity() {

        Intent intent = new Intent(TabActivityGroup.this, InitAppActivity.class);
        intent.putExtra("extra_login_type", 8);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Does not finish the group, so back from the About screen returns to the tabs.
     */
    private void gotoAboutActivity() {
        Log.v(TabActivityGroup.class.getName(),"gotoUpdateAppActivity ");
        Intent intent = new Intent(TabActivityGroup.this, AboutActivity.class);
        startActivity(intent);
    }

    private void gotoUpdateApp() {
        Log.v(TabActivityGroup.class.getName(),"gotoUpdateAppActivity ");
        Intent intent = new Intent(TabActivityGroup.this, InitAppActivity.class);
        intent.putExtra("extra_login_type", 9);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The status tab is always visible and takes no workMode.
     */
    private void initStatusTab() {
        statusIcon = (ImageView) findViewById(R.id.status_tab);
        statusText = (TextView) findViewById(R.id.status_tv);
        statusLayout = findViewById(R.id.status_layout);

        statusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTab = TAB_STATUS;
                startTabActivity(currentTab, TPRctRouterStatusActivity.class);

                statusIcon.setImageResource(R.drawable.status_act);
                statusText.setTextColor(getResources().getColor(R.color.color_type_1));
                topoIcon.setImageResource(R.drawable.topo_nor);
                topoText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
                updateApplicationIcon();
                applicationText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
                updateSettingsIcon();
                settingsText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
            }
        });
    }

    private void startMsgService() {
        Intent msgServiceIntent = new Intent(TabActivityGroup.this, RouterMsgService.class);
        startService(msgServiceIntent);
    }

    /**
     * The settings indicator is on when there is an app update, a feedback update, or the push
     * manager reports a setting indicator for the current MAC. That MAC is the cached cloud
     * device's under cloud login, or the stored router MAC with "" as the default otherwise.
     * Because the cloud path reads cloudDeviceInfo, callers need a cached device, which onResume
     * checks first. The market indicator for that MAC and the application indicator are then both
     * cleared.
     */
    private synchronized void updateTabIndicator() {
        if (!PreferenceHelper.hasAppUpdate() && !PreferenceHelper.hasFeedbackUpdate()
                && !MainApplication.getPushManager().isSettingIndicatorOn(MainApplication.isCloudLogin() ?
                MainApplication.cloudDeviceInfo.getMac() : PreferenceHelper.getRouterMac(""))) {
            setSettingsIndicator(false);
        } else {
            setSettingsIndicator(true);
        }

        MainApplication.getPushManager().setMarketIndicator(MainApplication.isCloudLogin() ? MainApplication
                .cloudDeviceInfo.getMac() : PreferenceHelper.getRouterMac(""), false);
        setApplicationIndicator(false);
    }

    private void refreshTabs() {
        updateTabIndicator();
    }

    /**
     * Picks one of four icons: highlighted or normal, each with or without the indicator.
     */
    private void updateApplicationIcon() {
        if (currentTab.compareTo(TAB_APPLICATIONS) == 0) {
            applicationIcon.setImageResource(applicationIndicator ? R.drawable
                    .tabhost_application_highlight_indicator : R.drawable.tabhost_application_highlight);
        } else {
            applicationIcon.setImageResource(applicationIndicator ? R.drawable.tabhost_application_normal_indicator
                    : R.drawable.tabhost_application_normal);
        }
    }

    private void updateSettingsIcon() {
        if (currentTab.compareTo(TAB_SETTINGS) == 0) {
            settingsIcon.setImageResource(settingsIndicator ? R.drawable.tabhost_settings_highlight_indicator
                    : R.drawable.tabhost_settings_highlight);
        } else {
            settingsIcon.setImageResource(settingsIndicator ? R.drawable.tabhost_settings_normal_indicator : R
                    .drawable.tabhost_settings_normal);
        }
    }

    /**
     * Posted to the UI thread so a child may call it from any thread.
     */
    public void hideTabBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tabBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Indexes are 0 status, 1 topology, 2 applications and 3 settings; anything outside 0 to 3 is
     * ignored. callOnClick invokes the listener directly, so a tab hidden by workMode still
     * switches when clicked this way.
     */
    public void clickTab(final int index) {
        final List<View> tabViews = new ArrayList<View>(4);
        tabViews.add(statusLayout);
        tabViews.add(topoLayout);
        tabViews.add(applicationLayout);
        tabViews.add(settingsLayout);
        if (index < 0 || index >= tabViews.size()) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tabViews.get(index).callOnClick();
            }
        });
    }

    public void showTabBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tabBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The status and topology children receive the back press while they exist; on any other tab,
     * back sends the user to the home screen and leaves this activity in place.
     */
    @Override
    public void onBackPressed() {
        if ((currentTab.equals(TAB_STATUS) || currentTab.equals(TAB_TOPO))
                && getLocalActivityManager().getActivity(currentTab) != null) {
            getLocalActivityManager().getActivity(currentTab).onBackPressed();
        } else {
            Intent launcher = new Intent(Intent.ACTION_MAIN);
            launcher.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launcher.addCategory(Intent.CATEGORY_HOME);
            startActivity(launcher);
        }
    }

    /**
     * All four tab initializers run before any path that can load a tab, because loadChildActivity
     * and the icon updates use every tab's views. workMode stays 0 when no current device exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_host);

        tabContainer = (LinearLayout) findViewById(R.id.tab_container);
        tabBar = (LinearLayout) findViewById(R.id.tab_bar);

        EventBus bus = EventBus.getDefault();
        // Subscribes onPerformClick to DiscoverCallback events; onDestroy unregisters. The
        // registration happens before the early returns below, so it is always undone.
        bus.register(this, "onPerformClick", DiscoverCallback.class);

        RouterDevice routerDevice = MainApplication.deviceManager.getCurrentDevice();
        int workMode = 0;
        if (routerDevice != null) {
            workMode = routerDevice.getWorkMode();
        }

        initStatusTab();
        initTopoTab(workMode);
        initApplicationTab(workMode);
        initSettingsTab(workMode);

        if (routerDevice == null) {
            // Without a current device the cloud token is dropped and the user is sent to login.
            PreferenceHelper.clearCloudAccessToken();

            gotoLoginActivity();
            return;
        }

        // An unsupported router shows the dialog and stops; no tab is loaded and the launch intent is
        // not handled.
        if (!MainApplication.isAllowed(routerDevice.routerState.appVersion)) {
            ViewUtils.showNotSupportDialog(this);
            return;
        }

        if (routerDevice.connType == 0) {
            startMsgService();
        }

        // Seeds the tab choice from the launch intent; handleLaunchIntent may then replace it
        // using the push message type.
        launchType = getIntent().getStringExtra("launch_type");
        handleLaunchIntent(null);
    }

    /**
     * getIntent() still returns the first intent because setIntent is not called, so the new
     * intent is passed in explicitly. currentTab changes only when a child tab is loaded, so it
     * keeps matching the displayed child.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        handleLaunchIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        // Receivers registered in onResume are removed here, so push broadcasts only update icons
        // while the activity is in the foreground.
        paused = true;
        unregisterReceiver(pushReceiver);
        unregisterReceiver(indicatorReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Any DiscoverCallback event switches to the applications tab. The click is posted to the UI
     * thread because the event may be delivered on another thread.
     */
    public void onPerformClick(DiscoverCallback callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applicationLayout.performClick();
            }
        });
    }

    @Override
    protected void onResume() {
        paused = false;

        // Both receivers require the sender to hold the push permission, so broadcasts from apps
        // without it are not delivered.
        registerReceiver(pushReceiver, new IntentFilter("com.jaltatia.cloudapp.msgpush"),
                "com.jaltatia.permission.SEND_PUSH_MSG", null);
        registerReceiver(indicatorReceiver, new IntentFilter("com.jaltatia.cloudapp.update_indicator"),
                "com.jaltatia.permission.SEND_PUSH_MSG", null);

        // Under cloud login with no cached device, the refresh is skipped because
        // updateTabIndicator would read that device's MAC.
        if (MainApplication.isCloudLogin() && MainApplication.cloudDeviceInfo == null) {
            LogUtil.debugWithTag(TabActivityGroup.class.getName(), "sCurrentDevice is null");
        } else {
            refreshTabs();
        }
        LogUtil.warn("onResume");
        super.onResume();
    }
}
