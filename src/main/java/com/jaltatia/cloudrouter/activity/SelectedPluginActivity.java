/*
 * Lists plugins from the market content provider in one of two groupings, chosen by the
 * plugin_type extra. A cursor over the app list is wrapped in MarketAppListAdapter together with
 * the market service. For "good_plugin" the adapter is filtered with "good" and attached to the
 * list only when filtering finishes. For "ad_plugin" it is attached at once. The adapter is
 * released through close2 when the activity is destroyed.
 */
package com.jaltatia.cloudrouter.activity;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.database.MarketContentProvider;
import com.jaltatia.cloudrouter.service.MarketService;
import com.jaltatia.cloudrouter.service.MarketServiceBinder;
import com.jaltatia.cloudrouter.util.MarketAppListAdapter;
import com.jaltatia.cloudrouter.util.MarketAppListAdapter.PluginType;
import com.jaltatia.cloudrouter.util.CommonUtils;

public class SelectedPluginActivity extends Activity {
	ListView pluginList;
	MarketAppListAdapter pluginAdapter;
	private TextView titleText;
	private Button leftButton;


	/**
	 * Puts the back arrow drawable to the left of the button text, with 10 pixels between them. It
	 * must run after leftButton is looked up in onCreate.
	 */
	public void setupTitleBar() {
		Drawable drawable = getResources().getDrawable(R.drawable.pre);
		leftButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		leftButton.setCompoundDrawablePadding(10);
		leftButton.setText(CommonUtils.getStringSafe(R.string.title_bar_back));
	}

	public void onClickBack(View v) {
		this.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_selected_plugins_list);
		pluginList = (ListView) findViewById(R.id.plugin_list);
		titleText = findViewById(R.id.tv_base_title_bar_title);
		leftButton = findViewById(R.id.btn_base_title_bar_left);
		setupTitleBar();
		//get cursor from content provider
		Cursor cursor = getContentResolver().query(
				MarketContentProvider.APP_LIST_URI, MarketAppListAdapter.PROJECTION, null, null, null);
		// The service comes from the binder singleton and is passed to the adapter.
		MarketService mService = MarketServiceBinder.getInstance(SelectedPluginActivity.this).getService();
		String type = getIntent().getStringExtra("plugin_type");
		// Defaults used when the extra matches neither known value. Both branches keep
		// SELECTED_PLUGIN and change only the filter and the title.
		PluginType pluginType = PluginType.SELECTED_PLUGIN;
		String filterString = "";


		if (type.equals("good_plugin")) {
			pluginType = PluginType.SELECTED_PLUGIN;
			filterString = "good";
			titleText.setText("优秀插件");
		} else if (type.equals("ad_plugin")) {
			pluginType = PluginType.SELECTED_PLUGIN;
			filterString = "normal";
			titleText.setText("常用插件");
		}

		// Flag 0 is passed as given. The adapter is built for every type, but it is attached to
		// the list only in the two branches below.
		pluginAdapter = new MarketAppListAdapter(this, 0, cursor,  mService, pluginType);
		if (type.equals("good_plugin")) {
			// Android filters run asynchronously and call the listener on the UI thread. Attaching
			// the adapter there means the list first appears already filtered.
			pluginAdapter.getFilter().filter(filterString, new Filter.FilterListener() {
				@Override
				public void onFilterComplete(int i) {
					pluginList.setAdapter(pluginAdapter);
				}
			});
		} else if (type.equals("ad_plugin")) {
			pluginList.setAdapter(pluginAdapter);
		}
		super.onCreate(savedInstanceState);
	}
	
    /**
     * The null check covers a destroy that happens before onCreate built the adapter.
     */
    @Override
	protected void onDestroy() {
		if (pluginAdapter != null)
			pluginAdapter.close2();
		super.onDestroy();
	}
}
