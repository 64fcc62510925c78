/*
 * Hosts the plugin market screen. On creation it binds the market service, registers EventBus
 * handlers by method name, copies the bundled webcore assets to local storage until that succeeds,
 * and reads a pending plugin id from the launching intent. Each resume with a changed account or a
 * pending refresh calls onTabChanged. That method either starts a cloud check through the bound
 * service or rebinds and retries itself through handler message 1 after 300 ms. Handler messages 2
 * and 3 and the EventBus callbacks then drive the plugin sync, while the static
 * MarketService.backgroundSync flag blocks a new round until a cancelable RequestOptions clears
 * it.
 */
package com.jaltatia.cloudrouter.activity.applicationmanage;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import android.support.v4.app.FragmentActivity;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.callback.ActivityParam;
import com.jaltatia.cloudrouter.callback.ConnectionHelper;
import com.jaltatia.cloudrouter.callback.DiscoverCallback;
import com.jaltatia.cloudrouter.callback.FlagHolder;
import com.jaltatia.cloudrouter.callback.HttpRequester;
import com.jaltatia.cloudrouter.callback.RequestOptions;
import com.jaltatia.cloudrouter.callback.ResponseWrapper;
import com.jaltatia.cloudrouter.callback.ResultBase;
import com.jaltatia.cloudrouter.callback.RouterCallback;
import com.jaltatia.cloudrouter.database.MarketContentProvider;
import com.jaltatia.cloudrouter.fragment.MarketAllAppsFragment;
import com.jaltatia.cloudrouter.service.MarketService;
import com.jaltatia.cloudrouter.service.MarketServiceBinder;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.widget.ProcessDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RouterApplicationActivity extends FragmentActivity {

    /**
     * Shared binder from MarketServiceBinder.getInstance on the application context; fetched again
     * in onTabChanged before each rebind and released in onDestroy.
     */
    private MarketServiceBinder marketServiceManager =null;
    /**
     * Filled in onCreate, by the connection listener or in onTabChanged once the binder is
     * connected; handler messages 2 and 3 and requestDUTWithCloudSyncComplete return early while
     * it is null.
     */
    MarketService marketService;

    private String pluginId;
    private UnifyProcessForMarketActivities unifyProcess;

    /**
     * Covers a binding that completes after bind() was called, so marketService is filled even
     * when onCreate found the service not yet connected.
     */
    private MarketServiceBinder.ConnectionListener serviceListener = new MarketServiceBinder.ConnectionListener() {
        @Override
        public void onConnected() {
            LogUtil.debug("onMarketServiceConnected");
            marketService = marketServiceManager.getService();
        }

        @Override
        public void onDisconnected() {
        }
    };
    /**
     * These two flags let each onTabChanged round act once: onTabChanged sets both true, the first
     * handler message 2 or sync-complete event clears its flag, and later duplicates return early.
     */
    private boolean isWaitingCloudConnect = true;
    private boolean isWaitingSyncComplete = true;
    /**
     * Makes the next onResume call onTabChanged; set in onCreate, cleared once used, and
     * recomputed in onActivityResult.
     */
    private boolean needRefresh = true;
    /**
     * True when the latest intent carried a PLUGIN_ID extra; onResume opens that plugin once and
     * then clears it.
     */
    private boolean hasPendingPluginJump = false;
    /**
     * Account seen at the previous onResume; it starts empty, so a null email (mapped to "") is no
     * change, while any signed-in email counts as a change on the first resume.
     */
    private String lastAccount = "";

    public static boolean isNullTabChange = false;  // true when the last onTabChanged call was a bind retry

    /**
     * Prefers the id found by exact name over the one found by last name, e.g. "" by name and "p7"
     * by last name gives "p7". Status "0" opens the web view page, a known plugin with any other
     * status opens the info page, and no id or no record posts a DiscoverCallback. Both lookups
     * must return non-null strings, since equals is called on them.
     */
    public static void jumpToPluginByName(Activity activity, String pluginName) {
        ContentResolver resolver = activity.getContentResolver();
        String idByName = MarketContentProvider.getPluginIdByName(resolver, pluginName);
        String pluginId = MarketContentProvider.getPluginIdByLastName(resolver, pluginName);
        if (!idByName.equals("")) {
            pluginId = idByName;
        }

        if (pluginId.equals("")) {
            EventBus.getDefault().post(new DiscoverCallback());
        } else {
            String[] statusAndCanUpdate = MarketContentProvider.getAppStatusAndCanUpdate(resolver, pluginId);
            // Only element 0, the status, is compared here; the can-update value is not read.
            if (statusAndCanUpdate != null && statusAndCanUpdate[0] != null && statusAndCanUpdate[0].equals("0")) {
                LogUtil.debug("jumpToThePluginPage, the plugin is installed, we jump the web page.");

                Intent intent = new Intent();
                intent.setClass(activity, PluginWebViewActivity.class);
                intent.putExtra("plugin_id", pluginId);
                activity.startActivity(intent);
            } else if (MarketContentProvider.isAppExist(resolver, pluginId)) {
                Intent intent = new Intent();
                intent.setClass(activity, PluginInfoActivity.class);
                intent.putExtra("plugin_id", pluginId);
                activity.startActivity(intent);
            } else {
                EventBus.getDefault().post(new DiscoverCallback());
            }
        }
    }

    /**
     * Same routing as jumpToPluginByName but with a known id; a null, empty or unknown id opens no
     * page and posts no event.
     */
    public static void jumpToPluginPage(Activity activity, String pluginId) {
        ContentResolver resolver = activity.getContentResolver();
        if (pluginId != null && !pluginId.equals("") && MarketContentProvider.isAppExist(resolver, pluginId)) {
            String[] statusAndCanUpdate = MarketContentProvider.getAppStatusAndCanUpdate(resolver, pluginId);
            if (statusAndCanUpdate != null && statusAndCanUpdate[0] != null && statusAndCanUpdate[0].equals("0")) {
                LogUtil.debug("jumpToThePluginPage, the plugin is installed, we jump the web page.");

                Intent intent = new Intent();
                intent.setClass(activity, PluginWebViewActivity.class);
                intent.putExtra("plugin_id", pluginId);
                activity.startActivity(intent);
            } else {
                if (MarketContentProvider.isAppExist(resolver, pluginId)) {
                    Intent intent = new Intent();
                    intent.setClass(activity, PluginInfoActivity.class);
                    intent.putExtra("plugin_id", pluginId);
                    activity.startActivity(intent);
                } else {
                    EventBus.getDefault().post(new DiscoverCallback());
                }
            }
        }
    }

    // recursively copy an assets directory to the given local path
    private boolean copyAssetsDir(String assetPath, String dstPath) {
        // Entries whose name contains a dot are copied as files; all others are recursed into as
        // directories. dstPath must end in "/" because child names are appended directly, e.g.
        // ".../webcore/" + "js" + "/". An I/O error on one entry is printed and the loop moves on.
        // If listing fails, nothing is copied. Returns true only if every entry was copied.
        AssetManager assetManager = this.getResources().getAssets();
        String[] fileList;
        try {
            fileList = assetManager.list(assetPath);
        } catch (IOException e) {
            return false;
        }

        // A failed mkdirs is only logged; each later file write then throws FileNotFoundException,
        // which sets copied to false.
        File file = new File(dstPath);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                LogUtil.infoWithTag("--CopyAssets--", "cannot create directory.");
            }
        }
        boolean copied = true;
        for (int i = 0; i < fileList.length; i++) {
            try {
                String fileName = fileList[i];
                if (fileName.contains(".")) {
                    // is a file
                    File newFile = new File(file, fileName);
                    if (newFile.exists()) {
                        newFile.delete();
                    }
                    InputStream in;

                    if (assetPath.length() != 0) {
                        //如果不加这层判断的话，当fileList是在默认目录中的（如"images"等），
                        //若执行assetPath+"/"+fileList[i]则会出现“//images”之类的情况，这样就不能用AssetManager打开了
                        in = getAssets().open(assetPath + "/" + fileName);
                    } else {
                        in = getAssets().open(fileName);
                    }

                    OutputStream out = null;
                    try {
                        out = new FileOutputStream(newFile);  // 写入目的文件

                        // Transfer bytes from in to out
                        byte[] buf = new byte[1024];
                        int len;
                        // Copies in 1024-byte chunks until read returns -1; a 2500-byte asset
                        // takes reads of 1024, 1024 and 452 bytes.
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                    } finally {
                        // Closing in finally releases both streams when a read or write throws;
                        // the exception still reaches the catch below and marks the copy failed.
                        in.close();
                        if (out != null) {
                            out.close();
                        }
                    }
                } else {
                    // is a directory
                    if (assetPath.length() == 0) {
                        // At the assets root the child path is the bare name, avoiding a leading
                        // slash; a failing child turns the result false through &= but the
                        // remaining entries are still copied.
                        copied &= copyAssetsDir(fileName, dstPath + fileName + "/");
                    } else {
                        copied &= copyAssetsDir(assetPath + "/" + fileName, dstPath + fileName + "/");
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                copied = false;
            } catch (IOException e) {
                e.printStackTrace();
                copied = false;
            }
        }
        return copied;
    }

    private ProcessDialog loadingDialog;
    private LoadingView loadingView;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first press of a gesture is checked, so a tap outside the focused view hides
        // the soft keyboard, and the event is still passed on to normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (ViewUtils.isTouchOutside(view, ev)) {
                ViewUtils.hideKeyboard(view.getWindowToken(), imm);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * EventBus handler for RequestOptions; only a cancelable options object clears backgroundSync,
     * which lets onTabChanged start another round.
     */
    public void getMarketPluginComplete(RequestOptions options) {
        LogUtil.debug("getMarketPluginComplete RouterApp");
        if (options.getCancelable()) {
            MarketService.backgroundSync = false;
        }
    }

    /**
     * EventBus handler for the router-to-cloud check. True sends handler message 2 and posts a
     * RouterCallback; false sends message 3 and posts an HttpRequester. In both cases, while
     * backgroundSync is set, a RequestOptions with the flag as first argument is posted as well.
     */
    public void getRouterConnectWithCloudStatusRes(FlagHolder holder) {
        boolean isConnectWithCloudOK = holder.getFlag();
        LogUtil.debug("getRouterConnectWithCloudStatusRes return " + isConnectWithCloudOK);

        if (isConnectWithCloudOK) {
            handler.sendEmptyMessage(2);

            EventBus.getDefault().post(new RouterCallback());
            if (MarketService.backgroundSync) {
                EventBus.getDefault().post(new RequestOptions(true, false));
            }
        } else {
            handler.sendEmptyMessage(3);

            EventBus.getDefault().post(new HttpRequester());
            if (MarketService.backgroundSync) {
                EventBus.getDefault().post(new RequestOptions(false, false));
            }
        }
    }

    /**
     * Called from onCreate and onNewIntent, so the most recent intent decides which plugin
     * onResume opens.
     */
    public void readPluginIdExtra() {
        pluginId = getIntent().getStringExtra("PLUGIN_ID");
        hasPendingPluginJump = pluginId != null;
    }


    public void registerUnifyProcess() {
        unifyProcess.registerEvents();
    }

    /**
     * Runs on the UI thread so it can be called from any thread; the dialog is built on first use
     * and shown only when not already showing, so repeated enable events do not stack dialogs.
     */
    public void showLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = ProcessDialog.createWithText(RouterApplicationActivity.this, true);
                }
                if (!loadingDialog.isShowing()) {
                    loadingDialog.showWithRefresh(marketService);
                }
            }
        });
    }

    public void hideLoadingView() {
        LogUtil.info("stopLoadingView");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.stopLoading();
            }
        });
    }

    public void unregisterUnifyProcess() {
        unifyProcess.unregisterEvents();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.debug("return to the RouterApplicationActivity");
        // Request 101 skips the refresh unless the result is 201, which the uninstall and plugin
        // screens set after a change. For example, (101, 201) gives true, (101, 0) gives false,
        // and (5, 201) gives true.
        needRefresh = !(requestCode == 101 && resultCode != 201);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // go to the home screen instead of finishing
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        // CLEAR_TOP with the home category sends the user to the launcher without finishing this
        // activity.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        startActivity(homeIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is set before any isConnected check so a connection that completes later
        // still fills marketService.
        marketServiceManager = MarketServiceBinder.getInstance(this.getApplicationContext());
        marketServiceManager.setConnectionListener(serviceListener);

        LogUtil.debug("RouterApplicationActivity onCreate");

        setContentView(R.layout.activity_market);

        loadingView = (LoadingView) findViewById(R.id.loading_view);
        String tempStr = "";
        loadingView.setLoadingText(tempStr);

        MarketAllAppsFragment webFragment = (MarketAllAppsFragment) getSupportFragmentManager().findFragmentById(R.id.app_plugins);

        // Handlers are looked up by method name and event type, so renaming one of these methods
        // stops its delivery without a compile error.
        EventBus.getDefault().register(this, "getMarketPluginComplete", RequestOptions.class);
        EventBus.getDefault().register(this, "onTabChanged", ConnectionHelper.class);
        EventBus.getDefault().register(this, "requestDUTWithCloudSyncComplete", ResultBase.class);
        EventBus.getDefault().register(this, "getRouterConnectWithCloudStatusRes", FlagHolder.class);
        EventBus.getDefault().register(this, "postDataFailed", ResponseWrapper.class);
        EventBus.getDefault().register(this, "onGetDialogManagerEvent", ActivityParam.class);

        if(marketServiceManager.isConnected()){
            marketService = marketServiceManager.getService();
        }

        // Runs until the installed flag is set. The flag is written only once copyAssetsDir has
        // copied every entry, so a failed copy is tried again when this screen is next created.
        if (!MarketContentProvider.isWebCoreInstalled(getContentResolver())) {
            // copy webcore from the assets to the local files
            String path;
            // The web-test log mode copies to external storage; every other mode copies into
            // app-private files.
            if (LogUtil.level == LogUtil.LogMode.DEBUG_FOR_WEB_TEST) {
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/webFile/webcore/";
            } else {
                path = getFilesDir() + "/webcore/";
            }
            boolean copied = copyAssetsDir("webcore", path);
            LogUtil.debug("copy assert webCore to " + path);
            if (copied) {
                MarketContentProvider.setWebCoreInstalled(getContentResolver(), true);
            }
        }

        needRefresh = true;
        readPluginIdExtra();
        // unifyProcess exists only from here on, so registerUnifyProcess and
        // unregisterUnifyProcess must not be called before onCreate finishes.
        unifyProcess = new UnifyProcessForMarketActivities(this);
    }

    @Override
    protected void onDestroy() {
        LogUtil.debug("onDestroy");

        // Releases the shared binder and drops every EventBus registration of this activity,
        // including the six handlers registered in onCreate.
        marketServiceManager.release();

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A null param is ignored; a show request counts only when its activity is this one, while a
     * hide request dismisses the dialog whichever activity sent it.
     */
    public void onGetDialogManagerEvent(ActivityParam param) {
        if (param == null) {
            return;
        }

        if (param.getEnabled()) {
            // show dialog
            Activity activity = param.getActivity();
            if (activity == null || !activity.equals(this)) {
                return;
            }
            showLoadingDialog();
        } else {
            // hide dialog
            dismissLoadingDialog();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes first so readPluginIdExtra reads the new intent's PLUGIN_ID instead of
        // the one that started the activity.
        setIntent(intent);
        readPluginIdExtra();
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        LogUtil.debug("RouterApplicationActivity onResume");
        boolean needCheck = false;

        // For example, switching from one email to another sets needCheck, marks descriptions
        // unsupported in the provider and runs onTabChanged even when needRefresh is false.
        String account = PreferenceHelper.getUserEmail();
        if (account == null) {
            account = "";
        }
        if (!lastAccount.equals(account)) {
            //the account is different, so refresh
            needCheck = true;
            lastAccount = account;
            MarketContentProvider.setDescriptionNotSupported(getContentResolver());
        }

        if (needCheck || needRefresh) {
            ConnectionHelper connectHelper = new ConnectionHelper();
            onTabChanged(connectHelper);
            needRefresh = false;
        }

        // The jump runs after the refresh is started and is cleared, so each intent opens its
        // plugin once.
        if (hasPendingPluginJump) {
            jumpToPluginPage(this, pluginId);
            hasPendingPluginJump = false;
        }

        super.onResume();
    }

    /**
     * Stops the dialog's refresh and drops the reference so the next showLoadingDialog builds a
     * new dialog; does nothing when no dialog exists.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.stopRefresh();
            loadingDialog = null;
        }
    }

    /**
     * Starts one connection-and-sync round unless a background sync is running. When bound it sets
     * backgroundSync and either sends message 2 at once for a cloud-logged-in user or asks the
     * service to check the router connection, whose answer arrives in
     * getRouterConnectWithCloudStatusRes. When unbound it fetches the binder again, calls bind and
     * schedules message 1, which calls this method with null after 300 ms.
     */
    public void onTabChanged(ConnectionHelper connectHelper) {
        if (MarketService.backgroundSync) {
            return;
        }
        isWaitingCloudConnect = true;
        isWaitingSyncComplete = true;

        if (connectHelper == null) {
            LogUtil.debug("onTabChanged null");
            isNullTabChange = true;
        } else {
            LogUtil.debug("onTabChanged");
            isNullTabChange = false;
        }

        // The spinner starts on every round, including each 300 ms retry.
        loadingView.startLoading();

        if (marketServiceManager.isConnected()) {
            MarketService.backgroundSync = true;
            LogUtil.debug("ServiceBindSucceed");
            marketService = marketServiceManager.getService();
            boolean isLoggedIn = MainApplication.isCloudLogin();
            if (isLoggedIn) {
                handler.sendEmptyMessage(2);
            } else {
                marketServiceManager.marketService.checkRouterConnection();
            }
        } else {
            marketServiceManager = MarketServiceBinder.getInstance(this.getApplicationContext());
            marketServiceManager.bind();
            handler.sendEmptyMessageDelayed(1, 300);
            LogUtil.debug("ServiceBind failed, continue to bind");
        }
    }

    /**
     * Created during construction, so it handles messages on the UI thread: 1 retries the binding,
     * 2 handles a router connected to the cloud, 3 a router that cannot reach it.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Removing queued copies keeps a single retry pending before onTabChanged runs
                    // again.
                    handler.removeMessages(1);
                    onTabChanged(null);
                    break;
                case 2:
                    // the DUT connect to cloud
                    if (!isWaitingCloudConnect) {
                        return;
                    }

                    LogUtil.debug("the DUT with cloud is connect ok");

                    // Cleared before the service null check, so a message that finds the service
                    // missing still uses up this round's one cloud-connected step.
                    isWaitingCloudConnect = false;
                    handler.removeMessages(2);
                    if (marketService == null) {
                        return;
                    }
                    // The spinner is stopped here only when the provider reports a pending
                    // description; otherwise it keeps running until hideLoadingView or the view's
                    // own code stops it.
                    if (loadingView != null && loadingView.isLoading() && MarketContentProvider.hasPendingDescription(getContentResolver())) {
                        loadingView.stopLoading();
                    }

                    // Clears queued service actions and checks storage; the plugin sync for this
                    // path starts in requestDUTWithCloudSyncComplete when a ResultBase event
                    // arrives.
                    marketService.clearPendingActions();
                    marketService.checkStorageInfo();
                    break;
                case 3:
                    // the DUT cannot connect to cloud
                    handler.removeMessages(3);
                    LogUtil.debug("the DUT with cloud is connected failed, jump the step");
                    if(marketService == null){
                        return;
                    }
                    if (loadingView != null && loadingView.isLoading() && MarketContentProvider.hasPendingDescription(getContentResolver())) {
                        loadingView.stopLoading();
                    }

                    marketService.clearPendingActions();
                    // Without a cloud connection the plugin sync starts at once on the service's
                    // handler.
                    marketService.syncPlugins(marketService.handler);
                    break;
                default:
                    break;
            }

        }
    };


    /**
     * Acts only while PluginInfoActivity.isTopActivity is true for this activity; MODE_1 goes to
     * the login error handler with the code, MODE_2 to the response error handler, and any other
     * mode is ignored.
     */
    public void postDataFailed(final ResponseWrapper response){
        final ResponseWrapper.ResultMode mode = response.getMode();
        Activity topActivity = this;
        boolean needHandle = PluginInfoActivity.isTopActivity(topActivity);
        if(needHandle){
            final Activity activity = topActivity;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mode == ResponseWrapper.ResultMode.MODE_1){
                        MarketService.handleLoginError(activity, response.getCode());
                    }else if(mode == ResponseWrapper.ResultMode.MODE_2){
                        AppUtil.handleRspError(activity, response.getResponse());
                    }
                }
            });
        }
    }

    public void requestDUTWithCloudSyncComplete(ResultBase result) {
        // Only the first sync-complete event after onTabChanged counts; the flag is cleared even
        // when the service is null, and that round then gets no plugin sync.
        if (!isWaitingSyncComplete) {
            return;
        }

        isWaitingSyncComplete = false;
        LogUtil.debug("the DUT with cloud is sync complete");
        if(marketService == null){
            return;
        }
        marketService.syncPlugins(marketService.handler);
    }
}
