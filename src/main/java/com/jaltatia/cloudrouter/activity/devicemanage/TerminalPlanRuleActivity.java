/*
 * Shows and edits the time-schedule rules of one router client, which arrives as a serialized host
 * bean. A Timer started in onResume calls bindViews repeatedly. bindViews queries the host table
 * on the single-thread executor, then on the UI thread finds the host by MAC, copies its fields
 * and rules into hostInfo and gives the rules to the adapter. refreshIdle, changed only by
 * synchronized methods, keeps two refreshes from overlapping. Long-pressing a rule offers delete
 * through DeleteRuleRunnable, and a successful delete calls bindViews again; tapping a rule or the
 * add button opens the rule setting screen.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.bean.RouterHostInfoBean;
import com.jaltatia.cloudrouter.entity.ErrorCodeRsp;
import com.jaltatia.cloudrouter.entity.RouterPlanRuleEntity;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.AnchoredPopupWindow;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.slpservicejni.RouterEntity.ValidInfoWrapperEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TerminalPlanRuleActivity extends TitleBarActivity {
    private ListView listView;
    RouterHostInfoBean hostInfo;
    private TextView addRuleTips;
    private TextView addRuleButton;
    private LinearLayout noRulesLayout;
    private LinearLayout rulesLayout;
    /**
     * True from onSetupData until the first loadPlanRules. That call then dismisses the startup
     * loading dialog and enables the add button.
     */
    private boolean pendingLoad;
    private AnchoredPopupWindow popupWindow;
    private RouterPlanRuleAdapter adapter;
    private Timer refreshTimer;
    /**
     * True when no bindViews cycle is in flight. It is changed only through tryBeginRefresh and
     * finishRefresh, which the timer thread and the UI thread can both reach.
     */
    private boolean refreshIdle = true;
    /**
     * Slot of this host in the router's host_info table, found by MAC in bindViews. It is used for
     * rule lookups, by the delete worker and by the setting screen.
     */
    int validIndex = 0;
    /**
     * Shown in onSetupViews and kept open until the first loadPlanRules dismisses it.
     */
    private ProcessDialog loadingDialog;

    /**
     * Set on the adapter in onResume and cleared in onPause, so item callbacks reach the activity
     * only while it is resumed.
     */
    private RouterPlanRuleAdapter.ItemActionListener adapterListener = new RouterPlanRuleAdapter.ItemActionListener() {
        @Override
        public void onItemBound(int position) {
            final List<RouterPlanRuleEntity> entities = adapter.getData();
            // Four rules is the cap: at four or more, adding is disabled and the tip is shown,
            // while three rules keep the button enabled.
            if (entities != null && entities.size() >= 4) {
                addRuleButton.setEnabled(false);
                addRuleTips.setVisibility(View.VISIBLE);
            } else {
                addRuleButton.setEnabled(true);
                addRuleTips.setVisibility(View.GONE);
            }
        }

        @Override
        public void onItemLongClick(final View anchor, final int positionX, final int positionY,final int position) {
            // A position of -1 names no rule, so no popup is built.
            if (position == -1) return;
            View popupContentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_delete_item, (ViewGroup) anchor, false);

            View deleteItemView = popupContentView.findViewById(R.id.popup_window_item_delete);
            deleteItemView.setBackground(ViewUtils.createCornerDrawable(4, getResources().getColor(R.color.white)));
            deleteItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    popupWindow.dismiss();
                    // The popup is dismissed first so it is gone before the delete dialogs appear.
                    deleteRule(position);
                }
            });
            // Kept in a field so that the delete click above can dismiss it.
            popupWindow = new AnchoredPopupWindow((TitleBarActivity) context, popupContentView, anchor, positionX, positionY);
        }

        @Override
        public void onItemClick(final int position) {
            Intent intent = new Intent(context, TerminalPlanRuleSettingActivity.class);
            intent.putExtra("host", hostInfo);
            // Passes the list position as the rule to edit, together with the current host bean
            // and host slot.
            intent.putExtra("rule", position);
            intent.putExtra("valid_index", validIndex);
            context.startActivity(intent);
        }
    };


    private void deleteRule(final int position) {
        // DeleteRuleRunnable creates dialogs, so it has to run on the UI thread; called from a
        // click, it runs right away.
        runOnUiThread(new DeleteRuleRunnable(this,position));
    }

    /**
     * Rebuilds hostInfo.plan_rule for host slot validIndex from the router's plan_rule table. It
     * is called on the UI thread from bindViews once the matching host is found.
     */
    private void loadPlanRules(int validIndex) {
        this.validIndex = validIndex;
        ValidInfoWrapperEntity validRuleWrapper = routerComm.getSlpValidInfo("hosts_info",
                "plan_rule", validIndex);
        // The valid flags are indexed by slot and read up to maxNum entries.
        ArrayList<Integer> ruleValidList = validRuleWrapper.getValidInfoList();
        int maxRuleNum = validRuleWrapper.getMaxNum();
        int aliasIdx;
        if (hostInfo.plan_rule != null) {
            // The existing list is reused when there is one; either way it ends up holding only
            // this load's rules.
            hostInfo.plan_rule.clear();
        } else {
            hostInfo.plan_rule = new ArrayList<>();
        }
        // Only slots with a positive flag are kept, so flags [1,0,1] make slots 0 and 2 into list
        // entries 0 and 1. Because of this, deletes map the position back to a slot.
        for (int i=0;i<maxRuleNum;i++) {
            if (ruleValidList.get(i) > 0) {
                aliasIdx = i;
                RouterPlanRuleEntity alias = new RouterPlanRuleEntity();
                alias.start_time = routerComm.getSlpStringValueAt("hosts_info",
                        "plan_rule", "start_time", validIndex, aliasIdx)
                .getStringValue();
                alias.end_time = routerComm.getSlpStringValueAt("hosts_info",
                        "plan_rule", "end_time", validIndex, aliasIdx)
                    .getStringValue();
                alias.mon = routerComm.getSlpIntValueAt("hosts_info",
                        "plan_rule", "mon", validIndex, aliasIdx)
                        .getIntValue();
                alias.tue = routerComm.getSlpIntValueAt("hosts_info",
                        "plan_rule", "tue", validIndex, aliasIdx)
                        .getIntValue();
                alias.wed = routerComm.getSlpIntValueAt("hosts_info",
                        "plan_rule", "wed", validIndex, aliasIdx)
                        .getIntValue();
                alias.thu = routerComm.getSlpIntValueAt("hosts_info",
                        "plan_rule", "thu", validIndex, aliasIdx)
                        .getIntValue();
                alias.fri = routerComm.getSlpIntValueAt("hosts_info",
                        "plan_rule", "fri", validIndex, aliasIdx)
                        .getIntValue();
                alias.sat = routerComm.getSlpIntValueAt("hosts_info",
                        "plan_rule", "sat", validIndex, aliasIdx)
                        .getIntValue();
                alias.sun = routerComm.getSlpIntValueAt("hosts_info",
                        "plan_rule", "sun", validIndex, aliasIdx)
                        .getIntValue();
                alias.name = routerComm.getSlpStringValueAt("hosts_info",
                        "plan_rule", "name", validIndex, aliasIdx)
                        .getStringValue();
                hostInfo.plan_rule.add(alias);
            }
        }
        // Only the first load ends the startup state; a finishing activity leaves the dialog alone
        // and pendingLoad unchanged.
        if (pendingLoad) {
            if (isFinishing()) {
                return;
            }
            loadingDialog.dismiss();
            pendingLoad = false;
            addRuleButton.setEnabled(true);
        }
    }
    /**
     * Runs on the Timer's own thread; bindViews only hands work to the executor, so no view is
     * touched here.
     */
    private class RefreshTask extends TimerTask {
        @Override
        public void run() {
            bindViews();
        }
    }

    /**
     * Gives the adapter the rule list, then toggles the empty view and redraws on the UI thread.
     * It does nothing while no rule list exists yet.
     */
    private synchronized void initLayout() {
        if (hostInfo.plan_rule != null) {
            adapter.setData(hostInfo.plan_rule);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateEmptyView();
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Called on each timer tick and after a successful delete. A call made while a refresh is
     * still in flight is dropped, not queued.
     */
    final void bindViews() {
        if (!tryBeginRefresh()) {
            return;
        }
        Runnable thread = new Runnable() {
            @Override
            public void run() {
                // The router query runs on the executor; reading the results and updating views
                // happen in the posted UI-thread block.
                final int result = RouterSettingsApi.queryHostInfo();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            ValidInfoWrapperEntity validInfoWrapper = routerComm.getSlpValidInfo("hosts_info",
                                    "host_info", -1);
                            int maxHostsNum = validInfoWrapper.getMaxNum();
                            ArrayList<Integer> hostsValidList = validInfoWrapper.getValidInfoList();
                            boolean matchHost = false;
                            // Walks the valid host slots and formats each slot's long MAC value
                            // for a case-insensitive match with hostInfo.mac. The matching slot's
                            // fields are copied, and loadPlanRules makes it validIndex.
                            for (int i=0;i<maxHostsNum;i++) {
                                if (hostsValidList.get(i) > 0) {
                                    String currentMacAddress = AppUtil.formatMacAddress(routerComm.getSlpLongValueAt(
                                            "hosts_info",
                                            "host_info",
                                            "mac",
                                            i, 0)
                                            .getLongValue());
                                    if (CommonUtils.equalsIgnoreCase(currentMacAddress, hostInfo.mac)) {
                                        matchHost = true;
                                        hostInfo.hostname = routerComm.getSlpStringValueAt(
                                                "hosts_info",
                                                "host_info",
                                                "hostname",
                                                i, 0)
                                                .getStringValue();
                                        hostInfo.blocked = routerComm.getSlpIntValueAt(
                                                "hosts_info",
                                                "host_info",
                                                "blocked",
                                                i, 0)
                                                .getIntValue();
                                        hostInfo.down_limit = routerComm.getSlpIntValueAt(
                                                "hosts_info",
                                                "host_info",
                                                "down_limit",
                                                i, 0)
                                                .getIntValue();
                                        hostInfo.up_limit = routerComm.getSlpIntValueAt(
                                                "hosts_info",
                                                "host_info",
                                                "up_limit",
                                                i, 0)
                                                .getIntValue();
                                        loadPlanRules(i);
                                    }
                                }
                                // Stops at the first match; with no match, hostInfo keeps its
                                // earlier fields and rules, and initLayout still shows them.
                                if (matchHost) {
                                    break;
                                }
                            }
                            initLayout();
                        } else if (result != -1) {
                            ErrorCodeRsp errorCodeRsp = new ErrorCodeRsp();
                            errorCodeRsp.error_code = result;
                            if (AppUtil.handleRspError(TerminalPlanRuleActivity.this, errorCodeRsp)) {
                                return;
                            }
                        }
                        // Clears the in-flight flag so the next tick or the next delete can
                        // refresh.
                        finishRefresh();
                    }
                });
            }
        };
        SingleThreadPool.getExecutor().execute(thread);
    }

    /**
     * The check and the set happen under one lock, so the timer and UI threads can't both begin a
     * refresh.
     */
    private synchronized boolean tryBeginRefresh() {
        if (refreshIdle) {
            refreshIdle = false;
            return true;
        } else {
            return false;
        }
    }

    private synchronized void finishRefresh() {
        refreshIdle = true;
    }

    private void updateEmptyView() {
        // The rules layout shows only when the adapter holds at least one rule; a null adapter or
        // null data counts as empty.
        if (adapter != null && adapter.getData() != null && adapter.getData().size() > 0) {
            noRulesLayout.setVisibility(View.GONE);
            rulesLayout.setVisibility(View.VISIBLE);
        } else {
            noRulesLayout.setVisibility(View.VISIBLE);
            rulesLayout.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onContentViewReady(View contentView) {
        //findViewById
        listView = (ListView) findViewById(R.id.lv_internet_limit_rulers);
        addRuleButton = (TextView) findViewById(R.id.internet_limit_add_ruler_tv);
        addRuleTips = (TextView) findViewById(R.id.internet_limit_add_ruler_tips_tv);
        noRulesLayout = (LinearLayout) findViewById(R.id.internet_limit_none_layout);
        rulesLayout = (LinearLayout) findViewById(R.id.internet_limit_layout);
    }

    /**
     * Opens the setting screen with no rule extra, unlike onItemClick, and it relies on plan_rule
     * having been set by an earlier load.
     */
    public void jumpAction(View view) {
        // Same cap of four as onItemBound. A toast is shown here instead of opening the setting
        // screen.
        if (hostInfo.plan_rule.size() >= 4) {
            ToastUtil.showToast(R.string.host_settings_internet_limit_max);
            return;
        }
        Intent intent = new Intent(context, TerminalPlanRuleSettingActivity.class);
        intent.putExtra("host", hostInfo);
        intent.putExtra("valid_index", validIndex);
        context.startActivity(intent);
    }


    @Override
    protected void onSetupFinished() {
    }

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_host_internet_limit);
    }

    @Override
    protected void onSetupData() {
        Intent intent = getIntent();
        // This bean is updated in place by every refresh and passed on to the setting screen.
        hostInfo = (RouterHostInfoBean) intent.getSerializableExtra("host");
        adapter = new RouterPlanRuleAdapter(context);
        listView.setAdapter(adapter);
        // Marks the first loadPlanRules as the one that ends the startup loading state.
        pendingLoad = true;
    }

    @Override
    protected void onDestroy() {
        // onPause, onStop and onDestroy all cancel the timer and null it, and null is what
        // onResume checks before starting a new one.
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
        // Clears the listener so clicks and long presses are ignored while paused.
        adapter.setItemListener(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            // First refresh runs at once (delay 0), then again every getRefreshInterval
            // milliseconds.
            refreshTimer.schedule(new RefreshTask(), 0, AppUtil.getRefreshInterval());
        }
        adapter.setItemListener(adapterListener);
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

    @Override
    protected void onSetupEvents() {
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onSetupViews() {
        // set activity's title
        setTitle(R.string.host_settings_internet_limit);
        // add back button
        showBackButton();
        hideRightButton();
        // Stays open until pendingLoad lets the first loadPlanRules dismiss it.
        loadingDialog = ViewUtils.showLoadingDialog(activity,null);
        loadingDialog.show();
        // With no rules loaded yet, this shows the no-rules layout.
        updateEmptyView();
    }
}
