/*
 * Shows the cloud registration agreement page in a WebView with JavaScript and DOM storage turned
 * on. ProtocolWebChromeClient, ProtocolWebViewClient and the retry listener are in this package
 * and receive this activity, so they can reach the package-private webView, errorView and
 * loadingView.
 */
package com.jaltatia.cloudrouter.activity;

import android.view.View;
import android.webkit.WebView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.widget.ErrorTryAgain;
import com.jaltatia.cloudrouter.widget.LoadingView;

public class CloudRegistrationProtocolActivity extends BaseActivity2 {

  private final String protocolUrl = "http://src.vendorcloud.example/agreement.html";
  WebView webView;
  ErrorTryAgain errorView;
  LoadingView loadingView;

  @Override protected void onSetupContent() {
    inflateContent(R.layout.activity_cloud_registration_protocol);
  }

  @Override protected void onContentViewReady(View view) {
    webView = (WebView) findViewById(R.id.wb_cloud_registration_protocol);
    errorView = (ErrorTryAgain) findViewById(R.id.eta_cloud_registration_protocol_error);
    loadingView = (LoadingView) findViewById(R.id.lv_cloud_registration_protocol);
  }

  @Override protected void onSetupViews() {
    setTitle(R.string.service_item_register_item);
    showBackButton();
    hideRightButton();
    // The error view gets its network-error text before the page starts loading.
    errorView.showErrorCode(this, R.string.network_error_please_load_again);
    webView.setWebChromeClient(new ProtocolWebChromeClient(this));
    webView.getSettings().setLoadsImagesAutomatically(true);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setDomStorageEnabled(true);
    webView.setWebViewClient(new ProtocolWebViewClient(this));
    // Loading starts only after both clients are set, so they receive the events of the first page
    // load.
    webView.loadUrl(protocolUrl);
  }

  /**
   * Finishes the activity directly, without going through the back button's listener.
   */
  public void backAction(View view) {
    finish();
  }

  @Override protected void onSetupEvents() {
    getBackButton().setOnClickListener(new ProtocolBackListener(this));
    errorView.setOnClickListener(new ProtocolRetryListener(this));
  }
}
