/*
 * Shows one router host from the "host" extra: type, IP, MAC, upload and download speeds with
 * units, and buttons for bandwidth limit, internet limit, blocking, and editing the alias. Every
 * screen update is posted through runOnUiThread, so these methods can be called from callback or
 * timer threads. While the activity is resumed, a Timer runs RefreshTimerTask; requestHostInfo
 * sends FirmwareApi.requestHostList only after acquireRefreshLock succeeds. No further request can
 * start until releaseRefreshLock is called. The timer is cancelled in onPause, onStop and
 * onDestroy, and onResume starts it again.
 */
package com.jaltatia.cloudrouter.activity;

import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.FirmwareApi;
import com.jaltatia.cloudrouter.entity.RouterHostInfoEntity;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.InputDialog;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import java.util.Timer;
import com.jaltatia.cloudrouter.util.AppUtil;

public class HostInfoActivity extends BaseActivity2
{
	WarningDialog progressDialog;
	RouterHostInfoEntity hostInfo;
	TextView typeText;
	TextView upSpeedText;
	TextView downSpeedText;
	TextView upSpeedUnitText;
	TextView downSpeedUnitText;
	TextView ipText;
	TextView macText;
	Button bandwidthLimitButton;
	Button internetLimitButton;
	Button blockButton;
	/**
	 * Read and written only inside the two synchronized lock methods.
	 */
	private boolean refreshAllowed = true;
	private final int typeNone = 0;
	private final int typeBandwidthLimit = 1;
	private final int typeInternetLimit = 2;
	private Timer refreshTimer;
	/**
	 * Maximum alias length in characters, passed to the alias dialog's setMaxLength.
	 */
	final int aliasMaxLength = 31;

	final void showAliasDialog(String oldAlias, String host)
	{
		InputDialog dialog = new InputDialog(context);
		dialog.setTitle(R.string.host_settings_set_alias);
		dialog.setMaxLength(aliasMaxLength);
		dialog.enableInput();
		dialog.setInputType(InputType.TYPE_CLASS_TEXT);
		dialog.setOkText(getString(R.string.dialog_ok));
		dialog.setCancelText(getString(R.string.dialog_cancel));
		// With no host the input field is hidden; otherwise the host text becomes its hint.
		if(host == null)
		{
			dialog.getEditText().setVisibility(View.GONE);
		}
		else
		{
			dialog.setInputHint(host, 0);
		}
		
		if(oldAlias != null)
		{
			dialog.setMessage(oldAlias);
		}
		dialog.getEditText().setFilters( new InputFilter[] { new AliasInputFilter(this, 0) }); 
		dialog.setOnConfirmListener(new AliasConfirmListener(this, dialog));		
		dialog.show();
	}
	
	final void updateAliasText(String text)
	{
		this.runOnUiThread(new UpdateAliasTask(this, text));
	}
	
	final void showHostDetails()
	{
		this.runOnUiThread(new FillHostInfoTask(this));
	}
	
	final void showLimitState()
	{
		this.runOnUiThread(new ApplyLimitStateTask(this));
	}
	
	final void showTrafficStats()
	{
		this.runOnUiThread(new ShowTrafficTask(this));
	}
	
	final void showBlockState()
	{
		this.runOnUiThread(new ShowBlockStateTask(this));
	}
	
	final void requestHostInfo()
	{
		if(acquireRefreshLock())
		{
			FirmwareApi.requestHostList(null, false, null, new HostInfoCallback(this));
		}
	}
	
	final void showLoading()
	{
		this.runOnUiThread(new HideLoadingTask(this));
	}
	
	final void showMissingHost()
	{
		this.runOnUiThread(new ShowMissingHostTask(this));
	}
	
	/**
	 * Checking and clearing the flag in one synchronized step means only one caller can get true
	 * until the flag is reset.
	 */
	private synchronized boolean acquireRefreshLock()
	{
		if(refreshAllowed)
		{
			refreshAllowed = false;
			return true;
		}
		else
		{
			return false;
		}
	}
	
	final synchronized void releaseRefreshLock()
	{
		refreshAllowed = true;
	}
	
	@Override
	protected void onSetupContent()
	{
		this.inflateContent(R.layout.activity_host_info);
	}

	@Override
	protected void onContentViewReady(View view)
	{
		typeText = (TextView) this.findViewById(R.id.tv_host_info_type);
		ipText = (TextView) this.findViewById(R.id.tv_host_info_ip);
		macText = (TextView) this.findViewById(R.id.tv_host_info_mac);
		upSpeedText = (TextView) this.findViewById(R.id.tv_host_info_up_speed);
		upSpeedUnitText = (TextView) this
				.findViewById(R.id.tv_host_info_up_speed_unit);
		downSpeedText = (TextView) this
				.findViewById(R.id.tv_host_info_down_speed);
		downSpeedUnitText = (TextView) this
				.findViewById(R.id.tv_host_info_down_speed_unit);
		bandwidthLimitButton = (Button) this.findViewById(R.id.btn_host_info_bandwidth_limit);
		internetLimitButton = (Button) this.findViewById(R.id.btn_host_info_internet_limit);
		blockButton = (Button) this.findViewById(R.id.btn_host_info_block);
	}

	@Override
	protected void onSetupViews()
	{
		// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
		// its minimum size first.
		Drawable drawable = getResources().getDrawable(
				R.drawable.edit_notice);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		getRightButton().setCompoundDrawables(null, null, drawable, null);
		getRightButton().setCompoundDrawablePadding(20);

		this.showBackButton();
		
		// A host missing from the intent shows the missing-host state instead of details.
		if(hostInfo == null)
		{
			showMissingHost();
		}
		else
		{
			setTitleText(CommonUtils.urlDecode(hostInfo.hostname));
			showHostDetails();
			showLimitState();
		}
		
		// The decoded hostname serves as both the title and the initial alias text.
		if(hostInfo != null)
		{
			updateAliasText(CommonUtils.urlDecode(hostInfo.hostname));
		}
	}

	@Override
	protected void onSetupData()
	{
		// May be null, in which case onSetupViews shows the missing-host state.
		hostInfo = (RouterHostInfoEntity) this.getIntent().getSerializableExtra("host");
	}

	@Override
	protected void onSetupEvents()
	{
		getBackButton().setOnClickListener(new HostInfoBackClickListener(this));
		bandwidthLimitButton.setOnClickListener(new BandwidthLimitClickListener(this));
		internetLimitButton.setOnClickListener(new InternetLimitClickListener(this));
		getRightButton().setOnClickListener(new AliasEditClickListener(this));
		blockButton.setOnClickListener(new BlockClickListener(this));
	}

	@Override
	protected void onDestroy()
	{
		if(refreshTimer != null)
		{
			refreshTimer.cancel();
			refreshTimer = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause()
	{
		// Stopping the timer here means no refresh runs while the screen is not in the foreground.
		if(refreshTimer != null)
		{
			refreshTimer.cancel();
			refreshTimer = null;
		}
		
		super.onPause();
	}

	@Override
	protected void onResume()
	{			
		// The null check stops a second timer from starting. The first run is immediate, then it
		// repeats every AppUtil.getRefreshInterval() milliseconds.
		if(refreshTimer == null)
		{
			refreshTimer = new Timer();
			refreshTimer.schedule(new RefreshTimerTask(this), 0L, AppUtil.getRefreshInterval());
		}
		
		super.onResume();
	}
	
	@Override
	protected void onStop()
	{
		// Cancelling the timer again here is harmless if onPause has already cleared it, because
		// of the null check.
		if(refreshTimer != null)
		{
			refreshTimer.cancel();
			refreshTimer.purge();
			refreshTimer = null;
		}
		
		super.onStop();
	}	
}
