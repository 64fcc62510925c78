/*
 * Shows the app's version and lets the user check for, download and install a newer app version,
 * and opens feedback, user agreement and privacy policy screens. The update button is a small
 * state machine held in buttonMode (0 check, 1 checking, 2 new version found, 3 downloading), and
 * only updateButton changes that field. A check calls CloudApi.getNewestAppVersion on the
 * single-thread executor, then on the UI thread caches the response in PreferenceHelper and picks
 * a mode. A download first looks for an existing DownloadManager entry with the same URI, and
 * installs a finished file only if its signatures match the installed app. Two broadcast receivers
 * and FeedbackService are started in onResume and stopped in onPause, and intent extras read in
 * onSetupFinished can start a check or a download, or show a known new version.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.activity.entrysection.UserAgreementActivity;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.service.AppPushMsgBroadcastEntity;
import com.jaltatia.cloudrouter.service.FeedbackService;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import java.util.Arrays;

public class AboutActivity extends TitleBarActivity {

    private TextView versionText;
    private DoubleTextImageViewItem updateItem, feedbackItem;
    /**
     * Read by the update button's click listener: taps in modes 0 and 2 start a check or a
     * download, while taps in modes 1 and 3 do nothing, so a check or download in progress cannot
     * be started twice from the button.
     */
    private int buttonMode;
    /**
     * Created on first use and set back to null after each dismissal, so every check gets a fresh
     * dialog.
     */
    private ProcessDialog checkingDialog;
    private View feedbackView;
    private View updateContainer;
    private View updateLineView;
    private TextView updateVersionText, updateDetailsText;

    /**
     * Handles failed update checks. A message with what 1 carries the error text in obj, shows the
     * retry dialog and puts the button back to mode 0. The Handler is bound to the looper of the
     * thread that builds the activity.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                showRetryDialog(msg.obj.toString());
                updateButton(getString(R.string.settings_check_update), 0);
            }
            return false;
        }
    });

    public static void start(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    /**
     * With EXTRA_NEW_VERSION set, onSetupFinished shows mode 2 with the cached version name and
     * log, and does not run a new check.
     */
    public static void startShowNewVersion(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        intent.putExtra("EXTRA_NEW_VERSION", true);
        context.startActivity(intent);
    }

    @Override
    protected void onContentViewReady(View contentView) {
        // These fields are used by every later setup step and listener, so they must be looked up
        // before onSetupViews and onSetupEvents use them.
        versionText = (TextView) findViewById(R.id.tv_cloud_app_settings_version);
        updateItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_cloud_app_settings_update);
        feedbackItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_cloud_app_settings_feedback);
        feedbackView = findViewById(R.id.view_feedback);
        updateContainer = findViewById(R.id.view_container_update);
        updateLineView = findViewById(R.id.view_container_update_line);
        updateVersionText = (TextView) findViewById(R.id.tv_update_version);
        updateDetailsText = (TextView) findViewById(R.id.tv_update_details);
    }

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_cloud_app_settings);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        // Stops the service under the same login test that onResume used to start it.
        if(MainApplication.isCloudLogin()){
            stopService(new Intent(MainApplication.getAppContext(), FeedbackService.class));
        }
        // Both receivers are registered in every onResume, so each pause removes exactly the pair
        // that the last resume added.
        unregisterReceiver(pushReceiver);
        unregisterReceiver(indicatorReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Passing a permission means only senders that hold it can reach these receivers. With a
        // null scheduler, onReceive runs on the main thread, so the receivers may touch views
        // directly.
        registerReceiver(indicatorReceiver, new IntentFilter("com.jaltatia.cloudapp.update_indicator"),
                "com.jaltatia.permission.SEND_PUSH_MSG", null);
        registerReceiver(pushReceiver, new IntentFilter("com.jaltatia.cloudapp.msgpush"),
                "com.jaltatia.permission.SEND_PUSH_MSG", null);
        // The feedback badge is re-read on every resume, so a change made on another screen shows
        // up when the user returns.
        if (PreferenceHelper.hasFeedbackUpdate()) {
            feedbackItem.getRightTextView().setVisibility(View.VISIBLE);
        } else {
            feedbackItem.getRightTextView().setVisibility(View.INVISIBLE);
        }
        if (MainApplication.isCloudLogin()) {
            startService(new Intent(MainApplication.getAppContext(), FeedbackService.class));
        }
        super.onResume();
    }

    @Override
    protected void onSetupEvents() {
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        updateItem.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode 2 downloads from the URL cached by the last successful check. Taps in modes
                // 1 and 3 fall through both tests and are ignored.
                if(buttonMode == 0){
                    checkForUpdate();
                }
                else if(buttonMode == 2){
                    handleDownloadRequest(PreferenceHelper.getAppVersionUrl());
                }
            }
        });

        feedbackItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.startActivity(AboutActivity.this, FeedbackMsgActivity.class);
            }
        });

        findViewById(R.id.dtiv_cloud_app_settings_user_protocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument picks the document: 0 for the user protocol item and 1 for
                // the privacy policy item.
                UserAgreementActivity.start(AboutActivity.this, 0);
            }
        });

        findViewById(R.id.dtiv_cloud_app_settings_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserAgreementActivity.start(AboutActivity.this, 1);
            }
        });
    }

    @Override
    protected void onSetupViews() {
        setTitle(R.string.advanced_settings_app_setting);
        showBackButton();
        hideRightButton();
        hideTitleLine();
        versionText.setText(AppUtil.getAppNameAndVersion());
        ViewUtils.clearRightText(this, feedbackItem);
        // The button starts in mode 0. The check below and onSetupFinished can switch it to mode 2.
        updateButton(getString(R.string.settings_check_update), 0);
        // Mode 2 is used when a cached server version code is higher than the installed one (for
        // example installed 120 and cached 125), or when a push has set the update flag. The
        // default of -1 means no code is cached, so the first test then fails for any installed
        // code of 0 or more.
        if(AppUtil.getAppVersionCode(this) < PreferenceHelper.getAppVersionCode(-1)
                || PreferenceHelper.hasAppUpdate()){
            updateButton(getString(R.string.settings_update_now), 2);
        }
        RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
        // The feedback entry and its divider are shown only when a current device exists and its
        // connType is 1.
        boolean cloudPrivilegeOn = (device != null) && (device.connType == 1);
        feedbackView.setVisibility(cloudPrivilegeOn ? View.VISIBLE : View.GONE);
        feedbackItem.setVisibility(cloudPrivilegeOn ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSetupFinished() {
        //handle intent
        if(getIntent().hasExtra("EXTRA_CHECK_UPDATE") &&
                getIntent().getBooleanExtra("EXTRA_CHECK_UPDATE", false)){
            checkForUpdate();
        }
        else if (getIntent().hasExtra("EXTRA_DOWNLOAD_APK") &&
                getIntent().getBooleanExtra("EXTRA_DOWNLOAD_APK", false)) {
            updateButton(getString(R.string.settings_update_now), 2);
            updateVersionText.setText(PreferenceHelper.getAppVersionName());
            updateDetailsText.setText(PreferenceHelper.getAppVersionLog());
            // If EXTRA_DOWNLOAD_URL is missing or empty, handleDownloadRequest falls back to the
            // appUrl from the last cloud response.
            handleDownloadRequest(getIntent().getStringExtra("EXTRA_DOWNLOAD_URL"));
        }
        else if (getIntent().hasExtra("EXTRA_NEW_VERSION") &&
                getIntent().getBooleanExtra("EXTRA_NEW_VERSION", false)) {
            updateButton(getString(R.string.settings_update_now), 2);
            updateVersionText.setText(PreferenceHelper.getAppVersionName());
            updateDetailsText.setText(PreferenceHelper.getAppVersionLog());
        }
    }

    /**
     * Modes 0 and 2 (the actions a user can tap) get white text on the update-check background,
     * and modes 1 and 3 get dimmed text on plain white. The version container and its divider show
     * only in modes 2 and 3, when a new version is known.
     */
    private void updateButton(String text, int mode){
//        0: check update; 1: checking update; 2: new version found; 3. download start
        buttonMode = mode;
        updateItem.getRightButton().setText(text);
        updateItem.getRightButton().setTextColor(mode == 0 || mode == 2 ?
                getResources().getColor(R.color.white) : getResources().getColor(R.color.black_30));
        updateItem.getRightButton().setBackgroundResource(mode == 0 || mode == 2 ?
                R.drawable.bg_settings_update_check : R.color.white);
        updateContainer.setVisibility(mode == 0 || mode == 1 ? View.GONE : View.VISIBLE);
        updateLineView.setVisibility(mode == 0 || mode == 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets mode 3 and uses preUrl, or the cached cloud appUrl when preUrl is empty, to look up an
     * existing DownloadManager entry. With no entry it starts a new download. Otherwise the
     * entry's status decides: a finished, valid APK is installed; paused, pending or running only
     * shows a toast and stays in mode 3; a failed download or an invalid file opens the error
     * dialog.
     */
    private void handleDownloadRequest(final String preUrl){
        updateButton(getString(R.string.settings_update_start_download), 3);
        String url = TextUtils.isEmpty(preUrl) ?
                MainApplication.getRouterComm().getCloudStringValue("getNewestAppVersionWithPlatform", "appUrl").getStringValue() : preUrl;
        DownloadRecord record = findDownloadRecord(url);
        if(record == null){
            String newUrl = TextUtils.isEmpty(preUrl) ?
                    MainApplication.getRouterComm().getCloudStringValue("getNewestAppVersionWithPlatform", "appUrl").getStringValue() : preUrl;
            downloadApk(newUrl);
        }
        else {
            switch (record.status){
                case DownloadManager.STATUS_SUCCESSFUL:
                    // The downloaded file is installed only if it parses as this same package,
                    // signed with the same signatures as the installed app.
                    if(isApkValid(AboutActivity.this,Uri.parse(record.localUri))) {
                        AppUtil.installApk(this, record.localUri, record.localPath);
                        // Once the installer has been handed the file, the button goes back to
                        // plain checking.
                        updateButton(getString(R.string.settings_check_update), 0);
                        break;
                    }
                    showDownloadErrorDialog();
                    break;
                case DownloadManager.STATUS_PAUSED:
                    ToastUtil.showToast(R.string.app_settings_update_status_paused);
                    break;
                case DownloadManager.STATUS_PENDING:
                    ToastUtil.showToast(R.string.app_settings_update_status_pending);
                    break;
                case DownloadManager.STATUS_RUNNING:
                    ToastUtil.showToast(R.string.app_settings_update_status_running);
                    break;
                case DownloadManager.STATUS_FAILED:
                    showDownloadErrorDialog();
                    break;
            }
        }
    }

    /**
     * Runs on the UI thread and switches to mode 2 before asking the user to retry. Both buttons
     * first remove the download whose id is stored in preferences, and retry then downloads again
     * from the cached version URL.
     */
    private void showDownloadErrorDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateButton(getString(R.string.settings_update_now), 2);

                final WarningDialog dialog = new WarningDialog(context);
                dialog.setTitleText(R.string.app_settings_download_error);
                // Not cancelable, so the dialog closes only through one of its buttons, which
                // always clears the stored download.
                dialog.setCancelable(false);
                dialog.setContentGravity(Gravity.CENTER_HORIZONTAL);
                dialog.getLeftButton().setText(R.string.common_cancel);
                dialog.getRightButton().setText(R.string.common_try_again);
                dialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
                    @Override
                    public void onClick(final View view) {
                        cancelDownload();
                        if(view.getId() == dialog.getRightButton().getId()){
                            downloadApk(PreferenceHelper.getAppVersionUrl());
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Retry runs the version check again rather than the download. Cancel only closes the dialog
     * and leaves the button in whatever mode the caller set.
     */
    private void showRetryDialog(final String message){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final WarningDialog dialog = new WarningDialog(context);
                dialog.setTitleText(message);
                dialog.setCancelable(false);
                dialog.setContentGravity(Gravity.CENTER_HORIZONTAL);
                dialog.getLeftButton().setText(R.string.common_cancel);
                dialog.getRightButton().setText(R.string.common_try_again);
                dialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
                    @Override
                    public void onClick(final View view) {
                        if(view.getId() == dialog.getRightButton().getId()){
                            checkForUpdate();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Sets mode 1 and shows the progress dialog, then does the network call on the single-thread
     * executor. The result code is handled back on the UI thread, where the dialog is closed
     * before any branch runs.
     */
    private void checkForUpdate(){
        updateButton(getString(R.string.settings_checking_update), 1);
        showCheckingDialog();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A blocking cloud request, which is why it runs on the executor and not on the UI
                // thread.
                final int result = CloudApi.getNewestAppVersion();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissCheckingDialog();
                        switch(result){
                            // On success the response's code, name, log and URL are cached first,
                            // then the server versionCode is compared with the installed one. For
                            // example, server 125 and installed 120 lights the newApp indicator
                            // and shows mode 2, while 120 against 120 counts as the latest
                            // version.
                            case 0:
                                PreferenceHelper.setAppVersionCode(MainApplication.getRouterComm().getCloudIntValue("getNewestAppVersionWithPlatform", "versionCode").getIntValue());
                                PreferenceHelper.setAppVersionName(MainApplication.getRouterComm().getCloudStringValue("getNewestAppVersionWithPlatform", "versionName").getStringValue());
                                PreferenceHelper.setAppVersionLog(MainApplication.getRouterComm().getCloudStringValue("getNewestAppVersionWithPlatform", "versionLog").getStringValue());
                                PreferenceHelper.setAppVersionUrl(MainApplication.getRouterComm().getCloudStringValue("getNewestAppVersionWithPlatform", "appUrl").getStringValue());

                                if(MainApplication.getRouterComm().getCloudIntValue("getNewestAppVersionWithPlatform", "versionCode").getIntValue() > AppUtil.getAppVersionCode(AboutActivity.this)){
                                    MainApplication.updateIndicator(true, "newApp");
                                    updateButton(getString(R.string.settings_update_now), 2);
                                    updateVersionText.setText(PreferenceHelper.getAppVersionName());
                                    updateDetailsText.setText(PreferenceHelper.getAppVersionLog());
                                }
                                else{
                                    showLatestVersion();
                                }
                                break;
                            // This code is handled the same way as a success with no newer
                            // version.
                            case -23001:
                                showLatestVersion();
                                break;
                            // -1 shows a generic fetch error, and any other code is turned into
                            // text by CommonUtils.getErrorMessage. Both go through messageHandler,
                            // which also resets the button to mode 0.
                            case -1:
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = CommonUtils.getStringSafe(R.string.app_settings_get_error);
                                messageHandler.sendMessage(msg);
                                break;
                            default:
                                Message msg1 = new Message();
                                msg1.what = 1;
                                msg1.obj = CommonUtils.getErrorMessage(result);
                                messageHandler.sendMessage(msg1);
                                break;
                        }

                    }
                });
            }
        };
        SingleThreadPool.getExecutor().execute(runnable);
    }

    /**
     * Resets to mode 0 and clears the pushed-update flag. The newApp indicator is cleared only if
     * the push manager reports the setting indicator off for the relevant MAC: the cloud device's
     * MAC when logged in with device info, otherwise the stored router MAC.
     */
    private void showLatestVersion(){
        updateButton(getString(R.string.settings_check_update), 0);
        PreferenceHelper.setHasAppUpdate(false);
        if(MainApplication.isCloudLogin() && MainApplication.cloudDeviceInfo != null){
            if(!MainApplication.getPushManager().isSettingIndicatorOn(MainApplication.cloudDeviceInfo.getMac())) {
                MainApplication.updateIndicator(false, "newApp");
            }
        }
        else if(!MainApplication.getPushManager().isSettingIndicatorOn(PreferenceHelper.getRouterMac(""))){
            MainApplication.updateIndicator(false, "newApp");
        }
        ToastUtil.showToast(R.string.app_settings_last_version);
    }

    /**
     * Status and local location of one DownloadManager entry, filled by findDownloadRecord.
     * localPath stays null when the entry has no local URI on API levels above 23.
     */
    class DownloadRecord{
        public int status;
        public String localUri;
        public String localPath;
    }

    //判断http或https开头 返回true
    public static boolean isHttpUrl(String urls) {
        // The prefix test is case-sensitive and throws on null, so downloadApk checks for an empty
        // URL before calling it.
        return urls.startsWith("http://")||urls.startsWith("https://");
    }

    /**
     * Queries downloads in all five statuses and returns the first whose source URI matches url.
     * Returns null when nothing matches or the query returns no cursor. The finally block closes
     * the cursor on every path, including the early returns.
     */
    private DownloadRecord findDownloadRecord(String url){
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterByStatus(DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_PENDING |
                DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_SUCCESSFUL |
                DownloadManager.STATUS_FAILED);
        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Cursor cursor = dm.query(query);
        if(cursor == null){
            return null;
        }
        String str;
        DownloadRecord dr;
        try {
            while (cursor.moveToNext()) {
                str = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
                // compareTo returns 0 only for identical strings, so URLs that differ in case or
                // in a query parameter do not match.
                if(str.compareTo(url) == 0){
                    dr = new DownloadRecord();
                    dr.status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    dr.localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    // Above API 23 the path is taken from the local URI, because
                    // COLUMN_LOCAL_FILENAME is deprecated from API 24. A null local URI returns
                    // the record at once with localPath unset.
                    if(Build.VERSION.SDK_INT >23){
                        String localUriPath = dr.localUri;
                        if(localUriPath == null){
                            return dr;
                        }
                        dr.localPath = Uri.parse(dr.localUri).getPath();
                    }
                    else{
                        dr.localPath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    }
                    return dr;
                }
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * Enqueues the APK limited to the given network type and saves the returned id, so
     * cancelDownload can remove this download later. The MIME type is guessed from the URL's file
     * extension.
     */
    private void startDownload(String url, int allowedNetwork){
        updateButton(getString(R.string.settings_update_start_download), 3);
        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url)));
        request.setVisibleInDownloadsUi(true);
        request.setTitle(getResources().getString(R.string.app_name));

        // Uses the app's external files directory when it is available, otherwise the public
        // Downloads directory. The file name is fixed in both cases.
        if(getExternalFilesDir(null) != null){
            request.setDestinationInExternalFilesDir(context, null, "tplink.apk");
        }
        else{
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "tplink.apk");
        }

        request.setAllowedNetworkTypes(allowedNetwork);
        try {
            long id = dm.enqueue(request);
            PreferenceHelper.setAppDownloadId(id);
        } catch (IllegalArgumentException e) {
            // On failure the button returns to mode 2.
            ToastUtil.showErrorToast(R.string.app_settings_download_manager_error);
            updateButton(getString(R.string.settings_update_now), 2);
        }
    }

    private void downloadApk(final String url){
        // An empty or non-http(s) URL opens the retry dialog, which runs a new version check
        // instead of a download.
        if(TextUtils.isEmpty(url) || !isHttpUrl(url)){
            showRetryDialog(CommonUtils.getStringSafe(R.string.app_settings_download_error));
            return ;
        }
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // On Wi-Fi the download starts at once and is limited to Wi-Fi. On any other network, or
        // with no active network, the user must confirm first, and the download is then limited to
        // mobile data.
        if(info != null && info.getType() == ConnectivityManager.TYPE_WIFI){
            startDownload(url, DownloadManager.Request.NETWORK_WIFI);
        }
        else{
            final WarningDialog dialog = new WarningDialog(context);
            dialog.getLeftButton().setText(R.string.common_cancel);
            dialog.getRightButton().setText(R.string.common_ok);
            dialog.setTitleText(R.string.app_settings_update_not_wifi);
            dialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
                @Override
                public void onClick(View view) {
                    if(view.getId() == dialog.getRightButton().getId()){
                        startDownload(url, DownloadManager.Request.NETWORK_MOBILE);
                    }
                    else{
                        // Declining the mobile-data download returns the button from mode 3 to
                        // mode 2, so the user can tap it again.
                        updateButton(getString(R.string.settings_update_now), 2);
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void cancelDownload(){
        // -1 means no tracked download. Resetting the id after removal makes a second call do
        // nothing.
        long id = PreferenceHelper.getAppDownloadId(-1L);
        if(id != -1L) {
            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            dm.remove(id);
            PreferenceHelper.setAppDownloadId(-1L);
        }
    }

    /**
     * Runs on the UI thread, reuses an existing dialog and skips show when it is already visible,
     * so repeated checks do not stack dialogs.
     */
    private void showCheckingDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(checkingDialog == null){
                    checkingDialog = ProcessDialog.create(AboutActivity.this);
                }
                if(!checkingDialog.isShowing()){
                    checkingDialog.show();
                }
            }
        });
    }

    /**
     * Called on the UI thread from the check result. Setting the field to null makes the next
     * showCheckingDialog build a new dialog.
     */
    private void dismissCheckingDialog(){
        if(checkingDialog != null){
            checkingDialog.dismiss();
            checkingDialog = null;
        }
    }

    /**
     * Reacts only to push events named newApp: it lights the indicator, stores the update flag so
     * onSetupViews shows mode 2 next time, and switches the button to mode 2 now. Other events are
     * ignored.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppPushMsgBroadcastEntity entity = intent.getParcelableExtra("msg_service_extra");
            String type = entity.event;
            if (type != null && CommonUtils.equals(type, "newApp")) {
                MainApplication.updateIndicator(true, "newApp");
                PreferenceHelper.setHasAppUpdate(true);
                updateButton(getString(R.string.settings_update_now), 2);
            }
        }
    };

    /**
     * Refreshes the feedback badge from preferences whenever an indicator-update broadcast arrives
     * while the screen is resumed.
     */
    private BroadcastReceiver indicatorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            feedbackItem.getRightTextView().setVisibility(PreferenceHelper.hasFeedbackUpdate()?
                    View.VISIBLE : View.INVISIBLE);
        }
    };


    /**
     * Reads the archive at the URI's file path together with its signatures. Returns true only if
     * the file parses and isSameSigner accepts it. Any exception, including the installed package
     * not being found, gives false.
     */
    public boolean isApkValid(Context context, Uri uri){
        boolean result = false;
        try{
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(uri.getPath(),
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
            if (packageInfo != null && isSameSigner(pm, context.getPackageName(), packageInfo)){
                LogUtil.verbose("getUninatllApkInfo All " + uri.getPath());
                result = true;
            }
        }
        catch (Exception e){
            LogUtil.verbose("getUninatllApkInfo NOT All" + uri.getPath());
            result = false;
        }
        return result;
    }

    /**
     * Requires the archive's package name to equal this app's package name and its signature array
     * to be non-empty. It must also equal the installed package's signatures element by element,
     * in the same order.
     */
    private static boolean isSameSigner(PackageManager pm, String packageName, PackageInfo archiveInfo)
            throws PackageManager.NameNotFoundException {
        if (!packageName.equals(archiveInfo.packageName) || archiveInfo.signatures == null
                || archiveInfo.signatures.length == 0) {
            return false;
        }
        PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        return installed.signatures != null && Arrays.equals(installed.signatures, archiveInfo.signatures);
    }
}
