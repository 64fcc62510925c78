/*
 * Lists the router and its connected extenders and reboots one of them, or all of them in turn.
 * Each network call runs on the single-thread pool and reports back to the handler as a message:
 * what selects the step and arg1 carries the result code. A code of 0 continues, -1 shows the
 * two-button dialog whose confirm action is the last request submitted, and any other code shows
 * the error dialog and the error view. Loading runs in a chain: device info, then connected
 * extenders, then the list fills the adapter. A single extender reboot shows a percentage that
 * advances once a second over the wait time the router reports, while reboot-all walks the
 * extenders one after another and ends with the router.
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
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import java.util.List;

public class RebootListActivity extends TitleBarActivity
        implements View.OnClickListener, DialogInterface.OnShowListener, DialogInterface.OnDismissListener,
        WifiSonAdapter.OnRebootClickListener {

    private LoadingView loadingView;
    private ErrorTryAgain errorView;
    private SingleInstanceDialog alertDialog;
    private ProcessDialog progressDialog;
    /**
     * Created anew for each single-extender reboot and closed together with the progress dialog in
     * onDismiss.
     */
    private WarningDialog tipDialog;
    private RecyclerView recyclerView;
    private WifiSonAdapter adapter;
    /**
     * Row 0 is the router and later rows are extenders; null until the connected-extender query
     * succeeds.
     */
    private List<WifiSonBean> wifiSonList;
    /**
     * Count of one-second ticks since the current single-extender reboot started; rebootDevice
     * resets it to 0.
     */
    private int rebootProgress;
    /**
     * Wait time in seconds for a single-extender reboot; the tick loop stops once rebootProgress
     * reaches it.
     */
    private int rebootTotal;

    @SuppressLint("HandlerLeak")
    Handler handler = new ActivityHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            // Drops every message once the activity is gone, so late results from the pool touch
            // no views.
            if (!isActivityAlive()) {
                return;
            }

            // Each message ends by closing the progress dialog, unless a branch clears this flag
            // to keep it up during a wait.
            boolean dismiss = true;
            // Message 3 is the one-second tick. With rebootTotal 120, the 60th tick shows 60 * 100
            // / 120 = 50%, and the tick that brings the count to 120 shows 100% and lets the
            // dialog close. A wait of 0, or a dialog that is already closed, fails the check,
            // closes the dialog and schedules no further tick, which ends the loop.
            if (msg.what == 3) {
                if (progressDialog != null && progressDialog.isShowing() && rebootProgress < rebootTotal) {
                    rebootProgress++;
                    progressDialog.setMessage(
                            String.format(getString(R.string.router_rebooting_progressing), rebootProgress * 100 / rebootTotal));
                    handler.sendMessageDelayed(handler.obtainMessage(3), 1000);
                    dismiss = rebootProgress >= rebootTotal;
                }
            } else if (msg.what == 2 && msg.getData().getBoolean("reboot_all", false)) {
                // while rebooting all devices the next one follows whatever the result
                rebootNextDelayed(msg.arg2, msg.getData().getInt("index", 0), true);
                dismiss = false;
            } else {
                // Apart from ticks and reboot-all steps, the result code is checked before the
                // step named by what is run.
                switch (msg.arg1) {
                case 0:
                    switch (msg.what) {
                    case 0:
                        initLayout();
                        break;
                    case 1:
                        loadWifiSonList();
                        break;
                    case 2:
                        int wait = msg.arg2;
                        Bundle data = msg.getData();
                        int index = data.getInt("index", 0);
                        boolean rebootAll = data.getBoolean("reboot_all", false);
                        // For a single extender, the tip dialog, the tick loop and the delayed row
                        // update all use the same wait, in seconds.
                        if (!rebootAll) {
                            showRebootTipDialog(wait);
                            rebootTotal = wait;
                            handler.sendMessageDelayed(handler.obtainMessage(3), 1000);
                        }
                        rebootNextDelayed(wait, index, rebootAll);
                        // The progress dialog stays up here; the tick loop closes it.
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
                    MainApplication.showCustomDialog(RebootListActivity.this, msg.arg1);
                    errorView.showErrorMessage(RebootListActivity.this, CommonUtils.getErrorMessage(msg.arg1));
                    errorView.show();

                    loadingView.stopLoading();
                    break;
                }
            }

            if (dismiss && progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    };

    /**
     * Redraws the extender's row with payload false. In reboot-all mode it then moves on at once,
     * either to the next extender or to the router after the last one. With the router and two
     * extenders (size 3), index 0 passes 3 > 2 and reboots extender 1, and index 1 fails 3 > 3 and
     * reboots the router. A single reboot only waits delay seconds and then redraws the row.
     */
    private void rebootNextDelayed(int delay, int index, boolean rebootAll) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemChanged(index + 1, false);
                if (rebootAll) {
                    if (wifiSonList != null && wifiSonList.size() > index + 2) {
                        rebootDevice(index + 1, rebootAll);
                    } else {
                        rebootRouter(rebootAll);
                    }
                }
            }

        }, rebootAll ? 0 : delay * 1000L);
    }

    // index counts the extenders; list and adapter position is index + 1, position 0 being the router
    private void rebootDevice(final int index, final boolean rebootAll) {
        // Only a single reboot shows the progress dialog and restarts the tick count; reboot-all
        // runs without it.
        if (!rebootAll) {
            rebootProgress = 0;
            progressDialog.setMessage(R.string.router_rebooting_progress);
            progressDialog.show();
        }

        // The row is redrawn with payload true here and with false in rebootNextDelayed.
        adapter.notifyItemChanged(index + 1, true);
        Runnable ac = new Runnable() {
            @Override
            public void run() {
                // With feature 36 the extender is addressed by its mac, otherwise by its idx.
                boolean multiDev = MainApplication.getRouterComm().isFeatureSupported(36);
                WifiSonBean wifiSon = wifiSonList.get(index + 1);
                int retCode = RouterSettingsApi.rebootExtender(multiDev ? wifiSon.mac : wifiSon.idx, multiDev);

                Message msg = handler.obtainMessage(2);
                Bundle data = new Bundle();
                data.putBoolean("reboot_all", rebootAll);
                data.putInt("index", index);
                msg.setData(data);
                msg.arg1 = retCode;
                // Wait time read from the router's hyfi settings; the handler treats it as
                // seconds.
                msg.arg2 = MainApplication.getRouterComm().getSlpIntValue("hyfi", "null", "wait_time").getIntValue();
                handler.sendMessage(msg);
            }
        };
        // Setting this as the confirm action lets the two-button dialog shown on result -1 send
        // the same reboot request again.
        alertDialog.setConfirmAction(ac);
        SingleThreadPool.getExecutor().execute(ac);
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, RebootListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_reset_list);
    }

    @Override
    protected void onSetupViews() {
        setTitle(R.string.advanced_settings_reboot_router);
        showBackButton();

        getRightButton().setText(R.string.reboot_all);
        // Stays hidden until loadWifiSonList finds at least one device.
        getRightButton().setVisibility(View.GONE);

        alertDialog = ViewUtils.createTwoButtonDialog(this);
        progressDialog = ProcessDialog.createWithTextOption(this, true);
        progressDialog.getWindow().setDimAmount(0.0f);

        adapter = new WifiSonAdapter(this, 0);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onSetupEvents() {
        getBackButton().setOnClickListener(this);
        getRightButton().setOnClickListener(this);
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

    private void showRebootTipDialog(int wait) {
        tipDialog = WarningDialog.create(this);

        // (wait + 59) / 60 rounds seconds up to whole minutes: 61 gives 2, 120 gives 2, and 0
        // gives 0.
        tipDialog.setTitleText(String.format(getString(R.string.setting_reboot_dialog_tip_title), (wait + 59) / 60));
        tipDialog.getMiddleButton().setText(R.string.dialog_known);
        tipDialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipDialog.dismiss();
            }
        });
        tipDialog.show();
    }

    @Override
    public void onRebootClick(final int index) {
        showRebootConfirm(index);
    }

    /**
     * An index of -1 asks for all devices and 0 is the router; any other index is an adapter
     * position whose extender index is one less.
     */
    private void showRebootConfirm(final int index) {
        final WarningDialog warningDialog = new WarningDialog(this);
        warningDialog.setTitleText(index == -1 ? R.string.router_reboot_all_warn : R.string.router_reboot_warn);
        warningDialog.getLeftButton().setText(R.string.common_cancel);
        warningDialog.getRightButton().setText(R.string.wifi_son_reboot_lable);

        warningDialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == warningDialog.getLeftButton().getId()) {
                    warningDialog.dismiss();
                } else if (view.getId() == warningDialog.getRightButton().getId()) {
                    warningDialog.dismiss();

                    if (index == -1) {
                        // More than one entry means there is at least one extender besides the
                        // router, so the chain starts at extender 0; otherwise only the router is
                        // rebooted.
                        if (wifiSonList.size() > 1) {
                            rebootDevice(0, true);
                        } else {
                            rebootRouter(true);
                        }
                    } else if (index == 0) {
                        rebootRouter(false);
                    } else {
                        rebootDevice(index - 1, false);
                    }
                }
            }
        });

        warningDialog.setCancelable(true);
        warningDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_base_title_bar_left:
            onBackPressed();
            break;
        case R.id.btn_base_title_bar_right:
            showRebootConfirm(-1);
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
     * Cancels all of the app's notifications, then marks row 0 and disables reboot-all until the
     * reboot fragment is dismissed.
     */
    private void rebootRouter(boolean rebootAll) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.cancelAll();
        adapter.notifyItemChanged(0, true);
        getRightButton().setEnabled(false);
        RouterRebootFragment.show(this, RouterRebootFragment.TAG, rebootAll, false)
                .setDismissListener(new BaseProgressDialogFragment.DismissListener() {
                    @Override
                    public void onDismiss() {
                        adapter.notifyItemChanged(0, false);
                        getRightButton().setEnabled(true);
                    }
                });
    }

    private void loadWifiSonList() {
        wifiSonList = RouterSettingsApi.getWifiSonListWithLocal();
        adapter.setSons(wifiSonList);
        adapter.notifyDataSetChanged();
        adapter.setRebootListener(this);
        // Reboot-all is offered only when the list is non-null and non-empty.
        getRightButton().setVisibility(wifiSonList != null && wifiSonList.size() > 0 ? View.VISIBLE: View.GONE);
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
        // Removes pending ticks and delayed reboot steps so none of them run after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Reboot-all stays disabled for as long as the progress dialog is up.
        getRightButton().setEnabled(false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        getRightButton().setEnabled(true);
        // The reboot tip closes together with the progress dialog.
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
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
