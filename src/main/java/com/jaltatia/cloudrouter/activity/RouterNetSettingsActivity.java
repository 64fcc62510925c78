/*
 * Shows a router's WAN connection settings and lets the user switch between DHCP, static-IP and
 * PPPoE pages, each inflated on first use and added to typeContainer as currentView. Router data
 * lives in two shared fields: wanStatus holds the live link state, whose proto value (0, 1 or 2)
 * selects which page's status rows are filled, and protocolBean holds the configured settings,
 * which is passed to and returned from the per-mode sub-activities. Each network action builds a
 * task object, hands it to a two-button dialog as its confirm action, then queues it on
 * CachedThreadPool, and UI updates come back through runOnUiThread. A Timer started in onResume
 * and cancelled in onPause, onStop and onDestroy drives periodic refreshes, while requestIdle,
 * reached through tryAcquireSubmit and releaseSubmit, lets one request run at a time.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.bean.CloudWanStatusBean;
import com.jaltatia.cloudrouter.bean.RouterProtocolBean;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.ErrorTryAgain;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.widget.TPEditor;
import com.jaltatia.cloudrouter.widget.TextImageViewItem;
import com.jaltatia.cloudrouter.widget.TextViewItem;

import java.util.Timer;
import com.jaltatia.cloudrouter.util.AppUtil;

public class RouterNetSettingsActivity extends BaseActivity2 {

    /**
     * Root of the screen; each show*Page method sets its background colour for that mode.
     */
    private LinearLayout rootLayout;
    /**
     * Row that shows the current protocol name and opens the type chooser; it is disabled under
     * cloud login.
     */
    DoubleTextImageViewItem typeItem;
    /**
     * Holder that each show*Page method adds its mode page into.
     */
    LinearLayout typeContainer;

    LoadingView loadingView;
    ErrorTryAgain errorView;

    /**
     * The mode pages stay null until their show*Page method first inflates them and are reused
     * after that, which is why the update methods test them for null.
     */
    View dhcpView;
    View pppoeView;
    private View staticView;
    /**
     * Page most recently added to typeContainer; setEditorText and getEditorText look up ids
     * inside it, so it must be assigned before they run.
     */
    private View currentView;

    /**
     * Set when the PPPoE page is first inflated; submitWanSettings reads both PPPoE editors, so
     * that page must have been shown first.
     */
    private TPEditor pppoeUsername;
    TPEditor pppoePassword;

    /**
     * Static editors are bound and given validators when the static page is first inflated.
     */
    TPEditor staticIp;
    TPEditor staticNetmask;
    TPEditor staticGateway;
    TPEditor staticPriDns;
    TPEditor staticSndDns;

    //接口变量
    CloudWanStatusBean wanStatus;
    /**
     * Configured settings, sent to each sub-activity as the "protocol" extra and replaced by the
     * bean it returns in onActivityResult.
     */
    RouterProtocolBean protocolBean;

    /**
     * Protocol last picked from the type chooser; a change posts message 1 to handler.
     */
    WanProtocolType selectedProtocol;

    /**
     * Mode codes used by refreshWanByMode to pick which refresh task to queue.
     */
    private final int modeNone = 0;
    private final int modeDhcp = 1;
    private final int modeStatic = 2;
    private final int modePppoe = 3;
    private final int modeUnknown = 4;

    /**
     * True while no request holds the submit slot; read and written by the two synchronized
     * methods below.
     */
    private boolean requestIdle = true;

    int maxRetry = 10;

    /**
     * Non-null exactly while periodic refresh is scheduled; every lifecycle method that stops it
     * also sets it back to null so onResume can start a new one.
     */
    Timer refreshTimer;
    /**
     * fetchWanStatus posts ShowLoadingRunnable only while this is null. The submit methods declare
     * a local dialog of the same name, which shadows this field and leaves it unchanged.
     */
    com.jaltatia.cloudrouter.widget.ProcessDialog dialog = null;
    /**
     * While true, the update methods disable the mode option rows and the refresh-IP button.
     */
    boolean refreshing = false;
    boolean pendingAction = false;

    /**
     * Message 1 is sent when the chosen protocol changes; onDestroy drops every queued message and
     * callback.
     */
    Handler handler = new Handler(new HandlerCallback(this));
    private com.jaltatia.cloudrouter.api.LoginCallback apiCallback = new ApiCallback(this);

    Runnable refreshRunnable = new RefreshRunnable(this);

    @Override
    protected void setContentLayout() {
        setLayoutId(R.layout.activity_cloud_wan_settings);
    }

    /**
     * Views are looked up through the activity rather than through the view argument.
     */
    @Override
    protected void bindViews(View view) {
        rootLayout = (LinearLayout) findViewById(R.id.layout_cloud_wan_settings_all);
        typeItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_cloud_wan_settings_type);
        typeContainer = (LinearLayout) findViewById(R.id.layout_cloud_wan_settings_type);

        loadingView = (LoadingView) findViewById(R.id.lv_cloud_wan_settings_loading_action);
        errorView = (ErrorTryAgain) findViewById(R.id.eta_cloud_wan_settings_error);
    }

    /**
     * Save stays hidden until showDhcpPage or showStaticPage makes it visible. This method touches
     * typeItem, so bindViews must already have run.
     */
    @Override
    protected void initTitleBar() {
        setTitle(R.string.setting_wan_title);
        initRightButton();
        getRightButton().setText(R.string.title_bar_save);
        getRightButton().setVisibility(View.GONE);

        if (MainApplication.isCloudLogin()) {
            getRightButton().setEnabled(false);
            typeItem.setEnabled(false);
        }
    }

    @Override
    protected void bindListeners() {
        getLeftButton().setOnClickListener(new BackClickListener(this));
        getRightButton().setOnClickListener(new SaveClickListener(this));
        typeItem.setOnClickListener(new TypeClickListener(this));
        errorView.setOnClickListener(new RetryClickListener(this));
    }

    /**
     * Click target for buttons on the mode pages, dispatched by view id; ids not listed here are
     * ignored. The refresh-IP button leads to releaseIpAddress.
     */
    public void jumpAction(View v) {
        switch (v.getId()) {
            case R.id.tiv_cloud_wan_settings_dhcp_option:
                startDhcpActivity();
                break;
            case R.id.btn_cloud_wan_settings_refrsh_ip:
                releaseIpAddress();
                break;
            case R.id.tiv_cloud_wan_settings_pppoe_option:
                startPppoeActivity();
                break;
            case R.id.tiv_cloud_wan_settings_static_option:
                startStaticActivity();
                break;
        }
    }

    /**
     * Shows the loading view, then queues LoadWanTask.
     */
    @Override
    protected void loadWanSettings() {
        // The task is handed to its holder before it is queued on CachedThreadPool. The submit and
        // refresh methods below all follow this same order.
        loadingView.startLoading(this);
        com.jaltatia.cloudrouter.widget.SingleInstanceDialog loadWanSettingTask = com.jaltatia.cloudrouter.util.ViewUtils.createTwoButtonDialog(activity);
        LoadWanTask loaderTask = new LoadWanTask(RouterNetSettingsActivity.this);
        loadWanSettingTask.setConfirmAction(loaderTask);
        CachedThreadPool.getExecutor().execute(loaderTask);
    }

    /**
     * Request 0 comes from the type chooser and carries an ordinal of WanProtocolType under
     * "protocol", so that extra must be a valid index into values(). Requests 1 to 3 match the
     * codes used by startDhcpActivity, startStaticActivity and startPppoeActivity, and they return
     * a whole RouterProtocolBean.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    WanProtocolType protocol = WanProtocolType.values()[data.getIntExtra("protocol", -1)];
                    if (protocol != selectedProtocol) {
                        selectedProtocol = protocol;
                        // Message 1 is posted only on a real change, so choosing the same protocol
                        // again does nothing.
                        handler.sendEmptyMessage(1);
                    }
                    break;
                case 1:
                case 2:
                case 3:
                    protocolBean = (RouterProtocolBean) data.getSerializableExtra("protocol");
                    break;
            }
        }
    }

    /**
     * Back is ignored while the loading view is running, so a load in flight can't be left behind
     * by leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (loadingView == null || !loadingView.isLoading()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancel the timer before clearing the handler so no further refresh task can post into
        // it.
        if (null != refreshTimer) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (null != refreshTimer) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        super.onPause();
    }


    /**
     * The first refresh runs after 1000 ms, then again every AppUtil.getRefreshInterval() ms with
     * fixed delay. The null check stops a second timer from being started when onResume runs twice
     * without a pause.
     */
    @Override
    protected void onResume() {
        if (null == refreshTimer) {
            refreshTimer = new Timer();
            refreshTimer.schedule(new RefreshTimerTask(RouterNetSettingsActivity.this), 1000, AppUtil.getRefreshInterval());
        }
        super.onResume();
    }

    /**
     * Besides cancelling, purge removes cancelled tasks from the timer's queue before the
     * reference is dropped.
     */
    @Override
    protected void onStop() {
        if (null != refreshTimer) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
        super.onStop();
    }


    /**
     * The request codes 1, 2 and 3 used by these three launchers are the ones onActivityResult
     * accepts back into protocolBean.
     */
    private void startDhcpActivity() {
        Intent intent = new Intent(this, RouterNetSettingsDhcpActivity.class);
        intent.putExtra("protocol", protocolBean);
        startActivityForResult(intent, 1);
    }

    private void startStaticActivity() {
        Intent intent = new Intent(this, RouterNetSettingsStaticActivity.class);
        intent.putExtra("protocol", protocolBean);
        startActivityForResult(intent, 2);
    }

    private void startPppoeActivity() {
        Intent intent = new Intent(this, RouterNetSettingsPppoeActivity.class);
        intent.putExtra("protocol", protocolBean);
        startActivityForResult(intent, 3);
    }

    /**
     * The connect button re-reads settings through refreshWanByMode rather than submitting the
     * editor values directly.
     */
    public void pppoeConnet(View v) {
        refreshWanByMode();
    }

    /**
     * Loading dialog first, then the task, then its confirm action, then queueing; the PPPoE save,
     * reconnect and refresh methods below repeat this order.
     */
    private void submitPppoe() {
        com.jaltatia.cloudrouter.widget.ProcessDialog dialog = com.jaltatia.cloudrouter.util.ViewUtils.showLoadingDialog(activity, com.jaltatia.cloudrouter.util.CommonUtils.getStringSafe(R.string.wan_settings_pppoe_doing));
        com.jaltatia.cloudrouter.widget.SingleInstanceDialog submitTask = com.jaltatia.cloudrouter.util.ViewUtils.createTwoButtonDialog(activity);
        PppoeSubmitTask task = new PppoeSubmitTask(this, dialog, submitTask);
        submitTask.setConfirmAction(task);
        CachedThreadPool.getExecutor().execute(task);
    }

    final void savePppoe(){
        com.jaltatia.cloudrouter.widget.ProcessDialog dialog = com.jaltatia.cloudrouter.util.ViewUtils.showLoadingDialog(activity, com.jaltatia.cloudrouter.util.CommonUtils.getStringSafe(R.string.wan_settings_pppoe_doing));
        com.jaltatia.cloudrouter.widget.SingleInstanceDialog saveTask = com.jaltatia.cloudrouter.util.ViewUtils.createTwoButtonDialog(activity);
        PppoeSaveTask task = new PppoeSaveTask(this, dialog, saveTask);
        saveTask.setConfirmAction(task);
        CachedThreadPool.getExecutor().execute(task);
    }

    private void reconnectPppoe() {
        com.jaltatia.cloudrouter.widget.ProcessDialog dialog = com.jaltatia.cloudrouter.util.ViewUtils.showLoadingDialog(activity, com.jaltatia.cloudrouter.util.CommonUtils.getStringSafe(R.string.wan_settings_pppoe_doing));
        com.jaltatia.cloudrouter.widget.SingleInstanceDialog reconnectTask = com.jaltatia.cloudrouter.util.ViewUtils.createTwoButtonDialog(activity);
        PppoeReconnectTask task = new PppoeReconnectTask(this, dialog, reconnectTask);
        reconnectTask.setConfirmAction(task);
        CachedThreadPool.getExecutor().execute(task);
    }

    /**
     * Both PPPoE editors must pass their validators, or a toast is shown and nothing is sent. With
     * proto 2, link_status picks the action: 0 or 2 submits and 1 or 3 reconnects, so proto 2 with
     * link 1 calls reconnectPppoe, and any other link value does nothing. With any other proto the
     * settings are always submitted.
     */
    final void submitWanSettings() {
        if (pppoeUsername.isValid() && pppoePassword.isValid()) {

            if (wanStatus.proto == 2) {
                switch (wanStatus.link_status) {
                    case 0:
                    case 2:
                        submitPppoe();
                        break;
                    case 1:
                    case 3:
                        reconnectPppoe();
                        break;
                }

            } else {
                submitPppoe();
            }

        } else {
            ToastUtil.showToast(R.string.edit_error_fields_have_error);
        }
    }

    /**
     * Test-and-set under the activity's monitor: the first caller gets true and every later caller
     * gets false until releaseSubmit. A caller that gets true must call releaseSubmit when it
     * finishes, or all later requests are refused.
     */
    final synchronized boolean tryAcquireSubmit() {
        if (requestIdle) {
            requestIdle = false;
            return true;
        }

        return false;
    }

    final synchronized void releaseSubmit() {
        requestIdle = true;
    }

    /**
     * runOnUiThread lets worker tasks call this; it runs at once if already on the UI thread.
     */
    final void postRefreshView() {
        runOnUiThread(new RefreshViewTask(this));
    }

    /**
     * The loading view is posted to the UI thread only when no dialog field is set, so this can be
     * called from a worker thread.
     */
    final void fetchWanStatus() {
        if (dialog == null) {
            runOnUiThread(new ShowLoadingRunnable(this));
        }
        com.jaltatia.cloudrouter.widget.SingleInstanceDialog refreshWanTask = com.jaltatia.cloudrouter.util.ViewUtils.createTwoButtonDialog(activity);
        FetchWanStatusTask task = new FetchWanStatusTask(this, refreshWanTask);
        refreshWanTask.setConfirmAction(task);
        CachedThreadPool.getExecutor().execute(task);
    }

    /**
     * The three refresh methods show a loading dialog with no message text, unlike the save and
     * submit actions.
     */
    private void refreshDhcpInfo() {
        com.jaltatia.cloudrouter.widget.ProcessDialog dialog = com.jaltatia.cloudrouter.util.ViewUtils.showLoadingDialog(activity, null);
        com.jaltatia.cloudrouter.widget.SingleInstanceDialog refreshDhcpTask = com.jaltatia.cloudrouter.util.ViewUtils.createTwoButtonDialog(activity);
        RefreshDhcpTask task = new RefreshDhcpTask(this, dialog, refreshDhcpTask);
        refreshDhcpTask.setConfirmAction(task);
        CachedThreadPool.getExecutor().execute(task);
    }

    private void refreshStaticInfo() {
        com.jaltatia.cloudrouter.widget.ProcessDialog dialog = com.jaltatia.cloudrouter.util.ViewUtils.showLoadingDialog(activity, null);
        com.jaltatia.cloudrouter.widget.SingleInstanceDialog refreshStaticTask = com.jaltatia.cloudrouter.util.ViewUtils.createTwoButtonDialog(activity);
        RefreshStaticTask task = new RefreshStaticTask(this, dialog, refreshStaticTask);
        refreshStaticTask.setConfirmAction(task);
        CachedThreadPool.getExecutor().execute(task);
    }

    private void refreshPppoeInfo() {
        com.jaltatia.cloudrouter.widget.ProcessDialog dialog = com.jaltatia.cloudrouter.util.ViewUtils.showLoadingDialog(activity, null);
        com.jaltatia.cloudrouter.widget.SingleInstanceDialog refreshPppoeTask = com.jaltatia.cloudrouter.util.ViewUtils.createTwoButtonDialog(activity);
        RefreshPppoeTask task = new RefreshPppoeTask(this, dialog, refreshPppoeTask);
        refreshPppoeTask.setConfirmAction(task);
        CachedThreadPool.getExecutor().execute(task);
    }

    /**
     * A phy value other than 1 always gives the physical-down text. With phy 1, link 0 to 3 map to
     * down, up, linking up and linking down. An error text in parentheses is added only for down
     * or up with a nonzero errcode. Any other link value keeps the physical-up default. For
     * example, phy 1, link 0 and errcode 8 give the down text followed by "(" plus the auth-error
     * text plus ")".
     */
    private String buildLinkStatusText(int phy, int link, int errcode) {
        String status = com.jaltatia.cloudrouter.util.CommonUtils.getStringSafe(R.string.wan_phy_status_up);
        if (phy == 1) {
            if (link == 0) {
                status = com.jaltatia.cloudrouter.util.CommonUtils.getStringSafe(R.string.wan_link_status_down);
                if (errcode != 0) {
                    status += "(" + getLinkErrorText(errcode) + ")";
                }
            } else if (link == 1) {
                status = com.jaltatia.cloudrouter.util.CommonUtils.getStringSafe(R.string.wan_link_status_up);
                if (errcode != 0) {
                    status += "(" + getLinkErrorText(errcode) + ")";
                }
            } else if (link == 2) {
                status = com.jaltatia.cloudrouter.util.CommonUtils.getStringSafe(R.string.wan_link_status_linking_up);
            } else if (link == 3) {
                status = com.jaltatia.cloudrouter.util.CommonUtils.getStringSafe(R.string.wan_link_status_linking_down);
            }
        } else {
            status = com.jaltatia.cloudrouter.util.CommonUtils.getStringSafe(R.string.wan_phy_status_down);
        }
        return status;
    }


    /**
     * The five addresses arrive as ints in the same form that AppUtil.intToIp turns into text, and
     * they are passed unchanged into SaveStaticTask.
     */
    final void saveStaticSettings(int gateway, int ip, int netmask, int pridns, int snddns) {
        com.jaltatia.cloudrouter.widget.ProcessDialog dialog = com.jaltatia.cloudrouter.util.ViewUtils.showLoadingDialog(activity, com.jaltatia.cloudrouter.util.CommonUtils.getStringSafe(R.string.wan_settings_static_doing));
        com.jaltatia.cloudrouter.widget.SingleInstanceDialog saveStaticTask = com.jaltatia.cloudrouter.util.ViewUtils.createTwoButtonDialog(activity);
        SaveStaticTask task = new SaveStaticTask(this, dialog, gateway, ip, netmask, pridns, snddns, saveStaticTask);
        saveStaticTask.setConfirmAction(task);
        CachedThreadPool.getExecutor().execute(task);
    }

    /**
     * The id must name an EditText inside currentView; the cast and the lookup are not checked.
     */
    private void setEditorText(int id, String content) {
        ((EditText) currentView.findViewById(id)).setText(content);
    }

    /**
     * A null content clears the right-hand text, which the status views use for values they can't
     * show.
     */
    private void setItemText(View view, int id, String content) {
        ((TextViewItem) view.findViewById(id)).setRightText(content);
    }

    private String getEditorText(int id) {
        return ((EditText) currentView.findViewById(id)).getText().toString();
    }

    /**
     * Maps router error codes 0 to 11 to text; any other code keeps the initial empty value.
     * buildLinkStatusText calls this only for a nonzero code, so case 0 is not reached from there.
     */
    private String getLinkErrorText(int code) {
        String error = "";
        switch (code) {
            case 0:
                error = com.jaltatia.cloudrouter.util.CommonUtils.getStringSafe(R.string.wan_link_code_normal);
                break;
            case 2:
                error = com.jaltatia.cloudrouter.util.CommonUtils.getStringSafe(R.string.wan_link_code_unknown);
                break;
            case 1:
                error = com.jaltatia.cloudrouter.util.CommonUtils.getStringSafe(R.string.wan_link_code_manual);
                break;
            case 3:
                error = com.jaltatia.cloudrouter.util.CommonUtils.getStringSafe(R.string.wan_link_code_deny);
                break;
            case 8:
                error = com.jaltatia.cloudrouter.util.CommonUtils.getStringSafe(R.string.wan_link_code_auth_err);
                break;
            case 9:
                error = com.jaltatia.cloudrouter.util.CommonUtils.getStringSafe(R.string.wan_link_code_auth_unsupport);
                break;
            case 11:
                error = com.jaltatia.cloudrouter.util.CommonUtils.getStringSafe(R.string.wan_link_code_inet_err);
                break;
            case 10:
                error = com.jaltatia.cloudrouter.util.CommonUtils.getStringSafe(R.string.wan_link_code_ip_conflict);
                break;
            case 5:
                error = com.jaltatia.cloudrouter.util.CommonUtils.getStringSafe(R.string.wan_link_code_noecho);
                break;
            case 4:
                error = com.jaltatia.cloudrouter.util.CommonUtils.getStringSafe(R.string.wan_link_code_phydown);
                break;
            case 6:
                error = com.jaltatia.cloudrouter.util.CommonUtils.getStringSafe(R.string.wan_link_code_srvdown);
                break;
            case 7:
                error = com.jaltatia.cloudrouter.util.CommonUtils.getStringSafe(R.string.wan_link_code_opt_unsupport);
                break;
        }

        return error;
    }

    /**
     * Capability 19 takes priority, then 20, and DHCP is the fallback, so the starting modeNone is
     * always overwritten. For example, 19 unsupported and 20 supported gives modePppoe, which
     * leads to refreshPppoeInfo.
     */
    final void refreshWanByMode() {

        boolean staticSupport = ModuleSpecApi.isSupported(19);
        boolean pppoeSupport = ModuleSpecApi.isSupported(20);

        int mode = modeNone;

        if (staticSupport) {
            mode = modeStatic;
        } else {
            if (!staticSupport && pppoeSupport) {
                mode = modePppoe;
            } else {
                mode = modeDhcp;
            }
        }

        if (mode == modeDhcp) {
            refreshDhcpInfo();
        } else if (mode == modeStatic) {
            refreshStaticInfo();
        } else {
            refreshPppoeInfo();
        }
    }

    /**
     * Queues SubmitDhcpTask behind a loading dialog that shows the DHCP progress message.
     */
    final void submitDhcpSettings() {
        com.jaltatia.cloudrouter.widget.ProcessDialog dialog = com.jaltatia.cloudrouter.util.ViewUtils.showLoadingDialog(activity, com.jaltatia.cloudrouter.util.CommonUtils.getStringSafe(R.string.wan_settings_dhcp_doing));
        com.jaltatia.cloudrouter.widget.SingleInstanceDialog submitTask = com.jaltatia.cloudrouter.util.ViewUtils.createTwoButtonDialog(activity);
        SubmitDhcpTask task = new SubmitDhcpTask(this, dialog, submitTask);
        submitTask.setConfirmAction(task);
        CachedThreadPool.getExecutor().execute(task);
    }

    final void postUiRefresh() {
        runOnUiThread(new PostUiRefreshTask(this));
    }


    /**
     * Adds the page to typeContainer on every call without removing it. A view that already has a
     * parent makes addView throw IllegalStateException, so any earlier page must be detached
     * before this runs.
     */
    final void showDhcpPage() {
        typeItem.setRightText(R.string.wan_settings_dhcp);
        rootLayout.setBackgroundResource(R.color.color_type_10);
        if (dhcpView == null) {
            dhcpView = View.inflate(context, R.layout.activity_cloud_wan_settings_dhcp, null);
            // Under cloud login the refresh-IP button is disabled once at inflation;
            // updateDhcpStatusView checks isCloudLogin again on each refresh.
            if (MainApplication.isCloudLogin()) {
                dhcpView.findViewById(R.id.btn_cloud_wan_settings_refrsh_ip).setEnabled(false);
            }
        }
        getRightButton().setVisibility(View.VISIBLE);
        currentView = dhcpView;
        LinearLayout.LayoutParams paras = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paras.setMargins(0, (int) getResources().getDimension(R.dimen.item_margin_middle), 0, 0);
        typeContainer.addView(currentView, paras);

        // Fills the status rows from wanStatus straight away, so it must already be loaded.
        updateDhcpStatusView();
    }

    /**
     * Unlike the other two pages, this one is added without the top margin and keeps the save
     * button visible.
     */
    final void showStaticPage() {
        typeItem.setRightText(R.string.wan_settings_static);
        rootLayout.setBackgroundResource(R.color.white);
        if (staticView == null) {
            staticView = View.inflate(context, R.layout.activity_cloud_wan_settings_static, null);

            staticGateway = (TPEditor) staticView.findViewById(R.id.et_cloud_wan_settings_static_gateway);
            // The false passed with each validator is the same for all five static editors, while
            // the PPPoE editors pass true.
            staticGateway.setValidator(false, new com.jaltatia.cloudrouter.validator.DhcpGatewayValidator());
            staticIp = (TPEditor) staticView.findViewById(R.id.et_cloud_wan_settings_static_ip);
            staticIp.setValidator(false, new com.jaltatia.cloudrouter.validator.LanIpAddrValidator());
            staticNetmask = (TPEditor) staticView.findViewById(R.id.et_cloud_wan_settings_static_netmask);
            staticNetmask.setValidator(R.string.edit_error_netmask_not_valid, false, new com.jaltatia.cloudrouter.validator.LanNetmaskValidator());
            staticPriDns = (TPEditor) staticView.findViewById(R.id.et_cloud_wan_settings_static_pri_dns);
            staticPriDns.setValidator(false, new com.jaltatia.cloudrouter.validator.DhcpPriDnsValidator());
            staticSndDns = (TPEditor) staticView.findViewById(R.id.et_cloud_wan_settings_static_snd_dns);
            staticSndDns.setValidator(false, new com.jaltatia.cloudrouter.validator.DhcpSndDnsValidator());
            if (MainApplication.isCloudLogin()) {
                com.jaltatia.cloudrouter.util.ViewUtils.setEnabledRecursive(staticView.findViewById(R.id.layout_cloud_wan_settings_static_gateway), false);
                com.jaltatia.cloudrouter.util.ViewUtils.setEnabledRecursive(staticView.findViewById(R.id.layout_cloud_wan_settings_static_ip), false);
                com.jaltatia.cloudrouter.util.ViewUtils.setEnabledRecursive(staticView.findViewById(R.id.layout_cloud_wan_settings_static_netmask), false);
                com.jaltatia.cloudrouter.util.ViewUtils.setEnabledRecursive(staticView.findViewById(R.id.layout_cloud_wan_settings_static_pri_dns), false);
                com.jaltatia.cloudrouter.util.ViewUtils.setEnabledRecursive(staticView.findViewById(R.id.layout_cloud_wan_settings_static_snd_dns), false);
            }
        }
        getRightButton().setVisibility(View.VISIBLE);
        // currentView has to point at the static page before the setEditorText calls below, which
        // look up ids inside it.
        currentView = staticView;
        typeContainer.addView(currentView);

        // protocolBean.static_ip must be non-null here. Each stored int address is turned into
        // dotted text by AppUtil.intToIp.
        setEditorText(R.id.et_cloud_wan_settings_static_gateway, AppUtil.intToIp(protocolBean.static_ip.gateway));
        setEditorText(R.id.et_cloud_wan_settings_static_ip, AppUtil.intToIp(protocolBean.static_ip.ipaddr));
        setEditorText(R.id.et_cloud_wan_settings_static_netmask, AppUtil.intToIp(protocolBean.static_ip.netmask));
        setEditorText(R.id.et_cloud_wan_settings_static_pri_dns, AppUtil.intToIp(protocolBean.static_ip.pri_dns));
        setEditorText(R.id.et_cloud_wan_settings_static_snd_dns, AppUtil.intToIp(protocolBean.static_ip.snd_dns));

        // Enables the static option row only when the live proto is 1.
        updateStaticOptionState();
    }

    /**
     * Save is hidden on this page because the connect button drives PPPoE actions through
     * pppoeConnet.
     */
    final void showPppoePage() {
        typeItem.setRightText(R.string.wan_settings_pppoe);
        rootLayout.setBackgroundResource(R.color.color_type_10);
        if (pppoeView == null) {
            pppoeView = View.inflate(context, R.layout.activity_cloud_wan_settings_pppoe, null);

            LinearLayout layout = (LinearLayout) pppoeView.findViewById(R.id.cloud_wan_settings_pppoe_layout);
            ScrollView scrollView = (ScrollView) pppoeView.findViewById(R.id.cloud_wan_settings_pppoe_scroll_view);
            scrollView.setVerticalScrollBarEnabled(false);
            scrollView.setHorizontalScrollBarEnabled(false);
            ViewTreeObserver observer = layout.getViewTreeObserver();
            // LayoutListener receives the scroll view and is called on every global layout pass of
            // the form.
            observer.addOnGlobalLayoutListener(new LayoutListener(RouterNetSettingsActivity.this, scrollView));

            pppoeUsername = (TPEditor) pppoeView.findViewById(R.id.et_cloud_wan_settings_pppoe_username);
            pppoeUsername.setValidator(R.string.edit_error_pppoe_username_not_valid, true, new com.jaltatia.cloudrouter.validator.PppoeUsernameValidator());
            // Username input is limited by lengthInputFilter(118) and password input by
            // passwordInputFilter(118).
            pppoeUsername.setFilters(new InputFilter[]{com.jaltatia.cloudrouter.util.CommonUtils.lengthInputFilter(118)});
            pppoePassword = (TPEditor) pppoeView.findViewById(R.id.et_cloud_wan_settings_pppoe_password);
            pppoePassword.setValidator(R.string.edit_error_pppoe_password_not_valid, true, new com.jaltatia.cloudrouter.validator.PppoePasswordValidator());
            pppoePassword.setFilters(new InputFilter[]{com.jaltatia.cloudrouter.util.CommonUtils.passwordInputFilter(118)});

            if (MainApplication.isCloudLogin()) {
                com.jaltatia.cloudrouter.util.ViewUtils.setEnabledRecursive(pppoeView.findViewById(R.id.layout_cloud_wan_settings_pppoe_username), false);
                com.jaltatia.cloudrouter.util.ViewUtils.setEnabledRecursive(pppoeView.findViewById(R.id.layout_cloud_wan_settings_pppoe_password), false);
                pppoeView.findViewById(R.id.btn_cloud_wan_settings_pppoe_connet).setEnabled(false);
            }
        }
        getRightButton().setVisibility(View.GONE);
        currentView = pppoeView;
        LinearLayout.LayoutParams paras = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paras.setMargins(0, (int) getResources().getDimension(R.dimen.item_margin_middle), 0, 0);
        typeContainer.addView(currentView, paras);

        updatePppoeStatusView();
        // Status rows are filled directly and then a PppoeStatusUpdater is also posted to the UI
        // thread.
        refreshPppoeStatus();

        // protocolBean.pppoe must be non-null; its username and password are copied into the
        // editors.
        setEditorText(R.id.et_cloud_wan_settings_pppoe_username, protocolBean.pppoe.username);
        setEditorText(R.id.et_cloud_wan_settings_pppoe_password, protocolBean.pppoe.password);
    }

    /**
     * Posts nothing until the PPPoE page has been inflated.
     */
    private void refreshPppoeStatus() {
        if (pppoeView != null) {
            runOnUiThread(new PppoeStatusUpdater(this));
        }
    }

    final void updatePppoeStatusView() {
        if (pppoeView != null) {
            String linkStatus = null;
            String ipAddress = null;
            String priDns = null;
            String sndDns = null;
            String onlineDuration = null;

            TextImageViewItem view = (TextImageViewItem) pppoeView.findViewById(R.id.tiv_cloud_wan_settings_pppoe_option);
            // Status is shown only while proto is 2; address, DNS and online time are filled only
            // when both phy_status and link_status are 1. Otherwise they stay null, which clears
            // those rows.
            if (wanStatus.proto == 2) {
                linkStatus = buildLinkStatusText(wanStatus.phy_status, wanStatus.link_status, wanStatus.error_code);
                if (wanStatus.phy_status == 1 && wanStatus.link_status == 1) {
                    ipAddress = AppUtil.intToIp(wanStatus.ipaddr);
                    priDns = AppUtil.intToIp(wanStatus.pri_dns);
                    sndDns = AppUtil.intToIp(wanStatus.snd_dns);
                    // up_time is widened to long before it is formatted as a duration.
                    onlineDuration = com.jaltatia.cloudrouter.util.CommonUtils.formatDuration((long) wanStatus.up_time);
                }
                view.setEnabled(!refreshing);
            } else {
                view.setEnabled(false);
            }

            setItemText(pppoeView, R.id.tvi_cloud_wan_settings_pppoe_link_status, linkStatus);
            setItemText(pppoeView, R.id.tvi_cloud_wan_settings_pppoe_ip, ipAddress);
            setItemText(pppoeView, R.id.tvi_cloud_wan_settings_pppoe_pri_dns, priDns);
            setItemText(pppoeView, R.id.tvi_cloud_wan_settings_pppoe_snd_dns, sndDns);
            setItemText(pppoeView, R.id.tvi_cloud_wan_settings_pppoe_online_time, onlineDuration);

            // Each status update ends by posting another PppoeStatusUpdater through
            // refreshPppoeStatus.
            refreshPppoeStatus();
        }
    }

    final void updateDhcpStatusView() {
        if (dhcpView != null) {
            String linkStatus = null;
            String gateway = null;
            String ipAddress = null;
            String netmask = null;
            String priDns = null;
            String sndDns = null;
            Button refreshIp = (Button) dhcpView.findViewById(R.id.btn_cloud_wan_settings_refrsh_ip);
            TextImageViewItem view = (TextImageViewItem) dhcpView.findViewById(R.id.tiv_cloud_wan_settings_dhcp_option);

            // proto 0 is the case where the DHCP status rows and the refresh-IP button are live;
            // for any other proto both controls are disabled and the rows are cleared.
            if (wanStatus.proto == 0) {
                linkStatus = buildLinkStatusText(wanStatus.phy_status, wanStatus.link_status, wanStatus.error_code);
                if (wanStatus.phy_status == 1 && wanStatus.link_status == 1) {
                    gateway = AppUtil.intToIp(wanStatus.gateway);
                    ipAddress = AppUtil.intToIp(wanStatus.ipaddr);
                    netmask = AppUtil.intToIp(wanStatus.netmask);
                    priDns = AppUtil.intToIp(wanStatus.pri_dns);
                    sndDns = AppUtil.intToIp(wanStatus.snd_dns);
                }
                // Starts from the refresh and cloud-login state. The checks below can only turn
                // the button off, never back on.
                refreshIp.setEnabled(!refreshing && !MainApplication.isCloudLogin());
                // An address of 0, or one that intToIp renders as blank or all-zero dotted text,
                // gives nothing to release, so the button stays disabled.
                if (wanStatus.ipaddr == 0) {
                    refreshIp.setEnabled(false);
                } else {
                    if ("".equals(AppUtil.intToIp(wanStatus.ipaddr))
                            || "0.0.0.0".equals(AppUtil.intToIp(wanStatus.ipaddr))) {
                        refreshIp.setEnabled(false);
                    }
                }
                view.setEnabled(!refreshing);
            } else {
                refreshIp.setEnabled(false);
                view.setEnabled(false);
            }

            setItemText(dhcpView, R.id.tvi_cloud_wan_settings_dhcp_link_status, linkStatus);
            setItemText(dhcpView, R.id.tvi_cloud_wan_settings_dhcp_gateway, gateway);
            setItemText(dhcpView, R.id.tvi_cloud_wan_settings_dhcp_ip, ipAddress);
            setItemText(dhcpView, R.id.tvi_cloud_wan_settings_dhcp_netmask, netmask);
            setItemText(dhcpView, R.id.tvi_cloud_wan_settings_dhcp_pri_dns, priDns);
            setItemText(dhcpView, R.id.tvi_cloud_wan_settings_dhcp_snd_dns, sndDns);
        }
    }

    /**
     * The static option row is enabled only while the live proto is 1.
     */
    final void updateStaticOptionState() {
        if (staticView != null) {
            if (wanStatus.proto == 1) {
                staticView.findViewById(R.id.tiv_cloud_wan_settings_static_option).setEnabled(true);
            } else {
                staticView.findViewById(R.id.tiv_cloud_wan_settings_static_option).setEnabled(false);
            }
        }
    }

    /**
     * Queues RefreshIpTask behind a loading dialog that shows the refresh-IP progress message.
     */
    final void refreshIpAddress() {
        com.jaltatia.cloudrouter.widget.ProcessDialog dialog = com.jaltatia.cloudrouter.util.ViewUtils.showLoadingDialog(activity, com.jaltatia.cloudrouter.util.CommonUtils.getStringSafe(R.string.wan_settings_refrsh_ip_doing));
        com.jaltatia.cloudrouter.widget.SingleInstanceDialog refreshIpTask = com.jaltatia.cloudrouter.util.ViewUtils.createTwoButtonDialog(activity);
        RefreshIpTask task = new RefreshIpTask(this, dialog, refreshIpTask);
        refreshIpTask.setConfirmAction(task);
        CachedThreadPool.getExecutor().execute(task);
    }

    /**
     * Reached from the refresh-IP button through jumpAction. It queues ReleaseIpTask, and shows
     * the give-up-IP progress message rather than the refresh one.
     */
    private void releaseIpAddress() {
        com.jaltatia.cloudrouter.widget.ProcessDialog dialog = com.jaltatia.cloudrouter.util.ViewUtils.showLoadingDialog(activity, com.jaltatia.cloudrouter.util.CommonUtils.getStringSafe(R.string.wan_settings_give_up_ip_doing));
        com.jaltatia.cloudrouter.widget.SingleInstanceDialog refreshIpTask = com.jaltatia.cloudrouter.util.ViewUtils.createTwoButtonDialog(activity);
        ReleaseIpTask task = new ReleaseIpTask(this, dialog, refreshIpTask);
        refreshIpTask.setConfirmAction(task);
        CachedThreadPool.getExecutor().execute(task);
    }

}
