/*
 * Shows a bundled HTML page about a permission inside a WebView, with a loading dialog that
 * follows page progress and an error view that offers a reload. start passes an integer type; type
 * 0 selects the location page, and any other value keeps the same default page. onContentViewReady
 * binds the views and obtains the dialog, and onSetupEvents wires the back and retry actions.
 * onSetupViews then configures the WebView and starts the load.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ErrorTryAgain;
import com.jaltatia.cloudrouter.widget.ProcessDialog;

public class PermissionRuleActivity extends TitleBarActivity{

    /**
     * Default page, and also the target of every retry from the error view.
     */
    private String url = "file:///android_asset/permission/location.html";
    private WebView webView;
    private ErrorTryAgain errorView;
    private ProcessDialog loadingDialog;

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, PermissionRuleActivity.class);
        intent.putExtra("permission_type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onContentViewReady(View root) {
        hideTitleLine();
        getBackButton().setImageResource(R.drawable.selector_account_login_close);
        webView = (WebView) findViewById(R.id.wb_cloud_registration_protocol);
        errorView = (ErrorTryAgain) findViewById(R.id.eta_cloud_registration_protocol_error);
        // The progress callback set in onSetupViews shows and dismisses this dialog as the page
        // loads.
        loadingDialog = ViewUtils.showLoadingDialog(this, getString(R.string.loading));
    }

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_cloud_registration_protocol);
    }

    @Override
    protected void onSetupEvents() {
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Retry blanks the WebView, reloads url and hides the error view; onReceivedError shows
        // the view again if the load fails once more.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.clearView();
                webView.loadUrl(url);
                errorView.hide();
            }
        });
    }

    @Override
    protected void onSetupViews() {
        int permissionType = getIntent().getIntExtra("permission_type", 0);
        showBackButton();
        hideRightButton();
        errorView.showErrorCode(this, R.string.network_error_please_load_again);

        // Both branches end on the location page, because url already holds it.
        if (permissionType == 0){
            url = "file:///android_asset/permission/location.html";
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 dismisses the dialog and any lower value shows it; each step checks
                // isShowing first, so the dialog is never shown or dismissed twice.
                if (newProgress == 100) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } else {
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                }
            }
        });
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.stopLoading();
                view.clearView();
                errorView.show();
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(url);
    }
}
