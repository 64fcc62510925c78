/*
 * Shows the router's pushed log messages in a pull-to-refresh list and can export them to a text
 * file. Resume, pull-to-refresh, the refresh icon and a tap on the no-log view all call bindViews.
 * bindViews first queries router uptime on SingleThreadPool, then starts initLayout on the UI
 * thread. initLayout reads the messages and posts them after 500 ms to messageHandler, which
 * passes them to processLogMsgs and switches the visible state. LogExportTask writes the adapter's
 * groups to a file while driving a progress button.
 */
package com.jaltatia.cloudrouter.activity.statussection;

import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.adapter.ExtraItemDelegate;
import com.jaltatia.cloudrouter.adapter.SystemLogAdapter;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.entity.CloudEventAttribute;
import com.jaltatia.cloudrouter.entity.LogItemGroup;
import com.jaltatia.cloudrouter.entity.LogItemMsg;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.ProgressButton;
import com.jaltatia.cloudrouter.widget.PullRefreshView;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class RouterLogActivity extends TitleBarActivity implements View.OnClickListener {
    private static final String TAG = RouterLogActivity.class.getSimpleName();
    private PullRefreshView refreshLayout;
    private View noLogView;
    private View errorView;
    private View loadingView;
    private RecyclerView logRecyclerView;
    private SystemLogAdapter logAdapter;
    private ProgressButton downloadProgressButton;
    private ImageView downloadIv;
    private ImageView deleteIv;
    private ImageView refreshIv;
    /**
     * Ids of messages already added to the adapter. The set is created in onSetupData and never
     * cleared here, so it persists across refreshes and also tells initLayout whether anything has
     * been shown.
     */
    private HashSet<String> receivedMsgIds;
    /**
     * Set by bindViews from the runtime query. When it is true, the dates of runtime messages come
     * from their runtime offset and uptime rather than from their time field.
     */
    private boolean useRuntime = false;
    /**
     * Router uptime in seconds, read together with useRuntime; it is only meaningful while
     * useRuntime is true.
     */
    private long uptimeSeconds = 0L;


    /**
     * Treats time as seconds when the id marks a runtime message or the string has at most 10
     * digits, and as milliseconds otherwise. For example, "1700000000" becomes 1700000000000 ms,
     * while a 13-digit value is used as is. A non-numeric string throws NumberFormatException.
     */
    private Date parseDate(String msgId, String time) {
        long timeLong =  Long.parseLong(time);
        if (isRuntimeMsgId(msgId) || time.length() <= 10) {
            timeLong  = timeLong * 1000;
        }
        return new Date(timeLong);
    }

    /**
     * For runtime messages the date is rebuilt from uptime: with uptimeSeconds 3600 and runtime
     * 3000, the event is placed 600 000 ms before now. runtime is parsed first for every message,
     * so it must be numeric even when the time field is the one used.
     */
    private Date parseDateWithUptime(String msgId, String runtime, String time) {
        long runtimeLong = Long.parseLong(runtime);
        long timeLong;
        if (isRuntimeMsgId(msgId)) {
            timeLong = System.currentTimeMillis() - (uptimeSeconds * 1000 - runtimeLong * 1000);
        } else {
            timeLong = Long.parseLong(time);
            if (time.length() <= 10) {
                timeLong = timeLong * 1000;
            }
        }
        return new Date(timeLong);
    }

    /**
     * what 1 ends the pull-to-refresh spinner. what 2 carries the event list built in initLayout:
     * a null or empty list shows the state with the no-log view, and anything else is added to the
     * adapter and the list is shown.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    refreshLayout.stopRefresh();
                    break;
                case 2:
                    if (msg.obj == null || ((ArrayList) msg.obj).size() == 0) {
                        showErrorState();
                    } else {
                        processLogMsgs((ArrayList<CloudEventAttribute>) msg.obj);
                        showLogState();
                    }
                default:
            }
        }
    };

    /**
     * Adds each new entry to the adapter and refreshes the list once, after the loop.
     */
    private void processLogMsgs(ArrayList<CloudEventAttribute> receivedLogs) {
        LogUtil.debugWithTag(TAG, "processLogMsg all push msg");
        for (CloudEventAttribute msg : receivedLogs) {
            // Skipping known ids means a refresh only adds messages not seen before.
            if (receivedMsgIds.contains(msg.msgId)) {
                LogUtil.debugWithTag(TAG, "processLogMsg id duplicated");
                continue;
            }
            // Only entries with retainedMessageBar 0 are shown; all others are dropped without
            // their id being recorded.
            if (msg.retainedMessageBar == 0) {
                String content = msg.content;
                LogUtil.debugWithTag(TAG, "msg content byte array " + msg.content.getBytes());
                if (!useRuntime) {
                    // Without runtime data, an entry whose time is null or "0" has no usable date
                    // and is skipped. Its id stays unrecorded, so a later refresh can still add
                    // it.
                    if (msg.time != null && !msg.time.equals("0")) {
                        Date date = parseDate(msg.msgId, msg.time);
                        String time;
                        // The third LogItemMsg argument is a millisecond timestamp as a string.
                        // Appending "000" multiplies a seconds value by 1000 without parsing,
                        // matching the scaling done in parseDate.
                        if (isRuntimeMsgId(msg.msgId)) {
                            time = msg.time + "000";
                        } else {
                            if (msg.time.length() > 10) {
                                time = msg.time;
                            } else {
                                time = msg.time + "000";
                            }
                        }

                        logAdapter.addMessage(new LogItemMsg(date, content, time));
                    }
                } else {
                    // In runtime mode every entry is added, and entries whose id starts with "3_"
                    // get their date from the runtime offset.
                    Date date = parseDateWithUptime(msg.msgId, msg.runtime, msg.time);
                    String time;
                    if (isRuntimeMsgId(msg.msgId)) {
                        // formatRuntime repeats the uptime arithmetic and returns the millisecond
                        // value as a decimal string.
                        time = formatRuntime(msg.runtime);
                    } else {
                        if (msg.time.length() > 10) {
                            time = msg.time;
                        } else {
                            time = msg.time + "000";
                        }
                    }
                    logAdapter.addMessage(new LogItemMsg(date, content, time));
                }
                // The id is recorded under the same condition that added the entry, which keeps
                // the set and the adapter contents in step.
                if (useRuntime || (msg.time != null && !msg.time.equals("0"))) {
                    receivedMsgIds.add(msg.msgId);
                }

            }

        }
        logAdapter.notifyDataSetChanged();
    }


    /**
     * Example: uptimeSeconds 100 and runtime "40" give the current time minus 60 000 ms, returned
     * as text.
     */
    private String formatRuntime(String runtime) {
        long time = Long.parseLong(runtime)*1000;
        return System.currentTimeMillis() - (uptimeSeconds * 1000 - time) + "";
    }

    /**
     * Ids beginning with "3_" mark messages timed by router runtime; a null id counts as not
     * runtime.
     */
    private boolean isRuntimeMsgId(String msgId) {
        if (msgId != null && msgId.startsWith("3_")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs the message query on SingleThreadPool, then reads and handles the results on the UI
     * thread.
     */
    private void initLayout() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final int result = RouterSettingsApi.queryAllPushMsg();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            // A successful query clears the stored new-message flag.
                            PreferenceHelper.setHasNewMessage(false);
                            ArrayList<CloudEventAttribute> receivedLogs = new ArrayList<>();
                            // Slots 0 to maxNum-1 are read, and only slots whose validList entry
                            // is positive are kept, so validList must hold at least maxNum
                            // entries.
                            ArrayList<Integer> validList = MainApplication.getRouterComm().getSlpValidInfo("system", "all_push_msg", -1).getValidInfoList();
                            int maxNum = MainApplication.getRouterComm().getSlpValidInfo("system", "all_push_msg", -1).getMaxNum();
                            // With no slots, message 2 is sent without an object, which the
                            // handler shows as the empty state.
                            if (maxNum == 0) {
                                messageHandler.sendEmptyMessageDelayed(2, 500);

                            } else {
                                Message msg = Message.obtain();
                                for (int i = 0; i < maxNum; i++) {
                                    if (validList.get(i) > 0) {
                                        CloudEventAttribute event = new CloudEventAttribute();
                                        event.content = MainApplication.getRouterComm().getSlpStringValueAt("system", "attribute", "content", i, 0).getStringValue();
                                        event.time = MainApplication.getRouterComm().getSlpIntValueAt("system", "attribute", "time", i, 0).getIntValue() + "";
                                        event.retainedMessageBar = MainApplication.getRouterComm().getSlpIntValueAt("system", "attribute", "retainedMessageBar", i, 0).getIntValue();
                                        if (useRuntime) {
                                            // runtime is fetched only in runtime mode. In the
                                            // other mode it stays unset, and processLogMsgs then
                                            // takes the path that never parses it.
                                            event.runtime = MainApplication.getRouterComm().getSlpIntValueAt("system", "attribute", "runtime", i, 0).getIntValue() + "";
                                        }
                                        event.time = MainApplication.getRouterComm().getSlpIntValueAt("system", "attribute", "time", i, 0).getIntValue() + "";
                                        event.msgId = MainApplication.getRouterComm().getSlpStringValueAt("system", "attribute", "msgId", i, 0).getStringValue();
                                        receivedLogs.add(event);
                                    }
                                }
                                msg.obj = receivedLogs;
                                msg.what = 2;
                                messageHandler.sendMessageDelayed(msg, 500);
                            }

                        } else if (result == -1) {
                            // A failed query shows the error view only when nothing has been
                            // shown yet; otherwise the existing entries are shown again.
                            if (receivedMsgIds.size() == 0) {
                                showNoLogState();
                            } else {
                                showLogState();
                            }

                        }
                        // The spinner is stopped after every result, including codes other than 0
                        // and -1, which otherwise change nothing on screen.
                        messageHandler.sendEmptyMessageDelayed(1, 500);
                    }
                });

            }
        };
        SingleThreadPool.getExecutor().execute(runnable);
    }

    /**
     * The loading view replaces the list only while the list is hidden, so a refresh over existing
     * entries keeps them visible.
     */
    private void bindViews() {
        if (logRecyclerView.getVisibility() != View.VISIBLE) {
            showLoadingState();
        }
        Runnable runtimeRunnable = new Runnable() {
            @Override
            public void run() {
                final int result = RouterSettingsApi.querySysRuntime();
                RouterLogActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            useRuntime = true;
                            uptimeSeconds = MainApplication.getRouterComm().getSlpIntValue("system", "runtime", "totalsec").getIntValue();
                        } else {
                            useRuntime = false;
                        }
                        // initLayout is chained here instead of run in parallel because it reads
                        // useRuntime while building events, so the runtime answer has to arrive
                        // first.
                        initLayout();
                    }
                });

            }
        };
        SingleThreadPool.getExecutor().execute(runtimeRunnable);
    }

    private void showClearDialog() {
        final WarningDialog dialog = new WarningDialog(this);
        dialog.setTitle(getString(R.string.router_log_clear_dialog_title));
        dialog.setContentText(getString(R.string.router_log_clear_dialog_content));
        dialog.getLeftButton().setText(getString(R.string.common_cancel));
        dialog.getRightButton().setText(getString(R.string.router_log_clear_dialog_confirm));
        dialog.getRightButton().setTextColor(getResources().getColor(R.color.router_log_clear_text));
        dialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
            @Override
            public void onClick(View v) {
                // both buttons only close the dialog
                v.getId();
                dialog.getRightButton().getId();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Used when the query fails with nothing shown yet: it shows errorView, not noLogView, and
     * leaves the toolbar icons unchanged.
     */
    private void showNoLogState() {
        refreshLayout.setEnabled(true);
        noLogView.setVisibility(View.GONE);
        logRecyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * The save, delete and refresh icons start unclickable in onSetupViews and become clickable
     * only here.
     */
    private void showLogState() {
        downloadIv.setImageResource(R.drawable.router_log_save_enable);
        downloadIv.setClickable(true);
        deleteIv.setImageResource(R.drawable.router_log_delete_enable);
        deleteIv.setClickable(true);
        refreshIv.setImageResource(R.drawable.router_log_refresh);
        refreshIv.setClickable(true);
        refreshLayout.setEnabled(true);
        noLogView.setVisibility(View.GONE);
        logRecyclerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * Used for an empty result: it shows noLogView, which retries on tap, and disables all three
     * icons.
     */
    private void showErrorState() {
        downloadIv.setImageResource(R.drawable.router_log_save_disable);
        downloadIv.setClickable(false);
        deleteIv.setImageResource(R.drawable.router_log_delete_disable);
        deleteIv.setClickable(false);
        refreshIv.setImageResource(R.drawable.router_log_refresh);
        refreshIv.setClickable(false);
        refreshLayout.setEnabled(true);
        noLogView.setVisibility(View.VISIBLE);
        logRecyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * Pull-to-refresh stays disabled until one of the result states turns it back on.
     */
    private void showLoadingState() {
        refreshLayout.setEnabled(false);
        noLogView.setVisibility(View.GONE);
        logRecyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        // This local view is different from the refreshIv field, and its drawable must be an
        // AnimationDrawable or the cast throws.
        ImageView refreshIv = (ImageView) findViewById(R.id.router_refresh_log_progress_image);
        Drawable refreshDrawable = refreshIv.getDrawable();
        AnimationDrawable refreshAnim = (AnimationDrawable) refreshDrawable;
        refreshAnim.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen reloads the log.
        bindViews();
    }

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_router_log);
        setTitle(R.string.router_log_title);
        showBackButton();
        getBackButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onSetupData() {
        super.onSetupData();
        // Created here so that processLogMsgs and initLayout can use it before any data arrives.
        receivedMsgIds = new HashSet<>();
    }

    @Override
    protected void onSetupViews() {
        super.onSetupViews();
        refreshLayout = (PullRefreshView) findViewById(R.id.router_refresh_log);
        noLogView = findViewById(R.id.router_no_log);
        errorView = findViewById(R.id.router_get_log_error);
        loadingView = findViewById(R.id.router_log_refresh);

        logRecyclerView = (RecyclerView) findViewById(R.id.router_system_log_recycler_view);
        logRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        logAdapter = new SystemLogAdapter(new ArrayList<LogItemGroup>());
        // A blank header 16 dp high adds space above the first group.
        logAdapter.setHeaderView(new ExtraItemDelegate() {
            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
                View historyHeaderView = new View(parent.getContext());
                historyHeaderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(parent.getContext(), 16)));
                return new ExtraViewHolder(historyHeaderView);
            }

            @Override
            public void bindViewHolder(RecyclerView.ViewHolder holder) {
            }
        });
        logRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each item gets 8 dp of space below it.
                outRect.set(0, 0, 0, ViewUtils.dpToPx(parent.getContext(), 8));
            }
        });
        logRecyclerView.setAdapter(logAdapter);
        ViewUtils.showLoadingDialog(activity, null);

        downloadIv = (ImageView) findViewById(R.id.router_log_download_iv);
        downloadIv.setOnClickListener(this);
        downloadIv.setClickable(false);
        deleteIv = (ImageView) findViewById(R.id.router_log_delete_iv);
        deleteIv.setOnClickListener(this);
        deleteIv.setClickable(false);
        refreshIv = (ImageView) findViewById(R.id.router_log_refresh_iv);
        refreshIv.setOnClickListener(this);
        refreshIv.setClickable(false);
        downloadProgressButton = (ProgressButton) findViewById(R.id.router_log_download_progress_button);
    }

    @Override
    protected void onSetupEvents() {
        super.onSetupEvents();
        refreshLayout.setRefreshListener(new PullRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh(PullRefreshView view) {
                bindViews();
            }
        });
        // A tap on the no-log view retries the same load as pull-to-refresh.
        noLogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindViews();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.router_log_delete_iv:
                showClearDialog();
                break;
            case R.id.router_log_download_iv:
                // Exports the groups the adapter holds at the moment of the tap.
                new LogExportTask(this).execute(logAdapter.getGroups());
                break;
            case R.id.router_log_refresh_iv:
                // Unlike bindViews alone, this always swaps the list for the loading view.
                showLoadingState();
                bindViews();
                break;
        }
    }

    /**
     * The task holds the activity only through a WeakReference, and each step returns early if the
     * activity has been collected.
     */
    static class LogExportTask extends AsyncTask<List<LogItemGroup>, Float, Boolean> {
        WeakReference<RouterLogActivity> activityRef;

        public LogExportTask(RouterLogActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Boolean doInBackground(List<LogItemGroup>... params) {
            // If the activity is gone, false is returned before the file is touched, and
            // onPostExecute then returns as well.
            RouterLogActivity activity = activityRef.get();

            if (activity == null) {
                return false;
            }

            // doInBackground runs off the UI thread, so the progress button setup is posted back
            // to it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.downloadProgressButton.setVisibility(View.VISIBLE);
                    activity.downloadProgressButton.setText(activity.getString(R.string.progress_downloading, 0));
                    activity.downloadProgressButton.setProgress(0.0F, true);
                    activity.downloadIv.setClickable(false);
                }
            });

            final File logFile = new File(Environment.getExternalStorageDirectory() + "/log.txt");

            try {
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
            } catch (IOException e) {
                return false;
            }
            FileOutputStream fos = null;
            try {
                // The file is created if missing and opened with append false, so each export
                // replaces the previous contents. An empty group list leaves an empty file and
                // still reports success.
                fos = new FileOutputStream(logFile, false);
                List<LogItemGroup> logItemGroups = params[0];
                StringBuilder sb;
                for (int i = 0; i < logItemGroups.size(); i++) {
                    LogItemGroup group = logItemGroups.get(i);
                    // Each group writes its date line followed by one "hhmm content" line per
                    // message; getBytes uses the platform default charset.
                    fos.write(group.getYYMMDD().getBytes());
                    fos.write("\n".getBytes());
                    sb = new StringBuilder();
                    for (LogItemMsg msg :
                            group.getLogItems()) {
                        sb.append(msg.hhmm)
                                .append(" ")
                                .append(msg.content)
                                .append("\n");
                    }
                    fos.write(sb.toString().getBytes());
                    // Progress is the fraction of groups written: with 4 groups it goes 0.25, 0.5,
                    // 0.75, 1.0.
                    publishProgress((float) (i + 1) / (float) logItemGroups.size());
                    // The 300 ms pause per group spaces out the progress steps, matching the 300
                    // passed to setProgress.
                    Thread.sleep(300);
                }
            } catch (Exception e) {
                // Any failure returns false. onPostExecute then hides the progress and shows a
                // failure toast.
                return false;
            } finally {
                if (fos != null)
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            RouterLogActivity a = activityRef.get();
            if (a == null) {
                return;
            }
            // The progress button is hidden and the download icon made clickable again whether or
            // not the export worked.
            a.downloadProgressButton.setVisibility(View.GONE);
            a.downloadIv.setClickable(true);
            if (aBoolean) {
                ToastUtil.showToast(R.string.router_log_download_success);
            } else {
                ToastUtil.showToast(R.string.app_settings_download_error);
            }
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            super.onProgressUpdate(values);
            RouterLogActivity a = activityRef.get();
            if (a == null) {
                return;
            }
            // The fraction becomes a whole percent, 0.75 giving 75, which is used for both the bar
            // and its label.
            int percent = (int) (values[0] * 100);
            a.downloadProgressButton.setProgress(percent, 300);
            a.downloadProgressButton.setText(a.getString(R.string.progress_downloading, percent));
        }
    }
}
