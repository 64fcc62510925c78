/*
 * Shows a list of compatible devices in a WebView and falls back to a page bundled in the app's
 * assets. onCreate binds the WebView, reads the show_mode extra, starts the shared local web
 * server and configures the view; onDestroy stops that server. When show_mode is missing or
 * local_resource, the bundled page loads at once. Any load error replaces the current page with
 * the bundled one.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.applicationmanage.PluginWebViewActivity;
import com.jaltatia.cloudrouter.util.LogUtil;

public class ShowAvailableDevicesList extends Activity {
    WebView webView;
    String showMode;

    public ShowAvailableDevicesList() {
        // A Handler built with no Looper binds to the constructing thread. Message what 1 loads
        // the page served by the local web server. Any other message loads the remote
        // compatibility page when its validResponse flag is true, and the bundled page otherwise.
        new Handler(){
            @Override
            public void handleMessage(Message msg) {
                String url;
                if (1==msg.what){
                    ShowAvailableDevicesList.this.webView.loadUrl("http://127.0.0.1:8078/availableDevices.html");
                    return;
                }
                boolean validResponse =msg.getData().getBoolean("validResponse");
                if (validResponse){
                    url = "http://www.router-vendor.example/pages/promos/cloud/ios_android/2.0/compatibility";
                    ShowAvailableDevicesList.this.webView.loadUrl(url);
                }else{
                    url="file:///android_asset/show_available_devices_list/index.html";
                    ShowAvailableDevicesList.this.webView.loadUrl( url );
                }

                super.handleMessage(msg);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_webview_test);
        webView = (WebView) findViewById(R.id.wv);
        // A null value is treated the same as local_resource in initWebView.
        showMode = getIntent().getStringExtra("show_mode"); // local_resource为本地模式
        // Started here and stopped in onDestroy, so the server runs for as long as this activity
        // does.
        PluginWebViewActivity.startWebserver(this);
        initWebView();      //init webview 初始化webview
        TextView tvTip=(TextView)findViewById(R.id.tv_base_title_bar_title);
        tvTip.setText(R.string.cannot_find_devices);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        PluginWebViewActivity.stopWebserver();

        super.onDestroy();
    }

    /**
     * Takes a View so it fits the click-handler signature.
     */
    public void onClickBack(View view){
        this.finish();
    }

    public void initWebView(){
        WebSettings webSetting = webView.getSettings();
        // Uses cached copies when they exist and goes to the network only when nothing is cached.
        webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.debug("onPageFinished");
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtil.debug("onPageStarted");
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                LogUtil.debug("onReceivedError");
                // Any failure, whether from the remote page or the local server, is replaced by
                // the bundled page.
                view.loadUrl("file:///android_asset/show_available_devices_list/index.html");
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });

        // The null check comes first so equals is never called on null; any other mode leaves the
        // WebView unloaded here.
        if (showMode==null||showMode.equals("local_resource")){
            webView.loadUrl("file:///android_asset/show_available_devices_list/index.html");
        }

    }
}
