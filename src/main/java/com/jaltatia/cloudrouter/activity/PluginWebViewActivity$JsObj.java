/*
 * Exposes methods a plugin page calls from JavaScript once PluginWebViewActivity registers this
 * object as "JavaObj": cloud login and registration screens, a brand lookup by BSSID, closing the
 * page, and Wi-Fi reconnection. saveWifiParameter must run before reconnectWifi, which otherwise
 * only logs a warning. The page then polls getWifiConnectStatus, which changes from "Idle" to
 * "Connecting" when a reconnect starts.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.util.IconHelper;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.WifiReconnectThread;
import com.jaltatia.cloudrouter.util.AppUtil;

public class PluginWebViewActivity$JsObj {
	private Context con;
	final PluginWebViewActivity pluginActivity;
	private Handler mHandler;
	/**
	 * Starts as "Idle"; saveWifiParameter resets it and reconnectWifi sets it to "Connecting".
	 */
	String mWifiConnectedStatu;
	private WifiReconnectThread wifiThread;

	public PluginWebViewActivity$JsObj(PluginWebViewActivity pluginActivity, Context con,
			Handler h) {
		this.pluginActivity = pluginActivity;
		mWifiConnectedStatu = "Idle";
		this.con = con;
		this.mHandler = h;
	}

	public void gotoLoginCloudAccountActivity() {
		// thisActivity is assigned at the end of the activity's onCreate.
		AppUtil.gotoAccountLogin(pluginActivity.thisActivity);
	}

	public String getWifiConnectStatus() {
		return mWifiConnectedStatu;
	}

	public String getBrandMac(String bssid) {
		IconHelper iconHelper = new IconHelper(con);
		String brand_mac = iconHelper.getBrandMac(bssid);
		return brand_mac;
	}

	/**
	 * This method creates the thread only once; later calls just reset the status to "Idle".
	 */
	public void saveWifiParameter() {
		mWifiConnectedStatu = "Idle";
		if (wifiThread == null) {
			wifiThread = new WifiReconnectThread(con, null,
					0);
		}
	}

	public void reconnectWifi(int time) {
		if (wifiThread == null) {
			LogUtil.warn("reconnectWifi failed because of the thread is null");
		} else {
			mWifiConnectedStatu = "Connecting";
			// A Java thread can be started only once, so a thread that has already started is
			// replaced by a fresh one before start.
			if (wifiThread.getState() != Thread.State.NEW) {
				wifiThread = new WifiReconnectThread(con, null,
						0);
			}
			wifiThread.setTimeoutMs(time);
			wifiThread.setListener(new ReconnectCallback(this));
			wifiThread.start();
		}
	}

	public void stopConnectWifi() {
		if (wifiThread != null) {
			wifiThread.interrupt();
		}
	}

	public String close() {
		// Sends message 1 to the activity's handler, so the work runs on that handler's thread
		// rather than the JavaScript bridge thread.
		mHandler.sendEmptyMessage(1);
		return "";
	}

	public boolean isLoginByCloud() {
		return MainApplication.isCloudLogin();
	}

	public void gotoRegisterCloudActivity() {
		Intent intent = new Intent(pluginActivity.thisActivity,
				RegisterCloudAccountActivity.class);
		pluginActivity.startActivity(intent);
	}
}
