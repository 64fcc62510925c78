package com.jaltatia.cloudrouter.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Ends the loading view once the agreement page has fully loaded.
 */
class ProtocolWebChromeClient extends WebChromeClient {
    final CloudRegistrationProtocolActivity activity;

    ProtocolWebChromeClient(CloudRegistrationProtocolActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress == 100) {
            activity.loadingView.stopLoading();
        }
    }
}
