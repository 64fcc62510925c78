/*
 * Lists site-limit rules read from the router and tracks which rule indexes any host references.
 * loadRules makes synchronous router reads and fills forbidFlags, ruleCount, validFlags and
 * siteRules. refreshList then hands siteRules to the adapter and posts a UI update. refreshRules
 * starts a SiteLoadRunnable on the thread pool only when tryAcquireRefresh succeeds, and
 * releaseRefresh must be called once a load ends or no later refresh can start. onResume attaches
 * the adapter callback and schedules an immediate SiteRefreshTask, and onPause, onStop and
 * onDestroy cancel that timer.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.adapter.SiteLimitAdapter;
import com.jaltatia.cloudrouter.activity.adapter.SiteLimitCallback;
import com.jaltatia.cloudrouter.activity.basesection.BaseSectionActivity;
import com.jaltatia.cloudrouter.entity.SiteLimitRuleItemEntity;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.slpservicejni.RouterEntity.ValidInfoWrapperEntity;

import java.util.ArrayList;
import java.util.Timer;

public class RuleItemsSiteActivity extends BaseSectionActivity
{
	private final int maxRuleCount = 32;

	private Timer refreshTimer;

	TextView addRuleButton;

	ListView ruleListView;

	SiteLimitAdapter siteAdapter;

	ArrayList<SiteLimitRuleItemEntity> siteRules;
	/**
	 * One entry per rule slot, positive where the slot holds a rule. Set by loadRules together
	 * with ruleCount.
	 */
	private ArrayList<Integer> validFlags;

	/**
	 * 16384 entries. A value of 1 marks an index named in some valid host's forbid_domain string.
	 */
	int[] forbidFlags;

	/**
	 * True from setupViews until the first refreshList. The add button stays disabled for that
	 * whole time.
	 */
	private boolean loading;

	/**
	 * Read and written only under the activity's lock, through tryAcquireRefresh and
	 * releaseRefresh.
	 */
	private boolean canRefresh = true;

	private int ruleCount = 0;

	private SiteLimitCallback adapterCallback = new SiteRuleCallback(this);

	private void fitListHeight(ListView list)
	{
		ListAdapter adapter = list.getAdapter();
		if (adapter == null)
		{
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++)
		{
			View listItem = adapter.getView(i, null, list);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = list.getLayoutParams();
		// Dividers appear only between rows. Example: 3 rows of 100 px with 2 px dividers give 300
		// + 2 × 2 = 304 px. Anything over 450 dp is capped at 450 dp.
		params.height = totalHeight + (list.getDividerHeight() * (adapter.getCount() - 1));
		if (ViewUtils.pxToDip(context, params.height) > 450)
		{
			params.height = ViewUtils.dpToPx(context, 450F);
		}
		list.setLayoutParams(params);
	}

	// Maps a list position to the slot index among the valid rules
	int findRuleIndex(int pos)
	{
		// Only valid slots count as list rows. Example: validFlags [1, 0, 1, 1] with pos 1 skips
		// empty slot 1 and returns slot 2. A pos past the last row returns -1.
		int index = 0;
		for (int i = 0; i < ruleCount; ++i)
		{
			if (validFlags.get(i) > 0)
			{
				if (index++ == pos)
				{
					return i;
				}
			}
		}
		return -1;
	}

	// Marks each rule index named in the comma-separated list (suffix after the last "_")
	private void parseForbidFlags(String flags)
	{
		// Null or empty clears every flag. Otherwise flags are only ever set, never cleared, so
		// calls for several hosts accumulate.
		if (flags == null || ("").equals(flags))
		{
			for (int i = 0; i < 16384; ++i)
			{
				forbidFlags[i] = 0;
			}
		}
		else
		{
			String[] flagsArray = flags.split("\\,");
			int[] flagsArrayInt = new int[flagsArray.length];
			for (int index = 0; index < flagsArrayInt.length; ++index)
			{
				int last = flagsArray[index].lastIndexOf("_");
				// Example: "x_3,y_17" marks indexes 3 and 17. A suffix that is not a number throws
				// NumberFormatException, and one outside 0..16383 throws
				// ArrayIndexOutOfBoundsException.
				flagsArrayInt[index] = Integer.parseInt(flagsArray[index].substring(last + 1, flagsArray[index].length()));
				forbidFlags[flagsArrayInt[index]] = 1;
			}
		}
	}

	final void deleteRule(int index)
	{
		ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(activity, null);
		SingleInstanceDialog controller = ViewUtils.createTwoButtonDialog(activity);

		// This follows the same pattern as RuleItemsActivity: the task becomes the controller's
		// confirm action and runs on the cached thread pool with the given index.
		SiteDeleteTask task = new SiteDeleteTask(this, loadingDialog, index, controller);
		controller.setConfirmAction(task);
		CachedThreadPool.getExecutor().execute(task);
	}
	
	private void clearForbidFlags()
	{
		for (int i = 0; i < 16384; ++i)
		{
			forbidFlags[i] = 0;
		}
	}

	/**
	 * This is synchronized on the same lock as the refresh guard. The adapter data is set on the
	 * calling thread, and SiteDataRunnable then runs on the UI thread.
	 */
	final synchronized void refreshList()
	{
		siteAdapter.setData(siteRules);
		runOnUiThread(new SiteDataRunnable(this));
		// Only the first completed refresh enables the add button that initTitleBar disabled.
		if (loading)
		{
			loading = false;
			addRuleButton.setEnabled(true);
		}
	}

	final void loadRules()
	{
		// Flags are cleared first because parseForbidFlags only ever sets them.
		clearForbidFlags();
		ValidInfoWrapperEntity infoEntity = routerComm.getSlpValidInfo("hosts_info", "host_info", -1);
		int hostsNumber = infoEntity.getMaxNum();
		ArrayList<Integer> vflags = infoEntity.getValidInfoList();
		// vflags must hold at least hostsNumber entries, or get(i) throws.
		for (int i = 0; i < hostsNumber; ++i)
		{
			if (vflags.get(i) > 0)
			{
				String hostFlags = routerComm.getSlpStringValueAt("hosts_info", "host_info", "forbid_domain", i, 0).getStringValue();
				if (hostFlags != null && !("").equals(hostFlags))
				{
					parseForbidFlags(hostFlags);
				}
			}
		}

		infoEntity = routerComm.getSlpValidInfo("hosts_info", "forbid_domain", -1);
		ruleCount = infoEntity.getMaxNum();
		validFlags = infoEntity.getValidInfoList();
		// siteRules keeps only valid slots, in slot order, so row positions differ from slot
		// numbers once any slot is empty. findRuleIndex maps a row back to its slot.
		siteRules = new ArrayList<SiteLimitRuleItemEntity>();
		for (int i = 0; i < ruleCount; ++i)
		{
			if (validFlags.get(i) > 0)
			{
				SiteLimitRuleItemEntity rule = new SiteLimitRuleItemEntity();
				rule.domain = routerComm.getSlpStringValueAt("hosts_info", "forbid_domain", "domain", i, 0).getStringValue();
				siteRules.add(rule);
			}
		}
	}

	final void refreshRules()
	{
		if (tryAcquireRefresh())
		{
			SiteLoadRunnable task = new SiteLoadRunnable(this);
			CachedThreadPool.getExecutor().execute(task);
		}
	}

	private synchronized boolean tryAcquireRefresh()
	{
		// This is a test-and-set under the activity's lock. The first caller gets true, and every
		// later caller gets false until releaseRefresh runs.
		boolean acquired = false;
		if (canRefresh)
		{
			canRefresh = false;
			acquired = true;
		}
		return acquired;
	}

	final synchronized void releaseRefresh()
	{
		canRefresh = true;
	}

	@Override
	protected void initLayout()
	{
		inflateContent(R.layout.activity_rule_items_manage_site);
	}
	
	@Override
	protected void initViews(View rootView)
	{
		ruleListView = (ListView) findViewById(R.id.activity_manage_site_lv);
		addRuleButton = (TextView) findViewById(R.id.activity_manage_site_add_rule_tv);
	}

	@Override
	protected void initTitleBar()
	{
		setTitle(R.string.host_settings_internet_site_limit_manage);
		showBackButton();
		hideRightButton();
		addRuleButton.setEnabled(false);
	}

	@Override
	protected void initData()
	{
	}

	@Override
	protected void setupViews()
	{
		loading = true;
		siteAdapter = new SiteLimitAdapter(context);
		ruleListView.setAdapter(siteAdapter);

		// Allocated here so the array exists before any load clears or marks it.
		forbidFlags = new int[16384];
		for (int i = 0; i < 16384; ++i)
		{
			forbidFlags[i] = 0;
		}
	}

	@Override
	protected void initListeners()
	{
		getLeftButton().setOnClickListener(new SiteAddListener(this));

		addRuleButton.setOnClickListener(new SiteRuleClickListener(this));
	}

	@Override
	protected void onDestroy()
	{
		if (refreshTimer != null)
		{
			refreshTimer.cancel();
			refreshTimer = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		if (refreshTimer != null)
		{
			refreshTimer.cancel();
			refreshTimer = null;
		}
		// With the callback detached while paused, adapter actions cannot reach this activity
		// until onResume sets it again.
		siteAdapter.setCallback(null);
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		siteAdapter.setCallback(adapterCallback);
		if (refreshTimer == null)
		{
			refreshTimer = new Timer();
			// A delay of 0 runs the refresh at once on the timer's thread. A new Timer is created
			// only when none exists.
			refreshTimer.schedule(new SiteRefreshTask(RuleItemsSiteActivity.this), 0L);
		}
		super.onResume();
	}

	@Override
	protected void onStop()
	{
		if (refreshTimer != null)
		{
			refreshTimer.cancel();
			// purge removes the cancelled tasks from the queue before the timer reference is
			// dropped.
			refreshTimer.purge();
			refreshTimer = null;
		}
		super.onStop();
	}
	
}
