/*
 * Shows either the privacy policy or the user agreement in a WebView, with the page address taken
 * from stored preferences. start passes an integer type: 1 selects the privacy policy and every
 * other value the user agreement. A loading dialog follows page progress and an error view offers
 * a reload. onDestroy detaches the progress callback and closes the dialog.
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
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ErrorTryAgain;
import com.jaltatia.cloudrouter.widget.ProcessDialog;

public class UserAgreementActivity extends TitleBarActivity {

    /**
     * Set in onSetupViews and reused by every retry from the error view.
     */
    private String url;
    private WebView webView;
    private ErrorTryAgain errorView;
    private ProcessDialog loadingDialog;

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, UserAgreementActivity.class);
        intent.putExtra("user_agreement_type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onContentViewReady(View root) {
        hideTitleLine();
        webView = (WebView) findViewById(R.id.wb_cloud_registration_protocol);
        errorView = (ErrorTryAgain) findViewById(R.id.eta_cloud_registration_protocol_error);
        loadingDialog = ViewUtils.showLoadingDialog(this, getString(R.string.loading));
    }

    /**
     * Closes the screen; takes a View so it fits the click-handler signature.
     */
    public void backAction(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removing the WebChrome client stops progress callbacks from touching the loading dialog
        // once the activity is being destroyed. Dismissing a dialog that is still showing keeps it
        // from outliving its window.
        if (webView != null) {
            webView.setWebChromeClient(null);
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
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

        // Retry blanks the page and reloads the same url; onReceivedError shows the view again if
        // the load fails.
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
        int userAgreementType = getIntent().getIntExtra("user_agreement_type", 0);
        showBackButton();
        hideRightButton();

        errorView.showErrorCode(this, R.string.network_error_please_load_again);

        // Type 1 selects the privacy policy; 0, the default when the extra is missing, and every
        // other value select the user agreement.
        if (userAgreementType == 1){
            setTitle(R.string.user_protocol_privacy_policy);
            url = PreferenceHelper.getPrivacyPolicyUrl();
        }else {
            setTitle(R.string.user_protocol_user_protocol);
            url = PreferenceHelper.getAgreeUserProtocolUrl();
        }
        
        // Progress 100 dismisses the dialog and lower values show it, each guarded by isShowing so
        // neither happens twice.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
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
