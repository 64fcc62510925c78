/*
 * Shows a two-tab screen in which each tab's content is a fragment declared in the layout under
 * the same id, tab1 or tab2. onCreate inflates the layout and shows or hides the time-domain
 * button based on a router feature check. It then finds both fragments, builds the tabs and starts
 * the MAC update service. A back press sends the user to the home screen, and the activity is not
 * finished.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.fragment.TerminalHyfiFragment;
import com.jaltatia.cloudrouter.fragment.TerminalNormalFragment;
import com.jaltatia.cloudrouter.service.MacUpdateService;
import com.jaltatia.cloudrouter.util.LogUtil;

public class RouterTerminalActivityNew extends FragmentActivity
{
	private TabHost tabHost;
	private TerminalNormalFragment normalFragment;
	private TerminalHyfiFragment hyfiFragment;
	private Button timeDomainButton;
	private void startMacUpdateService() {
		LogUtil.debug("start mac update service");
		Intent serviceIntent = new Intent(this, MacUpdateService.class);
		// This runs on every onCreate. Calling startService on a service that is already running
		// delivers the intent to it again.
		startService(serviceIntent);
	}
	
	public void initTabs()
	{
		tabHost = (TabHost)findViewById(R.id.tabhost);
		tabHost.setup();

		View tabview = LayoutInflater.from(this).inflate(R.layout.market_tab_left, null);
		TextView tabLabel = (TextView) tabview.findViewById(R.id.tab_label);
		tabLabel.setText("上网设备");
		// The first tab starts white and the second deep blue. TerminalTabListener receives both
		// labels so it can act on later tab changes.
		tabLabel.setTextColor(getResources().getColor(R.color.white));
		View tabview2 = LayoutInflater.from(this).inflate(R.layout.market_tab_right, null);
		TextView tabLabel2 = (TextView) tabview2.findViewById(R.id.tab_label);
		tabLabel2.setText("HyFi扩展器");
		tabLabel2.setTextColor(getResources().getColor(R.color.deep_blue));
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(tabview).setContent(R.id.tab1));
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(tabview2).setContent(R.id.tab2));
		tabHost.setOnTabChangedListener(new TerminalTabListener(this, tabLabel, tabLabel2));
	}
	
	@Override
	public void onBackPressed()
	{
		// Launching the home screen moves the user away but leaves this activity in its task.
		Intent intent = new Intent(Intent.ACTION_MAIN);  
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
        intent.addCategory(Intent.CATEGORY_HOME);  
        startActivity(intent);  
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_hyfi_terminal);
		timeDomainButton = (Button)findViewById(R.id.btn_regular_time_domain);
		// INVISIBLE keeps the button's space in the layout when the router lacks feature 23.
		if(MainApplication.getRouterComm().isFeatureSupported(23)){
			timeDomainButton.setVisibility(View.VISIBLE);
		} else{
			timeDomainButton.setVisibility(View.INVISIBLE);
		}
		timeDomainButton.setOnClickListener(new TerminalRegularTimeListener(this));
		// These casts throw ClassCastException if the layout holds another fragment type under
		// tab1 or tab2.
		normalFragment = (TerminalNormalFragment)getSupportFragmentManager().findFragmentById(R.id.tab1);
		hyfiFragment = (TerminalHyfiFragment)getSupportFragmentManager().findFragmentById(R.id.tab2);
		
		initTabs();
		startMacUpdateService();
	}
}
