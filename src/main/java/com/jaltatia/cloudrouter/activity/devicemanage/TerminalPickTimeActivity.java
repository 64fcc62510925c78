/*
 * Lets the user choose which of the router's time-limit rules apply to one host, then saves that
 * choice. The host arrives as a serialized intent extra. Its limit_time field holds a
 * comma-separated list of "limit_time_<slot>" names, which the adapter's callbacks edit as rows
 * are toggled. Each resume schedules a one-shot timer task that queries the router on the shared
 * single-thread pool. On the UI thread it then stores the rules and the slot-validity table that
 * maps list rows to slot numbers. Save sends the whole host record back on the same pool and
 * closes the screen on success.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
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
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TerminalPickTimeActivity extends TitleBarActivity {

    private RelativeLayout titleLayout;
    private ListView timeListView;
    private Timer refreshTimer;
    private TimeLimitRulePickAdapter adapter;
    private RelativeLayout addRuleLayout;
    private TextView addRuleTextView;
    private ArrayList<TimeLimitRuleItemEntity> timeRules;
    /**
     * True when no load is running; acquireLoadLock and releaseLoadLock flip it under the
     * activity's monitor so timer-triggered loads never overlap.
     */
    private boolean loadIdle = true;
    /**
     * Number of slots in the validity table; it stays zero until the first successful load, so
     * until then slotIndexOf returns -1 and positionOf returns 0.
     */
    private int maxNum = 0;
    /**
     * One entry per router slot; a slot counts as a list row only when its entry is greater than
     * zero.
     */
    private ArrayList<Integer> validInfoList;
    /**
     * Set in onSetupData and cleared by the first initLayout, which is where the add-rule row is
     * enabled after onSetupViews disables it.
     */
    private boolean firstLoad;
    private RouterHostInfoBean hostInfo;
    private View footView;

    /**
     * Callbacks the adapter uses to read and edit hostInfo.limit_time; attached in onResume and
     * detached in onPause.
     */
    private TimeLimitRulePickAdapter.OnRulePickListener timeSlotListener = new TimeLimitRulePickAdapter.OnRulePickListener() {
        @Override
        public void removeItem(int position) {
            // Rebuilds the list without this row's entry. Example: "limit_time_0,limit_time_2"
            // with the row mapping to slot 2 collects "limit_time_0,", and the trailing comma is
            // then cut.
            String temp = "limit_time_" + slotIndexOf(position);
            String[] strList = hostInfo.limit_time.split("\\,");
            String timelimit = "";
            for (int i = 0; i < strList.length; i++) {
                if (!strList[i].equals(temp)) {
                    timelimit += strList[i] + ",";
                }
            }
            if (timelimit.endsWith(",")) {
                timelimit = timelimit.substring(0, timelimit.length() - 1);
            }
            hostInfo.limit_time = timelimit;
        }

        @Override
        public void onPickBound(int position) {
            // No more rules can be added once 15 exist
            if(position >= 15){
                addRuleLayout.setEnabled(false);
                addRuleTextView.setText(R.string.host_settings_ruler_name_full);
            } else {
                addRuleLayout.setEnabled(true);
                addRuleTextView.setText(R.string.host_settings_internet_limit_pick_time_add_rule);
            }
        }

        @Override
        public void onRuleSelected(int position) {
            String temp = "limit_time_" + slotIndexOf(position);
            String orgi;
            // A null or empty list starts over with just this entry; otherwise the entry is
            // appended after a comma.
            if (hostInfo.limit_time == null || hostInfo.limit_time != null && hostInfo.limit_time.equals("")) {
                orgi = temp;
            }else {
                String[] strList = hostInfo.limit_time.split("\\,");
                int length = strList.length;
                // Caps the selection at four entries: with four already present, a toast is shown
                // and limit_time is left unchanged.
                if(length >= 4){
                    ToastUtil.showErrorToast(R.string.internet_time_limit_at_most);
                    return;
                } else {
                    orgi = hostInfo.limit_time + "," + temp;
                }
            }
            hostInfo.limit_time = orgi;
        }

        @Override
        public boolean isRuleSelected(int position) {
            if(hostInfo.limit_time == null || hostInfo.limit_time != null && hostInfo.limit_time.equals("")){
                return false;
            } else {
                String[] strList = hostInfo.limit_time.split("\\,");
                for (int i = 0; i < strList.length; i++) {
                    // Takes the number after the last underscore, e.g. 3 from "limit_time_3", and
                    // maps that slot back to a row through positionOf.
                    int index = strList[i].lastIndexOf("_");
                    if(positionOf(Integer.parseInt(strList[i].substring(index + 1, strList[i].length()))) == position){
                        return true;
                    }
                }
                return false;
            }
        }
    };

    /**
     * Converts a list row to a slot number by counting only valid slots. Example with
     * validInfoList [1,0,1,1] and position 1: slot 0 uses up row 0, slot 1 is skipped, and slot 2
     * is returned. Returns -1 when the row lies past the last valid slot.
     */
    private int slotIndexOf(int position) {
        int rules = position;
        for (int i = 0; i < maxNum; i++) {
            if (validInfoList.get(i) > 0) {
                if (rules == 0) {
                    return i;
                }
                rules--;
            }
        }
        return -1;
    }

    /**
     * Inverse of slotIndexOf: with [1,0,1,1], slot 2 gives row 1. A slot that is invalid or out of
     * range yields the total count of valid slots instead.
     */
    private int positionOf(int slotIndex) {
        int position = 0;
        for (int i = 0; i < maxNum; i++) {
            if (validInfoList.get(i) > 0) {
                if (i == slotIndex) {
                    return position;
                }
                position++;
            }
        }
        return position;
    }

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_terminal_pick_time);
    }

    @Override
    protected void onContentViewReady(View contentView) {
        timeListView = (ListView) findViewById(R.id.activity_terminal_pick_time_lv);
        titleLayout = (RelativeLayout) findViewById(R.id.activity_terminal_pick_time_title_layout);
    }

    @Override
    protected void onSetupData() {
        firstLoad = true;
        hostInfo = (RouterHostInfoBean) this.getIntent().getSerializableExtra("host");
        // The add-rule row lives in a list footer, so its views are looked up in footView rather
        // than in the activity layout.
        footView = LayoutInflater.from(this).inflate(R.layout.footview_manage_time_plan, null);
        timeListView.addFooterView(footView);
        addRuleLayout = (RelativeLayout) footView.findViewById(R.id.activity_manage_time_add_rule_layout);
        addRuleTextView = (TextView) footView.findViewById(R.id.activity_manage_time_add_rule_tv);
        adapter = new TimeLimitRulePickAdapter(context);
        timeListView.setAdapter(adapter);
    }

    @Override
    protected void onSetupViews() {
        setTitle(R.string.host_settings_internet_limit_pick_time);
        showBackButton();
        getRightButton().setText(R.string.title_bar_save);
        // Stays disabled until the first successful load enables it in initLayout.
        addRuleLayout.setEnabled(false);
    }

    @Override
    protected void onSetupEvents() {
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both dialogs are built before the task. The confirm dialog's action is this same
                // runnable, so confirming repeats the whole save.
                final ProcessDialog dialog = ViewUtils.showLoadingDialog(TerminalPickTimeActivity.this.activity, (String) null);
                final SingleInstanceDialog confirm = ViewUtils.createTwoButtonDialog(TerminalPickTimeActivity.this.activity);
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        showDialog(dialog);
                        // Blocking call on the pool thread that sends the full host record,
                        // including the edited limit_time.
                        final int result = RouterSettingsApi.setHostInfo(hostInfo.lmac,
                                hostInfo.blocked, hostInfo.hostname, hostInfo.up_limit, hostInfo.down_limit,
                                hostInfo.limit_time, hostInfo.forbid_domain);
                        dismissDialog(dialog);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A result of 0 closes the screen, -1 offers the retry dialog, and
                                // any other code shows the app's error dialog plus a toast.
                                if (result == 0) {
                                    TerminalPickTimeActivity.this.finish();
                                } else if(result == -1){
                                    confirm.show();
                                } else {
                                    MainApplication.showCustomDialog(TerminalPickTimeActivity.this.activity, result);
                                    ToastUtil.showErrorToast(CommonUtils.getErrorMessage(result));
                                }
                            }
                        });
                    }
                };
                confirm.setConfirmAction(run);
                SingleThreadPool.getExecutor().execute(run);
            }
        });

        addRuleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TerminalPickTimeActivity.this, TimeRuleSettingActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onSetupFinished() {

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
        // The adapter gets no listener while the screen is paused; onResume hands it back.
        adapter.setRuleAdapter(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        adapter.setRuleAdapter(timeSlotListener);

        // Only one timer is pending at a time; the zero delay runs the load at once on the timer's
        // own thread.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTimer.schedule(new LoadTimeRulesTask(), 0);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {

        // Purge drops the cancelled task from the timer's queue before the reference is cleared.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
        super.onStop();
    }

    private class LoadTimeRulesTask extends TimerTask {
        @Override
        public void run() {
            bindViews();
        }
    }

    /**
     * Hands the query to the single-thread pool, then applies the result on the UI thread. The
     * load lock taken here is released at the end of that UI block, so a request arriving while
     * one is in flight is dropped.
     */
    private void bindViews() {
        if (!acquireLoadLock()) {
            return;
        }

        Runnable run = new Runnable() {

            @Override
            public void run() {
                // Avoids the network call when the screen is already closing.
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                final int errorCode = RouterSettingsApi.queryHostsLimitTime();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        if (errorCode == 0) {
                            timeRules = RouterSettingsApi.getHostLimitTimeList(true);
                            // The slot count and the validity list come from the same query on the
                            // router communication object; row-to-slot mapping depends on both.
                            maxNum = MainApplication.getRouterComm().getSlpValidInfo("hosts_info", "limit_time", -1).getMaxNum();
                            validInfoList = MainApplication.getRouterComm().getSlpValidInfo("hosts_info", "limit_time", -1).getValidInfoList();
                            initLayout();
                        } else if (errorCode != -1) {
                            ErrorCodeRsp errorCodeRsp = new ErrorCodeRsp();
                            errorCodeRsp.error_code = errorCode;
                            if (AppUtil.handleRspError(activity, errorCodeRsp)) {
                                return;
                            }
                        }
                        releaseLoadLock();
                    }
                });
            }
        };
        SingleThreadPool.getExecutor().execute(run);
    }

    /**
     * It is called from the UI thread in bindViews, so runOnUiThread runs its block at once. The
     * title row and Save button are shown or enabled only when at least one rule exists.
     */
    private synchronized void initLayout(){
        adapter.setRules(timeRules);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleLayout.setVisibility(timeRules.size() > 0 ? View.VISIBLE : View.GONE);
                getRightButton().setEnabled(timeRules.size() > 0);
                adapter.notifyDataSetChanged();
            }
        });
        if (firstLoad) {
            firstLoad = false;
            addRuleLayout.setEnabled(true);
        }
    }

    /**
     * Test-and-set on loadIdle; only a caller that finds it idle gets true.
     */
    private synchronized boolean acquireLoadLock() {
        if (loadIdle) {
            loadIdle = false;
            return true;
        }
        return false;
    }

    private synchronized void releaseLoadLock() {
        loadIdle = true;
    }
}
