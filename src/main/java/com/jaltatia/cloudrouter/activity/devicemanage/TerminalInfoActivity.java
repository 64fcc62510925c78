/*
 * Screen showing one connected host: its alias in the title, its type, addresses and speeds, and
 * buttons for bandwidth, internet and site limits and for blocking. getIntentData loads the host
 * and feature flags, and initData posts the initial UI tasks. onViewReady shows the loading
 * dialog, fetches host info if needed, and hides controls for missing capabilities. While resumed,
 * a Timer runs RefreshTimerTask repeatedly. Load and toggle work runs on the cached thread pool
 * and returns to the views through the runOnUiThread wrappers below. The refreshAllowed flag,
 * guarded by the activity's monitor, keeps a second block toggle from starting until
 * releaseRefresh is called.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.BaseSectionActivity;
import com.jaltatia.cloudrouter.bean.RouterHostInfoBean;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.fragment.AliasInputFilter;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.widget.InputDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.ProcessDialog;

import java.util.Timer;
import com.jaltatia.cloudrouter.util.AppUtil;

/**
 * 终端信息界面
 */
public class TerminalInfoActivity extends BaseSectionActivity {

	private Timer refreshTimer;
	/**
	 * Gate for toggleBlock; it is read and written only in the synchronized pair below.
	 */
	private boolean refreshAllowed = true;
	boolean supportsSpeedLimit = false;
	boolean supportsInternetLimit = false;
	boolean supportsSiteLimit = false;
	TextView typeText, ipText, macText, upSpeedText, upSpeedUnitText,
			downSpeedText, downSpeedUnitText;
	Button bandwidthLimitButton, internetLimitButton, blockButton;
	private Button siteLimitButton;
	private View rightDivider, leftDivider;
	boolean initialized, resumed, modeView;
	RouterHostInfoBean host;
	WarningDialog tipDialog;
	LinearLayout speedLayout;
	private LinearLayout manageLayout;
	ProcessDialog loadingDialog;
	SingleInstanceDialog waitDialog;
	private final int modeDefaultValue = 0x0;
	private final int modeEditValue = 0x1;
	private final int modeViewValue = 0x2;
	/**
	 * Passed to the alias dialog as its maximum input length.
	 */
	private final int maxAliasLength = 31;

	void showAliasDialog(String defaultName, String formatName) {
		// A null formatName hides the input box entirely; otherwise it becomes the hint. A
		// non-null defaultName is shown as a message.
		InputDialog dialog = new InputDialog(context);
		dialog.setTitle(R.string.host_settings_set_alias);
		dialog.setMaxLength(maxAliasLength);
		dialog.enableInput();
		dialog.setInputType(InputType.TYPE_CLASS_TEXT);
		dialog.setOkText(getString(R.string.dialog_ok));
		dialog.setCancelText(getString(R.string.dialog_cancel));
		if (formatName == null) {
			dialog.getEditText().setVisibility(View.GONE);
		} else {
			dialog.setInputHint(formatName, 0);
		}
		if (defaultName != null) {
			dialog.setMessage(defaultName);
			dialog.showMessage();
		}

		// setFilters replaces the edit text's whole filter array with this single
		// AliasInputFilter.
		dialog.getEditText().setFilters(
				new InputFilter[] { new AliasInputFilter(this, 0) });

		dialog.setOnConfirmListener(new AliasConfirmListener(this, dialog));

		dialog.show();
	}

	void updateAliasText(String name) {
		// Posts the title change to the UI thread, so background tasks may call it.
		runOnUiThread(new UpdateAliasTask(this, name));
	}

	private void fetchHostInfo() {
		// This local dialog shadows the waitDialog field. The task gets its own instance, which is
		// registered as the dialog's confirm action before the task is submitted.
		SingleInstanceDialog waitDialog = ViewUtils.createTwoButtonDialog(activity);
		LoadHostTask fetchRunnable = new LoadHostTask(this, waitDialog);
		waitDialog.setConfirmAction(fetchRunnable);
		CachedThreadPool.getExecutor().execute(fetchRunnable);
	}

	final void updateSpeedUi() {
		runOnUiThread(new UpdateSpeedUiTask(this));
	}

	final void refreshBandwidthUi() {
		runOnUiThread(new RefreshBandwidthUiTask(this));
	}

	final void loadBandwidthStatus() {
		// Same pattern as fetchHostInfo, but it also creates a loading dialog for the task. Both
		// dialogs are locals, not the fields set in onViewReady.
		SingleInstanceDialog waitDialog = ViewUtils.createTwoButtonDialog(activity);
		ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(activity, null);
		BandwidthStatusTask statusLoadRunnable = new BandwidthStatusTask(this,
				loadingDialog, waitDialog);
		waitDialog.setConfirmAction(statusLoadRunnable);
		CachedThreadPool.getExecutor().execute(statusLoadRunnable);
	}

	final void loadSiteStatus() {
		SingleInstanceDialog loadingController = ViewUtils.createTwoButtonDialog(activity);
		ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(activity, null);
		BlockStatusTask statusLoadRunnable = new BlockStatusTask(this,
				loadingDialog, loadingController);
		loadingController.setConfirmAction(statusLoadRunnable);
		CachedThreadPool.getExecutor().execute(statusLoadRunnable);
	}

	final void updateStatusUi() {
		runOnUiThread(new UpdateStatusUiTask(this));
	}

	final void refreshInternetUi() {
		runOnUiThread(new RefreshInternetUiTask(this));
	}

	final void toggleBlock() {
		// If a toggle is already pending, the call does nothing. Otherwise the UI task is posted
		// with the runnable before the runnable is executed. When called on the UI thread,
		// runOnUiThread runs the UI task at once, so it completes before the pool receives the
		// runnable.
		if (tryAcquireRefresh()) {
			ToggleBlockTask toggleRunnable = new ToggleBlockTask(this);
			activity.runOnUiThread(new ToggleBlockUiTask(this, toggleRunnable));
			CachedThreadPool.getExecutor().execute(toggleRunnable);
		}
	}

	final void refreshBlockUi() {
		runOnUiThread(new RefreshBlockUiTask(this));
	}

	final void showNoHostInfo() {
		runOnUiThread(new NoHostInfoTask(this));
	}

	/**
	 * Test-and-set under the activity's monitor. The first caller gets true and clears the flag;
	 * later callers get false until releaseRefresh.
	 */
	private synchronized boolean tryAcquireRefresh() {
		if (refreshAllowed) {
			refreshAllowed = false;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Must be called once the toggle completes; otherwise every later toggleBlock call is ignored.
	 */
	final synchronized void releaseRefresh() {
		refreshAllowed = true;
	}

	@Override
	protected void initLayout() {
		inflateContent(R.layout.activity_host_info);
	}

	@Override
	protected void initViews(View contentView) {
		typeText = (TextView) findViewById(R.id.tv_host_info_type);
		ipText = (TextView) findViewById(R.id.tv_host_info_ip);
		macText = (TextView) findViewById(R.id.tv_host_info_mac);
		upSpeedText = (TextView) findViewById(R.id.tv_host_info_up_speed);
		upSpeedUnitText = (TextView) findViewById(R.id.tv_host_info_up_speed_unit);
		downSpeedText = (TextView) findViewById(R.id.tv_host_info_down_speed);
		downSpeedUnitText = (TextView) findViewById(R.id.tv_host_info_down_speed_unit);
		bandwidthLimitButton = (Button) findViewById(R.id.btn_host_info_bandwidth_limit);
		internetLimitButton = (Button) findViewById(R.id.btn_host_info_internet_limit);
		siteLimitButton = (Button) findViewById(R.id.btn_host_info_site_limit);
		rightDivider = findViewById(R.id.divide_host_info_limit_right);
		leftDivider = findViewById(R.id.divide_host_info_limit_left);
		blockButton = (Button) findViewById(R.id.btn_host_info_block);
		speedLayout = (LinearLayout) findViewById(R.id.host_info_speed_layout);
		manageLayout = (LinearLayout) findViewById(R.id.layout_ept_manage);
	}

	public void hideViews(View... v) {
		for (int i = 0; i < v.length; i++) {
			v[i].setVisibility(View.GONE);
		}
	}

	@Override
	protected void initData() {
		Drawable editDrawable = getResources().getDrawable(R.drawable.edit_notice);
		// setCompoundDrawables uses the drawable's own bounds, so they are set here to its minimum
		// size; without bounds the icon would have zero size.
		editDrawable.setBounds(0, 0, editDrawable.getMinimumWidth(), editDrawable.getMinimumHeight());
		getTitleView().setCompoundDrawables(null, null, editDrawable, null);
		getTitleView().setCompoundDrawablePadding(20);
		initTitleBar();
		// With no host, only the no-host task is posted. Otherwise the alias, speed and bandwidth
		// UI tasks are posted in that order.
		if (host == null) {
			showNoHostInfo();
		} else {
			updateAliasText(CommonUtils.urlDecode(host.hostname));
			updateSpeedUi();
			refreshBandwidthUi();
		}
		// Both alias updates are posted in call order, so the decoded hostname, set last, is
		// what stays shown.
		if (host != null) {
			updateAliasText(CommonUtils.urlDecode(host.hostname));
		}
	}

	public void showViews(View... v) {
		for (int i = 0; i < v.length; i++) {
			v[i].setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void getIntentData() {
		host = (RouterHostInfoBean) getIntent().getSerializableExtra("host");
		// Feature ids 23, 19 and 20 are queried once per creation. supportsSiteLimit decides the
		// site button in onViewReady.
		supportsSpeedLimit = routerComm.isFeatureSupported(23);
		supportsInternetLimit = routerComm.isFeatureSupported(19);
		supportsSiteLimit = routerComm.isFeatureSupported(20);
		initialized = true;
	}

	@Override
	protected void initListeners() {
		getBackButton().setOnClickListener(new InfoBackListener(this));
		bandwidthLimitButton.setOnClickListener(new BandwidthLimitListener(this));
		internetLimitButton.setOnClickListener(new InternetLimitListener(this));
		siteLimitButton.setOnClickListener(new SiteLimitListener(this));
		getTitleView().setOnClickListener(new AliasClickListener(this));
		blockButton.setOnClickListener(new BlockClickListener(this));
	}

	@Override
	protected void onViewReady() {
		// These field dialogs are separate from the local ones built in fetchHostInfo and the load
		// methods. The loading dialog is shown before any fetch starts.
		loadingDialog = ViewUtils.showLoadingDialog(activity, null);
		waitDialog = ViewUtils.createTwoButtonDialog(activity);
		loadingDialog.show();
		if (MainApplication.hostFetchNeeded) {
			fetchHostInfo();
		}
		// When sSupportEptManage is set, each missing capability hides its control. Missing speed
		// control hides the speed row and the bandwidth button, and missing block control hides
		// the block button.
		if (MainApplication.sSupportEptManage && !MainApplication.sSupportSpeedCtrl) {
			speedLayout.setVisibility(View.GONE);
			hideViews(bandwidthLimitButton);
		}
		if (MainApplication.sSupportEptManage && !MainApplication.sSupportBlockCtrl) {
			blockButton.setVisibility(View.GONE);
		}
		// Without sSupportEptManage, only the site button and its divider react, following
		// supportsSiteLimit; the internet button stays as laid out.
		if (!MainApplication.sSupportEptManage) {
			if (supportsSiteLimit) {
				showViews(rightDivider, siteLimitButton);
			} else {
				hideViews(rightDivider, siteLimitButton);
			}
		} else {
			if (!MainApplication.sSupportPlanRule) {
				hideViews(leftDivider, internetLimitButton);
			}
			if (!MainApplication.sSupportDomainRule) {
				hideViews(rightDivider, siteLimitButton);
			}
			// If plan, domain and speed support are all missing, the whole management row is
			// hidden as well.
			if (!MainApplication.sSupportPlanRule && !MainApplication.sSupportDomainRule
					&& !MainApplication.sSupportSpeedCtrl) {
				hideViews(manageLayout);
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		resumed = false;
		// resumed is cleared first. The Timer is cancelled and dropped because a cancelled
		// java.util.Timer cannot schedule again.
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		resumed = true;
		// A fresh Timer starts RefreshTimerTask at once and repeats it every
		// AppUtil.getRefreshInterval() milliseconds. The null check prevents a second timer if
		// onResume runs twice without a pause.
		if (refreshTimer == null) {
			refreshTimer = new Timer();
			refreshTimer.schedule(new RefreshTimerTask(this), 0, AppUtil.getRefreshInterval());
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		// purge also removes cancelled tasks from the queue. The same teardown runs in onPause and
		// onDestroy, so the timer is gone whichever way the screen leaves.
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer.purge();
			refreshTimer = null;
		}
		super.onStop();
	}

}
