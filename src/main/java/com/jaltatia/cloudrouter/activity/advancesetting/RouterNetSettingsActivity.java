/*
 * Shows the router's WAN (internet) connection screen and runs the actions on it. Queries through
 * RouterSettingsApi and routerComm fill the cached protocol config and live status beans, and
 * resetWanView then builds one status panel (DHCP, static, PPPoE, LTE, wired relay or WDS relay)
 * into typeContainer. Router calls run on SingleThreadPool and come back through runOnUiThread or
 * uiHandler, whose message codes 0 to 4 carry status results, relay checks, IP-renew retries and
 * renew failure. A Timer started in onResume fires RefreshTask, and the requestIdle flag, taken by
 * acquireRequestLock and freed by releaseRequestLock, keeps refresh rounds from overlapping.
 * wanIndex chooses WAN1 or WAN2 for every bean lookup and request, and editing is done in separate
 * activities whose results come back through onActivityResult.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.react.modules.network.OkHttpClientProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.activity.initsetting.PortDialog;
import com.jaltatia.cloudrouter.activity.initsetting.PortMap;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.bean.CloudWanStatusBean;
import com.jaltatia.cloudrouter.bean.PortManageDevInfoBean;
import com.jaltatia.cloudrouter.bean.PortManagePhyInfoBean;
import com.jaltatia.cloudrouter.bean.RouterProtocolBean;
import com.jaltatia.cloudrouter.bean.RouterProtocolPppoeBean;
import com.jaltatia.cloudrouter.bean.RouterProtocolStaticBean;
import com.jaltatia.cloudrouter.bean.RouterProtocolWanBean;
import com.jaltatia.cloudrouter.bean.WlansWdsBean;
import com.jaltatia.cloudrouter.device.RouterCapabilities;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.entity.ErrorCodeRsp;
import com.jaltatia.cloudrouter.executor.LazyCachedThreadPool;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.ErrorTryAgain;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.RightResultDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.TextImageViewItem;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.reactnative.componententry.TPRctMonetActivity;
import com.jaltatia.reactnative.componententry.TPRctSettingWANActivity;
import com.jaltatia.reactnative.componententry.TPRctWirelessRepeaterActivity;
import com.jaltatia.slpservicejni.RouterApi.RouterComm;
import com.jaltatia.slpservicejni.RouterEntity.SlpPropertyEntity;

import core.config.cloud.router.ConfigKeys;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as PortDialog's callback for port choices and as the single click listener for the title
 * bar, tabs, type item, port item and error view. Most fields are written on the UI thread; the
 * port-manage HTTP callback and retryRunnable are the exceptions that write from other threads.
 */
public class RouterNetSettingsActivity extends TitleBarActivity implements PortDialog.PortListener, View.OnClickListener {
    private boolean requestIdle = true;//请求状态，收到返回后才开始一次新的请求
    private DoubleTextImageViewItem wanTypeItem;//wan口上网方式，点击进入选择获取上网方式列表页面
    DoubleTextImageViewItem wanPortItem;//wan口，进入选择实体端口页面
    private DoubleTextImageViewItem wanPortDetectItem;//上网设置-上网方式-cloudWan/dhcp/pppoe，点击进入自动检测WAN口页面
    private LinearLayout typeContainer;
    private LinearLayout wanPortContainer;
    private LoadingView loadingView;
    private ErrorTryAgain errorView;
    private View doubleWanTabs;
    private View wan1Tab, wan2Tab;
    /**
     * Recreated on every click of the port item, and dismissed after a successful switch or when
     * the current port is picked again.
     */
    PortDialog portDialog;
    /**
     * Maps port id to display name, filled in onSetupData from the parallel wan_port_list and
     * wan_port_desc_list, and passed to PortDialog as its "port" argument.
     */
    PortMap wanPortMap;
    private PortMap wanRateMap;//固定端口对应的连接速度
    String selectedWanPort;//当前选择的wan口
    /**
     * Entity of protocol/wan/wan_rate; onPortSelected indexes its display-name list with a WAN
     * bean's wan_rate to get that rate's label.
     */
    private SlpPropertyEntity wanRateEntity;
    boolean doubleWanOpen;       //是否开启双WAN
    /**
     * Per-WAN fixed port numbers read by WanSyncTask only while dual WAN is open; the
     * start*Settings methods use them instead of the router-wide fix_wan_port.
     */
    int wan1FixWanPort, wan2FixWanPort;
    /**
     * Created on first need in showIpConflictDialog and reused afterwards, so repeated conflicts
     * show the same dialog.
     */
    WarningDialog ipConflictDialog;
    /**
     * Holds the tip built in refreshWanStatus that names every port other than the selected one.
     */
    TextView wanPortTipsView;
    private RouterProtocolBean protocol;//上下网状态，wan口的协议
    /**
     * Latest live status for WAN1 and WAN2, replaced on every successful status query. The update
     * methods pick one by wanIndex and read it directly, so panels are built only after a query
     * has filled them.
     */
    private CloudWanStatusBean wan1Status, wan2Status;
    /**
     * Per-band WDS configuration, reread each time the WDS relay panel is filled; only the SSIDs
     * are used here.
     */
    private WlansWdsBean wlansWds;
    /**
     * Non-null only while a periodic refresh is scheduled: created in onResume, replaced in
     * prepareRefresh, and cancelled and cleared in onPause, onStop, onDestroy and handler message
     * 2.
     */
    private Timer refreshTimer;
    /**
     * Set by resetWanView from the WAN's proto or from sysMode; applyCurrentWanType switches on it
     * and the type list receives its ordinal.
     */
    private WanType wanType;
    private int phyPortCount;//物理接口总数
    private boolean powerOnRight;//电源位置是否在右侧
    private boolean hasCustomPort;//是否有自定义端口
    private boolean relaySupported;//支持WDS中继和有线中继
    private int sysMode;//0路由模式，1有线中继，2是WDS中继
    private int deviceType;//设备的无线频段支持类型
    /**
     * Panels inflated lazily by the show methods and dropped by resetWanView so the next show
     * inflates a fresh one; each update method does nothing while its panel is null.
     */
    private View dhcpView, pppoeView, staticView, lteView, wiredRelayView;
    private View wdsRelayView;//WDS中继设置页面
    /**
     * When set, the first WDS success seen in resetWdsStatusView calls resetRelayPending, which
     * clears the flag once the router accepts the reset.
     */
    private boolean relayRefreshPending;
    /**
     * Set by loadWanStatus when any WDS band is enabled; it disables the refresh and connect
     * buttons and gates the type and port items in onClick.
     */
    private boolean wdsRelayActive = false;
    /**
     * Makes the read-only info dialog of handler message 2 appear at most once per activity
     * instance.
     */
    private boolean wdsTipShown = false;
    /**
     * Read from feature 39 in onContentViewReady; gates the port maps, the port item and the
     * fixed-port extra sent to the editors.
     */
    private boolean doubleWanSupported = false;
    private int wanPortDetectEnabled = 0;//上网设置-上网方式-cloudWan/dhcp/pppoe，自动检测wan口0：关，1：开
    /**
     * 0 selects WAN1 and 1 selects WAN2; beans are chosen by it and API calls receive wanIndex ==
     * 1 as their second-WAN flag.
     */
    int wanIndex = 0;
    private int wanSfpType = -1; //-1:无sfp光口作为wan   0:sfp作为wan1    1:sfp作为wan2
    private View currentView;

    /**
     * Order matters: the type list receives ordinal() and onActivityResult maps the returned int
     * back through values(), so reordering changes the meaning of both extras.
     */
    public enum WanType {
        PPPOE, DHCP, STATIC, WIRED_RELAY, WDS_RELAY, MONET
    }

    @Override
    protected void onSetupContent() {
        // Inflates the WAN settings layout into the title-bar activity's content area.
        inflateContent(R.layout.activity_cloud_wan_settings);
    }

    /**
     * Builds the port and rate maps from the router's function spec only when dual WAN is
     * supported. The three lists share one index, so entry i of wan_port_list pairs with entry i
     * of wan_port_desc_list and of wan_port_rate_desc_list; a size of zero leaves both maps empty.
     */
    @Override
    protected void onSetupData() {
        if (doubleWanSupported) {
            wanPortMap = new PortMap();
            wanRateMap = new PortMap();
            int listSize = MainApplication.getRouterComm().getSlpNumInstanceForProperty(
                    "function", ConfigKeys.moduleSpecName,
                    "wan_port_list", 0);
            for (int i = 0; i < listSize; i++) {
                String port = MainApplication.getRouterComm().getSlpStringValueAt(
                        "function", ConfigKeys.moduleSpecName,
                        "wan_port_list", 0, i).getStringValue();
                String display = MainApplication.getRouterComm().getSlpStringValueAt(
                        "function", ConfigKeys.moduleSpecName,
                        "wan_port_desc_list", 0, i).getStringValue();
                wanPortMap.getPorts().put(port,display);

                String rate = MainApplication.getRouterComm().getSlpStringValueAt(
                        "function", ConfigKeys.moduleSpecName,
                        "wan_port_rate_desc_list", 0, i).getStringValue();
                // The same port id keys both maps, which lets onPortSelected look up the rate text
                // of the port the user picked.
                wanRateMap.getPorts().put(port, rate);
            }
            wanRateEntity = MainApplication.getRouterComm().getSlpProperty(
                    "protocol", "wan", "wan_rate").getSlpPropertyEntity();//WAN口速度
        }
        // deviceType is passed to the WDS queries in applyWanRelayMode and applyWdsRelayMode.
        deviceType = AppUtil.getWifiSupportType();
    }

    /**
     * Hides the right title button and, under cloud login, disables the type item and the port
     * item so the screen is read-only from the cloud.
     */
    @Override
    protected void onSetupViews() {
        setTitle(R.string.setting_wan_title);
        showBackButton();
        getRightButton().setVisibility(View.GONE);
        if (MainApplication.isCloudLogin()) {
            getRightButton().setEnabled(false);
            wanTypeItem.setEnabled(false);
            if (doubleWanSupported) {
                wanPortItem.setEnabled(false);
            }
        }
    }

    @Override
    protected void onSetupEvents() {
        // Only these fixed views are registered here; buttons inside the panels are handled by
        // jumpAction, pppoeConnet and renewMonet, and the WDS other-router button by
        // resetWdsStatusView.
        getBackButton().setOnClickListener(this);
        wanTypeItem.setOnClickListener(this);
        errorView.setOnClickListener(this);
        wanPortItem.setOnClickListener(this);
        wan1Tab.setOnClickListener(this);
        wan2Tab.setOnClickListener(this);
    }

    /**
     * Looks up the views that live for the whole screen and reads the dual-WAN feature flag.
     */
    @Override
    protected void onContentViewReady(View view) {
        wanTypeItem = findViewById(R.id.dtiv_cloud_wan_settings_type);
        typeContainer = findViewById(R.id.layout_cloud_wan_settings_type);
        loadingView = findViewById(R.id.lv_cloud_wan_settings_loading_action);
        errorView = findViewById(R.id.eta_cloud_wan_settings_error);
        wanPortContainer = findViewById(R.id.cloud_wan_port_container);
        wanPortItem = findViewById(R.id.dtiv_cloud_wan_port);
        wanPortTipsView = findViewById(R.id.dtiv_cloud_wan_port_tips);
        doubleWanSupported = routerComm.isFeatureSupported(39);
        // The port selector container appears only when feature 39 is supported and feature 37 is
        // not; refreshWanStatus fills it under the same condition.
        if (doubleWanSupported && !routerComm.isFeatureSupported(37)) {
            wanPortContainer.setVisibility(View.VISIBLE);
        }

        doubleWanTabs = findViewById(R.id.cl_double_wan_tabs);
        wan1Tab = findViewById(R.id.cl_tab_wan1);
        wan2Tab = findViewById(R.id.cl_tab_wan2);
    }

    @Override
    protected void onSetupFinished() {
        // Starts a full load and shows the loading view; this method is rerun by the error view
        // and after the type list returns, so each step below must tolerate being repeated.
        loadingView.startLoading(this);
        RouterComm comm = MainApplication.getRouterComm();
        boolean isMwan = false;
        // relaySupported becomes true if any sys_mode entry is 1 or 2; for example a list [0, 2]
        // sets it, while [0] leaves it as it was, since nothing here sets it back to false.
        int count = comm.getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, "sys_mode", 0);
        for (int i = 0; i < count; i++) {
            if (routerComm.getSlpIntValueAt("function", ConfigKeys.moduleSpecName, "sys_mode", 0, i).getIntValue() == 1 // 有线中继
                    || routerComm.getSlpIntValueAt("function", ConfigKeys.moduleSpecName, "sys_mode", 0, i).getIntValue()//WDS中继
                    == 2) {
                relaySupported = true;
            }
        }
        if (relaySupported) {
            // Runs alongside the WAN load below; its callback releases the request lock and then
            // loads the relay panels or normal WAN status depending on the router's current mode.
            loadSysMode();
        }

        RouterDevice routerDevice = MainApplication.deviceManager.getCurrentDevice();
        if (routerDevice != null) {
            RouterCapabilities routerState = routerDevice.routerState;
            // Multi-WAN needs the device's components loaded and containing "mwan"; with no
            // current device isMwan stays false.
            if (routerState.componentsLoaded &&//判断是否是多wan设备
                    routerState.components.size() > 0 &&
                    routerDevice.routerState.components.contains("mwan")) {
                isMwan = true;
            }
        }
        mwanSupported = isMwan;
        // Multi-WAN devices first sync dual-WAN state with a visible dialog; WanSyncTask calls
        // refreshWanStatus itself because updateWait is true, so it is not called directly on this
        // path.
        if (mwanSupported) {
            startWanSync(true);
            loadPortManageInfo();
        } else {
            refreshWanStatus();
        }
    }

    /**
     * 获取端口管理信息
     */
    private void loadPortManageInfo() {
        // Local login posts to the router IP with the local access token in the path; cloud login
        // replaces the address with a cloud endpoint carrying the cloud token.
        String sdkTokenStr = "http://" + routerComm.getSlpRouterIP() + "/stok=" + PreferenceHelper.getRouterAccessToken() + "/ds";
        if (MainApplication.isCloudLogin()) {
            sdkTokenStr = "https://cloud-gateway.example/?token=" + PreferenceHelper.getCloudAccessToken();
        }
        final String sdkToken = sdkTokenStr;

        OkHttpClient client = OkHttpClientProvider.getOkHttpClient();
        // Derives a client from the shared one with 5000 ms connect and read timeouts; newBuilder
        // keeps the shared client's connection pool and interceptors.
        OkHttpClient newClient = client.newBuilder().connectTimeout(5000, TimeUnit.MILLISECONDS)
                .readTimeout(5000, TimeUnit.MILLISECONDS).build();

        // The body is {"method":"get","port_manage":{"table":"dev_info"}}; under cloud login it
        // becomes the requestData of a passthrough call addressed by the current deviceId. If
        // building the JSON throws, params stays empty and an empty body is posted.
        String params = "";
        try {
            JSONObject portManageObject = new JSONObject();

            JSONObject portManageParams = new JSONObject();
            portManageParams.put("table", "dev_info");

            portManageObject.put("method", "get");
            portManageObject.put("port_manage", portManageParams);

            params = portManageObject.toString();
            if (MainApplication.isCloudLogin()) {
                JSONObject cloudParams = new JSONObject();
                cloudParams.put("method", "passthrough");
                JSONObject cloudParamsObject = new JSONObject();
                cloudParamsObject.put("deviceId", MainApplication.deviceManager.getCurrentDevice().deviceId);
                cloudParamsObject.put("requestData", portManageObject);
                cloudParams.put("params", cloudParamsObject);
                params = cloudParams.toString();
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        RequestBody rsb = RequestBody.create(
                MediaType.parse("application/json;charset=utf-8"),
                params
        );
        Request request = new Request.Builder().url(sdkToken).post(rsb).build();
        Call call = newClient.newCall(request);
        // Asynchronous: the callbacks run on an OkHttp worker thread, not the UI thread. A failure
        // is only logged, leaving phyPortCount, powerOnRight, hasCustomPort and wanSfpType as they
        // were.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.info("onFailure");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                LogUtil.verbose("onResponse: " + result);

                try {
                    JSONObject rspObject = new JSONObject(result);
                    // A non-zero error_code leaves every field untouched. The cloud reply nests
                    // the payload under result.responseData, while the local reply carries
                    // port_manage at its top level.
                    if (rspObject.getInt("error_code") == 0) {
                        JSONObject portManageObject;
                        if (MainApplication.isCloudLogin()) {
                            portManageObject = rspObject.getJSONObject("result").getJSONObject("responseData")
                                    .getJSONObject("port_manage");
                        } else {
                            portManageObject = rspObject.getJSONObject("port_manage");
                        }
                        // dev_info is taken as a string and parsed by Gson into a list of device
                        // entries through the TypeToken below.
                        String strDevInfo = portManageObject.getString("dev_info");

                        Type devInfoType = new TypeToken<ArrayList<PortManageDevInfoBean>>() {
                        }.getType();
                        ArrayList<PortManageDevInfoBean> devInfoList = new Gson().fromJson(strDevInfo, devInfoType);

                        // Reset before the scan so that a router whose ports all have the lan role
                        // reports false.
                        hasCustomPort = false;
                        for (PortManageDevInfoBean devInfoBean : devInfoList) {
                            // Only an entry with cap "1" supplies the physical port count and the
                            // power-jack side used to mirror port numbers in the start*Settings
                            // methods.
                            if (devInfoBean.cap.equals("1")) {//物理接口信息
                                phyPortCount = Integer.parseInt(devInfoBean.phy_num);

                                powerOnRight = "right".equalsIgnoreCase(devInfoBean.power_pos);//电源在右边
                            }

                            // Any port of any entry whose role is not lan marks a custom port. For
                            // cap "1" SFP ports, role wan1 gives 0, wan2 gives 1 and anything else
                            // -1; with several SFP ports the last one visited decides.
                            for (PortManagePhyInfoBean phyInfoBean : devInfoBean.phy_info) {
                                if (!phyInfoBean.role.equalsIgnoreCase("lan")) {
                                    hasCustomPort = true;
                                }

                                if (devInfoBean.cap.equals("1")) {
                                    if (phyInfoBean.type.equalsIgnoreCase("SFP")) {
                                        if (phyInfoBean.role.equalsIgnoreCase("wan1")) {
                                            wanSfpType = 0;
                                        } else if (phyInfoBean.role.equalsIgnoreCase("wan2")) {
                                            wanSfpType = 1;
                                        } else {
                                            wanSfpType = -1;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * One refresh round for normal WAN status: a combined query on the executor, then on the UI
     * thread the beans are stored and message 2 is posted. The lock is released at the end, except
     * on the error path described in the existing comment.
     */
    private void loadWanStatus() {
        boolean wanCheck1 = routerComm.isFeatureSupported(19);
        boolean wanCheck2 = routerComm.isFeatureSupported(20);
        final int mode;
        // Maps features 19 and 20 to a query mode: 19 wins over 20 and gives 2, 20 alone gives 3,
        // neither gives 1; initLayout uses the same mapping.
        if (wanCheck1) {
            mode = 2;
        } else if (wanCheck2) {
            mode = 3;
        } else {
            mode = 1;
        }
        Runnable loadTask = new Runnable() {
            @Override
            public void run() {
                // wanIndex is read on the worker when the task runs, so a tab switch before that
                // changes which WAN is queried.
                final int result = RouterSettingsApi.queryWdsStatusByType(mode, wanIndex == 1);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            protocol = RouterSettingsApi.getProtocolConfig();
                            wan1Status = RouterSettingsApi.getWanStatus();
                            wan2Status = RouterSettingsApi.getWanStatus2();
                            // && binds tighter than ||, so each band counts only when its read has
                            // no error and its enable is 1; any one of wlan_wds_2g, wlan_wds_5g,
                            // wlan_wds_5g_1 or wlan_wds_5g_4 makes WDS active.
                            boolean isWdsOpen = routerComm.getSlpIntValue("wireless", "wlan_wds_2g", "enable").getErrorCode() >= 0 &&
                                    routerComm.getSlpIntValue("wireless", "wlan_wds_2g", "enable").getIntValue() == 1 ||
                                    routerComm.getSlpIntValue("wireless", "wlan_wds_5g", "enable").getErrorCode() >= 0 &&
                                            routerComm.getSlpIntValue("wireless", "wlan_wds_5g", "enable").getIntValue() == 1 ||
                                    routerComm.getSlpIntValue("wireless", "wlan_wds_5g_1", "enable").getErrorCode() >= 0 &&
                                            routerComm.getSlpIntValue("wireless", "wlan_wds_5g_1", "enable").getIntValue() == 1 ||
                                    routerComm.getSlpIntValue("wireless", "wlan_wds_5g_4", "enable").getErrorCode() >= 0 &&
                                            routerComm.getSlpIntValue("wireless", "wlan_wds_5g_4", "enable").getIntValue() == 1;
                            RouterNetSettingsActivity.this.wdsRelayActive = isWdsOpen;
                            // Message 2 rebuilds the panel from the new beans and decides whether
                            // the controls stay enabled.
                            uiHandler.sendEmptyMessage(2);
                        } else if (result != -1) {
                            ErrorCodeRsp errorCodeRsp = new ErrorCodeRsp();
                            errorCodeRsp.error_code = result;
                            if (AppUtil.handleRspError(activity, errorCodeRsp)) {
                                // When handleRspError returns true, the lock is taken again
                                // and the return below skips releaseRequestLock. Every later
                                // RefreshTask tick then returns early, so periodic refresh stops.
                                acquireRequestLock();
                            } else {
                                releaseRequestLock();
                            }
                            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(result));
                            return;
                        }
                        releaseRequestLock();
                    }
                });
            }
        };
        SingleThreadPool.getExecutor().execute(loadTask);
    }

    /**
     * Reads system/sys_mode and routes the round: 1 loads wired-extender status, 2 loads WDS relay
     * data, and any other value loads normal status through loadWanStatus.
     */
    private void loadSysMode() {
        Runnable loadTask = new Runnable() {
            @Override
            public void run() {
                final int result = RouterSettingsApi.querySysMode();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Released first, before any follow-up query; a mode 0 round then releases
                        // again in loadWanStatus, while the relay paths leave the lock free.
                        releaseRequestLock();
                        if (result == 0) {
                            sysMode = routerComm.getSlpIntValue("system", "sys_mode", "mode")
                                    .getIntValue();
                            if (sysMode == 1) {//0路由模式，1有线中继，2是WDS中继
                                applyWiredRelayMode();
                            } else if (sysMode == 2) {
                                applyWdsRelayMode();
                            } else {
                                loadWanStatus();
                            }
                        } else {
                            // On failure only the dialog and toast appear, and no panel is built
                            // in this round.
                            MainApplication.showCustomDialog(activity, result);
                            ToastUtil.showToast(CommonUtils.getErrorMessage(result));
                        }
                    }
                });
            }
        };
        SingleThreadPool.getExecutor().execute(loadTask);
    }

    /**
     * Reads the automatic WAN-port detection switch and labels the detect item auto or fixed. A -1
     * result shows a dialog whose confirm reruns this same task.
     */
    private void checkWanPortDetect() {
        // Both dialogs are created on the calling thread; the worker shows and dismisses the
        // loading one through runOnUiThread.
        final ProcessDialog dialog = ViewUtils.showLoadingDialog(activity, null);
        final SingleInstanceDialog autoDialog = ViewUtils.createTwoButtonDialog(activity);
        Runnable loadTask = new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
                final int result = RouterSettingsApi.queryWanPortDetectConfig();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (result == 0) {
                            wanPortDetectEnabled = routerComm
                                    .getSlpIntValue("wan_port_detect", "config", "enable").getIntValue();
                            // Looked up on the whole activity because the item sits inside
                            // whichever panel was last added; it is null when no added panel
                            // contains it.
                            wanPortDetectItem = (findViewById(R.id.dtiv_cloud_wan_settings_pppoe_wan));
                            if (wanPortDetectItem != null) {
                                wanPortDetectItem.setRightText(wanPortDetectEnabled == 1 ? R.string.setting_wan_port_detect_auto : R.string.setting_wan_port_detect_fixed);
                            }
                        } else if (result == -1) {
                            autoDialog.show();
                        } else {
                            MainApplication.showCustomDialog(activity, result);
                            ToastUtil.showToast(CommonUtils.getErrorMessage(result));
                        }
                    }
                });
            }
        };
        autoDialog.setConfirmAction(loadTask);
        SingleThreadPool.getExecutor().execute(loadTask);
    }

    /**
     * Retries left for waitForWanIp; decremented by retryRunnable on a pool thread and reset to 10
     * whenever polling ends, either way.
     */
    private int refreshCountdown = 10;

    /**
     * Runs on the Timer thread. If the previous round still holds the lock the tick is skipped, so
     * slow replies never stack up. startWanSync(false) creates no dialog off the main thread and
     * does not trigger an extra refreshWanStatus.
     */
    private class RefreshTask extends TimerTask {

        @Override
        public void run() {
            if (!acquireRequestLock()){
                return;
            }
            if(mwanSupported) {
                startWanSync(false);
            }

            // Relay-capable routers go through loadSysMode so that a change of system mode is
            // picked up on every round.
            if (relaySupported) {
                loadSysMode();
            } else {
                loadWanStatus();
            }
        }
    }

    /**
     * Shared across waitForWanIp retries: created only when null and cleared when polling ends, so
     * one dialog covers the whole poll.
     */
    ProcessDialog progressDialog = null;
    /**
     * Sleeps 1 s on a pool thread, uses up one retry and posts message 3 with arg1 1, which calls
     * waitForWanIp again; an interrupt only prints the stack trace.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(1000);
                refreshCountdown--;
                Message msg = new Message();
                msg.what = 3;
                msg.arg1 = 1;
                uiHandler.sendMessage(msg);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Polls the selected WAN after a renew until it reports an address. Worked count:
     * refreshCountdown starts at 10 and each empty or failed reply with a count above 0 retries
     * and decrements, so up to 10 retries follow the first query before the 11th empty reply gives
     * up.
     */
    private void waitForWanIp() {
        if (progressDialog == null) {
            // Callers are on the UI thread, so runOnUiThread runs this at once and the dialog
            // exists before the query returns.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog = ProcessDialog.create(RouterNetSettingsActivity.this);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            });
        }
        // Shown on a -1 result; its confirm reruns reconnetTask.
        final SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(activity);
        Runnable reconnetTask = new Runnable() {
            @Override
            public void run() {
                final int result = RouterSettingsApi.queryProtocolWanStatusByFlag(wanIndex == 1);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = 0;
                        if (result == 0) {
                            String key;
                            // WAN2's address is read under wan_status_2 and WAN1's under
                            // wan_status, matching the flag sent to the query.
                            if (wanIndex == 1) {
                                key = "wan_status_2";
                            } else {
                                key = "wan_status";
                            }

                            String ip = AppUtil.intToIp(routerComm.getSlpIntValue("network", key, "ipaddr").getIntValue());
                            if (ip == null || ip.equals("0.0.0.0") || ip.equals("")) {
                                if (refreshCountdown > 0) {
                                    LazyCachedThreadPool.getExecutor().execute(retryRunnable);
                                } else {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                    refreshCountdown = 10;
                                    // Giving up on an empty IP sends message 4, which shows the
                                    // renew-failed toast and disables the refresh button.
                                    msg.what = 4;
                                    uiHandler.sendMessage(msg);
                                }
                                return;
                            }

                            progressDialog.dismiss();
                            progressDialog = null;
                            refreshCountdown = 10;

                            // All cached beans are refreshed so that message 0 rebuilds the panel
                            // with the new address.
                            protocol = RouterSettingsApi.getProtocolConfig();
                            wan1Status = RouterSettingsApi.getWanStatus();
                            wan2Status = RouterSettingsApi.getWanStatus2();
                            msg.arg1 = 0;
                            uiHandler.sendMessage(msg);
                        } else if (result == -1) {
                            dialog.show();
                        } else {
                            // Other error codes retry the same way; after the last retry message 0
                            // with arg1 1 shows the error view with the code's message text.
                            if (refreshCountdown > 0) {
                                LazyCachedThreadPool.getExecutor().execute(retryRunnable);
                            } else {
                                progressDialog.dismiss();
                                progressDialog = null;
                                refreshCountdown = 10;
                                msg.arg1 = 1;
                                msg.obj = CommonUtils.getErrorMessage(result);
                                uiHandler.sendMessage(msg);
                            }
                        }
                    }
                });
            }
        };
        dialog.setConfirmAction(reconnetTask);
        SingleThreadPool.getExecutor().execute(reconnetTask);
    }

    /**
     * Full status load: picks a query by doubleWanOpen, stores protocol and both statuses, posts
     * message 0 to rebuild the panel or show the error view, then updates the detect item and the
     * port selector.
     */
    final void refreshWanStatus() {
        final SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(activity);
        Runnable loadTask = new Runnable() {
            @Override
            public void run() {
                // doubleWanOpen true uses queryProtocolAndWanStatus, otherwise
                // queryProtocolAndWanStatusAll; the flag is as fresh as the last WanSyncTask.
                final int result = doubleWanOpen ? RouterSettingsApi.queryProtocolAndWanStatus() : RouterSettingsApi
                        .queryProtocolAndWanStatusAll();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            Message msg = new Message();
                            msg.what = 0;
                            protocol = RouterSettingsApi.getProtocolConfig();
                            wan1Status = RouterSettingsApi.getWanStatus();
                            wan2Status = RouterSettingsApi.getWanStatus2();
                            msg.arg1 = 0;
                            uiHandler.sendMessage(msg);

                            // Feature 37 routers refresh the detect item; dual-WAN routers without
                            // it show the selected port and a tip naming the others instead.
                            if (routerComm.isFeatureSupported(37)) {//自动检测功能
                                checkWanPortDetect();
                            }
                            if (doubleWanSupported && !routerComm.isFeatureSupported(37)) {//双wan，但是不支持自动检测功能
                                // selectedWanPort comes from the current WAN's protocol bean and
                                // is compared in onPortSelected to skip a switch to the same port.
                                RouterProtocolWanBean wanBean = wanIndex == 0 ? protocol.wan : protocol.wan2;
                                selectedWanPort = wanBean.wan_port;
                                wanPortItem.setRightText(wanPortMap.getPorts().get(selectedWanPort));

                                // Joins the display names of all other ports with 、 in map
                                // iteration order; for example ports 1→A, 2→B, 3→C with port 1
                                // selected give "B、C".
                                String otherPortDisplay = "";
                                for (String port : wanPortMap.getPorts().keySet()) {
                                    if (!port.equals(selectedWanPort)) {
                                        otherPortDisplay += otherPortDisplay == "" ? wanPortMap.getPorts().get(port) : "、" + wanPortMap.getPorts().get(port);
                                    }
                                }
                                wanPortTipsView.setText("此时" + otherPortDisplay + "作为LAN1口");
                            }
                        } else {
                            // On failure message 0 carries arg1 1 and the error text, so the error
                            // view is shown and the loading view stops.
                            MainApplication.showCustomDialog(activity, result);
                            Message msg = new Message();
                            msg.what = 0;
                            msg.arg1 = 1;
                            msg.obj = CommonUtils.getErrorMessage(result);
                            uiHandler.sendMessage(msg);
                        }
                    }
                });
            }
        };
        dialog.setConfirmAction(loadTask);
        SingleThreadPool.getExecutor().execute(loadTask);
    }

    /**
     * Second step for sysMode 2: fetches WDS status for deviceType, then checkRelayStatus loads
     * LAN DHCP-client status and posts message 2.
     */
    private void applyWanRelayMode() {
        Runnable wanTask = new Runnable() {
            @Override
            public void run() {
                final int result = RouterSettingsApi.queryWlanWdsStatus(deviceType);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            checkRelayStatus();
                        } else {
                            MainApplication.showCustomDialog(activity, result);
                            ToastUtil.showToast(CommonUtils.getErrorMessage(result));
                        }
                    }
                });
            }
        };
        SingleThreadPool.getExecutor().execute(wanTask);
    }

    /**
     * First step for sysMode 2: fetches WDS configuration for deviceType and chains into
     * applyWanRelayMode; each step stops with a dialog and toast on failure.
     */
    private void applyWdsRelayMode() {
        Runnable wanTask = new Runnable() {
            @Override
            public void run() {
                final int result = RouterSettingsApi.queryWlanWdsByMode(deviceType);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            applyWanRelayMode();
                        } else {
                            MainApplication.showCustomDialog(activity, result);
                            ToastUtil.showToast(CommonUtils.getErrorMessage(result));
                        }
                    }
                });
            }
        };
        SingleThreadPool.getExecutor().execute(wanTask);
    }

    /**
     * The sysMode 1 path: fetches wired extender status and chains into checkRelayStatus;
     * updateWiredRelayView later reads wired_extender/status/state and lan_dhcpc_status.
     */
    private void applyWiredRelayMode() {
        Runnable wanTask = new Runnable() {
            @Override
            public void run() {
                final int result = RouterSettingsApi.queryWiredExtenderStatus();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            checkRelayStatus();
                        } else {
                            MainApplication.showCustomDialog(activity, result);
                            ToastUtil.showToast(CommonUtils.getErrorMessage(result));
                        }
                    }
                });
            }
        };
        SingleThreadPool.getExecutor().execute(wanTask);
    }

    private void showDhcpView() {
        // Callers clear typeContainer first, in resetWanView or message 1, so each show method
        // adds one panel to an empty container.
        wanTypeItem.setRightText(R.string.wan_settings_dhcp);
        if (dhcpView == null) {
            dhcpView = View.inflate(context, R.layout.activity_cloud_wan_settings_dhcp, null);
            // The refresh-IP button is disabled on inflate under cloud login; updateDhcpView
            // evaluates it again on every update.
            if (MainApplication.isCloudLogin()) {
                dhcpView.findViewById(R.id.btn_cloud_wan_settings_refrsh_ip).setEnabled(false);
            }
        }
        currentView = dhcpView;
        typeContainer.addView(currentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Looked up after addView so the detect item inside the new panel is found by the
        // activity-wide search.
        wanPortDetectItem = (findViewById(R.id.dtiv_cloud_wan_settings_pppoe_wan));
        updateDhcpView();
    }

    private void showLteView() {
        // The LTE panel is used for proto 3; unlike the other WAN panels it does not look up the
        // detect item.
        wanTypeItem.setRightText(R.string.wan_settings_lte);
        if (lteView == null) {
            lteView = View.inflate(context, R.layout.activity_cloud_wan_settings_lte, null);
        }
        currentView = lteView;
        typeContainer.addView(currentView);
        updateLteView();
    }

    private void showPppoeView() {
        wanTypeItem.setRightText(R.string.wan_settings_pppoe);
        if (pppoeView == null) {
            pppoeView = View.inflate(context, R.layout.activity_cloud_wan_settings_pppoe, null);
            // Both scrollbars of the PPPoE scroll view are turned off once, when the panel is
            // first inflated.
            ScrollView sv = pppoeView.findViewById(R.id.cloud_wan_settings_pppoe_scroll_view);
            sv.setVerticalScrollBarEnabled(false);
            sv.setHorizontalScrollBarEnabled(false);
            if (MainApplication.isCloudLogin()) {
                pppoeView.findViewById(R.id.btn_cloud_wan_settings_pppoe_connet).setEnabled(false);
            }
        }
        currentView = pppoeView;
        typeContainer.addView(currentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        wanPortDetectItem = (findViewById(R.id.dtiv_cloud_wan_settings_pppoe_wan));
        updatePppoeView();

        updatePppoeConnectButton();
        // Credentials come from the protocol config of the selected WAN, pppoe for WAN1 and pppoe2
        // for WAN2, not from live status.
        RouterProtocolPppoeBean pppoeBean = wanIndex == 0 ? protocol.pppoe : protocol.pppoe2;
        ((TextView) pppoeView.findViewById(R.id.tv_cloud_wan_settings_pppoe_account))
                .setText(String.format(getString(R.string.ppoe_account_colon), pppoeBean.username));
        ((TextView) pppoeView.findViewById(R.id.tv_cloud_wan_settings_pppoe_pwd))
                .setText(String.format(getString(R.string.ppoe_password_colon), pppoeBean.password));
    }

    private void showStaticView() {
        wanTypeItem.setRightText(R.string.wan_settings_static);
        if (staticView == null) {
            staticView = View.inflate(context, R.layout.activity_cloud_wan_settings_static, null);
        }
        currentView = staticView;
        typeContainer.addView(currentView);
        wanPortDetectItem = (findViewById(R.id.dtiv_cloud_wan_settings_pppoe_wan));
        updateStaticView();
    }

    /**
     * resetWdsStatusView also registers the other-router button with onClick each time this panel
     * is built.
     */
    private void showWdsRelayView() {
        wanTypeItem.setRightText(R.string.wan_settings_wds_relay);
        if (wdsRelayView == null) {
            wdsRelayView = View.inflate(context, R.layout.activity_cloud_wan_settings_wds_relay,
                    null);
        }
        currentView = wdsRelayView;
        typeContainer.addView(currentView);
        resetWdsStatusView();
    }

    private void showWiredRelayView() {
        wanTypeItem.setRightText(R.string.wan_settings_wired_relay);
        if (wiredRelayView == null) {
            wiredRelayView = View.inflate(context, R.layout.activity_cloud_wan_settings_wired_relay,
                    null);
        }
        currentView = wiredRelayView;
        typeContainer.addView(currentView);
        updateWiredRelayView();
    }

    /**
     * Test-and-set on requestIdle under the activity's monitor, shared with releaseRequestLock;
     * only one caller gets true until the flag is released again.
     */
    private synchronized boolean acquireRequestLock() {
        if (requestIdle) {
            requestIdle = false;
            return true;
        }
        return false;
    }

    /**
     * Opens the DHCP editor with the cached protocol and WAN context under request code 1;
     * onActivityResult stores the protocol it returns. Detect extras are added only with feature
     * 37, and the fixed port only on dual-WAN-capable routers.
     */
    private void startDhcpSettings() {
        Intent intent = new Intent(this, RouterNetSettingsDhcpActivity.class);
        intent.putExtra("protocol", protocol);
        intent.putExtra("wanIndex", wanIndex);
        intent.putExtra("wanSFPType", wanSfpType);
        intent.putExtra("isDoubleWanOpen", doubleWanOpen);
        if (routerComm.isFeatureSupported(37)) {//自动检测功能
            intent.putExtra("wan_port_detect_enable", routerComm.getSlpIntValue("wan_port_detect", "config", "enable").getIntValue());
            if (doubleWanSupported) {
                int fixWanPort = routerComm.getSlpIntValue("wan_port_detect", "config", "fix_wan_port").getIntValue();
                // Dual WAN open uses this WAN's own value from WanSyncTask; otherwise the
                // router-wide fix_wan_port read just above is kept.
                fixWanPort = doubleWanOpen ? wanIndex == 0 ? wan1FixWanPort : wan2FixWanPort : fixWanPort;
                // Multi-WAN routers with the power jack on the right number ports from the other
                // end: phyPortCount 5 and fixWanPort 1 give 5 - 1 - 1 = 3.
                fixWanPort = mwanSupported && powerOnRight ? phyPortCount - fixWanPort - 1 : fixWanPort;
                intent.putExtra("fix_wan_port", fixWanPort);
            }
        }
        startActivityForResult(intent, 1);
    }

    /**
     * Same extras as the DHCP editor, for the PPPoE editor under request code 3; the fixed port is
     * mirrored the same way.
     */
    private void startPppoeSettings() {
        Intent intent = new Intent(this, RouterNetSettingsPppoeActivity.class);
        intent.putExtra("protocol", protocol);
        intent.putExtra("wanIndex", wanIndex);
        intent.putExtra("wanSFPType", wanSfpType);
        intent.putExtra("isDoubleWanOpen", doubleWanOpen);
        if (routerComm.isFeatureSupported(37)) {//自动检测功能
            intent.putExtra("wan_port_detect_enable", routerComm.getSlpIntValue("wan_port_detect", "config", "enable").getIntValue());
            if (doubleWanSupported) {
                int fixWanPort = routerComm.getSlpIntValue("wan_port_detect", "config", "fix_wan_port").getIntValue();
                fixWanPort = doubleWanOpen ? wanIndex == 0 ? wan1FixWanPort : wan2FixWanPort : fixWanPort;
                fixWanPort = mwanSupported && powerOnRight ? phyPortCount - fixWanPort - 1 : fixWanPort;
                intent.putExtra("fix_wan_port", fixWanPort);
            }
        }
        startActivityForResult(intent, 3);
    }

    /**
     * Same extras again, for the static IP editor under request code 2, so onActivityResult treats
     * requests 1 to 3 alike.
     */
    private void startStaticSettings() {
        Intent intent = new Intent(this, RouterNetSettingsStaticActivity.class);
        intent.putExtra("protocol", protocol);
        intent.putExtra("wanIndex", wanIndex);
        intent.putExtra("wanSFPType", wanSfpType);
        intent.putExtra("isDoubleWanOpen", doubleWanOpen);
        if (routerComm.isFeatureSupported(37)) {//自动检测功能
            intent.putExtra("wan_port_detect_enable", routerComm.getSlpIntValue("wan_port_detect", "config", "enable").getIntValue());
            if (doubleWanSupported) {
                int fixWanPort = routerComm.getSlpIntValue("wan_port_detect", "config", "fix_wan_port").getIntValue();
                fixWanPort = doubleWanOpen ? wanIndex == 0 ? wan1FixWanPort : wan2FixWanPort : fixWanPort;
                fixWanPort = mwanSupported && powerOnRight ? phyPortCount - fixWanPort - 1 : fixWanPort;
                intent.putExtra("fix_wan_port", fixWanPort);
            }
        }
        startActivityForResult(intent, 2);
    }

    /**
     * 刷新dhcp
     **/
    private void updateDhcpView() {
        // Shows live DHCP data only when the WAN is on DHCP (proto 0); the address fields stay
        // blank unless phy_status and link_status are both 1.
        if (dhcpView != null) {
            CloudWanStatusBean cloudWanStatusBean = wanIndex == 0 ? wan1Status : wan2Status;
            Button refreshBtn = dhcpView.findViewById(R.id.btn_cloud_wan_settings_refrsh_ip);
            TextImageViewItem dhcpOptionIv = dhcpView.findViewById(R.id.tiv_cloud_wan_settings_dhcp_option);
            String linkStatusString = "", ip = "", netmask = "", gateway = "", pridns = "", snddns = "";
            if (cloudWanStatusBean.proto == 0) {
                linkStatusString = getLinkStatusText(cloudWanStatusBean.phy_status, cloudWanStatusBean.link_status, cloudWanStatusBean.error_code);
                if (cloudWanStatusBean.phy_status == 1 && cloudWanStatusBean.link_status == 1) {
                    gateway = AppUtil.intToIp(cloudWanStatusBean.gateway);
                    ip = AppUtil.intToIp(cloudWanStatusBean.ipaddr);
                    netmask = AppUtil.intToIp(cloudWanStatusBean.netmask);
                    pridns = AppUtil.intToIp(cloudWanStatusBean.pri_dns);
                    snddns = AppUtil.intToIp(cloudWanStatusBean.snd_dns);
                }
                // Refresh IP needs WDS off, local login and a non-zero address; for example ipaddr
                // 0 disables it even while the link is up.
                refreshBtn.setEnabled(!wdsRelayActive && !MainApplication.isCloudLogin());
                if (cloudWanStatusBean.ipaddr == 0 || "".equals(AppUtil.intToIp(cloudWanStatusBean.ipaddr)) ||
                        "0.0.0.0".equals(AppUtil.intToIp(cloudWanStatusBean.ipaddr))) {
                    refreshBtn.setEnabled(false);
                }
                // While WDS is active the option item stays usable only on relay-capable routers.
                dhcpOptionIv.setEnabled(!wdsRelayActive || relaySupported);
            } else {
                refreshBtn.setEnabled(false);
                dhcpOptionIv.setEnabled(false);
            }

            ((TextView) dhcpView.findViewById(R.id.tv_cloud_wan_settings_dhcp_link_status)).setText(linkStatusString);
            ((TextView) dhcpView.findViewById(R.id.tv_cloud_wan_settings_dhcp_link_status)).setTextColor(ContextCompat.getColor(context, cloudWanStatusBean.error_code == 0 ? R.color.color_dialog_normal : R.color.color_setting_err));
            ((TextView) dhcpView.findViewById(R.id.tv_cloud_wan_settings_dhcp_gateway)).setText(String.format(getString(R.string.gate_way_colon), gateway));
            ((TextView) dhcpView.findViewById(R.id.tv_cloud_wan_settings_dhcp_ip)).setText(String.format(getString(R.string.ip_with_address), ip));
            ((TextView) dhcpView.findViewById(R.id.tv_cloud_wan_settings_dhcp_netmask)).setText(String.format(getString(R.string.net_mask_colon), netmask));
            ((TextView) dhcpView.findViewById(R.id.tv_cloud_wan_settings_dhcp_pri_dns)).setText(String.format(getString(R.string.ppoe_1st_dns_colon), pridns));
            ((TextView) dhcpView.findViewById(R.id.tv_cloud_wan_settings_dhcp_snd_dns)).setText(String.format(getString(R.string.ppoe_2nd_dns_colon), snddns));

            // The WAN-port row is visible only with feature 37, more than one switch port and dual
            // WAN closed; the PPPoE and static panels use the same rule.
            int portNumber = routerComm.getSlpIntValue("function", ConfigKeys.moduleSpecName, "switch_port_num").getIntValue();
            dhcpView.findViewById(R.id.layout_wan).setVisibility(routerComm.isFeatureSupported(37) && portNumber > 1 && !doubleWanOpen ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Created with the looper of the thread that builds the activity, the main thread, and ignores
     * messages once the activity is finishing. Codes: 0 status result, 1 rebuild by wanType, 2
     * relay and WDS check, 3 IP retry, 4 renew failure.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (RouterNetSettingsActivity.this.isFinishing()) {
                return false;
            }
            switch (msg.what) {
                case 0://上下网状态信息
                    // arg1 0 means the beans were refreshed; any other value carries an error
                    // string in obj for the error view.
                    if (msg.arg1 == 0) {
                        resetWanView();
                        if (MainApplication.isCloudLogin()) {
                            if (wanPortDetectItem != null) {
                                wanPortDetectItem.setEnabled(false);
                            }
                        }
                    } else {
                        errorView.showErrorMessage(RouterNetSettingsActivity.this, msg.obj
                                .toString());
                        errorView.show();
                    }
                    // Stopping the loading view here also lets onBackPressed close the screen
                    // again.
                    loadingView.stopLoading();
                    break;
                case 1://上网方式
                    // Rebuilds only the DHCP, PPPoE and static panels; any other wanType leaves
                    // the container empty.
                    typeContainer.removeAllViews();
                    switch (wanType) {
                        case PPPOE:
                            showPppoeView();
                            break;
                        case DHCP:
                            showDhcpView();
                            break;
                        case STATIC:
                            showStaticView();
                            break;
                        default:
                            break;
                    }
                    break;
                case 2://WDS中继，判断当前上网设置页是否可点击
                    resetWanView();
                    // Controls are re-enabled when WDS is off or the router is in a relay mode,
                    // but only for local login. Cloud login, or WDS active in router mode, falls
                    // through to the lock-down below.
                    if (!wdsRelayActive || sysMode != 0) {
                        if (!MainApplication.isCloudLogin()) {
                            wanTypeItem.setEnabled(true);
                            getRightButton().setEnabled(true);
                            if (wanPortDetectItem != null) {
                                wanPortDetectItem.setEnabled(true);
                            }
                            break;
                        }
                    }
                    // Stops periodic refresh; onResume creates a new timer the next time the
                    // screen resumes.
                    if (refreshTimer != null) {
                        refreshTimer.cancel();
                        refreshTimer = null;
                    }
                    getRightButton().setEnabled(false);

                    // The info dialog appears once, and only when WDS is off, which on this path
                    // means the cloud-login case.
                    if (!wdsTipShown && !wdsRelayActive) {
                        if (wanPortDetectItem != null) {
                            wanPortDetectItem.setEnabled(false);
                        }
                        wanTypeItem.setEnabled(false);
                        showInfoDialog(getString(R.string.wan_settings_just_show));
                        wdsTipShown = true;
                    }
                    break;
                case 3://重试获取wan口ip
                    // Only retryRunnable sends code 3, always with arg1 1, so every such message
                    // starts one more poll.
                    if (msg.arg1 == 1) {
                        waitForWanIp();
                    }
                    break;
                case 4:
                    ToastUtil.showErrorToast(R.string.wan_settings_dhcp_renew_fail);
                    Button refreshBtn = dhcpView.findViewById(R.id.btn_cloud_wan_settings_refrsh_ip);
                    refreshBtn.setEnabled(false);
                    break;
            }
            return false;
        }
    });


    /**
     * Restarts the periodic refresh, so the first round after a tab switch comes 1 s later instead
     * of when the old schedule was due. Nothing is scheduled while the screen is not resumed.
     */
    private void prepareRefresh() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = new Timer();
            refreshTimer.schedule(new RefreshTask(), 1000L, AppUtil.getRefreshInterval());
        }
    }

    /**
     * Called on a tab switch before resetWanView; the tabs are shown only with dual WAN open in
     * router mode.
     */
    final void refreshTabs() {
        prepareRefresh();
        doubleWanTabs.setVisibility(doubleWanOpen && sysMode == 0 ? View.VISIBLE : View.GONE);
        wan1Tab.setSelected(wanIndex == 0);
        wan2Tab.setSelected(wanIndex == 1);
    }

    /**
     * Fills the LTE panel from the selected WAN's status. The link text comes from the generic
     * mapping and is then replaced for codes 19, 20 and 21, which the generic mapping would
     * instead append in brackets.
     */
    private void updateLteView() {
        if (lteView != null) {
            CloudWanStatusBean cloudWanStatusBean = wanIndex == 0 ? wan1Status : wan2Status;
            TextView linkStatus = lteView.findViewById(R.id.tv_cloud_wan_settings_lte_link_status);
            TextView ip = lteView.findViewById(R.id.tv_cloud_wan_settings_lte_ip);
            TextView pri_dns = lteView.findViewById(R.id.tv_cloud_wan_settings_lte_pri_dns);
            TextView snd_dns = lteView.findViewById(R.id.tv_cloud_wan_settings_lte_snd_dns);
            Button connectBtn = lteView.findViewById(R.id.btn_cloud_wan_settings_lte_connect);
            DoubleTextImageViewItem addressItem = lteView.findViewById(R.id.dtiv_cloud_wan_settings_lte_option);

            String linkStatusString = getLinkStatusText(cloudWanStatusBean.phy_status, cloudWanStatusBean.link_status, cloudWanStatusBean.error_code);

            if (cloudWanStatusBean.error_code == 19) {
                linkStatusString = getString(R.string.wan_link_code_lte_normal);
            } else if (cloudWanStatusBean.error_code == 20) {
                linkStatusString = getString(R.string.wan_link_code_flow_restrict);
            } else if (cloudWanStatusBean.error_code == 21) {
                linkStatusString = getString(R.string.wan_link_code_no_sim);
            }

            // Red for every code except 0 and 19, so the LTE normal code keeps the normal color.
            linkStatus.setTextColor(ContextCompat.getColor(context, cloudWanStatusBean.error_code != 0 && cloudWanStatusBean.error_code != 19 ? R.color.color_setting_err : R.color.color_dialog_normal));
            linkStatus.setText(linkStatusString);
            ip.setText(String.format(getString(R.string.ppoe_ip_colon), AppUtil.intToIp(cloudWanStatusBean.ipaddr)));
            pri_dns.setText(String.format(getString(R.string.ppoe_1st_dns_colon), AppUtil.intToIp(cloudWanStatusBean.pri_dns)));
            snd_dns.setText(String.format(getString(R.string.ppoe_2nd_dns_colon), AppUtil.intToIp(cloudWanStatusBean.snd_dns)));

            // Connecting also needs WDS off, local login and a SIM present (code 21 means none).
            connectBtn.setEnabled(!wdsRelayActive && !MainApplication.isCloudLogin()
                    && cloudWanStatusBean.error_code != 21);//无sim卡时不可连接
            addressItem.setEnabled(!wdsRelayActive || relaySupported);
        }
    }

    /**
     * Labels the connect button from link_status: 0 and 2 offer connect, 1 and 3 offer disconnect,
     * which matches what togglePppoeConnection does on the next tap. Posted to the UI thread so it
     * may be called from any thread.
     */
    private void updatePppoeConnectButton() {
        if (pppoeView == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Button btn = pppoeView.findViewById(R.id.btn_cloud_wan_settings_pppoe_connet);
                CloudWanStatusBean cloudWanStatusBean = wanIndex == 0 ? wan1Status : wan2Status;

                if (cloudWanStatusBean.proto == 2) {
                    switch (cloudWanStatusBean.link_status) {
                        case 0:
                            btn.setText(R.string.wan_settings_conn);
                            break;
                        case 1:
                            btn.setText(R.string.wan_settings_conn_dis);
                            break;
                        case 2:
                            btn.setText(R.string.wan_settings_conn);
                            break;
                        case 3:
                            btn.setText(R.string.wan_settings_conn_dis);
                            break;
                        default:
                            break;
                    }
                    // Enablement changes only on the proto 2 path; for other protocols only the
                    // label is reset.
                    if (wdsRelayActive || MainApplication.isCloudLogin()) {
                        btn.setEnabled(false);
                    } else {
                        btn.setEnabled(true);
                    }
                } else {
                    btn.setText(R.string.wan_settings_conn);
                }
            }
        });
    }

    /**
     * 刷新pppoe
     **/
    private void updatePppoeView() {
        // Fills the PPPoE panel for the selected WAN; address fields and online time stay blank
        // unless both phy_status and link_status are 1.
        if (pppoeView != null) {
            CloudWanStatusBean cloudWanStatusBean = wanIndex == 0 ? wan1Status : wan2Status;
            TextImageViewItem pppoeOptionIv = pppoeView.findViewById(R.id.tiv_cloud_wan_settings_pppoe_option);

            String linkStatusString = "", ip = "", pri_dns = "", snd_dns = "", online_time = "";
            if (cloudWanStatusBean.proto == 2) {
                linkStatusString = getLinkStatusText(cloudWanStatusBean.phy_status, cloudWanStatusBean.link_status, cloudWanStatusBean.error_code);
                if (cloudWanStatusBean.phy_status == 1 && cloudWanStatusBean.link_status == 1) {
                    ip = AppUtil.intToIp(cloudWanStatusBean.ipaddr);
                    pri_dns = AppUtil.intToIp(cloudWanStatusBean.pri_dns);
                    snd_dns = AppUtil.intToIp(cloudWanStatusBean.snd_dns);
                    // up_time is formatted through CommonUtils.formatDuration for the online-time
                    // line.
                    online_time = CommonUtils.formatDuration(cloudWanStatusBean.up_time);
                }
                pppoeOptionIv.setEnabled(!wdsRelayActive || relaySupported);
            } else {
                pppoeOptionIv.setEnabled(false);
            }
            // Account and password are taken from the protocol config rather than live status, so
            // an editor result stored by onActivityResult shows here.
            RouterProtocolPppoeBean pppoeBean = wanIndex == 0 ? protocol.pppoe : protocol.pppoe2;

            ((TextView) pppoeView.findViewById(R.id.tv_cloud_wan_settings_pppoe_link_status)).setText(linkStatusString);
            ((TextView) pppoeView.findViewById(R.id.tv_cloud_wan_settings_pppoe_link_status)).setTextColor(ContextCompat.getColor(context, cloudWanStatusBean.error_code == 0 ? R.color.color_dialog_normal : R.color.color_setting_err));
            ((TextView) pppoeView.findViewById(R.id.tv_cloud_wan_settings_pppoe_account)).setText(String.format(getString(R.string.ppoe_account_colon), pppoeBean.username));
            ((TextView) pppoeView.findViewById(R.id.tv_cloud_wan_settings_pppoe_pwd)).setText(String.format(getString(R.string.ppoe_password_colon), pppoeBean.password));
            ((TextView) pppoeView.findViewById(R.id.tv_cloud_wan_settings_pppoe_ip)).setText(String.format(getString(R.string.ppoe_ip_colon), ip));
            ((TextView) pppoeView.findViewById(R.id.tv_cloud_wan_settings_pppoe_pri_dns)).setText(String.format(getString(R.string.ppoe_1st_dns_colon), pri_dns));
            ((TextView) pppoeView.findViewById(R.id.tv_cloud_wan_settings_pppoe_snd_dns)).setText(String.format(getString(R.string.ppoe_2nd_dns_colon), snd_dns));
            ((TextView) pppoeView.findViewById(R.id.tv_cloud_wan_settings_pppoe_online_time)).setText(String.format(getString(R.string.ppoe_online_duration_colon), online_time));

            int portNumber = routerComm.getSlpIntValue("function", ConfigKeys.moduleSpecName, "switch_port_num").getIntValue();
            pppoeView.findViewById(R.id.layout_wan).setVisibility(routerComm.isFeatureSupported(37) && portNumber > 1 && !doubleWanOpen ? View.VISIBLE : View.GONE);
            updatePppoeConnectButton();
        }
    }

    /**
     * Drops every cached panel so the show call inflates a fresh one and fills it from the current
     * beans; used after each status load and on each tab switch.
     */
    private void resetWanView() {
        typeContainer.removeAllViews();
        dhcpView = null;
        pppoeView = null;
        staticView = null;
        wiredRelayView = null;
        wdsRelayView = null;
        CloudWanStatusBean cloudWanStatusBean = wanIndex == 0 ? wan1Status : wan2Status;

        // Router mode, or a router without relay support, picks by the WAN's proto: 0 DHCP, 1
        // static, 2 PPPoE, 3 LTE; any other value leaves the container empty and wanType
        // unchanged.
        if (!relaySupported || sysMode == 0) {//0路由模式，1有线中继，2是WDS中继
            if (cloudWanStatusBean.proto == 0) {
                wanType = WanType.DHCP;
                showDhcpView();
            } else if (cloudWanStatusBean.proto == 1) {
                wanType = WanType.STATIC;
                showStaticView();
            } else if (cloudWanStatusBean.proto == 2) {
                wanType = WanType.PPPOE;
                showPppoeView();
            } else if (cloudWanStatusBean.proto == 3) {
                wanType = WanType.MONET;
                showLteView();
            }
        } else if (sysMode == 1) {
            wanType = WanType.WIRED_RELAY;
            showWiredRelayView();
        } else if (sysMode == 2) {
            wanType = WanType.WDS_RELAY;
            showWdsRelayView();
        }

        // The detect item was just looked up by the show method; its label follows the last value
        // read in checkWanPortDetect.
        if (wanPortDetectItem != null) {
            wanPortDetectItem.setRightText(wanPortDetectEnabled == 1 ? R.string.setting_wan_port_detect_auto : R.string
                    .setting_wan_port_detect_fixed);
        }

        doubleWanTabs.setVisibility(doubleWanOpen && sysMode == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 刷新static
     **/
    private void updateStaticView() {
        // Shows the configured static values from the protocol bean for the selected WAN, not live
        // status; only the link text comes from the status bean, and the option item is enabled
        // only when proto is 1.
        if (staticView != null) {
            CloudWanStatusBean cloudWanStatusBean = wanIndex == 0 ? wan1Status : wan2Status;

            RouterProtocolStaticBean staticIpBean = wanIndex == 0 ? protocol.static_ip : protocol.static_ip2;

            ((TextView) staticView.findViewById(R.id.tv_cloud_wan_settings_dhcp_link_status)).setText(getLinkStatusText(cloudWanStatusBean.phy_status, cloudWanStatusBean.link_status, cloudWanStatusBean.error_code));
            ((TextView) staticView.findViewById(R.id.tv_cloud_wan_settings_dhcp_link_status)).setTextColor(ContextCompat.getColor(context, cloudWanStatusBean.error_code == 0 ? R.color.color_dialog_normal : R.color.color_setting_err));
            ((TextView) staticView.findViewById(R.id.tv_cloud_wan_settings_static_gateway)).setText(String.format(getString(R.string.gate_way_colon), AppUtil.intToIp(staticIpBean.gateway)));
            ((TextView) staticView.findViewById(R.id.tv_cloud_wan_settings_static_ip)).setText(String.format(getString(R.string.ppoe_ip_colon), AppUtil.intToIp(staticIpBean.ipaddr)));
            ((TextView) staticView.findViewById(R.id.tv_cloud_wan_settings_static_netmask)).setText(String.format(getString(R.string.net_mask_colon), AppUtil.intToIp(staticIpBean.netmask)));
            ((TextView) staticView.findViewById(R.id.tv_cloud_wan_settings_static_pri_dns)).setText(String.format(getString(R.string.ppoe_1st_dns_colon), AppUtil.intToIp(staticIpBean.pri_dns)));
            ((TextView) staticView.findViewById(R.id.tv_cloud_wan_settings_static_snd_dns)).setText(String.format(getString(R.string.ppoe_2nd_dns_colon), AppUtil.intToIp(staticIpBean.snd_dns)));
            staticView.findViewById(R.id.tiv_cloud_wan_settings_static_option).setEnabled(cloudWanStatusBean.proto == 1);

            int portNumber = routerComm.getSlpIntValue("function", ConfigKeys.moduleSpecName, "switch_port_num").getIntValue();
            staticView.findViewById(R.id.layout_wan).setVisibility(routerComm.isFeatureSupported(37) && portNumber > 1 && !doubleWanOpen ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * @param phyStatus  物理状态，1是连接成功，0是连接失败
     * @param linkStatus 连接状态，0是未连接，1是已连接，2、3是连接中
     */
    private String getLinkStatusText(int phyStatus, int linkStatus, int errorCode) {
        // In relay modes any non-zero phyStatus counts as physically up, because wired state and
        // WDS band status are passed in here. Worked case: sysMode 2, phyStatus 3, linkStatus 1,
        // errorCode 5 gives the up text followed by the code 5 text in brackets.
        String res;
        if (phyStatus == 1 || sysMode == 1 && phyStatus != 0 //sysMode  0路由模式，1有线中继，2是WDS中继
                || sysMode == 2 && phyStatus != 0) {
            switch (linkStatus) {
                case 0:
                    res = CommonUtils.getStringSafe(R.string.wan_link_status_down);
                    // Codes 0, 11 and 13 add no suffix; any other code is looked up, which for
                    // code 10 also opens the IP conflict dialog.
                    if (errorCode != 0 && errorCode != 11 && errorCode != 13) {
                        res += "(" + getWanLinkCodeText(errorCode) + ")";
                    }
                    break;
                case 1:
                    res = CommonUtils.getStringSafe(R.string.wan_link_status_up);
                    if (errorCode != 0 && errorCode != 11 && errorCode != 13) {
                        res += "(" + getWanLinkCodeText(errorCode) + ")";
                    }
                    break;
                case 2:
                    res = CommonUtils.getStringSafe(R.string.wan_link_status_linking_up);
                    break;
                case 3:
                    res = CommonUtils.getStringSafe(R.string.wan_link_status_linking_down);
                    break;
                // An unknown link status falls back to the physical-up text.
                default:
                    res = CommonUtils.getStringSafe(R.string.wan_phy_status_up);
                    break;
            }
        } else {
            res = CommonUtils.getStringSafe(R.string.wan_phy_status_down);
        }
        return res;
    }

    /**
     * 保存静态ip配置项
     *
     * @param ip
     * @param netmask
     * @param gateway
     * @param pri_dns
     * @param sec_dns
     */
    private void saveStaticWanConfig(final int ip, final int netmask, final int gateway, final int pri_dns, final int sec_dns) {
        // Addresses arrive as ints in the form AppUtil.intToIp reads. The loading dialog is shown
        // from the worker through runOnUiThread; success shows the result dialog, and -1 offers a
        // retry that reruns configTask.
        final ProcessDialog dialog = ViewUtils.showLoadingDialog(activity, CommonUtils.getStringSafe(R.string.wan_settings_static_doing));
        final SingleInstanceDialog confirmDialog;
        SingleInstanceDialog d2;
        confirmDialog = d2 = ViewUtils.createTwoButtonDialog(activity);
        Runnable configTask = new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
                final int result = RouterSettingsApi.setStaticWanConfig(ip, netmask, gateway, pri_dns, sec_dns, wanIndex == 1);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (result == 0) {
                            showToast(getString(R.string.action_result_right));
                        } else if (result == -1) {
                            confirmDialog.show();
                        } else {
                            MainApplication.showCustomDialog(activity, result);
                            ToastUtil.showToast(CommonUtils.getErrorMessage(result));
                        }
                    }
                });
            }
        };
        d2.setConfirmAction(configTask);
        SingleThreadPool.getExecutor().execute(configTask);
    }

    /**
     * Fills the WDS relay panel from WDS configuration, per-band WDS status and lan_dhcpc_status
     * values read from routerComm on the UI thread.
     */
    private void resetWdsStatusView() {
        if (wdsRelayView != null) {
            TextView wdsStatusTxt = wdsRelayView
                    .findViewById(R.id.tv_cloud_wan_settings_wds_relay_link_status);
            TextView linkStatusTxt = wdsRelayView
                    .findViewById(R.id.tv_cloud_wan_settings_wds_relay_status);
            TextView wifiListTxt = wdsRelayView
                    .findViewById(R.id.tv_cloud_wan_settings_wds_relay_font_route);
            TextView ipTxt = wdsRelayView
                    .findViewById(R.id.tv_cloud_wan_settings_wds_relay_ip);
            TextView priDnsTxt = wdsRelayView
                    .findViewById(R.id.tv_cloud_wan_settings_wds_relay_pri_dns);
            TextView sndDnsTxt = wdsRelayView
                    .findViewById(R.id.tv_cloud_wan_settings_wds_relay_snd_dns);
            TextView durationTxt = wdsRelayView
                    .findViewById(R.id.tvi_cloud_wan_settings_wds_relay_duration);

            TextView wdsOtherRouterBtn = wdsRelayView
                    .findViewById(R.id.btn_cloud_wan_settings_wds_relay_other_router);
            wdsOtherRouterBtn.setOnClickListener(this);

            wlansWds = RouterSettingsApi.getWlansWdsConfig();

            // One status per WDS band key: wlan_wds_2g, wlan_wds_5g, wlan_wds_5g_1 and
            // wlan_wds_5g_4, in that order.
            List<Integer> statusList = new ArrayList<>();
            statusList.add(routerComm.getSlpIntValue("wireless", "wlan_wds_2g_status", "status")
                    .getIntValue());
            statusList.add(routerComm.getSlpIntValue("wireless", "wlan_wds_5g_status", "status")
                    .getIntValue());
            statusList.add(routerComm.getSlpIntValue("wireless", "wlan_wds_5g_1_status", "status")
                    .getIntValue());
            statusList.add(routerComm.getSlpIntValue("wireless", "wlan_wds_5g_4_status", "status")
                    .getIntValue());
            int statue2g = routerComm.getSlpIntValue("wireless", "wlan_wds_2g_status", "status")
                    .getIntValue();

            int linkStatus = routerComm
                    .getSlpIntValue("network", "lan_dhcpc_status", "link_status")
                    .getIntValue();
            int duration = routerComm.getSlpIntValue("network", "lan_dhcpc_status", "up_time")
                    .getIntValue();
            int errorCode = routerComm
                    .getSlpIntValue("network", "lan_dhcpc_status", "error_code").getIntValue();
            String ip = AppUtil.intToIp(routerComm
                    .getSlpIntValue("network", "lan_dhcpc_status", "ipaddr").getIntValue());

            String priDns = AppUtil.intToIp(routerComm
                    .getSlpIntValue("network", "lan_dhcpc_status", "pri_dns").getIntValue());
            String sndDns = AppUtil.intToIp(routerComm
                    .getSlpIntValue("network", "lan_dhcpc_status", "snd_dns").getIntValue());

            // 任一频段在中继中或中继成功时，按物理连接正常显示
            boolean isWdsStatusSuccess = false;
            boolean isWdsStatusRelaying = false;
            // A 1 in any band marks relaying and a 2 marks success; either forces the physical
            // status passed to getLinkStatusText to 1. For example [0, 2, 0, 0] gives success with
            // statue2g set to 1.
            if (statusList.contains(1)) {
                isWdsStatusRelaying = true;
                statue2g = 1;
            }

            if (statusList.contains(2)) {
                isWdsStatusSuccess = true;
                statue2g = 1;
            }

            // Only a success, not relaying, clears the pending refresh flag on the router.
            if (isWdsStatusSuccess) {
                if (relayRefreshPending) {
                    resetRelayPending();
                }
            }

            // Joins the non-empty SSIDs in band order and drops duplicates: "A", "A", "", "B"
            // gives "A,B" once the trailing comma is cut below.
            String wdsSSid = "";
            List<String> sSids = new ArrayList<>();
            //有效SSID
            if (!TextUtils.isEmpty(wlansWds.wlanWds2g.ssid)) {
                sSids.add(wlansWds.wlanWds2g.ssid);
                wdsSSid += wlansWds.wlanWds2g.ssid + ",";
            }
            if (!TextUtils.isEmpty(wlansWds.wlanWds5g.ssid)) {
                //如果过滤后该SSID还在,则加入
                if (!sSids.contains(wlansWds.wlanWds5g.ssid)) {
                    sSids.add(wlansWds.wlanWds5g.ssid);
                    wdsSSid += wlansWds.wlanWds5g.ssid + ",";
                }
            }
            if (!TextUtils.isEmpty(wlansWds.wlanWds5g1.ssid)) {
                //如果过滤后该SSID还在,则加入
                if (!sSids.contains(wlansWds.wlanWds5g1.ssid)) {
                    sSids.add(wlansWds.wlanWds5g1.ssid);
                    wdsSSid += wlansWds.wlanWds5g1.ssid + ",";
                }
            }
            if (!TextUtils.isEmpty(wlansWds.wlanWds5g4.ssid)) {
                //如果过滤后该SSID还在,则加入
                if (!sSids.contains(wlansWds.wlanWds5g4.ssid)) {
                    sSids.add(wlansWds.wlanWds5g4.ssid);
                    wdsSSid += wlansWds.wlanWds5g4.ssid + ",";
                }
            }
            if (wdsSSid.length() > 0) {
                wdsSSid = wdsSSid.substring(0, wdsSSid.length() - 1);
            }

            String statusText = getLinkStatusText(statue2g, linkStatus, errorCode);
            wdsStatusTxt.setText(statusText);
            wdsStatusTxt.setTextColor(ContextCompat.getColor(context, errorCode == 0 ? R.color.color_dialog_normal : R.color.color_setting_err));

            // Success outranks relaying, which outranks failure, when both codes appear across
            // bands.
            String status = isWdsStatusSuccess ? getString(R.string.wan_settings_relay_success)
                    : (isWdsStatusRelaying ? getString(R.string.wan_settings_relaying)
                    : getString(R.string.wan_settings_relay_fail));
            linkStatusTxt.setText(String
                    .format(getString(R.string.wan_settings_relay_status), status));

            wifiListTxt.setText(String
                    .format(getString(R.string.wan_settings_font_route), wdsSSid));
            ipTxt.setText(String
                    .format(getString(R.string.ppoe_ip_colon), ip));
            priDnsTxt.setText(String
                    .format(getString(R.string.ppoe_1st_dns_colon), priDns));
            sndDnsTxt.setText(String
                    .format(getString(R.string.ppoe_2nd_dns_colon), sndDns));
            durationTxt.setText(String
                    .format(getString(R.string.ppoe_online_duration_colon),
                            CommonUtils.formatDuration(duration)));
        }
    }

    /**
     * WanSyncTask's constructor runs on the caller's thread, so its dialog is created only when
     * updateWait is true, which is the UI-thread call from onSetupFinished.
     */
    private void startWanSync(boolean updateWait) {
        Runnable wanSyncTask = new WanSyncTask(this, updateWait);
        SingleThreadPool.getExecutor().execute(wanSyncTask);
    }

    /**
     * Passes wired_extender state as the physical status, so in sysMode 1 any non-zero state
     * counts as physically up; only state 3 reads as relay success and every other value as
     * relaying.
     */
    private void updateWiredRelayView() {
        if (wiredRelayView != null) {
            TextView wiredStatusTxt = wiredRelayView
                    .findViewById(R.id.tv_cloud_wan_settings_wired_relay_link_status);
            TextView linkStatusTxt = wiredRelayView
                    .findViewById(R.id.tv_cloud_wan_settings_wired_relay_status);
            TextView ipTxt = wiredRelayView
                    .findViewById(R.id.tv_cloud_wan_settings_wired_relay_ip);
            TextView netMaskTxt = wiredRelayView
                    .findViewById(R.id.tv_cloud_wan_settings_wired_relay_netmask);
            TextView gateWayTxt = wiredRelayView
                    .findViewById(R.id.tv_cloud_wan_settings_wired_relay_gateway);
            TextView priDnsTxt = wiredRelayView
                    .findViewById(R.id.tv_cloud_wan_settings_wired_relay_pri_dns);
            TextView sndDnsTxt = wiredRelayView
                    .findViewById(R.id.tv_cloud_wan_settings_wired_relay_snd_dns);
            TextView durationTxt = wiredRelayView
                    .findViewById(R.id.tvi_cloud_wan_settings_wired_relay_duration);

            int wiredState = routerComm.getSlpIntValue("wired_extender", "status", "state")
                    .getIntValue();

            int linkStatus = routerComm
                    .getSlpIntValue("network", "lan_dhcpc_status", "link_status")
                    .getIntValue();
            int duration = routerComm.getSlpIntValue("network", "lan_dhcpc_status", "up_time")
                    .getIntValue();
            int errorCode = routerComm
                    .getSlpIntValue("network", "lan_dhcpc_status", "error_code").getIntValue();
            String ip = AppUtil.intToIp(routerComm
                    .getSlpIntValue("network", "lan_dhcpc_status", "ipaddr").getIntValue());

            String gateWay = AppUtil.intToIp(routerComm
                    .getSlpIntValue("network", "lan_dhcpc_status", "gateway").getIntValue());
            String netmask = AppUtil.intToIp(routerComm
                    .getSlpIntValue("network", "lan_dhcpc_status", "netmask").getIntValue());
            String priDns = AppUtil.intToIp(routerComm
                    .getSlpIntValue("network", "lan_dhcpc_status", "pri_dns").getIntValue());
            String sndDns = AppUtil.intToIp(routerComm
                    .getSlpIntValue("network", "lan_dhcpc_status", "snd_dns").getIntValue());

            String statusText = getLinkStatusText(wiredState, linkStatus, errorCode);
            wiredStatusTxt.setText(statusText);
            wiredStatusTxt.setTextColor(ContextCompat.getColor(context, errorCode == 0 ? R.color.color_dialog_normal : R.color.color_setting_err));

            String status = wiredState == 3 ? getString(R.string.wan_settings_relay_success)
                    : getString(R.string.wan_settings_relaying);
            linkStatusTxt.setText(String
                    .format(getString(R.string.wan_settings_relay_status), status));

            ipTxt.setText(String
                    .format(getString(R.string.ppoe_ip_colon), ip));
            netMaskTxt.setText(String
                    .format(getString(R.string.net_mask_colon), netmask));
            gateWayTxt.setText(String
                    .format(getString(R.string.gateway_colon), gateWay));
            priDnsTxt.setText(String
                    .format(getString(R.string.ppoe_1st_dns_colon), priDns));
            sndDnsTxt.setText(String
                    .format(getString(R.string.ppoe_2nd_dns_colon), sndDns));
            durationTxt.setText(String
                    .format(getString(R.string.ppoe_online_duration_colon),
                            CommonUtils.formatDuration(duration)));
        }
    }

    /**
     * 释放当前ip
     */
    private void releaseWanIp() {
        // First step of an IP refresh: release the address, then renewWanIp on success, then
        // waitForWanIp polls until a new address appears.
        final ProcessDialog dialog = ViewUtils.showLoadingDialog(activity, CommonUtils.getStringSafe(R.string.wan_settings_give_up_ip_doing));
        final SingleInstanceDialog confirmDialog;
        SingleInstanceDialog d1;
        confirmDialog = d1 = ViewUtils.createTwoButtonDialog(activity);
        Runnable releaseTask = new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
                final int result = RouterSettingsApi.changeWanStatusRelease(wanIndex == 1);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // The loading dialog is dismissed before the renew starts, since
                        // renewWanIp creates its own.
                        if (result == 0) {
                            renewWanIp();
                        } else if (result == -1) {
                            confirmDialog.show();
                        } else {
                            MainApplication.showCustomDialog(activity, result);
                            ToastUtil
                                    .showErrorToast(CommonUtils.getErrorMessage(result));
                        }
                    }
                });
            }
        };
        d1.setConfirmAction(releaseTask);
        SingleThreadPool.getExecutor().execute(releaseTask);
    }


    /**
     * 重新获取ip
     */
    private void renewWanIp() {
        // Second step of the refresh; on success waitForWanIp takes over with its own progress
        // dialog for the whole poll.
        final ProcessDialog dialog = ViewUtils.showLoadingDialog(activity, CommonUtils.getStringSafe(R.string.wan_settings_refrsh_ip_doing));
        final SingleInstanceDialog confirmDialog;
        SingleInstanceDialog d1;
        confirmDialog = d1 = ViewUtils.createTwoButtonDialog(activity);
        Runnable releaseTask = new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
                final int result = RouterSettingsApi.changeWanStatusRenew(wanIndex == 1);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (result == 0) {
                            waitForWanIp();
                        } else if (result == -1) {
                            confirmDialog.show();
                        } else {
                            MainApplication.showCustomDialog(activity, result);
                            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(result));
                        }
                    }
                });
            }
        };
        d1.setConfirmAction(releaseTask);
        SingleThreadPool.getExecutor().execute(releaseTask);
    }

    //显示仅作展示框
    private void showInfoDialog(String info) {
        // A one-button warning whose "known" button only dismisses; it can also be cancelled with
        // back.
        final WarningDialog dialog = new WarningDialog(RouterNetSettingsActivity.this);
        dialog.setTitleText(info);
        dialog.setButtonMode(1);
        dialog.getMiddleButton().setText(R.string.dialog_known);
        dialog.setCancelable(true);
        dialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Synchronized with acquireRequestLock so the Timer thread sees the reset made by UI-thread
     * callbacks.
     */
    private synchronized void releaseRequestLock() {
        requestIdle = true;
    }

    /**
     * @param linkCode 链接状态位
     * @return 链接状态描述
     */
    private String getWanLinkCodeText(int linkCode) {
        // Maps a link error code to its text; code 13 and unknown codes give an empty string. Code
        // 10 also opens the IP conflict dialog, so merely building status text can show that
        // dialog.
        String linkCodeTxt = "";
        switch (linkCode) {
            case 0:
                linkCodeTxt = CommonUtils.getStringSafe(R.string.wan_link_code_normal);
                break;
            case 1:
                linkCodeTxt = CommonUtils.getStringSafe(R.string.wan_link_code_manual);
                break;
            case 2:
                linkCodeTxt = CommonUtils.getStringSafe(R.string.wan_link_code_unknown);
                break;
            case 3:
                linkCodeTxt = CommonUtils.getStringSafe(R.string.wan_link_code_deny);
                break;
            case 4:
                linkCodeTxt = CommonUtils.getStringSafe(R.string.wan_link_code_phydown);
                break;
            case 5:
                linkCodeTxt = CommonUtils.getStringSafe(R.string.wan_link_code_noecho);
                break;
            case 6:
                linkCodeTxt = CommonUtils.getStringSafe(R.string.wan_link_code_srvdown);
                break;
            case 7:
                linkCodeTxt = CommonUtils.getStringSafe(R.string.wan_link_code_opt_unsupport);
                break;
            case 8:
                linkCodeTxt = CommonUtils.getStringSafe(R.string.wan_link_code_auth_err);
                break;
            case 9:
                linkCodeTxt = CommonUtils.getStringSafe(R.string.wan_link_code_auth_unsupport);
                break;
            case 10:
                linkCodeTxt = CommonUtils.getStringSafe(R.string.wan_link_code_ip_conflict);
                showIpConflictDialog();
                break;
            case 11:
                linkCodeTxt = CommonUtils.getStringSafe(R.string.wan_link_code_inet_err);
                break;
            case 12:
                linkCodeTxt = CommonUtils.getStringSafe(R.string.wan_link_code_ip_release);
                break;
            case 14:
                linkCodeTxt = CommonUtils.getStringSafe(R.string.wan_link_code_ip_occupy);
                break;
            case 15:
                linkCodeTxt = CommonUtils.getStringSafe(R.string.wan_link_code_wan_ip_conflict);
                break;
            case 16:
                linkCodeTxt = CommonUtils.getStringSafe(R.string.wan_link_code_wan_ip_gateway_ip_conflict);
                break;
            case 17:
                linkCodeTxt = CommonUtils.getStringSafe(R.string.wan_link_code_wan_ip_dns_ip_conflict);
                break;
            case 18:
                linkCodeTxt = CommonUtils.getStringSafe(R.string.wan_link_code_gateway_ip_wan_ip_conflict);
                break;
            case 19:
                linkCodeTxt = CommonUtils.getStringSafe(R.string.wan_link_code_lte_normal);
                break;
            case 20:
                linkCodeTxt = CommonUtils.getStringSafe(R.string.wan_link_code_flow_restrict);
                break;
            case 21:
                linkCodeTxt = CommonUtils.getStringSafe(R.string.wan_link_code_no_sim);
                break;
            default:
                break;
        }
        return linkCodeTxt;
    }

    /**
     * Shows a RightResultDialog with the message, passing showThenRun a runnable that dismisses
     * it, with 3000 as the delay; callable from any thread.
     */
    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final RightResultDialog resultDialog = new RightResultDialog(context);
                resultDialog.getResultText().setText(message);
                resultDialog.showThenRun(3000, new Runnable() {
                    @Override
                    public void run() {
                        resultDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Shows the fixed success text in a RightResultDialog through showThenRun with 3000; callable
     * from any thread.
     */
    final void showSavedResult() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RightResultDialog resultDialog = new RightResultDialog(context);
                resultDialog.getResultText().setText(R.string.action_result_right);
                resultDialog.showThenRun(3000, new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        // Removing all messages drops pending retries and relay checks so none of them run against
        // this activity afterwards.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Cancelling here and recreating in onResume keeps refresh running only while the screen
        // is in the foreground.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        super.onPause();
    }

    @Override
    public void onRestart() {
        // Coming back from another screen rereads detection and the port layout, which those
        // screens may have changed; status itself comes back with the timer restarted in onResume.
        super.onRestart();
        if (routerComm.isFeatureSupported(37)) {
            checkWanPortDetect();
        }
        if (mwanSupported) {
            loadPortManageInfo();
        }
    }

    @Override
    protected void onResume() {
        // The first tick comes after 1 s, then every AppUtil.getRefreshInterval() ms; a timer is
        // created only when none exists, so a resume never doubles it.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTimer.schedule(new RefreshTask(), 1000L, AppUtil.getRefreshInterval());
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            // purge drops the cancelled tasks from the timer queue before the reference is let go.
            refreshTimer.purge();
            refreshTimer = null;
        }
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 is the type list: the screen reloads and, if the returned ordinal is DHCP, the
        // address is released and renewed. Requests 1 to 3 are the DHCP, static and PPPoE editors,
        // whose returned protocol replaces the cache until the next status load.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    onSetupFinished();
                    // The extra is a WanType ordinal; for example 1 maps to DHCP and starts
                    // releaseWanIp.
                    WanType type = WanType.values()[data.getIntExtra("protocol", -1)];
                    if (type == WanType.DHCP) {
                        releaseWanIp();
                    }
                    break;
                case 1:
                case 2:
                case 3:
                    protocol = (RouterProtocolBean) data.getSerializableExtra("protocol");
                    break;
            }
        }
    }

    /**
     * Dispatches panel clicks by view id: option items open the editors, the refresh-IP button
     * starts release and renew, the LTE items open the module screens and the detect item opens
     * the WAN detect screen.
     */
    public void jumpAction(View view) {
        Intent intentLte;
        switch (view.getId()) {
            case R.id.tiv_cloud_wan_settings_dhcp_option: //dhcp
                startDhcpSettings();
                break;
            case R.id.btn_cloud_wan_settings_refrsh_ip: //释放上级ip
                releaseWanIp();
                break;
            case R.id.dtiv_cloud_wan_settings_lte_module_update: //lte模块升级
                intentLte = new Intent(this, TPRctMonetActivity.class);
                // The same LTE screen is opened with entrance_type 1 from the module update item
                // and 0 from the connection-mode item.
                intentLte.putExtra("entrance_type", 1);
                startActivity(intentLte);
                break;
            case R.id.dtiv_cloud_wan_settings_lte_net_info: //查看lte信息
                intentLte = new Intent(this, RouterNetSettingsMonetInfoActivity.class);
                startActivity(intentLte);
                break;
            case R.id.tiv_cloud_wan_settings_pppoe_option: //pppoe
                startPppoeSettings();
                break;
            case R.id.dtiv_cloud_wan_settings_pppoe_wan: //自动检测wan口
                AppUtil.startActivity(RouterNetSettingsActivity.this, TPRctSettingWANActivity.class);
                break;
            case R.id.dtiv_cloud_wan_settings_lte_option: //点击连网方式进入列表
                intentLte = new Intent(this, TPRctMonetActivity.class);
                intentLte.putExtra("entrance_type", 0);
                startActivity(intentLte);
                break;
            case R.id.tiv_cloud_wan_settings_static_option: //静态ip
                startStaticSettings();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPortSelected(final String selectedPort) {
        // The loading and confirm dialogs are built before the same-port check.
        final ProcessDialog dialog = ViewUtils.showLoadingDialog(activity, "正在切换设置，请稍候...");
        final SingleInstanceDialog confirmDialog;
        confirmDialog = ViewUtils.createTwoButtonDialog(activity);
        // Picking the port already in use only closes the dialog and sends nothing.
        if (selectedPort.equals(selectedWanPort)) {
            portDialog.dismiss();
        } else {
            RouterProtocolWanBean wanBean = wanIndex == 0 ? protocol.wan : protocol.wan2;
            // Keeps the current rate index unless it is non-zero and the new port's rate text
            // lacks that rate's display name, in which case 0 is sent. For example wan_rate 2
            // whose display name is not found in the port's rate text gives rate 0, while wan_rate
            // 0 is always kept.
            int rate = wanBean.wan_rate;

            String display = wanRateMap.getPorts().get(selectedPort);
            String rateDisplay = wanRateEntity.getDisplayNameList().get(wanBean.wan_rate);
            if (wanBean.wan_rate != 0 && display.indexOf(rateDisplay) < 0) {
                rate = 0;
            }
            final int p = rate;
            Runnable configTask = new WanPortSwitchTask(this, dialog, selectedPort, p, confirmDialog);
            // Confirming the retry dialog reruns the same task with the same port and rate.
            confirmDialog.setConfirmAction(configTask);
            SingleThreadPool.getExecutor().execute(configTask);
        }
    }

    //lte
    public void renewMonet(View view) {
        // LTE reconnect: runs the proto6 status change on the executor with the loading dialog
        // shown and hidden through the base-class helpers; success reloads status through
        // loadWanStatus.
        final ProcessDialog dialog = ViewUtils.showLoadingDialog(activity, null);
        final SingleInstanceDialog singleInstanceDialog;
        singleInstanceDialog = ViewUtils.createTwoButtonDialog(activity);
        Runnable monetRestartTask = new Runnable() {
            @Override
            public void run() {
                showDialog(dialog);
                final int result = RouterSettingsApi.changeWanStatusProto6();
                dismissDialog(dialog);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            loadWanStatus();
                        } else if (result == -1) {
                            singleInstanceDialog.show();
                        } else {
                            MainApplication.showCustomDialog(activity, result);
                            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(result));
                        }
                    }
                });
            }
        };
        singleInstanceDialog.setConfirmAction(monetRestartTask);
        SingleThreadPool.getExecutor().execute(monetRestartTask);
    }


    /**
     * Entry for the PPPoE connect button; before reconnecting by type it checks that no WDS band
     * is enabled.
     */
    public void pppoeConnet(View view) {
        initLayout();
    }
    private void initLayout() {
        // Chooses the WDS check by features 19 and 20 with the same mapping as loadWanStatus: 19
        // gives mode 2 and the 2g and 5g check, 20 alone gives mode 3 and the 2g, 5g_1 and 5g_4
        // check, and neither gives the 2g-only check.
        boolean wdsTripleCheck = routerComm.isFeatureSupported(19);
        boolean wdsDualCheck = routerComm.isFeatureSupported(20);
        final int mode;
        if (wdsTripleCheck) {
            mode = 2;
        } else if (wdsDualCheck) {
            mode = 3;
        } else {
            mode = 1;
        }
        if (mode == 1) {
            applyWds2gRelay();
        } else if (mode == 2) {
            applyWdsDualRelay();
        } else {
            applyWdsTripleRelay();
        }
    }

    private void applyWdsDualRelay() {
        // Reconnects by the current type only when neither wlan_wds_2g nor wlan_wds_5g is enabled;
        // otherwise a toast says WDS is open. A -1 result offers a retry of this task.
        final ProcessDialog dialog = ViewUtils.showLoadingDialog(activity, null);
        final SingleInstanceDialog confirmDialog;
        confirmDialog = ViewUtils.createTwoButtonDialog(activity);
        Runnable applyTask = new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
                final int result = RouterSettingsApi.queryWlanWds2g5g();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        String err;
                        if (result == 0) {
                            // Each band counts only when its read succeeds and enable is 1, since
                            // && binds tighter than ||.
                            boolean isOpen = routerComm.getSlpIntValue("wireless", "wlan_wds_2g", "enable").getErrorCode() >= 0 &&
                                    routerComm.getSlpIntValue("wireless", "wlan_wds_2g", "enable").getIntValue() == 1 ||
                                    routerComm.getSlpIntValue("wireless", "wlan_wds_5g", "enable").getErrorCode() >= 0 &&
                                            routerComm.getSlpIntValue("wireless", "wlan_wds_5g", "enable").getIntValue() == 1;
                            if (!isOpen) {
                                applyCurrentWanType();
                                return;
                            }
                            err = CommonUtils.getStringSafe(R.string.wan_settings_wds_open);
                        } else {
                            if (result == -1) {
                                confirmDialog.show();
                                return;
                            }
                            MainApplication.showCustomDialog(activity, result);
                            err = CommonUtils.getErrorMessage(result);
                        }
                        ToastUtil.showErrorToast(err);
                    }
                });
            }
        };
        confirmDialog.setConfirmAction(applyTask);
        SingleThreadPool.getExecutor().execute(applyTask);
    }

    private void applyWdsTripleRelay() {
        // Same flow as the dual check but over wlan_wds_2g, wlan_wds_5g_1 and wlan_wds_5g_4; any
        // enabled band blocks the reconnect.
        final ProcessDialog dialog = ViewUtils.showLoadingDialog(activity, null);
        final SingleInstanceDialog confirmDialog;
        confirmDialog = ViewUtils.createTwoButtonDialog(activity);
        Runnable applyTask = new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
                final int result = RouterSettingsApi.queryWlanWds2g5g1And5g4();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        String err;
                        if (result == 0) {
                            boolean isOpen = routerComm.getSlpIntValue("wireless", "wlan_wds_2g", "enable")
                                    .getErrorCode() >= 0 &&
                                    routerComm.getSlpIntValue("wireless", "wlan_wds_2g", "enable").getIntValue() == 1 ||
                                    routerComm.getSlpIntValue("wireless", "wlan_wds_5g_1", "enable").getErrorCode() >= 0 &&
                                            routerComm.getSlpIntValue("wireless", "wlan_wds_5g_1", "enable").getIntValue() == 1 ||
                                    routerComm.getSlpIntValue("wireless", "wlan_wds_5g_4", "enable").getErrorCode() >= 0 &&
                                            routerComm.getSlpIntValue("wireless", "wlan_wds_5g_4", "enable").getIntValue() == 1;
                            if (!isOpen) {
                                applyCurrentWanType();
                                return;
                            }
                            err = CommonUtils.getStringSafe(R.string.wan_settings_wds_open);
                        } else {
                            if (result == -1) {
                                confirmDialog.show();
                                return;
                            }
                            MainApplication.showCustomDialog(activity, result);
                            err = CommonUtils.getErrorMessage(result);
                        }
                        ToastUtil.showErrorToast(err);
                    }
                });
            }
        };
        confirmDialog.setConfirmAction(applyTask);
        SingleThreadPool.getExecutor().execute(applyTask);
    }

    private void applyWds2gRelay() {
        // Same flow with wlan_wds_2g as the only band that can block the reconnect.
        final ProcessDialog dialog = ViewUtils.showLoadingDialog(activity, null);
        final SingleInstanceDialog confirmDialog;
        confirmDialog = ViewUtils.createTwoButtonDialog(activity);
        Runnable applyTask = new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
                final int result = RouterSettingsApi.queryWlanWds2g();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        String err;
                        if (result == 0) {
                            boolean isOpen = routerComm.getSlpIntValue("wireless", "wlan_wds_2g", "enable")
                                    .getErrorCode() >= 0 &&
                                    routerComm.getSlpIntValue("wireless", "wlan_wds_2g", "enable").getIntValue() == 1;
                            if (!isOpen) {
                                applyCurrentWanType();
                                return;
                            }
                            err = CommonUtils.getStringSafe(R.string.wan_settings_wds_open);
                        } else {
                            if (result == -1) {
                                confirmDialog.show();
                                return;
                            }
                            MainApplication.showCustomDialog(activity, result);
                            err = CommonUtils.getErrorMessage(result);
                        }
                        ToastUtil.showErrorToast(err);
                    }
                });
            }
        };
        confirmDialog.setConfirmAction(applyTask);
        SingleThreadPool.getExecutor().execute(applyTask);
    }

    /**
     * 按当前上网方式重新连接
     */
    private void applyCurrentWanType() {
        // Posted to the UI thread because the save methods create dialogs; callers are already
        // there, so it runs at once. LTE and relay types do nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (wanType) {
                    case PPPOE:
                        togglePppoeConnection();
                        break;
                    case STATIC: {
                        // Static reconnect writes back the saved static values of the selected
                        // WAN, unchanged.
                        RouterProtocolStaticBean staticIpBean = wanIndex == 0 ? protocol.static_ip : protocol.static_ip2;
                        saveStaticWanConfig(staticIpBean.ipaddr, staticIpBean.netmask, staticIpBean.gateway,
                                staticIpBean.pri_dns, staticIpBean.snd_dns);
                        break;
                    }
                    case DHCP:
                        saveDhcpConfig();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    //已连接或断开中时断开，未连接或连接中时重新拨号
    private void togglePppoeConnection() {
        // Only proto 2 with link 1 or 3 disconnects; link 0 or 2, or any non-PPPoE proto, saves
        // the credentials and dials, and any other link value returns without action.
        CloudWanStatusBean cloudWanStatusBean = wanIndex == 0 ? wan1Status : wan2Status;
        if (cloudWanStatusBean.proto == 2) {
            switch (cloudWanStatusBean.link_status) {
                case 0:
                case 2:
                    break;
                case 1:
                case 3:
                    disconnectPppoe();
                    return;
                default:
                    return;
            }
        }
        savePppoeConfig();
    }

    private void savePppoeConfig() {
        // Writes the cached username and password back for this WAN, then dialPppoe connects. The
        // credentials come from protocol, so a result returned by the PPPoE editor is what gets
        // written.
        final ProcessDialog dialog = ViewUtils.showLoadingDialog(activity, CommonUtils.getStringSafe(R.string.wan_settings_pppoe_doing));
        final SingleInstanceDialog confirmDialog;
        confirmDialog = ViewUtils.createTwoButtonDialog(activity);
        Runnable configTask = new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
                // Read on the worker thread when the task runs, so a later tab switch changes
                // which credentials are sent.
                RouterProtocolPppoeBean pppoeBean = wanIndex == 0 ? protocol.pppoe : protocol.pppoe2;
                final int result = RouterSettingsApi.setPppoeCredentials(pppoeBean.username, pppoeBean.password, wanIndex == 1);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (result == 0) {
                            dialPppoe();
                        } else if (result == -1) {
                            confirmDialog.show();
                        } else {
                            MainApplication.showCustomDialog(activity, result);
                            ToastUtil.showToast(CommonUtils.getErrorMessage(result));
                        }
                    }
                });
            }
        };
        confirmDialog.setConfirmAction(configTask);
        SingleThreadPool.getExecutor().execute(configTask);
    }

    private void saveDhcpConfig() {
        // Re-applies DHCP for the selected WAN; success shows the result dialog and -1 offers a
        // retry of the same task.
        final ProcessDialog dialog = ViewUtils.showLoadingDialog(activity, CommonUtils.getStringSafe(R.string.wan_settings_dhcp_doing));
        final SingleInstanceDialog confirmDialog;
        confirmDialog = ViewUtils.createTwoButtonDialog(activity);
        Runnable configTask = new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
                final int result = RouterSettingsApi.setWanTypeDhcpSimple(wanIndex == 1);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (result == 0) {
                            showToast(getString(R.string.action_result_right));
                        } else if (result == -1) {
                            confirmDialog.show();
                        } else {
                            MainApplication.showCustomDialog(activity, result);
                            ToastUtil.showToast(CommonUtils.getErrorMessage(result));
                        }
                    }
                });
            }
        };
        confirmDialog.setConfirmAction(configTask);
        SingleThreadPool.getExecutor().execute(configTask);
    }

    private void dialPppoe() {
        // Dials the selected WAN; an error shows the PPPoE failure string rather than the code's
        // own message.
        final ProcessDialog dialog = ViewUtils.showLoadingDialog(activity, CommonUtils.getStringSafe(R.string.wan_settings_pppoe_doing));
        final SingleInstanceDialog confirmDialog;
        confirmDialog = ViewUtils.createTwoButtonDialog(activity);
        Runnable configTask = new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
                final int result = RouterSettingsApi.changeWanStatusConnect(wanIndex == 1);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (result == 0) {
                            showToast(getString(R.string.action_result_right));
                        } else if (result == -1) {
                            confirmDialog.show();
                        } else {
                            MainApplication.showCustomDialog(activity, result);
                            ToastUtil.showToast(R.string.wan_settings_pppoe_did_fail);
                        }
                    }
                });
            }
        };
        confirmDialog.setConfirmAction(configTask);
        SingleThreadPool.getExecutor().execute(configTask);
    }

    private void disconnectPppoe() {
        // Disconnects the selected WAN; success shows the disconnect text in the result dialog.
        final ProcessDialog dialog = ViewUtils.showLoadingDialog(activity, CommonUtils.getStringSafe(R.string.wan_settings_pppoe_doing));
        final SingleInstanceDialog confirmDialog;
        confirmDialog = ViewUtils.createTwoButtonDialog(activity);
        Runnable configTask = new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
                final int result = RouterSettingsApi.changeWanStatusDisconnect(wanIndex == 1);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (result == 0) {
                            showToast(getString(R.string.wan_settings_disconnect));
                        } else if (result == -1) {
                            confirmDialog.show();
                        } else {
                            MainApplication.showCustomDialog(activity, result);
                            ToastUtil.showToast(R.string.wan_settings_pppoe_did_fail);
                        }
                    }
                });
            }
        };
        confirmDialog.setConfirmAction(configTask);
        SingleThreadPool.getExecutor().execute(configTask);
    }

    /**
     * 重置中继刷新标志
     */
    private void resetRelayPending() {
        // Clears the router-side refreshed flag. The local flag is cleared only when the router
        // accepts, so after a failure the next WDS success tries again.
        Runnable resetTask = new Runnable() {
            @Override
            public void run() {
                final int result = RouterSettingsApi.resetRelayRefreshed();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            relayRefreshPending = false;
                        } else {
                            MainApplication.showCustomDialog(activity, result);
                            ToastUtil.showToast(CommonUtils.getErrorMessage(result));
                        }
                    }
                });
            }
        };
        SingleThreadPool.getExecutor().execute(resetTask);
    }

    private void checkRelayStatus() {
        // Last step of both relay loaders: loads the LAN DHCP-client status read by the relay
        // panels, then message 2 rebuilds the screen.
        Runnable loadTask = new Runnable() {
            @Override
            public void run() {
                final int result = RouterSettingsApi.queryLanDhcpcStatus();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            uiHandler.sendEmptyMessage(2);
                        } else {
                            MainApplication.showCustomDialog(activity, result);
                            ToastUtil.showToast(CommonUtils.getErrorMessage(result));
                        }
                    }
                });
            }
        };
        SingleThreadPool.getExecutor().execute(loadTask);
    }

    private void showIpConflictDialog() {
        // Built once and reused, so repeated conflict codes show the same dialog. Confirming
        // dismisses it and calls AppUtil.restartInitAppType8 with this activity.
        if (ipConflictDialog == null) {
            ipConflictDialog = WarningDialog.create(this);
            ipConflictDialog.setContentText(R.string.wan_link_code_ip_conflict_tips);
            ipConflictDialog.getMiddleButton().setText(R.string.dialog_known);
            ipConflictDialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ipConflictDialog.dismiss();
                    AppUtil.restartInitAppType8(RouterNetSettingsActivity.this);
                }
            });
        }
        ipConflictDialog.show();
    }
    @Override
    public void onBackPressed() {
        // Back is ignored while the loading view runs, which lasts until message 0 stops it.
        if (loadingView == null || !loadingView.isLoading()) {
            this.finish();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_base_title_bar_left:
                onBackPressed();
                break;
            case R.id.eta_cloud_wan_settings_error: //点击错误请求处理
                // Reruns the whole load from onSetupFinished and hides the error view.
                onSetupFinished();
                errorView.hide();
                break;

            case R.id.cl_tab_wan1:// wan1
                // A tab switch redraws from the cached beans without a new query; the restarted
                // timer brings fresh data about 1 s later.
                wanIndex = 0;
                refreshTabs();
                resetWanView();
                break;

            case R.id.cl_tab_wan2:// wan2
                wanIndex = 1;
                refreshTabs();
                resetWanView();
                break;

            case R.id.dtiv_cloud_wan_settings_type: //上网方式列表
                // Blocked only when WDS is on and the router cannot relay.
                if (wdsRelayActive && !relaySupported) {
                    showInfoDialog(getString(R.string.wan_settings_wds_open));
                    break;
                }
                Intent intent = new Intent(RouterNetSettingsActivity.this, RouterNetSettingsTypeActivity.class);
                // The list receives the current type as an ordinal plus WAN, mode, detect and
                // custom-port context, and returns under request code 0.
                intent.putExtra("protocol", wanType.ordinal());
                intent.putExtra("wanIndex", wanIndex);
                intent.putExtra("sysMode", sysMode);
                intent.putExtra("wanPortDetect", 1 == wanPortDetectEnabled);
                intent.putExtra("hasCustomPort", hasCustomPort);
                startActivityForResult(intent, 0);
                break;

            case R.id.dtiv_cloud_wan_port:
                // Blocked while WDS is on in router mode.
                if (wdsRelayActive && sysMode == 0) {
                    showInfoDialog(getString(R.string.wan_settings_wds_open));
                    break;
                }
                // A new dialog is made each time with wanPortMap as its argument; any old one is
                // dismissed first.
                if (portDialog != null) {
                    portDialog.dismiss();
                    portDialog = null;
                }
                portDialog = new PortDialog();
                Bundle bundle = new Bundle();
                bundle.putSerializable("port", wanPortMap);
                portDialog.setArguments(bundle);
                portDialog.show(getFragmentManager(), "select_port_dialog_tag");
                break;
            case R.id.btn_cloud_wan_settings_wds_relay_other_router://转到管理其他设备页面
                Intent intentExtender = new Intent(this, TPRctWirelessRepeaterActivity.class);
                intentExtender.putExtra("entrance_type", 1);
                startActivity(intentExtender);
                break;
            default:
                break;
        }
    }
    /**
     * Set in onSetupFinished from the device components; it enables WanSyncTask, port-manage
     * loading and the mirrored fixed-port numbering.
     */
    private boolean mwanSupported;    //是否是平衡网关

    /**
     * Executor task for a port change; its retry dialog's confirm action is this same task, so a
     * retry re-sends the same port and rate.
     */
    private class WanPortSwitchTask implements Runnable {
        private final RouterNetSettingsActivity owner;
        private final ProcessDialog dialog;
        private final String port;
        private final int rate;
        private final SingleInstanceDialog confirmDialog;

        WanPortSwitchTask(RouterNetSettingsActivity owner, ProcessDialog dialog, String port, int rate,
                          SingleInstanceDialog confirmDialog) {
            this.owner = owner;
            this.dialog = dialog;
            this.port = port;
            this.rate = rate;
            this.confirmDialog = confirmDialog;
        }

        @Override
        public void run() {
            owner.showDialog(dialog);
            // wanIndex is read when the task runs, choosing which WAN's port and rate are set.
            final int result = RouterSettingsApi.setWanPortAndRate(port, rate, wanIndex == 1);
            owner.dismissDialog(dialog);
            owner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Success closes the port dialog, shows the saved result and reloads status so
                    // the selector and tip show the new port.
                    if (result == 0) {
                        if (portDialog != null) {
                            portDialog.dismiss();
                        }
                        showSavedResult();
                        refreshWanStatus();
                    } else if (result == -1) {
                        confirmDialog.show();
                    } else {
                        MainApplication.showCustomDialog(owner, result);
                        ToastUtil.showToast(CommonUtils.getErrorMessage(result));
                    }
                }
            });
        }
    }

    /**
     * Reads wan_sync/config/enable into doubleWanOpen and, when it is open, the per-WAN fixed
     * ports. hasDialog true (the initial load) also shows a dialog and then runs refreshWanStatus;
     * timer rounds pass false and only update these fields.
     */
    private class WanSyncTask implements Runnable {
        RouterNetSettingsActivity owner;
        boolean hasDialog;
        private final ProcessDialog startDialog;

        WanSyncTask(RouterNetSettingsActivity owner, boolean hasDialog) {
            this.owner = owner;
            this.hasDialog = hasDialog;
            // 对话框需在主线程创建，定时刷新时不显示
            this.startDialog = hasDialog ? ViewUtils.showLoadingDialog(owner, null) : null;
        }

        @Override
        public void run() {
            // The dialog is shown and dismissed from the worker through the base-class helpers.
            if (startDialog != null) {
                owner.showDialog(startDialog);
            }
            final int result = RouterSettingsApi.loadWanSync();
            if (startDialog != null) {
                owner.dismissDialog(startDialog);
            }
            owner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result == 0) {
                        doubleWanOpen = routerComm
                                .getSlpIntValue("wan_sync", "config", "enable").getIntValue() == 1;

                        if (doubleWanOpen) {
                            wan1FixWanPort = routerComm
                                    .getSlpIntValue("wan_port_detect", "config", "fix_wan_port_1")
                                    .getIntValue();
                            wan2FixWanPort = routerComm
                                    .getSlpIntValue("wan_port_detect", "config", "fix_wan_port_2")
                                    .getIntValue();
                        }
                        // Only the initial load continues into a full status load; timer rounds
                        // get status from loadWanStatus or loadSysMode instead.
                        if (hasDialog) {
                            refreshWanStatus();
                        }
                    } else if (result != -1) {
                        MainApplication.showCustomDialog(owner, result);
                        ToastUtil.showToast(CommonUtils.getErrorMessage(result));
                    }
                }
            });
        }
    }
}
