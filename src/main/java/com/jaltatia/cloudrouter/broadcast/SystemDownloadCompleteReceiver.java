/*
 * Handles the DownloadManager completion broadcast for the app's own update download and starts
 * installing the file. It acts only when a stored version code is higher than the running app's
 * and the finished download id matches the id stored in preferences; every other broadcast is
 * ignored. On success it works out a local file path and passes it with the download URI to
 * AppUtil.installApk.
 */
package com.jaltatia.cloudrouter.broadcast;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

/**
 * @Description: to catch the completion broadcast of DownloadManager
 */
public class SystemDownloadCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Proceeds only when the stored version code exceeds the installed one, meaning a newer
        // build has been recorded.
        if (AppUtil.getAppVersionCode(context) < PreferenceHelper.getAppVersionCode(-1)) {
            //判断是否下载完成的广播
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                //获取下载的文件id
                long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Downloads other than the recorded one are ignored.
                if (downloadApkId == PreferenceHelper.getAppDownloadId(-1L)) {
                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadApkId);
                    Cursor c = downloadManager.query(query);
                    if (c != null) {
                        if (c.moveToFirst()) {
                            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            switch (status) {
                                case DownloadManager.STATUS_PAUSED:
                                case DownloadManager.STATUS_PENDING:
                                case DownloadManager.STATUS_RUNNING:
                                    break;
                                case DownloadManager.STATUS_SUCCESSFUL:
                                    String downloadUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                    String filePath = null;
                                    // Up to API 23 the path comes from the local filename column;
                                    // on newer levels it is taken from the local URI, and stays
                                    // null if that URI is null.
                                    if (Build.VERSION.SDK_INT <=23) {
                                        filePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));

                                    }else {
                                        if (downloadUri != null) {
                                            Uri uri = Uri.parse(downloadUri);
                                            filePath = uri.getPath();
                                        }
                                    }

                                    // Receives both the URI and the path, and the path may be
                                    // null.
                                    AppUtil.installApk(context, downloadUri, filePath);
                                    break;
                                case DownloadManager.STATUS_FAILED:
                                    break;
                            }
                        }
                        // Closed whether or not a row was found.
                        c.close();
                    }
                }
            }
        }
    }
}
