/*
 * Shows the router firmware version and offers refresh and update, with all network work done in
 * background tasks. Four actions share one pattern: fetch version info, start update, refresh
 * firmware info and check for a new version. Each shows a loading dialog, builds a two-button
 * dialog and a task from both, registers the task as the dialog's confirm action and runs it on
 * the shared cached thread pool. The tasks, handler callback and push receiver get this activity
 * and update its package-private views and state. The receiver is registered only between onResume
 * and onPause, and back is ignored while the loading view is loading.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ErrorTryAgain;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.TextViewItem;

/**
 * doc: router check fw version activity
 */

public class RouterCheckFwVersionActivity extends BaseActivity2 {
    
    private final int maxRetryCount = 2;
    private final int pollIntervalSeconds = 20;
    /**
     * firmwareRefreshing stays false until onLoadData has started the first fetch;
     * fetchVersionInfo reads it to decide whether to show the loading view.
     */
    int statusCode = 0;
    boolean firmwareRefreshing = false;

    private Button freshFwButton;

    TextViewItem currentVersionItem;
    TextViewItem newVersionItem;
    TextView logText;
    
    LinearLayout newVersionLayout;
    Button updateButton;
    LoadingView loadingView;
    ErrorTryAgain errorView;

    LinearLayout freshFwLayout;
    RelativeLayout updateNoticeLayout;
    
    Handler handler = new Handler(new FwHandlerCallback(this));
    
    private BroadcastReceiver pushReceiver = new FwPushReceiver(this);

    /**
     * The version is kept both as the item's tag and as its visible text. The method hides the
     * new-version area, update button and notice, shows the refresh layout and stops the loading
     * view.
     */
    private void showCurrentVersion(String version) {
        currentVersionItem.setTag(version);
        currentVersionItem.setRightText(version);

        newVersionLayout.setVisibility(View.GONE);
        updateButton.setVisibility(View.GONE);
        updateNoticeLayout.setVisibility(View.GONE);
        freshFwLayout.setVisibility(View.VISIBLE);
        loadingView.stopLoading();
    }

    /**
     * Order matters: real CRLF first, then the escaped \r\n, then the escaped \n. Replacing \n
     * first would turn the escaped "\r\n" into a stray "\r" plus a newline. For example,
     * "v2\nfix", where \n is two literal characters, becomes "v2", a line break, then "fix". Null
     * input returns null.
     */
    final String formatNewlines(String content) {
        return content == null ? null : content.replace("\r\n", "\n").replace("\\r\\n", "\n").replace("\\n", "\n");
    }

    private void fetchVersionInfo() {
        // On the first fetch the flag is still false, so the loading view is shown; later calls
        // skip it and rely on the loading dialog.
        if (!firmwareRefreshing) {
            loadingView.startLoading(RouterCheckFwVersionActivity.this, R.string.device_update_firmware_refresh_fw_doing);
        }

        ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(RouterCheckFwVersionActivity.this, null);

        SingleInstanceDialog progressDialog = ViewUtils.createTwoButtonDialog(RouterCheckFwVersionActivity.this);

        FetchVersionInfoTask fetchVersionInfoAsyncCallable = new FetchVersionInfoTask(this, loadingDialog, progressDialog);
        // The same task instance is both the two-button dialog's confirm action and the job
        // submitted to the pool.
        progressDialog.setConfirmAction(fetchVersionInfoAsyncCallable);
        CachedThreadPool.getExecutor().execute(fetchVersionInfoAsyncCallable);
    }

    final void startUpdate() {
        ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(RouterCheckFwVersionActivity.this, null);

        SingleInstanceDialog progressDialog = ViewUtils.createTwoButtonDialog(RouterCheckFwVersionActivity.this);

        StartUpdateTask startUpdateAsyncCallable = new StartUpdateTask(this, loadingDialog, progressDialog);
        progressDialog.setConfirmAction(startUpdateAsyncCallable);
        CachedThreadPool.getExecutor().execute(startUpdateAsyncCallable);
    }

    final void refreshFirmwareInfo() {
        ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(RouterCheckFwVersionActivity.this, null);

        SingleInstanceDialog progressDialog = ViewUtils.createTwoButtonDialog(RouterCheckFwVersionActivity.this);

        RefreshFirmwareInfoTask refreshFirmwareInfoAsyncCallable = new RefreshFirmwareInfoTask(this, loadingDialog, progressDialog);
        progressDialog.setConfirmAction(refreshFirmwareInfoAsyncCallable);
        CachedThreadPool.getExecutor().execute(refreshFirmwareInfoAsyncCallable);
    }

    final void checkNewVersion() {
        ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(RouterCheckFwVersionActivity.this, null);

        SingleInstanceDialog progressDialog = ViewUtils.createTwoButtonDialog(RouterCheckFwVersionActivity.this);

        CheckNewVersionTask checkNewVersionCallable = new CheckNewVersionTask(this, loadingDialog, progressDialog);
        progressDialog.setConfirmAction(checkNewVersionCallable);
        CachedThreadPool.getExecutor().execute(checkNewVersionCallable);
    }
    
    @Override
    protected void setLayout() {
        setContentLayout(R.layout.activity_cloud_check_fw_version);
    
    }

    @Override
    protected void bindViews(View parent) {
        currentVersionItem = (TextViewItem)findViewById(R.id.tvi_cloud_check_fw_version_current_version);
        newVersionItem = (TextViewItem)findViewById(R.id.tvi_cloud_check_fw_version_new_version);
        logText = (TextView)findViewById(R.id.tv_cloud_check_fw_version_log);
        newVersionLayout = (LinearLayout)findViewById(R.id.layout_cloud_check_fw_version_new_version);
        updateButton = (Button)findViewById(R.id.btn_cloud_check_fw_version_update);
        freshFwButton = (Button)findViewById(R.id.btn_cloud_check_fw_version_fresh_fw);
        loadingView = (LoadingView)findViewById(R.id.lv_cloud_check_fw_version_loading_action);
        errorView = (ErrorTryAgain)findViewById(R.id.eta_cloud_check_fw_version_error);
        freshFwLayout = (LinearLayout) findViewById(R.id.layout_cloud_check_fw_version_fresh_fw);
        updateNoticeLayout = (RelativeLayout) findViewById(R.id.layout_cloud_check_fw_version_update_notice);
    }

    @Override
    protected void initData() {
        setTitle(R.string.advanced_settings_update_firmware);//title-固件升级
        initTitleLeft();
        initTitleRight();
        // Both sections stay hidden until version data arrives and a later step makes them
        // visible.
        freshFwLayout.setVisibility(View.GONE);
        newVersionLayout.setVisibility(View.GONE);
    }

    @Override
    protected void bindListeners() {
        getTitleLeftView().setOnClickListener(new FwBackClickListener(this));
        updateButton.setOnClickListener(new FwUpdateClickListener(this));
        errorView.setOnClickListener(new FwErrorRetryClickListener(this));
        freshFwButton.setOnClickListener(new FwRefreshClickListener(this));
    }

    @Override
    protected void onLoadData() {
        fetchVersionInfo();
        // Set only after the first fetch is launched, so that fetch still shows the loading view
        // and later fetches do not.
        firmwareRefreshing = true;
    }
 
    @Override
    public void onBackPressed() {
        // The null check covers a back press before bindViews has assigned loadingView.
        if (loadingView == null || !loadingView.isLoading()) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Paired with the registration in onResume; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so the two must stay
        // balanced.
        unregisterReceiver(pushReceiver);
        super.onPause();
    }

    @Override 
    protected void onResume() {
        // Passing a broadcastPermission means only senders holding that permission can deliver to
        // this receiver. The null scheduler runs onReceive on the main thread.
        registerReceiver(pushReceiver, new IntentFilter("com.jaltatia.cloudapp.msgpush"), "com.jaltatia.permission.SEND_PUSH_MSG", null);
        super.onResume();
    }
    
}
