/*
 * Shows and edits the router's DHCP server settings: the mode item, the address pool, the lease
 * time, the gateway and two DNS servers, each with its own input validator. The BaseActivity2
 * hooks bind the views, attach the validators and listeners, and read the mode spec from
 * routerSpec. loadData starts FetchDhcpTask and saveSettings starts SaveDhcpTask, both on
 * CachedThreadPool. Background work and the helper classes in this package change the screen only
 * through showStatus and refreshUi, which post Runnables to the UI thread. The mode picker reports
 * its result through onActivityResult. That result sets the mode text and hides the other fields
 * while the chosen mode is the "off" one.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.validator.DhcpPriDnsValidator;
import com.jaltatia.cloudrouter.validator.DhcpSndDnsValidator;
import com.jaltatia.cloudrouter.validator.DhcpGatewayValidator;
import com.jaltatia.cloudrouter.validator.DhcpLeaseTimeValidator;
import com.jaltatia.cloudrouter.validator.DhcpdIpValidator;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.ErrorTryAgain;
import com.jaltatia.cloudrouter.widget.LeaseUnitPopup;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.TPEditor;
import com.jaltatia.slpservicejni.RouterEntity.SlpPropertyEntity;

/**
 * Screen for the router's DHCP server settings. Values are loaded by FetchDhcpTask and saved by
 * SaveDhcpTask, both run on CachedThreadPool.
 */
public class RouterDHCPSettingsActivity extends BaseActivity2 {
    DoubleTextImageViewItem dhcpModeItem;
    TPEditor poolStartEditor;
    TPEditor poolEndEditor;
    TPEditor leaseTimeEditor;
    TPEditor gatewayEditor;
    TPEditor dnsPrimaryEditor;
    TPEditor dnsSecondaryEditor;

    LinearLayout contentLayout;
    LoadingView loadingView;
    ErrorTryAgain errorView;

    /**
     * Popup attached to the lease time editor to show the time unit beside the value.
     */
    private LeaseUnitPopup leaseUnitPopup;
    /**
     * Spec for the DHCP server mode. Its display name list maps the index returned by the mode
     * picker to the label shown in dhcpModeItem.
     */
    private SlpPropertyEntity modeSpec;
    int pendingModeIndex = 0;
    int pendingSaveIndex = 0;
    /**
     * Built in a field initializer, so the Handler binds to the Looper of the thread that
     * constructs the activity. Its messages go to HandlerCallback, which keeps a reference to this
     * activity.
     */
    Handler handler = new Handler(new HandlerCallback(this));

    // Accessor for the helper classes in this package.
    static void showStatus(RouterDHCPSettingsActivity activity, int status) {
        activity.showStatus(status);
    }

    /**
     * Posted to the UI thread so that worker tasks and the helper classes can call it through
     * showStatus.
     */
    private void showStatus(int status) {
        runOnUiThread(new StatusRunnable(this, status));
    }

    /**
     * Both dialogs are open before the task starts. The progress dialog gets the task through
     * setConfirmAction before execute, so it holds the task from the first moment it runs.
     */
    final void saveSettings() {
        ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(context,
                CommonUtils.getStringSafe(R.string.dhcp_setting_doing));
        SingleInstanceDialog progressDialog = ViewUtils.createTwoButtonDialog(context);
        SaveDhcpTask runnable = new SaveDhcpTask(this, loadingDialog, progressDialog);
        progressDialog.setConfirmAction(runnable);
        // SaveDhcpTask runs on a pool thread, so view changes must go through showStatus or
        // refreshUi, which post to the UI thread.
        CachedThreadPool.getExecutor().execute(runnable);
    }

    final void refreshUi() {
        // Can be called from any thread; the refresh itself always runs on the UI thread.
        runOnUiThread(new RefreshUiRunnable(this));
    }

    @Override
    protected void applyLayout() {
        setContentLayout(R.layout.activity_cloud_dhcp_settings);
    }

    @Override
    protected void bindViews(View view) {
        dhcpModeItem = findViewById(R.id.dtiv_cloud_dhcp_settings_mode);
        gatewayEditor = findViewById(R.id.et_cloud_dhcp_settings_gateway);
        poolStartEditor = findViewById(R.id.et_cloud_dhcp_settings_ip_pool_start);
        poolEndEditor = findViewById(R.id.et_cloud_dhcp_settings_ip_pool_end);
        leaseTimeEditor = findViewById(R.id.et_cloud_dhcp_settings_lease_time);
        dnsPrimaryEditor = findViewById(R.id.et_cloud_dhcp_settings_dns_pri);
        dnsSecondaryEditor = findViewById(R.id.et_cloud_dhcp_settings_dns_snd);
        contentLayout = findViewById(R.id.layout_cloud_dhcp_settings_all);
        loadingView = findViewById(R.id.lv_cloud_dhcp_settings_loading_action);
        errorView = findViewById(R.id.eta_cloud_dhcp_settings_error);
    }

    @Override
    protected void initData() {
        setTitle(R.string.advanced_settings_dhcp_setting);
        initTitleBar();
        getRightButton().setText(R.string.title_bar_save);
        // The save button starts out hidden and stays so until code outside this method makes it
        // visible.
        getRightButton().setVisibility(View.GONE);

        leaseUnitPopup = new LeaseUnitPopup(this);
        leaseUnitPopup.setText(CommonUtils.getStringSafe(R.string.dhcp_lease_time_unit));
        leaseUnitPopup.setTextColor(CommonUtils.getColor3(R.color.dark_gray));

        // Each editor gets an error message resource, a flag and a validator; the message is the
        // one tied to that field's validator.
        leaseTimeEditor.setValidator(R.string.edit_error_lease_time_not_valid, false, new DhcpLeaseTimeValidator());
        ViewUtils.attachUnit(leaseTimeEditor, leaseUnitPopup);
        // Start and end share DhcpdIpValidator but differ in the first flag, which picks the
        // pool_start or pool_end key.
        poolStartEditor.setIpPoolValidator(true, false, new DhcpdIpValidator());
        poolEndEditor.setIpPoolValidator(false, false, new DhcpdIpValidator());
        dnsPrimaryEditor.setValidator(R.string.edit_error_dns_not_valid, false, new DhcpPriDnsValidator());
        dnsSecondaryEditor.setValidator(R.string.edit_error_dns_not_valid, false, new DhcpSndDnsValidator());
        gatewayEditor.setValidator(R.string.edit_error_gateway_not_valid, false, new DhcpGatewayValidator());

        // The status code goes through the same posted path that the worker tasks use;
        // StatusRunnable decides what it means.
        showStatus(4);
    }

    @Override
    protected void bindListeners() {
        getBackButton().setOnClickListener(new DhcpBackClickListener(this));
        this.getRightButton().setOnClickListener(new DhcpSaveClickListener(this));
        errorView.setOnClickListener(new DhcpRetryClickListener(this));
        dhcpModeItem.setOnClickListener(new DhcpModeClickListener(this));
    }

    @Override
    protected void loadSpecs() {
        // Needs routerSpec to be filled in before this runs; onActivityResult depends on modeSpec
        // being set here.
        modeSpec = routerSpec.getProperty("function", "module_spec", "dhcpserver_mode").getSlpPropertyEntity();
    }

    @Override
    protected void loadData() {
        SingleInstanceDialog progressDialog = ViewUtils.createTwoButtonDialog(context);
        FetchDhcpTask runnable = new FetchDhcpTask(this, progressDialog);
        // The retry dialog is handed the fetch task as its confirm action before the task starts,
        // so it holds the task from the start.
        progressDialog.setConfirmAction(runnable);
        CachedThreadPool.getExecutor().execute(runnable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK, so a cancelled picker leaves everything as it was. The "value"
        // extra is the chosen index as a string. For example, "0" shows the first display name and
        // also stores it as the item's tag.
        if (resultCode == -1) {
            String value = data.getStringExtra("value");
            dhcpModeItem.setRightText((String) modeSpec.getDisplayNameList().get(Integer.parseInt(value)));
            dhcpModeItem.setTag(modeSpec.getDisplayNameList().get(Integer.parseInt(value)));
            // compareTo(...) == 0 matches only an exact string match with the localized "off"
            // label. INVISIBLE hides the fields but, unlike GONE, keeps their space in the layout.
            if (((String) modeSpec.getDisplayNameList().get(Integer.parseInt(value))).compareTo(getString(R.string.dhcp_setting_mode_off)) == 0) {
                contentLayout.setVisibility(View.INVISIBLE);
            } else {
                contentLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a load is running. The null check lets back work before bindViews
        // has found the loading view. super.onBackPressed is not called, and finish closes the
        // screen.
        if (loadingView == null || !loadingView.isLoading()) {
            finish();
        }
    }
}
