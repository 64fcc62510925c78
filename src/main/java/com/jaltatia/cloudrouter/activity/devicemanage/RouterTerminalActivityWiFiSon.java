/*
 * Shows a two-tab screen of devices and Wi-Fi son entries, each tab backed by a fragment declared
 * in the layout under its tab id. The rule management entry appears only when the router reports
 * feature 23. A back press first goes to the device fragment's expand tab view, and only if that
 * does not handle it is the user sent to the home screen. onCreate also starts the MAC update
 * service.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.fragment.TerminalDeviceFragment;
import com.jaltatia.cloudrouter.fragment.TerminalWifiSonFragment;
import com.jaltatia.cloudrouter.service.MacUpdateService;
import com.jaltatia.cloudrouter.util.LogUtil;

public class RouterTerminalActivityWiFiSon extends FragmentActivity
{
	private TabHost tabHost;
	TerminalDeviceFragment deviceFragment;
	TerminalWifiSonFragment wifiSonFragment;
	private RelativeLayout ruleEntryLayout;

	/**
	 * This runs on every onCreate. startService on a running service just delivers the intent
	 * again.
	 */
	private void startMacUpdateService() {
		LogUtil.debug("start mac update service");
		Intent serviceIntent = new Intent(this, MacUpdateService.class);
		startService(serviceIntent);
	}
	
	public void initTabs()
	{
		tabHost = (TabHost)findViewById(R.id.tabhost);
		tabHost.setup();
		
		View tabview = LayoutInflater.from(this).inflate(R.layout.market_tab_left, null);
		TextView tabLabel = (TextView) tabview.findViewById(R.id.tab_label);
		// Labels come from string resources. The first tab starts white and the second deep blue,
		// and WifiSonTabListener receives both.
		tabLabel.setText(getResources().getString(R.string.terminal_device_tab_indicator));
		tabLabel.setTextColor(getResources().getColor(R.color.white));

		View tabview2 = LayoutInflater.from(this).inflate(R.layout.market_tab_right, null);
		TextView tabLabel2 = (TextView) tabview2.findViewById(R.id.tab_label);
		tabLabel2.setText(getResources().getString(R.string.terminal_wifi_son_tab_indicator));
		tabLabel2.setTextColor(getResources().getColor(R.color.deep_blue));

		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(tabview).setContent(R.id.tab1));
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(tabview2).setContent(R.id.tab2));
		tabHost.setOnTabChangedListener(new WifiSonTabListener(this, tabLabel, tabLabel2));
	}
	
	@Override
	public void onBackPressed()
	{
		// Go to the home screen unless the fragment consumed the back press
		if (deviceFragment == null || deviceFragment.getExpandTabView() == null || !deviceFragment.getExpandTabView().handleBackPressed())
		{
			// The null checks short-circuit, so a missing fragment or expand view goes straight
			// home. Only handleBackPressed returning true keeps the user on this screen.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_wifi_son_terminal);

		ruleEntryLayout = (RelativeLayout)findViewById(R.id.rule_manage_entry_layout);
		// GONE collapses the entry's space when feature 23 is absent. The click listener below is
		// attached either way.
		if(MainApplication.getRouterComm().isFeatureSupported(23)){
			ruleEntryLayout.setVisibility(View.VISIBLE);
		} else{
			ruleEntryLayout.setVisibility(View.GONE);
		}
		ruleEntryLayout.setOnClickListener(new WifiSonRuleEntryListener(this));
		
		// deviceFragment is read in onBackPressed. These casts need activity_wifi_son_terminal to
		// declare matching fragment types under tab1 and tab2.
		deviceFragment = (TerminalDeviceFragment)getSupportFragmentManager().findFragmentById(R.id.tab1);
		wifiSonFragment = (TerminalWifiSonFragment)getSupportFragmentManager().findFragmentById(R.id.tab2);
		
		initTabs();
		startMacUpdateService();
	}
}
