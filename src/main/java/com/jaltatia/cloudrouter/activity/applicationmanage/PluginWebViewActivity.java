package com.jaltatia.cloudrouter.activity.applicationmanage;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.advancesetting.ModifyAdminPwdActivity;
import com.jaltatia.cloudrouter.activity.advancesetting.RouterHostSettingsActivity;
import com.jaltatia.cloudrouter.activity.entrysection.AccountLoginActivity;
import com.jaltatia.cloudrouter.activity.entrysection.AccountRegisterActivity;
import com.jaltatia.cloudrouter.callback.ResponseWrapper;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.service.MarketService;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.Clearable;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.MacNameDatabase;
import com.jaltatia.cloudrouter.util.PermissionUtil;
import com.jaltatia.cloudrouter.util.WifiReconnectThread;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import de.greenrobot.event.EventBus;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.SimpleWebServer;

import java.io.File;
import java.util.UUID;

public class PluginWebViewActivity extends Activity
{
	private Handler mHandler;
	WebView webView;
	String mPluginId;

	public static final int MSG_FINISH = 1;
	public static final String FROM_PLUGIN = "fromplugin";
	public static final String PLUGIN_ID = "plugin_id";
    /**
     * Set by the permission dialog listeners just before they open a system settings screen;
     * onResume runs it once and then clears it.
     */
    Clearable mPermissionCallback;
    /**
     * Assigned only at the end of onCreate; postDataFailed returns early while it is null, and
     * JsObj uses it as the Intent context.
     */
    private Activity thisActivity;
	/** The local server that serves the plugin web files at http://127.0.0.1:8078/. */
	private static SimpleWebServer webServer;

	private static boolean isLocalPluginUrl(String url)
	{
		if (url == null)
		{
			return false;
		}
		Uri uri = Uri.parse(url);
		return "http".equalsIgnoreCase(uri.getScheme())
				&& "127.0.0.1".equals(uri.getHost())
				&& uri.getPort() == 8078;
	}

	public PluginWebViewActivity()
	{
		// Built in the constructor, so it is tied to the main looper; JsObj.close posts MSG_FINISH
		// here because JavaScript interface calls arrive off the UI thread.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case MSG_FINISH:
						PluginWebViewActivity.this.finish();
						break;
				}
			}
		};
	}

	/**
	 * Static so that getJsObj can return the current page bridge; each onCreate replaces it and
	 * onDestroy nulls it.
	 */
	private static JsObj jsObj;

	public class JsObj
	{
		private Context con;
		private Handler mHandler;
		/**
		 * Polled by the page through getWifiConnectStatus. It is Idle after saveWifiParameter's
		 * callback, Connecting when a reconnect starts, then Succeed or Failed as the listener
		 * reports.
		 */
		private String mWifiConnectedStatu = "Idle";
		private WifiReconnectThread thead;

		public JsObj(Context con, Handler handler)
		{
			this.con = con;
			this.mHandler = handler;
		}

		/**
		 * Each goto method opens a native screen with FROM_PLUGIN set to 1 in the Intent extras.
		 */
		@JavascriptInterface
		public void gotoModifyAdminPasswordActivity()
		{
			Intent intent = new Intent(thisActivity, ModifyAdminPwdActivity.class);
			intent.putExtra(FROM_PLUGIN, 1);
			startActivity(intent);
		}

		@JavascriptInterface
		public void gotoWifiSettingActivity()
		{
			Intent intent = new Intent(thisActivity, RouterHostSettingsActivity.class);
			intent.putExtra(FROM_PLUGIN, 1);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void gotoRegisterCloudActivity()
		{
			Intent intent = new Intent(thisActivity, AccountRegisterActivity.class);
			intent.putExtra(FROM_PLUGIN, 1);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void gotoLoginCloudAccountActivity()
		{
			Intent intent = new Intent(thisActivity, AccountLoginActivity.class);
			intent.putExtra(FROM_PLUGIN, 1);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public boolean isLoginByCloud()
		{
			RouterDevice routerDevice = MainApplication.deviceManager.getCurrentDevice();
			if(routerDevice == null)
			{
				return false;
			}
			
			// Returns true only when a current device exists and its connType equals 1.
			return routerDevice.connType == 1;
		}
		
		@JavascriptInterface
		public String getBrandMac(String mac)
		{
			return new MacNameDatabase(con).getNameByMac(mac);
		}
		
		@JavascriptInterface
		public void saveWifiParameter()
		{
			// The reconnect thread is created only inside the callback, that is, once the location
			// permission flow completes. A later call keeps an existing thread and only resets the
			// status to Idle.
			requestLocationPermissionAndService(new Clearable()
			{
				@Override
				public void clear()
				{
					mWifiConnectedStatu = "Idle";
					if(thead == null)
					{
						thead = new WifiReconnectThread(con, null, 0);
					}
				}
			});

		}

		@JavascriptInterface
		public void reconnectWifi(int timeout)
		{
			if (thead == null)
			{
				LogUtil.info("reconnectWifi failed because of the thread is null");
				return;
			}

			// A Java Thread can be started only once, so a thread that is no longer NEW is
			// replaced before start. For example, a second reconnectWifi after a finished attempt
			// gets a fresh thread.
			if (thead.getState() != Thread.State.NEW)
			{
				thead = new WifiReconnectThread(con, null, 0);
			}
			mWifiConnectedStatu = "Connecting";
			thead.setTimeoutMs(timeout);
			thead.setListener(new WifiReconnectThread.ReconnectListener()
			{
				@Override
				public void onReconnectFailed()
				{
					mWifiConnectedStatu = "Failed";
				}

				@Override
				public void onReconnectSuccess()
				{
					mWifiConnectedStatu = "Succeed";
				}

			});
			
			thead.start();
		}
		
		@JavascriptInterface
		public void stopConnectWifi()
		{
			if (thead != null)
			{
				// Only requests interruption; mWifiConnectedStatu is not changed here.
				thead.interrupt();
			}
		}

		@JavascriptInterface
		public String getWifiConnectStatus()
		{
			return mWifiConnectedStatu;
		}

		@JavascriptInterface
		public String close()
		{
			// Finishing is posted to the activity's handler because bridge calls run off the UI
			// thread; the page receives the empty string.
			mHandler.sendEmptyMessage(MSG_FINISH);
			return "";
		}
	}

	public static void startWebserver(Context c)
	{
		// In DEBUG_FOR_WEB_TEST mode, files come from webFile/ on external storage; otherwise they
		// come from the app's files directory, with each plugin under root/<pluginId>/.
		String root = LogUtil.level == LogUtil.LogMode.DEBUG_FOR_WEB_TEST ? Environment.getExternalStorageDirectory().getAbsolutePath() + "/webFile/" : c.getFilesDir().getAbsolutePath() + "/";
		try {
			// Stopping any earlier server first frees port 8078 for the new one.
			if (webServer != null) {
				webServer.stop();
			}
			// Any app on the phone can reach this port, so only requests carrying this run's key,
			// a cookie given to the app's WebViews, are served.
			final String key = UUID.randomUUID().toString();
			// Each start makes a new key and overwrites the cookie, so pages loaded after a
			// restart send the current key.
			CookieManager.getInstance().setCookie("http://127.0.0.1:8078", "plugin_key=" + key);
			webServer = new SimpleWebServer("127.0.0.1", 8078, new File(root), true)
			{
				@Override
				public Response serve(IHTTPSession session)
				{
					// A missing cookie cannot equal the key, so a request without one gets 403
					// Forbidden.
					if (!key.equals(session.getCookies().read("plugin_key")))
					{
						return NanoHTTPD.newFixedLengthResponse(Response.Status.FORBIDDEN, NanoHTTPD.MIME_PLAINTEXT, "Forbidden");
					}
					return super.serve(session);
				}
			};
			webServer.start();
		} catch(Exception e) {
			// Start failures are only printed, and the activity carries on loading its page.
			e.printStackTrace();
		}
	}

	public static void stopWebserver()
	{
		try {
			if (webServer != null) {
				webServer.stop();
				// Nulling the field makes a later startWebserver skip its stop step.
				webServer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_plugin_webview);
		mPluginId = getIntent().getStringExtra(PLUGIN_ID);

		MainApplication.pluginId = mPluginId;

		// The server and its cookie must be in place before the loadUrl below sends the first
		// request.
		startWebserver(this);
		
		// Registers the method named postDataFailed for ResponseWrapper events; onDestroy
		// unregisters it.
		EventBus.getDefault().register(this, "postDataFailed", 
		        ResponseWrapper.class);
		
		webView = (WebView)findViewById(R.id.wv);
		WebViewClient viewClient = new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				LogUtil.debug("WebViewClient.shouldOverrideUrlLoading");
				LogUtil.debug("test1:"+url);
				// Local plugin links stay in the WebView. Any other URL goes to an external app
				// via ACTION_VIEW, and returning true keeps the WebView from loading it even when
				// no app can open it.
				if (isLocalPluginUrl(url))
				{
					return false;
				}
				try
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				catch (ActivityNotFoundException e)
				{
					e.printStackTrace();
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LogUtil.debug("WebViewClient.onPageStarted");
				LogUtil.debug("test2:"+url);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
					String host, String realm)
			{
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}
		};

		WebChromeClient mWebChromeClient = new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				super.onProgressChanged(view, newProgress);
			}
		};

		webView.setWebViewClient(viewClient);
		webView.setWebChromeClient(mWebChromeClient);
		// JavaScript must be enabled for pages to reach the JavaObj bridge, for example by calling
		// JavaObj.close().
		webView.getSettings().setJavaScriptEnabled(true);
		jsObj = new JsObj(this, mHandler);
		webView.addJavascriptInterface(this.jsObj, "JavaObj");
		if (LogUtil.level == LogUtil.LogMode.DEBUG_FOR_WEB_TEST)
		{
			webView.loadUrl("http://127.0.0.1:8078/ddna/index.html");

		} else {
			webView.loadUrl("http://127.0.0.1:8078/" + mPluginId + "/index.html");
		}

		thisActivity = this;
	}

	public static JsObj getJsObj()
	{
		return jsObj;
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		stopWebserver();
		jsObj = null;// release jsObj
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView's history first; only when no earlier page remains does the key
		// fall through to the default handling.
		if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK)
		{
			webView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
    protected void onResume() 
    {
        super.onResume();
        // webNeedsReload is a one-shot flag, reset after reloading so that later resumes do not
        // reload again.
        if (MainApplication.webNeedsReload && webView != null)
        {
            webView.reload();
            MainApplication.webNeedsReload = false;
        }
        // Runs the callback parked by a settings-screen listener once the user returns, then
        // clears it so another resume does not repeat it.
        if (mPermissionCallback != null)
        {
            LogUtil.verboseWithTag("PluginWebViewActivity", "mPermissionCallback.callback()");
            mPermissionCallback.clear();
            mPermissionCallback = null;
        }
    }
	
	/**
	 * EventBus handler for failed requests. It acts only while this activity is on top and posts
	 * the dialogs to the UI thread, since the event may arrive on another thread.
	 */
	public void postDataFailed(final ResponseWrapper wrapper)
    {
        final ResponseWrapper.ResultMode mode = wrapper.getMode();
        if (thisActivity == null)
        {
            return;
        }
        if (PluginInfoActivity.isTopActivity(thisActivity)) 
        {
            runOnUiThread(new Runnable() 
            {
                public void run() 
                {
                    // The activity may begin finishing between posting and running, so the check
                    // is made here on the UI thread.
                    if (thisActivity.isFinishing())
                    {
                        return;
                    }

                    // The result mode picks one handler: MODE_1 sends the code to the login error
                    // handler, MODE_2 shows the response reason, and MODE_3 asks for confirmation.
                    if (mode == ResponseWrapper.ResultMode.MODE_1)
                    {
                        MarketService.handleLoginError(thisActivity, wrapper.getCode());
                    }
                    else if (mode == ResponseWrapper.ResultMode.MODE_2)
                    {
                        AppUtil.showErrorReason(thisActivity, wrapper.getResponse());
                    }
                    else if (mode == ResponseWrapper.ResultMode.MODE_3)
                    {
                        AppUtil.showConfirmDialog(thisActivity, 0, 
                                wrapper.getException(), wrapper.getRunnable(), new AppUtil.DialogCallback()
                        {
                            @Override
                            public void onConfirm() 
                            {
                                // Confirming wakes one thread waiting on the event's data object;
                                // notify needs that object's monitor, hence the synchronized
                                // block.
                                Object data = wrapper.getData();
                                synchronized (data)
                                {
                                    data.notify();
                                }
                                
                            }
                            
                            @Override
                            public void onCancel() 
                            {
                                // Nothing to do
                            }
                        });
                    }
                }
            });
        }
    }
	
	/**
	 * Requests both coarse and fine location; the listener turns the grant or denial into the
	 * dialog and callback flow.
	 */
	protected void requestLocationPermission(final Clearable callback)
    {
        // Check and request the ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION
        PermissionUtil.requestPermissions(this, new LocationPermissionListener(this, callback),
                Manifest.permission.ACCESS_COARSE_LOCATION, 
                Manifest.permission.ACCESS_FINE_LOCATION);
    }
	
	protected void requestLocationPermissionAndService(final Clearable callback)
    {
        // The notice dialog appears at most once: only when permission is missing and the shown
        // flag is unset, and the flag is set as soon as the dialog is shown.
        if (!AppUtil.hasLocationPermission(this) && !PreferenceHelper.isPermissionLocationShown())
        {
            // Show a notice dialog before requesting the permissions
            final WarningDialog dialog = AppUtil.buildPermissionTipDialog(this);
            dialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener()
            {
                @Override
                public void onClick(View button)
                {
                    // Any button on the notice goes on to the system request; this dialog has no
                    // path that skips it.
                    requestLocationPermission(callback);
                    dialog.dismiss();
                }
            });
            dialog.show();
            PreferenceHelper.setPermissionLocationShow(true);
        }
        else
        {
            requestLocationPermission(callback);
        }
        
    }
}
