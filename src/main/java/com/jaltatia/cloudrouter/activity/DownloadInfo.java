package com.jaltatia.cloudrouter.activity;

/**
 * A DownloadManager entry found by CloudAppSettings.queryDownload: its status and local URI.
 */
class DownloadInfo {
    final CloudAppSettings this$0;
    int status;
    String localUri;

    DownloadInfo(CloudAppSettings this$0) {
        this.this$0 = this$0;
    }
}
