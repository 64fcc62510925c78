/*
 * Device list shown after cloud login, covering routers bound to the account and routers found on
 * the LAN that are not bound. Bound devices come from CloudAccountApi or from a background
 * FetchDevicesTask. LAN routers arrive as a parcelable list in the launching intent. refreshList
 * rebuilds two lists of HashMaps that the CloudDeviceAdapter was constructed with. Background work
 * reports back through post and show methods, each of which queues a task on the UI thread.
 * Adapter listeners are attached only while the activity is resumed.
 */
package com.jaltatia.cloudrouter.activity;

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
import com.jaltatia.cloudrouter.activity.initsetting.SettingAdminPasswordActivity;
import com.jaltatia.cloudrouter.api.CloudAccountApi;
import com.jaltatia.cloudrouter.api.RouterApi;
import com.jaltatia.cloudrouter.api.RouterDiscoverDatagram;
import com.jaltatia.cloudrouter.entity.CloudDefaultRsp;
import com.jaltatia.cloudrouter.entity.CloudDeviceInfoEntity;
import com.jaltatia.cloudrouter.service.CloudMsgPushService;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.ErrorTryAgain;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.widget.PullRefreshView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import com.jaltatia.cloudrouter.util.AppUtil;

public class CloudBindDeviceListViewActivity extends BaseActivity2 {

    ListView deviceListView;
    RelativeLayout rootLayout;
    PullRefreshView refreshView;
    LinearLayout emptyView;
    LoadingView loadingView;
    ErrorTryAgain errorView;
    ProcessDialog loadingDialog;
    List<CloudDeviceInfoEntity> deviceList;
    CloudDeviceAdapter adapter;
    ArrayList<HashMap<String, Object>> deviceListData;
    ArrayList<HashMap<String, Object>> unboundListData;
    List<RouterDiscoverDatagram> routerList;
    /**
     * Replaced by each loadDevices call with a new latch of count 2, so two countDown calls
     * release any waiter.
     */
    CountDownLatch latch;
    CloudDefaultRsp defaultRsp;

    /**
     * Returns the alias unless CommonUtils.isBlank rejects it or it is empty. Otherwise it returns
     * model and hardware version joined by a space, e.g. "X" and "1.0" give "X 1.0".
     */
    private String displayName(String alias, String model, String hwVer) {
        return !CommonUtils.isBlank(alias) && alias.length() != 0?alias:model + " " + hwVer;
    }

    /**
     * Static forwarders to private methods, so helper classes holding this activity can reach
     * them.
     */
    static void showErrorToast(CloudBindDeviceListViewActivity activity, int errorCode, String deviceId, String deviceAlias) {
        activity.showErrorToast(errorCode, deviceId, deviceAlias);
    }

    static void postDefaultRsp(CloudBindDeviceListViewActivity activity, CloudDefaultRsp defaultRsp, boolean isRouterFromLAN) {
        activity.postDefaultRsp(defaultRsp, isRouterFromLAN);
    }

    static void updateAlias(CloudBindDeviceListViewActivity activity, String deviceId, String alias) {
        activity.updateAlias(deviceId, alias);
    }

    static void loadDevices(CloudBindDeviceListViewActivity activity, boolean isRefreshing) {
        activity.loadDevices(isRefreshing);
    }

    /**
     * Sets the alias on the first device whose id matches, and leaves the list unchanged if none
     * does. It then rebuilds the list data and posts a UI refresh. deviceList must be non-null
     * here.
     */
    private void updateAlias(String deviceId, String alias) {
        Iterator iterator = this.deviceList.iterator();

        while(iterator.hasNext()) {
            CloudDeviceInfoEntity device = (CloudDeviceInfoEntity)iterator.next();
            if(device.deviceId.equals(deviceId)) {
                device.alias = alias;
                break;
            }
        }

        // refreshList runs on the calling thread. Only the task queued by postRefreshList runs on
        // the UI thread.
        this.refreshList();
        this.postRefreshList();
    }

    private void showErrorToast(int errorCode, final String deviceId, final String deviceAlias) {
        this.runOnUiThread(new ShowErrorToastTask(this, deviceAlias, deviceId, errorCode));
    }

    final void postDeviceStatus(int errorCode, final String deviceId, final String deviceAlias, final boolean isStatusUpdated) {
        this.runOnUiThread(new DeviceStatusTask(this, deviceId, deviceAlias, errorCode, isStatusUpdated));
    }

    /**
     * Synchronized so two loads cannot swap the latch at the same time. The new latch is in place
     * before the task is submitted, so the task always sees the latch for its own load.
     */
    private synchronized void loadDevices(final boolean isRefreshing) {
        this.latch = new CountDownLatch(2);
        CachedThreadPool.getExecutor().execute(new FetchDevicesTask(this, isRefreshing));
    }

    /**
     * position indexes routerList, which must be non-null and long enough. The callback keeps the
     * position so the reply can be matched to its router.
     */
    final void fetchRouterDetail(final int position) {
        RouterApi.getRouterDetail(this.routerList.get(position).ip, new RouterDetailCallback(this, position));
    }

    final void showRouterStatus(int position) {
        this.runOnUiThread(new RouterStatusTask(this, position));
    }

    /**
     * Opens the account login screen, turns push off and clears the stored account data.
     */
    final void logout() {
        AppUtil.gotoAccountLogin(this);
        MainApplication.setPushEnabled(false);
        PreferenceHelper.clearAccount();
    }

    /**
     * Overwrites each alias in place with its display name, so a blank alias becomes model plus
     * hardware version for good. Then it sorts with aliasComparator.
     */
    private void sortDevices() {
        if(this.deviceList != null) {
            Iterator iterator = this.deviceList.iterator();

            while(iterator.hasNext()) {
                CloudDeviceInfoEntity deviceEntity = (CloudDeviceInfoEntity)iterator.next();
                deviceEntity.alias = this.displayName(deviceEntity.alias, deviceEntity.deviceModel, deviceEntity.deviceHwVer);
            }

            Collections.sort(this.deviceList, this.aliasComparator);
        }

    }

     /**
      * Rebuilds both adapter lists in place. First comes one map per bound device with its id,
      * alias, status, MAC, and an info line made of the MAC label plus the MAC. Then comes one map
      * per LAN router whose MAC matches no bound device. With a null deviceList there are no bound
      * rows and every LAN router counts as unbound.
      */
     final void refreshList() {
        this.sortDevices();
        this.deviceListData.clear();
        this.unboundListData.clear();

        int index;
        for(int i = 0; this.deviceList != null && i < this.deviceList.size(); ++i) {
            CloudDeviceInfoEntity device = (CloudDeviceInfoEntity)this.deviceList.get(i);
            HashMap deviceItem = new HashMap();
            deviceItem.put("deviceId", device.deviceId);
            deviceItem.put("alias", device.alias);
            deviceItem.put("status", Integer.valueOf(device.status));
            deviceItem.put("mac", device.getMac());
            deviceItem.put("info", CommonUtils.getStringSafe(R.string.device_status_mac) + device.getMac());
            this.deviceListData.add(deviceItem);
        }

        // routers found on the LAN that are not bound to the account
        if(this.routerList != null) {
            for(index = 0; index < this.routerList.size(); ++index) {
                RouterDiscoverDatagram datagram = (RouterDiscoverDatagram)this.routerList.get(index);
                boolean found = false;

                for(int j = 0; this.deviceList != null && j < this.deviceList.size(); ++j) {
                    // With bound MACs A and B and discovered routers A and C, only C becomes an
                    // unbound row.
                    if(CommonUtils.equals(datagram.mac, ((CloudDeviceInfoEntity)this.deviceList.get(j)).getMac())) {
                        found = true;
                        break;
                    }
                }

                if(!found) {
                    HashMap routerItem = new HashMap();
                    routerItem.put("alias", this.displayName(datagram.alias, datagram.model, datagram.hwVersion));
                    routerItem.put("ip", datagram.ip);
                    // Unbound rows always get status 3, while bound rows carry the device's own
                    // status.
                    routerItem.put("status", Integer.valueOf(3));
                    routerItem.put("mac", datagram.mac);
                    routerItem.put("info", CommonUtils.getStringSafe(R.string.device_status_ip) + datagram.ip);
                    routerItem.put("isInitialized", datagram.initialized);
                    // isRightSLP records whether MainApplication.isAllowed accepts the router's
                    // slpVersion.
                    routerItem.put("isRightSLP", Boolean.valueOf(MainApplication.isAllowed(datagram.slpVersion)));
                    this.unboundListData.add(routerItem);
                }
            }
        }

    }

    final void showEmptyView() {
        this.runOnUiThread(new ShowEmptyViewTask(this));
    }

    private void postDefaultRsp(final CloudDefaultRsp defaultRsp, final boolean isRouterFromLAN) {
        this.runOnUiThread(new DefaultRspTask(this, defaultRsp, isRouterFromLAN));
    }

    private void postRefreshList() {
        this.runOnUiThread(new RefreshListTask(this));
    }

    final void hideLoadingView() {
        this.runOnUiThread(new HideLoadingViewTask(this));
    }

    /**
     * The stored cloud access token and user email go to the push service as extras.
     */
    private void startPushService() {
        Intent serviceIntent = new Intent(this, CloudMsgPushService.class);
        serviceIntent.putExtra("extra_token", PreferenceHelper.getCloudAccessToken());
        serviceIntent.putExtra("extra_username", PreferenceHelper.getUserEmail());
        this.startService(serviceIntent);
    }

    final void showLoadingView() {
        this.runOnUiThread(new ShowLoadingViewTask(this));
    }

    final void showErrorView() {
        this.runOnUiThread(new ShowErrorViewTask(this));
    }

    final void openAdminPassword() {
        Intent intent = new Intent(this, SettingAdminPasswordActivity.class);
        intent.putExtra("extra_type", 1);
        this.startActivity(intent);
    }

    @Override
    protected void onSetupContent() {
        this.inflateContent(R.layout.activity_device_list);
    }

    @Override
    protected void onContentViewReady(View view) {
        this.refreshView = (PullRefreshView)this.findViewById(R.id.rv_refresh_device);
        this.rootLayout = (RelativeLayout)this.findViewById(R.id.layout_device_list_all);
        this.emptyView = (LinearLayout)this.findViewById(R.id.layout_empty_view);
        this.loadingView = (LoadingView)this.findViewById(R.id.lv_device_list_loading_action);
        this.errorView = (ErrorTryAgain)this.findViewById(R.id.eta_device_list_error);
        this.deviceListView = (ListView)this.findViewById(R.id.lv_device_list);
    }

    @Override
    protected void onSetupViews() {
        this.setTitle(R.string.device_list);
        this.getRightButton().setText(R.string.modify_password);
        this.getRightButton().setVisibility(View.VISIBLE);
        this.getLeftButton().setText(CommonUtils.getStringSafe(R.string.title_bar_exit));
    }

    /**
     * The adapter keeps the two list objects created here, and refreshList refills them instead of
     * replacing them. routerList is null when the intent has no router extra.
     */
    @Override
    protected void onSetupData() {
        this.deviceListData = new ArrayList();
        this.unboundListData = new ArrayList();
        this.adapter = new CloudDeviceAdapter(this, this.deviceListData, this.unboundListData);
        this.deviceListView.setAdapter(this.adapter);
        this.defaultRsp = new CloudDefaultRsp();
        MainApplication.setPushEnabled(true);
        this.routerList = this.getIntent().getParcelableArrayListExtra("router");
    }

    @Override
    protected void onSetupEvents() {
        this.refreshView.setRefreshListener(new DeviceListRefreshListener(this));

        this.getRightButton().setOnClickListener(new ModifyPasswordClickListener(this));

        this.getLeftButton().setOnClickListener(new ExitClickListener(this));

        this.errorView.setOnClickListener(new ErrorRetryClickListener(this));

        this.emptyView.setOnClickListener(new EmptyViewClickListener(this));
    }

    /**
     * Without LAN routers the full load runs through loadDevices. With them, only the bound device
     * list is requested from the cloud. The push service starts in both cases.
     */
    @Override
    protected void onSetupFinished() {
        this.loadingView.startLoading(this);
        if(this.routerList == null) {
            this.loadDevices(false);
        } else {
            CloudAccountApi.getBoundDeviceList(null, false, null, new BoundDeviceListCallback(this));
        }

        this.startPushService();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // back key returns to the home screen instead of closing the list
        if(keyCode == 4) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.HOME");
            this.startActivity(intent);
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    @Override
    protected void onPause() {
        // Listeners are removed while paused and restored on resume, so adapter events reach this
        // activity only while it is in the foreground.
        super.onPause();
        this.adapter.setListeners((OnDeviceItemListener) null, (OnDeviceStatusListener) null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.adapter.setListeners(this.deviceUpdateListener, this.routerChangeListener);
    }

    /**
     * Created with the activity and reused, so every run of a task shares one instance.
     */
    Runnable refreshTask = new RefreshDevicesTask(this);
    Runnable loadTask = new LoadDevicesTask(this);

    /**
     * Used by sortDevices, which has already replaced aliases with display names before sorting.
     */
    private Comparator<CloudDeviceInfoEntity> aliasComparator = new DeviceAliasComparator(this);

    Handler handler = new Handler(new DeviceListHandlerCallback(this));

    private OnDeviceStatusListener routerChangeListener = new DeviceListRouterChangeListener(this);
    private OnDeviceItemListener deviceUpdateListener = new DeviceListUpdateListener(this);

}
