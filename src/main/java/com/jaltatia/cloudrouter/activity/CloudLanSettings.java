/*
 * Shows the router's LAN settings (IP mode, MAC, IP address and netmask) and lets the user switch
 * between dynamic and manual mode and edit the address. onSetupFinished starts the loading view
 * and asks FirmwareApi for the module spec. fetchAllInfo then runs one of three fetch tasks on a
 * pooled thread, chosen from features 8 and 9. The LanSettings* helpers are in this package and
 * receive this activity, so they share its package-private fields, handler and callbacks.
 * onSetupData records the current Wi-Fi SSID, BSSID and network id so that showReconnect can pass
 * them to SettingReconnectActivity; a cloud login makes the screen read-only.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.SettingReconnectActivity;
import com.jaltatia.cloudrouter.api.ApiCallback;
import com.jaltatia.cloudrouter.api.FirmwareApi;
import com.jaltatia.cloudrouter.api.RouterApi;
import com.jaltatia.cloudrouter.api.RouterDiscoverDatagram;
import com.jaltatia.cloudrouter.api.SdkCallback;
import com.jaltatia.cloudrouter.entity.LanInfoEntity;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.validator.LanIpAddrValidator;
import com.jaltatia.cloudrouter.validator.LanNetmaskValidator;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.ErrorTryAgain;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.widget.TPEditor;

import java.util.ArrayList;
import com.jaltatia.cloudrouter.util.AppUtil;

public class CloudLanSettings extends BaseActivity2 {

  private final String modeDynamic = "dynamic";
  private final String modeManual = "manual";
  private final int modeAuto = 0;
  private final int modeManualValue = 1;
  private final int modeValueTwo = 2;
  private final int valueSix = 6;
  private final int valueSeven = 7;
  private final int valueEight = 8;
  private final int valueNine = 9;
  int discoveryState;
  /**
   * isDataChanged reads 0 as "dynamic" and any other value as "manual", and refreshModeView
   * enables the address rows only when it is 1. The mode screen's result sets it.
   */
  int ipMode;
  LanInfoEntity lanInfo;
  ArrayList<RouterDiscoverDatagram> discoveredRouters;
  // Views
  DoubleTextImageViewItem modeItem;
  TextView macLabel;
  private TextView macValue;
  private TextView ipLabel;
  TPEditor ipEditor;
  private TextView netmaskLabel;
  TPEditor netmaskEditor;
  ErrorTryAgain errorView;
  LoadingView loadingView;
  private LinearLayout macLayout;
  private LinearLayout ipLayout;
  private LinearLayout netmaskLayout;
  private View lineOne;
  private View lineTwo;
  /**
   * defaultZero, defaultOne and modeValueTwo serve both as zero margins and as the row index cases
   * in applyLayoutState.
   */
  private final int defaultZero = 0;
  private final int defaultOne = 1;
  /**
   * isWifi, ssid, wifiNetworkId and bssid are set in onSetupData only when Wi-Fi is connected;
   * otherwise showReconnect passes their defaults. wifiPassword is not assigned in this class.
   */
  boolean isWifi = false;
  String ssid;
  private int wifiNetworkId;
  String wifiPassword;
  /**
   * Limits the read-only warning to one showing per activity, even though showReadOnlyDialog runs
   * again on every refreshModeView.
   */
  private boolean reconnectDialogShown = false;
  private String bssid;

  /**
   * Enables or disables the row and its direct children, but not deeper descendants. An enabled
   * row gets a fixed height of digesH, cut to an int, and no margins. A disabled row wraps its
   * content, and index picks its margins: 0 puts the 60px dimension on top, 1 puts the 24px
   * dimension above and below, 2 puts the 60px dimension below, and any other index leaves no
   * margins. refreshModeView passes 0, 1 and 2 for the MAC, IP and netmask rows.
   */
  private void applyLayoutState(final LinearLayout linearLayout, final boolean isChlidEnable,
      final float digesH, final int index){
    linearLayout.setEnabled(isChlidEnable);
    for (int i = 0; i < linearLayout.getChildCount(); i++) {
      View child = linearLayout.getChildAt(i);
      child.setEnabled(isChlidEnable);
    }
    if (isChlidEnable) {
      LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, (int) digesH);
      mLayoutParams.setMargins(defaultZero, defaultZero, defaultZero, defaultZero);
      linearLayout.setLayoutParams(mLayoutParams);
    } else {
      LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      switch (index) {
        case defaultZero:
          mLayoutParams.setMargins(defaultZero, (int) context.getResources()
              .getDimension(R.dimen.settings_lan_padding_60px), defaultZero, defaultZero);
          break;
        case defaultOne:
          mLayoutParams.setMargins(defaultZero, (int) context.getResources()
              .getDimension(R.dimen.settings_lan_padding_24px), defaultZero, (int) context.getResources()
              .getDimension(R.dimen.settings_lan_padding_24px));
          break;
        case modeValueTwo:
          mLayoutParams.setMargins(defaultZero, defaultZero, defaultZero, (int) context.getResources()
              .getDimension(R.dimen.settings_lan_padding_60px));
          break;
        default:
          break;
      }
      linearLayout.setLayoutParams(mLayoutParams);
    }
  }

  ProcessDialog progressDialog;

  /**
   * Posts to the UI thread, so the fetch tasks and callbacks can call it from any thread.
   */
  final void showStatus(int type) {
    runOnUiThread(new LanSettingsStatusRunnable(this, type));
  }

  /**
   * Starts SettingReconnectActivity with request code 0. When it returns, onActivityResult sends
   * message 2 to handler, whatever the result code.
   */
  final void showReconnect(int offlineTime) {
    Intent intent = new Intent(CloudLanSettings.this, SettingReconnectActivity.class);
    intent.putExtra("reconnect_type", 5);
    // Strip the surrounding quotes from the SSID
    intent.putExtra("ssid", CommonUtils.isQuotedForApi(ssid) ? ssid.substring(1, ssid.length() - 1) : ssid);
    intent.putExtra("passwd", wifiPassword);
    intent.putExtra("wifimanager_netid", wifiNetworkId);
    intent.putExtra("offline_time", offlineTime);
    intent.putExtra("bssid", bssid);
    startActivityForResult(intent, 0);
  }

  /**
   * Returns false until something has been loaded. A mode that differs from the loaded ip_mode
   * counts as a change. In dynamic mode the editors are ignored; in manual mode, editor text that
   * differs from the loaded ipaddr or netmask counts. Example: loaded "manual" with ipMode 0 is
   * true at the first check, and loaded "manual" with ipMode 1 and only the IP text edited is true
   * at the last.
   */
  final boolean isDataChanged() {
    if (lanInfo == null) {
      return false;
    }
    if (!CommonUtils.equals(lanInfo.ip_mode, (ipMode == 0) ? "dynamic" : "manual")) {
      return true;
    }
    if (ipMode == 0) {
      return false;
    }
    return (!CommonUtils.equals(lanInfo.ipaddr, ipEditor.getText().toString())
    || !CommonUtils.equals(lanInfo.netmask, netmaskEditor.getText().toString()));
  }

  @Override protected void onSetupContent() {
    inflateContent(R.layout.activity_cloud_lan_settings_flat);
  }

  @Override protected void onContentViewReady(View view) {
    ipEditor = (TPEditor) findViewById(R.id.et_cloud_lan_settings_ip);
    ipLabel = (TextView) findViewById(R.id.tv_lan_settings_ip);
    macLabel = (TextView) findViewById(R.id.tv_cloud_lan_settings_mac);
    macValue = (TextView) findViewById(R.id.tv_lan_settings_mac);
    netmaskEditor = (TPEditor) findViewById(R.id.et_cloud_lan_settings_netmask);
    netmaskLabel = (TextView) findViewById(R.id.tv_lan_settings_netmask);
    modeItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_cloud_lan_setting_param);
    loadingView = (LoadingView) findViewById(R.id.lv_cloud_lan_setting_loading_action);
    errorView = (ErrorTryAgain) findViewById(R.id.eta_cloud_lan_setting_error);
    macLayout = (LinearLayout) findViewById(R.id.layout_lan_settings_mac);
    ipLayout = (LinearLayout) findViewById(R.id.layout_lan_settings_ip);
    netmaskLayout = (LinearLayout) findViewById(R.id.layout_lan_settings_netmask);
    lineOne = findViewById(R.id.line_one);
    lineTwo = findViewById(R.id.line_two);
  }

  @Override protected void onSetupViews() {
    setTitle(R.string.lan_settings_name);
    showBackButton();
    getRightButton().setText(R.string.title_bar_save);
    getRightButton().setVisibility(View.GONE);
    ipEditor.setValidator(R.string.edit_error_ip_not_valid, false, new LanIpAddrValidator());
    netmaskEditor.setValidator(R.string.edit_error_netmask_not_valid, false, new LanNetmaskValidator());
    // Runs before any data loads, so under a cloud login the controls are disabled and the warning
    // shows at once.
    showReadOnlyDialog();
  }

  /**
   * The BSSID, SSID and network id all come from the connection at the time this runs;
   * getConnectionInfo is queried twice.
   */
  @Override protected void onSetupData() {
    isWifi = AppUtil.isWifiConnected(MainApplication.getAppContext());
    if (isWifi) {
      WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
      WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
      bssid = wifiMgr.getConnectionInfo().getBSSID();
      ssid = wifiInfo.getSSID();
      wifiNetworkId = wifiInfo.getNetworkId();
    }
  }

  /**
   * Opens the mode screen with request code 1 and passes the current ipMode so that it can
   * preselect a button.
   */
  public void jumpAction(View view) {
    Intent intent = new Intent(this, CloudLanSettingsMode.class);
    intent.putExtra("mode", ipMode);
    startActivityForResult(intent, 1);
  }

  /**
   * Colours, text sizes and separator lines follow isAutoMode, which is true only for ipMode 1,
   * and applyLayoutState then enables or collapses the three rows. showReadOnlyDialog has to stay
   * last so that, under a cloud login, its color_type_8 colours override the ones set above.
   */
  final void refreshModeView() {
    boolean isAutoMode = ipMode == 1;
    int dgColor = context.getResources()
        .getColor(isAutoMode ? R.color.color_type_5 : R.color.color_type_6);
    int mgColor = context.getResources()
        .getColor(isAutoMode ? R.color.color_type_8 : R.color.color_type_6);
    float faultH = context.getResources()
        .getDimension(isAutoMode ? R.dimen.text_size_50pt : R.dimen.text_size_40pt);
    float digesH = context.getResources().getDimension(R.dimen.item_height);
    lineOne.setVisibility(isAutoMode ? View.VISIBLE : View.GONE);
    lineTwo.setVisibility(isAutoMode ? View.VISIBLE : View.GONE);
    applyLayoutState(macLayout, isAutoMode, digesH, defaultZero);
    macLabel.setTextColor(mgColor);
    macLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, faultH);
    macValue.setTextColor(dgColor);
    macValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, faultH);
    int ipColor =
        context.getResources().getColor(isAutoMode ? R.color.color_type_1 : R.color.color_type_6);
    applyLayoutState(ipLayout, isAutoMode, digesH, defaultOne);
    ipEditor.setTextColor(ipColor);
    ipEditor.setTextSize(TypedValue.COMPLEX_UNIT_PX, faultH);
    ipLabel.setTextColor(dgColor);
    ipLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, faultH);
    applyLayoutState(netmaskLayout, isAutoMode, digesH, modeValueTwo);
    netmaskEditor.setTextColor(ipColor);
    netmaskEditor.setTextSize(TypedValue.COMPLEX_UNIT_PX, faultH);
    netmaskLabel.setTextColor(dgColor);
    netmaskLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, faultH);
    showReadOnlyDialog();
  }

  @Override protected void onSetupEvents() {
    getBackButton().setOnClickListener(new LanSettingsBackListener(this));
    getRightButton().setOnClickListener(new LanSettingsSaveListener(this));
    errorView.setOnClickListener(new LanSettingsRetryListener(this));
  }

  @Override protected void onSetupFinished() {
    // The loading view is started first, so onBackPressed ignores back presses until it stops.
    loadingView.startLoading(this);
    FirmwareApi.getModuleSpec(this, false, null, new LanSettingsFeatureCallback(this));
  }

  // Picks the fetch task by the features the device supports
  final void fetchAllInfo() {
    // selectType maps the two flags: both give 1 (fetchAllTask), only feature 8 gives 2
    // (fetchWifiTask), and only feature 9 gives 3 (fetchDhcpTask). With neither, it stays 0 and no
    // task is started.
    int selectType = 0;
    boolean checkProductWifi = MainApplication.getModuleSpec().supportFeature(8);
    boolean checkLanDhcp =
        MainApplication.getModuleSpec().supportFeature(9);
    if (checkProductWifi && checkLanDhcp) {
      selectType = 1;
    } else if (checkProductWifi) {
      selectType = 2;
    } else if (checkLanDhcp) {
      selectType = 3;
    }
    switch (selectType) {
      case 1: {
        CachedThreadPool.getExecutor().execute(fetchAllTask);
        break;
      }
      case 2: {
        CachedThreadPool.getExecutor().execute(fetchWifiTask);
        break;
      }
      case 3: {
        CachedThreadPool.getExecutor().execute(fetchDhcpTask);
        break;
      }
      default: {
        break;
      }
    }
  }

  /**
   * Request 1 is the mode screen. Its "mode" extra is read whatever the result code, because that
   * screen returns code 1 on back, and then the row label and layout are redrawn. Request 0 is the
   * reconnect screen, which passes control to the handler as message 2.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 1) {
      ipMode = data.getExtras().getInt("mode");
      if (ipMode == 0) {
        modeItem.setRightText(R.string.lan_settings_mode_auto);
      }else{
        modeItem.setRightText(R.string.lan_settings_mode_manual);
      }
      refreshModeView();
    } else if (requestCode == 0){
      handler.sendEmptyMessage(2);
    }
  }

  @Override public void onBackPressed() {
    if (null != loadingView && loadingView.isLoading()) {
      return;
    }
    finish();
  }

  ApiCallback infoCallback = new LanSettingsInfoCallback(this);
  Runnable fetchTask = new LanSettingsFetchRunnable(this);
  ApiCallback modifyCallback = new LanSettingsModifyCallback(this);
  Runnable refreshTask = new LanSettingsRefreshRunnable(this);
  Runnable checkTask = new LanSettingsCheckRunnable(this);
  /**
   * Handler(Callback) binds to the looper of the thread that builds the activity, so
   * LanSettingsHandlerCallback handles messages such as 2 and 8 there.
   */
  Handler handler = new Handler(new LanSettingsHandlerCallback(this));
  Runnable fetchAllTask = new LanSettingsFetchAllRunnable(this);
  Runnable fetchWifiTask = new LanSettingsFetchWifiRunnable(this);
  Runnable fetchDhcpTask = new LanSettingsFetchDhcpRunnable(this);
  ApiCallback wifiCallback = new LanSettingsWifiCallback(this);

  final void refreshValues() {
    runOnUiThread(new LanSettingsRefreshValuesRunnable(this));
  }

  /**
   * Does nothing outside a cloud login. Under one, it disables the mode row, both editors and the
   * save button and sets their text to color_type_8; the warning dialog appears only the first
   * time.
   */
  private void showReadOnlyDialog() {
    if (MainApplication.isCloudLogin()) {
      modeItem.setEnabled(false);
      ipEditor.setEnabled(false);
      ipEditor.setTextColor(context.getResources().getColor(R.color.color_type_8));
      ipLabel.setTextColor(context.getResources().getColor(R.color.color_type_8));
      macValue.setTextColor(context.getResources().getColor(R.color.color_type_8));
      netmaskEditor.setEnabled(false);
      netmaskEditor.setTextColor(context.getResources().getColor(R.color.color_type_8));
      netmaskLabel.setTextColor(context.getResources().getColor(R.color.color_type_8));
      getRightButton().setEnabled(false);
      if (!reconnectDialogShown) {
        WarningDialog confirmDialog = new WarningDialog(this);
        confirmDialog.setContentText(R.string.lan_settings_just_show);
        confirmDialog.setButtonMode(1);
        confirmDialog.setCancelable(true);
        confirmDialog.getMiddleButton().setOnClickListener(
            new LanSettingsDialogClickListener(this, confirmDialog));
        confirmDialog.show();
        reconnectDialogShown = true;
      }
    }
  }

  private SdkCallback<ArrayList<RouterDiscoverDatagram>> routerIpListener = new LanSettingsRouterIpListener(this);

  final void fetchWifiInfo() {
    FirmwareApi.getHostWirelessAll(null, false, null, new LanSettingsWifiInfoCallback(this));
  }

  /**
   * Discovery starts only when the active network is Wi-Fi, seeded with the phone's own address,
   * which intToIp turns from WifiManager's int into text. In every other case, including no active
   * network, message 8 goes to the handler.
   */
  final void fetchRouterIp() {
    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
      WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
      WifiInfo wifi = wifiManager.getConnectionInfo();
      RouterApi.discoverRouters(CommonUtils.intToIp(wifi.getIpAddress()), routerIpListener);
    } else{
      handler.sendEmptyMessage(8);
    }
  }

  /**
   * Outside a cloud login, this broadcasts a stop-service request and clears the stored account.
   */
  final void checkLoginState(){
    if (!MainApplication.isCloudLogin()) {
      MainApplication.sendStopServiceBroadcast();
      PreferenceHelper.clearAccount();
    }
  }
}
