/*
 * Screen shown after a reconnect fails. It lists the Wi-Fi names and passwords held in
 * MainApplication.guidanceEntity so the user can join again by hand. onCreate reads the router's
 * feature flags first, then initViews fills the top, middle and bottom sections from them and
 * hides the ones not needed. Its two links and the back key lead either to Wi-Fi settings or to a
 * login screen, chosen by whether the app is in cloud login.
 */
package com.jaltatia.cloudrouter.activity.basesection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.entrysection.AccountLoginActivity;
import com.jaltatia.cloudrouter.activity.entrysection.LoginAdminActivity;

public class ReconnectFailedActivity extends Activity implements OnClickListener {
	
	private TextView topSsidText;
	private TextView topPasswdText;
	private TextView middleSsidText;
	private TextView middlePasswdText;
	private TextView bottomSsidText;
	private TextView bottomPasswdText;
	private TextView returnHomeText;
	private TextView gotoWifiText;
	
	private LinearLayout middleSection;
	private LinearLayout bottomSection;
	private boolean hasWifi5G1;
	private boolean hasWifi5G;
	private boolean hasBandSteering;
	private boolean bandSteeringEnabled;
	
	public void openWifiSettings() {
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		startActivity(intent);	
	}
	
	public void hideViews(View... views) {
		for (int i = 0; i < views.length; i++) {
			views[i].setVisibility(View.GONE);
		}
	}
	
	/**
	 * Must run before initViews, which only reads these fields and does not fetch them.
	 */
	public void loadFeatureFlags(){
		hasWifi5G = MainApplication.getRouterComm().isFeatureSupported(19);
		hasWifi5G1 = MainApplication.getRouterComm().isFeatureSupported(20);
		hasBandSteering = MainApplication.getRouterComm().isFeatureSupported(21);
		bandSteeringEnabled =  MainApplication.guidanceEntity.enableBS;
	}
	
	public void initViews() {
		LinearLayout topSection = (LinearLayout) findViewById(R.id.reconnect_failed_top_section);
		middleSection = (LinearLayout) findViewById(R.id.reconnect_failed_middle_section);
		bottomSection = (LinearLayout) findViewById(R.id.reconnect_failed_bottom_section);
		
		topSsidText = (TextView) findViewById(R.id.setting_reconnect_top_ssid_tv);
		topPasswdText = (TextView) findViewById(R.id.setting_reconnect_top_passwd_tv);
		middleSsidText = (TextView) findViewById(R.id.setting_reconnect_middle_ssid_tv);
		middlePasswdText = (TextView) findViewById(R.id.setting_reconnect_middle_passwd_tv);
		bottomSsidText = (TextView) findViewById(R.id.setting_reconnect_bottom_ssid_tv);
		bottomPasswdText = (TextView) findViewById(R.id.setting_reconnect_bottom_passwd_tv);
		returnHomeText = (TextView) findViewById(R.id.setting_reconnect_return_home_tv);
		returnHomeText.setOnClickListener(this);
		gotoWifiText = (TextView) findViewById(R.id.setting_reconnect_goto_wifi_tv);
		gotoWifiText.setOnClickListener(this);
		
		//当开启bandsteer时，只显示一组名称密码，否则显示2.4G和5G两组名称密码
		if (hasBandSteering && bandSteeringEnabled) {
			topSsidText.setText(MainApplication.guidanceEntity.wifiBSSSID); 
			topPasswdText.setText(MainApplication.guidanceEntity.wifiBSPWD);
			hideViews(middleSection, bottomSection);
		} else {
			topSsidText.setText(MainApplication.guidanceEntity.wifi2GSSID);
			topPasswdText.setText(MainApplication.guidanceEntity.wifi2GPWD);
			
			// hasWifi5G is checked first, so when both 5G flags are set only the single 5G pair
			// shows and the bottom section is hidden. For example, flag 19 false and flag 20 true
			// puts 5G1 in the middle and 5G4 at the bottom.
			if(hasWifi5G) {
				middleSsidText.setText(MainApplication.guidanceEntity.wifi5GSSID);
				middlePasswdText.setText(MainApplication.guidanceEntity.wifi5GPWD);
				hideViews(bottomSection);
			} else if(hasWifi5G1) {
				middleSsidText.setText(MainApplication.guidanceEntity.wifi5G1SSID);
				middlePasswdText.setText(MainApplication.guidanceEntity.wifi5G1PWD);
				bottomSsidText.setText(MainApplication.guidanceEntity.wifi5G4SSID);
				bottomPasswdText.setText(MainApplication.guidanceEntity.wifi5G4PWD);
			} else {
				hideViews(middleSection, bottomSection);
			}
		}
		
	}
	
	/**
	 * Cloud login goes to account login; otherwise it goes to LoginAdminActivity with login type
	 * 1. FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing instance of the target
	 * in the task.
	 */
	public void gotoLogin() {
		Intent intentToLogin;
		if (MainApplication.isCloudLogin()) {
			intentToLogin = new Intent(this, AccountLoginActivity.class);
		} else {
			intentToLogin = new Intent(this, LoginAdminActivity.class);
			intentToLogin.putExtra("extra_login_type", 1);
		}
		intentToLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intentToLogin);	
	}
	
	/**
	 * Back does not just close this screen; it opens the same login screen as the return link.
	 */
	@Override
	public void onBackPressed() {
		gotoLogin();
	}

	@Override
	public void onClick(View v) {
		if (v == returnHomeText) {
			gotoLogin();
		} else if (v == gotoWifiText) {
			openWifiSettings();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reconnect_failed);
		loadFeatureFlags();
		initViews();
	}
}
