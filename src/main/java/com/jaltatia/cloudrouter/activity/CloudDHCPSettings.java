/*
 * Lets the user view and edit the router's DHCP server settings: mode, gateway, address pool,
 * lease time and DNS servers. The BaseActivity2 hooks inflate the layout, bind the views, set up
 * the validators and the lease-time unit, attach listeners, and then start fetchTask on a pooled
 * thread. The DhcpSettings* helper classes are in this package and receive this activity, so the
 * package-private views, dhcpEntity, handler and apiCallback are the state they share. refreshView
 * and showSettingsState post their work through runOnUiThread, so the background fetch can call
 * them.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.ApiCallback;
import com.jaltatia.cloudrouter.entity.DHCPEntity;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.validator.DhcpPriDnsValidator;
import com.jaltatia.cloudrouter.validator.DhcpGatewayValidator;
import com.jaltatia.cloudrouter.validator.DhcpdIpValidator;
import com.jaltatia.cloudrouter.validator.DhcpLeaseTimeValidator;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.ErrorTryAgain;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.widget.TPEditor;
import com.jaltatia.cloudrouter.widget.UnitDrawable;

public class CloudDHCPSettings extends BaseActivity2 {

  /**
   * Package-private and never assigned in this class, so its value comes from code elsewhere in
   * the package.
   */
  DHCPEntity dhcpEntity;
  // Views
  LinearLayout contentLayout;
  DoubleTextImageViewItem dhcpModeItem;
  TPEditor dnsPrimaryEditor;
  TPEditor dnsSecondaryEditor;
  TPEditor gatewayEditor;
  ErrorTryAgain errorView;
  LoadingView loadingView;
  TPEditor ipPoolStartEditor;

  @Override protected void onSetupContent() {
    inflateContent(R.layout.activity_cloud_dhcp_settings_flat);
  }

  @Override protected void onContentViewReady(View view) {
    dhcpModeItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_cloud_dhcp_settings_mode);
    gatewayEditor = (TPEditor) findViewById(R.id.et_cloud_dhcp_settings_gateway);
    ipPoolStartEditor = (TPEditor) findViewById(R.id.et_cloud_dhcp_settings_ip_pool_start);
    ipPoolEndEditor = (TPEditor) findViewById(R.id.et_cloud_dhcp_settings_ip_pool_end);
    leaseTimeEditor = (TPEditor) findViewById(R.id.et_cloud_dhcp_settings_lease_time);
    dnsPrimaryEditor = (TPEditor) findViewById(R.id.et_cloud_dhcp_settings_dns_pri);
    dnsSecondaryEditor = (TPEditor) findViewById(R.id.et_cloud_dhcp_settings_dns_snd);
    contentLayout = (LinearLayout) findViewById(R.id.layout_cloud_dhcp_settings_all);
    loadingView = (LoadingView) findViewById(R.id.lv_cloud_dhcp_settings_loading_action);
    errorView = (ErrorTryAgain) findViewById(R.id.eta_cloud_dhcp_settings_error);
  }

  TPEditor ipPoolEndEditor;
  TPEditor leaseTimeEditor;
  private UnitDrawable leaseTimeUnitDialog;

  /**
   * Uses the editors bound in onContentViewReady, so that hook must have run first or these calls
   * hit null fields.
   */
  @Override protected void onSetupViews() {
    setTitle(R.string.advanced_settings_dhcp_setting);
    showBackButton();
    getRightButton().setText(R.string.title_bar_save);
    // The save button is created here but hidden; it shows once the settings are loaded.
    getRightButton().setVisibility(View.GONE);
    leaseTimeUnitDialog = new UnitDrawable(this);
    leaseTimeUnitDialog.setText(CommonUtils.getStringSafe(R.string.dhcp_lease_time_unit));
    leaseTimeUnitDialog.setTextColor(CommonUtils.getColor3(R.color.dark_gray));
    // The lease-time editor passes false as the middle flag, while the DNS and gateway editors
    // below pass true.
    leaseTimeEditor.setValidator(R.string.edit_error_lease_time_not_valid, false, new DhcpLeaseTimeValidator());
    ViewUtils.attachUnit(leaseTimeEditor, leaseTimeUnitDialog);
    // The start and end editors each get their own DhcpdIpValidator. The two calls differ only in
    // the first flag.
    ipPoolStartEditor.setIpPoolValidator(true, false, new DhcpdIpValidator());
    ipPoolEndEditor.setIpPoolValidator(false, false, new DhcpdIpValidator());

    dnsPrimaryEditor.setValidator(R.string.edit_error_dns_not_valid, true, new DhcpPriDnsValidator());
    // Both DNS editors use a DhcpPriDnsValidator and the same error string.
    dnsSecondaryEditor.setValidator(R.string.edit_error_dns_not_valid, true, new DhcpPriDnsValidator());
    gatewayEditor.setValidator(R.string.edit_error_gateway_not_valid, true, new DhcpGatewayValidator());
    // Like every state change, this goes through runOnUiThread, so it runs on the UI thread
    // whichever thread calls it.
    showSettingsState(4);
  }

  @Override protected void onSetupEvents() {
    getBackButton().setOnClickListener(new DhcpSettingsBackListener(this));
    getRightButton().setOnClickListener(new DhcpSettingsSaveListener(this));
    errorView.setOnClickListener(new DhcpSettingsRetryListener(this));
    dhcpModeItem.setOnClickListener(new DhcpSettingsModeListener(this));
  }

  ApiCallback apiCallback = new DhcpSettingsApiCallback(this);

  @Override protected void onSetupFinished() {
    // fetchTask runs on a thread from the shared pool, which keeps the fetch off the UI thread.
    CachedThreadPool.getExecutor().execute(fetchTask);
  }

  /**
   * Any RESULT_OK result is handled whatever its request code, and it needs a "value" extra. The
   * value picks a string resource and is kept as the item's tag. For example, "off" shows
   * dhcp_setting_mode_off and makes the fields INVISIBLE, which hides them but keeps their space.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == RESULT_OK) {
      String selectedMode = data.getStringExtra("value");
      dhcpModeItem.setRightText(CommonUtils.getStringByName("dhcp_setting_mode_" + selectedMode));
      dhcpModeItem.setTag(selectedMode);
      if (selectedMode.compareTo("off") == 0) {
        contentLayout.setVisibility(View.INVISIBLE);
      } else {
        contentLayout.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Back presses are ignored while the loading view is busy, so the screen stays until loading
   * ends.
   */
  @Override public void onBackPressed() {
    if (null != loadingView && loadingView.isLoading()) {
      return;
    }
    finish();
  }

  Runnable fetchTask = new DhcpSettingsFetchRunnable(this);

  /**
   * Handler(Callback) binds to the looper of the thread that builds the activity, so
   * DhcpSettingsHandlerCallback handles its messages there.
   */
  Handler handler = new Handler(new DhcpSettingsHandlerCallback(this));

  final void refreshView() {
    runOnUiThread(new DhcpSettingsRefreshRunnable(this));
  }

  final void showSettingsState(int type) {
    runOnUiThread(new DhcpSettingsStateRunnable(this, type));
  }
}
