package com.jaltatia.cloudrouter.activity;

import android.app.DownloadManager;
import android.net.Uri;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ToastUtil;

/**
 * Applies a finished update check on the UI thread. A newer version than the installed one is
 * marked and fetched: a download of its URL already known to DownloadManager is installed when
 * done and valid, reported while it runs, and replaced when it failed or is invalid; else a new
 * download starts. Otherwise the app is up to date.
 */
class CheckResultTask implements Runnable {
    final CloudAppSettings activity;

    CheckResultTask(CloudAppSettings activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.dismissLoadingDialog();
        if (PreferenceHelper.getAppVersionCode(-1) <= AppUtil.getAppVersionCode(activity)) {
            activity.onLatestVersion();
            return;
        }
        PreferenceHelper.setHasAppUpdate(true);
        MainApplication.updateIndicator(true, "newApp");
        String url = PreferenceHelper.getAppVersionUrl();
        DownloadInfo info = url == null ? null : activity.queryDownload(url);
        if (info == null) {
            activity.downloadNewApp(url);
            return;
        }
        switch (info.status) {
            case DownloadManager.STATUS_SUCCESSFUL:
                if (activity.isValidApk(activity, Uri.parse(info.localUri))) {
                    AppUtil.installApk(activity, info.localUri, Uri.parse(info.localUri).getPath());
                    break;
                }
                activity.cancelDownload();
                activity.downloadNewApp(url);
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
            default:
                activity.cancelDownload();
                activity.downloadNewApp(url);
                break;
        }
    }
}
