/*
 * Shows one host's internet time-limit rules and polls the router on a Timer while the screen is
 * resumed. Each poll in bindViews is gated by requestIdle, so only one query is outstanding at a
 * time. The query runs on the single-thread executor; on the UI thread it then refreshes hostInfo
 * by MAC, rebinds the adapter and releases the gate. A long press on a rule opens a delete popup,
 * which rebuilds the comma-separated limit_time without that entry and hands it to DeleteRuleTask.
 * The add button is limited to four rules.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.content.Context;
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
import com.jaltatia.cloudrouter.entity.TimeLimitRuleItemEntity;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.AnchoredPopupWindow;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TerminalTimeLimitActivity extends TitleBarActivity {
    private Context context2;
    private ListView listView;
    private TextView addRuleButton;
    private TextView addRuleTipsView;
    private LinearLayout noRulesLayout;
    private LinearLayout rulesLayout;

    /**
     * This is non-null only between onResume and the next onPause, onStop or onDestroy. Each of
     * those cancels and clears it, so onResume can schedule a fresh one.
     */
    private Timer refreshTimer = null;
    private TimeLimitRuleAdapter2 adapter;
    RouterHostInfoBean hostInfo;

    private ArrayList<TimeLimitRuleItemEntity> timeLimitRules;

    private AnchoredPopupWindow popupWindow;
    /**
     * True while no host query is in flight. It changes only through the synchronized pair
     * tryStartRequest and releaseRequest.
     */
    private boolean requestIdle = true;

    /**
     * Set in onSetupData, so the first initLayout enables the add button that onSetupViews leaves
     * disabled.
     */
    private boolean pendingEnable;

    /**
     * This listener is attached in onResume and detached in onPause, so popups only appear while
     * the screen is active.
     */
    private TimeLimitRuleAdapter2.OnRuleLongClickListener itemListener = new TimeLimitRuleAdapter2.OnRuleLongClickListener() {
        @Override
        public void onRuleLongPress(View anchor, int x, int y, final int position) {
            // A position of -1 means no rule row was pressed, so no popup opens.
            if (position == -1) {
                return;
            }
            View view = LayoutInflater.from(context2).inflate(R.layout.popupwindow_delete_item, (ViewGroup) anchor, false);
            View deleteItemView = view.findViewById(R.id.popup_window_item_delete);
            deleteItemView.setBackground(ViewUtils.createCornerDrawable(4, getResources().getColor(R.color.white)));
            deleteItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    deleteRule(position);
                }
            });
            popupWindow = new AnchoredPopupWindow((TitleBarActivity)context2, view, anchor, x, y);
        }
        @Override
        public void onRuleBound(int boundSize) {
            // Four or more rules disable adding and show the tip. This is the same limit that
            // jumpAction and initLayout check against limit_time.
            if (adapter.getRules() != null && adapter.getRules().size() >= 4) {
                addRuleButton.setEnabled(false);
                addRuleTipsView.setVisibility(View.VISIBLE);
            } else {
                addRuleButton.setEnabled(true);
                addRuleTipsView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The position is used as an index into the comma-split limit_time. For example, "a,b,c" with
     * position 1 builds "a,c," and then trims it to "a,c". Deleting the only entry yields "", and
     * an out-of-range position removes nothing.
     */
    private void deleteRule(int position) {
        String[] limitTimeStr = hostInfo.limit_time.split("\\,");
        String deleteStr = "";
        for (int i = 0; i < limitTimeStr.length; i++) {
            if (i != position) {
                deleteStr = deleteStr + limitTimeStr[i] + ",";
            }
        }
        if (deleteStr.endsWith(",")) {
            deleteStr = deleteStr.substring(0, deleteStr.length() - 1);
        }
        final String limitTime = deleteStr;
        // Posted to the UI thread because DeleteRuleTask creates dialogs before it hands work to
        // the executor.
        runOnUiThread(new DeleteRuleTask(this, limitTime));
    }

    /**
     * This is called from the UI-thread callback in bindViews. There, runOnUiThread runs the block
     * immediately instead of queuing it.
     */
    private synchronized void initLayout() {
        adapter.setSelectedRules(hostInfo.limit_time, timeLimitRules);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateEmptyView();
                adapter.notifyDataSetChanged();
            }
        });
        if (pendingEnable) {
            addRuleButton.setEnabled(true);
            pendingEnable = false;
        }
        // An empty or missing limit_time counts as zero rules. The button is re-enabled here but
        // never disabled; onRuleBound handles the disabling.
        if (hostInfo.limit_time == null || hostInfo.limit_time.equals("") || hostInfo.limit_time.split("\\,").length < 4) {
            addRuleButton.setEnabled(true);
        }
    }

    /**
     * 数据加载，数据绑定
     */
    final void bindViews() {
        // The poll is skipped while a previous query has not yet reached releaseRequest.
        if (!tryStartRequest()) {
            return;
        }
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                // The activity is checked on both threads because the timer keeps firing while the
                // activity may be finishing.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // This blocking query runs on the executor thread. A result of 0 loads data, -1
                // only releases the gate, and other codes go through AppUtil.handleRspError.
                final int infoCode = RouterSettingsApi.queryHostLimitTimeInfo();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        switch (infoCode) {
                            case 0:
                                ArrayList<RouterHostInfoBean> hosts = RouterSettingsApi.getRouterHostInfoList();
                                // timeLimitRules is assigned only here, so it stays null until the
                                // first successful query.
                                timeLimitRules = RouterSettingsApi.getHostLimitTimeList(true);
                                boolean isFound = false;
                                // The current host is matched by MAC, ignoring case, and the loop
                                // stops at the first match. If no host matches, hostInfo keeps its
                                // previous object.
                                for (int i = 0; i < hosts.size(); i++) {
                                    RouterHostInfoBean host = hosts.get(i);
                                    if (CommonUtils.equalsIgnoreCase(host.mac, TerminalTimeLimitActivity.this.hostInfo.mac)) {
                                        TerminalTimeLimitActivity.this.hostInfo = host;
                                        isFound = true;
                                    }
                                    if (isFound) {
                                        break;
                                    }
                                }
                                TerminalTimeLimitActivity.this.initLayout();
                                break;
                            case -1:
                                break;
                            default:
                                ErrorCodeRsp errorCodeRsp = new ErrorCodeRsp();
                                errorCodeRsp.error_code = infoCode;
                                if (AppUtil.handleRspError(TerminalTimeLimitActivity.this, errorCodeRsp)) {
                                    // This return skips releaseRequest, so requestIdle stays false
                                    // and later polls return early at tryStartRequest.
                                    return;
                                }
                                break;
                        }
                        releaseRequest();
                    }
                });
            }
        };
        SingleThreadPool.getExecutor().execute(r);
    }

    private synchronized boolean tryStartRequest() {
        if (requestIdle) {
            requestIdle = false;
            return true;
        }
        return false;
    }

    private synchronized void releaseRequest() {
        requestIdle = true;
    }

    private class RefreshTimerTask extends TimerTask {
        @Override
        public void run() {
            bindViews();
        }
    }

    private void updateEmptyView() {
        // A null adapter, a null rule list or an empty rule list all show the empty layout.
        if (adapter == null || adapter.getRules() == null || adapter.getRules().size() <= 0) {
            noRulesLayout.setVisibility(View.VISIBLE);
            rulesLayout.setVisibility(View.GONE);
        } else {
            noRulesLayout.setVisibility(View.GONE);
            rulesLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onContentViewReady(View headerview) {
        listView = (ListView) findViewById(R.id.lv_internet_limit_rulers);
        addRuleButton = (TextView) findViewById(R.id.internet_limit_add_ruler_tv);
        addRuleTipsView = (TextView) findViewById(R.id.internet_limit_add_ruler_tips_tv);
        noRulesLayout = (LinearLayout) findViewById(R.id.internet_limit_none_layout);
        rulesLayout = (LinearLayout) findViewById(R.id.internet_limit_layout);
    }

    public void jumpAction(View v) {
        // With four or more entries the user only gets a toast. Otherwise the next screen depends
        // on whether any time rules exist, which reads timeLimitRules as loaded by bindViews.
        if (hostInfo.limit_time != null && !hostInfo.limit_time.equals("")) {
            if (hostInfo.limit_time.split("\\,").length >= 4) {
                ToastUtil.showToast(R.string.host_settings_internet_limit_max);
                return;
            }
        }
        Intent intent;
        if (timeLimitRules.size() > 0) {
            intent = new Intent(context2, TerminalPickTimeActivity.class);
        } else {
            intent = new Intent(context2, TimeRuleSettingActivity.class);
        }
        // The whole host bean is passed under the same "host" key that onSetupData reads.
        intent.putExtra("host", hostInfo);
        context2.startActivity(intent);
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
        // The host is read from the launching intent's "host" extra. It is later replaced with the
        // router's fresh copy when a MAC matches.
        context2 = this;
        Intent intent = getIntent();
        hostInfo = (RouterHostInfoBean)intent.getSerializableExtra("host");
        adapter = new TimeLimitRuleAdapter2(context2);
        listView.setAdapter(adapter);
        pendingEnable = true;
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
        // Clearing the listener stops long presses from opening popups while the screen is paused.
        adapter.setListener(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        adapter.setListener(itemListener);
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            // The first poll runs at once with a delay of 0, then repeats every refresh interval.
            // The Timer thread only calls bindViews, which hands the query off to the executor
            // itself.
            refreshTimer.schedule(new RefreshTimerTask(), 0, AppUtil.getRefreshInterval());
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            // purge drops the cancelled task from the Timer's queue before the reference is
            // cleared.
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
        getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TerminalTimeLimitActivity.this, RuleItemsTimeActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onSetupViews() {
        setTitle(R.string.host_settings_internet_limit);
        showBackButton();
        getRightButton().setText(getString(R.string.common_manager));
        // The add button stays disabled until initLayout runs after the first successful query.
        addRuleButton.setEnabled(false);
        updateEmptyView();
    }

}
