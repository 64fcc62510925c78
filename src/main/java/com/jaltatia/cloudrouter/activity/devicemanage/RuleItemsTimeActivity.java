/*
 * Lists the router's internet-time-limit rules and lets the user open one for editing, add a new
 * one, or pick several and delete them. On each resume a timer task calls queryRules, which calls
 * the router API on a single-thread executor. Then, on the UI thread, loadRuleItems reads the rule
 * slots and the host assignments, and bindViews marks which rules are in use and hands the list to
 * the adapter. getRuleIndex maps list positions to router slot numbers for both editing and
 * deletion. Pick mode swaps the footer add row for a delete button whose label follows the checked
 * count.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.entity.ErrorCodeRsp;
import com.jaltatia.cloudrouter.entity.TimeLimitRuleItemEntity;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.slpservicejni.RouterEntity.ValidInfoWrapperEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 上网时间规则管理界面
 */
public class RuleItemsTimeActivity extends TitleBarActivity {

	private Timer refreshTimer;
	/**
	 * Indexed by rule slot number: 1 when some host's limit_time string refers to that slot,
	 * otherwise 0. It is cleared before every reload.
	 */
	private int[] limitTimeFlag;
	/**
	 * Query gate: true when no queryRules round is in flight. It is only read and written through
	 * the synchronized tryAcquireQuery and releaseQuery.
	 */
	private boolean canLoad = true;
	/**
	 * Per-slot validity list from the router. An entry above 0 marks a slot that holds a rule.
	 * limitTimeSize is the number of slots to scan.
	 */
	private ArrayList<Integer> limitTimeIndex;
	private int limitTimeSize = 0;
	/**
	 * selectAllFlag true means the next right-button press checks every rule, and false means it
	 * unchecks them all.
	 */
	private boolean pickMode, selectAllFlag;

	/**
	 * Count of delete requests still outstanding. The loading dialog closes and the final result
	 * is acted on when it reaches 0.
	 */
	private int deleteFlag = 0;
	private ProcessDialog deleteprocessDialog;

	private ListView ruleListView;
	private TextView addRuleTextView;
	private RelativeLayout addRuleLayout;

	/**
	 * True until the first bindViews, which then enables the add row that onSetupViews left
	 * disabled.
	 */
	private boolean reMeasure;

	private View footView;
	private View titleView;
	private TextView deleteTextView;

	private TimeLimitRuleAdapter ruleAdapter;
	private ArrayList<TimeLimitRuleItemEntity> timePlanRuleItems;

	@Override
	protected void onContentViewReady(View contentView) {
		// 规则列表
		ruleListView = (ListView) findViewById(R.id.activity_manage_time_lv);
		// 列表下方可点击删除
		deleteTextView = (TextView) findViewById(R.id.activity_manage_time_delete_tv);
		titleView = findViewById(R.id.activity_manage_time_title_view);
	}

	@Override
	protected void onSetupFinished() {
	}

	@Override
	protected void onSetupContent() {
		inflateContent(R.layout.activity_rule_items_manage_time);
	}

	@Override
	protected void onSetupData() {
		reMeasure = true;
		pickMode = false;
		selectAllFlag = true;
		timePlanRuleItems = new ArrayList<TimeLimitRuleItemEntity>();

		footView = LayoutInflater.from(this).inflate(
				R.layout.footview_manage_time_plan, null);
		ruleListView.addFooterView(footView);
		addRuleLayout = (RelativeLayout) footView
				.findViewById(R.id.activity_manage_time_add_rule_layout);
		addRuleTextView = (TextView) footView
				.findViewById(R.id.activity_manage_time_add_rule_tv);

		ruleAdapter = new TimeLimitRuleAdapter(context);
		ruleListView.setAdapter(ruleAdapter);

		// Sized 16 * 1024 so that any slot number parsed from a host string can be used directly
		// as an index.
		limitTimeFlag = new int[16 * 1024];
		for (int i = 0; i < 16 * 1024; i++) {
			limitTimeFlag[i] = 0;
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
		// The listener is detached while paused and reattached in onResume.
		ruleAdapter.setListener(null);
		super.onPause();
	}

	@Override
	protected void onResume() {
		ruleAdapter.setListener(itemCallback);
		if (refreshTimer == null) {
			refreshTimer = new Timer();
			// Delay 0 runs a single query as soon as the timer thread starts. There is no repeat
			// period, so the list is refreshed once per resume.
			refreshTimer.schedule(new RefreshTask(), 0);
		}
		super.onResume();
	}

	private class RefreshTask extends TimerTask {

		@Override
		public void run() {
			queryRules();
		}
	};

	@Override
	protected void onStop() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			// purge drops the cancelled tasks from the timer queue before the reference is
			// released.
			refreshTimer.purge();
			refreshTimer = null;
		}
		super.onStop();
	}

	@Override
	protected void onSetupEvents() {
		getBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		getLeftTitleText().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Cancel clears every check before leaving pick mode, so no stale selection shows
				// up next time.
				for (int i = 0; i < timePlanRuleItems.size(); i++) {
					timePlanRuleItems.get(i).setChecked(false);
				}
				setPickMode(false);
			}
		});

		getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pickMode) {
					for (int i = 0; i < timePlanRuleItems.size(); i++) {
						// Applies the current flag and then flips it. Starting from true, the
						// first press checks all and the label changes to the "choose none" text,
						// and the second press unchecks all.
						timePlanRuleItems.get(i).setChecked(selectAllFlag);
					}
					selectAllFlag = !selectAllFlag;
					getRightButton().setText(
							selectAllFlag ? R.string.common_choose_all
									: R.string.common_choose_none);
					refreshView();
				} else {
					setPickMode(true);
				}
			}
		});

		addRuleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startAddRule();
			}
		});

		deleteTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean hasSelect = false;
				int usingCount = 0;
				int checkNum = 0;
				for (int i = 0; i < timePlanRuleItems.size(); i++) {
					if (timePlanRuleItems.get(i).isChecked()) {

						// Checked list positions are turned into slot numbers, because the in-use
						// flags are indexed by slot rather than by list position.
						int position = getRuleIndex(i);
						if (limitTimeFlag[position] == 1) {
							usingCount++;
						}
						checkNum++;
						hasSelect = true;
					}
				}
				if (hasSelect) {
					// 2: 所选规则全部在使用中，1: 部分在使用中，0: 均未使用
					showDeleteConfirm(usingCount != 0
							? (usingCount == checkNum ? 2 : 1) : 0);
				}
			}

		});
	}

	@Override
	protected void onSetupViews() {

		setTitle(R.string.host_settings_internet_time_limit_manage);
		showBackButton();
		getRightButton().setText(getString(R.string.common_choose));
		addRuleLayout.setEnabled(false);
		setPickMode(false);
	}

	/**
	 * Runs on the UI thread after a query result is handled, which allows the next queryRules call
	 * through.
	 */
	private synchronized void releaseQuery() {
		canLoad = true;
	}

	private synchronized boolean tryAcquireQuery() {
		if (canLoad) {
			canLoad = false;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Runs in two passes. The first marks every slot that any valid host's limit_time string
	 * refers to. The second builds one entity per valid limit_time slot in ascending slot order,
	 * the same order getRuleIndex assumes.
	 */
	private void loadRuleItems() {
		initLayout();

		// 获得所有的已经有规则的host的id
		ValidInfoWrapperEntity tmpInfo = MainApplication.getRouterComm().getSlpValidInfo(
				"hosts_info", "host_info", -1);
		int maxNum = tmpInfo.getMaxNum();
		ArrayList<Integer> validInfo = tmpInfo.getValidInfoList();
		String limitTimeStr;
		for (int i = 0; i < maxNum; i++) {
			// Only host entries with a validity value above 0 are read, and the scan stops at
			// maxNum.
			if (validInfo.get(i) > 0) {
				limitTimeStr = MainApplication.getRouterComm().getSlpStringValueAt("hosts_info",
						"host_info", "limit_time", i, 0).getStringValue();
				// 解析对应host_id的已经使用过的limit time
				parseUsedIndexes(limitTimeStr);
			}
		}
		// 获得limit_time的有效item的index
		ValidInfoWrapperEntity tmpValidIndexesInfo = MainApplication.getRouterComm()
				.getSlpValidInfo("hosts_info", "limit_time", -1);
		limitTimeSize = tmpValidIndexesInfo.getMaxNum();
		limitTimeIndex = tmpValidIndexesInfo.getValidInfoList();

		// A fresh list replaces the old one, so the adapter sees the new items only when bindViews
		// calls setData.
		timePlanRuleItems = new ArrayList<TimeLimitRuleItemEntity>();
		for (int i = 0; i < limitTimeSize; i++) {
			if (limitTimeIndex.get(i) > 0) {
				TimeLimitRuleItemEntity ruleItem = new TimeLimitRuleItemEntity();
				ruleItem.name = MainApplication.getRouterComm().getSlpStringValueAt("hosts_info",
						"limit_time", "name", i, 0).getStringValue();

				ruleItem.mon = MainApplication.getRouterComm().getSlpIntValueAt("hosts_info",
						"limit_time", "mon", i, 0).getIntValue();
				ruleItem.tue = MainApplication.getRouterComm().getSlpIntValueAt("hosts_info",
						"limit_time", "tue", i, 0).getIntValue();
				ruleItem.wed = MainApplication.getRouterComm().getSlpIntValueAt("hosts_info",
						"limit_time", "wed", i, 0).getIntValue();
				ruleItem.thu = MainApplication.getRouterComm().getSlpIntValueAt("hosts_info",
						"limit_time", "thu", i, 0).getIntValue();
				ruleItem.fri = MainApplication.getRouterComm().getSlpIntValueAt("hosts_info",
						"limit_time", "fri", i, 0).getIntValue();
				ruleItem.sat = MainApplication.getRouterComm().getSlpIntValueAt("hosts_info",
						"limit_time", "sat", i, 0).getIntValue();
				ruleItem.sun = MainApplication.getRouterComm().getSlpIntValueAt("hosts_info",
						"limit_time", "sun", i, 0).getIntValue();

				ruleItem.start_time = MainApplication.getRouterComm().getSlpStringValueAt(
						"hosts_info", "limit_time", "start_time", i, 0)
						.getStringValue();
				ruleItem.end_time = MainApplication.getRouterComm().getSlpStringValueAt(
						"hosts_info", "limit_time", "end_time", i, 0)
						.getStringValue();
				timePlanRuleItems.add(ruleItem);
			}

		}
	}

	private TimeLimitRuleAdapter.TimeRuleItemListener itemCallback = new TimeLimitRuleAdapter.TimeRuleItemListener() {

		@Override
		public void onItemBound(int currentCount) {
			// The add row is disabled and shows the "full" text once 16 or more rules exist.
			if (timePlanRuleItems.size() >= 16) {
				addRuleLayout.setEnabled(false);
				addRuleTextView.setText(R.string.host_settings_ruler_name_full);
			} else {
				addRuleLayout.setEnabled(true);
				addRuleTextView
						.setText(R.string.host_settings_internet_limit_pick_time_add_rule);
			}

		}

		@Override
		public void onItemClick(int pos) {
			if (pickMode) {
				refreshDeleteState();
			} else {
				Intent intent = new Intent(RuleItemsTimeActivity.this,
						TimeRuleSettingActivity.class);
				// Passes the router slot number, not the list position, along with the entity, for
				// the editor to work on.
				intent.putExtra("number", getRuleIndex(pos));
				intent.putExtra("editmode", true);
				intent.putExtra("entity", (Serializable) timePlanRuleItems.get(pos));
				startActivity(intent);
			}
		}
	};

	private void refreshDeleteState() {
		int selectCount = 0;
		for (int i = 0; i < timePlanRuleItems.size(); i++) {
			if (timePlanRuleItems.get(i).isChecked()) {
				selectCount++;
			}

		}
		// Outside pick mode the right button, which enters pick mode, is only enabled when there
		// is at least one rule.
		if (!pickMode) {
			getRightButton().setEnabled(timePlanRuleItems.size() > 0);
		}
		if (selectCount == 0) {
			deleteTextView.setText(getString(R.string.common_delete));
			deleteTextView.setEnabled(false);
			if (pickMode) {
				selectAllFlag = true;
				getRightButton().setText(
						selectAllFlag ? R.string.common_choose_all
								: R.string.common_choose_none);
			}
		} else {
			// With 3 rules checked, the label reads as the delete text followed by "（3）". With
			// none checked, the button is disabled.
			deleteTextView.setText(getString(R.string.common_delete) + "（"
					+ selectCount + "）");
			deleteTextView.setEnabled(true);
			// Checking every rule by hand sets the select-all toggle to "choose none", matching
			// the state the right button would produce.
			if (selectCount == timePlanRuleItems.size() && pickMode) {
				selectAllFlag = false;
				getRightButton().setText(
						selectAllFlag ? R.string.common_choose_all
								: R.string.common_choose_none);
			}
		}
	}

	private void setPickMode(boolean mode) {
		pickMode = mode;
		if (pickMode) {
			getBackButton().setVisibility(View.GONE);
			getLeftTitleText().setVisibility(View.VISIBLE);
			getLeftTitleText().setText(getString(R.string.common_cancel));

			getRightButton().setText(getString(R.string.common_choose_all));
			addRuleLayout.setVisibility(View.GONE);
			deleteTextView.setVisibility(View.VISIBLE);
		} else {
			getBackButton().setVisibility(View.VISIBLE);
			getLeftTitleText().setVisibility(View.GONE);

			getRightButton().setText(getString(R.string.common_choose));
			addRuleLayout.setVisibility(View.VISIBLE);
			deleteTextView.setVisibility(View.GONE);
		}
		ruleAdapter.setEditMode(pickMode);
		refreshView();
	}

	/**
	 * Each comma-separated entry ends in "_" followed by a slot number. For example, "a_3,b_12"
	 * sets the flags for slots 3 and 12. Null or empty strings mark nothing.
	 */
	private void parseUsedIndexes(String str) {
		if (str == null) {
			return;
		}

		if (str != null && str.equals("")) {
			return;
		}

		String[] result = str.split("\\,");
		int[] num = new int[result.length];
		for (int i = 0; i < num.length; i++) {
			int start = result[i].lastIndexOf("_");
			num[i] = Integer
					.parseInt(result[i].substring(start + 1, result[i].length()));
			limitTimeFlag[num[i]] = 1;

		}

	}

	private void showDeleteConfirm(int whichHas) {
		final WarningDialog dialog = new WarningDialog(context);
		// Maps the in-use level to a message: 2 gives the "all in use" notice, 1 the "some in use"
		// notice, and anything else the "not in use" notice.
		int whichHasMsg = whichHas == 2 ? R.string.host_settings_internet_time_pool_del_notice_all
				: whichHas == 1 ? R.string.host_settings_internet_time_pool_del_notice
						: R.string.host_settings_internet_pool_del_notice_not_use;
		dialog.setTitleText(whichHasMsg);
		dialog.setContentGravity(Gravity.CENTER);
		dialog.setButtonMode(2);
		dialog.getLeftButton().setText(R.string.common_cancel);
		dialog.getRightButton().setText(R.string.common_delete);
		dialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Deletion only proceeds when the dialog's right button, labelled with the delete
				// text, was clicked. The dialog is dismissed in every case.
				if (v.getId() == dialog.getRightButton().getId()) {
					deleteSelected();
				}
			}
		});
		dialog.show();
	}

	private void startAddRule() {

		Intent i = new Intent(RuleItemsTimeActivity.this,
				TimeRuleSettingActivity.class);
		startActivity(i);
	}

	private void deleteSelected() {

		// The counter is set to the full number of checked rules before any request starts, so an
		// early finisher cannot bring it to 0 while others are still pending.
		deleteFlag = 0;

		for (int i = 0; i < timePlanRuleItems.size(); i++) {
			if (timePlanRuleItems.get(i).isChecked()) {
				++deleteFlag;
			}
		}

		deleteprocessDialog = ViewUtils.showLoadingDialog(activity, (String) null);
		showDialog(deleteprocessDialog);
		for (int i = 0; i < timePlanRuleItems.size(); i++) {
			if (timePlanRuleItems.get(i).isChecked()) {
				// One background request is sent per checked rule, addressed by slot number. They
				// are queued on the same single-thread executor.
				deleteRule(getRuleIndex(i));
			}
		}
	}

	private void deleteRule(final int index) {
		final SingleInstanceDialog networkErrorDialog = ViewUtils
				.createTwoButtonDialog(activity);
		final Runnable rb = new Runnable() {
			public void run() {
				final int result = RouterSettingsApi.deleteHostLimitTime(index);
				// The UI-thread block below acts only when this was the last outstanding request.
				// Its result decides the outcome: 0 requeries, -1 shows the retry dialog, and
				// other codes show an error.
				--deleteFlag;
				if (deleteFlag == 0) {
					dismissDialog(deleteprocessDialog);
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (deleteFlag == 0) {
							if (result == 0) {
								queryRules();
							} else if (result == -1) {
								networkErrorDialog.show();
							} else {
								MainApplication.showCustomDialog(activity, result);
								ToastUtil.showErrorToast(CommonUtils
										.getErrorMessage(result));
							}
						}
					}
				});
			}
		};

		networkErrorDialog.setConfirmAction(new Runnable() {
			public void run() {
				// Re-counts the retried request before running it again, so its own decrement can
				// bring the counter back to 0.
				++deleteFlag;
				rb.run();
			}
		});

		SingleThreadPool.getExecutor().execute(rb);
	}

	private void refreshView() {
		titleView
				.setVisibility(timePlanRuleItems.size() > 0 ? View.VISIBLE
						: View.GONE);
		findViewById(R.id.activity_manage_time_lv_divider).setVisibility(
				timePlanRuleItems.size() > 0 ? View.VISIBLE : View.GONE);

		refreshDeleteState();
		ruleAdapter.notifyDataSetChanged();
	}

	private void initLayout() {
		for (int i = 0; i < 16 * 1024; i++) {
			limitTimeFlag[i] = 0;
		}
	}

	/**
	 * Returns the slot number of the pos-th valid slot. For validity [1,0,1,1], pos 1 skips slot
	 * 0, passes invalid slot 1 and returns 2. If pos is not less than the number of valid slots,
	 * it returns -1.
	 */
	private int getRuleIndex(int pos) {

		for (int i = 0; i < limitTimeSize; i++) {
			if (limitTimeIndex.get(i) > 0) {
				if (pos == 0)
					return i;
				else {
					pos--;
				}
			}
		}
		return -1;
	}

	private void queryRules() {
		// If a query is already running, this call is dropped rather than queued.
		if (tryAcquireQuery() == false) {
			return;
		}
		final Runnable rb = new Runnable() {
			public void run() {
				// The finishing check is repeated on the UI thread because the activity may close
				// while the API call is running.
				if (activity == null || activity.isFinishing()) {
					return;
				}
				final int result = RouterSettingsApi.queryHostLimitTimeInfo();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (activity == null || activity.isFinishing()) {
							return;
						}
						if (result == 0) {
							loadRuleItems();
							bindViews();
						} else if (result != -1) {
							ErrorCodeRsp errorCodeRsp = new ErrorCodeRsp();
							errorCodeRsp.error_code = result;
							if (AppUtil.handleRspError(activity,
									errorCodeRsp)) {
								return;
							}
						}
						releaseQuery();
					}
				});
			}
		};
		SingleThreadPool.getExecutor().execute(rb);
	}

	/**
	 * Called from queryRules on the UI thread after loadRuleItems, so limitTimeFlag and
	 * limitTimeIndex already match the new list.
	 */
	private synchronized void bindViews() {
		for (int i = 0; i < timePlanRuleItems.size(); i++) {
			int position = getRuleIndex(i);
			if (limitTimeFlag[position] == 1) {
				timePlanRuleItems.get(i).setUsed(true);
			} else {
				timePlanRuleItems.get(i).setUsed(false);
			}
		}
		ruleAdapter.setData(timePlanRuleItems);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (timePlanRuleItems.size() <= 0) {
					// With no rules left, pick mode is turned off, which also restores the add row
					// and hides the delete button.
					setPickMode(false);
				}
				refreshView();
			}
		});
		if (reMeasure) {
			reMeasure = false;
			addRuleLayout.setEnabled(true);
		}
	}

}
