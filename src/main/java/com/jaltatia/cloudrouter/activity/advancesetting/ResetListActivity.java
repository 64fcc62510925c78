/*
 * Lists the router and its connected extenders and resets one of them, or all of them in turn.
 * Each network call runs on the single-thread pool and reports back to the handler: what selects
 * the step and arg1 carries the result code. A code of 0 continues, -1 shows the two-button dialog
 * whose confirm action is the last request submitted, and any other code shows the error dialog
 * and the error view. Loading runs in a chain: device info, then connected extenders, then the
 * adapter list. After each successful extender reset, the progress dialog stays up for the wait
 * time the router reports. Then the row is redrawn and, in reset-all mode, the next device
 * follows, with the router last.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.entity.WifiSonBean;
import com.jaltatia.cloudrouter.service.AppPushMsgBroadcastEntity;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.adapter.WifiSonAdapter;
import com.jaltatia.cloudrouter.util.ActivityHandler;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ErrorTryAgain;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.ResetWarningDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import java.util.List;

public class ResetListActivity extends TitleBarActivity
        implements View.OnClickListener, DialogInterface.OnShowListener, DialogInterface.OnDismissListener,
        WifiSonAdapter.OnRebootClickListener {

    private LoadingView loadingView;
    private ErrorTryAgain errorView;
    private SingleInstanceDialog alertDialog;
    private ProcessDialog progressDialog;
    private RecyclerView recyclerView;
    private WifiSonAdapter adapter;
    /**
     * Row 0 is the router and later rows are extenders; null until the connected-extender query
     * succeeds.
     */
    private List<WifiSonBean> wifiSonList;

    @SuppressLint("HandlerLeak")
    Handler handler = new ActivityHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            // Drops every message once the activity is gone, so late results from the pool touch
            // no views.
            if (!isActivityAlive()) {
                return;
            }

            // Closes the progress dialog after every message except a successful reset, which
            // keeps it up through the wait.
            boolean dismiss = true;
            switch (msg.arg1) {
            case 0:
                switch (msg.what) {
                case 0:
                    initLayout();
                    break;
                case 1:
                    loadWifiSonList();
                    break;
                // Only a successful reset reaches this step, so a failed reset in reset-all mode
                // ends the chain at that device instead of moving on.
                case 2:
                    int wait = msg.arg2;
                    boolean resetAll = msg.getData().getBoolean("reset_all", false);
                    int index = msg.getData().getInt("index", 0);
                    resetNextDelayed(wait, index, resetAll);
                    dismiss = false;
                    break;
                default:
                    break;
                }
                break;
            case -1:
                loadingView.stopLoading();
                alertDialog.show();
                break;
            default:
                MainApplication.showCustomDialog(ResetListActivity.this, msg.arg1);
                errorView.showErrorMessage(ResetListActivity.this, CommonUtils.getErrorMessage(msg.arg1));
                errorView.show();

                loadingView.stopLoading();
                break;
            }

            if (dismiss) {
                progressDialog.dismiss();
            }
        }
    };

    /**
     * After delay seconds, closes the progress dialog and redraws the row with payload false. In
     * reset-all mode it then starts the next extender, or the router after the last one. Unlike
     * rebooting, reset-all waits the full delay between devices, so a wait of 90 keeps the dialog
     * up for 90 seconds. With the router and one extender (size 2), index 0 fails 2 > 2 and goes
     * straight to the router.
     */
    private void resetNextDelayed(int delay, int index, boolean resetAll) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                adapter.notifyItemChanged(index + 1, false);
                if (resetAll) {
                    if (wifiSonList != null && wifiSonList.size() > index + 2) {
                        resetDevice(index + 1, resetAll);
                    } else {
                        resetRouter();
                    }
                }
            }

        }, delay * 1000L);
    }

    // index counts the extenders; list and adapter position is index + 1, position 0 being the router
    private void resetDevice(final int index, final boolean resetAll) {
        // The progress dialog is shown for every extender reset, whether single or part of
        // reset-all.
        progressDialog.setMessage(R.string.router_resetting_progress);
        progressDialog.show();

        // The row is redrawn with payload true here, and with false when the request returns and
        // again when the wait ends.
        adapter.notifyItemChanged(index + 1, true);
        Runnable ac = new Runnable() {
            @Override
            public void run() {
                // With feature 36 the extender is addressed by its mac, otherwise by its idx.
                boolean multiDev = MainApplication.getRouterComm().isFeatureSupported(36);
                WifiSonBean wifiSon = wifiSonList.get(index + 1);
                int retCode = RouterSettingsApi.resetExtender(multiDev ? wifiSon.mac : wifiSon.idx, multiDev);

                Message msg = handler.obtainMessage(2);
                Bundle data = new Bundle();
                data.putBoolean("reset_all", resetAll);
                data.putInt("index", index);
                msg.setData(data);
                msg.arg1 = retCode;
                // Wait time read from the router's hyfi settings; resetNextDelayed treats it as
                // seconds.
                msg.arg2 = MainApplication.getRouterComm().getSlpIntValue("hyfi", "null", "wait_time").getIntValue();
                handler.sendMessage(msg);

                // Redraws the row with payload false as soon as the request returns, whatever the
                // result, so failed resets that never reach resetNextDelayed are redrawn as well.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyItemChanged(index + 1, false);
                        }
                    }
                });
            }
        };
        // Setting this as the confirm action lets the two-button dialog shown on result -1 send
        // the same reset request again.
        alertDialog.setConfirmAction(ac);
        SingleThreadPool.getExecutor().execute(ac);
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ResetListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_reset_list);
    }

    @Override
    protected void onSetupViews() {
        setTitle(R.string.advanced_settings_reset_router);
        showBackButton();

        alertDialog = ViewUtils.createTwoButtonDialog(this);
        progressDialog = ProcessDialog.createWithTextOption(this, true);
        progressDialog.getWindow().setDimAmount(0.0f);

        adapter = new WifiSonAdapter(this, 1);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onSetupEvents() {
        getBackButton().setOnClickListener(this);
        errorView.setOnClickListener(this);

        progressDialog.setOnShowListener(this);
        progressDialog.setOnDismissListener(this);
    }

    @Override
    protected void onContentViewReady(View content) {
        loadingView = (LoadingView) findViewById(R.id.loading_view_reset_list);
        errorView = (ErrorTryAgain) findViewById(R.id.error_view_reset_list);
        recyclerView = (RecyclerView) findViewById(R.id.rv_reset_list);
    }

    @Override
    protected void onSetupFinished() {
        loadingView.setLoadingText(null);
        bindViews();
    }

    @Override
    public void onRebootClick(final int index) {
        showResetConfirm(index);
    }

    /**
     * While logged in through the cloud, a reset is refused with a single-button notice.
     * Otherwise, an index of -1 means all devices, 0 means the router, and any other index is an
     * adapter position one above its extender index.
     */
    private void showResetConfirm(final int index) {
        if (MainApplication.isCloudLogin()) {
            final WarningDialog warningDialog = new WarningDialog(this);
            warningDialog.setTitleText(R.string.advanced_settings_reset_router_no_allow_title);
            warningDialog.setContentText(R.string.advanced_settings_reset_router_no_allow);
            warningDialog.setButtonMode(1);
            warningDialog.getMiddleButton().setText(R.string.dialog_known);
            warningDialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    warningDialog.dismiss();
                }
            });
            warningDialog.show();
        } else {
            final ResetWarningDialog dialog = new ResetWarningDialog(this);
            dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (index == -1) {
                        // More than one entry means there is at least one extender, so the chain
                        // starts at extender 0; a lone router is reset directly.
                        if (wifiSonList.size() > 1) {
                            resetDevice(0, true);
                        } else {
                            resetRouter();
                        }
                        return;
                    } else if (index == 0) {
                        resetRouter();
                        return;
                    }

                    resetDevice(index - 1, false);
                }
            });
            dialog.setCancelable(true);
            dialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_base_title_bar_left:
            onBackPressed();
            break;
        case R.id.error_view_reset_list:
            // Retries the whole load, starting again from the device-info query.
            onSetupFinished();
            errorView.hide();
            break;
        default:
            break;
        }
    }

    /**
     * First loading step: the device-info query, answered by message 0, which starts initLayout.
     */
    private void bindViews() {
        progressDialog.setMessage(R.string.router_getting_info);
        progressDialog.show();

        Runnable ac = new Runnable() {
            @Override
            public void run() {
                int retCode = RouterSettingsApi.queryDeviceInfo();
                Message msg = handler.obtainMessage(0);
                msg.arg1 = retCode;
                handler.sendMessage(msg);
            }
        };
        alertDialog.setConfirmAction(ac);
        SingleThreadPool.getExecutor().execute(ac);
    }

    /**
     * Cancels all of the app's notifications, then marks row 0 until the reset progress fragment
     * is dismissed.
     */
    private void resetRouter() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.cancelAll();

        adapter.notifyItemChanged(0, true);
        ResetProgressFragment.show(this, ResetProgressFragment.TAG)
                .setDismissListener(new BaseProgressDialogFragment.DismissListener() {
                    @Override
                    public void onDismiss() {
                        adapter.notifyItemChanged(0, false);
                    }
                });
    }

    private void loadWifiSonList() {
        wifiSonList = RouterSettingsApi.getWifiSonListWithLocal();
        adapter.setSons(wifiSonList);
        adapter.notifyDataSetChanged();
        adapter.setRebootListener(this);
    }

    /**
     * Second loading step: the connected-extender query, answered by message 1, which loads the
     * list.
     */
    public void initLayout() {
        progressDialog.setMessage(R.string.router_getting_info);
        progressDialog.show();

        Runnable ac = new Runnable() {
            @Override
            public void run() {
                int retCode = RouterSettingsApi.queryConnectedExt();
                Message msg = handler.obtainMessage(1);
                msg.arg1 = retCode;
                handler.sendMessage(msg);
            }
        };
        alertDialog.setConfirmAction(ac);
        SingleThreadPool.getExecutor().execute(ac);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending delayed reset steps so none of them run after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    protected void onPause() {
        unregisterReceiver(pushReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        // The receiver is registered only while the activity is resumed, and it accepts only
        // senders that hold the push permission.
        registerReceiver(pushReceiver, new IntentFilter("com.jaltatia.cloudapp.msgpush"),
                "com.jaltatia.permission.SEND_PUSH_MSG", null);
        super.onResume();
    }

    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppPushMsgBroadcastEntity entity = intent.getParcelableExtra("msg_service_extra");

            String msgType = entity.event;

            // A new-firmware push sets the indicator and reloads the list from the first step.
            if (msgType != null && CommonUtils.equals(msgType, "newFirmware")) {
                MainApplication.updateIndicator(true, "newFirmware");

                onSetupFinished();
            }
        }
    };
}
