/*
 * Runs the router plugin market. It keeps a local content provider in step with the plugin lists
 * reported by the router through SLP calls, or by the cloud account, and it carries out install,
 * update, uninstall and web-zip install actions one at a time. Blocking router and cloud calls run
 * on executor threads and report back by posting numbered messages to one Handler, whose switch
 * drives each multi-step chain. Requested actions wait in an insertion-ordered map, and the idle
 * flag plus the current plugin id, action and update flag describe the single action in flight.
 * Progress and completion are announced over EventBus, and in-process clients reach the instance
 * through LocalBinder.
 */
package com.jaltatia.cloudrouter.service;

import android.app.Activity;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import c.b.e_2;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.applicationmanage.PluginWebViewActivity;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.bean.CloudDeviceInfoBean;
import com.jaltatia.cloudrouter.callback.ActivityParam;
import com.jaltatia.cloudrouter.callback.ErrorInfo;
import com.jaltatia.cloudrouter.callback.FlagHolder;
import com.jaltatia.cloudrouter.callback.HttpRequester;
import com.jaltatia.cloudrouter.callback.RequestOptions;
import com.jaltatia.cloudrouter.callback.ResponseWrapper;
import com.jaltatia.cloudrouter.callback.ResultBase;
import com.jaltatia.cloudrouter.callback.RouterCallback;
import com.jaltatia.cloudrouter.callback.WebZipInstallTask;
import com.jaltatia.cloudrouter.database.MarketContentProvider;
import com.jaltatia.cloudrouter.entity.CloudGetPluginsEntity;
import com.jaltatia.cloudrouter.entity.DownloadWebZipResEntity;
import com.jaltatia.cloudrouter.entity.PassthroughGetPluginStatus;
import com.jaltatia.cloudrouter.entity.PassthroughGetStorageInfo;
import com.jaltatia.cloudrouter.entity.PluginCountEntity;
import com.jaltatia.cloudrouter.entity.PluginEntity;
import com.jaltatia.cloudrouter.entity.PluginUpdateProcessActionInfo;
import com.jaltatia.cloudrouter.entity.PluginsList;
import com.jaltatia.cloudrouter.entity.SingleErrorCodeEntity;
import com.jaltatia.cloudrouter.entity.TPException;
import com.jaltatia.cloudrouter.entity.VersionInfo;
import com.jaltatia.cloudrouter.executor.LazyCachedThreadPool;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.fragment.MarketAllAppsFragment;
import com.jaltatia.cloudrouter.fragment.MarketInstalledAppsFragment;
import com.jaltatia.cloudrouter.data.json.JsonUtils;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ZipUtils;
import com.jaltatia.slpservicejni.RouterApi.RouterComm;
import com.jaltatia.slpservicejni.RouterEntity.ValidInfoWrapperEntity;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * A bound service whose work is driven by direct calls through LocalBinder, by the EventBus events
 * registered in onCreate, and by the handler's own message chain. Most state here is written from
 * handler callbacks and executor threads alike, so the order in which messages are posted is what
 * keeps steps in sequence.
 */
public class MarketService extends Service {
    /**
     * NONE is both the starting value and the value restored after a background storage check. Any
     * failed router or cloud step sets FAILED. The completion checks post RequestOptions(true) for
     * SUCCEED or NONE and RequestOptions(false) for FAILED. Nothing in this class assigns SUCCEED.
     */
    public enum SyncStatus {SUCCEED, FAILED, NONE}
    /**
     * Result of processNextPendingAction. BUSY means an action is already in flight, EMPTY means
     * the queue had nothing, and PROCESS means an entry was taken off the queue, even when its
     * action string matched no branch.
     */
    enum PendingResult {PROCESS, BUSY, EMPTY}

    /**
     * Stamped by finishStorageCheck just before the plugin counts are requested, and used only for
     * the elapsed-seconds figure logged once the count-driven sync steps finish.
     */
    public long lastSyncTime;
    public SyncStatus syncStatus = SyncStatus.NONE;
    /**
     * Filled from the router's plugin_config/plugin counts in message 0. fetchPluginsFromDut reads
     * goodPluginsCount and excellentCount later, so they hold whatever the most recent successful
     * count fetch returned, or 0 before one has run.
     */
    public int canUpdateCount = 0, notInstalledCount = 0, goodPluginsCount = 0, excellentCount = 0;
    /**
     * Counts from the cloud getDevicePluginsNum call. Each one sets the upper bound of its
     * category request as count minus one, so a cloudInstalledNum of 4 asks for indexes 0 through
     * 3. A category is only requested when its count is above zero.
     */
    private int cloudCanUpdateNum = 0, cloudInstalledNum = 0, cloudNotInstalledNum = 0,
            cloudGoodNum = 0, cloudExcellentNum = 0;
    public Context applicationContext;
    /**
     * Static and volatile, so every instance shares it and handler and executor threads see the
     * latest value. When true, queued installs skip the router install step and go straight to the
     * web zip download, the provider's can-update markers are left alone, and completion is
     * reported through RequestOptions events.
     */
    public static volatile boolean backgroundSync;

    /**
     * Set by processNextPendingAction when it takes an entry off the queue, and read by the
     * handler cases to build status polls and to choose the steps after completion. They keep
     * their last values after an action ends, so they only mean something while idle is false.
     */
    private String currentPluginId, currentAction;
    /**
     * Percentage from the latest status poll, shown by getProgressText only while isInstalling is
     * set.
     */
    private int updateProgress;
    /**
     * Serialises actions. processNextPendingAction refuses to start anything while this is false,
     * and it is set back to true by resetPluginStatus, checkSyncComplete, clearPendingActions and
     * the uninstall completion path. It is volatile because postDataFailed and the executors read
     * it off the handler thread.
     */
    public volatile boolean idle = true;
    /**
     * currentHaveUpdate is the can-update flag captured when the running action was queued.
     * resetPluginStatus uses it to write back "1" or "0" after a failure, so the market list
     * returns to its state before the action.
     */
    private boolean currentHaveUpdate, isInstalling = false;
    private RouterComm routerComm;
    /**
     * Collects the cloud plugins of every category during one fetchCloudPluginCounts run. It is
     * replaced by a new instance at the start of each run and cleared again before the category
     * loads.
     */
    private PluginsList pluginsList;
    /**
     * Keyed by plugin id with insertion order kept, so the first key is always the oldest request.
     * A plugin can hold only one queued entry, and later requests for an id already queued are
     * dropped, whatever their action.
     */
    private LinkedHashMap<String, PluginUpdateProcessActionInfo> pendingActions
            = new LinkedHashMap<>();
    private IBinder binder = new LocalBinder();
    private ContentResolver contentResolver;

    /**
     * Returned from onBind so that a client in the same process can call this service's public
     * methods on the live instance.
     */
    public class LocalBinder extends Binder {
        public MarketService getService() {
            return MarketService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same binder, whatever the intent carries.
        return binder;
    }

    @Override
    public void onCreate() {
        // The instance RouterComm is taken once here. The static helpers below fetch it again
        // through MainApplication on each call because they have no instance to read it from.
        routerComm = MainApplication.getRouterComm();
        contentResolver = getContentResolver();
        applicationContext = getApplicationContext();
        syncStatus = SyncStatus.NONE;
        // Each call binds one named method to one event class, so a renamed method or a changed
        // parameter type stops that event from arriving. onDestroy drops all four registrations at
        // once.
        EventBus.getDefault().register(this, "getConnectCoundFailed", HttpRequester.class);
        EventBus.getDefault().register(this, "getConnectCoundCompleted", RouterCallback.class);
        EventBus.getDefault().register(this, "onAddPluginActionToMap", WebZipInstallTask.class);
        EventBus.getDefault().register(this, "postDataFailed", ResponseWrapper.class);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void getConnectCoundFailed(HttpRequester response) {}

    public void getConnectCoundCompleted(RouterCallback response) {}

    /**
     * A MODE_0 failure while an action is in flight is treated as the end of that action and is
     * rolled back through resetPluginStatus. During a background sync, any such failure also posts
     * RequestOptions(false) so the waiting side learns that the sync failed.
     */
    public void postDataFailed(ResponseWrapper response) {
        if (response.getMode() == ResponseWrapper.ResultMode.MODE_0 && !idle) {
            resetPluginStatus();
        }
        if (backgroundSync) {
            EventBus.getDefault().post(new RequestOptions(false));
        }
    }

    /**
     * Accepts only the four action strings that processNextPendingAction can dispatch, and needs a
     * non-null plugin id. Anything else is logged and ignored without touching the queue.
     */
    public void onAddPluginActionToMap(WebZipInstallTask event) {
        LogUtil.debug("get evevnt: onAddPluginActionToMap");
        String action = event.getAction();
        if (action != null
                && (action.equals("install") || action.equals("uninstall") || action.equals("update")
                || action.equals("installWebZip"))) {
            String pluginId = event.getPluginId();
            if (pluginId == null) {
                LogUtil.info("onAddPluginActionToMap : the pluginId is null");
                return;
            }
            // Passes no activity, so the request is queued and the provider marker is set, but no
            // ActivityParam(true, ...) event is posted for it.
            addPluginActionToMap(null, pluginId, action);
            return;
        }
        LogUtil.info("onAddPluginActionToMap : the action is illegal");
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the service. Every executor task reports back here, and each case either finishes
     * a step or posts the next message of its chain.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message chains: install runs 20, 7, 23, 10, then 35 for a local login, then 26, 27,
            // 28, 29. Update does the same starting from 21 and 8. Uninstall runs 22, 9, 23, 10.
            // installWebZip and background installs start at 26. Counts arrive on 0, storage on 19
            // and 6, list syncs on 39 and 40, and the connection check on 30.
            switch (msg.what) {
                // Result of fetchUpdatedAppCount. With arg1 0, the seven counters are read from
                // the plugin_config/plugin node into string fields of a PluginCountEntity, and its
                // getters supply the numbers used below.
                case 0: {
                    LogUtil.debug("getUpdatedAppCount return " + msg.arg1);
                    if (msg.arg1 == 0) {
                        final PluginCountEntity pluginCountRsp = new PluginCountEntity();
                        pluginCountRsp.not_installed = routerComm
                                .getSlpIntValue("plugin_config", "plugin", "not_installed")
                                .getIntValue() + "";
                        pluginCountRsp.pre_installed = routerComm
                                .getSlpIntValue("plugin_config", "plugin", "pre_installed")
                                .getIntValue() + "";
                        pluginCountRsp.manual_installed = routerComm
                                .getSlpIntValue("plugin_config", "plugin", "manual_installed")
                                .getIntValue() + "";
                        pluginCountRsp.can_update = routerComm
                                .getSlpIntValue("plugin_config", "plugin", "can_update")
                                .getIntValue() + "";
                        pluginCountRsp.pre_updating = routerComm
                                .getSlpIntValue("plugin_config", "plugin", "pre_updating")
                                .getIntValue() + "";
                        pluginCountRsp.good_num = routerComm
                                .getSlpIntValue("plugin_config", "plugin", "good_num")
                                .getIntValue() + "";
                        pluginCountRsp.excellent_num = routerComm
                                .getSlpIntValue("plugin_config", "plugin", "excellent_num")
                                .getIntValue() + "";
                        // While the router reports pre_updating as 1, the counts are fetched again
                        // straight away, with no delay, until it reports something else.
                        if (pluginCountRsp.getPreUpdating() == 1) {
                            fetchUpdatedAppCount();
                        } else {
                            LogUtil.debug(
                                    "not_installed:" + pluginCountRsp.getNotInstalled()
                                            + ";pre_installed:" + pluginCountRsp.getPreInstalled()
                                            + ";manual_installed:"
                                            + pluginCountRsp.getManualInstalled()
                                            + ";can_update:" + pluginCountRsp.getCanUpdate()
                                            + ";pre_updating:" + pluginCountRsp.getPreUpdating()
                                            + ";good_num:" + pluginCountRsp.getGoodPluginsNum()
                                            + ";excellent_num:" + pluginCountRsp.getExcellentNum());
                            canUpdateCount = pluginCountRsp.getCanUpdate();
                            notInstalledCount = pluginCountRsp.getNotInstalled();
                            goodPluginsCount = pluginCountRsp.getGoodPluginsNum();
                            excellentCount = pluginCountRsp.getExcellentNum();

                            // Runs on the executor because each sync step blocks in a polling loop
                            // that sleeps a second per round. Running it on the handler thread
                            // would stall every other message.
                            SingleThreadPool.getExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // The steps run in a fixed order: can-update, not-installed,
                                    // good, excellent. Each is skipped once an earlier one has set
                                    // FAILED. Good and excellent are also skipped when the
                                    // module's app_version string equals "1.7.2" exactly.
                                    if (canUpdateCount > 0 && syncStatus != SyncStatus.FAILED) {
                                        startCanUpdateSync();
                                    }
                                    if (notInstalledCount > 0 && syncStatus != SyncStatus.FAILED) {
                                        startNotInstalledSync();
                                    }
                                    if (goodPluginsCount > 0 && syncStatus != SyncStatus.FAILED
                                            && MainApplication
                                            .getModuleSpec().app_version.compareTo("1.7.2") != 0) {
                                        startGoodSync();
                                    }
                                    if (excellentCount > 0 && syncStatus != SyncStatus.FAILED
                                            && MainApplication
                                            .getModuleSpec().app_version.compareTo("1.7.2") != 0) {
                                        startExcellentSync();
                                    }
                                    LogUtil.warn(
                                            "sync interval time:" + (System.currentTimeMillis() - lastSyncTime)
                                                    / 1000);
                                    // Posted whether or not any step failed, so receivers have to
                                    // check syncStatus themselves.
                                    EventBus.getDefault().post(new ResultBase());
                                }
                            });
                        }
                    } else {
                        // A failed count query marks the sync as failed and falls back to a full
                        // plugin list sync through syncPlugins.
                        syncStatus = SyncStatus.FAILED;
                        syncPlugins(handler);
                    }
                    break;
                }
                // Result of fetchRouterConnectStatus. A non-negative code means the
                // cloud_status/client_info node can be read, and only a connect_status of exactly
                // 1 posts FlagHolder(true). Every other value, and every failed query, posts
                // FlagHolder(false).
                case 30: {
                    LogUtil.debug("getRouterConnectWithCloudStatus return:" + msg.arg1);
                    if (msg.arg1 >= 0) {
                        int connectStatus = routerComm
                                .getSlpIntValue("cloud_status", "client_info", "connect_status")
                                .getIntValue();
                        if (connectStatus == 1) {
                            EventBus.getDefault().post(new FlagHolder(true));
                        } else {
                            EventBus.getDefault().post(new FlagHolder(false));
                        }
                    } else {
                        LogUtil.debug("getRouterConnectWithCloudStatus json analyse failed");
                        EventBus.getDefault().post(new FlagHolder(false));
                    }
                    break;
                }
                // Storage totals are written to the provider only when the query succeeded. The
                // background chain continues either way.
                case 6: {
                    LogUtil.debug("getStorageInfo return " + msg.arg1);
                    if (msg.arg1 == 0) {
                        int total = routerComm
                                .getSlpIntValue("plugin_config", "get_storage_info", "total").getIntValue();
                        int used = routerComm
                                .getSlpIntValue("plugin_config", "get_storage_info", "used").getIntValue();
                        PassthroughGetStorageInfo getStorageInfoRsp = new PassthroughGetStorageInfo(
                                "" + total, "" + used);
                        MarketContentProvider.updateDutStorageInfo(contentResolver, getStorageInfoRsp);
                    }
                    // In background mode the storage check is the first link of the sync.
                    // finishStorageCheck requests the counts that arrive as message 0, and
                    // syncStatus is cleared so that earlier failures do not carry over. The same
                    // branch also runs when a finished install or uninstall calls checkStorageInfo
                    // during a background sync.
                    if (backgroundSync) {
                        finishStorageCheck();
                        syncStatus = SyncStatus.NONE;
                    }
                    break;
                }
                // A successful uninstall call only starts the job on the router. Completion is
                // learned by polling its status through message 23.
                case 9: {
                    LogUtil.debug("uninstallPlugin return " + msg.arg1);
                    if (msg.arg1 == 0) {
                        Message mMessage = Message.obtain();
                        mMessage.what = 23;
                        mMessage.obj = new PassthroughGetPluginStatus(currentPluginId, currentAction);
                        sendMessage(mMessage);
                    } else {
                        resetPluginStatus();
                    }
                    break;
                }
                // Router result of the install call. Code 0 starts status polling. -51225 posts an
                // ErrorInfo with the message about the router not being bound to a cloud id,
                // -51216 shows the out-of-storage toast, and every other code posts a no-network
                // install error. All failure branches roll back through resetPluginStatus.
                case 7: {
                    LogUtil.debug("installPlugin return " + msg.arg1);
                    if (msg.arg1 == 0) {
                        Message mMessage = Message.obtain();
                        mMessage.what = 23;
                        mMessage.obj = new PassthroughGetPluginStatus(currentPluginId, currentAction);
                        sendMessage(mMessage);
                    } else if (msg.arg1 == -51225) {
                        ErrorInfo err = new ErrorInfo(-51225,
                                CommonUtils.getStringSafe(R.string.router_not_bind_cloud_id_cannot_install_new_plugin));
                        EventBus.getDefault().post(err);
                        resetPluginStatus();
                    } else if (msg.arg1 == -51216) {
                        ToastUtil.showErrorToast(R.string.install_failed_out_of_storage);
                        resetPluginStatus();
                    } else {
                        ErrorInfo err = new ErrorInfo(-1, CommonUtils.getStringSafe(R.string.install_failed_no_net));
                        EventBus.getDefault().post(err);
                        resetPluginStatus();
                    }
                    break;
                }
                // Same pattern as install. Failures other than -51225 go through showError with
                // 999998, so the toast text comes from getActionFailedText for the current action.
                case 8: {
                    LogUtil.debug("updatePlugin return " + msg.arg1);
                    if (msg.arg1 == 0) {
                        Message mMessage = Message.obtain();
                        mMessage.what = 23;
                        mMessage.obj = new PassthroughGetPluginStatus(currentPluginId, currentAction);
                        sendMessage(mMessage);
                    } else if (msg.arg1 == -51225) {
                        ErrorInfo err = new ErrorInfo(-51225,
                                CommonUtils.getStringSafe(R.string.router_not_bind_cloud_id_cannot_update_new_plugin));
                        EventBus.getDefault().post(err);
                        resetPluginStatus();
                    } else {
                        showError(999998, false, "", getActionFailedText(currentAction));
                        resetPluginStatus();
                    }
                    break;
                }
                // Status poll result for the current plugin. If the progress read itself reports
                // an error code, progress counts as 0 and polling goes on rather than failing.
                case 10: {
                    int progress;
                    LogUtil.debug("getPluginStatus return " + msg.arg1);
                    if (msg.arg1 == 0) {
                        progress = routerComm
                                .getSlpIntValue("plugin_config", "get_plugin_status", "progress")
                                .getErrorCode() == 0
                                ? routerComm.getSlpIntValue("plugin_config", "get_plugin_status",
                                "progress").getIntValue() : 0;
                        // A value from 0 to 99 means the job is still running. The value is stored
                        // for getProgressText and another poll is queued for one second later, so
                        // a router reporting 42 shows "42%" until the next answer.
                        if (progress < 100 && progress >= 0) {
                            isInstalling = true;
                            updateProgress = progress;
                            Message mMessage = Message.obtain();
                            mMessage.what = 23;
                            mMessage.obj = new PassthroughGetPluginStatus(currentPluginId, currentAction);
                            sendMessageDelayed(mMessage, 1000);
                        } else if (progress <= 100 && progress >= 0) {
                            LogUtil.verboseObject(this, currentPluginId + " is installed succeed in DUT");
                            checkStorageInfo();
                            if (currentAction.equals("install") || currentAction.equals("update")) {
                                MarketInstalledAppsFragment.reset();
                                // For a local login the market list is fetched from the router
                                // first (message 35), and the download follows from that case. For
                                // a cloud login the list step is skipped and the download starts
                                // at once.
                                if (!MainApplication.isCloudLogin()) {
                                    fetchMarketPlugins(handler);
                                } else {
                                    // Cloud login: go straight on to downloading the web zip
                                    Message mMessage = Message.obtain();
                                    mMessage.what = 26;
                                    mMessage.obj = currentPluginId;
                                    sendMessage(mMessage);
                                }
                            } else if (currentAction.equals("uninstall")) {
                                MarketContentProvider.updateAppStatusAndCanUpdate(contentResolver,
                                        currentPluginId, "1", "0");
                                EventBus.getDefault().post(new ActivityParam(false, null));
                                MarketInstalledAppsFragment.reset();
                                idle = true;
                                try {
                                    processNextPendingAction();
                                } catch (TPException e) {
                                    LogUtil.info("add plugin action to map:" + e.getMessage());
                                }
                            }
                        } else {
                            String strInfo = getActionFailedText(currentAction);
                            showError(999998, false, "", strInfo);
                            resetPluginStatus();
                        }
                    } else {
                        resetPluginStatus();
                    }
                    break;
                }
                // Result of downloadWebZipAsync. A zero error_code passes the returned file path
                // on to message 28 for unpacking. A non-zero code rolls the action back, with a
                // toast only outside background sync.
                case 27: {
                    LogUtil.debug("getDownloadWebZipResult return");
                    DownloadWebZipResEntity downloadWebZipResEntity = (DownloadWebZipResEntity) msg.obj;
                    if (downloadWebZipResEntity != null) {
                        if (downloadWebZipResEntity.error_code == 0) {
                            Message mMessage = Message.obtain();
                            mMessage.what = 28;
                            mMessage.obj = downloadWebZipResEntity.webZipFilePath;
                            sendMessage(mMessage);
                        } else {
                            String strInfo = "getDownloadWebZipResult error, the error_code is "
                                    + downloadWebZipResEntity.error_code;
                            if (backgroundSync) {
                                getResources().getString(R.string.sync_failed);
                                resetPluginStatus();
                            } else {
                                String action = getActionFailedText(currentAction);
                                showError(999998, false, strInfo, action);
                                resetPluginStatus();
                            }
                        }
                    } else {
                        LogUtil.info("downloadWebZipResEntity == null");
                    }
                    break;
                }
                // The downloader's result is joined onto the app files directory, so a returned
                // "abc.zip" becomes "<filesDir>/abc.zip".
                case 28: {
                    String filesRoot = getApplicationContext().getFilesDir().getAbsolutePath();
                    String webZipFilePath = filesRoot + "/" + (String) msg.obj;
                    installWebZipAsync(webZipFilePath, currentPluginId, handler);
                    break;
                }
                // Result of installWebZipAsync. Success for install or update writes "0" for both
                // status and can_update unless this is a background sync, then clears the web-zip
                // flag and, for an update only, reloads the all-apps data. installWebZip only
                // clears the flag. Both end in checkSyncComplete, which starts the next queued
                // action.
                case 29: {
                    SingleErrorCodeEntity singleErrorCodeEntityRes1 = (SingleErrorCodeEntity) msg.obj;
                    if (singleErrorCodeEntityRes1 != null) {
                        if (singleErrorCodeEntityRes1.error_code == 0) {
                            final String canUpdate = "0";
                            if (currentAction.equals("install") || currentAction.equals("update")) {
                                if (!backgroundSync) {
                                    MarketContentProvider
                                            .updateAppStatusAndCanUpdate(contentResolver, currentPluginId,
                                                    canUpdate, canUpdate);
                                }
                                MarketContentProvider
                                        .clearWebZipInstalled(contentResolver, currentPluginId);
                                if (currentAction.equals("update")) {
                                    MarketAllAppsFragment.setMarketData(contentResolver);
                                }
                                EventBus.getDefault().post(new ActivityParam(false, null));
                            } else if (currentAction.equals("installWebZip")) {
                                MarketContentProvider.clearWebZipInstalled(contentResolver, currentPluginId);
                            } else {
                                break;
                            }
                            checkSyncComplete();
                        } else {
                            String strInfo = "getUnzipWebZipResult error, the error_code is "
                                    + singleErrorCodeEntityRes1.error_code;
                            if (backgroundSync) {
                                getResources().getString(R.string.sync_failed);
                                resetPluginStatus();
                            } else {
                                String action = getActionFailedText(currentAction);
                                showError(999998, false, strInfo, action);
                                resetPluginStatus();
                            }
                        }
                    } else {
                        LogUtil.info("getUnzipWebZipResult singleErrorCodeEntityRes1 == null");
                    }
                    break;
                }
                // Reply carried as a JSON string in msg.obj. A zero error_code posts message 25.
                // Any other code shows the mapped error, marks the sync failed and runs a full
                // syncPlugins.
                case 2: {
                    LogUtil.debug("getUnInstalledInfo return " + (String) msg.obj);
                    SingleErrorCodeEntity errorCodeRes = JsonUtils
                            .fromJson((String) msg.obj, SingleErrorCodeEntity.class);
                    if (errorCodeRes.error_code == 0) {
                        Message mMessage = Message.obtain();
                        mMessage.what = 25;
                        sendMessage(mMessage);
                    } else {
                        String strInfo = "getUnInstalledInfo error, the error_code is "
                                + errorCodeRes.error_code;
                        showError(errorCodeRes.error_code, false, strInfo, null);
                        syncStatus = SyncStatus.FAILED;
                        syncPlugins(handler);
                    }
                    break;
                }
                // Result of fetchMarketPlugins during a local install or update. On success the
                // "market_plugin" table replaces the provider list, using refreshAppList here
                // rather than the cleanup variant used by message 39, and then the web zip
                // download starts for the current plugin.
                case 35: {
                    LogUtil.debug("getMarketPluginNew return:" + msg.arg1);
                    if (msg.arg1 == 0) {
                        ArrayList<PluginEntity> mMarketPlugins = loadPluginsFromRouter("market_plugin");
                        MarketContentProvider.refreshAppList(contentResolver, mMarketPlugins);
                    } else {
                        String strInfo = "getMarketPlugin error, the error_code is " + msg.arg1;
                        showError(msg.arg1, false, strInfo, null);
                        resetPluginStatus();
                        break;
                    }
                    Message mMessage = Message.obtain();
                    mMessage.what = 26;
                    mMessage.obj = currentPluginId;
                    sendMessage(mMessage);
                    break;
                }
                // msg.obj carries the plugin id explicitly, because this step can be reached both
                // from processNextPendingAction and from the later install stages.
                case 26: {
                    String currentProcssPluginId = (String) msg.obj;
                    downloadWebZipAsync(currentProcssPluginId, handler);
                    break;
                }
                // Result of fetchPluginsFromRouter during a local sync. On success the provider
                // list is rebuilt with refreshAppListWithCleanup. A failure only marks the sync
                // failed, and message 40 still follows from the same executor task.
                case 39: {
                    if (msg.arg1 == 0) {
                        ArrayList<PluginEntity> mMarketPlugins = loadPluginsFromRouter("market_plugin");
                        MarketContentProvider.refreshAppListWithCleanup(contentResolver, mMarketPlugins);
                        LogUtil.warn("update router plugins to db finish");
                    } else {
                        LogUtil.info("MSG_GET_PLUGIN_FROM_ROUTER失败");
                        syncStatus = SyncStatus.FAILED;
                    }
                    break;
                }
                // Cases 20, 21 and 22 start the router-side install, update and uninstall. idle is
                // already false from processNextPendingAction, and setting it again keeps the rule
                // true even if these messages are posted from elsewhere.
                case 20: {
                    installPluginAsync((String) msg.obj, handler);
                    idle = false;
                    break;
                }
                case 23: {
                    // Dropping any status poll still queued keeps at most one poll in flight, even
                    // when a delayed poll and a fresh one overlap.
                    handler.removeMessages(23);
                    PassthroughGetPluginStatus getPluginStatusGet = (PassthroughGetPluginStatus) msg.obj;
                    fetchPluginStatusAsync(getPluginStatusGet.plugin_id,
                            getPluginStatusGet.action, handler);
                    break;
                }
                case 17: {
                    syncPlugins(handler);
                    break;
                }
                case 22: {
                    uninstallPluginAsync((String) msg.obj, handler);
                    idle = false;
                    break;
                }
                case 21: {
                    updatePluginAsync((String) msg.obj, handler);
                    idle = false;
                    break;
                }
                case 19: {
                    fetchStorageInfo(handler);
                    break;
                }
                // Sent when the cloud or local list sync finishes.
                case 40: {
                    finishSyncIfDone();
                    break;
                }
            }
        }
    };

    /**
     * The answer arrives as message 30 and is reported as a FlagHolder event.
     */
    public void checkRouterConnection() {
        fetchRouterConnectStatus(handler);
    }

    /**
     * The handler argument is not used, and all replies go to the handler field. A cloud login
     * with no known device id only logs and never reaches message 40, so no completion event
     * follows from that path.
     */
    public void syncPlugins(Handler handler) {
        if (MainApplication.isCloudLogin()) {
            if (getCloudDeviceId() != null) {
                fetchCloudPluginCounts();
            } else {
                LogUtil.info("the DeviceId is not existed");
            }
        } else {
            fetchPluginsFromDut();
        }
    }

    /**
     * Runs on the executor: the five cloud category counts are read, each non-empty category is
     * loaded into pluginsList, the tags are filled in, and everything is written to the provider.
     * Message 40 then finishes the sync.
     */
    public void fetchCloudPluginCounts() {
        pluginsList = new PluginsList();
        SingleThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                routerComm.setCloudStringValue("getDevicePluginsNum", "deviceId",
                        MainApplication.cloudDeviceInfo.deviceId);
                // Describes the call's input and output fields to the cloud layer. The out names
                // here must match the names read back with getCloudIntValue below.
                String method = "getDevicePluginsNum in " +
                        "(deviceId " +
                        "out " +
                        "(installedNum " +
                        "(canUpdateNum " +
                        "(notInstalledNum " +
                        "(goodNum " +
                        "(excellentNum";
                int ec = routerComm.callCloudMethod(method, 5);
                LogUtil.debug("ec: " + ec);
                if (ec == 0) {
                    cloudCanUpdateNum = routerComm.getCloudIntValue("getDevicePluginsNum", "canUpdateNum").getIntValue();
                    cloudInstalledNum = routerComm.getCloudIntValue("getDevicePluginsNum", "installedNum").getIntValue();
                    cloudNotInstalledNum = routerComm.getCloudIntValue("getDevicePluginsNum", "notInstalledNum").getIntValue();
                    cloudGoodNum = routerComm.getCloudIntValue("getDevicePluginsNum", "goodNum").getIntValue();
                    cloudExcellentNum = routerComm.getCloudIntValue("getDevicePluginsNum", "excellentNum").getIntValue();

                    LogUtil.debug("analyse the cloud slp date, the canUpdateNum:" + cloudCanUpdateNum
                            + ";installedNum:" + cloudInstalledNum + ";notInstalledNum:" + cloudNotInstalledNum
                            + ";goodNum:" + cloudGoodNum + ";excellentNum" + cloudExcellentNum);

                    // Cleared again right before loading, so only the categories fetched in this
                    // run reach the provider.
                    pluginsList.clear();
                    if (cloudCanUpdateNum > 0) {
                        loadDeviceCanUpdatePlugins();
                    }

                    if (cloudInstalledNum > 0) {
                        loadDeviceInstalledPlugins();
                    }

                    if (cloudNotInstalledNum > 0) {
                        loadDeviceNotInstalledPlugins();
                    }

                    if (cloudGoodNum > 0) {
                        loadDeviceGoodPlugins();
                    }

                    if (cloudExcellentNum > 0) {
                        loadDeviceExcellentPlugins();
                    }

                    // Runs after every category has been merged, so tags are worked out over the
                    // complete list before it is saved.
                    pluginsList.fillTagFiled();
                    saveRouterPlugins(contentResolver, pluginsList.getPluginList());
                }

                // Sent even when the count call failed, so finishSyncIfDone always runs. In that
                // case syncStatus is not changed here.
                handler.sendEmptyMessage(40);
            }
        });
    }

    /**
     * Ends a list sync. With a cloud login, rows the cloud no longer reports are removed first.
     * getUnsyncedAppCount then queues a web-zip install for every plugin whose zip is still
     * missing. Only when none are found is RequestOptions posted here; otherwise checkSyncComplete
     * posts it once the queue drains.
     */
    public void finishSyncIfDone() {
        // 如果是云端登录的状态，需要删除无效的应用
        if (MainApplication.isCloudLogin()) {
            LogUtil.debug("login by cloud, we will delete no used app");
            MarketContentProvider
                    .deleteUselessApps(applicationContext.getContentResolver());
        }
        // Queues work as a side effect, so the count returned is the number of plugins found, not
        // the number newly queued.
        int unSyncApps = getUnsyncedAppCount();
        if (unSyncApps <= 0) {
            LogUtil.debug("there is no app to sync, then the market init is complete");
            if (syncStatus == SyncStatus.SUCCEED
                    || syncStatus == SyncStatus.NONE) {
                EventBus.getDefault().post(new RequestOptions(true));
            } else if (syncStatus == SyncStatus.FAILED) {
                EventBus.getDefault().post(new RequestOptions(false));
            }
        }
    }

    /**
     * Local sync on the executor. The market list call posts message 39, the good and excellent
     * tags are applied from counts already held in the fields, and message 40 is posted last.
     * Because 39 is queued first, the handler processes the list rebuild before finishSyncIfDone.
     */
    public void fetchPluginsFromDut() {
        SingleThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MarketContentProvider.setDescriptionNotSupported(contentResolver);
                LogUtil.debug("getPluginsInfoFromDut start");
                fetchPluginsFromRouter();

                if (excellentCount > 0 && MainApplication
                        .getModuleSpec().app_version.compareTo("1.7.2") != 0) {
                    saveExcellentPlugins(excellentCount);
                }
                if (goodPluginsCount > 0 && MainApplication
                        .getModuleSpec().app_version.compareTo("1.7.2") != 0) {
                    saveGoodPlugins(goodPluginsCount);
                }
                Message message = new Message();
                message.what = 40;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Requests good plugins 0 through count minus one from the router table get_good_plugins and
     * tags them in the provider with category value 1. Excellent plugins use value 2. Blocks the
     * calling thread, and a failed call marks the sync failed.
     */
    public void saveGoodPlugins(final int goodPluginsCount) {
        ArrayList<PluginEntity> pluginsEntry = new ArrayList<>();
        routerComm.setSlpIntValue("plugin_config", "get_good_plugins", "index_start",
                0);
        routerComm.setSlpIntValue("plugin_config", "get_good_plugins", "index_end",
                goodPluginsCount - 1);
        int ec =
                routerComm.callSlpMethod(
                        "do in {plugin_config [get_good_plugins (index_start (index_end out "
                                + "{plugin_config [get_good_plugins",
                        10);
        if (ec == 0) {
            pluginsEntry.addAll(loadPluginsFromRouter("get_good_plugins"));
            MarketContentProvider
                    .updateGoodOrExcellentTags(contentResolver, pluginsEntry, 1);
        } else {
            syncStatus = SyncStatus.FAILED;
        }
    }

    /**
     * Blocks on the calling thread for the router call, then leaves the result for the handler as
     * message 39, where the returned table is read.
     */
    public void fetchPluginsFromRouter() {
        routerComm.setSlpStringValue("plugin_config", "null", "get_market_plugin", "");
        int ec =
                routerComm.callSlpMethod(
                        "do in {plugin_config [null (get_market_plugin out {plugin_config "
                                + "[market_plugin",
                        10);
        Message mMessage = new Message();
        mMessage.arg1 = ec;
        mMessage.what = 39;
        handler.sendMessage(mMessage);
    }

    /**
     * Parameters are set on the named cloud method before the call. On success savePluginList
     * reads back the returned list under the same name and merges it as CAN_UPDATE.
     */
    private void loadDeviceCanUpdatePlugins() {
        routerComm.setCloudStringValue("getDeviceCanUpdatePlugins", "deviceId",
                getCloudDeviceId());
        routerComm.setCloudIntValue("getDeviceCanUpdatePlugins", "indexStart", 0);
        routerComm.setCloudIntValue("getDeviceCanUpdatePlugins", "indexEnd", cloudCanUpdateNum - 1);
        String method = "getDeviceCanUpdatePlugins " +
                "in " +
                "(deviceId " +
                "(indexStart " +
                "(indexEnd " +
                "out (num [list " +
                "(pluginId " +
                "(name " +
                "(version " +
                "(size " +
                "(author " +
                "(tag " +
                "(updateLog " +
                "(webZipForAppUrl " +
                "(descForWebUrl " +
                "(descForAppUrl " +
                "(icoForWebUrl " +
                "(icoForAppUrl " +
                "(releaseTime " +
                "(components " +
                "(property " +
                "(canUpdate " +
                "(goodIcoUrl " +
                "(excellentImgUrl";
        int ec = routerComm.callCloudMethod(method, 5);
        if (ec == 0) {
            savePluginList("getDeviceCanUpdatePlugins", PluginsList.UpdateType.CAN_UPDATE);
        }
    }

    /**
     * Good and excellent both use the getPlugins method and differ only in the category string.
     * They run one after another in the same task, so the second call overwrites the first call's
     * parameters only after the first list has been read.
     */
    private void loadDeviceExcellentPlugins() {
        routerComm.setCloudStringValue("getPlugins", "deviceId", getCloudDeviceId());
        routerComm.setCloudIntValue("getPlugins", "indexStart", 0);
        routerComm.setCloudIntValue("getPlugins", "indexEnd", cloudExcellentNum - 1);
        routerComm.setCloudStringValue("getPlugins", "category", "excellent");
        String method = "getPlugins " +
                "in " +
                "(deviceId " +
                "(indexStart " +
                "(indexEnd " +
                "(category " +
                "out (num [list " +
                "(pluginId " +
                "(name " +
                "(version " +
                "(size " +
                "(author " +
                "(tag " +
                "(updateLog " +
                "(webZipForAppUrl " +
                "(descForWebUrl " +
                "(descForAppUrl " +
                "(icoForWebUrl " +
                "(icoForAppUrl " +
                "(releaseTime " +
                "(components " +
                "(property " +
                "(canUpdate " +
                "(goodIcoUrl " +
                "(excellentImgUrl";
        int ec = routerComm.callCloudMethod(method, 5);
        if (ec == 0) {
            savePluginList("getPlugins", PluginsList.UpdateType.EXCELLENT_PLUGIN);
        }
    }

    /**
     * Same request as the excellent load, with category "good" and cloudGoodNum as the bound.
     */
    private void loadDeviceGoodPlugins() {
        routerComm.setCloudStringValue("getPlugins", "deviceId", getCloudDeviceId());
        routerComm.setCloudIntValue("getPlugins", "indexStart", 0);
        routerComm.setCloudIntValue("getPlugins", "indexEnd", cloudGoodNum - 1);
        routerComm.setCloudStringValue("getPlugins", "category", "good");
        String method = "getPlugins " +
                "in (deviceId " +
                "(indexStart " +
                "(indexEnd " +
                "(category " +
                "out " +
                "(num [list " +
                "(pluginId " +
                "(name " +
                "(version " +
                "(size " +
                "(author " +
                "(tag " +
                "(updateLog " +
                "(webZipForAppUrl " +
                "(descForWebUrl " +
                "(descForAppUrl " +
                "(icoForWebUrl " +
                "(icoForAppUrl " +
                "(releaseTime " +
                "(components " +
                "(property " +
                "(canUpdate " +
                "(goodIcoUrl " +
                "(excellentImgUrl";
        int ec = routerComm.callCloudMethod(method, 5);
        if (ec == 0) {
            savePluginList("getPlugins", PluginsList.UpdateType.GOOD_PLUGIN);
        }
    }

    /**
     * Loads the installed list with the bound cloudInstalledNum minus one, and merges it as
     * INSATLLED.
     */
    private void loadDeviceInstalledPlugins() {
        routerComm.setCloudStringValue("getDeviceInstalledPlugins", "deviceId",
                getCloudDeviceId());
        routerComm.setCloudIntValue("getDeviceInstalledPlugins", "indexStart", 0);
        routerComm.setCloudIntValue("getDeviceInstalledPlugins", "indexEnd",
                cloudInstalledNum - 1);
        String method = "getDeviceInstalledPlugins " +
                "in " +
                "(deviceId " +
                "(indexStart " +
                "(indexEnd " +
                "out " +
                "(num [list " +
                "(pluginId " +
                "(name " +
                "(version " +
                "(size " +
                "(author " +
                "(tag " +
                "(updateLog " +
                "(webZipForAppUrl " +
                "(descForWebUrl " +
                "(descForAppUrl " +
                "(icoForWebUrl " +
                "(icoForAppUrl " +
                "(releaseTime " +
                "(components " +
                "(property " +
                "(canUpdate " +
                "(goodIcoUrl " +
                "(excellentImgUrl";
        int ec = routerComm.callCloudMethod(method, 5);
        if (ec == 0) {
            savePluginList("getDeviceInstalledPlugins", PluginsList.UpdateType.INSATLLED);
        }
    }

    /**
     * Loads the not-installed list with the bound cloudNotInstalledNum minus one, and merges it as
     * NOT_INSTALLED.
     */
    private void loadDeviceNotInstalledPlugins() {
        routerComm.setCloudStringValue("getDeviceNotInstalledPlugins", "deviceId",
                getCloudDeviceId());
        routerComm.setCloudIntValue("getDeviceNotInstalledPlugins", "indexStart", 0);
        routerComm.setCloudIntValue("getDeviceNotInstalledPlugins", "indexEnd",
                cloudNotInstalledNum - 1);
        String method = "getDeviceNotInstalledPlugins " +
                "in " +
                "(deviceId " +
                "(indexStart " +
                "(indexEnd " +
                "out " +
                "(num [list " +
                "(pluginId " +
                "(name " +
                "(version " +
                "(size " +
                "(author " +
                "(tag " +
                "(updateLog " +
                "(webZipForAppUrl " +
                "(descForWebUrl " +
                "(descForAppUrl " +
                "(icoForWebUrl " +
                "(icoForAppUrl " +
                "(releaseTime " +
                "(components " +
                "(property " +
                "(canUpdate " +
                "(goodIcoUrl " +
                "(excellentImgUrl";
        int ec = routerComm.callCloudMethod(method, 5);
        if (ec == 0) {
            savePluginList("getDeviceNotInstalledPlugins", PluginsList.UpdateType.NOT_INSTALLED);
        }
    }

    /**
     * Runs on the lazy cached pool rather than the single-thread executor, so a long download does
     * not hold up the router calls queued there. A null path becomes error code -1 in message 27.
     */
    public void downloadWebZipAsync(final String currentPluginId, final Handler handler) {
        LazyCachedThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Message mMessage = Message.obtain();
                mMessage.what = 27;
                String webZipPath;
                webZipPath = downloadWebZip(currentPluginId);
                if (webZipPath != null) {
                    mMessage.obj = new DownloadWebZipResEntity(0, webZipPath);
                } else {
                    mMessage.obj = new DownloadWebZipResEntity(-1, webZipPath);
                }
                handler.sendMessage(mMessage);
            }
        });
    }

    /**
     * Returns a file name relative to the app files directory, or null on any build or download
     * exception. With a cloud login the URL comes from the provider: the current web zip URL when
     * the plugin can update, otherwise the last-version URL. With a local login the router's local
     * web zip path is appended directly to routerBaseUrl.
     */
    public String downloadWebZip(String pluginId) {
        File filesRoot = getFilesDir();
        String downloadUrl;
        if (MainApplication.isCloudLogin()) {
            if (MarketContentProvider.isAppCanUpdate(contentResolver, pluginId)) {
                downloadUrl = MarketContentProvider.getAppWebzipDownloadUrl(contentResolver,
                        pluginId);
            } else {
                downloadUrl = MarketContentProvider.getAppLastWebzipDownloadUrl(contentResolver,
                        pluginId);
            }
            LogUtil.debug("download webzip from cloud");
        } else {
            downloadUrl = MarketAllAppsFragment.routerBaseUrl
                    + MarketContentProvider.getAppLocalWebzipUrl(contentResolver, pluginId);
            LogUtil.debug("download webzip from dut");
        }
        LogUtil.debug("get downloadUrl is:" + downloadUrl);
        e_2 mDownloader;

        // The downloader is built from this service, the chosen URL, the files directory and the
        // value 1. Any exception while building it ends the download with null.
        try {
            mDownloader =
                    new e_2(
                            MarketService.this, downloadUrl, filesRoot, 1);
        } catch (Exception e) {
            LogUtil.info(e.getMessage());
            LogUtil.info(e.toString());
            e.printStackTrace();
            String webZipPath = "cannot build FileDownloader object";
            LogUtil.info(webZipPath);
            return null;
        }
        // Whichever branch runs, an exception from the download call returns null, and otherwise
        // the downloader's a() result is returned as the path.
        if (mDownloader.c()) {
            if (!mDownloader.e()) {
                try {
                    mDownloader.b((c.b.b_2) null);
                } catch (Exception e) {
                    LogUtil.info(e.getMessage());
                    LogUtil.info(e.toString());
                    e.printStackTrace();
                    String webZipPath =
                            "cannot download webzip, url is:" + downloadUrl;
                    LogUtil.info(webZipPath);
                    return null;
                }
            }
            mDownloader.g();
            return mDownloader.a();
        } else {
            if (!mDownloader.d()) {
                try {
                    mDownloader.a(null);
                } catch (Exception e) {
                    LogUtil.info(e.getMessage());
                    LogUtil.info(e.toString());
                    e.printStackTrace();
                    String webZipPath =
                            "cannot download webzip, url is:" + downloadUrl;
                    LogUtil.info(webZipPath);
                    return null;
                }
            }
            mDownloader.f();
            return mDownloader.a();
        }
    }

    /**
     * Chooses the toast text. With showErrorController set, info is shown as-is. Code 999998 shows
     * localError only when it is non-empty, so an action with no failure text shows nothing. Code
     * 999999 shows nothing. Any other code is turned into text by CommonUtils.getErrorMessage.
     */
    public void showError(final int errorCode, boolean showErrorController, String info,
                          String localError) {
        if (showErrorController) {
            ToastUtil.showErrorToast(info);
        } else if (errorCode == 999998) {
            if (!localError.equals("")) {
                ToastUtil.showErrorToast(localError);
            }
        } else if (errorCode != 999999) {
            String strError = CommonUtils.getErrorMessage(errorCode);
            ToastUtil.showErrorToast(strError);
        }
    }

    /**
     * Queues one action and tries to start it. The plugin's current can-update flag is saved with
     * the entry so that a failure can restore it. Outside background sync the provider row gets a
     * busy marker and the UI is told the action started.
     */
    public void addPluginActionToMap(final Activity activity, final String pluginId,
                                     String action) {
        // Duplicate requests are dropped here, before any provider marker is written, so the first
        // queued action for a plugin wins.
        if (pendingActions.containsKey(pluginId)) {
            LogUtil.debug("addPluginActionToMap: already has this plugin");
            return;
        }

        boolean canUpdateTemp =
                MarketContentProvider.isAppCanUpdate(contentResolver, pluginId);
        pendingActions
                .put(pluginId, new PluginUpdateProcessActionInfo(canUpdateTemp, action));
        LogUtil.debug("put plugin process to map, pluginId:" + pluginId
                + ",isPluginHaveUpdate:" + canUpdateTemp + ",action:" + action
                + ",activity:" + activity);

        if (!backgroundSync) {
            int flag = -1;
            // Maps the action string to a marker: update and installWebZip write "2", install
            // writes "3" and uninstall writes "4". An unknown action leaves flag at -1 and writes
            // nothing.
            switch (action) {
                case "update":
                    flag = 0;
                    break;
                case "installWebZip":
                    flag = 1;
                    break;
                case "install":
                    flag = 2;
                    break;
                case "uninstall":
                    flag = 3;
                    break;
            }
            switch (flag) {
                case 0:
                case 1:
                    MarketContentProvider
                            .updateAppCanUpdate(contentResolver, pluginId, "2");
                    break;
                case 2:
                    MarketContentProvider
                            .updateAppCanUpdate(contentResolver, pluginId, "3");
                    break;
                case 3:
                    MarketContentProvider
                            .updateAppCanUpdate(contentResolver, pluginId, "4");
                    break;
            }
            // Clears the previous action's progress so the new one starts from "0%".
            resetProgress();
            if (activity != null) {
                EventBus.getDefault().post(new ActivityParam(true, activity));
            }
        }
        // If another action is running this returns BUSY, and the new entry waits until a
        // completion path calls processNextPendingAction again.
        try {
            processNextPendingAction();
        } catch (TPException e) {
            // On failure the marker written above is replaced by the saved can-update flag, "1" or
            // "0".
            MarketContentProvider.updateAppCanUpdate(contentResolver, pluginId,
                    canUpdateTemp ? "1" : "0");
            LogUtil.info("add plugin action to map:" + e.getMessage());
        }
    }

    // 处理待处理的action
    public PendingResult processNextPendingAction() throws TPException {
        // The only place actions start. Callers can rely on at most one action in flight, because
        // idle is tested here and cleared before any message is posted.
        if (!idle) {
            LogUtil.debug("checkProcessPluginMap, we have processing plugins");
            return PendingResult.BUSY;
        }
        if (pendingActions.size() > 0) {
            // Takes the oldest entry. The id stays in currentPluginId and is removed from the map
            // before dispatch, so the same plugin can be queued again while it is being processed.
            currentPluginId = pendingActions.keySet().iterator().next();
            PluginUpdateProcessActionInfo updateProcessInfo = pendingActions.get(currentPluginId);
            if (updateProcessInfo == null) {
                LogUtil.info("get PluginUpdateProcessActionInfo is null");
                throw new TPException(-9999, "get PluginUpdateProcessActionInfo is null");
            }
            currentAction = updateProcessInfo.getProcessAction();
            currentHaveUpdate = updateProcessInfo.isHaveUpdate();
            pendingActions.remove(currentPluginId);
            LogUtil.debug("start to process " + currentPluginId);
            Message mMessage;
            // Cleared before the message is posted, so a second caller arriving in between sees
            // BUSY.
            idle = false;
            if (currentAction.equals("install")) {
                // Background installs skip the router install and status polling and go straight
                // to the web zip download (message 26).
                if (!backgroundSync) {
                    mMessage = Message.obtain();
                    mMessage.obj = currentPluginId;
                    mMessage.what = 20;
                    handler.sendMessage(mMessage);
                } else {
                    mMessage = Message.obtain();
                    mMessage.obj = currentPluginId;
                    mMessage.what = 26;
                    handler.sendMessage(mMessage);
                }
            } else if (currentAction.equals("update")) {
                mMessage = Message.obtain();
                mMessage.obj = currentPluginId;
                mMessage.what = 21;
                handler.sendMessage(mMessage);
            } else if (currentAction.equals("uninstall")) {
                mMessage = Message.obtain();
                mMessage.obj = currentPluginId;
                mMessage.what = 22;
                handler.sendMessage(mMessage);
            } else if (currentAction.equals("installWebZip")) {
                mMessage = Message.obtain();
                mMessage.obj = currentPluginId;
                mMessage.what = 26;
                handler.sendMessage(mMessage);
            } else {
                LogUtil.info("checkProcessPluginMap : mCurrentProcessAction is illegal");
                // An unrecognised action releases the gate, but the result is still PROCESS and
                // nothing else is dequeued in this call.
                idle = true;
            }
            return PendingResult.PROCESS;
        } else {
            LogUtil.debug("checkProcessPluginMap, we have no plugins should process");
            return PendingResult.EMPTY;
        }
    }

    /**
     * Rollback for any failed step. The gate is released, the row's can-update value is restored
     * from the flag saved at queue time, the UI is told the action ended, and checkSyncComplete
     * moves on to the next queued action or reports the end of a background sync.
     */
    public void resetPluginStatus() {
        LogUtil.debug("process failed, we reset plugin status");
        idle = true;
        if (currentHaveUpdate) {
            MarketContentProvider
                    .updateAppCanUpdate(contentResolver, currentPluginId, "1");
        } else {
            MarketContentProvider
                    .updateAppCanUpdate(contentResolver, currentPluginId, "0");
        }
        EventBus.getDefault().post(new ActivityParam(false, null));
        checkSyncComplete();
    }

    /**
     * Runs on the single-thread executor and reports the router's code as message 9 on the given
     * handler. Progress is then tracked by status polling.
     */
    public static void uninstallPluginAsync(final String uninstallPluginId,
                                            final Handler handler) {
        SingleThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MainApplication.getRouterComm().setSlpStringValue("plugin_config",
                        "uninstall_plugin", "plugin_id", uninstallPluginId);
                int ec =
                        MainApplication.getRouterComm().callSlpMethod(
                                "do in {plugin_config [uninstall_plugin (plugin_id", 10);
                Message mMessage = new Message();
                mMessage.arg1 = ec;
                mMessage.what = 9;
                handler.sendMessage(mMessage);
            }
        });
    }

    /**
     * 通过异步开启安装APP
     *
     * @param installPluginId APPID
     * @param handler         更新handler
     */
    public static void installPluginAsync(final String installPluginId,
                                          final Handler handler) {
        // Same pattern as uninstall. The router's code comes back as message 7, where 0 starts
        // status polling and the other codes pick an error.
        SingleThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MainApplication.getRouterComm().setSlpStringValue("plugin_config",
                        "install_plugin", "plugin_id", installPluginId);
                int ec =
                        MainApplication.getRouterComm().callSlpMethod(
                                "do in {plugin_config [install_plugin (plugin_id",
                                10);
                Message mMessage = new Message();
                mMessage.arg1 = ec;
                mMessage.what = 7;
                handler.sendMessage(mMessage);
            }
        });
    }

    /**
     * Same pattern. The router's code comes back as message 8.
     */
    public static void updatePluginAsync(final String updatePluginId,
                                         final Handler handler) {
        SingleThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MainApplication.getRouterComm().setSlpStringValue("plugin_config",
                        "update_plugin", "plugin_id", updatePluginId);
                int ec =
                        MainApplication.getRouterComm().callSlpMethod(
                                "do in {plugin_config [update_plugin (plugin_id", 10);
                Message mMessage = new Message();
                mMessage.arg1 = ec;
                mMessage.what = 8;
                handler.sendMessage(mMessage);
            }
        });
    }

    /**
     * Queries the cloud client info through RouterSettingsApi and returns the code as message 30.
     * The connect status itself is read in that case.
     */
    public static void fetchRouterConnectStatus(final Handler handler) {
        SingleThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int ec = RouterSettingsApi.queryCloudClientInfo();
                Message mMessage = new Message();
                mMessage.arg1 = ec;
                mMessage.what = 30;
                handler.sendMessage(mMessage);
            }
        });
    }

    /**
     * The four start methods pass the current count field to their sync step. They block, so they
     * are called from the executor task in message 0.
     */
    public void startCanUpdateSync() {
        syncUpdateInfo(canUpdateCount);
    }

    public void startNotInstalledSync() {
        syncUninstalledInfo(notInstalledCount);
    }

    public void startGoodSync() {
        syncGoodInfo(goodPluginsCount);
    }

    public void startExcellentSync() {
        syncExcellentInfo(excellentCount);
    }

    /**
     * Asks the router for can-update plugins 0 through count minus one, then waits for the
     * router's job to settle. A count of 0 does nothing, and a failed call marks the sync failed
     * without waiting.
     */
    private void syncUpdateInfo(int canUpdateNum) {
        if (canUpdateNum > 0) {
            routerComm.setSlpIntValue("plugin_config", "get_update_info", "start", 0);
            routerComm.setSlpIntValue("plugin_config", "get_update_info", "end", canUpdateNum - 1);
            if (routerComm.callSlpMethod("do in {plugin_config [get_update_info (start (end", 10) == 0) {
                waitForCanUpdatePlugins();
            } else {
                syncStatus = SyncStatus.FAILED;
            }
        }
    }

    /**
     * Same as the can-update step, for the not-installed list.
     */
    private void syncUninstalledInfo(int notInstalledNum) {
        if (notInstalledNum > 0) {
            routerComm.setSlpIntValue("plugin_config", "get_uninstalled_info", "start", 0);
            routerComm.setSlpIntValue("plugin_config", "get_uninstalled_info", "end", notInstalledNum - 1);
            if (routerComm.callSlpMethod("do in {plugin_config [get_uninstalled_info (start (end", 10) == 0) {
                waitForNotInstalledPlugins();
            } else {
                syncStatus = SyncStatus.FAILED;
            }
        }
    }

    /**
     * Same as the can-update step, for the good list.
     */
    private void syncGoodInfo(int goodNum) {
        if (goodNum > 0) {
            routerComm.setSlpIntValue("plugin_config", "get_good_info", "start", 0);
            routerComm.setSlpIntValue("plugin_config", "get_good_info", "end", goodNum - 1);
            if (routerComm.callSlpMethod("do in {plugin_config [get_good_info (start (end", 10) == 0) {
                waitForGoodPlugins();
            } else {
                syncStatus = SyncStatus.FAILED;
            }
        }
    }

    /**
     * Same as the can-update step, for the excellent list.
     */
    private void syncExcellentInfo(int excellentNum) {
        if (excellentNum > 0) {
            routerComm.setSlpIntValue("plugin_config", "get_excellent_info", "start", 0);
            routerComm.setSlpIntValue("plugin_config", "get_excellent_info", "end", excellentNum - 1);
            if (routerComm.callSlpMethod("do in {plugin_config [get_excellent_info (start (end", 10) == 0) {
                waitForExcellentPlugins();
            } else {
                syncStatus = SyncStatus.FAILED;
            }
        }
    }

    // Query again while action_status is 2 or 3
    private void waitForCanUpdatePlugins() {
        // Blocks the calling thread for one second per round. A failing get call ends the loop
        // without setting FAILED, and an interrupt restores the thread's flag before leaving.
        while (routerComm.callSlpMethod("get {cloud_status [get_can_update_plugins", 10) == 0) {
            int actionStatus = routerComm.getSlpIntValue("cloud_status", "get_can_update_plugins", "action_status")
                    .getIntValue();
            if (actionStatus != 2 && actionStatus != 3) {
                break;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    // Query again while action_status is 2 or 3
    private void waitForNotInstalledPlugins() {
        // Same polling as the can-update wait, on the get_not_installed_plugins node.
        while (routerComm.callSlpMethod("get {cloud_status [get_not_installed_plugins", 10) == 0) {
            int actionStatus = routerComm.getSlpIntValue("cloud_status", "get_not_installed_plugins", "action_status")
                    .getIntValue();
            if (actionStatus != 2 && actionStatus != 3) {
                break;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    // Query again while action_status is 2 or 3
    private void waitForGoodPlugins() {
        // Good and excellent both poll the same get_plugins node, so each wait sees whichever job
        // the router reports there.
        while (routerComm.callSlpMethod("get {cloud_status [get_plugins", 10) == 0) {
            int actionStatus = routerComm.getSlpIntValue("cloud_status", "get_plugins", "action_status")
                    .getIntValue();
            if (actionStatus != 2 && actionStatus != 3) {
                break;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    // Query again while action_status is 2 or 3
    private void waitForExcellentPlugins() {
        // Identical to the good wait. The caller's call order is what separates the two jobs.
        while (routerComm.callSlpMethod("get {cloud_status [get_plugins", 10) == 0) {
            int actionStatus = routerComm.getSlpIntValue("cloud_status", "get_plugins", "action_status")
                    .getIntValue();
            if (actionStatus != 2 && actionStatus != 3) {
                break;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    /**
     * Static, so it can be used without an instance. The total and used values are read back in
     * message 6, not here.
     */
    public static void fetchStorageInfo(final Handler handler) {
        SingleThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MainApplication.getRouterComm().setSlpStringValue("plugin_config",
                        "null", "get_storage_info", "");
                int ec =
                        MainApplication
                                .getRouterComm()
                                .callSlpMethod(
                                        "do in {plugin_config [null (get_storage_info out {plugin_config "
                                                + "[get_storage_info (total (used",
                                        10);
                LogUtil.debug("ec:" + ec);
                Message mMessage = new Message();
                mMessage.arg1 = ec;
                mMessage.what = 6;
                handler.sendMessage(mMessage);
            }
        });
    }

    /**
     * Called once an install, update or uninstall reaches 100 percent. During background sync, the
     * resulting message 6 also starts the next count fetch.
     */
    public void checkStorageInfo() {
        fetchStorageInfo(handler);
    }

    /**
     * Same router call as fetchPluginsFromRouter, but asynchronous and reported as message 35,
     * which goes on to the web zip download rather than a list rebuild.
     */
    public static void fetchMarketPlugins(final Handler handler) {
        SingleThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MainApplication.getRouterComm().setSlpStringValue("plugin_config", "null",
                        "get_market_plugin", "");
                int ec =
                        MainApplication
                                .getRouterComm()
                                .callSlpMethod(
                                        "do in {plugin_config [null (get_market_plugin out {plugin_config "
                                                + "[market_plugin",
                                        10);
                Message mMessage = new Message();
                mMessage.arg1 = ec;
                mMessage.what = 35;
                handler.sendMessage(mMessage);
            }
        });
    }

    /**
     * Polls one plugin's job. The router call blocks on the executor, and the code comes back as
     * message 10, where progress is read from the status node.
     */
    public static void fetchPluginStatusAsync(final String currentPluginId,
                                              final String mCurrentAction,
                                              final Handler handler) {
        SingleThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MainApplication.getRouterComm().setSlpStringValue("plugin_config",
                        "get_plugin_status", "plugin_id", currentPluginId);
                // Router action codes: install 0, uninstall 1, update 2. Any other string,
                // installWebZip included, stays 0.
                int action = 0;
                if (mCurrentAction.equals("install")) {
                    action = 0;
                } else if (mCurrentAction.equals("uninstall")) {
                    action = 1;
                } else if (mCurrentAction.equals("update")) {
                    action = 2;
                }
                MainApplication.getRouterComm().setSlpIntValue("plugin_config",
                        "get_plugin_status", "action", action);
                int ec =
                        MainApplication.getRouterComm().callSlpMethod(
                                "do in {plugin_config [get_plugin_status (plugin_id (action out "
                                        + "{plugin_config [get_plugin_status (plugin_id (progress (status",
                                10);
                Message mMessage = new Message();
                mMessage.arg1 = ec;
                mMessage.what = 10;
                handler.sendMessage(mMessage);
            }
        });
    }

    /**
     * Reads the whole plugin_config/plugin count node. Message 0 handles the result, including an
     * immediate re-query while pre_updating is 1.
     */
    public void fetchUpdatedAppCount() {
        SingleThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int ec =
                        MainApplication.getRouterComm().callSlpMethod(
                                "get {plugin_config " + "[plugin", 10);
                LogUtil.debug("ec:" + ec);
                Message mMessage = new Message();
                mMessage.arg1 = ec;
                mMessage.what = 0;
                handler.sendMessage(mMessage);
            }
        });
    }

    /**
     * Returns null when no cloud device info has been loaded, which syncPlugins uses to skip the
     * cloud sync.
     */
    public static String getCloudDeviceId() {
        CloudDeviceInfoBean deviceInfo = MainApplication.cloudDeviceInfo;
        return deviceInfo == null ? null : deviceInfo.deviceId;
    }

    /**
     * Marks descriptions as unsupported through the service's own resolver, then saves each merged
     * cloud plugin through the resolver that was passed in.
     */
    public void saveRouterPlugins(ContentResolver contentResolver,
                                  List<PluginsList.PluginInfo> routerPlugins) {
        MarketContentProvider.setDescriptionNotSupported(this.contentResolver);
        for (int i = 0; i < routerPlugins.size(); i++) {
            MarketContentProvider.saveAppInfoFromList(contentResolver, routerPlugins.get(i));
        }
    }

    /**
     * Reads the cloud reply stored under arrayPrefix. The number of rows comes from the number of
     * pluginId instances present, not from the reply's num field. Rows that fail checkIllegal are
     * logged and skipped. The rest are normalised by checkNull and merged into pluginsList under
     * the given category.
     */
    public void savePluginList(String arrayPrefix, PluginsList.UpdateType type) {

        routerComm.getCloudIntValue(arrayPrefix, "num").getIntValue();
        int correctSize = routerComm.getCloudNumInstanceForProperty(arrayPrefix, "pluginId");

        ArrayList<CloudGetPluginsEntity> plugins = new ArrayList<>();
        for (int i = 0; i < correctSize; i++) {
            CloudGetPluginsEntity item = new CloudGetPluginsEntity();
            item.pluginId = routerComm.getCloudStringValueAt(arrayPrefix,"pluginId", i).getStringValue();
            item.name = routerComm.getCloudStringValueAt(arrayPrefix,"name",i).getStringValue();
            item.version = routerComm.getCloudStringValueAt(arrayPrefix,"version",i).getStringValue();
            item.size = routerComm.getCloudStringValueAt(arrayPrefix,"size",i).getStringValue();
            item.author = routerComm.getCloudStringValueAt(arrayPrefix,"author", i).getStringValue();
            item.tag = routerComm.getCloudStringValueAt(arrayPrefix,"tag", i).getStringValue();
            item.updateLog = routerComm.getCloudStringValueAt(arrayPrefix,"updateLog", i).getStringValue();
            item.webZipForAppUrl =
                    routerComm.getCloudStringValueAt(arrayPrefix,"webZipForAppUrl", i).getStringValue();
            item.descForAppUrl =
                    routerComm.getCloudStringValueAt(arrayPrefix,"descForAppUrl", i).getStringValue();
            item.icoForAppUrl =
                    routerComm.getCloudStringValueAt(arrayPrefix,"icoForAppUrl",i).getStringValue();
            item.releaseTime =
                    routerComm.getCloudStringValueAt(arrayPrefix,"releaseTime",i).getStringValue();
            // property and canUpdate arrive as integers and are stored as their decimal strings,
            // so a canUpdate of 1 becomes "1".
            item.property =
                    routerComm.getCloudIntValueAt(arrayPrefix,"property",i).getIntValue() + "";
            item.canUpdate =
                    routerComm.getCloudIntValueAt(arrayPrefix,"canUpdate",i).getIntValue() + "";
            item.excellentImgUrl =
                    routerComm.getCloudStringValueAt(arrayPrefix,"excellentImgUrl", i).getStringValue();
            item.goodIcoUrl =
                    routerComm.getCloudStringValueAt(arrayPrefix,"goodIcoUrl", i).getStringValue();
            plugins.add(item);
        }
        int sizeReal = plugins.size();
        for (int i = 0; i < sizeReal; i++) {
            if (plugins.get(i).checkIllegal()) {
                LogUtil.warn("in cloudGetPluginsListRsp, the " + i + " is empty");
                continue;
            }
            plugins.get(i).checkNull();
            pluginsList.updateCloudPluginFromList(plugins.get(i), type);
        }
    }

    /**
     * -20651 stops the service through a broadcast, clears the stored cloud access token, shows
     * the token-timeout notice and opens account login. -20001, -20501, -20507 and -20506 restart
     * app initialisation instead. Any other code does nothing.
     */
    public static void handleLoginError(Activity mActivity, int error_code) {
        if (error_code == -20651) {
            MainApplication.sendStopServiceBroadcast();
            PreferenceHelper.clearCloudAccessToken();
            ToastUtil.showErrorToast(R.string.token_time_out_notice);
            AppUtil.gotoAccountLogin(mActivity);
        } else if (error_code == -20001 || error_code == -20501 || error_code == -20507 || error_code == -20506) {
            AppUtil.restartInitAppType8(mActivity);
        }
    }

    /**
     * Queues an installWebZip action for every plugin the provider lists as needing its web zip.
     * Ids that are already queued are dropped inside addPluginActionToMap.
     */
    public int getUnsyncedAppCount() {
        List<String> webzipNotInstalled = MarketContentProvider.getPluginIdsToInstallWebZip(contentResolver);
        for (int i = 0; i < webzipNotInstalled.size(); i++) {
            String plugin_id = webzipNotInstalled.get(i);
            LogUtil.debug("syncAppAndDUTWebZip, the " + plugin_id + " is install");
            addPluginActionToMap(null, plugin_id, "installWebZip");
        }
        return webzipNotInstalled.size();
    }

    /**
     * Returns the localised failure text for install, uninstall and update. installWebZip and any
     * other string give "", which showError treats as "no toast".
     */
    public String getActionFailedText(String mCurrentAction) {
        String action = "";
        if (mCurrentAction.equals("install")) {
            action = getResources().getString(R.string.install_failed);
        } else if (mCurrentAction.equals("uninstall")) {
            action = getResources().getString(R.string.uninstall_failed);
        } else if (mCurrentAction.equals("update")) {
            action = getResources().getString(R.string.update_failed);
        } else if (mCurrentAction.equals("installWebZip")) {

        }
        return action;
    }

    /**
     * Reports "0%" unless a status poll has marked an install as running since the last
     * resetProgress.
     */
    public String getProgressText() {
        if (isInstalling) {
            return updateProgress + "%";
        }
        return "0%";
    }

    /**
     * Only empties the queue and releases the gate. Router jobs and messages already posted still
     * report back to the handler.
     */
    public void clearPendingActions() {
        pendingActions.clear();
        idle = true;
    }

    /**
     * Opens a plugin's web page only when its unpacked files exist under the plugin id, stay
     * inside the files directory, and its version.xml matches the provider's name and does not
     * require a newer web core. Each check that fails shows a toast and stops.
     */
    public static void openPlugin(String pluginId, Activity activity) {
        // A finished unpack leaves web_zip_installed at "0" (clearWebZipInstalled), which
        // isWebZipNotInstalled reports as true.
        if (!MarketContentProvider.isWebZipNotInstalled(activity.getContentResolver(), pluginId)) {
            ToastUtil.showErrorToast(R.string.plugin_not_install);
            return;
        }
        // Rejects ids that would resolve outside the files directory. "../x", for example,
        // canonicalises to a sibling of the files directory and fails the prefix test.
        if (!isInsideDir(activity.getFilesDir(), new File(activity.getFilesDir(), pluginId))) {
            ToastUtil.showErrorToast(R.string.plugin_not_install);
            return;
        }
        String versionStr = activity.getFilesDir().getAbsolutePath() + "/" + pluginId
                + "/version.xml";
        try {
            if (needsWebCoreUpdate(versionStr, pluginId, activity)) {
                ToastUtil.showErrorToast(R.string.app_should_update_can_use_plugin);
                return;
            }
        } catch (TPException e) {
            // An unreadable or mismatched version.xml sets the plugin's web-zip-installed state
            // through setWebZipInstalled before returning.
            LogUtil.info("cloudrouter");
            ToastUtil.showErrorToast(R.string.plugin_not_install);
            MarketContentProvider.setWebZipInstalled(activity.getContentResolver(), pluginId);
            return;
        }
        if (activity != null) {
            Intent pluginIntent = new Intent();
            // When launched from the router application activity, the page is started for a result
            // with request code 0x65 (101) so that activity can react when it closes. Any other
            // caller just starts it.
            if (activity.getClass().getName().equals("com.jaltatia.cloudrouter.activity.applicationmanage.RouterApplicationActivity")) {
                LogUtil.debug("openPlugin : in fragment, we open the plugin");
                pluginIntent.setClass(activity, PluginWebViewActivity.class);
                pluginIntent.putExtra("plugin_id", pluginId);
                activity.startActivityForResult(pluginIntent, 0x65);
            } else {
                pluginIntent.setClass(activity, PluginWebViewActivity.class);
                pluginIntent.putExtra("plugin_id", pluginId);
                activity.startActivity(pluginIntent);
            }
        }
    }

    /**
     * Deletes depth-first: files first, then each directory after its children. A missing path
     * returns at once. A directory whose listing is null or empty is deleted directly, and the
     * results of delete are not checked.
     */
    public static void deleteFiles(File fileOrDirectory) {
        LogUtil.warn("we delete all files at last");
        if (!fileOrDirectory.exists()) return;
        if (fileOrDirectory.isFile()) {
            fileOrDirectory.delete();
            LogUtil.warn("deleted " + fileOrDirectory.getName());
        } else if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            if (files != null && files.length != 0) {
                for (File child : files) {
                    deleteFiles(child);
                }
                fileOrDirectory.delete();
            } else {
                fileOrDirectory.delete();
            }
        }
    }

    /**
     * Runs the unzip on the lazy cached pool and reports 0 or -1 as a SingleErrorCodeEntity in
     * message 29.
     */
    public void installWebZipAsync(final String webZipFilePath,
                                   final String currentPluginId,
                                   final Handler handler) {
        LazyCachedThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Message mMessage = Message.obtain();
                mMessage.what = 29;
                boolean unzipWebZipSuccess = unzipWebZip(webZipFilePath, currentPluginId);
                if (unzipWebZipSuccess) {
                    mMessage.obj = new SingleErrorCodeEntity(0);
                } else {
                    mMessage.obj = new SingleErrorCodeEntity(-1);
                }
                handler.sendMessage(mMessage);
            }
        });
    }

    /**
     * Extracts into "<filesDir>/<pluginId>". A null id or one that escapes the files directory is
     * refused. Every path, success or failure, deletes the downloaded zip afterwards, so a retry
     * has to download it again.
     */
    public boolean unzipWebZip(String webZipFilePath, String currentPluginId) {
        String filesRoot = getFilesDir().getAbsolutePath() + "/" + currentPluginId;
        LogUtil.verboseObject(this, webZipFilePath + "--->" + filesRoot);
        if (currentPluginId == null
                || !isInsideDir(getFilesDir(), new File(getFilesDir(), currentPluginId))) {
            LogUtil.info("Zip failed");
            deleteFiles(new File(webZipFilePath));
            return false;
        }
        try {
            ZipUtils.unzip(webZipFilePath, filesRoot);
        } catch (Exception e) {
            LogUtil.info("Zip failed");
            deleteFiles(new File(webZipFilePath));
            return false;
        }
        deleteFiles(new File(webZipFilePath));
        return true;
    }

    /**
     * Canonical paths resolve "." and ".." segments and symbolic links before comparing. The
     * separator added to the base makes "/data/files2" fail against "/data/files", and makes the
     * base directory itself fail. An IOException counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Throws TPException -99999 when version.xml cannot be read, cannot be parsed, or names a
     * different plugin than the provider's display name. Otherwise it returns true only when the
     * file's webcore version is newer than "1.0.1".
     */
    public static boolean needsWebCoreUpdate(String versionStr, String pluginId, Activity activity) throws TPException {
        LogUtil.debug("the version xml file dir is:" + versionStr);
        String myStr = readVersionFile(versionStr);
        if (myStr == null) {
            throw new TPException(-99999, "读取xml文件失败");
        }
        VersionInfo versionInfo = parseVersionInfo(myStr);
        if (versionInfo == null) {
            throw new TPException(-99999, "读取xml文件失败");
        }
        String versionName = MarketContentProvider.getAppDisplayName(activity.getContentResolver(),
                pluginId);
        if (versionName == null || !versionName.equals(versionInfo.pluginName)) {
            throw new TPException(-99999, "插件名称不匹配");
        }
        LogUtil.debug("versionInfo:" + versionInfo.toString());
        // For "1.0.2", compareVersions("1.0.1", "1.0.2") gives 1 minus 2, which is -1, so an
        // update is needed. "1.0.1" gives 0 and "1.0" gives 1, so neither needs one.
        boolean needUpdate = compareVersions("1.0.1", versionInfo.webcoreVersion) < 0;
        LogUtil.debug("compare 1.0.1 and " + versionInfo.webcoreVersion + "," + "the res is:");
        LogUtil.debug(needUpdate ? "we need update webCore" : "we do not need update webCore");
        return needUpdate;
    }

    /**
     * Orders dotted version strings part by part. Null sorts below any string and two nulls are
     * equal. Separators are any run of characters that are not letters or digits.
     */
    public static int compareVersions(String version1, String version2) {
        if (version1 == null && version2 == null) {
            return 0;
        }
        if (version1 == null) {
            return -1;
        }
        if (version2 == null) {
            return 1;
        }

        String[] version1Array = version1.split("[^a-zA-Z0-9]+");
        String[] version2Array = version2.split("[^a-zA-Z0-9]+");

        int shortCount = Math.min(version1Array.length, version2Array.length);

        // Runs one step past the shorter length so that the length tests can decide: "1.2" against
        // "1.2.0" reaches i equal to 2, where only the first array has ended, and returns -1.
        for (int i = 0; i <= shortCount; i++) {
            if (i == version1Array.length) {
                return i == version2Array.length ? 0 : -1;
            } else if (i == version2Array.length) {
                return 1;
            }
            int v1, v2;
            try {
                // A part that is not a plain integer parses as Integer.MAX_VALUE. It therefore
                // sorts above every number, and two such parts fall through to the string
                // comparison below.
                v1 = Integer.parseInt(version1Array[i]);
            } catch (Exception e) {
                v1 = Integer.MAX_VALUE;
            }
            try {
                v2 = Integer.parseInt(version2Array[i]);
            } catch (Exception e) {
                v2 = Integer.MAX_VALUE;
            }

            if (v1 != v2) {
                return v1 - v2;
            } else {
                // Equal numbers can still differ as text. "01" against "1" both parse to 1, and
                // the string comparison then returns '0' minus '1', which is -1.
                int result = version1Array[i].compareTo(version2Array[i]);
                if (result != 0) {
                    return result;
                }
            }
        }

        return 0;
    }

    /**
     * Walks version.xml with a pull parser and passes each text node to VersionInfo.setText under
     * the name of the innermost open tag. Returns null for null input or for any parse exception.
     */
    public static VersionInfo parseVersionInfo(String versionInfoString) {
        try {
            int eventType;
            if (versionInfoString == null) {
                LogUtil.verbose("Error null versionInfoString.");
                return null;
            }
            LogUtil.verbose("\n\n------ Start parse version info document ------\n\n");
            VersionInfo vi = new VersionInfo();
            String keyFlag = null;
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(versionInfoString));
            eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                    LogUtil.verbose("Start document");
                } else if (eventType == XmlPullParser.START_TAG) {
                    keyFlag = xpp.getName();
                    LogUtil.verbose("Start tag " + keyFlag);
                } else if (eventType == XmlPullParser.END_TAG) {
                    LogUtil.verbose("End tag " + xpp.getName());
                    // Reset at every end tag, so whitespace between elements is passed to setText
                    // under "" rather than under the previous element's name.
                    keyFlag = "";
                } else if (eventType == XmlPullParser.TEXT) {
                    String str = xpp.getText();
                    LogUtil.verbose("Text " + str);
                    vi.setText(keyFlag, str);
                }
                eventType = xpp.next();
            }
            LogUtil.verbose("End document");
            LogUtil.verbose("\n\n------ Parse version info document end ------\n\n");
            return vi;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the file line by line, adding "\n" after each line, including the last, with the
     * platform default charset. Any exception, such as a missing file, returns null. Closing the
     * reader again in the finally block has no effect once it is already closed.
     */
    public static String readVersionFile(String xmlFile) {
        BufferedReader myReader = null;
        try {
            File myFile = new File(xmlFile);
            FileInputStream myInputStream = new FileInputStream(myFile);
            myReader = new BufferedReader(new InputStreamReader(myInputStream));
            StringBuilder myStrBuf = new StringBuilder();
            String singleLine;
            while ((singleLine = myReader.readLine()) != null) {
                myStrBuf.append(singleLine + "\n");
            }
            myReader.close();
            String myStr = myStrBuf.toString();
            LogUtil.verbose("\n\n------ VersionInfo for version.xml ------\n\n");
            LogUtil.verbose("" + myStr);
            LogUtil.verbose("\n\n------ VersionInfo for version.xml end ------\n\n");
            return myStr;
        } catch (Exception e) {
            LogUtil.info("open version.xml failed");
            e.printStackTrace();
            return null;
        } finally {
            if (myReader != null) {
                try {
                    myReader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Records the start of a background sync round and requests the counts that arrive as message
     * 0.
     */
    public void finishStorageCheck() {
        lastSyncTime = System.currentTimeMillis();
        fetchUpdatedAppCount();
    }

    /**
     * Requests excellent plugins 0 through count minus one from get_excellent_plugins and tags
     * them with category value 2. It blocks like saveGoodPlugins and marks the sync failed when
     * the call fails.
     */
    public void saveExcellentPlugins(final int excellentPluginsCount) {
        ArrayList<PluginEntity> pluginsEntry = new ArrayList<>();
        routerComm.setSlpIntValue("plugin_config", "get_excellent_plugins", "index_start",
                0);
        routerComm.setSlpIntValue("plugin_config", "get_excellent_plugins", "index_end",
                excellentPluginsCount - 1);
        int ec =
                routerComm.callSlpMethod(
                        "do in {plugin_config [get_excellent_plugins (index_start (index_end out "
                                + "{plugin_config [get_excellent_plugins",
                        10);
        if (ec == 0) {
            pluginsEntry.addAll(loadPluginsFromRouter("get_excellent_plugins"));
            MarketContentProvider
                    .updateGoodOrExcellentTags(contentResolver, pluginsEntry, 2);
        } else {
            syncStatus = SyncStatus.FAILED;
        }
    }

    /**
     * Reads one plugin_config table the router has filled. getSlpValidInfo reports how many slots
     * exist and which of them hold data, and slots whose valid count is 0 or less are skipped, so
     * the result can be shorter than the slot count. Every field is read at the slot index with
     * sub-index 0.
     */
    public ArrayList<PluginEntity> loadPluginsFromRouter(String pluginTableName) {
        ArrayList<PluginEntity> pluginsEntry = new ArrayList<>();
        ArrayList<Integer> validPluginNums = new ArrayList<>();
        ValidInfoWrapperEntity validInfo =
                routerComm.getSlpValidInfo("plugin_config", pluginTableName, -1);

        validPluginNums = validInfo.getValidInfoList();
        int max_num = validInfo.getMaxNum();
        for (int i = 0; i < max_num; i++) {
            if (validPluginNums.get(i) > 0) {
                PluginEntity pluginEntity = new PluginEntity();
                pluginEntity.name = routerComm
                        .getSlpStringValueAt("plugin_config", pluginTableName, "name", i, 0)
                        .getStringValue();
                pluginEntity.author = routerComm
                        .getSlpStringValueAt("plugin_config", pluginTableName, "author", i, 0)
                        .getStringValue();
                pluginEntity.tag = routerComm
                        .getSlpStringValueAt("plugin_config", pluginTableName, "tag", i, 0)
                        .getStringValue();
                pluginEntity.icon_url = routerComm
                        .getSlpStringValueAt("plugin_config", pluginTableName, "icon_url", i, 0)
                        .getStringValue();
                pluginEntity.desc_url = routerComm
                        .getSlpStringValueAt("plugin_config", pluginTableName, "desc_url", i, 0)
                        .getStringValue();
                pluginEntity.plugin_id = routerComm
                        .getSlpStringValueAt("plugin_config", pluginTableName, "plugin_id", i, 0)
                        .getStringValue();
                pluginEntity.app_icon_url = routerComm
                        .getSlpStringValueAt("plugin_config", pluginTableName, "app_icon_url", i,
                                0).getStringValue();
                pluginEntity.local_app_icon_url = routerComm
                        .getSlpStringValueAt("plugin_config", pluginTableName,
                                "local_app_icon_url", i, 0).getStringValue();
                pluginEntity.local_webzip_url = routerComm
                        .getSlpStringValueAt("plugin_config", pluginTableName,
                                "local_webzip_url", i, 0).getStringValue();
                pluginEntity.webzip_url = routerComm
                        .getSlpStringValueAt("plugin_config", pluginTableName, "webzip_url", i, 0)
                        .getStringValue();
                pluginEntity.release_time = routerComm
                        .getSlpStringValueAt("plugin_config", pluginTableName, "release_time", i,
                                0).getStringValue();
                pluginEntity.update_log = routerComm
                        .getSlpStringValueAt("plugin_config", pluginTableName, "update_log", i, 0)
                        .getStringValue();
                pluginEntity.can_update = routerComm
                        .getSlpIntValueAt("plugin_config", pluginTableName, "can_update", i, 0)
                        .getIntValue();
                pluginEntity.property =
                        routerComm.getSlpIntValueAt("plugin_config", pluginTableName,
                                "property", i, 0).getIntValue() + "";
                pluginEntity.app_desc_url = routerComm
                        .getSlpStringValueAt("plugin_config", pluginTableName, "app_desc_url", i,
                                0).getStringValue();
                pluginEntity.version = routerComm
                        .getSlpStringValueAt("plugin_config", pluginTableName, "version", i, 0)
                        .getStringValue();
                pluginEntity.last_version = routerComm
                        .getSlpStringValueAt("plugin_config", pluginTableName, "last_version", i, 0)
                        .getStringValue();
                // size and last_size are numeric on the router and are kept as decimal strings,
                // while can_update and status stay integers.
                pluginEntity.size =
                        routerComm.getSlpIntValueAt("plugin_config", pluginTableName, "size",
                                i, 0).getIntValue() + "";
                pluginEntity.last_size =
                        routerComm.getSlpIntValueAt("plugin_config", pluginTableName,
                                "last_size", i, 0).getIntValue() + "";
                pluginEntity.status =
                        routerComm.getSlpIntValueAt("plugin_config", pluginTableName, "status",
                                i, 0).getIntValue();
                pluginsEntry.add(pluginEntity);
            }

        }
        return pluginsEntry;
    }

    /**
     * Releases the gate and starts the next queued action. Only when the queue is empty and a
     * background sync is running does it post RequestOptions, true for SUCCEED or NONE and false
     * for FAILED.
     */
    public void checkSyncComplete() {
        idle = true;
        try {
            if (processNextPendingAction() == PendingResult.EMPTY && backgroundSync) {
                if (syncStatus == SyncStatus.SUCCEED
                        || syncStatus == SyncStatus.NONE) {
                    EventBus.getDefault().post(new RequestOptions(true));
                } else if (syncStatus == SyncStatus.FAILED) {
                    EventBus.getDefault().post(new RequestOptions(false));
                }
            }
        } catch (TPException e) {
            LogUtil.info("add plugin action to map:" + e.getMessage());
        }
    }

    /**
     * Called when a new action is queued in the foreground, so getProgressText reports "0%" until
     * the first status poll of that action.
     */
    public void resetProgress() {
        isInstalling = false;
    }
}
