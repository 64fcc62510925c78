/*
 * Offers two entries, time limits and site limits, each opening its own activity. When the app
 * supports HNAT, initData reads the HNAT state on a worker thread. Tapping the time-limit entry
 * while hnatOn is true shows a confirmation first. setHnat and refreshHnatState share one pattern:
 * show a loading dialog, build a callback task holding it and a two-button dialog, register the
 * task as that dialog's confirm action, then run the task on the cached thread pool.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.BaseSectionActivity;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.ProcessDialog;

public class RuleItemsActivity extends BaseSectionActivity implements View.OnClickListener
{
	private TextView timeLimitText;
	private TextView siteLimitText;
	private RelativeLayout timeLimitLayout;
	private RelativeLayout siteLimitLayout;
	
	/**
	 * Read only by onClick, and only when HNAT support is on.
	 */
	boolean hnatOn;

	final void setHnat(boolean on)
	{
		final SingleInstanceDialog loadingController = ViewUtils.createTwoButtonDialog(activity);
		final ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(activity, null);
		final HnatSetCallback task = new HnatSetCallback(this, loadingDialog, on, loadingController);
		// The same task is registered as the controller's confirm action before it is first
		// executed.
		loadingController.setConfirmAction(task);
		CachedThreadPool.getExecutor().execute(task);
	}

	private void refreshHnatState()
	{
		final SingleInstanceDialog loadingController = ViewUtils.createTwoButtonDialog(activity);
		final ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(activity, null);
		final HnatStateCallback task = new HnatStateCallback(this, loadingDialog, loadingController);
		loadingController.setConfirmAction(task);
		CachedThreadPool.getExecutor().execute(task);
	}

	@Override
	protected void initLayout()
	{
		inflateContent(R.layout.activity_rule_items_managing);
	}
	
	@Override
	protected void initViews(View rootView)
	{
		timeLimitText = (TextView) findViewById(R.id.tv_internet_time_limit_entry);
		// The text and its surrounding row both route to onClick, which tells them apart by
		// comparing the view against these fields.
		timeLimitText.setOnClickListener(this);
		siteLimitText = (TextView) findViewById(R.id.tv_internet_site_limit_entry);
		siteLimitText.setOnClickListener(this);
		timeLimitLayout = (RelativeLayout) findViewById(R.id.layout_time_limit_entry);
		timeLimitLayout.setOnClickListener(this);
		siteLimitLayout = (RelativeLayout) findViewById(R.id.layout_site_limit_entry);
		siteLimitLayout.setOnClickListener(this);
	}

	@Override
	protected void initTitleBar()
	{
		showBackButton();
		hideRightButton();
		getTitleView().setText(R.string.host_settings_internet_limit_manage);
	}

	@Override
	protected void initListeners()
	{
		getLeftButton().setOnClickListener(new RuleTimeEntryListener(this));
	}

	@Override
	protected void initData()
	{
		// Without HNAT support no state is fetched, and onClick's sSupportHnat check opens time
		// limits directly.
		if (MainApplication.sSupportHnat)
		{
			refreshHnatState();
		}
	}

	@Override
	public void onClick(View v)
	{
		if(v == timeLimitText || v == timeLimitLayout){
			// Time limits need HNAT turned off first
			if(MainApplication.sSupportHnat && hnatOn){
				WarningDialog confirm = new WarningDialog(context);
				confirm.setContentText(R.string.hnat_setting_off_alert);
				confirm.getLeftButton().setText(R.string.dialog_cancel);
				confirm.getRightButton().setText(R.string.dialog_ok);
				confirm.setButtonClickListener(new HnatAlertCallback(this, confirm));
				confirm.show();
			} else{
				startActivity(new Intent(this, RuleItemsTimeActivity.class));
			}
		} else if(v == siteLimitText || v == siteLimitLayout){
			// Site limits open without any HNAT check.
			startActivity(new Intent(this, RuleItemsSiteActivity.class));
		}
		
	}
	
}
