/*
 * Shows the details of one market plugin, chosen by the "plugin_id" intent extra, and keeps its
 * action button in step with that plugin's row in the market content provider. onCreate first
 * wires up the content resolver, the market service, a Volley image loader and the EventBus
 * subscriptions. It then binds views and calls loadAppInfo, which reads the row once through a
 * managed cursor and fills the header, size text, action button and description page.
 * handleButtonAction turns the stored state into an install, update or open request to
 * MarketService. Dialog events redraw through refreshUi, and post failures are shown by a runnable
 * only while the app is on top.
 */
package com.jaltatia.cloudrouter.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.applicationmanage.UnifyProcessForMarketActivities;
import com.jaltatia.cloudrouter.callback.ActivityParam;
import com.jaltatia.cloudrouter.callback.ResponseWrapper;
import com.jaltatia.cloudrouter.database.MarketContentProvider;
import com.jaltatia.cloudrouter.fragment.MarketAllAppsFragment.ButtonStyle;
import com.jaltatia.cloudrouter.service.MarketService;
import com.jaltatia.cloudrouter.service.MarketServiceBinder;
import com.jaltatia.cloudrouter.util.BitmapLruCache;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.widget.ProcessDialog;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MarketAppInfoActivity extends Activity {

	private Button backButton;
	ImageView appIconView;
	private TextView titleView;
	private TextView appNameView;
	private TextView versionView;
	private TextView sizeView;
	private TextView actionButton;
	private WebView webView;

	ContentResolver contentResolver;
	/**
	 * Built with this activity, registered on APP_LIST_URI in onCreate and unregistered in
	 * onDestroy.
	 */
	private MarketContentObserver contentObserver = new MarketContentObserver(this);
	private MarketServiceBinder marketServiceManager;
	MarketService marketService;
	private ImageLoader imageLoader;
	private TextView storageInfoView;
	
	ProcessDialog loadingDialog;
	
	/**
	 * Columns read by loadAppInfo; each display field has a current column and a "last_" twin, and
	 * which set is shown depends on whether the plugin can update.
	 */
	public static String[] projection = { "_id",
			"plugin_id", "name",
			"app_icon_url", "can_update",
			"status", "size",
			"version", "app_description",
			"last_app_icon_url", "last_name",
			"last_version", "last_size",
			"last_app_description" };

	/**
	 * Handed to startManagingCursor and closed again in onDestroy.
	 */
	private Cursor cursor;
	String pluginId;
	private UnifyProcessForMarketActivities unifyProcess;
	
	/**
	 * True only when the newest running task's top activity belongs to package
	 * "com.jaltatia.cloudrouter". An empty task list gives false.
	 */
	public static boolean isAppOnTop(Activity activity) {
		ActivityManager activityManager = (ActivityManager) activity
				.getSystemService(ACTIVITY_SERVICE);
		// getRunningTasks(1) returns at most the most recent task, so only the foreground task is
		// compared.
		List<ActivityManager.RunningTaskInfo> taskList = activityManager
				.getRunningTasks(1);
		return taskList.size() > 0
				&& "com.jaltatia.cloudrouter".equals(taskList.get(0).topActivity
						.getPackageName());
	}
	
	private void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			// Nulling the field after dismissing makes repeated calls harmless.
			loadingDialog = null;
		}
	}
	
	public void refreshUi() {
		// EventBus delivers on the posting thread, which need not be the UI thread, so the redraw
		// is posted to the UI thread.
		runOnUiThread(new RefreshUiRunnable(this));
	}
	
	/**
	 * BLUE marks the install action, WHITE the enter and update actions, and TEXT a disabled
	 * status label on the plain background colour.
	 */
	public void setButtonStyle(TextView button, ButtonStyle buttonStyle) {
		switch (buttonStyle) {
		case BLUE:
			button.setBackgroundResource(R.drawable.market_app_item_blue_button_selector);
			button.setTextColor(getResources().getColor(R.color.white));
			break;
		case WHITE:
			button.setBackgroundResource(R.drawable.market_app_item_white_button_selector);
			button.setTextColor(getResources().getColor(R.color.deep_blue));
			break;
		case TEXT:
			button.setBackgroundResource(R.color.background);
			button.setTextColor(getResources().getColor(R.color.deep_blue));
			break;
		}
	}
	
	/**
	 * Null inputs leave the button untouched. The busy states 2, 3 and 4 of updateState win over
	 * status. Otherwise status "1" gives a blue, enabled install button, and status "0" gives a
	 * white, enabled button labelled by updateState "0" or "1". Example: updateState "1" with
	 * status "0" gives white, enabled update; updateState "3" with status "1" still shows the
	 * disabled installing label. Every other combination shows a disabled error label.
	 */
	public void updateButtonState(String updateState, String status,
			TextView actionButton) {
		if ((updateState == null) || (status == null) || (actionButton == null)) {
			return;
		}
		// update_state  0-无需更新、1-更新、2-更新中、3-安装中、4-卸载中
		if (updateState.equals("2")) {
			setButtonStyle(actionButton, ButtonStyle.TEXT);
			actionButton.setText("更新中...");
			actionButton.setEnabled(false);
		} else if (updateState.equals("3")) {
			setButtonStyle(actionButton, ButtonStyle.TEXT);
			actionButton.setText("安装中...");
			actionButton.setEnabled(false);
		} else if (updateState.equals("4")) {
			setButtonStyle(actionButton, ButtonStyle.TEXT);
			actionButton.setText("卸载中...");
			actionButton.setEnabled(false);
		} else if (status.equals("0")) {
			if (updateState.equals("0")) {
				setButtonStyle(actionButton, ButtonStyle.WHITE);
				actionButton.setText("进入");
				actionButton.setEnabled(true);
			} else if (updateState.equals("1")) {
				setButtonStyle(actionButton, ButtonStyle.WHITE);
				actionButton.setText("更新");
				actionButton.setEnabled(true);
			} else {
				setButtonStyle(actionButton, ButtonStyle.TEXT);
				actionButton.setText("状态错误");
				actionButton.setEnabled(false);
			}
		} else if (status.equals("1")) {
			setButtonStyle(actionButton, ButtonStyle.BLUE);
			actionButton.setText("安装");
			actionButton.setEnabled(true);
		} else {
			setButtonStyle(actionButton, ButtonStyle.TEXT);
			actionButton.setText("状态错误");
			actionButton.setEnabled(false);
		}
	}
	
	/**
	 * Checks status first: status "1" queues an install through MarketService whatever updateState
	 * is. Status "0" with updateState "0" opens the plugin, and with "1" it queues an update. Any
	 * other combination does nothing.
	 */
	public void handleButtonAction(String updateState, String status,
			TextView actionButton, String pluginId) {
		if (status.equals("1")) {
			marketService.addPluginActionToMap(this, pluginId,
					"install");
		} else if (status.equals("0")) {
			if (updateState.equals("0")) {
				LogUtil.verboseObject(this, "plugin open");
				MarketService.openPlugin(pluginId, this);
			} else if (updateState.equals("1")) {
				marketService.addPluginActionToMap(this, pluginId,
						"update");
			} else if (updateState.equals("2")) {
				// do nothing
			}
		}
	}
	
	/**
	 * Must run after setContentView, because every lookup searches the inflated layout;
	 * initBackButton needs backButton to be set first.
	 */
	public void bindViews() {
		backButton = (Button) findViewById(R.id.btn_base_title_bar_left);
		initBackButton();
		appIconView = (ImageView) findViewById(R.id.app_icon);
		titleView = (TextView) findViewById(R.id.tv_base_title_bar_title);
		appNameView = (TextView) findViewById(R.id.app_name);
		versionView = (TextView) findViewById(R.id.app_version_name);
		sizeView = (TextView) findViewById(R.id.app_size);
		actionButton = (TextView) findViewById(R.id.app_btn);
		webView = (WebView) findViewById(R.id.web_view);
		storageInfoView = (TextView) findViewById(R.id.storage_info);
	}

	public void initBackButton() {
		Drawable backButtonImage = getResources().getDrawable(
				R.drawable.pre);
		backButton.setCompoundDrawablesWithIntrinsicBounds(backButtonImage,
				null, null, null);
		// The padding is in pixels, between the arrow drawable and the label.
		backButton.setCompoundDrawablePadding(10);
	}
	
	/**
	 * Relies on contentResolver, pluginId, imageLoader and the bound views, which onCreate sets up
	 * before calling this. moveToFirst places the cursor on the plugin's row before any getString.
	 */
	public void loadAppInfo() {
		cursor = contentResolver.query(MarketContentProvider.APP_LIST_URI,
				projection, "plugin_id = ?", new String[] { pluginId }, null);
		startManagingCursor(cursor);
		cursor.moveToFirst();
		String appIconUrl;
		String appName;
		String version;
		String size;
		String appInfoWebUrl;
		// When the provider reports an update, the current columns are shown; otherwise the
		// "last_" columns are used.
		if (MarketContentProvider.isAppCanUpdate(contentResolver,
				pluginId)) {
			appIconUrl = cursor.getString(cursor
					.getColumnIndex("app_icon_url"));
			appName = cursor.getString(cursor
					.getColumnIndex("name"));
			version = cursor.getString(cursor
					.getColumnIndex("version"));
			size = cursor.getString(cursor
					.getColumnIndex("size"));
			appInfoWebUrl = cursor.getString(cursor
					.getColumnIndex("app_description"));
		} else {
			appIconUrl = cursor.getString(cursor
					.getColumnIndex("last_app_icon_url"));
			appName = cursor.getString(cursor
					.getColumnIndex("last_name"));
			version = cursor.getString(cursor
					.getColumnIndex("last_version"));
			size = cursor.getString(cursor
					.getColumnIndex("last_size"));
			appInfoWebUrl = cursor.getString(cursor
					.getColumnIndex("last_app_description"));
		}
		// Volley's ImageLoader returns a container whose bitmap is already set on a cache hit and
		// null otherwise; the later response goes to ImageLoadCallback.
		Bitmap appIcon = imageLoader.get(appIconUrl,
				new ImageLoadCallback(this)).getBitmap();
		if (appIcon == null) {
			appIconView.setImageResource(R.drawable.ic_launcher);
		} else {
			appIconView.setImageBitmap(appIcon);
		}

		appNameView.setText(appName);

		titleView.setText(appName);

		versionView.setText(version);

		// A missing or unparseable size falls back to 0 so the label still renders. For example,
		// "2048" parses to 2048.0f, while "2 MB" logs a warning and shows the formatted zero.
		float sizeFloat;
		if (size != null) {
			try {
				sizeFloat = Float.parseFloat(size);
			} catch (NumberFormatException e) {
				LogUtil.warn("The plugin size's format is wrong, the size string is:"
						+ size);
				sizeFloat = 0.f;
			}
		} else {
			sizeFloat = 0.f;
		}
		sizeView.setText("应用大小:" + MarketContentProvider.formatFileSize(sizeFloat));

		// can_update and status are stored as strings and interpreted by updateButtonState.
		String updateState = cursor.getString(cursor
				.getColumnIndex("can_update"));
		String status = cursor.getString(cursor
				.getColumnIndex("status"));
		updateButtonState(updateState, status, actionButton);
		actionButton.setOnClickListener(new ActionClickListener(this));

		LogUtil.verboseObject(this, "the app info webUrl is:" + appInfoWebUrl);
		// The description page is loaded from the stored URL with JavaScript on and UTF-8 as the
		// default text encoding.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.loadUrl(appInfoWebUrl);

		storageInfoView.setText(MarketContentProvider
				.getAvailableSpaceText(contentResolver));
	}

	@Override
	public void onBackPressed() {
		LogUtil.verboseObject(this, "onBackPressed");
		super.onBackPressed();
	}

	public void onClickBack(View sender) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read first because loadAppInfo queries by it.
		pluginId = getIntent().getStringExtra("plugin_id");

		contentResolver = this.getContentResolver();
		// Passing true also reports changes to URIs beneath APP_LIST_URI.
		contentResolver.registerContentObserver(MarketContentProvider.APP_LIST_URI, true,
				contentObserver);
		marketServiceManager = MarketServiceBinder.getInstance(this);
		marketService = marketServiceManager.getService();
		imageLoader = new ImageLoader(Volley.newRequestQueue(this), new BitmapLruCache());
		// The subscriptions name handler methods as strings, so postDataFailed and
		// onGetDialogManagerEvent must stay public with these names and argument types.
		EventBus.getDefault().register(this, "postDataFailed", ResponseWrapper.class);
		EventBus.getDefault().register(this, "onGetDialogManagerEvent",
				ActivityParam.class);

		setContentView(R.layout.activity_market_app_info);

		// Views must be bound before loadAppInfo writes into them.
		bindViews();
		loadAppInfo();
		super.onCreate(savedInstanceState);
		// Created here so onResume can register its events; onPause undoes that registration.
		unifyProcess = new UnifyProcessForMarketActivities(this);
	}

	@Override
	protected void onDestroy() {
		LogUtil.verboseObject(this, "onDestroy");
		// Releases the observer, cursor and bus subscription set up in onCreate.
		if (contentResolver != null) {
			contentResolver.unregisterContentObserver(contentObserver);
		}
		if (cursor != null) {
			cursor.close();
		}
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	/**
	 * An enabled event redraws only when it names this activity; a disabled event dismisses the
	 * loading dialog whatever activity it names.
	 */
	public void onGetDialogManagerEvent(ActivityParam event) {
		if (event != null) {
			if (event.getEnabled()) {
				Activity activity = event.getActivity();
				if (activity != null && activity.equals(this)) {
					refreshUi();
				}
			} else {
				dismissLoadingDialog();
			}
		}
	}
	
	@Override
	protected void onPause() {
		unifyProcess.unregisterEvents();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		unifyProcess.registerEvents();
		super.onResume();
	}

	@Override
	protected void onStop() {
		LogUtil.verboseObject(this, "onStop");
		super.onStop();
	}
	
	public void postDataFailed(ResponseWrapper event) {
		ResponseWrapper.ResultMode postDataFailure = event.getMode();
		// Failures are shown only while the app's task is in front; this activity is passed to the
		// runnable twice.
		if (isAppOnTop(this)) {
			runOnUiThread(new MarketPostDataFailedRunnable(this,
					postDataFailure, this, event));
		}
	}
}
