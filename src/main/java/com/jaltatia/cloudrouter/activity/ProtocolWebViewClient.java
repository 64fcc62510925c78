package com.jaltatia.cloudrouter.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the loading view while the agreement page loads, and the error view in place of the page
 * when it cannot be loaded.
 */
class ProtocolWebViewClient extends WebViewClient {
    final CloudRegistrationProtocolActivity activity;

    ProtocolWebViewClient(CloudRegistrationProtocolActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.loadingView.startLoading();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.loadingView.stopLoading();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        activity.webView.setVisibility(View.GONE);
        activity.errorView.show();
    }
}
