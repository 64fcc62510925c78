/*
 * Hosts four tab screens (status, terminals, applications, settings) as child activities of an
 * ActivityGroup, and shows the chosen one's window inside tabContainer. A sliding menu lists the
 * current router. Pull-to-refresh or opening the menu either fetches the bound cloud device list
 * or runs LAN discovery. Each worker-thread result is posted through handler back to the UI
 * thread. handleIntent reads the launch or push extras, checks the login token for the current
 * mode, and then loads a tab or leaves for the welcome screen. Badge flags from the push manager
 * and stored router state pick the settings and application tab icons, and broadcast receivers
 * live from onResume to onPause.
 */
package com.jaltatia.cloudrouter.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.applicationmanage.RouterApplicationActivity;
import com.jaltatia.cloudrouter.activity.devicemanage.RouterTerminalActivityNew;
import com.jaltatia.cloudrouter.activity.statussection.TPRouterStatusActivity;
import com.jaltatia.cloudrouter.api.Callback;
import com.jaltatia.cloudrouter.api.CloudAccountApi;
import com.jaltatia.cloudrouter.api.ListResultCallback;
import com.jaltatia.cloudrouter.api.RouterDiscovery;
import com.jaltatia.cloudrouter.api.RouterDiscoverDatagram;
import com.jaltatia.cloudrouter.bean.CloudDeviceInfoBean;
import com.jaltatia.cloudrouter.entity.CloudAccountInfoEntity;
import com.jaltatia.cloudrouter.entity.CloudDeviceInfoEntity;
import com.jaltatia.cloudrouter.entity.TPException;
import com.jaltatia.cloudrouter.event.PluginNotInstalledEvent;
import com.jaltatia.cloudrouter.service.FeedbackService;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Two tab fields are kept apart. currentTab is the tab that was asked for, and loadChildActivity
 * reads it. currentTabId is the tab actually on screen, and the icon methods compare against it.
 */
public class TabHostActivity extends ActivityGroup {
    /**
     * Built in onCreate. Both device-list click listeners close it through showContent before
     * acting on the tapped entry.
     */
    SlidingMenu slidingMenu;

    //UI
    private LinearLayout tabContainer;
    ImageView statusImage;
    private ImageView applicationsImage;
    ImageView terminalsImage;
    private ImageView settingsImage;
    TextView statusText;
    TextView applicationsText;
    TextView terminalsText;
    TextView settingsText;
    private View statusLayout;
    private View terminalsLayout;
    View applicationsLayout;
    private View settingsLayout;
    private ListView deviceListView;

    //activity data
    ArrayList<RouterDiscoverDatagram> discoveredDevices;
    /**
     * The latest bound-device list from CloudAccountApi, replaced whole on each successful fetch.
     * It stays null until the first success, and findDeviceByMac then finds nothing.
     */
    List<CloudDeviceInfoEntity> cloudDevices;

    //activity related
    boolean loginRedirected;
    SwipeRefreshLayout refreshLayout;
    boolean paused = false;
    /**
     * Set from the "launch_type" extra, from a push event type, or by setCurrentTab. A null or
     * unrecognised value makes loadChildActivity fall back to the status tab.
     */
    private String currentTab;
    DeviceListAdapter deviceAdapter;
    /**
     * Badge flags written only through the synchronized setters below. updateSettingsIcon and
     * updateApplicationIcon read them to choose between plain and badged drawables.
     */
    private boolean applicationHasIndicator = false;
    private boolean settingsHasIndicator = false;
    /**
     * Name of the tab now shown, set by both showTabActivity methods. onNewIntent resets it before
     * the new intent is handled.
     */
    String currentTabId = "状态";

    /**
     * Turns a listed cloud device into the bean that MainApplication keeps as the current one.
     */
    private final Gson gson = new Gson();

    /**
     * Created with the no-argument constructor during field initialisation, so it is bound to the
     * thread that builds the activity. Every post() below uses it to move network callbacks onto
     * that UI thread. Its own messages are never acted on.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message message) {
            //Do nothing.
        }
    };

    /**
     * Click handling for the menu in local mode, where the adapter's entries are
     * RouterDiscoverDatagram objects.
     */
    private AdapterView.OnItemClickListener offlineItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> adapterView, final View view, final int pos, final long l) {
            // Badges are only cleared here, never set. The push manager's flags for the stored MAC
            // decide whether each badge goes away once the menu closes.
            if (!MainApplication.getPushManager().isSettingIndicatorOn(PreferenceHelper.getRouterMac(""))) {
                setSettingsIndicator(false);
            }
            if (!MainApplication.getPushManager().isMarketIndicatorOn(PreferenceHelper.getRouterMac(""))) {
                setApplicationIndicator(false);
            }
            slidingMenu.showContent(true);
            String router = ((RouterDiscoverDatagram) deviceAdapter.getItem(pos)).mac;
            // Tapping the router already in use only refreshes the list, half a second later.
            // Tapping another router stores its MAC and hands over to the welcome screen, which
            // finishes this activity.
            if (router.equals(PreferenceHelper.getRouterMac(""))) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshTabSelect();
                    }
                }, 500);
            } else {
                PreferenceHelper.setRouterMac(router);
                gotoWelcomeActivity();
            }
        }
    };

    /**
     * Cloud-mode counterpart of the listener above. Entries are CloudDeviceInfoBean objects, and
     * MainApplication.cloudDeviceInfo must be non-null because its MAC is read straight away.
     */
    private AdapterView.OnItemClickListener onlineItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> adapterView, final View view, final int pos, final long l) {
            if (!MainApplication.getPushManager().isSettingIndicatorOn(MainApplication.cloudDeviceInfo.getMac())) {
                setSettingsIndicator(false);
            }
            if (!MainApplication.getPushManager().isMarketIndicatorOn(MainApplication.cloudDeviceInfo.getMac())) {
                setApplicationIndicator(false);
            }
            slidingMenu.showContent(true);
            String router = ((CloudDeviceInfoBean) deviceAdapter.getItem(pos)).getMac();
            if (router.equals(MainApplication.cloudDeviceInfo.getMac())) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshTabSelect();
                    }
                });
            } else {
                // The tapped MAC is looked up in cloudDevices. If the list has not been fetched or
                // lacks the MAC, nothing happens beyond closing the menu.
                CloudDeviceInfoEntity cloudDeviceInfoEntity = findDeviceByMac(router);
                if (cloudDeviceInfoEntity != null) {
                    // Converts through a Gson JSON tree, so fields whose names match in the entity
                    // and the bean are carried over.
                    MainApplication.cloudDeviceInfo = gson.fromJson(gson.toJsonTree(cloudDeviceInfoEntity), CloudDeviceInfoBean.class);
                    gotoWelcomeActivity();
                }
            }
        }
    };

    /**
     * Converts the Wi-Fi connection's integer IP address to a dotted string and starts discovery
     * from it. The answer arrives through discoverCallback.
     */
    Runnable localRefreshTask = new Runnable() {
        @Override
        public void run() {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            RouterDiscovery.discoverRouters(CommonUtils.intToIp(wifiManager.getConnectionInfo().getIpAddress()),
                    discoverCallback);
        }
    };

    /**
     * Both outcomes stop the refresh spinner. Only a successful fetch replaces cloudDevices and
     * redraws the menu list.
     */
    private Runnable cloudRefreshTask = new Runnable() {
        @Override
        public void run() {
            CloudAccountApi.getBoundDeviceList(TabHostActivity.this, false, null,
                    new Callback<List<CloudDeviceInfoEntity>>() {
                        // The list arrives on a pool thread; the menu changes on the UI thread.
                        @Override
                        public void onFailed(final Exception e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshLayout.setRefreshing(false);
                                }
                            });
                        }

                        @Override
                        public void onSucceed(final List<CloudDeviceInfoEntity> devices) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    cloudDevices = devices;
                                    refreshLayout.setRefreshing(false);
                                    refreshDeviceList();
                                }
                            });
                        }
                    });
        }
    };

    ListResultCallback discoverCallback = new ListResultCallback() {
        @Override
        public void onSuccess(final ArrayList<RouterDiscoverDatagram> devices) {
            // Discovery answers on a pool thread; the list is redrawn on the UI thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                    // An empty discovery result keeps the previous discoveredDevices and leaves
                    // the list as it was, though the spinner still stops.
                    if (devices.size() > 0) {
                        discoveredDevices = devices;
                        refreshDeviceList();
                    }
                }
            });
        }

        @Override
        public void onError(TPException e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    };

    /**
     * Picks the data source by login mode. The task is posted, not run, so it starts after the
     * current UI work finishes.
     */
    final void refreshTabSelect() {
        LogUtil.debug("refreshTabhostSelect");
        if (MainApplication.isCloudLogin()) {
            handler.post(cloudRefreshTask);
        } else {
            handler.post(localRefreshTask);
        }
    }

    /**
     * Back sends the user to the home screen instead of finishing, so this activity and its tabs
     * stay alive underneath.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts or stops the feedback service to match the login mode before any view exists.
        updateFeedbackService();
        setContentView(R.layout.activity_tab_host_flat);
        //tab
        tabContainer = (LinearLayout) findViewById(R.id.tab_container);
        statusImage = (ImageView) findViewById(R.id.status_tab);
        statusText = (TextView) findViewById(R.id.status_tv);
        statusLayout = findViewById(R.id.status_layout);
        // Routes PluginNotInstalledEvent posts to onPerformClick. The matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this, "onPerformClick", PluginNotInstalledEvent.class);
        statusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every tab click follows the same pattern: show the child, highlight this tab,
                // and reset the other three. updateIndicators then redraws the settings and
                // application icons, which may put a badge over the plain drawables set here.
                showTabActivity("状态", TPRouterStatusActivity.class);
                statusImage.setImageResource(R.drawable.tabhost_status_highlight);
                statusText.setTextColor(getResources().getColor(R.color.blue_backgroud));
                settingsImage.setImageResource(R.drawable.tabhost_settings_normal);
                terminalsImage.setImageResource(R.drawable.tabhost_terminals_normal);
                applicationsImage.setImageResource(R.drawable.tabhost_application_normal);
                settingsText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
                terminalsText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
                applicationsText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
                updateIndicators();
            }
        });
        terminalsImage = (ImageView) findViewById(R.id.terminals_tab);
        terminalsText = (TextView) findViewById(R.id.terminals_tv);
        terminalsLayout = findViewById(R.id.terminals_layout);
        terminalsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The terminals screen class depends on whether the loaded module spec has a hyfi
                // entry.
                if (hasHyfiModule()) {
                    showTabActivity("终端", RouterTerminalActivityNew.class);
                } else {
                    showTabActivity("终端", RouterTerminalActivity.class);
                }
                terminalsImage.setImageResource(R.drawable.tabhost_terminals_highlight);
                terminalsText.setTextColor(getResources().getColor(R.color.blue_backgroud));
                statusImage.setImageResource(R.drawable.tabhost_status_normal);
                statusText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
                settingsImage.setImageResource(R.drawable.tabhost_settings_normal);
                applicationsImage.setImageResource(R.drawable.tabhost_application_normal);
                settingsText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
                applicationsText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
                updateIndicators();
            }
        });

        applicationsImage = (ImageView) findViewById(R.id.applications_tab);
        applicationsText = (TextView) findViewById(R.id.applications_tv);
        applicationsLayout = findViewById(R.id.application_layout);
        applicationsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTabActivity("应用", RouterApplicationActivity.class);
                applicationsImage.setImageResource(R.drawable.tabhost_application_highlight);
                applicationsText.setTextColor(getResources().getColor(R.color.blue_backgroud));
                statusImage.setImageResource(R.drawable.tabhost_status_normal);
                statusText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
                terminalsImage.setImageResource(R.drawable.tabhost_terminals_normal);
                settingsImage.setImageResource(R.drawable.tabhost_settings_normal);
                settingsText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
                terminalsText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
                updateIndicators();
            }
        });

        settingsImage = (ImageView) findViewById(R.id.settings_tab);
        settingsText = (TextView) findViewById(R.id.settings_tv);
        settingsLayout = findViewById(R.id.settings_layout);
        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTabActivity("设置", AdvancedSettingsActivity.class);
                settingsImage.setImageResource(R.drawable.tabhost_settings_highlight);
                settingsText.setTextColor(getResources().getColor(R.color.blue_backgroud));
                statusImage.setImageResource(R.drawable.tabhost_status_normal);
                statusText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
                terminalsImage.setImageResource(R.drawable.tabhost_terminals_normal);
                applicationsImage.setImageResource(R.drawable.tabhost_application_normal);
                terminalsText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
                applicationsText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
                updateIndicators();
            }
        });
        // The launch extra picks the first tab. handleIntent overwrites it when a push event type
        // is present.
        currentTab = getIntent().getStringExtra("launch_type");
        //Show activity based on push message
        handleIntent(null);

        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setShadowWidthRes(R.dimen.sliding_menu_shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.ic_launcher);
        slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
        slidingMenu.setFadeDegree(0.35f);
        // Replaces the full-screen touch mode set above, so swiping over the content does not open
        // the menu.
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setMenu(R.layout.sliding_menu_status);

        loginRedirected = false;
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.tabhost_refresh_device);
        refreshLayout.setColorScheme(
                R.color.holo_blue_bright, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);
        // Pull-to-refresh makes the same source choice as refreshTabSelect, but posts the task
        // directly.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (MainApplication.isCloudLogin()) {
                    handler.post(cloudRefreshTask);
                } else {
                    handler.post(localRefreshTask);
                }
            }
        });
        slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                // In cloud mode, any pending cloud refresh is removed first so only one fetch is
                // queued. The spinner is shown until the callback stops it. In local mode the list
                // is only redrawn from stored preferences, with no discovery run.
                if (MainApplication.isCloudLogin()) {
                    handler.removeCallbacks(cloudRefreshTask);
                    refreshLayout.setRefreshing(true);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshTabSelect();
                        }
                    });
                } else {
                    refreshDeviceList();
                }
            }
        });
        findViewById(R.id.tabhost_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                logoutAndGotoWelcome();
            }
        });
        // The list lives in the menu layout, so it is looked up on slidingMenu. The adapter is
        // attached later by refreshDeviceList.
        deviceListView = (ListView) slidingMenu.findViewById(R.id.tabhost_select_device_list);
        deviceAdapter = new DeviceListAdapter(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // currentTab is not reset here, so a new intent without a push event type reopens the tab
        // that was last requested. The new intent is passed explicitly because getIntent still
        // returns the launching one.
        currentTabId = "状态";
        handleIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * Reads four extras, device MAC, push event, event type and plugin id, from the given intent
     * or from the launching intent when it is null. From them it picks the tab and checks that the
     * session for the current mode is still usable.
     */
    private void handleIntent(Intent intent) {
        String mac;
        if (intent == null) {
            mac = getIntent().getStringExtra("device_mac");
        } else {
            mac = intent.getStringExtra("device_mac");
        }
        String pevent;
        if (intent == null) {
            pevent = getIntent().getStringExtra("pushmsg_event");
        } else {
            pevent = intent.getStringExtra("pushmsg_event");
        }
        String event_type;
        if (intent == null) {
            event_type = getIntent().getStringExtra("pushmsg_event_type");
        } else {
            event_type = intent.getStringExtra("pushmsg_event_type");
        }
        String event_plugin_id;
        if (intent == null) {
            event_plugin_id = getIntent().getStringExtra("pushmsg_pluginid");
        } else {
            event_plugin_id = intent.getStringExtra("pushmsg_pluginid");
        }

        // Maps push event types to tabs, ignoring case. For example "network" and "newFirmware"
        // both open settings, and any other non-null type opens status. A null type leaves
        // currentTab untouched.
        if (event_type != null) {
            if(event_type.compareToIgnoreCase("security") == 0) {
                currentTab = "终端";
            } else if(event_type.compareToIgnoreCase("newPlugIn") == 0
                    || event_type.compareToIgnoreCase("PlugInMessage") == 0) {
                currentTab = "应用";
            }else if(event_type.compareToIgnoreCase("network") == 0) {
                currentTab = "设置";
            }else if(event_type.compareToIgnoreCase("newFirmware") == 0) {
                currentTab = "设置";
            }
            else{
                currentTab = "状态";
            }
        }

        LogUtil.debug("TabhostActivity " + pevent);
        // A "newApp" push at launch sends the user to the welcome screen and finishes. The same
        // push arriving as a new intent opens CloudAppSettings on top without finishing.
        if (pevent != null && pevent.compareToIgnoreCase("newApp") == 0) {
            if (intent == null) {
                gotoWelcomeForUpdate();
            } else {
                gotoCloudAppSettings();
            }
        } else if (MainApplication.isCloudLogin()) {
            // Cloud-mode decisions: a missing token logs out. A MAC that is absent, or that
            // matches the current device, loads the tab at once. Any other MAC fetches the bound
            // list to switch devices. Example: the current device is BB and the push names AA. If
            // AA is in the fetched list it becomes current; if not, BB stays current and its tab
            // loads.
            if (PreferenceHelper.getCloudAccessToken() == null) {
                logoutAndGotoWelcome();
            } else if (MainApplication.cloudDeviceInfo != null && (mac == null || mac.compareToIgnoreCase(MainApplication.cloudDeviceInfo.getMac()) == 0)) {
                loadChildActivity(event_type, event_plugin_id);
            } else if (mac == null) {
                if (MainApplication.cloudDeviceInfo != null) {
                    loadChildActivity(event_type, event_plugin_id);
                } else {
                    gotoWelcomeActivity();
                }
            } else {
                LogUtil.debugWithTag(TabHostActivity.class.getName(), "do get device");
                // A failed fetch sends the user to the welcome screen. A successful one also
                // stores the list in cloudDevices for later menu taps.
                CloudAccountApi.getBoundDeviceList(this, true, null, new Callback<List<CloudDeviceInfoEntity>>() {
                    // The list arrives on a pool thread; the tabs change on the UI thread.
                    @Override
                    public void onFailed(final Exception e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                gotoWelcomeActivity();
                            }
                        });
                    }

                    @Override
                    public void onSucceed(final List<CloudDeviceInfoEntity> devices) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                cloudDevices = devices;
                                CloudDeviceInfoEntity cloudDeviceInfoEntity = findDeviceByMac(mac);
                                if (cloudDeviceInfoEntity != null) {
                                    MainApplication.cloudDeviceInfo = gson.fromJson(gson.toJsonTree(cloudDeviceInfoEntity), CloudDeviceInfoBean.class);
                                }
                                if (MainApplication.cloudDeviceInfo == null) {
                                    gotoWelcomeActivity();
                                } else {
                                    loadChildActivity(event_type, event_plugin_id);
                                }
                            }
                        });
                    }
                });
            }
        } else if (PreferenceHelper.getRouterAccessToken() == null) {
            logoutAndGotoWelcome();
        } else {
            loadChildActivity(event_type, event_plugin_id);
        }
    }

    /**
     * Empties the container, starts the child for id through the LocalActivityManager, and adds
     * its decor view sized to fill the container. id must be one of the four tab names. Any other
     * value leaves view null, and setLayoutParams below then throws.
     */
    private void showTabActivity(String id, Class<?> cls) {
        View view = null;
        tabContainer.removeAllViews();
        Intent intent = new Intent(this, cls);
        currentTabId = id;
        if (id.compareToIgnoreCase("状态") == 0) {
            view = getLocalActivityManager().startActivity(id, intent).getDecorView();
        }
        if (id.compareToIgnoreCase("应用") == 0) {
            view = getLocalActivityManager().startActivity(id, intent).getDecorView();
        }
        if (id.compareToIgnoreCase("终端") == 0) {
            view = getLocalActivityManager().startActivity(id, intent).getDecorView();
        }
        if (id.compareToIgnoreCase("设置") == 0) {
            view = getLocalActivityManager().startActivity(id, intent).getDecorView();
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tabContainer.addView(view);
    }

    /**
     * Same as showTabActivity, but copies push data into the child intent. The pluginId parameter
     * receives the push event type: "network" gives jump_type 0, "newFirmware" gives jump_type 1,
     * and "PlugInMessage" puts pluigMessageType under PLUGIN_ID. Null or empty adds nothing.
     */
    private void showTabActivityWithExtras(String id, Class<?> cls, String pluginId, String pluigMessageType) {
        View view = null;
        tabContainer.removeAllViews();
        Intent intent = new Intent(this, cls);
        if (pluginId != null && pluginId.length() != 0) {
            if(pluginId.compareToIgnoreCase("network") == 0){
                intent.putExtra("jump_type", 0);
            }else if(pluginId.compareToIgnoreCase("newFirmware") == 0){
                intent.putExtra("jump_type", 1);
            }else if(pluginId.compareToIgnoreCase("PlugInMessage") == 0){
                intent.putExtra("PLUGIN_ID", pluigMessageType);
            }
        }
        currentTabId = id;
        if (id.compareToIgnoreCase("状态") == 0) {
            view = getLocalActivityManager().startActivity(id, intent).getDecorView();
        }
        if (id.compareToIgnoreCase("应用") == 0) {
            view = getLocalActivityManager().startActivity(id, intent).getDecorView();
        }
        if (id.compareToIgnoreCase("终端") == 0) {
            view = getLocalActivityManager().startActivity(id, intent).getDecorView();
        }
        if (id.compareToIgnoreCase("设置") == 0) {
            view = getLocalActivityManager().startActivity(id, intent).getDecorView();
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tabContainer.addView(view);
    }

    /**
     * Opens the tab named by currentTab and passes the push event type along. Only the
     * applications tab also receives pushInfo, the plugin id. For example, event type
     * "PlugInMessage" with plugin id "x" opens applications with PLUGIN_ID "x". Badges are
     * recomputed at the end.
     */
    private void loadChildActivity(String pushEventType, final String pushInfo) {
        Log.v(TabHostActivity.class.getName(),"loadChildActivity " + currentTab);
        // Null, the status name, or any value outside the other three names all fall back to the
        // status tab.
        if (currentTab == null || CommonUtils.equals(currentTab, "状态") ||
                (!(CommonUtils.equals(currentTab, "设置") ||
                        CommonUtils.equals(currentTab, "终端") ||
                        CommonUtils.equals(currentTab, "应用")))) {
            showTabActivityWithExtras("状态",TPRouterStatusActivity.class, pushEventType, null);
            statusImage.setImageResource(R.drawable.tabhost_status_highlight);
            statusText.setTextColor(getResources().getColor(R.color.blue_backgroud));
            settingsImage.setImageResource(R.drawable.tabhost_settings_normal);
            terminalsImage.setImageResource(R.drawable.tabhost_terminals_normal);
            applicationsImage.setImageResource(R.drawable.tabhost_application_normal);
            settingsText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
            terminalsText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
            applicationsText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
        } else {
            if (CommonUtils.equals(currentTab, "设置")) {
                showTabActivityWithExtras("设置", AdvancedSettingsActivity.class, pushEventType, null);
                settingsImage.setImageResource(R.drawable.tabhost_settings_highlight);
                settingsText.setTextColor(getResources().getColor(R.color.blue_backgroud));
                statusImage.setImageResource(R.drawable.tabhost_status_normal);
                terminalsImage.setImageResource(R.drawable.tabhost_terminals_normal);
                applicationsImage.setImageResource(R.drawable.tabhost_application_normal);
                statusText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
                terminalsText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
                applicationsText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
            } else if (CommonUtils.equals(currentTab, "终端")) {

                if (hasHyfiModule()) {
                    showTabActivityWithExtras("终端", RouterTerminalActivityNew.class, pushEventType, null);
                } else {
                    showTabActivityWithExtras("终端", RouterTerminalActivity.class, pushEventType, null);
                }
                terminalsImage.setImageResource(R.drawable.tabhost_terminals_highlight);
                terminalsText.setTextColor(getResources().getColor(R.color.blue_backgroud));
                statusImage.setImageResource(R.drawable.tabhost_status_normal);
                statusText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));

                settingsImage.setImageResource(R.drawable.tabhost_settings_normal);
                applicationsImage.setImageResource(R.drawable.tabhost_application_normal);

                settingsText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
                applicationsText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
            } else if (CommonUtils.equals(currentTab, "应用")) {
                showTabActivityWithExtras("应用", RouterApplicationActivity.class, pushEventType, pushInfo);
                applicationsImage.setImageResource(R.drawable.tabhost_application_highlight);
                applicationsText.setTextColor(getResources().getColor(R.color.blue_backgroud));
                statusImage.setImageResource(R.drawable.tabhost_status_normal);
                settingsImage.setImageResource(R.drawable.tabhost_settings_normal);
                terminalsImage.setImageResource(R.drawable.tabhost_terminals_normal);
                statusText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
                settingsText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
                terminalsText.setTextColor(getResources().getColor(R.color.tabhost_text_normal_color));
            }
        }
        updateIndicators();
    }

    /**
     * Stores the flag and repaints the settings icon at once. It is synchronized like
     * setApplicationIndicator and updateIndicators, which call these setters.
     */
    private synchronized void setSettingsIndicator(boolean hasIndicator) {
        if (hasIndicator) {
            settingsHasIndicator = true;
        } else {
            settingsHasIndicator = false;
        }
        updateSettingsIcon();
    }

    /**
     * Case-insensitive linear search of cloudDevices. It returns null when the list has not been
     * fetched or no entry matches. mac and each entry's MAC must be non-null, since
     * compareToIgnoreCase is called on one with the other.
     */
    private CloudDeviceInfoEntity findDeviceByMac(String mac) {
        CloudDeviceInfoEntity resutlDevice = null;
        if (cloudDevices != null) {
            Iterator<CloudDeviceInfoEntity> cloudDeviceInfoEntityIterator = cloudDevices.iterator();
            while (cloudDeviceInfoEntityIterator.hasNext()) {
                resutlDevice = cloudDeviceInfoEntityIterator.next();
                if (resutlDevice.getMac().compareToIgnoreCase(mac) == 0) {
                    return resutlDevice;
                }
            }
            return null;
        } else {
            return resutlDevice;
        }
    }

    private synchronized void setApplicationIndicator(boolean hasIndicator) {
        if (hasIndicator) {
            applicationHasIndicator = true;
        } else {
            applicationHasIndicator = false;
        }
        updateApplicationIcon();
    }

    /**
     * Requires MainApplication's module spec and its module list to be loaded.
     */
    final boolean hasHyfiModule() {
        return MainApplication.getModuleSpec().module_list.hyfi != null;
    }

    /**
     * Cloud mode requires MainApplication.cloudDeviceInfo to be non-null, which onResume checks
     * before calling. In local mode the single entry is built from stored router info, with ""
     * where nothing is stored. Setting the adapter again makes the list redraw.
     */
    final void refreshDeviceList() {
        if (MainApplication.isCloudLogin()) {
            deviceAdapter.setSelectedMac(MainApplication.cloudDeviceInfo.getMac());
            deviceAdapter.setCloudDevice(MainApplication.cloudDeviceInfo);
            deviceListView.setOnItemClickListener(onlineItemClickListener);
            deviceListView.setAdapter(deviceAdapter);

        } else {
            deviceAdapter.setSelectedMac(PreferenceHelper.getRouterMac(""));
            deviceListView.setOnItemClickListener(offlineItemClickListener);
            // In local mode the menu holds a single entry rebuilt from the stored IP, model and
            // MAC.
            RouterDiscoverDatagram last = new RouterDiscoverDatagram();
            last.ip = PreferenceHelper.getRouterIp("");
            last.model = PreferenceHelper.getRouterModel("");
            last.mac = PreferenceHelper.getRouterMac("");
            deviceAdapter.setLocalDevice(last);
            deviceListView.setAdapter(deviceAdapter);
        }
        // Badges depend on which router is current, so they are recomputed after the list changes.
        updateIndicators();
    }

    /**
     * Clears activities above the welcome screen and finishes this one. Login type 8 goes with
     * this exit; other exits pass 7, 9 or 10.
     */
    final void gotoWelcomeActivity() {
        Intent intent = new Intent(this, WelcomeTPLINKActivity.class);
        intent.putExtra("extra_login_type", 8);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void gotoWelcomeForUpdate() {
        Log.v(TabHostActivity.class.getName(),"gotoUpdateAppActivity ");
        Intent intent = new Intent(this, WelcomeTPLINKActivity.class);
        intent.putExtra("extra_login_type", 9);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the settings screen on top of the tabs without finishing this activity.
     */
    private void gotoCloudAppSettings() {
        Log.v(TabHostActivity.class.getName(),"gotoUpdateAppActivity ");
        Intent intent = new Intent(this, CloudAppSettings.class);
        startActivity(intent);
    }

    /**
     * Stops the background service, pauses the status child and clears its module spec if it was
     * ever started, then clears the token for the current mode. The welcome screen is opened with
     * login type 7 for cloud or 10 for local, and this activity finishes.
     */
    final void logoutAndGotoWelcome(){
        MainApplication.sendStopServiceBroadcast();
        TPRouterStatusActivity routerStatusActivity = (TPRouterStatusActivity)getLocalActivityManager().getActivity("状态");
        if (routerStatusActivity != null) {
            routerStatusActivity.markPaused();
            routerStatusActivity.clearModuleSpec();
        }
        loginRedirected = true;
        if(MainApplication.isCloudLogin()){
            PreferenceHelper.clearCloudAccessToken();
            Intent intent = new Intent(this, WelcomeTPLINKActivity.class);
            intent.putExtra("extra_login_type", 7);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }else{
            // Cloud info is requested while the local token is still stored, and only if one
            // exists. Its result is saved to PreferenceHelper even after this activity has finished.
            if(PreferenceHelper.getRouterAccessToken() != null) {
                fetchCloudInfo();
            }
            PreferenceHelper.clearRouterAccessToken();
            Intent intent = new Intent(this, WelcomeTPLINKActivity.class);
            intent.putExtra("extra_login_type", 10);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, together with indicatorReceiver.
     */
    private BroadcastReceiver pushMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * The settings badge shows when new firmware is available, the network is flagged abnormal, or
     * the push manager has a settings flag for the current router. The application badge follows
     * the market flag. The current router is the cloud device MAC in cloud mode, so
     * cloudDeviceInfo must be non-null there, and the stored MAC otherwise.
     */
    final synchronized void updateIndicators() {
        if (PreferenceHelper.isNewFirmwareAvailable() || PreferenceHelper.isNetworkAbnormal()
                || MainApplication.getPushManager().isSettingIndicatorOn(MainApplication.isCloudLogin() ? MainApplication.cloudDeviceInfo.getMac() : PreferenceHelper.getRouterMac(""))) {
            setSettingsIndicator(true);
        } else {
            setSettingsIndicator(false);
        }
        if (MainApplication.getPushManager().isMarketIndicatorOn(MainApplication.isCloudLogin() ? MainApplication.cloudDeviceInfo.getMac() : PreferenceHelper.getRouterMac(""))) {
            setApplicationIndicator(true);
        } else {
            setApplicationIndicator(false);
        }
    }

    /**
     * Chooses among four drawables from two facts: whether settings is the shown tab, and whether
     * its badge is on. For example, on the settings tab with a badge it uses
     * tabhost_settings_highlight_indicator.
     */
    final void updateSettingsIcon() {
        if (currentTabId.compareTo("设置") == 0) {
            if (settingsHasIndicator) {
                settingsImage.setImageResource(R.drawable.tabhost_settings_highlight_indicator);
            } else {
                settingsImage.setImageResource(R.drawable.tabhost_settings_highlight);
            }
        } else {
            if (settingsHasIndicator) {
                settingsImage.setImageResource(R.drawable.tabhost_settings_normal_indicator);
            } else {
                settingsImage.setImageResource(R.drawable.tabhost_settings_normal);
            }
        }
    }

    /**
     * Same four-way choice as updateSettingsIcon, for the applications tab.
     */
    final void updateApplicationIcon() {
        if (currentTabId.compareTo("应用") == 0) {
            if (applicationHasIndicator) {
                applicationsImage.setImageResource(R.drawable.tabhost_application_highlight_indicator);
            } else {
                applicationsImage.setImageResource(R.drawable.tabhost_application_highlight);
            }
        } else {
            if (applicationHasIndicator) {
                applicationsImage.setImageResource(R.drawable.tabhost_application_normal_indicator);
            } else {
                applicationsImage.setImageResource(R.drawable.tabhost_application_normal);
            }
        }
    }

    /**
     * Any update_indicator broadcast from a sender holding the push permission recomputes both
     * badges.
     */
    private BroadcastReceiver indicatorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            LogUtil.debug("indicatorReceiver");
            updateIndicators();
        }
    };

    /**
     * Runs FeedbackService only while logged in to the cloud account.
     */
    private void updateFeedbackService(){
        if(MainApplication.isCloudLogin()) {
            this.startService(new Intent(MainApplication.getAppContext(), FeedbackService.class));
        }else{
            this.stopService(new Intent(MainApplication.getAppContext(), FeedbackService.class));
        }
    }

    @Override
    protected void onPause() {
        // Unregisters both receivers that onResume registered. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so this relies on the
        // onResume/onPause pairing.
        paused = true;
        unregisterReceiver(pushMessageReceiver);
        unregisterReceiver(indicatorReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Undoes the EventBus registration made in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Called by EventBus, possibly off the UI thread, so the dialog is built through
     * runOnUiThread. Both buttons have null listeners and only dismiss it.
     */
    public void onPerformClick(final PluginNotInstalledEvent event) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(TabHostActivity.this)
                        .setMessage(R.string.dialog_plugin_remove)
                        .setPositiveButton(R.string.ok, null)
                        .setNegativeButton(R.string.cancel, null)
                        .create().show();
            }
        });
    }

    @Override
    protected void onResume() {
        paused = false;
        // The permission argument makes the system deliver only broadcasts from senders that hold
        // that permission.
        registerReceiver(pushMessageReceiver,
                         new IntentFilter("com.jaltatia.cloudapp.msgpush"),
                         "com.jaltatia.permission.SEND_PUSH_MSG",
                         null);
        registerReceiver(indicatorReceiver,
                new IntentFilter("com.jaltatia.cloudapp.update_indicator"),
                "com.jaltatia.permission.SEND_PUSH_MSG",
                null);
        if ( !MainApplication.isCloudLogin() || MainApplication.cloudDeviceInfo != null) {
            refreshDeviceList();
        } else {
            LogUtil.debugWithTag(TabHostActivity.class.getName(), "mCurrentDevice is null");
        }
        super.onResume();
    }

    private void fetchCloudInfo() {
        // A failure is dropped, leaving the stored cloud account as it was.
        com.jaltatia.cloudrouter.api.RouterApi.requestCloudInfo(null, false, null, new Callback<JSONObject>() {
            @Override
            public void onSucceed(final JSONObject jsonObject) {
                CloudAccountInfoEntity cloudAccountInfoEntity = CloudAccountInfoEntity.fromJson(jsonObject);
                PreferenceHelper.saveCloudAccount(cloudAccountInfoEntity);
            }

            @Override
            public void onFailed(final Exception e) {
            }
        });
    }

    /**
     * Switches to the named tab with no push data, so no jump_type or PLUGIN_ID extra is added. An
     * unknown name opens status.
     */
    public void setCurrentTab(String tab) {
        currentTab = tab;
        loadChildActivity(null, null);
    }
}
