/*
 * Shows router log entries in a list under a pull-to-refresh view and switches among four
 * exclusive states: empty, loading, error and list. Each resume starts a refresh task on the
 * shared cached thread pool. A local-load task is also available and runs on the same pool.
 * processLogMessages turns event attributes into LogItems keyed by a Date and skips ids already
 * shown, tracked in msgIdSet. Times come from absolute timestamps, or from router uptime relative
 * to uptimeBase when useUptime is set.
 */
package com.jaltatia.cloudrouter.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.entity.CloudEventAttribute;
import com.jaltatia.cloudrouter.entity.LogItem;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.widget.PullRefreshView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class RouterLogActivity extends BaseActivity2 {

    Handler handler = new LogHandler(this);

    private ListView logList;
    private View noLogView;
    private View errorView;
    private View loadingView;

    PullRefreshView refreshView;

    /**
     * Holds ids already added to the adapter. It is created in readArguments, so
     * processLogMessages must not run before that.
     */
    HashSet<String> msgIdSet;

    private com.jaltatia.cloudrouter.activity.adapter.LogListAdapter logAdapter;

    // when set, log times are derived from the router uptime held in uptimeBase (seconds)
    boolean useUptime = false;
    long uptimeBase = 0;

    /**
     * Ids with the "3_" prefix carry a time counted in router uptime seconds instead of a
     * wall-clock timestamp.
     */
    private boolean isUptimeMessage(String msgId) {
        return msgId != null && msgId.startsWith("3_");
    }

    /**
     * Returns wall-clock milliseconds as a decimal string: now minus the entry's age, which is
     * uptimeBase minus the log uptime. Example: uptimeBase 1000 and time "400" give now − 600000
     * ms. A non-numeric time throws NumberFormatException.
     */
    private String formatUptimeTime(String time) {
        long logUptime = Long.parseLong(time) * 1000;
        long t =  System.currentTimeMillis() - (uptimeBase * 1000 - logUptime);
        return "" + t;
    }

    /**
     * A string of up to ten digits is taken as seconds and multiplied by 1000; longer strings are
     * already milliseconds. Example: "1234567890" becomes 1234567890000, while a 13-digit value is
     * used unchanged. Uptime ids are always scaled.
     */
    private Date parseLogTime(String msgId, String time) {
        long logTime = Long.parseLong(time);
        if (isUptimeMessage(msgId)) {
            logTime = logTime * 1000;
        } else if (time.length() <= 10) {
            logTime = logTime * 1000;
        }
        return new Date(logTime);
    }

    /**
     * The uptime string is parsed before the branch, so a non-numeric runtime throws even for
     * non-uptime ids. Uptime ids are placed relative to now, as in formatUptimeTime. Other ids use
     * the absolute time with the same seconds/milliseconds rule as parseLogTime.
     */
    private Date parseUptimeLogTime(String msgId, String uptime, String time) {
        long logUptime = Long.parseLong(uptime);
        long logTime = 0;
        if (isUptimeMessage(msgId)) {
            logTime = System.currentTimeMillis() - (uptimeBase * 1000 - logUptime * 1000);
        } else {
            logTime = Long.parseLong(time);
            if (time.length() <= 10) {
                logTime = logTime * 1000;
            }
        }
        return new Date(logTime);
    }

    private void processLogMessages(ArrayList<CloudEventAttribute> msgBeans) {
        LogItem logItem;
        Date date;
        LogUtil.debugWithTag(TPRouterStatusActivity.class.getName(), "processLogMsg all push msg");
        for (CloudEventAttribute bean : msgBeans) {
            // Ids seen in earlier batches, or earlier in this batch, are skipped, so a repeated
            // push does not add a second row.
            if (msgIdSet.contains(bean.msgId)) {
                LogUtil.debugWithTag(TPRouterStatusActivity.class.getName(), "processLogMsg id duplicated");
                continue;
            }

            // Entries with a nonzero retainedMessageBar are skipped and their ids are not
            // recorded.
            if (bean.retainedMessageBar == 0) {
                String content = bean.content;
                LogUtil.debugWithTag(TPRouterStatusActivity.class.getName(), "msg content byte array " + bean.content.getBytes());
                // The LogItem time string is always in milliseconds. Uptime ids get the value from
                // formatUptimeTime; times of up to ten digits get "000" appended, e.g.
                // "1234567890" becomes "1234567890000".
                if (useUptime) {
                    date = parseUptimeLogTime(bean.msgId, bean.runtime, bean.time);
                    logItem = new LogItem(content,
                            isUptimeMessage(bean.msgId) ? formatUptimeTime(bean.runtime) :
                                    bean.time.length() <= 10 ? (bean.time + "000") : bean.time);
                    logAdapter.addLog(date, logItem);
                } else if (bean.time != null && !bean.time.equals("0")) {
                    date = parseLogTime(bean.msgId, bean.time);
                    logItem = new LogItem(content,
                            isUptimeMessage(bean.msgId) ? (bean.time + "000") :
                                    bean.time.length() <= 10 ? (bean.time + "000") : bean.time);
                    logAdapter.addLog(date, logItem);
                }

                // The id is recorded only when the entry was actually added. A dropped entry can
                // therefore still be added later from a copy with a valid time.
                if (useUptime || (bean.time != null && !bean.time.equals("0"))) {
                    msgIdSet.add(bean.msgId);
                }
            }
        }
    }

    final void showEmptyState() {
        refreshView.setEnabled(true);
        noLogView.setVisibility(View.VISIBLE);
        logList.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * Pull-to-refresh is disabled only in this state. The progress image's drawable must be an
     * AnimationDrawable, or the cast throws.
     */
    private void showLoading() {
        refreshView.setEnabled(false);
        noLogView.setVisibility(View.GONE);
        logList.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);

        ImageView image = (ImageView) findViewById(R.id.router_refresh_log_progress_image);
        AnimationDrawable ad = (AnimationDrawable) image.getDrawable();
        ad.start();
    }

    final void showError() {
        refreshView.setEnabled(true);
        noLogView.setVisibility(View.GONE);
        logList.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    final void showLogList() {
        refreshView.setEnabled(true);
        noLogView.setVisibility(View.GONE);
        logList.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * Reading locally stored logs runs on the thread pool, not on the UI thread.
     */
    final void loadLocalLogs() {
        LoadLocalLogTask task = new LoadLocalLogTask(this);
        CachedThreadPool.getExecutor().execute(task);
    }

    /**
     * The loading view replaces the screen only when the list is not shown, so a refresh of a
     * visible list keeps the list on screen.
     */
    final void refreshLogs() {
        if (logList.getVisibility() != View.VISIBLE) {
            showLoading();
        }
        RefreshLogTask task = new RefreshLogTask(this);
        CachedThreadPool.getExecutor().execute(task);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override protected void bindLayout() {
        setContentLayout(R.layout.activity_router_log);
        setTitle(R.string.router_log_title);
        showLeftButton();
        getLeftButton().setOnClickListener(new LogBackClickListener(this));
    }

    /**
     * The adapter and views are assigned here, and processLogMessages and the four show methods
     * dereference them.
     */
    @Override protected void initData() {
        super.initData();
        logAdapter = new com.jaltatia.cloudrouter.activity.adapter.LogListAdapter(this);
        logList = (ListView) findViewById(R.id.router_log_list);
        logList.setAdapter(logAdapter);
        refreshView = (PullRefreshView) findViewById(R.id.router_refresh_log);
        noLogView = findViewById(R.id.router_no_log);
        errorView = findViewById(R.id.router_get_log_error);
        loadingView = findViewById(R.id.router_log_refresh);
    }

    @Override protected void bindListeners() {
        super.bindListeners();
        refreshView.setRefreshListener(new LogRefreshListener(this));
        noLogView.setOnClickListener(new NoLogClickListener(this));
    }

    @Override protected void readArguments() {
        super.readArguments();
        msgIdSet = new HashSet<String>();
    }

    /**
     * This runs on every resume, including the first start, so the logs are fetched again each
     * time the screen returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshLogs();
    }
}
