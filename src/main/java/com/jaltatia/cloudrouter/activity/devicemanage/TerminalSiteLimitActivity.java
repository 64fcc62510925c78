/*
 * Screen listing a host's site-limit rules. getIntentData takes the host and attaches a
 * RuleAdapter. onResume attaches the rule listener and starts a Timer that runs
 * FetchRulesTimerTask repeatedly, with fetches on the cached pool behind the refreshAllowed gate.
 * updateRules hands host.forbid_domain and rules to the adapter and posts a redraw. The add
 * button, disabled in initData, is enabled after the first update. jumpAction opens the site
 * picker with the host unless eight or more domains are already set.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.adapter.RuleAdapter;
import com.jaltatia.cloudrouter.activity.adapter.RuleChangeListener;
import com.jaltatia.cloudrouter.activity.basesection.BaseSectionActivity;
import com.jaltatia.cloudrouter.bean.RouterHostInfoBean;
import com.jaltatia.cloudrouter.entity.SiteLimitRuleItemEntity;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.ToastUtil;

import java.util.ArrayList;
import java.util.Timer;
import com.jaltatia.cloudrouter.util.AppUtil;

/**
 * 终端网址限制界面
 */
public class TerminalSiteLimitActivity extends BaseSectionActivity {

	private ListView rulesListView;
	ImageButton addRuleButton;
	TextView emptyText;
	RouterHostInfoBean host;
	RuleAdapter ruleAdapter;
	ArrayList<SiteLimitRuleItemEntity> rules;
	private Timer refreshTimer;
	/**
	 * True from getIntentData until the first updateRules call.
	 */
	private boolean firstLoad;
	private boolean refreshAllowed = true;
	private RuleChangeListener ruleListener = new RuleListenerImpl(this);

	final synchronized void updateRules() {
		// The adapter receives both the raw forbid_domain string and the rule list.
		ruleAdapter.setData(host.forbid_domain, rules);
		runOnUiThread(new RefreshRulesUiTask(this));
		// Runs once, so the add button stays disabled until rules have been delivered at least
		// once.
		if (firstLoad) {
			addRuleButton.setEnabled(true);
			firstLoad = false;
		}
	}

	final void fetchRules() {
		// Skipped while a fetch is running. The task must call releaseFetch, or the timer's later
		// fetches are all skipped.
		if (tryAcquireFetch()) {
			FetchRulesTask fetchRunnable = new FetchRulesTask(this);
			CachedThreadPool.getExecutor().execute(fetchRunnable);
		}
	}

	private synchronized boolean tryAcquireFetch() {
		if (refreshAllowed) {
			refreshAllowed = false;
			return true;
		}
		return false;
	}

	final synchronized void releaseFetch() {
		refreshAllowed = true;
	}

	@Override
	protected void initLayout() {
		inflateContent(R.layout.activity_host_internet_site_limit);
	}

	@Override
	protected void initViews(View contentView) {
		rulesListView = (ListView) findViewById(R.id.lv_internet_limit_rulers);
		addRuleButton = (ImageButton) findViewById(R.id.btn_internet_limit_rulers);
		emptyText = (TextView) findViewById(R.id.tv_internet_limit_rulers);
	}

	@Override
	protected void initData() {
		setTitle(R.string.host_settings_site_limit);
		initTitleBar();
		addRuleButton.setEnabled(false);
	}

	@Override
	protected void getIntentData() {
		host = (RouterHostInfoBean) getIntent().getSerializableExtra("host");
		ruleAdapter = new RuleAdapter(context);
		rulesListView.setAdapter(ruleAdapter);
		firstLoad = true;
	}

	@Override
	protected void initListeners() {
		getBackButton().setOnClickListener(new SiteLimitBackListener(this));
	}

	@Override
	protected void onViewReady() {
	}

	public void jumpAction(View view) {
		// Counts comma-separated entries: "a.com,b.com" is 2 and opens the picker, while eight
		// entries show the maximum toast. A null or empty string counts as zero. String.split
		// drops trailing empty pieces, so "a.com," counts as 1.
		if (host.forbid_domain == null || host.forbid_domain.equals("")
				|| host.forbid_domain.split("\\,").length < 8) {
			Intent intent = new Intent(context,
					TerminalPickDomainActivity.class);
			intent.putExtra("host", host);
			context.startActivity(intent);
		} else {
			ToastUtil.showToast(R.string.host_settings_internet_site_limit_max);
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
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		// The listener is detached while paused and set again in onResume.
		ruleAdapter.setListener(null);
		super.onPause();
	}

	@Override
	protected void onResume() {
		ruleAdapter.setListener(ruleListener);
		if (refreshTimer == null) {
			refreshTimer = new Timer();
			// Refreshes every AppUtil.getRefreshInterval() milliseconds, starting at once. Nulling
			// the field on pause lets the next resume build a new Timer, since a cancelled one
			// cannot schedule.
			refreshTimer.schedule(new FetchRulesTimerTask(this), 0, AppUtil.getRefreshInterval());
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer.purge();
			refreshTimer = null;
		}
		super.onStop();
	}

}
