package com.jaltatia.cloudrouter.activity;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.event.PostDataFailedEvent;
import com.jaltatia.cloudrouter.event.PostDataFailure;
import com.jaltatia.cloudrouter.util.LogUtil;

import java.io.File;
import java.io.IOException;

public class PluginWebViewActivity extends Activity {

	private Handler mHandler = new PluginMessageHandler(this);
	Activity thisActivity;
	WebView webView;
	/**
	 * Static so other code can reach the live bridge through getJsObj; it is null before the first
	 * onCreate and after onDestroy.
	 */
	private static PluginWebViewActivity$JsObj jsObj;
	String pluginId;
	
	public static PluginWebViewActivity$JsObj getJsObj() {
		return jsObj;
	}

	public static void startWebserver(Context context) {
		String mPath;
		if (LogUtil.level == LogUtil.LogMode.DEBUG_FOR_WEB_TEST)
			mPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/webFile/";
		else
			mPath = context.getFilesDir().getAbsolutePath() + "/";
		// The served directory is passed as "-d" followed by the path; exceptions are only
		// printed.
		String[] arguments = new String[] { "-d", mPath };
		try {
			b.a.a.y.a(arguments);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void stopWebserver() {
		try {
			b.a.a.y.e();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Accepts only an id that names a direct child of the files directory after canonical
	 * resolution. For example, "demo" resolves to base/demo and passes, while "../x" or "a/b" have
	 * a different parent and fail; an I/O error also fails.
	 */
	private boolean isPluginDirectoryName(String id) {
		try {
			File base = getFilesDir().getCanonicalFile();
			File dir = new File(base, id).getCanonicalFile();
			return base.equals(dir.getParentFile());
		} catch (IOException e) {
			return false;
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plugin_webview);
		pluginId = getIntent().getStringExtra("plugin_id");

		startWebserver(this);
		
		// Registered before thisActivity is set, which is why postDataFailed checks it for null.
		EventBus.getDefault().register(this, "postDataFailed", PostDataFailedEvent.class);

		webView = (WebView) findViewById(R.id.wv);
		
		//增加webview的监控
		webView.setWebViewClient(new PluginWebViewClient(this));
		webView.setWebChromeClient(new PluginWebChromeClient(this));
		
		webView.getSettings().setJavaScriptEnabled(true);
		jsObj = new PluginWebViewActivity$JsObj(this, this, mHandler);
		// The page calls jsObj's methods through the global name JavaObj.
		webView.addJavascriptInterface(jsObj, "JavaObj");

		if (LogUtil.level == LogUtil.LogMode.DEBUG_FOR_WEB_TEST) {
			webView.loadUrl("http://127.0.0.1:8078/ddna/index.html");
		} else {
			// The id is checked against the files directory before it becomes part of the local
			// URL, and Uri.encode escapes reserved characters.
			if (pluginId != null && !isPluginDirectoryName(pluginId)) {
				LogUtil.warn("invalid plugin id: " + pluginId);
				finish();
				return;
			}
			webView.loadUrl("http://127.0.0.1:8078/" + Uri.encode(pluginId)
					+ "/index.html");
		}
		// Assigned last; an invalid id returns before this line and leaves the field null.
		thisActivity = this;
	}

	@Override
	protected void onDestroy() {
		stopWebserver();
		EventBus.getDefault().unregister(this);
		// Clears the static so the finished activity is not held through the bridge.
		jsObj = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history and leaves the activity only when there is none.
		if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			webView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void postDataFailed(PostDataFailedEvent event) {
		PostDataFailure postDataFailure = event.getFailure();
		if (thisActivity != null && MarketAppInfoActivity.isAppOnTop(thisActivity)) {
			runOnUiThread(new PluginPostDataFailedRunnable(this,
					postDataFailure, event));
		}
	}
	
}
