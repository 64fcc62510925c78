/*
 * Screen for choosing sites to apply to a host. getIntentData attaches a SiteAdapter and an
 * item-click listener to the list, so initViews must already have run. onResume attaches the
 * selection listener and fires LoadSitesTimerTask once, and loads run on the cached pool behind
 * the refreshAllowed gate. sites holds the entries, and selectedFlags marks each one, with a value
 * above 0 counting as selected. The two map methods translate between positions in sites and
 * positions among the flagged entries.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.adapter.SiteAdapter;
import com.jaltatia.cloudrouter.activity.adapter.SiteSelectListener;
import com.jaltatia.cloudrouter.activity.basesection.BaseSectionActivity;
import com.jaltatia.cloudrouter.bean.RouterHostInfoBean;
import com.jaltatia.cloudrouter.entity.SiteLimitRuleItemEntity;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.ViewUtils;

import java.util.ArrayList;
import java.util.Timer;

/**
 * 选择网址并选择界面
 */
public class TerminalPickDomainActivity extends BaseSectionActivity {

	TextView addRuleText;
	ListView siteListView;
	RouterHostInfoBean host;
	ArrayList<SiteLimitRuleItemEntity> sites;
	ArrayList<Integer> selectedFlags;
	SiteAdapter siteAdapter;
	int selectedCount = 0;
	private boolean refreshAllowed = true;
	private final int maxSelectable = 32;
	private Timer refreshTimer;
	/**
	 * Created once; it is attached to the adapter only between onResume and onPause.
	 */
	SiteSelectListener siteListener = new SiteListenerImpl(this);

	private void resizeListHeight(ListView siteListView) {
		ListAdapter adapter = siteListView.getAdapter();
		// Without an adapter the layout is left untouched.
		if (adapter == null) {
			return;
		}
		// The height is the sum of each item measured unconstrained (measure(0,0) passes
		// UNSPECIFIED specs), plus one divider between each pair of items. For example, three 48px
		// rows with 2px dividers give 144 + 4 = 148px.
		int totalListHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View itemView = adapter.getView(i, null, siteListView);
			itemView.measure(0, 0);
			totalListHeight += itemView.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = siteListView.getLayoutParams();
		params.height = totalListHeight
				+ (siteListView.getDividerHeight() * (adapter.getCount() - 1));
		// Heights above 450dp are clamped to 450dp, converted back to pixels.
		if (ViewUtils.pxToDip(context, params.height) > 450) {
			params.height = ViewUtils.dpToPx(context, 450.0F);
		}
		siteListView.setLayoutParams(params);
	}

	int mapVisibleToIndex(int visibleIndex) {
		// Walks selectedFlags up to selectedCount and counts only flagged entries. It returns the
		// sites index of the visibleIndex-th flagged entry, so flags [1,0,1] with visibleIndex 1
		// give 2. If there is no match, it returns -1.
		int pos = 0;
		int sitePos = 0;
		while (sitePos < selectedCount) {
			if (selectedFlags.get(sitePos) > 0) {
				if (pos == visibleIndex) {
					return sitePos;
				}
				pos++;
			}
			sitePos++;
		}
		return -1;
	}

	final int mapIndexToVisible(int index) {
		// Inverse walk that counts the flagged entries before index. For [1,0,1], index 2 gives 1.
		// An index that is unflagged or past selectedCount gets the total flagged count instead,
		// so index 1 gives 2.
		int pos = 0;
		int i = 0;
		while (i < selectedCount) {
			if (selectedFlags.get(i) > 0) {
				if (i == index) {
					return pos;
				}
				pos++;
			}
			i++;
		}
		return pos;
	}

	final synchronized void saveSites() {
		// Synchronized like the gate methods. The adapter receives the list here, and the redraw
		// is posted to the UI thread.
		siteAdapter.setData(sites);
		runOnUiThread(new SaveSitesUiTask(this));
	}

	final void loadSites() {
		// While a load is in flight this does nothing. The task must call releaseLoad when it
		// finishes, or no later load starts.
		if (tryAcquireLoad()) {
			LoadSitesTask fetchRunnable = new LoadSitesTask(this);
			CachedThreadPool.getExecutor().execute(fetchRunnable);
		}
	}

	private synchronized boolean tryAcquireLoad() {
		if (refreshAllowed) {
			refreshAllowed = false;
			return true;
		}
		return false;
	}

	final synchronized void releaseLoad() {
		refreshAllowed = true;
	}

	@Override
	protected void initLayout() {
		inflateContent(R.layout.activity_terminal_pick_site);
	}

	@Override
	protected void initViews(View contentView) {
		siteListView = (ListView) findViewById(R.id.activity_terminal_pick_site_lv);
		addRuleText = (TextView) findViewById(R.id.activity_terminal_add_site_rule_tv);
	}

	@Override
	protected void initData() {
		setTitle(R.string.host_settings_internet_limit_pick_site);
		initTitleBar();
		getRightButton().setText(R.string.title_bar_save);
		addRuleText.setEnabled(false);
	}

	@Override
	protected void getIntentData() {
		host = (RouterHostInfoBean) getIntent().getSerializableExtra("host");
		siteAdapter = new SiteAdapter(context);
		siteListView.setAdapter(siteAdapter);
		siteListView.setOnItemClickListener(new SiteItemClickListener(this));
	}

	@Override
	protected void initListeners() {
		getBackButton().setOnClickListener(new PickBackListener(this));
		getRightButton().setOnClickListener(new PickSaveListener(this));
		addRuleText.setOnClickListener(new AddRuleClickListener(this));
	}

	@Override
	protected void onViewReady() {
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
		// Detaching on pause and reattaching in onResume keeps the listener on the adapter only
		// while the screen is in the foreground.
		siteAdapter.setListener(null);
		super.onPause();
	}

	@Override
	protected void onResume() {
		siteAdapter.setListener(siteListener);
		if (refreshTimer == null) {
			refreshTimer = new Timer();
			// No period is given, so the load task runs once per resume rather than repeatedly.
			refreshTimer.schedule(new LoadSitesTimerTask(this), 0);
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		if (refreshTimer != null) {
			// Same teardown as onPause, plus purge. The field is nulled because a cancelled Timer
			// cannot be reused.
			refreshTimer.cancel();
			refreshTimer.purge();
			refreshTimer = null;
		}
		super.onStop();
	}

}
