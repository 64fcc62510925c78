/*
 * Shows the user's cloud-bound devices plus locally discovered routers that are not yet bound, as
 * two lists of maps for CloudDeviceAdapter. loadData starts the loading view and calls
 * loadDevices, which makes a fresh latch with a count of 2 and submits the loader; it then starts
 * the push service. Background work reports back through helpers such as handleResponse,
 * showErrorMsg, showEmptyView and hideLoading, each of which posts a runnable to the UI thread.
 * rebuildList turns cloudDevices and discoveredDatagrams into deviceItems and unboundItems. The
 * adapter's listeners are attached only between onResume and onPause.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.adapter.CloudDeviceAdapter;
import com.jaltatia.cloudrouter.activity.adapter.OnDeviceItemListener;
import com.jaltatia.cloudrouter.activity.adapter.OnDeviceStatusListener;
import com.jaltatia.cloudrouter.activity.basesection.BaseSectionActivity;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.api.RouterDiscoverDatagram;
import com.jaltatia.cloudrouter.bean.CloudDeviceInfoBean;
import com.jaltatia.cloudrouter.entity.CloudDefaultRsp;
import com.jaltatia.cloudrouter.entity.ModuleSpecEntity;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.service.CloudMsgPushService;
import com.jaltatia.cloudrouter.service.MarketService;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.widget.ErrorTryAgain;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.widget.PullRefreshView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import com.jaltatia.cloudrouter.util.AppUtil;

public class CloudDeviceActivity extends BaseSectionActivity {
    PullRefreshView refreshView;
    RelativeLayout contentLayout;
    ListView deviceListView;
    CloudDeviceAdapter deviceAdapter;
    LinearLayout emptyView;
    LoadingView loadingView;

    /**
     * Created once in initData and handed to the adapter, so rebuildList clears and refills them
     * in place and never replaces them.
     */
    ArrayList<HashMap<String, Object>> deviceItems;
    ArrayList<HashMap<String, Object>> unboundItems;

    ArrayList<CloudDeviceInfoBean> cloudDevices;
    /**
     * Null after initData; while it is null, rebuildList leaves unboundItems empty.
     */
    List<RouterDiscoverDatagram> discoveredDatagrams;

    ErrorTryAgain errorView;

    ProcessDialog dialog;
    /**
     * Replaced on every loadDevices call; checkAuthentication counts it down.
     */
    CountDownLatch latch;
    CloudDefaultRsp defaultRsp;
    Handler handler = new Handler(new CloudDeviceHandlerCallback(this));

    Runnable refreshRunnable = new RefreshDevicesRunnable(this);

    Runnable timeoutRunnable = new LoadTimeoutRunnable(this);

    /**
     * An alias that CommonUtils.isBlank rejects, or an empty one, becomes model + " " + hw_ver. For
     * example, model "A1" with hw_ver "2.0" gives "A1 2.0".
     */
    private String formatAlias(String alias, String model, String hw_ver) {
        if (CommonUtils.isBlank(alias) || (alias.length() == 0)) {
            alias = model + " " + hw_ver;
        }

        return alias;
    }

    final void handleResponse(CloudDefaultRsp rsp, boolean refreshing) {
        // Hands rsp and the refreshing flag to a runnable on the UI thread, so loader threads can
        // call this method.
        runOnUiThread(new HandleResponseRunnable(this, rsp, refreshing));
    }

    /**
     * Renames only the first bean whose deviceId equals id. It then rebuilds and re-sorts the
     * list, so the renamed device can move; the rebuild also runs when no id matches.
     */
    private void updateAlias(String id, String name) {
        for (CloudDeviceInfoBean bean : cloudDevices) {
            if (bean.deviceId.equals(id)) {
                bean.alias = name;
                break;
            }
        }

        rebuildList();
        notifyDataChanged();
    }

    /**
     * A new latch with count 2 is made before the loader is submitted, so countdowns for this
     * load, such as the one in checkAuthentication, land on a fresh latch. The manual flag is
     * passed through unchanged.
     */
    final synchronized void loadDevices(final boolean manual) {
        latch = new CountDownLatch(2);
        CachedThreadPool.getExecutor().execute(new LoadDevicesRunnable(this, manual));
    }

    final void showErrorMsg(final int code) {
        runOnUiThread(new ShowErrorRunnable(this, code));
    }

    /**
     * This switches the shared request client to router i's address and mode 0 and queries the
     * router. Error -40401 with inner code -40405 marks the router 0, and any other inner code
     * marks it 1. Any other top-level result marks it 0. Every path counts the latch down exactly once.
     */
    final void checkAuthentication(int i) {
        // Changes state on MainApplication's shared router client that later requests also use;
        // initData had set the connection type to 1.
        MainApplication.getRouterComm().setSlpRouterIP(discoveredDatagrams.get(i).ip);
        MainApplication.getRouterComm().setCloudConnectionType(0);
        if (RouterSettingsApi.queryNetworkSys() == -40401) {
            // Reads the nested authentication, data, code value from the router client after the
            // query.
            int code = MainApplication.getRouterComm().getSlpIntValue("authentication", "data", "code")
                    .getIntValue();
            if (code == -40405) {
                discoveredDatagrams.get(i).initialized = 0;
            } else {
                discoveredDatagrams.get(i).initialized = 1;
            }
        } else {
            discoveredDatagrams.get(i).initialized = 0;
        }
        latch.countDown();
    }

    final void logout() {
        // Navigates to the login screen first, then clears the stored account.
        AppUtil.gotoAccountLogin(CloudDeviceActivity.this);
        PreferenceHelper.clearAccount();
    }

    /**
     * sortDevices uses this comparator after it has filled in the aliases.
     */
    private Comparator<CloudDeviceInfoBean> aliasComparator = new DeviceAliasComparator(this);

    private OnDeviceItemListener adapterListener = new CloudDeviceItemListener(this);

    private OnDeviceStatusListener statusListener = new CloudDeviceStatusListener(this);

    final void notifyDataChanged() {
        runOnUiThread(new NotifyDataChangedRunnable(this));
    }

    final void showEmptyView() {
        runOnUiThread(new ShowEmptyViewRunnable(this));
    }

    private void startMsgPushService() {
        // The service receives the stored cloud access token and user email as extras.
        Intent intent = new Intent(this, CloudMsgPushService.class);
        intent.putExtra("extra_token", PreferenceHelper.getCloudAccessToken());
        intent.putExtra("extra_username", PreferenceHelper.getUserEmail());
        startService(intent);
    }

    final void hideLoading() {
        runOnUiThread(new HideLoadingRunnable(this));
    }

    /**
     * Fills every bean's display alias before sorting, so the comparator orders the same aliases
     * that the list shows; formatAlias results are written back into the beans. A null
     * cloudDevices leaves everything unchanged.
     */
    private void sortDevices() {
         if (cloudDevices == null) {
            return;
        }

        for (CloudDeviceInfoBean bean : cloudDevices) {
            bean.alias = formatAlias(bean.alias, bean.deviceModel,
                    bean.deviceHwVer);
        }

        Collections.sort(cloudDevices, aliasComparator);
    }

    /**
     * Rebuilds both adapter lists from scratch. Cloud beans come first, in sorted order, each as a
     * map with deviceId, alias, status, mac and an info text made of the MAC label followed by the
     * MAC. It does not notify the adapter; updateAlias follows it with notifyDataChanged.
     */
    final void rebuildList() {
        sortDevices();

        deviceItems.clear();
        unboundItems.clear();

        // The size test allows a null cloudDevices, which yields no bound rows.
        for (int i = 0; i < (cloudDevices == null ? 0 : cloudDevices.size()); i++) {
            CloudDeviceInfoBean bean = cloudDevices.get(i);
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("deviceId", bean.deviceId);
            item.put("alias", bean.alias);
            item.put("status", bean.status);
            item.put("mac", bean.getMac());
            item.put("info",
                    CommonUtils.getStringSafe(R.string.device_status_mac)
                            + bean.getMac());

            deviceItems.add(item);
        }

        if (discoveredDatagrams == null) {
            return;
        }

        // discovered routers that are not already in the cloud device list
        for (int i = 0; i < discoveredDatagrams.size(); i++) {
            RouterDiscoverDatagram data = discoveredDatagrams.get(i);
            boolean addFlag = false;

            // Routers are matched by MAC through CommonUtils.equalsIgnoreCase. If cloudDevices is
            // null nothing matches, so every discovered router is listed.
            for (int j = 0; cloudDevices != null && j < cloudDevices.size(); j++) {
                String mac = cloudDevices.get(j).getMac();
                if (CommonUtils.equalsIgnoreCase(data.mac, mac)) {
                    addFlag = true;
                    break;
                }
            }

            if (addFlag == true) {
                continue;
            }

            // Unbound entries carry ip instead of deviceId, a fixed status of 3, the initialized
            // value set by checkAuthentication, and whether MainApplication.isAllowed accepts the
            // router's slpVersion.
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("alias",
                    formatAlias(data.alias, data.model, data.hwVersion));
            item.put("ip", data.ip);
            item.put("status", 3);
            item.put("mac", data.mac);
            item.put(
                    "info",
                    CommonUtils.getStringSafe(R.string.device_status_mac)
                            + data.mac);
            item.put("isInitialized", data.initialized);
            item.put("isRightSLP", MainApplication.isAllowed(data.slpVersion));

            unboundItems.add(item);
        }
    }

    @Override
    protected void initLayout() {
        inflateContent(R.layout.activity_device_list);
    }

    @Override
    protected void initViews(View root) {
        refreshView = (PullRefreshView) findViewById(R.id.rv_refresh_device);
        contentLayout = (RelativeLayout) findViewById(R.id.layout_device_list_all);
        emptyView = (LinearLayout) findViewById(R.id.layout_empty_view);
        loadingView = (LoadingView) findViewById(R.id.lv_device_list_loading_action);
        errorView = (ErrorTryAgain) findViewById(R.id.eta_device_list_error);
        deviceListView = (ListView) findViewById(R.id.lv_device_list);
    }

    @Override
    protected void initTitleBar() {
        setTitle(R.string.device_list);
        getLeftTitleText().setText(R.string.modify_password);
        getLeftTitleText().setVisibility(View.VISIBLE);

        getRightButton().setText(CommonUtils.getStringSafe(R.string.title_bar_exit));
    }

    @Override
    protected void initData() {
        // Resets application-wide state for this screen: no module spec, push enabled, and
        // connection type 1, which checkAuthentication later switches to 0. It also leaves no
        // discovered routers.
        MainApplication.setModuleSpec((ModuleSpecEntity) null);

        deviceItems = new ArrayList<HashMap<String, Object>>();
        unboundItems = new ArrayList<HashMap<String, Object>>();
        deviceAdapter = new CloudDeviceAdapter(this, deviceItems, unboundItems);
        deviceListView.setAdapter(deviceAdapter);
        defaultRsp = new CloudDefaultRsp();
        MainApplication.setPushEnabled(true);
        MainApplication.getRouterComm().setCloudConnectionType(1);
        discoveredDatagrams = null;
    }

    @Override
    protected void initListeners() {
        refreshView.setRefreshListener(new DeviceListRefreshListener(this));

        getLeftTitleText().setOnClickListener(new ModifyPasswordClickListener(this));
        getRightButton().setOnClickListener(new CloudDeviceExitClickListener(this));

        errorView.setOnClickListener(new CloudDeviceRetryClickListener(this));
        emptyView.setOnClickListener(new CloudDeviceEmptyClickListener(this));
    }

    @Override
    protected void loadData() {
        // The loading view starts before the load is submitted. The push service then starts
        // without waiting for the load to finish.
        loadingView.startLoading(this);
        loadDevices(false);
        startMsgPushService();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the home screen and returns true, so the back key never finishes this
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent home = new Intent();
            home.setAction(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The adapter holds no listeners while the screen is paused; onResume attaches them again.
        deviceAdapter.setListeners(null, null);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears MarketService.backgroundSync each time the screen comes to the front.
        MarketService.backgroundSync = false;
        deviceAdapter.setListeners(adapterListener, statusListener);
    }
}
