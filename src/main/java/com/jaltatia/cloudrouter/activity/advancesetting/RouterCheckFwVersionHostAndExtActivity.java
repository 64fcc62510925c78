/*
 * Drives the firmware check and upgrade screen for the router and its connected extenders. Startup
 * queries device info, loads the extender list and clicks the check button. When feature 59 is
 * supported, the check goes through one combined extender check (initLayout, pollCheckStatus).
 * Otherwise it runs the cloud check plus one version-fetch chain per extender. Blocking router
 * queries run as Runnables on the single-thread executor and post results back with runOnUiThread,
 * while repeated polls are timed with uiHandler. The task classes in this package read and write
 * the package-private fields directly, and refreshList puts the host, when known, in row 0
 * followed by extList in order.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.adapter.RouterUpdateAdapter;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.entity.WifiSonBean;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.service.AppPushMsgBroadcastEntity;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ErrorTryAgain;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.slpservicejni.RouterEntity.ValidInfoWrapperEntity;

import java.util.ArrayList;
import java.util.List;

public class RouterCheckFwVersionHostAndExtActivity extends TitleBarActivity implements DialogInterface.OnShowListener,
        DialogInterface.OnDismissListener {


    /**
     * Package-private because the task classes stop it on errors; onBackPressed ignores Back while
     * it is loading.
     */
    LoadingView loadingView;
    private ErrorTryAgain errorTryAgain;
    private ListView fwListView;
    Button checkUpdateButton;

    /**
     * Shown while versions are checked and while an extender upgrade request is sent; onShow and
     * onDismiss disable the check and update-all buttons while it is open.
     */
    ProcessDialog checkDialog;
    /**
     * Shown with progress text while upgrades run; ExtCheckResultTask changes its message on each
     * poll.
     */
    ProcessDialog updateDialog;

    /**
     * The router's own row, set from getLocalWifiSon after queryDeviceInfo succeeds and placed in
     * row 0 by refreshList.
     */
    private WifiSonBean hostBean;
    RouterUpdateAdapter fwAdapter;
    /**
     * Poll counter shared by pollCheckStatus and pollCheckFwVersion, each of which allows at most
     * 60 one-second polls.
     */
    private int retryCount = 0;
    /**
     * Poll counter for FetchExtFwVersionResultTask, shared by every extender position.
     */
    int extRetryCount = 0;
    /**
     * Seconds to wait before showing the reboot screen when the progress query fails. It is 100
     * until pollUpdateProgress reads the router's wait_time; for example, 180 gives a 180000 ms
     * delay.
     */
    private int waitSeconds = 100;
    /**
     * Router MAC as a number, filled in cloud mode by loadRouterMac and matched against
     * upgrade_dev_status entries; it is 0 until then.
     */
    private long routerMac = 0;
    /**
     * False only before the first checkFirmware, so the loading view starts once; onSetupFinished
     * sets it after checkFirmware is queued.
     */
    private boolean isRunning = false;
    /**
     * While true, refreshList hides row status and the update-all button; the first message 2 with
     * arg1 0 or 1 turns it false and reloads the host list.
     */
    private boolean isFirstLoad = true;
    /**
     * Allows one automatic rerun of the combined check when an extender check fails; it is
     * re-armed once a pass ends without retrying.
     */
    private boolean canRetry = true;

    /**
     * When true, the next refreshList sets the push indicator and shows a summary toast. The check
     * button clears it, and the end of a check sets it.
     */
    boolean needUpdateAll = false;

    /**
     * Connected extenders in list order. Position arguments in the task classes index into this
     * list, so the adapter row is position + 1.
     */
    ArrayList<WifiSonBean> extList = new ArrayList<>();

    /**
     * MACs, formatted by AppUtil.formatMacAddress, whose version check reported status 2 in the
     * latest pollCheckStatus pass; refreshList marks those rows with status 3.
     */
    private ArrayList<String> failedMacs = new ArrayList<>();

    @Override
    protected void onContentViewReady(View view) {
        loadingView = (LoadingView) findViewById(R.id.lv_cloud_check_fw_version_loading_action);
        errorTryAgain = (ErrorTryAgain) findViewById(R.id.eta_cloud_check_fw_version_error);
        fwListView = (ListView) findViewById(R.id.lv_cloud_check_fw_version_list);
        checkUpdateButton = (Button) findViewById(R.id.btn_cloud_check_fw_version_host_check_update);
    }


    @Override
    protected void onSetupFinished() {
        checkFirmware();
        // Set after checkFirmware is queued, so only the first call starts the loading view; the
        // error-screen button and the new-firmware broadcast rerun this method.
        isRunning = true;
        // In cloud mode, pollUpdateProgress matches upgrade entries against routerMac, which
        // loadRouterMac fills here.
        if (MainApplication.isCloudLogin()) {
            loadRouterMac();
        }
    }


    @Override
    protected void onSetupContent() {
        this.inflateContent(R.layout.activity_cloud_check_fw_version_host_and_ext);
    }


    @Override
    protected void onSetupEvents() {
        this.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getRightButton().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showUpdateConfirm(-1); //All Device
                    }
                });

        errorTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSetupFinished();
                errorTryAgain.hide();
            }
        });

        // checkDialog and updateDialog are created in onSetupViews, so that method has to run
        // before this one.
        checkDialog.setOnShowListener(this);
        checkDialog.setOnDismissListener(this);
        updateDialog.setOnShowListener(this);
        updateDialog.setOnDismissListener(this);

        checkUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkDialog.show();
                // Cleared here so no summary toast appears until this check completes.
                needUpdateAll = false;
                // With feature 59 a single request checks every extender. Without it, the cloud
                // check runs alongside one version fetch per extender, all queued on the same
                // executor in index order.
                if (routerComm.isFeatureSupported(59)) {
                    initLayout();
                } else {
                    bindViews();
                    for (int i = 0; i < extList.size(); i++) {
                        checkWifiSonStatus(i);
                    }
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        // A null loadingView, as before onContentViewReady, lets Back finish.
        if (loadingView == null || !loadingView.isLoading()) {
            finish();
        }
    }

    /**
     * Both dialogs share these listeners, so the check and update-all buttons are disabled while
     * either dialog is open, and dismissing either one re-enables them.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        checkUpdateButton.setEnabled(false);
        getRightButton().setEnabled(false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        checkUpdateButton.setEnabled(true);
        getRightButton().setEnabled(true);
    }


    @Override
    protected void onSetupViews() {
        setTitle(R.string.advanced_settings_update_firmware);
        showBackButton();
        hideRightButton();

        checkDialog = ViewUtils.showLoadingDialog(this, null);
        updateDialog = ProcessDialog.createWithTextOption(this, true);
        fwAdapter = new RouterUpdateAdapter(this);
        fwListView.setAdapter(fwAdapter);
    }


    @Override
    protected void onPause() {
        unregisterReceiver(pushReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Only senders holding this permission can deliver the broadcast. The receiver exists only
        // while the screen is resumed, since onPause unregisters it, so pushes arriving while
        // paused are not received.
        registerReceiver(pushReceiver, new IntentFilter("com.jaltatia.cloudapp.msgpush")
                , "com.jaltatia.permission.SEND_PUSH_MSG", null);
        super.onResume();
    }


    /**
     * Loads device info and then the extender list. The same task is the confirm action of
     * confirmDialog, so confirming after a -1 result reruns the whole query.
     */
    private void checkFirmware() {
        if (!isRunning) {
            loadingView.startLoading(this, R.string.device_update_firmware_refresh_fw_doing);
        }
        final ProcessDialog dialog = ViewUtils.showLoadingDialog(this, null);
        final SingleInstanceDialog confirmDialog = ViewUtils.createTwoButtonDialog(this);
        Runnable task = new Runnable() {

            @Override
            public void run() {

                RouterCheckFwVersionHostAndExtActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isRunning) {
                            dialog.show();
                        }
                    }
                });


                final int result = RouterSettingsApi.queryDeviceInfo();
                RouterCheckFwVersionHostAndExtActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isRunning) {
                            dialog.dismiss();
                        }
                        loadingView.stopLoading();
                        // loadHostList(true) ends by clicking the check button, so a successful
                        // device query leads straight into a full version check.
                        if (result == 0) {
                            hostBean = RouterSettingsApi.getLocalWifiSon();
                            loadHostList(true);
                        } else if (result == -1) {
                            loadingView.stopLoading();
                            confirmDialog.show();
                        } else {
                            // Other codes show the error screen, whose button reruns
                            // onSetupFinished.
                            MainApplication.showCustomDialog(RouterCheckFwVersionHostAndExtActivity.this, result);
                            errorTryAgain.showErrorMessage(RouterCheckFwVersionHostAndExtActivity.this, CommonUtils.getErrorMessage(result));
                            errorTryAgain.show();
                            loadingView.stopLoading();
                        }
                    }
                });


            }
        };

        confirmDialog.setConfirmAction(task);
        SingleThreadPool.getExecutor().execute(task);

    }


    /**
     * Handler bound to the main looper, since Android builds activities on the main thread. It
     * carries message 2, the result of startFwCheck, and message 3, the one-second tick of
     * pollUpdateProgress. Returning false lets Handler.handleMessage run as well, which does
     * nothing here.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // firmware info loaded; arg1: 1 new firmware, 0 none, anything else an error
                case 2:
                    // fw_new_notify becomes the host row status: an empty value gives 0, otherwise
                    // its integer value, for example "1" gives 1.
                    String status = MainApplication.getRouterComm().getSlpStringValue("cloud_config", "new_firmware", "fw_new_notify").getStringValue();
                    hostBean.updateStatus = TextUtils.isEmpty(status) ? 0 : Integer.parseInt(status);
                    switch (msg.arg1) {
                        case 1:
                            MainApplication.updateIndicator(true, "newFirmware");
                            hostBean.newest_fw_version = MainApplication.getRouterComm().getSlpStringValue("cloud_config", "upgrade_info", "version").getStringValue();
                            hostBean.hw_version = MainApplication.getRouterComm().getSlpStringValue("device_info", "info", "hw_version").getStringValue();
                            // Real CRLF pairs, then the escaped text \r\n, then the escaped \n
                            // each become a newline character. This order makes an escaped pair
                            // collapse into a single newline rather than leaving a stray \r.
                            hostBean.updateLog = MainApplication.getRouterComm().getSlpStringValue("cloud_config", "upgrade_info", "release_log").getStringValue().replace("\r\n", "\n").replace("\\r\\n", "\n").replace("\\n", "\n");
                        // Case 1 falls through to case 0's break after copying the upgrade
                        // details.
                        case 0:
                            break;
                        default:
                            errorTryAgain.showErrorMessage(RouterCheckFwVersionHostAndExtActivity.this, msg.obj.toString());
                            errorTryAgain.show();
                            break;

                    }
                    loadingView.stopLoading();

                    // On the first good result (arg1 0 or 1), the host list is reloaded once
                    // without another check click; later results and errors only rebuild the list.
                    if ((msg.arg1 == 1 | msg.arg1 == 0) && isFirstLoad) {
                        isFirstLoad = false;
                        loadHostList(false);
                    } else {
                        refreshList();
                    }
                    break;
                // poll the upgrade progress
                case 3:
                    pollUpdateProgress();

            }
            return false;
        }
    });

    /**
     * Rebuilds the adapter rows as the host (if known) followed by extList and applies failure
     * marks. It shows update-all when feature 59 is supported and any row has status 1. When
     * needUpdateAll is set, it also publishes the indicator and a summary toast.
     */
    final void refreshList() {
        List<WifiSonBean> wifiSonList = new ArrayList<>();
        boolean currentUpdate = false;
        if (hostBean != null) {
            wifiSonList.add(0, hostBean);
        }
        if (extList != null) {
            wifiSonList.addAll(extList);
        }

        // Each failed MAC sets the matching host or extender row to 3. The row objects are the
        // same ones held by hostBean and extList, so the mark stays until those are replaced.
        if (failedMacs.size() > 0) {
            for (String mac : failedMacs) {
                if (hostBean != null && mac.equals(hostBean.mac)) {
                    hostBean.updateStatus = 3;
                }
                for (WifiSonBean wifiSon : extList) {
                    if (wifiSon.mac.equals(mac)) {
                        wifiSon.updateStatus = 3;
                        break;
                    }
                }
            }

        }

        fwAdapter.setShowUpdateStatus(!isFirstLoad);
        fwAdapter.setWifiSonList(wifiSonList);
        fwAdapter.notifyDataSetChanged();


        // A fresh listener is set on each rebuild; adapter row 0 is the host, so showUpdateConfirm
        // maps the other rows back to extList.
        fwAdapter.setUpdateClickListener(new RouterUpdateAdapter.UpdateClickListener() {
            @Override
            public void onUpdateClick(int index) {
                showUpdateConfirm(index);
            }
        });
        boolean shouldNotify = false;
        if (routerComm.isFeatureSupported(59)) {
            for (WifiSonBean wifiSonBean : wifiSonList) {
                if (wifiSonBean.updateStatus == 1) {
                    shouldNotify = true;
                }
            }
        }
        getRightButton().setText(R.string.update_all);
        // Hidden during the first load, so update-all only appears after a check has completed.
        getRightButton().setVisibility(!isFirstLoad && shouldNotify ? View.VISIBLE : View.GONE);

        if (needUpdateAll) {
            // currentUpdate is true when the host or any extender has status 1.
            currentUpdate = hostBean.updateStatus == 1;
            for (WifiSonBean wifiSon : extList) {
                if (wifiSon.updateStatus == 1) {
                    currentUpdate = true;
                    break;
                }
            }
            // The indicator is keyed by router MAC: in cloud mode from cloudDeviceInfo, skipped if
            // that is null; otherwise the MAC stored by PreferenceHelper.
            if (MainApplication.isCloudLogin()) {
                if (MainApplication.cloudDeviceInfo != null) {
                    MainApplication.getPushManager().setSettingIndicator(MainApplication.cloudDeviceInfo.getMac(), currentUpdate);
                }
            } else {
                MainApplication.getPushManager().setSettingIndicator(PreferenceHelper.getRouterMac(""), currentUpdate);
            }
            // A failed check ends with the failure toast and skips the up-to-date toast.
            if (failedMacs.size() > 0) {
                ToastUtil.showErrorToast(R.string.device_update_firmware_refresh_fw_failed);
                return;
            }

            if (!currentUpdate) {
                ToastUtil.showToast(R.string.device_update_firmware_newest_fw);
            }
        }


    }

    /**
     * Upgrades every row with status 1, host included, in one upgradeExtenders call keyed by MAC
     * string. Those rows move to 2 at once. On success, progress is polled through message 3; on
     * failure the same rows return to 1.
     */
    private void startUpdateAll() {
        List<WifiSonBean> wifiSonList = fwAdapter.getWifiSonList();
        // Row 0 is the host; when it is among the rows upgraded, all of the app's notifications
        // are cleared.
        if (wifiSonList.get(0).updateStatus == 1) {
            NotificationManager notification = (NotificationManager) (this.getSystemService(Context.NOTIFICATION_SERVICE));
            notification.cancelAll();
        }
        final ArrayList<String> macs = new ArrayList<>();
        for (int i = 0, len = fwAdapter.getWifiSonList().size(); i < len; i++) {
            WifiSonBean wifiSon = fwAdapter.getWifiSonList().get(i);
            if (wifiSon.updateStatus == 1) {
                wifiSon.updateStatus = 2;
                macs.add(wifiSon.mac);
            }
        }

        fwAdapter.notifyDataSetChanged();
        final SingleInstanceDialog confirmDialog = ViewUtils.createTwoButtonDialog(this);

        Runnable task = new Runnable() {
            @Override
            public void run() {
                RouterCheckFwVersionHostAndExtActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Opened only if it is not already showing, so its current text is kept.
                        if (!updateDialog.isShowing()) {
                            updateDialog.setMessage(R.string.device_update_firmware_wait_doing);
                            updateDialog.show();
                        }
                    }
                });
                final int result = RouterSettingsApi.upgradeExtenders(macs);
                RouterCheckFwVersionHostAndExtActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            // The first progress poll runs one second later through uiHandler.
                            uiHandler.sendEmptyMessageDelayed(3, 1000);
                        } else {
                            // Result -1 shows the two-button dialog; other codes go to the
                            // app-wide error dialog.
                            if (result == -1) {
                                updateDialog.dismiss();
                                confirmDialog.show();
                            } else {
                                updateDialog.dismiss();
                                MainApplication.showCustomDialog(RouterCheckFwVersionHostAndExtActivity.this, result);
                            }
                            // On failure the rows sent in this request go back to status 1.
                            for (WifiSonBean wifiSon : fwAdapter.getWifiSonList()) {
                                if (macs.contains(wifiSon.mac)) {
                                    wifiSon.updateStatus = 1;
                                }
                            }
                            fwAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        };
        SingleThreadPool.getExecutor().execute(task);
    }

    /**
     * Upgrades the router itself. Row 0 goes to status 2, notifications are cleared and
     * RouterRebootFragment2 is shown. Whatever boolean its listener reports, the host row returns
     * to 0, app data is refreshed, and the new-firmware badge is cleared if no row still has
     * status 1.
     */
    private void startUpdateHost() {
        fwAdapter.getWifiSonList().get(0).updateStatus = 2;
        fwAdapter.notifyDataSetChanged();
        NotificationManager notification = (NotificationManager) (this.getSystemService(Context.NOTIFICATION_SERVICE));
        notification.cancelAll();


        RouterRebootFragment2.show2(this, RouterRebootFragment2.TAG, false).setListener(new RouterRebootFragment2.RebootResultListener() {

            @Override
            public void onResult(boolean result) {
                RouterCheckFwVersionHostAndExtActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        fwAdapter.getWifiSonList().get(0).updateStatus = 0;
                        fwAdapter.notifyDataSetChanged();
                        AppUtil.refreshAfterUpgrade(RouterCheckFwVersionHostAndExtActivity.this);
                        boolean needUpdate = false;
                        for (int i = 0, len = fwAdapter.getWifiSonList().size(); i < len; i++) {
                            if (fwAdapter.getWifiSonList().get(i).updateStatus == 1) {
                                needUpdate = true;
                                break;
                            }
                        }
                        if (!needUpdate) {
                            MainApplication.updateIndicator(false, "newFirmware");
                        }
                    }
                });

            }
        });

    }


    /**
     * Sets the status of the extender at an extList position by writing adapter row position + 1,
     * because row 0 holds the host; for example, position 0 updates row 1. It assumes the host row
     * is present.
     */
    void setItemStatus(int position, int status) {
        WifiSonBean wifiSon = fwAdapter.getWifiSonList().get(position + 1);
        wifiSon.updateStatus = status;
        fwAdapter.notifyDataSetChanged();

    }

    /**
     * Starts polling one extender's upgrade status with a fresh CheckExtUpdateTask; the dialog's
     * confirm action reruns it after a -1 result. ExtCheckResultTask calls this again for each
     * in-progress status.
     */
    void checkExtUpdate(final int position, final boolean needUpdateHost) {
        final SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(this);

        CheckExtUpdateTask task = new CheckExtUpdateTask(this, position, needUpdateHost, dialog);
        dialog.setConfirmAction(task);
        SingleThreadPool.getExecutor().execute(task);
    }

    /**
     * Starts the host upgrade only when needUpdateHost is true, position is the last extender and
     * the host row has status 1; for example, with 3 extenders only position 2 can trigger it.
     */
    void checkLastAndUpdate(boolean needUpdateHost, int position) {
        if (needUpdateHost) {
            if (position == extList.size() - 1 && hostBean.updateStatus == 1) {
                startUpdateHost();
            }
        }
    }

    /**
     * Upgrades one extender through UpdateWifiSonTask. showUpdateConfirm passes needUpdateHost
     * false, so a single upgrade does not lead into the host upgrade.
     */
    private void updateWifiSon(int position, boolean needUpdateHost) {
        final SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(this);

        UpdateWifiSonTask task = new UpdateWifiSonTask(this, position, needUpdateHost, dialog);
        dialog.setConfirmAction(task);
        SingleThreadPool.getExecutor().execute(task);
    }

    /**
     * Reloads the connected-extender list. needUpdateHost true makes LoadHostListResultTask click
     * the check button afterwards, and the dialog's confirm reruns the query after -1.
     */
    void loadHostList(boolean needUpdateHost) {
        final SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(this);
        LoadHostListTask task = new LoadHostListTask(this, needUpdateHost, dialog);
        dialog.setConfirmAction(task);
        SingleThreadPool.getExecutor().execute(task);
    }

    /**
     * Starts the per-extender version chain: CheckWifiSonStatusTask first, then repeated
     * FetchExtFwVersionTask polls.
     */
    private void checkWifiSonStatus(final int position) {
        CheckWifiSonStatusTask task = new CheckWifiSonStatusTask(this, position);
        SingleThreadPool.getExecutor().execute(task);
    }

    /**
     * Closes the check dialog only when the reporting position is the last extender or there are
     * none. The last index closes it whether or not earlier positions have reported; for example,
     * with 3 extenders only position 2 dismisses it.
     */
    final void dismissCheckDialog(int position) {
        if (position == extList.size() - 1 || extList.size() == 0) {
            checkDialog.dismiss();
        }
    }

    /**
     * Queues one status poll; FetchExtFwVersionResultTask calls this again while the status stays
     * 0.
     */
    final void fetchExtFwVersion(final int position) {
        FetchExtFwVersionTask task = new FetchExtFwVersionTask(this, position);
        SingleThreadPool.getExecutor().execute(task);
    }

    /**
     * Applies one status to every row, host included; pollUpdateProgress uses it with 0 once all
     * upgrades finish.
     */
    private void setAllStatus(int status) {
        for (int i = 0, len = fwAdapter.getWifiSonList().size(); i < len; i++) {
            WifiSonBean wifiSon = fwAdapter.getWifiSonList().get(i);
            wifiSon.updateStatus = status;
            fwAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Asks for confirmation before an upgrade. An index of -1 upgrades every pending row and 0 the
     * host, while n >= 1 upgrades the extender at extList n - 1; for example, adapter row 2 is
     * extList position 1.
     */
    private void showUpdateConfirm(final int index) {
        final WarningDialog dialog = new WarningDialog(this);
        dialog.setTitleText(R.string.setting_update_dialog_tip_title);
        dialog.setContentText(R.string.setting_update_dialog_tip_content);
        dialog.getLeftButton().setText(R.string.common_cancel);
        dialog.getRightButton().setText(R.string.setting_update_dialog_btn_continue);
        dialog.show();
        dialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
            @Override
            public void onClick(View button) {
                dialog.dismiss();
                // Only the right-hand continue button proceeds; the left one just closes the
                // dialog.
                if (button.getId() == dialog.getRightButton().getId()) {

                    if (index < 0) {
                        startUpdateAll(); //All Device
                    } else if (index == 0) {
                        startUpdateHost();

                    } else {
                        updateWifiSon(index - 1, false);
                    }

                }
            }
        });
    }

    /**
     * Asks the router to check every extender's firmware in one request (the feature 59 path) and,
     * on 0, starts pollCheckStatus; errors close the check dialog.
     */
    private void initLayout() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final int result = RouterSettingsApi.checkAllExtenderFwVersion();
                RouterCheckFwVersionHostAndExtActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            pollCheckStatus();
                        } else if (result == -1) {
                            ToastUtil.showErrorToast(R.string.wan_link_code_noecho);
                            checkDialog.dismiss();
                        } else {
                            checkDialog.dismiss();
                            MainApplication.showCustomDialog(RouterCheckFwVersionHostAndExtActivity.this, result);
                            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(result));
                        }
                    }
                });
            }
        };
        SingleThreadPool.getExecutor().execute(task);
    }

    /**
     * On a push whose event is newFirmware, sets the badge and reruns onSetupFinished, which
     * repeats the device query and the whole check; other events are ignored.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppPushMsgBroadcastEntity entity =
                    (AppPushMsgBroadcastEntity) intent.getParcelableExtra("msg_service_extra");
            String jpushExtraValue = entity.event;
            if (jpushExtraValue != null) {
                if (CommonUtils.equals(jpushExtraValue, "newFirmware")) {
                    MainApplication.updateIndicator(true, "newFirmware");
                    onSetupFinished();
                }
            }
        }
    };

    /**
     * Starts the cloud firmware check used without feature 59, then pollCheckFwVersion. Errors
     * close the check dialog only when there are no extenders, because otherwise the extender
     * chain closes it.
     */
    private void bindViews() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final int result = RouterSettingsApi.checkCloudFwVersion();
                RouterCheckFwVersionHostAndExtActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            pollCheckFwVersion();
                        } else if (result == -1) {
                            ToastUtil.showErrorToast(R.string.wan_link_code_noecho);
                            dismissIfEmpty();
                        } else {
                            dismissIfEmpty();
                            MainApplication.showCustomDialog(RouterCheckFwVersionHostAndExtActivity.this, result);
                            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(result));
                        }
                    }
                });
            }
        };
        SingleThreadPool.getExecutor().execute(task);
    }

    /**
     * With extenders present, dismissCheckDialog in the extender chain is what closes the dialog,
     * so the cloud path leaves it open.
     */
    private void dismissIfEmpty() {
        if (extList == null || extList.size() == 0) {
            checkDialog.dismiss();
        }
    }


    /**
     * Polls upgrade progress once per message 3. Result 0 inspects every valid upgrade_dev_status
     * entry and either schedules the next message 3 in one second or finishes. Results -1, -20571
     * and -20573 wait waitSeconds and then show the reboot screen. Other codes report the error
     * and put rows at 2 back to 1.
     */
    private void pollUpdateProgress() {
        Runnable task = new Runnable() {

            @Override
            public void run() {

                final boolean isCloud = MainApplication.isCloudLogin();
                // Local mode also queries the connected hosts, which are used below to find the
                // router's own MAC.
                final int result = isCloud ? RouterSettingsApi.queryUpgradeDevStatus() : RouterSettingsApi.queryUpgradeDevStatusWithHosts();
                RouterCheckFwVersionHostAndExtActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            // Shadows the field: in local mode the MAC is found here, while cloud
                            // mode compares against the field filled by loadRouterMac.
                            long routerMac = 0;
                            if (!isCloud) {
                                ValidInfoWrapperEntity hostValidInfoWrape = routerComm.getSlpValidInfo("hosts_info", "host_info", -1);
                                int hostNum = hostValidInfoWrape.getMaxNum();
                                ArrayList<Integer> hostValidList = hostValidInfoWrape.getValidInfoList();

                                // The current host's parent_mac is taken as the router MAC; if
                                // several entries have is_cur_host 1, the last one wins.
                                for (int i = 0; i < hostNum; i++) {
                                    if (hostValidList.get(i) > 0) {
                                        int host1 = routerComm.getSlpIntValueAt("hosts_info", "host_info", "is_cur_host", i, 0).getIntValue();
                                        if (host1 == 1) {
                                            routerMac = routerComm.getSlpLongValueAt("hosts_info", "host_info", "parent_mac", i, 0).getLongValue();//MAC
                                        }

                                    }
                                }
                            }

                            ValidInfoWrapperEntity hostValidInfoWrape = routerComm.getSlpValidInfo("hyfi", "upgrade_dev_status", -1);
                            int maxHostNum = hostValidInfoWrape.getMaxNum();
                            ArrayList<Integer> hostValidList = hostValidInfoWrape.getValidInfoList();
                            boolean allFinished = true;
                            // Every valid entry has to be finished, so one unfinished status keeps
                            // polling; for example, statuses 2 and 4 give allFinished false and
                            // another tick follows.
                            for (int i = 0; i < maxHostNum; i++) {
                                if (hostValidList.get(i) > 0) {
                                    int waitSec = routerComm.getSlpIntValueAt("hyfi", "upgrade_dev_status", "wait_time", i, 0).getIntValue();
                                    long lmac = routerComm.getSlpLongValueAt("hyfi", "upgrade_dev_status", "mac", i, 0).getLongValue();
                                    int status = routerComm.getSlpIntValueAt("hyfi", "upgrade_dev_status", "status", i, 0).getIntValue();

                                    // statuses 2, 3, 6, 7 and -1 count as finished
                                    allFinished = allFinished && (status == 2 || status == 3
                                            || status == 6 || status == 7 || status == -1);
                                    // Only the router's own entry sets waitSeconds, which is later
                                    // used as the reboot delay.
                                    if ((!isCloud && routerMac == lmac) || (isCloud && RouterCheckFwVersionHostAndExtActivity.this.routerMac == lmac)) {
                                        waitSeconds = waitSec;
                                    }

                                }
                            }

                            if (!allFinished) {
                                uiHandler.sendEmptyMessageDelayed(3, 1000);
                            } else {
                                updateDialog.dismiss();
                                setAllStatus(0);
                                ToastUtil.showToast(R.string.device_update_firmware_success);
                                MainApplication.updateIndicator(false, "newFirmware");
                                AppUtil.refreshAfterUpgrade(RouterCheckFwVersionHostAndExtActivity.this);
                            }

                        } else if (result == -1 || result == -20571 || result == -20573) {
                            // Waits waitSeconds before showing RouterRebootFragment2 with its flag
                            // true; with the default 100 the delay is 100000 ms.
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    updateDialog.dismiss();
                                    RouterRebootFragment2.show2(RouterCheckFwVersionHostAndExtActivity.this, RouterRebootFragment2.TAG, true).setListener(new RouterRebootFragment2.RebootResultListener() {

                                        @Override
                                        public void onResult(boolean result) {
                                            RouterCheckFwVersionHostAndExtActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    fwAdapter.getWifiSonList().get(0).updateStatus = 0;
                                                    fwAdapter.notifyDataSetChanged();
                                                    AppUtil.refreshAfterUpgrade(RouterCheckFwVersionHostAndExtActivity.this);
                                                }
                                            });

                                        }
                                    });

                                }
                            }, waitSeconds * 1000);

                        } else {
                            updateDialog.dismiss();
                            MainApplication.showCustomDialog(RouterCheckFwVersionHostAndExtActivity.this, result);
                            loadingView.stopLoading(RouterCheckFwVersionHostAndExtActivity.this);
                            // Rows still at 2 go back to 1 so they can be upgraded again.
                            for (int i = 0, len = fwAdapter.getWifiSonList().size(); i < len; i++) {
                                WifiSonBean wifiSon = fwAdapter.getWifiSonList().get(i);
                                if (wifiSon.updateStatus == 2) {
                                    wifiSon.updateStatus = 1;
                                }
                            }
                            fwAdapter.notifyDataSetChanged();

                        }
                    }
                });

            }
        };
        SingleThreadPool.getExecutor().execute(task);
    }

    /**
     * Reads the LAN MAC once in cloud mode. A failed query leaves routerMac unchanged (0 at
     * first), and upgrade entries are then matched against that value.
     */
    private void loadRouterMac() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final int result = RouterSettingsApi.queryNetworkLan();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            routerMac = routerComm.getSlpLongValue("network", "lan", "macaddr").getLongValue();
                        }
                    }
                });
            }
        };
        SingleThreadPool.getExecutor().execute(task);
    }

    /**
     * Polls the combined extender check once a second. Each pass rebuilds failedMacs from entries
     * with status 2, and any status 0 means the check is still running. When all entries are done,
     * a failure earns one full rerun; otherwise the flags are set and startFwCheck reads the host
     * firmware info. After 60 unfinished passes the check times out.
     */
    private void pollCheckStatus() {
        Runnable task = new Runnable() {

            @Override
            public void run() {
                final int result = RouterSettingsApi.checkHyfiFwVersionAllStatus();
                RouterCheckFwVersionHostAndExtActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            boolean allFinished = true;
                            boolean hasFailed = false;
                            ValidInfoWrapperEntity hostValidInfoWrape = routerComm.getSlpValidInfo("hyfi", "check_fw_version_all_status", -1);
                            int maxHostNum = hostValidInfoWrape.getMaxNum();
                            ArrayList<Integer> hostValidList = hostValidInfoWrape.getValidInfoList();
                            // Cleared on every pass so only the latest pass's failures are marked.
                            failedMacs.clear();
                            for (int i = 0; i < maxHostNum; i++) {
                                if (hostValidList.get(i) > 0) {
                                    int status = routerComm.getSlpIntValueAt("hyfi", "check_fw_version_all_status", "status", i, 0).getIntValue();
                                    if (status == 0) {
                                        allFinished = false;
                                    }
                                    if (status == 2) {
                                        hasFailed = true;
                                        long lmac = routerComm.getSlpLongValueAt("hyfi", "check_fw_version_all_status", "mac", i, 0).getLongValue();
                                        String mac = AppUtil.formatMacAddress(lmac);
                                        failedMacs.add(mac);
                                    }
                                }
                            }


                            if (allFinished) {
                                retryCount = 0;
                                // a failed check is retried once
                                if (hasFailed && canRetry) {
                                    canRetry = false;
                                    // The retry reruns initLayout one second later, sending the
                                    // combined check request again.
                                    uiHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            initLayout();
                                        }
                                    }, 1000);
                                } else {
                                    // Reaching this branch re-arms the single retry for the next
                                    // check.
                                    canRetry = true;
                                    needUpdateAll = true;
                                    // isFirstLoad true makes the coming message 2 reload the host
                                    // list, whose refreshList then applies failedMacs and the
                                    // needUpdateAll summary.
                                    isFirstLoad = true;

                                    checkDialog.dismiss();
                                    startFwCheck();
                                }
                            } else {
                                // Up to 60 further passes one second apart, about a minute, before
                                // the timeout toast.
                                if (retryCount < 60) {
                                    retryCount++;
                                    uiHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            pollCheckStatus();
                                        }
                                    }, 1000);
                                } else {
                                    retryCount = 0;
                                    ToastUtil.showErrorToast(R.string.device_update_firmware_refresh_fw_timeout);
                                    checkDialog.dismiss();
                                }
                            }
                        } else if (result == -1) {
                            ToastUtil.showErrorToast(R.string.wan_link_code_noecho);
                            checkDialog.dismiss();
                        } else {
                            checkDialog.dismiss();
                            MainApplication.showCustomDialog(RouterCheckFwVersionHostAndExtActivity.this, result);
                            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(result));
                            loadingView.stopLoading(RouterCheckFwVersionHostAndExtActivity.this);
                        }

                    }
                });
            }
        };
        SingleThreadPool.getExecutor().execute(task);
    }

    /**
     * Reads the host's new-firmware info and posts message 2 to uiHandler. arg1 is 1 when
     * fw_new_notify is a non-zero number, 0 when it is empty or 0, and 2 with the error text on
     * failure. A -1 result only shows a toast and posts nothing.
     */
    private void startFwCheck() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final int result = RouterSettingsApi.queryNewFirmwareInfo();
                RouterCheckFwVersionHostAndExtActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs before any branch, so the check dialog closes here when there are
                        // no extenders.
                        dismissIfEmpty();
                        Message message;
                        if (result == 0) {
                            message = new Message();
                            message.what = 2;
                            String notify = MainApplication.getRouterComm().getSlpStringValue("cloud_config", "new_firmware", "fw_new_notify").getStringValue();
                            message.arg1 = TextUtils.isEmpty(notify) || Integer.parseInt(notify) == 0 ? 0 : 1;
                        } else {
                            if (result == -1) {
                                ToastUtil.showErrorToast(R.string.wan_link_code_noecho);
                                return;
                            }
                            MainApplication.showCustomDialog(RouterCheckFwVersionHostAndExtActivity.this, result);
                            message = new Message();
                            message.what = 2;
                            message.arg1 = 2;
                            message.obj = CommonUtils.getErrorMessage(result);
                        }
                        uiHandler.sendMessage(message);
                    }
                });
            }
        };
        SingleThreadPool.getExecutor().execute(task);
    }

    /**
     * Polls the cloud firmware check by action_status. 0 shows a failure and 5 a timeout; 1 and 6
     * end quietly; 2 and 3 poll again a second later, up to 60 times; 4 finishes.
     */
    private void pollCheckFwVersion() {
        Runnable task = new Runnable() {
            @Override
            public void run() {

                final int result = RouterSettingsApi.queryCloudFwVersion();
                RouterCheckFwVersionHostAndExtActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            int actionStatus = MainApplication.getRouterComm().getSlpIntValue("cloud_status", "check_fw_ver", "action_status").getIntValue();
                            // Defaults to the timeout text; action_status 0 swaps in the failure
                            // text.
                            int errorMsg = R.string.device_update_firmware_refresh_fw_timeout;
                            switch (actionStatus) {
                                case 0:
                                case 5:
                                    retryCount = 0;
                                    if (actionStatus == 0) {
                                        errorMsg = R.string.device_update_firmware_refresh_fw_failed;
                                    }
                                    dismissIfEmpty();
                                    ToastUtil.showErrorToast(errorMsg);
                                    break;
                                case 1:
                                case 6:
                                    dismissIfEmpty();
                                    return;
                                case 2:
                                case 3:
                                    if (retryCount < 60) {
                                        retryCount++;
                                        uiHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                pollCheckFwVersion();
                                            }
                                        }, 1000);
                                        return;
                                    }
                                    retryCount = 0;
                                    ToastUtil.showErrorToast(R.string.device_update_firmware_refresh_fw_timeout);
                                    dismissIfEmpty();
                                    return;
                                case 4:
                                    retryCount = 0;
                                    // Sets needUpdateAll only when there are no extenders;
                                    // otherwise FetchExtFwVersionResultTask sets it when the last
                                    // extender reports.
                                    needUpdateAll = extList.size() == 0;
                                    dismissIfEmpty();
                                    startFwCheck();
                                    return;
                                default:
                                    return;
                            }

                        } else if (result == -1) {
                            ToastUtil.showErrorToast(R.string.wan_link_code_noecho);
                            dismissIfEmpty();
                            return;
                        } else {
                            dismissIfEmpty();
                            MainApplication.showCustomDialog(RouterCheckFwVersionHostAndExtActivity.this, result);
                            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(result));
                        }
                        // Reached only after action_status 0 or 5 or a general error; every other
                        // path returns first.
                        loadingView.stopLoading(RouterCheckFwVersionHostAndExtActivity.this);
                    }
                });


            }
        };
        SingleThreadPool.getExecutor().execute(task);
    }
}
