/*
 * Shows a bundled HTML page in a WebView for when no devices are found. The plugin web server is
 * started before the page loads and stopped when the activity is destroyed. The page is loaded
 * only when the show_mode extra is missing or equals "local_resource"; any other mode leaves the
 * WebView empty. The handler's message 0 runs setupWebView again.
 */
package com.jaltatia.cloudrouter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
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

public class ShowAvailableDevicesList extends Activity {
    WebView webView;
    String showMode;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setupWebView();
                    break;
            }
        }
    };

    public void setupWebView() {
        // Cached content is preferred over the network. JavaScript is needed for the checkScreen
        // call made after the page loads.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // checkScreen is called from Java only on API levels below 19.
                if (Build.VERSION.SDK_INT < 19) {
                    webView.loadUrl("javascript:checkScreen()");
                }
            }
        });

        if (showMode == null || showMode.equals("local_resource")) {
            webView.loadUrl("file:///android_asset/show_available_devices_list/index.html");
        }
    }

    public void onClickBack(View v) {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_webview_test);
        webView = (WebView) findViewById(R.id.wv);
        showMode = getIntent().getStringExtra("show_mode");
        // Started before setupWebView loads the page and stopped in onDestroy.
        PluginWebViewActivity.startWebserver(this);
        setupWebView();
        TextView title = (TextView) findViewById(R.id.tv_base_title_bar_title);
        title.setText(R.string.cannot_find_devices);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        PluginWebViewActivity.stopWebserver();
        super.onDestroy();
    }
}
