/*
 * Shows the user agreement page in a WebView inside the BaseActivity2 frame, with an ErrorTryAgain
 * view and a LoadingView bound alongside it. The base class hooks set the layout, bind the three
 * views, set up and load the WebView, and attach the back and retry listeners. bindViews must run
 * before initWebView and setListeners, which both use the bound views.
 */
package com.jaltatia.cloudrouter.activity;

import android.view.View;
import android.webkit.WebView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.widget.ErrorTryAgain;
import com.jaltatia.cloudrouter.widget.LoadingView;

public class UserAgreementActivity extends BaseActivity2 {

    WebView agreementWebView;
    ErrorTryAgain errorView;
    LoadingView loadingView;
    private final String agreementUrl = "http://src.service.example/agreement.html";

    @Override
    protected void setLayout() {
        setContentLayout(R.layout.activity_cloud_registration_protocol);
    }

    @Override
    protected void bindViews(View view) {
        agreementWebView = (WebView) findViewById(R.id.wb_cloud_registration_protocol);
        errorView = (ErrorTryAgain) findViewById(R.id.eta_cloud_registration_protocol_error);
        loadingView = (LoadingView) findViewById(R.id.lv_cloud_registration_protocol);
    }

    @Override
    protected void initWebView() {
        setTitle(R.string.service_item_register_item);
        initTitleLeft();
        initTitleRight();
        // The error view gets its retry message up front, before any load result arrives.
        errorView.showErrorCode(this, R.string.network_error_please_load_again);
        agreementWebView.setWebChromeClient(new AgreementChromeClient(this));
        agreementWebView.getSettings().setLoadsImagesAutomatically(true);
        // JavaScript and DOM storage are switched on for the loaded page.
        agreementWebView.getSettings().setJavaScriptEnabled(true);
        agreementWebView.getSettings().setDomStorageEnabled(true);
        agreementWebView.setWebViewClient(new AgreementWebViewClient(this));
        agreementWebView.loadUrl(agreementUrl);
    }

    public void backAction(View view) {
        finish();
    }

    @Override
    protected void setListeners() {
        getTitleLeftView().setOnClickListener(new BackClickListener(this));
        // Clicking the error view runs RetryClickListener, which holds this activity.
        errorView.setOnClickListener(new RetryClickListener(this));
    }
}
