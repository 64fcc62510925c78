package com.jaltatia.cloudrouter.activity;

/**
 * A DownloadManager entry found by CloudAppSettings.queryDownload: its status and local URI.
 */
class DownloadInfo {
    final CloudAppSettings activity;
    int status;
    String localUri;

    DownloadInfo(CloudAppSettings activity) {
        this.activity = activity;
    }
}
