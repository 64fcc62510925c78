/*
 * Hosts the plugin market screen. It shows two tabs, copies the bundled "webcore" assets into
 * storage once, and starts market loads through event handlers and a message handler. A load
 * begins in onTabChanged, which sets the static MarketService.isLoading flag. It then either
 * signals statusHandler directly or asks the service for the router's cloud status. The
 * RouterCloudStatusEvent answer posts connect or disconnect events and a
 * MarketPluginCompleteEvent, and getMarketPluginComplete clears the flag so the next tab change
 * can load again. onResume runs a pending tab load first and then opens a plugin requested through
 * the launching intent.
 */
package com.jaltatia.cloudrouter.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.database.MarketContentProvider;
import com.jaltatia.cloudrouter.event.CloudConnectedEvent;
import com.jaltatia.cloudrouter.event.CloudDisconnectedEvent;
import com.jaltatia.cloudrouter.event.DialogManagerEvent;
import com.jaltatia.cloudrouter.event.DutCloudSyncEvent;
import com.jaltatia.cloudrouter.event.MarketPluginCompleteEvent;
import com.jaltatia.cloudrouter.event.PluginNotInstalledEvent;
import com.jaltatia.cloudrouter.event.PostDataFailedEvent;
import com.jaltatia.cloudrouter.event.PostDataFailure;
import com.jaltatia.cloudrouter.event.RouterCloudStatusEvent;
import com.jaltatia.cloudrouter.event.TabChangedEvent;
import com.jaltatia.cloudrouter.fragment.MarketAllAppsFragment;
import com.jaltatia.cloudrouter.service.MarketService;
import com.jaltatia.cloudrouter.service.MarketServiceListener;
import com.jaltatia.cloudrouter.service.MarketServiceManager;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.LoadingView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Event handlers are registered by method name in onCreate, so these public handler methods must
 * keep the exact names given there.
 */
public class RouterApplicationActivty extends FragmentActivity {
    /**
     * 跳转到插件页面
     */
    public static void jumpToPluginPage(Activity context, String pluginId) {
        // Resolves the target in two lookups: the plugin's own id and a linked plugin id.
        ContentResolver resolver = context.getContentResolver();

        String mainVersion = MarketContentProvider.getPluginId(resolver, pluginId);
        String linkedId = MarketContentProvider.getLinkedPluginId(resolver, pluginId);
        // A non-empty main id wins over the linked one. For example, getPluginId "a" with linked
        // "b" opens "a", while getPluginId "" with linked "b" opens "b".
        if (!mainVersion.equals("")) {
            linkedId = mainVersion;
        }

        // When both lookups come back empty there is nothing to open, so only the not-installed
        // event is posted.
        if (linkedId.equals("")) {
            //插件不存在
            EventBus.getDefault().post(new PluginNotInstalledEvent());
        } else {
            String[] param = MarketContentProvider.getPluginState(resolver, linkedId);
            // Only a state row whose first element is "0" opens the plugin's web page. A missing
            // row or state falls through to the existence check and the info page.
            if (param != null && param[0] != null && param[0].equals("0")) {
                //该插件已经安装
                LogUtil.info("jumpToThePluginPage, the plugin is installed, we jump the web page.");

                Intent intent = new Intent();
                intent.setClass(context, PluginWebViewActivity.class);
                intent.putExtra("plugin_id", linkedId);
                context.startActivity(intent);
            } else if (MarketContentProvider.pluginExists(resolver, linkedId)) {
                //进入插件管理
                Intent infoIntent = new Intent();
                // The plugin is known but not in state "0", so its management page opens with the
                // same "plugin_id" extra.
                infoIntent.setClass(context, MarketAppInfoActivity.class);
                infoIntent.putExtra("plugin_id", linkedId);
                context.startActivity(infoIntent);
            } else {
                EventBus.getDefault().post(new PluginNotInstalledEvent());
            }
        }
    }

    /**
     * Unlike jumpToPluginPage, the id is used as given with no linked-id lookup. A null, empty or
     * unknown id does nothing at all and posts no event.
     */
    public static void jumpToPluginPageIfExists(Activity context, String pluginId) {
        ContentResolver resolver = context.getContentResolver();
        if (pluginId != null && !pluginId.equals("")
                && MarketContentProvider.pluginExists(resolver, pluginId)) {

            String[] param = MarketContentProvider.getPluginState(resolver, pluginId);
            if (param != null && param[0] != null && param[0].equals("0")) {
                //该插件已经安装
                LogUtil.info("jumpToThePluginPage, the plugin is installed, we jump the web page.");
                Intent intent = new Intent();
                intent.setClass(context, PluginWebViewActivity.class);
                intent.putExtra("plugin_id", pluginId);
                context.startActivity(intent);
            } else if (MarketContentProvider.pluginExists(resolver, pluginId)) {
                Intent intent = new Intent();
                intent.setClass(context, MarketAppInfoActivity.class);
                intent.putExtra("plugin_id", pluginId);
                context.startActivity(intent);
            } else {
                EventBus.getDefault().post(new PluginNotInstalledEvent());
            }
        }
    }

    /**
     * Static and written only by onTabChanged: true when it was called with a null event. The call
     * from onResume passes a new event, so that path leaves it false.
     */
    public static boolean isNullTabEvent = false;

    MarketService marketService;

    LoadingView loadingView;

    MarketServiceManager serviceManager;

    ProcessDialog loadingDialog;

    MarketAllAppsFragment allAppsFragment;

    int tabIndex;

    private UnifyProcessForMarketActivities unifyProcess;

    private TabHost tabHost;

    private String pluginId;
    private boolean initialized = true;

    /**
     * Handed to the shared MarketServiceManager in onCreate before any binding happens.
     */
    private MarketServiceListener serviceListener = new MarketServiceBindListener(this);

    boolean tabChangeEnabled = true;
    /**
     * Re-armed by every load that onTabChanged starts. requestDUTWithCloudSyncComplete consumes
     * it, so only the first sync event per load starts a market sync.
     */
    private boolean dutSyncPending = true;
    /**
     * Set in onCreate and by onActivityResult for any request code other than 101. onResume
     * consumes it to run one tab load.
     */
    private boolean needTabChange = true;
    /**
     * Raised by readPluginIdFromIntent and consumed by the next onResume.
     */
    private boolean needOpenPlugin = false;

    /**
     * Static, so it is shared by all instances. It stays "" until the first cloud status result
     * sets it to "1" (connected) or "0" (not connected).
     */
    private static String routerCloudStatus = "";

    /**
     * Receives message 1 from onTabChanged after a failed bind, and messages 2 and 3 from the
     * cloud status paths.
     */
    public Handler statusHandler = new CloudStatusHandler(this);

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Nulling the field makes a second call a no-op.
            loadingDialog = null;
        }
    }

    public void startMarketProcess() {
        // unifyProcess is created at the end of onCreate, so this and stopMarketProcess need
        // onCreate to have finished.
        unifyProcess.start();
    }

    public void stopMarketProcess() {
        unifyProcess.stop();
    }

    public void readPluginIdFromIntent() {
        Intent intent = getIntent();
        pluginId = intent.getStringExtra("PLUGIN_ID");
        // The incoming extra key is "PLUGIN_ID", while outgoing intents use "plugin_id". Any other
        // value, including an empty string, still counts as a request to open.
        needOpenPlugin = pluginId != null ? true : false;
    }

    public void hideLoadingView() {
        LogUtil.debug("stopLoadingView");

        // Posted to the UI thread so it can be called from event delivery on other threads.
        runOnUiThread(new StopLoadingTask(this));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a finger-down outside the focused view hides the keyboard. The event is always
        // passed on to super, so normal touch handling continues.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            InputMethodManager manager = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (ViewUtils.isTouchOutside(v, ev)) {
                ViewUtils.hideKeyboard(v.getWindowToken(), manager);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void showLoadingView() {
        runOnUiThread(new ShowLoadingTask(this));
    }

    public void initTabs() {

        // Needs setContentView to have run, since the tab host and its content ids come from the
        // inflated layout.
        tabHost = (TabHost) findViewById(R.id.tabhost);
        tabHost.setup();
        View view1 = LayoutInflater.from(this).inflate(
                R.layout.market_tab_left, null);
        final TextView label1 = (TextView) view1.findViewById(R.id.tab_label);
        label1.setText("\u7cbe\u9009\u5e94\u7528");
        // The first tab starts selected, so its label is white and the second one deep blue.
        // MarketTabChangeListener gets both labels so it can swap the colours.
        label1.setTextColor(getResources().getColor(R.color.white));

        View view2 = LayoutInflater.from(this).inflate(
                R.layout.market_tab_right, null);
        final TextView label2 = (TextView) view2.findViewById(R.id.tab_label);
        label2.setText("\u5df2\u5b89\u88c5");
        label2.setTextColor(getResources().getColor(R.color.deep_blue));

        // The tags matter: selectInstalledTab switches by the "tab2" tag.
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(view1)
                .setContent(R.id.tab1));
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(view2)
                .setContent(R.id.tab2));

        tabHost.setOnTabChangedListener(new MarketTabChangeListener(this, label1, label2));
    }

    public void selectInstalledTab() {
        tabHost.setCurrentTabByTag("tab2");
    }

    public void getMarketPluginComplete(MarketPluginCompleteEvent event) {
        LogUtil.info("getMarketPluginComplete 1");
        // A failed result ends loading too (the router without the cloud posts one), so the next
        // onTabChanged loads again.
        MarketService.isLoading = false;
    }

    public void getRouterConnectWithCloudStatusRes(RouterCloudStatusEvent event) {
        // The outcome sends a handler message and posts a cloud event. If a load is running, it
        // also posts a MarketPluginCompleteEvent, which reaches getMarketPluginComplete and clears
        // the loading flag.
        boolean isConnectedWithCloud = event.isConnected();
        LogUtil.info("getRouterConnectWithCloudStatusRes return " + isConnectedWithCloud);
        if (isConnectedWithCloud) {
            //连接上云端
            statusHandler.sendEmptyMessage(2);
            EventBus.getDefault().post(new CloudConnectedEvent());

            if (MarketService.isLoading) {
                EventBus.getDefault().post(new MarketPluginCompleteEvent(true, false));
            }

            routerCloudStatus = "1";
        } else {
            //未连接上云端
            statusHandler.sendEmptyMessage(3);
            EventBus.getDefault().post(new CloudDisconnectedEvent());

            if (MarketService.isLoading) {
                EventBus.getDefault().post(new MarketPluginCompleteEvent(false, false));
            }

            routerCloudStatus = "0";

            // With no cloud connection, the view switches to the installed-apps tab.
            selectInstalledTab();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode,
                                    final Intent intent) {
        LogUtil.info("return to the RouterApplicationActivty");

        // Returning from request 101 skips the tab reload in the next onResume. Any other request
        // reloads.
        if (101 == requestCode) {
            needTabChange = false;
        } else {
            needTabChange = true;
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        //向系统发起返回桌面的消息
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Back sends the user to the home screen instead of finishing, so this activity stays
        // alive.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is set before any bind so it sees the bind result.
        serviceManager = MarketServiceManager.getInstance(getApplicationContext());
        serviceManager.setListener(serviceListener);

        LogUtil.verboseObject(this, "RouterApplicationActivty onCreate");
        setContentView(R.layout.activity_market);
        loadingView = (LoadingView) findViewById(R.id.loading_view);

        allAppsFragment = (MarketAllAppsFragment) getSupportFragmentManager().findFragmentById(R.id.tab1);

        initTabs();
        // Handlers are looked up by these name strings. Registration comes after initTabs because
        // getRouterConnectWithCloudStatusRes may call selectInstalledTab, which needs tabHost.
        EventBus.getDefault().register(this, "getMarketPluginComplete", MarketPluginCompleteEvent.class);
        EventBus.getDefault().register(this, "onTabChanged", TabChangedEvent.class);
        EventBus.getDefault().register(this, "requestDUTWithCloudSyncComplete", DutCloudSyncEvent.class);
        EventBus.getDefault().register(this, "getRouterConnectWithCloudStatusRes", RouterCloudStatusEvent.class);
        EventBus.getDefault().register(this, "postDataFailed", PostDataFailedEvent.class);
        EventBus.getDefault().register(this, "onGetDialogManagerEvent", DialogManagerEvent.class);

        // If the service is not bound yet, marketService stays null until onTabChanged binds and
        // fetches it.
        if (serviceManager.isServiceBound()) {
            marketService = serviceManager.getService();
        }

        //复制关键资源文件
        if (!MarketContentProvider.isWebCoreCopied(getContentResolver())) {
            String webAddr;
            // The debug-for-web-test log mode writes to external storage, while every other mode
            // uses the app's private files directory.
            if (LogUtil.level == LogUtil.LogMode.DEBUG_FOR_WEB_TEST) {
                webAddr = Environment.getExternalStorageDirectory().getAbsolutePath() + "/webFile/webcore/";
            } else {
                webAddr = getFilesDir() + "/webcore/";
            }

            boolean copied = copyAssetsDirectory("webcore", webAddr);
            LogUtil.info("copy assert webCore to " + webAddr);

            if (copied) {
                MarketContentProvider.setWebCoreCopied(getContentResolver(), true);
            }
        }

        // Forces one tab load on the first onResume.
        needTabChange = true;

        tabIndex = 0;
        readPluginIdFromIntent();

        // Created last, and it depends on this activity being set up.
        unifyProcess = new UnifyProcessForMarketActivities(this);
    }

    /**
     * Copies an asset directory tree. toAddr must end with "/" because child paths are joined by
     * plain concatenation. For example, "webcore/js" goes to toAddr + "js/". Returns true only if
     * the directory was listed and every entry was copied.
     */
    private boolean copyAssetsDirectory(final String inputDir, final String toAddr) {
        String[] fileNames;
        try {
            //获取assets目录下的所有文件及目录名
            fileNames = getResources().getAssets().list(inputDir);

        } catch (IOException e) {
            // An unreadable asset directory is skipped silently and counts as a failed copy.
            return false;
        }

        File folder = new File(toAddr);
        // A directory that cannot be created is only logged. The writes into it then fail in the
        // loop below, which marks the copy as failed.
        if (!folder.exists() && !folder.mkdirs()) {
            LogUtil.debugWithTag("--CopyAssets--", "cannot create directory.");
        }

        boolean copied = true;
        for (int i = 0; i < fileNames.length; i++) {
            try {
                String fileName = fileNames[i];
                //名字中带有"."的视为文件
                if (fileName.contains(".")) {
                    File outFile = new File(folder, fileName);

                    if (outFile.exists()) {
                        outFile.delete();
                    }
                    //分别获取每个文件的流
                    InputStream in;
                    // An empty inputDir means the asset root, so no leading "/" is added.
                    if (inputDir.length() != 0) {
                        in = getAssets().open(inputDir + "/" + fileName);
                    } else {
                        in = getAssets().open(fileName);
                    }

                    OutputStream out = new FileOutputStream(outFile);

                    byte[] buf = new byte[1024];

                    int line;

                    // Copies 1024-byte chunks until read returns zero or less, writing only the
                    // count actually read.
                    while ((line = in.read(buf)) > 0) {
                        //将buf写入到新创建的文件流中
                        out.write(buf, 0, line);
                    }
                    in.close();
                    out.close();
                } else {//如果是目录，递归复制
                    if (inputDir.length() == 0) {
                        // The &= keeps the result false once any subdirectory copy has failed.
                        copied &= copyAssetsDirectory(fileName, toAddr + fileName + "/");
                    } else {
                        copied &= copyAssetsDirectory(inputDir + "/" + fileName, toAddr + fileName + "/");
                    }

                }
            } catch (FileNotFoundException e) {
                // A failing file is logged and the loop goes on with the rest; the copy has failed.
                e.printStackTrace();
                copied = false;
            } catch (IOException e) {
                e.printStackTrace();
                copied = false;
            }
        }
        return copied;
    }

    @Override
    protected void onDestroy() {
        LogUtil.info("onDestroy");
        // Unbinds the service and drops every event registration made in onCreate before the
        // activity goes away.
        serviceManager.doUnbind();
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    public void onGetDialogManagerEvent(DialogManagerEvent event) {
        if (event != null) {
            // A show request acts only when it names this activity, while a hide request is always
            // honoured.
            if (event.isShow()) {
                Activity activity = event.getActivity();
                //只在本界面显示
                if (activity != null && activity.equals(this)) {
                    showLoadingView();
                }
            } else {
                dismissLoadingDialog();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes first so readPluginIdFromIntent sees the new extras. The plugin itself
        // opens in the following onResume.
        setIntent(intent);
        readPluginIdFromIntent();
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        LogUtil.info("RouterApplicationActivty onResume");
        // A pending tab load starts before a pending plugin open.
        if (needTabChange) {
            onTabChanged(new TabChangedEvent());
            needTabChange = false;
        }

        if (needOpenPlugin) {
            jumpToPluginPageIfExists(this, pluginId);
            needOpenPlugin = false;
        }

        super.onResume();
    }

    public void requestDUTWithCloudSyncComplete(DutCloudSyncEvent event) {
        // Accepts only the first sync event after a load started. The sync is skipped if the
        // service was never obtained.
        if (dutSyncPending) {
            dutSyncPending = false;
            LogUtil.info("the DUT with cloud is sync complete");
            if (marketService != null) {
                marketService.startSync(marketService.syncData);
            }
        }
    }

    public void postDataFailed(PostDataFailedEvent event) {
        PostDataFailure error = event.getFailure();

        // The failure is shown only when MarketAppInfoActivity.isAppOnTop reports true, and the
        // display runs on the UI thread.
        if (MarketAppInfoActivity.isAppOnTop(this)) {
            runOnUiThread(new PostDataFailedTask(this, error, this, event));
        }
    }

    public void onTabChanged(TabChangedEvent event) {
        // While a load is running, every trigger is ignored, so loads never overlap.
        if (!MarketService.isLoading) {
            this.tabChangeEnabled = true;
            dutSyncPending = true;
        } else {
            return;
        }

        if (event == null) {
            LogUtil.info("onTabChanged null");
            isNullTabEvent = true;
        } else {
            LogUtil.info("onTabChanged");
            isNullTabEvent = false;
        }

        // The spinner starts before the branch, so it shows even when the load is only retried
        // later.
        loadingView.startLoading();

        if (serviceManager.isServiceBound()) {
            // The flag is raised only in the bound branch. An unbound attempt leaves it false, so
            // the delayed retry can enter again.
            MarketService.isLoading = true;
            LogUtil.info("ServiceBindSucceed");
            marketService = serviceManager.getService();

            // When already logged in to the cloud, the status query is skipped. Otherwise the
            // answer arrives later as a RouterCloudStatusEvent.
            if (MainApplication.isCloudLogin()) {
                statusHandler.sendEmptyMessage(2);
            } else {
                serviceManager.service.queryRouterCloudStatus();
            }
        } else {
            //服务未绑定，重新绑定后稍后重试
            serviceManager = MarketServiceManager.getInstance(getApplicationContext());
            serviceManager.doBind();
            // Retries through the handler after 300 ms, once the new bind has had time to
            // complete.
            statusHandler.sendEmptyMessageDelayed(1, 300);
            LogUtil.info("ServiceBind failed, continue to bind");
        }
    }
}
