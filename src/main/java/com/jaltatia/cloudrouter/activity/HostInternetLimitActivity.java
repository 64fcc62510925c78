/*
 * Lists the scheduled internet-access rules (plan_rule) of the host passed as "host" and refreshes
 * them on a Timer while the screen is resumed. tryBeginFetch and endFetch act as a one-request
 * gate around FirmwareApi.getPlanRules. applyPlanRules puts the host's rule list into the adapter,
 * clears ruleFlags and posts a UI update. ruleFlags is a four-bit mask of used rule slots, and
 * jumpAction opens the settings screen with the lowest free slot as "num", or shows a toast once
 * four rules exist. The timer starts in onResume and is cancelled in onPause, onStop and
 * onDestroy, and the adapter's listener is attached and detached on the same cycle.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.adapter.RulesAdapter;
import com.jaltatia.cloudrouter.activity.adapter.RulesListener;
import com.jaltatia.cloudrouter.api.FirmwareApi;
import com.jaltatia.cloudrouter.entity.RouterHostInfoEntity;
import com.jaltatia.cloudrouter.util.ToastUtil;

import java.util.Timer;
import com.jaltatia.cloudrouter.util.AppUtil;

public class HostInternetLimitActivity extends BaseActivity2 {
	RouterHostInfoEntity hostInfo;
	private ListView rulesList;
	RulesAdapter rulesAdapter;
	ImageButton addButton;
	TextView rulesText;
	private boolean fetchAllowed = true;
	
	private Timer refreshTimer;
	
	private RulesListener rulesListener = new HostRulesListener(this);
	
	/**
	 * Synchronized so a timer refresh and onSetupFinished cannot apply rule lists at the same time.
	 * Nothing changes while plan_rule is null.
	 */
	final synchronized void applyPlanRules() {
        if (hostInfo.plan_rule != null) {
            // Clears every slot bit before the new list goes in; while the mask is 0,
            // getRuleNumber hands out slot 1.
            ruleFlags = 0;
            rulesAdapter.setRules(hostInfo.plan_rule);
            runOnUiThread(new PlanRulesUiRunnable(this));
        }
    }

    /**
     * Bits 1, 2, 4 and 8 mark slots 1 to 4 as taken.
     */
    int ruleFlags;
    
    /**
     * When a fetch is already running nothing is sent. After a successful tryBeginFetch, no
     * further request goes out until endFetch runs.
     */
    final void requestPlanRules() {
        if (tryBeginFetch()) {
            FirmwareApi.getPlanRules(null, false, null, new PlanRulesCallback(this));
        }
    }

    /**
     * Test-and-set under the object lock, so two threads can never both get true.
     */
    private synchronized boolean tryBeginFetch() {
        boolean proceed = false;
        if (fetchAllowed) {
            fetchAllowed = false;
            proceed = true;
        }
        return proceed;
    }
    
    final synchronized void endFetch() {
        fetchAllowed = true;
    }
    
    // first rule slot whose bit is not yet set in ruleFlags
    private int getRuleNumber() {
        // Example: a ruleFlags of 3 (bits 1 and 2 set) gives 3. A ruleFlags of 6 gives 1, because
        // bit 1 is clear. A ruleFlags of 15 (all set) falls through and also gives 1.
        int num = 1;
        if ((ruleFlags & 1) != 0) {
            if ((ruleFlags & 2) == 0) {
                num = 2;
            } else if ((ruleFlags & 4) == 0) {
                num = 3;
            } else if ((ruleFlags & 8) == 0) {
                num = 4;
            }
        }
        return num;
    }
	

	@Override
	protected void onSetupContent() {
		inflateContent(R.layout.activity_host_internet_limit);
	}
	
	@Override
    protected void onContentViewReady(View view) {
        rulesList = (ListView)findViewById(R.id.lv_internet_limit_rulers);
        addButton = (ImageButton)findViewById(R.id.btn_internet_limit_rulers);
        rulesText = (TextView)findViewById(R.id.tv_internet_limit_rulers);
    }

	@Override
	protected void onSetupViews() {
		// TITLE
        setTitle(R.string.host_settings_internet_limit);
        showBackButton();
        hideRightButton();
	}

	@Override
	protected void onSetupData() {
		// Starts with no slots marked.
		ruleFlags = 0;
		
		Intent intent = getIntent();
        hostInfo = (RouterHostInfoEntity)intent.getSerializableExtra("host");		
		
        // Needs rulesList from onContentViewReady.
        rulesAdapter = new RulesAdapter(context);
    	// The adapter stays empty until applyPlanRules supplies the host's list.
    	rulesList.setAdapter(rulesAdapter);
	}

    public void jumpAction(View v) {
        // Four is the number of slots getRuleNumber can hand out. A null plan_rule counts as no rules.
        if (hostInfo.plan_rule != null && hostInfo.plan_rule.size() >= 4) {
            ToastUtil.showToast(R.string.host_settings_internet_limit_max);
        } else {
            Intent intent = new Intent(context, HostInternetLimitSettingsActivity.class);
            intent.putExtra("host", hostInfo);
            // HostInternetLimitSettingsActivity reads this as ruleNum and uses it in the new
            // rule's key.
            intent.putExtra("num", getRuleNumber());
            context.startActivity(intent);
        }
    }

	@Override
    protected void onSetupEvents() {
        getBackButton().setOnClickListener(new InternetLimitBackClickListener(this));
    }

	@Override
	protected void onSetupFinished() {
		// Shows the rules that came with the intent before any timer refresh arrives.
		applyPlanRules();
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
		// The adapter has no listener while paused; onResume puts it back.
		rulesAdapter.setListener((RulesListener)null);
		super.onPause();
	}

	@Override
	protected void onResume() {
        // The null check keeps a second timer from being scheduled when one is already running.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            // A delay of 0 runs the first refresh at once, then one runs every
            // AppUtil.getRefreshInterval() milliseconds.
            refreshTimer.schedule(new PlanRulesRefreshTask(this), 0, AppUtil.getRefreshInterval());
        }
        rulesAdapter.setListener(rulesListener);
		super.onResume();
	}

	@Override
	protected void onStop() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			// purge drops cancelled tasks from the timer's queue before the reference is released.
			refreshTimer.purge();
			refreshTimer = null;
		}
		super.onStop();
	}
}
