/*
 * Shows the account deletion page in a WebView and carries out the local logout when the page asks
 * for it. The page loads from logoffUrl with JavaScript on and caching off. A progress callback
 * shows or hides the loading dialog, and a load error swaps in a retry view that reloads the same
 * URL. tel: and mailto: links are intercepted and offered in a one-item bottom sheet that dials
 * the number or copies the address. Page script calls callAPPLogOut on the object registered as
 * android, which runs initLayout.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.BottomListDialogFragment;
import com.jaltatia.cloudrouter.widget.ErrorTryAgain;
import com.jaltatia.cloudrouter.widget.ProcessDialog;

import java.util.ArrayList;
import java.util.Collections;

public class AccountLogoffActivity extends TitleBarActivity {

    private static final String TAG = AccountLogoffActivity.class.getSimpleName();

    private ProcessDialog loadingDialog;
    private String logoffUrl = "https://service.vendor.example/accountoff/introduce";
    private WebView webView;


    private ErrorTryAgain errorView;

    /**
     * type 0 means a phone number and type 1 an email address; content is the link target with its
     * scheme removed.
     */
    private void showContactDialog(final int type, final String content) {
        String itemText = type == 0 ? getString(R.string.account_logoff_dial_phone, content) : getString(R.string.account_logoff_copy_email_addr);
        // Shows a single-item list; tapping the item acts on content and then closes the sheet.
        final BottomListDialogFragment dialog = BottomListDialogFragment.show(this, TAG, new ArrayList<>(Collections.singleton(itemText)));
        dialog.setTitleText(false, "");
        dialog.setItemLayout(R.layout.dialog_account_logoff_contact);
        dialog.setBottomOptionVisible(false);
        dialog.setListener(new BottomListDialogFragment.OptionListener() {
            @Override
            public void onOptionSelected(int position) {
                if (type == 0) {
                    AppUtil.dialPhone(AccountLogoffActivity.this, content);
                } else if (type == 1) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Label", content);
                    clipboard.setPrimaryClip(clip);
                    ToastUtil.showErrorToast(R.string.account_logoff_copy_email_toast);
                }
                dialog.dismiss();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {

            }
        });
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, AccountLogoffActivity.class);
        context.startActivity(intent);
    }

    /**
     * Logs the stored account out of the cloud and restarts the app through restartInitAppType10.
     * It then turns push off, clears the saved token and password, and broadcasts the service
     * stop.
     */
    private void initLayout() {
        CloudApi.logoutAccount(PreferenceHelper.getUserEmail());

        ToastUtil.showToast(R.string.account_manage_has_logout);
        AppUtil.restartInitAppType10(this);
        MainApplication.setPushEnabled(false);
        PreferenceHelper.clearCloudAccessToken();
        PreferenceHelper.clearCloudPassword();
        MainApplication.sendStopServiceBroadcast();
    }

    @Override
    protected void onContentViewReady(View parent) {
        hideTitleLine();

        getBackButton().setImageResource(R.drawable.selector_account_login_close);

        webView = findViewById(R.id.wb_cloud_registration_protocol);
        errorView = findViewById(R.id.eta_cloud_registration_protocol_error);
        // Created here because the progress callback set in onSetupViews calls isShowing on it.
        loadingDialog = ViewUtils.showLoadingDialog(this,(getString(R.string.loading)));
    }

    public void backAction(View view) {
        finish();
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

        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry clears the failed page, loads logoffUrl again and hides the error view;
                // onReceivedError shows the view again if this load also fails.
                webView.clearView();
                webView.loadUrl(logoffUrl);
                errorView.hide();
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onSetupViews() {
        showBackButton();
        hideRightButton();

        errorView.showErrorCode(this, R.string.network_error_please_load_again);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100% the dialog is dismissed. Any lower value shows it again if it is hidden,
                // so each new load or reload brings it back.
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

        // Page script reaches LogoutJsBridge as window.android; only its methods marked
        // @JavascriptInterface can be called.
        webView.addJavascriptInterface(new LogoutJsBridge(), "android");

        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // LOAD_NO_CACHE makes every load fetch the page from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.stopLoading();
                view.clearView();
                errorView.show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean bSuccess = false;
                // The prefix lengths strip the scheme: 4 characters for tel: and 7 for mailto:.
                // Returning true stops the WebView from navigating to these links; other URLs go
                // to the default handling.
                if (url.startsWith("tel:")) {
                    showContactDialog(0, url.substring(4));
                    bSuccess = true;
                } else if (url.startsWith("mailto:")) {
                    showContactDialog(1, url.substring(7));
                    bSuccess = true;
                }
                return bSuccess || super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.loadUrl(logoffUrl);
    }

    class LogoutJsBridge {

        @JavascriptInterface
        public void callAPPLogOut(String params) {
            initLayout();
        }
    }

}
