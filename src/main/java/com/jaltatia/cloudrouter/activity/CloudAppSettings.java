/*
 * Application settings screen that shows the installed version plus an update entry and a feedback
 * entry, and handles self-update of the app. An update check shows a loading dialog and calls
 * CloudAccountApi.checkAppUpdate. downloadNewApp either starts the download at once on Wi-Fi or
 * asks for confirmation on other networks, then hands the file to the system DownloadManager. The
 * enqueued download id is kept in PreferenceHelper so cancelDownload can remove it, and
 * queryDownload finds a download by its source URI. isValidApk accepts a downloaded archive only
 * if it has this app's package name and signing certificates.
 */
package com.jaltatia.cloudrouter.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.CloudAccountApi;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.ProcessDialog;

import java.util.Arrays;
import java.util.HashSet;
import com.jaltatia.cloudrouter.util.AppUtil;

public class CloudAppSettings extends BaseActivity2 {
    private TextView versionText;
    DoubleTextImageViewItem updateItem;
    DoubleTextImageViewItem feedbackItem;
    ProcessDialog loadingDialog;

    /**
     * Static entry point that forwards to the private instance method, so helper classes holding
     * this activity can start a download.
     */
    static void startDownload(CloudAppSettings settings, String url, int networkTypes) {
        settings.startDownload(url, networkTypes);
    }

    /**
     * Builds the DownloadManager request. The MIME type is guessed from the URL's file extension,
     * the download is visible in the Downloads UI and it is titled with the app name. networkTypes
     * is the Request bitmask of networks the download may use.
     */
    private void startDownload(String url, int networkTypes) {
        DownloadManager downloadManager = (DownloadManager)this.getSystemService("download");
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url)));
        request.setVisibleInDownloadsUi(true);
        request.setTitle(this.getResources().getString(R.string.app_name));
        // getExternalFilesDir returns null when external storage is unavailable. The public
        // Downloads directory is used in that case.
        if(this.getExternalFilesDir(null) != null) {
            request.setDestinationInExternalFilesDir(this.context, null, "tplink.apk");
        } else {
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "tplink.apk");
        }
        request.setAllowedNetworkTypes(networkTypes);
        // The returned id is persisted so cancelDownload can remove this download later. If
        // enqueue rejects the request with IllegalArgumentException, only a toast appears and no
        // id is stored.
        try {
            PreferenceHelper.setAppDownloadId(downloadManager.enqueue(request));
        } catch (IllegalArgumentException e) {
            ToastUtil.showToast(R.string.app_settings_download_manager_error);
        }
    }

    /**
     * Safe from any thread, because the message is shown by a task queued on the UI thread.
     */
    final void postMessage(String message) {
        this.runOnUiThread(new ShowMessageTask(this, message));
    }

    /**
     * A null URL stops with an error message. Otherwise the download starts right away on Wi-Fi.
     * With no active network, or any other network type, a warning dialog asks first, and its
     * listener gets the URL.
     */
    final void downloadNewApp(String url) {
        if(url == null) {
            this.postMessage(CommonUtils.getStringSafe(R.string.app_settings_download_error));
        } else {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager)this.getSystemService("connectivity"))
                    .getActiveNetworkInfo();
            // type 1 is Wi-Fi; 2 allows downloading over Wi-Fi only
            if(activeNetworkInfo != null && activeNetworkInfo.getType() == 1) {
                this.startDownload(url, 2);
            } else {
                WarningDialog dialog = new WarningDialog(this.context);
                dialog.getLeftButton().setText(R.string.dialog_cancel);
                dialog.getRightButton().setText(R.string.dialog_ok);
                dialog.setContentText(R.string.app_settings_update_not_wifi);
                dialog.setButtonClickListener(new NotWifiDialogListener(this, dialog, url));
                dialog.show();
            }
        }
    }

    /**
     * Returns the status and local file URI of the first download whose source uri exactly equals
     * the argument. Returns null when no row matches or the query gives no cursor.
     */
    final DownloadInfo queryDownload(String uri) {
        DownloadManager.Query query = new DownloadManager.Query();
        // 31 sets all five DownloadManager status bits: pending, running, paused, successful and
        // failed. Every download is therefore considered.
        query.setFilterByStatus(31);
        Cursor cursor = ((DownloadManager)this.getSystemService("download")).query(query);
        if(cursor != null) {
            try {
                // Advances until a row matches. Running out of rows returns null, and the finally
                // block closes the cursor on both paths.
                do {
                    if(!cursor.moveToNext()) {
                        return null;
                    }
                } while(cursor.getString(cursor.getColumnIndex("uri")).compareTo(uri) != 0);
                DownloadInfo info = new DownloadInfo(this);
                info.status = cursor.getInt(cursor.getColumnIndex("status"));
                info.localUri = cursor.getString(cursor.getColumnIndex("local_uri"));
                return info;
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    private void showLoadingDialog() {
        this.runOnUiThread(new ShowLoadingDialogTask(this));
    }

    /**
     * The loading dialog is queued on the UI thread before the check starts. The check passes no
     * progress message, and its callback is bound to this activity.
     */
    final void requestAppUpdate() {
        this.showLoadingDialog();
        CloudAccountApi.checkAppUpdate(null, false, null, new AppUpdateCallback(this));
    }

    /**
     * Clears the stored update flag. It then clears the newApp indicator unless the settings
     * indicator is still on for the relevant MAC. That is the cloud device's MAC when logged in
     * with device info, otherwise the stored router MAC, which defaults to empty.
     */
    final void onLatestVersion() {
        PreferenceHelper.setHasAppUpdate(false);
        if(MainApplication.isCloudLogin() && MainApplication.cloudDeviceInfo != null
                ? !MainApplication.getPushManager().isSettingIndicatorOn(MainApplication.cloudDeviceInfo.getMac())
                : !MainApplication.getPushManager().isSettingIndicatorOn(PreferenceHelper.getRouterMac(""))) {
            MainApplication.updateIndicator(false, "newApp");
        }
        ViewUtils.setRightTextVisibility(this, this.updateItem, 4);
        ToastUtil.showToast(R.string.app_settings_last_version);
    }

    final void postCheckResult() {
        this.runOnUiThread(new CheckResultTask(this));
    }

    /**
     * -1 means no pending download. Writing -1 back after the remove makes a second call do
     * nothing.
     */
    final void cancelDownload() {
        long preDownloadId = PreferenceHelper.getAppDownloadId(-1L);
        if(preDownloadId != -1L) {
            DownloadManager dm = (DownloadManager)this.getSystemService("download");
            dm.remove(preDownloadId);
            PreferenceHelper.setAppDownloadId(-1L);
        }

    }

    final void dismissLoadingDialog() {
        if(this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }

    }

    @Override
    protected void onSetupContent() {
        this.inflateContent(R.layout.activity_cloud_app_settings);
    }

    @Override
    protected void onContentViewReady(View view) {
        this.versionText = (TextView)this.findViewById(R.id.tv_cloud_app_settings_version);
        this.updateItem = (DoubleTextImageViewItem)this.findViewById(R.id.dtiv_cloud_app_settings_update);
        this.feedbackItem = (DoubleTextImageViewItem)this.findViewById(R.id.dtiv_cloud_app_settings_feedback);
    }

    /**
     * Reads the archive at the URI's path together with its signatures. Returns true only when it
     * parses, has this app's package name and carries the same signing set as the installed app.
     * Any exception, including a failed package lookup, gives false.
     */
    public boolean isValidApk(Context context, Uri uri) {
        boolean result;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(uri.getPath(), PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
            if(packageInfo != null && context.getPackageName().equals(packageInfo.packageName)
                    && hasSameSignatures(packageManager, context.getPackageName(), packageInfo)) {
                result = true;
                LogUtil.info("getUninatllApkInfo All " + uri.getPath());
            } else {
                result = false;
            }
        } catch (Exception e) {
            result = false;
            LogUtil.info("getUninatllApkInfo NOT All" + uri.getPath());
        }

        return result;
    }

    /**
     * Compares the signatures as sets, so order and duplicates do not matter. A null or empty
     * array on either side returns false instead of counting as a match.
     */
    private static boolean hasSameSignatures(PackageManager packageManager, String packageName, PackageInfo archiveInfo) throws PackageManager.NameNotFoundException {
        Signature[] installed = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
        Signature[] archive = archiveInfo.signatures;
        if(installed == null || archive == null || installed.length == 0 || archive.length == 0) {
            return false;
        }
        return new HashSet<Signature>(Arrays.asList(installed)).equals(new HashSet<Signature>(Arrays.asList(archive)));
    }

    @Override
    protected void onSetupViews() {
        this.setTitle(R.string.advanced_settings_app_setting);
        this.showBackButton();
        this.hideRightButton();
        this.versionText.setText(AppUtil.getAppVersionName(MainApplication.getAppContext()));
        ViewUtils.showRedDot(this, this.updateItem);
        ViewUtils.showRedDot(this, this.feedbackItem);
        // The update text is shown when the installed version code is below the stored one, or
        // when a pending update flag is set. A stored value of -1 means none is stored, which
        // makes the first test false for any real version code.
        if(AppUtil.getAppVersionCode(this) < PreferenceHelper.getAppVersionCode(-1) || PreferenceHelper.hasAppUpdate()) {
            ViewUtils.setRightTextVisibility(this, this.updateItem, 0);
        }

        // Feedback is offered only while logged in to the cloud.
        if(!MainApplication.isCloudLogin()) {
            this.feedbackItem.setVisibility(View.GONE);
        } else {
            this.feedbackItem.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onSetupEvents() {
        this.getBackButton().setOnClickListener(new SettingsBackClickListener(this));
        this.updateItem.setOnClickListener(new UpdateItemClickListener(this));
        this.feedbackItem.setOnClickListener(new FeedbackItemClickListener(this));
    }

    /**
     * Both receivers are registered in onResume, so each pause removes exactly what the matching
     * resume added.
     */
    @Override
    protected void onPause() {
        this.unregisterReceiver(this.updateIndicatorReceiver);
        this.unregisterReceiver(this.pushReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Only senders that hold the SEND_PUSH_MSG permission can deliver these broadcasts.
        this.registerReceiver(this.updateIndicatorReceiver, new IntentFilter("com.jaltatia.cloudapp.update_indicator"), "com.jaltatia.permission.SEND_PUSH_MSG", null);
        this.registerReceiver(this.pushReceiver, new IntentFilter("com.jaltatia.cloudapp.msgpush"), "com.jaltatia.permission.SEND_PUSH_MSG", null);
        // The feedback badge is re-read on every resume, not only at setup.
        if(PreferenceHelper.hasFeedbackUpdate()) {
            this.feedbackItem.getRightTextView().setVisibility(View.VISIBLE);
        } else {
            this.feedbackItem.getRightTextView().setVisibility(View.INVISIBLE);
        }

        super.onResume();
    }

    /**
     * A Handler built without a Looper binds to the main thread, and its messages go to
     * SettingsHandlerCallback.
     */
    Handler handler = new Handler(new SettingsHandlerCallback(this));

    private BroadcastReceiver updateIndicatorReceiver = new UpdateIndicatorReceiver(this);

    private BroadcastReceiver pushReceiver = new PushMessageReceiver(this);

}
