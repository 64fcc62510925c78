/*
 * Runs the screen that looks for extension devices, lists them as rows and binds one when its add
 * button is pressed. onResume starts a search by running a SearchTask on CachedThreadPool, and
 * stopSearch runs a CancelSearchTask, with the searching flag guarding both. Lists of
 * CloudHyfiExtBean are merged into rows keyed by idx. detectCurrentWifi picks selectedBand and
 * bssid from the current Wi-Fi connection, and configureWifiNetworks replaces the stored Wi-Fi
 * profiles and saves their network ids. openReconnect then reads the band, ids and bssid to fill
 * the reconnect screen's extras, so those two steps must run before it.
 */
package com.jaltatia.cloudrouter.activity.initsetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.InitAppActivity;
import com.jaltatia.cloudrouter.activity.basesection.SettingReconnectActivity;
import com.jaltatia.cloudrouter.activity.entrysection.SelectBindActivity;
import com.jaltatia.cloudrouter.entity.CloudHyfiExtBean;
import com.jaltatia.cloudrouter.entity.GuidanceEntity;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.widget.HyfiExtAddListener;
import com.jaltatia.cloudrouter.widget.HyfiExtItemView;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.slpservicejni.RouterApi.RouterComm;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import com.jaltatia.cloudrouter.util.AppUtil;

/**
 * Mesh扩展设备搜索界面
 */
public class InitHyfiSearchActivity extends Activity implements HyfiExtAddListener {

    /**
     * Same object as this, assigned in onCreate; used for loading dialogs and runOnUiThread calls.
     */
    Activity activity;
    RouterComm routerComm;

    private LinearLayout extContainer; //所有扩展符容器
    TextView searchingLabel; //搜索状态提示
    TextView cannotFindLabel; //无法找到设备的提示
    /**
     * Set true by onAddExt before the bind task runs; beginSearch resets it to false.
     */
    boolean bindingInProgress;   //是否正在绑定,false 未在绑定中，true 绑定中。
    /**
     * Lets beginSearch and stopSearch each act only once per start/stop transition, so repeated
     * calls do not queue more pool tasks.
     */
    private boolean searching;  //是否正在搜索, false not in search progress, true in search progress
    /**
     * Cancelled and set to null in stopSearch, onResume and onDestroy.
     */
    Timer searchTimer;

    Button finishButton;
    private WifiManager wifiManager;

    String ssid2G;

    /**
     * Holds only the device rows; the container's first child is not in this list, which is why
     * clearExtViews starts removing at index 1.
     */
    List<HyfiExtItemView> extViews;

    /***最后绑定网络的wifi的相关信息*/
    private int netId2G, netId5G, netId5G1, netId5G4, netIdBS;
    /**
     * Set once in onCreate from routerComm feature queries; they decide which bands
     * configureWifiNetworks and detectCurrentWifi handle.
     */
    private boolean support5G, support5G1, supportBandSteering; //路由器是否支持5G、5G1和band steering
    /**
     * Band codes: selectedBand and defaultBand also take the literals 3, 4 and 5, which
     * openReconnect maps to the 5G1, 5G4 and band-steering credentials.
     */
    private final int modeNone = 0;
    private final int mode2G = 1;
    private final int mode5G = 2;
    private int selectedBand = mode2G; //最后需要连接的频段

    String pwd2G;
    /**
     * Computed in onCreate from the support flags, for example 3 when 5G1 is supported without
     * band steering.
     */
    int defaultBand = mode2G; //默认连接的频段
    /**
     * Start as empty strings so they are non-null even when detectCurrentWifi skips the 5G
     * branches.
     */
    String ssid5G = "", ssid5G4 = "";
    String pwd5G = "", pwd5G4 = "";
    /**
     * Set by detectCurrentWifi only when the active network is Wi-Fi, so it stays null otherwise
     * and is passed to the reconnect screen as is.
     */
    private String bssid; //当前连接wifi的bssid
    Handler handler = new SearchHandler(this);
    /*****************listener**********************************************************************************/
    private View.OnClickListener finishClickListener = new FinishClickListener(this);
    /**
     * Both listeners are built during field initialisation with this activity and attached in
     * onCreate.
     */
    private View.OnClickListener cannotFindClickListener = new CannotFindClickListener(this);

    /**
     * 重试,重新搜索可扩展设备
     */
    final void retrySearch() {
        // Stops the current search first; the next step then either re-reads the Wi-Fi state and
        // credentials or only queries the router again.
        stopSearch();
        if (MainApplication.guidanceEntity.needWifiReconnect) {
            detectCurrentWifi();
        } else {
            queryRouterExts();
        }

    }

    private void showUnbindWarning(final int errorCode) {
        WarningDialog dialog = new WarningDialog(this);
        // The error code only appears if the title resource holds a format specifier for
        // String.format to fill.
        String title = String.format(CommonUtils.getStringSafe(R.string.init_hyfi_unbind_warning_title), errorCode);
        dialog.setTitleText(title);
        dialog.setTitleGravity(Gravity.CENTER);
        dialog.getLeftButton().setText(R.string.init_hyfi_unbind_warning_cancel);
        dialog.getRightButton().setText(R.string.init_hyfi_unbind_warning_confirm);
        dialog.setButtonClickListener(new UnbindConfirmListener(this, dialog));
        dialog.show();
    }

    /*************子任务动作*****************************************************************************/
    private void addExtView(CloudHyfiExtBean hyfiExt) {
        // The container is shown when the first row arrives and hidden again by removeExtView when
        // the last row goes.
        if (extViews.size() == 0) {
            extContainer.setVisibility(View.VISIBLE);

        }
        HyfiExtItemView extView = new HyfiExtItemView(this, hyfiExt);
        // Each row is full width and 50dp tall, converted to pixels for LayoutParams.
        extView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtil.dpToPx(50.0f)));
        // The row calls onAddExt on this activity when its add button is pressed.
        extView.setAddBtnListener(this);
        extContainer.addView(extView);

        extViews.add(extView);
    }

    /**
     * 在ui线程中隐藏dialog
     */
    private void hideDialogOnUi(final ProcessDialog dialog) {
        // The dismissal is posted with runOnUiThread so it can be called from a task on
        // CachedThreadPool.
        activity.runOnUiThread(new DismissDialogTask(this, dialog));
    }

    /**
     * An empty result returns at once, so an empty search never clears rows. Otherwise, with rows
     * A (bound), B and C and a result of [C, D]: B is removed, A is kept because it is bound, C
     * stays and D is added.
     */
    private void updateExtViews(ArrayList<CloudHyfiExtBean> hyfiExts) {
        if (hyfiExts.size() == 0) {
            return;
        }
        //删除已不在搜索结果中的未绑定设备
        for (int i = extViews.size() - 1; i >= 0; i--) {
            HyfiExtItemView extItemView = extViews.get(i);
            if (!extItemView.bound) {
                if (!containsExt(extItemView, hyfiExts)) {
                    removeExtView(extItemView);
                }
            }
        }
        for (CloudHyfiExtBean hyfiExt : hyfiExts) {
            // Null entries are skipped, and hasExtView stops a second row with the same idx from
            // being added.
            if (hyfiExt != null && !hasExtView(hyfiExt)) {
                addExtView(hyfiExt);
            }
        }
    }

    private boolean containsExt(HyfiExtItemView extItemView, ArrayList<CloudHyfiExtBean> hyfiExts) {
        boolean contain = false;
        for (CloudHyfiExtBean extBean : hyfiExts) {
            // Matching is by idx alone; a null idx on either side would throw from compareTo.
            if (extItemView.extBean.idx.compareTo(extBean.idx) == 0) {
                contain = true;
                break;
            }
        }
        return contain;
    }

    /**
     * api:查询路由器已绑定的扩展符
     */
    private void queryRouterExts() {
        // The loading dialog is shown on the calling thread. The same task is given to the
        // controller as its confirm action and also executed on the pool.
        final ProcessDialog dialog = ViewUtils.showLoadingDialog(activity, null);
        SingleInstanceDialog loadingController = ViewUtils.createTwoButtonDialog(activity);
        QueryRouterTask task = new QueryRouterTask(this, dialog);
        loadingController.setConfirmAction(task);
        CachedThreadPool.getExecutor().execute(task);

    }

    private void postOfflineTime(int offlineTime) {
        final Runnable runnable = new OfflineTimeTask(this, offlineTime);
        // Posted to the UI thread so that pool tasks can pass the offline time back safely.
        runOnUiThread(runnable);
    }

    private void showDialogOnUi(final ProcessDialog dialog) {
        // Counterpart of hideDialogOnUi for showing a dialog from a pool task.
        activity.runOnUiThread(new ShowDialogTask(this, dialog));
    }

    private void removeExtView(HyfiExtItemView extItemView) {
        extContainer.removeView(extItemView);
        extViews.remove(extItemView);
        if (extViews.size() == 0) {
            extContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Linear scan by idx, so updateExtViews costs rows × results comparisons.
     */
    private boolean hasExtView(CloudHyfiExtBean hyfiExt) {
        boolean hasMapping = false;
        for (int i = 0; i < extViews.size(); i++) {
            if (extViews.get(i).extBean.idx.compareTo(hyfiExt.idx) == 0) {
                hasMapping = true;
                break;
            }
        }
        return hasMapping;
    }

    /**
     * 开始定时查询周边的可扩展设备
     */
    final void beginSearch() {
        if (searching) { //不用重复搜索
            return;
        }
        // The button text and labels are reset before the flag is set; the cannot-find hint stays
        // hidden while the search runs.
        finishButton.setText(getString(R.string.hyfi_search_success));
        searchingLabel.setText(getString(R.string.init_hyfi_searching_label));
        cannotFindLabel.setVisibility(View.GONE);
        searching = true;
        bindingInProgress = false;

        // The search itself runs off the UI thread; this method returns right away.
        SearchTask task = new SearchTask(this);
        CachedThreadPool.getExecutor().execute(task);


    }

    /**
     * 打开重新配网页
     */
    final void openReconnect(int offlineTime) {

        GuidanceEntity entity = MainApplication.guidanceEntity;
        Intent intent = new Intent(this, SettingReconnectActivity.class);
        // Each band code selects its own SSID, password and stored network id. mode2G is also used
        // after a match on the old band-steering SSID. Any other code, such as modeNone, adds no
        // ssid, passwd or netid extras.
        switch (selectedBand) {
            case mode2G:
                intent.putExtra("ssid", entity.wifi2GSSID);
                intent.putExtra("passwd", entity.wifi2GPWD);
                // The network ids are assigned only in configureWifiNetworks, so they are still 0
                // if it has not run.
                intent.putExtra("wifimanager_netid", netId2G);
                break;
            case mode5G:
                intent.putExtra("ssid", entity.wifi5GSSID);
                intent.putExtra("passwd", entity.wifi5GPWD);
                intent.putExtra("wifimanager_netid", netId5G);
                break;
            case 3:
                intent.putExtra("ssid", entity.wifi5G1SSID);
                intent.putExtra("passwd", entity.wifi5G1PWD);
                intent.putExtra("wifimanager_netid", netId5G1);
                break;
            case 4:
                intent.putExtra("ssid", entity.wifi5G4SSID);
                intent.putExtra("passwd", entity.wifi5G4PWD);
                intent.putExtra("wifimanager_netid", netId5G4);
                break;
            case 5:
                intent.putExtra("ssid", entity.wifiBSSSID);
                intent.putExtra("passwd", entity.wifiBSPWD);
                intent.putExtra("wifimanager_netid", netIdBS);
                break;
        }
        // Sent even when null, for example when detectCurrentWifi did not find an active Wi-Fi
        // connection.
        intent.putExtra("bssid", bssid);
        intent.putExtra("offline_time", offlineTime);

        startActivity(intent);

    }

    /**
     * 停止定时查询
     */
    final void stopSearch() {
        if (!searching) { //搜索已经被取消
            return;
        }
        // The flag is cleared before the cancel task is queued, so a beginSearch call from here on
        // can start a new search.
        searching = false;
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }

        CancelSearchTask task = new CancelSearchTask(this);

        CachedThreadPool.getExecutor().execute(task);
    }

    final void clearExtViews() {
        extViews.clear();

        // childCount is read once. Removing at index 1 each time works because the later children
        // shift down; with 4 children, three removals leave only child 0.
        final int childCount = extContainer.getChildCount();
        //保留第一个子view，移除其余的扩展设备view
        for (int i = 1; i < childCount; i++) {
            extContainer.removeViewAt(1);
        }
        extContainer.setVisibility(View.GONE);
    }

    private void detectCurrentWifi() {
        GuidanceEntity entity = MainApplication.guidanceEntity;
        WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
        // With band steering enabled, only the bssid is read and the band is fixed to 5. The
        // per-band SSID and password fields are not refreshed on this path.
        if (supportBandSteering && entity.enableBS) {
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                selectedBand = 5;
                bssid = wifiInfo.getBSSID();
            }
        } else {
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // The checks run in order and a later match overwrites an earlier one. If none
                // matches, selectedBand keeps its previous value.
                if (CommonUtils.equalsIgnoreQuotes(entity.old2GSSID, wifiInfo.getSSID(), false, true)) {
                    selectedBand = mode2G;
                }
                if (support5G && (CommonUtils.equalsIgnoreQuotes(entity.old5GSSID, wifiInfo.getSSID(), false, true))) {
                    selectedBand = mode5G;
                }
                if (support5G1 && (CommonUtils.equalsIgnoreQuotes(entity.old5G1SSID, wifiInfo.getSSID(), false, true))) {
                    selectedBand = 3;
                }
                // The 5G4 check is gated on support5G1, the same as the 5G1 check.
                if (support5G1 && (CommonUtils.equalsIgnoreQuotes(entity.old5G4SSID, wifiInfo.getSSID(), false, true))) {
                    selectedBand = 4;
                }
                // A match on the old band-steering SSID maps back to mode2G.
                if (supportBandSteering && (CommonUtils.equalsIgnoreQuotes(entity.oldBSSSID, wifiInfo.getSSID(), false, true))) {
                    selectedBand = mode2G;
                }
                bssid = wifiInfo.getBSSID();
            }
            //以下的wifi信息都需要重新获取
            ssid2G = entity.wifi2GSSID;
            pwd2G = entity.wifi2GPWD;
            if (support5G) {
                ssid5G = entity.wifi5GSSID;
                pwd5G = entity.wifi5GPWD;
            }
            // When 5G1 is supported, ssid5G and pwd5G are overwritten with the 5G1 values after
            // any 5G values set above.
            if (support5G1) {
                ssid5G = entity.wifi5G1SSID;
                pwd5G = entity.wifi5G1PWD;
                ssid5G4 = entity.wifi5G4SSID;
                pwd5G4 = entity.wifi5G4PWD;
            }
        }


        final ProcessDialog dialog = ViewUtils.showLoadingDialog(activity, null);
        SingleInstanceDialog loadingController = ViewUtils.createTwoButtonDialog(activity);

        // The entity read at the top of this method is passed to the task. The same dialog pattern
        // as queryRouterExts is used.
        DetectWifiTask task = new DetectWifiTask(this, dialog, entity);
        loadingController.setConfirmAction(task);
        CachedThreadPool.getExecutor().execute(task);

    }

    final void openSelectBind() {
        Intent intent = new Intent(this, SelectBindActivity.class);
        startActivity(intent);
    }

    final void openInitApp() {
        Intent intent = new Intent(this, InitAppActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an InitAppActivity already in the task and finishes the
        // activities above it.
        intent.putExtra("extra_login_type", 4);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * 查询扩展符信息
     */
    final void queryExtInfo() {
        final ProcessDialog dialog = ViewUtils.showLoadingDialog(activity, null);
        SingleInstanceDialog loadingController = ViewUtils.createTwoButtonDialog(activity);
        // Same dialog and pool pattern as queryRouterExts.
        QueryExtTask task = new QueryExtTask(this, dialog);

        loadingController.setConfirmAction(task);

        CachedThreadPool.getExecutor().execute(task);
    }

    /*************************添加网络**********************************************************************************/

    /**
     * 删除旧的wifi网络配置并添加新的wifi网络配置
     */
    final void configureWifiNetworks() {
        // Needs the wifiManager and support flags set in onCreate. For each network it removes the
        // profile under the new name, builds the new profile, removes the profile under the old
        // name, then adds the new one and stores the id that addNetwork returns (-1 on failure).
        GuidanceEntity entity = MainApplication.guidanceEntity;


        // With band steering enabled, every per-band profile under an old name is removed and only
        // the single band-steering network is added.
        if (supportBandSteering && entity.enableBS) {
            //删除所有旧的wifi链接
            WifiConfiguration oldConfig = AppUtil.findConfiguredNetwork(wifiManager, entity.old2GSSID, false);
            if (oldConfig != null) {
                wifiManager.removeNetwork(oldConfig.networkId);
            }
            if (support5G) {
                oldConfig = AppUtil.findConfiguredNetwork(wifiManager, entity.old5GSSID, false);
                if (oldConfig != null) {
                    wifiManager.removeNetwork(oldConfig.networkId);
                }
            }
            if (support5G1) {
                oldConfig = AppUtil.findConfiguredNetwork(wifiManager, entity.old5G1SSID, false);
                if (oldConfig != null) {
                    wifiManager.removeNetwork(oldConfig.networkId);
                }
                oldConfig = AppUtil.findConfiguredNetwork(wifiManager, entity.old5G4SSID, false);
                if (oldConfig != null) {
                    wifiManager.removeNetwork(oldConfig.networkId);
                }
            }
            //再删除一次wifiBS的旧网络
            oldConfig = AppUtil.findConfiguredNetwork(wifiManager, entity.wifiBSSSID, false);
            if (oldConfig != null) {
                wifiManager.removeNetwork(oldConfig.networkId);
            }
            WifiConfiguration configuration;
            // An empty password is passed as null; the password must not be null, or length()
            // throws.
            configuration = AppUtil.createWifiConfiguration(entity.wifiBSSSID, entity.wifiBSPWD.length() == 0 ? null : entity.wifiBSPWD, true);

            //删除旧名称的网络
            oldConfig = AppUtil.findConfiguredNetwork(wifiManager, entity.oldBSSSID, false);
            if (oldConfig != null) {
                // The old-name profile is disabled before it is removed on this path and on the 2G
                // path, but not on the 5G paths.
                wifiManager.disableNetwork(oldConfig.networkId);
                wifiManager.removeNetwork(oldConfig.networkId);
            }
            netIdBS = wifiManager.addNetwork(configuration);
        } else {

            // Band steering is supported but switched off, so the old band-steering profile is
            // dropped before the separate band profiles are written.
            if (supportBandSteering && !entity.enableBS) {
                WifiConfiguration oldConfig = AppUtil.findConfiguredNetwork(wifiManager, entity.oldBSSSID, false);
                if (oldConfig != null) {
                    wifiManager.removeNetwork(oldConfig.networkId);
                }
            }
            //删除一次mesh 2G的旧网络
            WifiConfiguration oldConfig = AppUtil.findConfiguredNetwork(wifiManager, entity.wifi2GSSID, false);
            if (oldConfig != null) {
                wifiManager.removeNetwork(oldConfig.networkId);
            }

            WifiConfiguration configuration = AppUtil.createWifiConfiguration(entity.wifi2GSSID, entity.wifi2GPWD.length() == 0 ? null : entity.wifi2GPWD, true);

            //删除旧名称的网络
            oldConfig = AppUtil.findConfiguredNetwork(wifiManager, entity.old2GSSID, false);
            if (oldConfig != null) {
                wifiManager.disableNetwork(oldConfig.networkId);
                wifiManager.removeNetwork(oldConfig.networkId);
            }
            netId2G = wifiManager.addNetwork(configuration);

            // The 5G, 5G1 and 5G4 profiles are written only when the router reports support;
            // otherwise their ids stay at their previous values.
            if (support5G) {
                //删除一次mesh 5G的旧网络
                oldConfig = AppUtil.findConfiguredNetwork(wifiManager, entity.wifi5GSSID, false);
                if (oldConfig != null) {
                    wifiManager.removeNetwork(oldConfig.networkId);
                }

                configuration = AppUtil.createWifiConfiguration(entity.wifi5GSSID, entity.wifi5GPWD.length() == 0 ? null : entity.wifi5GPWD, true);

                //删除旧名称的网络
                oldConfig = AppUtil.findConfiguredNetwork(wifiManager, entity.old5GSSID, false);
                if (oldConfig != null) {
                    wifiManager.removeNetwork(oldConfig.networkId);
                }
                netId5G = wifiManager.addNetwork(configuration);
            }

            if (support5G1) {
                //删除一次mesh 5G1 5G4的旧网络
                oldConfig = AppUtil.findConfiguredNetwork(wifiManager, entity.wifi5G1SSID, false);
                if (oldConfig != null) {
                    wifiManager.removeNetwork(oldConfig.networkId);
                }
                configuration = AppUtil.createWifiConfiguration(entity.wifi5G1SSID, entity.wifi5G1PWD.length() == 0 ? null : entity.wifi5G1PWD, true);

                //删除旧名称的网络
                oldConfig = AppUtil.findConfiguredNetwork(wifiManager, entity.old5G1SSID, false);
                if (oldConfig != null) {
                    wifiManager.removeNetwork(oldConfig.networkId);
                }
                netId5G1 = wifiManager.addNetwork(configuration);

                //删除一次mesh 5G4的旧网络
                oldConfig = AppUtil.findConfiguredNetwork(wifiManager, entity.wifi5G4SSID, false);
                if (oldConfig != null) {
                    wifiManager.removeNetwork(oldConfig.networkId);
                }
                configuration = AppUtil.createWifiConfiguration(entity.wifi5G4SSID, entity.wifi5G4PWD.length() == 0 ? null : entity.wifi5G4PWD, true);

                //删除旧名称的网络
                oldConfig = AppUtil.findConfiguredNetwork(wifiManager, entity.old5G4SSID, false);
                if (oldConfig != null) {
                    wifiManager.removeNetwork(oldConfig.networkId);
                }
                netId5G4 = wifiManager.addNetwork(configuration);
            }


        }


    }

    /*************显示失败对话框**********************************************/
    final void showFailDialog() {
        WarningDialog dialog = WarningDialog.create(this);
        // WarningDialog.create is used here, while showUnbindWarning calls the constructor
        // directly.
        dialog.setTitleText(getString(R.string.init_hyfi_fail_confirm));
        dialog.setTitleGravity(Gravity.CENTER);
        dialog.setButtonClickListener(new FailConfirmListener(this, dialog));
        dialog.show();

    }

    /************绑定******************************************************************************************************/


    /**
     * 绑定扩展器
     */
    @Override
    public void onAddExt(HyfiExtItemView extView) {


        // Set before the task is queued, so the flag is already true while the bind runs on the
        // pool.
        bindingInProgress = true;

        final ProcessDialog dialog = ViewUtils.showLoadingDialog(activity, null);
        SingleInstanceDialog loadingController = ViewUtils.createTwoButtonDialog(activity);
        // Unlike the other tasks, AddExtTask also receives the dialog controller.
        AddExtTask task = new AddExtTask(this, dialog, extView, loadingController);

        loadingController.setConfirmAction(task);
        CachedThreadPool.getExecutor().execute(task);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /********************界面初始化******************************************/
        setContentView(R.layout.activity_init_search_hyfi);
        // routerComm must be ready here, because the feature queries below use it during onCreate.
        routerComm = MainApplication.getRouterComm();
        activity = this;
        extViews = new ArrayList<HyfiExtItemView>();

        finishButton = (Button) findViewById(R.id.init_hyfi_finish_btn);
        finishButton.setOnClickListener(finishClickListener);

        extContainer = (LinearLayout) findViewById(R.id.init_hyfi_contener_layout);

        searchingLabel = (TextView) findViewById(R.id.searching_label);
        cannotFindLabel = (TextView) findViewById(R.id.can_not_find_label);
        cannotFindLabel.setVisibility(View.GONE);
        cannotFindLabel.setOnClickListener(cannotFindClickListener);
        /******************功能初始化数据***************************************************/
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        support5G = routerComm.isFeatureSupported(19);
        support5G1 = routerComm.isFeatureSupported(20);
        supportBandSteering = routerComm.isFeatureSupported(21);
        // Examples: no band steering with 5G1 support gives 3. Band steering with only 5G support
        // gives 4. Band steering with neither 5G nor 5G1 keeps the initial mode2G.
        if (!supportBandSteering) {
            if (support5G1) {
                defaultBand = 3;
            } else if (support5G) {
                defaultBand = mode5G;
            } else {
                defaultBand = mode2G;
            }
        } else {
            if (support5G1) {
                defaultBand = 5;
            } else if (support5G) {
                defaultBand = 4;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Only the timer is cancelled here; a search still flagged as running gets no cancel task.
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isCapture = false;

        switch (keyCode) {

            // The back key is consumed by returning true, so Back cannot leave this screen; every
            // other key goes to the superclass.
            case KeyEvent.KEYCODE_BACK:
                isCapture = true;
                break;
        }

        if (isCapture) {
            return isCapture;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onResume() {

        //初始化界面数据
        if (searchTimer != null) {
            // Any old timer is dropped before beginSearch. Because beginSearch returns early while
            // searching is true, resuming during a running search does not start a second
            // SearchTask.
            searchTimer.cancel();
            searchTimer = null;
        }
        beginSearch();

        super.onResume();

    }


}
