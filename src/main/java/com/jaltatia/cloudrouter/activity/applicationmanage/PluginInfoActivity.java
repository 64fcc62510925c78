/*
 * Shows the details of one market plugin, chosen by the "plugin_id" intent extra, and offers a
 * single action button to install or open it. loadPluginInfo queries that plugin's row from the
 * app-list content provider and fills the title, size text, action button and web view. It reruns
 * when the provider reports a change through MarketObserver, and every 300 ms while a timer runs;
 * that timer is started and stopped by ActivityParam events from EventBus. loadPluginInfo needs
 * mContentResolver and mPluginId from onSetupData and the views from onSetupViews, so those must
 * run before it. Upload failures arrive as ResponseWrapper events and are handled only while this
 * activity is on top.
 */
package com.jaltatia.cloudrouter.activity.applicationmanage;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.advancesetting.SpeedTestActivity;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.callback.ActivityParam;
import com.jaltatia.cloudrouter.callback.ResponseWrapper;
import com.jaltatia.cloudrouter.database.MarketContentProvider;
import com.jaltatia.cloudrouter.service.MarketService;
import com.jaltatia.cloudrouter.service.MarketServiceBinder;
import com.jaltatia.cloudrouter.storage.FileStorage;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PluginInfoActivity extends TitleBarActivity {

    /**
     * Projection used by every query here. Values are read by name through getColumnIndex, so the
     * order of this array does not matter. Each plain column has a "last_" twin, and
     * isAppCanUpdate decides which of the pair is shown.
     */
    public static String[] columnNames = {
            "_id",
            "plugin_id", "name",
            "app_icon_url",
            "can_update", "status",
            "size", "version",
            "app_description",
            "last_app_icon_url",
            "last_name",
            "last_version",
            "last_size",
            "last_app_description"
    };
    private ContentResolver mContentResolver;
    private WebView mWebView;
    private Button mActionButton;
    private TextView mSizeHintTv;
    private TextView mSizeTv;
    private UnifyProcessForMarketActivities unifyProcess;
    private Cursor mCursor;
    private String mPluginId;
    private MarketService mService;
    private MarketServiceBinder mBinder;
    private MarketObserver mObserver = new MarketObserver();
    /**
     * Latch that lets the status "0" branch of updateActionState open the plugin at most once per
     * activity instance. Without it, the 300 ms refresh and each observer change would open the
     * plugin again and again.
     */
    private boolean mInstallRequested = false;
    /**
     * Null whenever no refresh timer runs. startRefreshTimer sets it, and stopRefresh and
     * onDestroy shut it down and clear it.
     */
    private ScheduledExecutorService mScheduledExecutorService;

    /**
     * Asks ActivityManager for the single most recent task and returns true only if its top
     * activity has this app's package name and the same class name as the given activity. An empty
     * task list gives false.
     */
    public static boolean isTopActivity(Activity activity) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfoList = manager.getRunningTasks(1);
        if (runningTaskInfoList.size() > 0) {
            return "com.jaltatia.cloudrouter".equals(runningTaskInfoList.get(0).topActivity.getPackageName())
                    && activity.getClass().getName().equals(runningTaskInfoList.get(0).topActivity.getClassName());

        } else {
            return false;
        }
    }

    /**
     * 停止定时获取App状态的时间器
     */
    private void stopRefresh() {
        // Does nothing if no timer runs. Otherwise shutdown stops further periodic runs, the field
        // is cleared so startRefreshTimer can build a new one, and one last load shows the final
        // state.
        if (mScheduledExecutorService != null) {
            mScheduledExecutorService.shutdown();
            mScheduledExecutorService = null;
            loadPluginInfo();
        }
    }

    /**
     * Sets the size hint and action button from the two provider values; if either is null the UI
     * is left as it is. can_update is checked first: "3" shows the installing text with the
     * service's progress text, and "4" shows the deleting text, both with the button disabled. Any
     * other can_update value falls through to the status check, so for example can_update "0" with
     * status "1" shows an enabled install button.
     */
    public void updateActionState(String canUpdate, String status) {
        if (canUpdate == null || status == null) {
            return;
        }
        switch (canUpdate) {
            case "3":
                mSizeHintTv.setText(getString(R.string.appinfo_plugin_size));
                mActionButton.setText(getResources().getString(R.string.appinfo_installing,
                        mService.getProgressText()));
                mActionButton.setEnabled(false);
                break;
            case "4":
                mSizeHintTv.setText(getString(R.string.appinfo_plugin_size));
                mActionButton.setText(getResources().getString(R.string.appinfo_deleting));
                mActionButton.setEnabled(false);
                break;
            default:
                if (status.equals("1")) {
                    mSizeHintTv.setText(getString(R.string.appinfo_plugin_size));
                    mActionButton.setText(getResources().getString(R.string.appinfo_install));
                    mActionButton.setEnabled(true);
                } else if (status.equals("0")) {
                    mActionButton.setEnabled(false);
                    if (!mInstallRequested) {
                        mInstallRequested = true;
                        // One specific plugin id is sent to SpeedTestActivity with result code 201
                        // and this activity finishes. Every other id is opened through
                        // MarketService.openPlugin.
                        if (mPluginId.equals("SLC8C746C9C66206C0")) {
                            setResult(201);
                            AppUtil.startActivityAndFinish(PluginInfoActivity.this, SpeedTestActivity.class);
                        } else {
                            MarketService.openPlugin(mPluginId, PluginInfoActivity.this);
                        }
                    }
                } else {
                    // Any status other than "1" or "0" shows the wrong-state text with the button
                    // disabled.
                    mActionButton.setText(getResources().getString(R.string.appinfo_wrong_state));
                    mActionButton.setEnabled(false);
                }
                break;
        }
    }

    @Override
    protected void onSetupContent() {

        inflateContent(R.layout.activity_market_plugin_info);
    }

    @Override
    protected void onSetupData() {
        super.onSetupData();
        Intent i = getIntent();
        mPluginId = i.getStringExtra("plugin_id");
        mContentResolver = getContentResolver();
        // Passing true for notifyForDescendants means changes to any URI under APP_LIST_URI also
        // call MarketObserver.onChange. The observer is unregistered in onDestroy.
        mContentResolver.registerContentObserver(MarketContentProvider.APP_LIST_URI, true,
                mObserver);
        mBinder = MarketServiceBinder.getInstance(this);
        mService = mBinder.getService();
        new FileStorage(this);
        // Subscribes by method name: ResponseWrapper events go to postDataFailed and ActivityParam
        // events to onGetDialogManagerEvent. Both are dropped by the unregister call in onDestroy.
        EventBus.getDefault().register(this, "postDataFailed", ResponseWrapper.class);
        EventBus.getDefault().register(this, "onGetDialogManagerEvent", ActivityParam.class);
    }

    @Override
    public void onBackPressed() {

        LogUtil.debug("onBackPressed");
        super.onBackPressed();

    }

    public void onClickBack(View v) {

        finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The first load comes after super.onCreate, because it uses the resolver, plugin id and
        // views that the setup callbacks assign.
        loadPluginInfo();
        unifyProcess = new UnifyProcessForMarketActivities(this);
    }

    @Override
    protected void onDestroy() {

        LogUtil.debug("onDestroy");

        // Teardown stops observer callbacks and closes the cursor. shutdownNow also stops a
        // running timer, with no final reload because the screen is going away.
        if (mContentResolver != null) {
            mContentResolver.unregisterContentObserver(mObserver);
        }
        if (mCursor != null) {
            mCursor.close();
        }
        EventBus.getDefault().unregister(this);
        if (mScheduledExecutorService != null) {
            mScheduledExecutorService.shutdownNow();
            mScheduledExecutorService = null;
        }

        super.onDestroy();
    }

    /**
     * An enabled event starts the refresh timer only when it names this very activity. A disabled
     * event stops the timer whatever activity it carries, and null events are ignored.
     */
    public void onGetDialogManagerEvent(ActivityParam act) {
        LogUtil.warn("EVENT_BUS");

        if (act == null) {
            return;
        }

        if (act.getEnabled()) {
            Activity activity = act.getActivity();
            if (activity != null && activity.equals(this)) {
                startRefreshTimer();
            }
        } else {
            stopRefresh();
        }
    }

    @Override
    protected void onPause() {

        // The shared market event handling is registered in onResume and unregistered here, so it
        // applies only while this screen is in the foreground.
        unifyProcess.unregisterEvents();
        super.onPause();

    }

    @Override
    protected void onResume() {

        unifyProcess.registerEvents();
        super.onResume();

    }

    @Override
    protected void onStop() {

        LogUtil.debug("onStop");
        super.onStop();
    }

    /**
     * Ignored unless this activity is on top. Otherwise the handling is posted to the UI thread:
     * MODE_1 passes the response code to the login-error handler, MODE_2 passes the response body
     * to the generic error handler, and any other mode does nothing.
     */
    public void postDataFailed(final ResponseWrapper response) {
        final ResponseWrapper.ResultMode mode = response.getMode();
        if (PluginInfoActivity.this.isTopActivity(PluginInfoActivity.this)) {
            final PluginInfoActivity activity = this;
            PluginInfoActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mode == ResponseWrapper.ResultMode.MODE_1) {
                        MarketService.handleLoginError((Activity) activity, response.getCode());
                    } else if (mode == ResponseWrapper.ResultMode.MODE_2) {
                        AppUtil.handleRspError((Activity) activity, response.getResponse());
                    }
                }
            });
        }
    }

    @Override
    protected void onSetupViews() {

        super.onSetupViews();
        showBackButton();
        // The title-bar back button goes through onBackPressed so it behaves the same as the
        // system back key.
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PluginInfoActivity.this.onBackPressed();
            }
        });
        mSizeHintTv = ((TextView) findViewById(R.id.plugin_info_size_hint_tv));
        mSizeTv = ((TextView) findViewById(R.id.plugin_info_size_tv));
        mWebView = (WebView) findViewById(R.id.web_view);
        mActionButton = ((Button) findViewById(R.id.plugin_info_action_btn));
    }

    /**
     * A new timer is built only when none exists or the old one has terminated, so repeated enable
     * events do not stack timers. The first tick comes after 100 ms and then one every 300 ms, for
     * example at 100, 400 and 700 ms. Each tick posts loadPluginInfo to the UI thread, because
     * that method touches views.
     */
    public void startRefreshTimer() {
        if (mScheduledExecutorService == null || mScheduledExecutorService.isTerminated()) {
            mScheduledExecutorService = Executors.newScheduledThreadPool(1);
            mScheduledExecutorService.scheduleAtFixedRate(new Runnable() {

                @Override
                public void run() {

                    // 让主UI线程执行数据加载操作。
                    PluginInfoActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            loadPluginInfo();
                        }
                    });
                }
            }, 100, 300, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Queries the row for mPluginId and reads its first row; the activity manages the cursor
     * through startManagingCursor. The UI and button listener are rebuilt on every call, so this
     * method must stay cheap enough for the 300 ms refresh.
     */
    public void loadPluginInfo() {
        mCursor = mContentResolver.query(MarketContentProvider.APP_LIST_URI, columnNames,
                "plugin_id = ?", new String[]{
                    mPluginId
                }, null);
        startManagingCursor(mCursor);
        mCursor.moveToFirst();
        String imageUrl = null;
        String name = null;
        String version = null;
        String sizeString = null;
        String appDescription = null;

        // When the provider reports an update, the current columns are shown; otherwise the
        // "last_" columns are.
        if (MarketContentProvider.isAppCanUpdate(mContentResolver, mPluginId)) {
            imageUrl = mCursor.getString(mCursor
                    .getColumnIndex("app_icon_url"));
            name = mCursor.getString(mCursor.getColumnIndex("name"));
            version = mCursor.getString(mCursor.getColumnIndex("version"));
            sizeString = mCursor.getString(mCursor.getColumnIndex("size"));
            appDescription = mCursor.getString(mCursor
                    .getColumnIndex("app_description"));
        } else {
            imageUrl = mCursor.getString(mCursor
                    .getColumnIndex("last_app_icon_url"));
            name = mCursor.getString(mCursor.getColumnIndex("last_name"));
            version = mCursor.getString(mCursor
                    .getColumnIndex("last_version"));
            sizeString = mCursor.getString(mCursor
                    .getColumnIndex("last_size"));
            appDescription = mCursor.getString(mCursor
                    .getColumnIndex("last_app_description"));
        }
        LogUtil.debug("The plugin size string is:" + sizeString);
        LogUtil.debug("The plugin imageURL:" + imageUrl);
        // The size stays 0 when the string is null or cannot be parsed. For example "2048" becomes
        // 2048.0f and goes to formatFileSize, while "abc" is logged and 0 is shown.
        float size = 0.0f;
        if (sizeString != null) {
            try {
                size = Float.parseFloat(sizeString);
            } catch (NumberFormatException e) {
                LogUtil.info("The plugin size's format is wrong, the size string is:" + sizeString);
            }
        }
            /* Set Content */
        this.setTitleText(name);

        mSizeTv.setText(MarketContentProvider.formatFileSize(size));
        // The button state comes from can_update and status of the same row that was just read.
        updateActionState(
                mCursor.getString(mCursor.getColumnIndex("can_update")),
                mCursor.getString(mCursor.getColumnIndex("status")));
            /* Button Action */
        mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appStatus[] = MarketContentProvider.getAppStatusAndCanUpdate(mContentResolver, mPluginId);
                String status = appStatus[1];
                String canUpdate = appStatus[0];
                if (MarketService.backgroundSync) {
                    if (!canUpdate.equals("0") || !status.equals("0")) {
                        ToastUtil.showErrorToast(R.string.sync_with_dut_please_try_later);
                        return;
                    }
                }
                mService.addPluginActionToMap(PluginInfoActivity.this, mPluginId, "install");
            }
        });

        // The app_description column holds the URL loaded into the web view. It stays null when
        // the column is null.
        String webViewUrl = null;

        if (appDescription != null) {
            webViewUrl = appDescription;
        }

        LogUtil.debug("the app info webUrl is:" + webViewUrl);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        mWebView.loadUrl(webViewUrl);
    }

    /**
     * The Handler is created when the activity object is built, which ties it to that thread's
     * looper, so onChange runs there and can update views directly.
     */
    public class MarketObserver extends ContentObserver {

        public MarketObserver() {

            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {

            // Any change under the app-list URI reloads this plugin's row, whichever row changed.
            loadPluginInfo();
            super.onChange(selfChange);
        }

    }

}
