/*
 * Shows the router's model, hardware version and current firmware, and lets the user ask the cloud
 * for newer firmware and start an upgrade. Each router call runs on the shared single-thread
 * executor and posts its result back with runOnUiThread, reading 0 as success, -1 as a retry
 * prompt whose confirm reruns the same Runnable, and other codes as errors. Start-up runs
 * loadDeviceInfo; the refresh button runs initLayout, then pollCheckStatus until the cloud check
 * finishes, then bindViews, whose outcome goes to the main-thread handler that fills the
 * new-version section. While the shared loadingDialog is shown, the refresh button is disabled.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.service.AppPushMsgBroadcastEntity;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ErrorTryAgain;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.TextViewItem;
import com.jaltatia.cloudrouter.widget.WarningDialog;

/**
 * Also listens to the shared loading dialog, so it can turn the refresh button off while any
 * router call is in progress.
 */
public class RouterCheckFwVersionActivity extends TitleBarActivity
        implements DialogInterface.OnShowListener, DialogInterface.OnDismissListener {

    private TextView routerNameView = null;

    private TextViewItem currentVersionItem = null;
    private TextViewItem newVersionItem = null;
    private TextView releaseLogView = null;
    private LinearLayout newVersionLayout = null;
    private Button updateButton = null;
    private Button refreshButton = null;
    private LoadingView loadingView = null;
    private ErrorTryAgain errorView = null;

    /**
     * Created once in onSetupViews and reused by every request, so its show and dismiss listeners
     * apply to all of them.
     */
    private ProcessDialog loadingDialog;

    /**
     * Counts the status polls since the current check started. Most finishing branches of
     * pollCheckStatus reset it, so the next refresh starts again from zero.
     */
    private int retryCount = 0;

    /**
     * Keeps the version in the item's tag as well as its text, because the handler later reads the
     * tag to add the "newest" suffix.
     */
    private void showCurrentVersion(String currentVersion) {
        currentVersionItem.setTag(currentVersion);
        currentVersionItem.setRightText(currentVersion);
        newVersionLayout.setVisibility(View.GONE);
        updateButton.setVisibility(View.GONE);
        loadingView.stopLoading();
    }

    /**
     * Turns every newline form the cloud may send into a real line feed; a null log returns null.
     */
    private String formatReleaseLog(String releaseLog) {
        if (releaseLog == null) return null;
        String result = releaseLog.replace("\r\n", "\n");
        // Literal backslash sequences must be handled before the lone "\\n" replace. Otherwise the
        // literal text "a\r\nb" would become "a\r", a line feed, then "b", leaving a stray literal
        // "\r".
        result = result.replace("\\r\\n", "\n");
        result = result.replace("\\n", "\n");
        return result;
    }

    /**
     * Reads the device info from the router and shows the model line and the current firmware
     * version. It runs from onSetupFinished, from the error view's retry click and from a
     * "newFirmware" push.
     */
    private void loadDeviceInfo() {
        // On -1 this dialog is shown, and its confirm button runs the same action again.
        final SingleInstanceDialog errorDialog = ViewUtils.createTwoButtonDialog(this);

        loadingDialog.show();
        final Runnable action = new Runnable() {
            @Override
            public void run() {
                final int errorCode = RouterSettingsApi.queryDeviceInfo();
                RouterCheckFwVersionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        if (errorCode == 0) {
                            // load device model and hardware version
                            String deviceModel = MainApplication.getRouterComm().getSlpStringValue("device_info", "info", "device_model").getStringValue();
                            String hardwareVersion = MainApplication.getRouterComm().getSlpStringValue("device_info", "info", "hw_version").getStringValue();
                            routerNameView.setText(deviceModel.concat(" ").concat(hardwareVersion));

                            // load firmware version
                            String swVersion = MainApplication.getRouterComm().getSlpStringValue("device_info", "info", "sw_version").getStringValue();
                            // Shows only what CommonUtils.firstToken keeps of the version string,
                            // not the raw value.
                            showCurrentVersion(CommonUtils.firstToken(swVersion));
                        } else if (errorCode == -1) {
                            loadingView.stopLoading();
                            errorDialog.show();
                        } else {
                            MainApplication.showCustomDialog(RouterCheckFwVersionActivity.this, errorCode);
                            errorView.showErrorMessage(RouterCheckFwVersionActivity.this, CommonUtils.getErrorMessage(errorCode));
                            errorView.show();
                            loadingView.stopLoading();
                        }
                    }
                });
            }
        };

        errorDialog.setConfirmAction(action);
        SingleThreadPool.getExecutor().execute(action);
    }

    /**
     * Starts a cloud firmware check from the refresh button. On success the chain continues
     * through checkReleaseStatus and pollCheckStatus, so the loading dialog stays up.
     */
    private void initLayout() {
        final SingleInstanceDialog errorDialog = ViewUtils.createTwoButtonDialog(this);

        final Runnable action = new Runnable() {
            @Override
            public void run() {
                RouterCheckFwVersionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shown from the worker through runOnUiThread, because the action can also
                        // rerun from the retry dialog's confirm.
                        loadingDialog.show();
                    }
                });
                final int errorCode = RouterSettingsApi.checkCloudFwVersion();
                RouterCheckFwVersionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = RouterCheckFwVersionActivity.this;
                        if (errorCode == 0) {
                            checkReleaseStatus();
                        } else if (errorCode == -1) {
                            // Dismisses the dialog only if it is still showing and the activity is
                            // not finishing.
                            if (loadingDialog != null && loadingDialog.isShowing() && activity != null && !activity.isFinishing()) {
                                loadingDialog.dismiss();
                            }
                            errorDialog.show();
                        } else {
                            if (loadingDialog != null && loadingDialog.isShowing() && activity != null && !activity.isFinishing()) {
                                loadingDialog.dismiss();
                            }
                            MainApplication.showCustomDialog(RouterCheckFwVersionActivity.this, errorCode);
                            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(errorCode));
                        }
                    }
                });
            }
        };
        errorDialog.setConfirmAction(action);
        SingleThreadPool.getExecutor().execute(action);
    }

    private void checkReleaseStatus() {
        pollCheckStatus();
    }

    /**
     * Created while the activity is built on the main thread, so it is tied to the main looper.
     * Both the result message from bindViews and the delayed polls run here.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only what == 2 is handled. In arg1, 0 means the firmware is up to date, 1 means a
            // newer version exists, and any other value is an error whose text is in obj.
            if (msg.what == 2) {
                int result = msg.arg1;
                if (result == 0) {
                    MainApplication.updateIndicator(false, "newFirmware");
                    ToastUtil.showToast(R.string.device_update_firmware_newest_fw);

                    String newTitle = CommonUtils.getStringSafe(R.string.device_update_firmware_newest_append);

                    Object tag = currentVersionItem.getTag();
                    String currentVersion = tag == null ? "" : tag.toString();
                    // Colours only the appended part. For example, with current version "V1.0.2"
                    // (6 chars) and a 4-char suffix, characters 6 to 10 get the main colour.
                    String newString = currentVersion + newTitle;
                    currentVersionItem.getRightTextView().setText(CommonUtils.buildColoredText(newString,
                            currentVersion.length(), newString.length(), CommonUtils.getColor3(R.color.main_color)));

                    newVersionLayout.setVisibility(View.GONE);
                    updateButton.setVisibility(View.GONE);

                } else if (result == 1) {
                    MainApplication.updateIndicator(true, "newFirmware");

                    String newVersion = MainApplication.getRouterComm().getSlpStringValue("cloud_config", "upgrade_info", "version").getStringValue();
                    newVersionItem.setRightText(CommonUtils.firstToken(newVersion));

                    String log = MainApplication.getRouterComm().getSlpStringValue("cloud_config", "upgrade_info", "release_log").getStringValue();
                    String formatLog = formatReleaseLog(log);
                    releaseLogView.setText(formatLog);

                    newVersionLayout.setVisibility(View.VISIBLE);
                    updateButton.setVisibility(View.VISIBLE);
                } else {
                    errorView.showErrorMessage(RouterCheckFwVersionActivity.this, msg.obj.toString());
                    errorView.show();
                }

                // Runs for all three outcomes, so the loading view always stops once a result is
                // posted.
                loadingView.stopLoading();
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /**
     * Runs after the cloud check finishes. It asks the router whether new firmware exists and
     * turns the answer into a what == 2 message for the handler.
     */
    private void bindViews() {
        final SingleInstanceDialog errorDialog = ViewUtils.createTwoButtonDialog(this);

        final Runnable action = new Runnable() {
            @Override
            public void run() {
                RouterCheckFwVersionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.show();
                    }
                });
                final int errorCode = RouterSettingsApi.queryNewFirmwareInfo();
                RouterCheckFwVersionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        if (errorCode == 0) {
                            Message message = new Message();
                            message.what = 2;

                            String isNew = MainApplication.getRouterComm().getSlpStringValue("cloud_config", "new_firmware", "fw_new_notify").getStringValue();
                            int isNewInt = Integer.parseInt(isNew);
                            // Any nonzero flag counts as new firmware. For example, "0" gives arg1
                            // = 0 and "2" gives arg1 = 1.
                            message.arg1 = isNewInt == 0 ? 0 : 1;

                            handler.sendMessage(message);
                        } else if (errorCode == -1) {
                            errorDialog.show();
                        } else {
                            MainApplication.showCustomDialog(RouterCheckFwVersionActivity.this, errorCode);

                            Message message = new Message();
                            message.what = 2;
                            message.arg1 = 2; //failed error
                            message.obj = CommonUtils.getErrorMessage(errorCode);

                            handler.sendMessage(message);
                        }
                    }
                });
            }
        };
        errorDialog.setConfirmAction(action);
        SingleThreadPool.getExecutor().execute(action);
    }

    /**
     * Reads the cloud check status once and decides whether to finish, fail or poll again. Repeat
     * polls go through handler.postDelayed, and each runs a new action on the executor.
     */
    private void pollCheckStatus() {
        final SingleInstanceDialog errorDialog = ViewUtils.createTwoButtonDialog(this);

        final Runnable action = new Runnable() {
            @Override
            public void run() {
                RouterCheckFwVersionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.show();
                    }
                });
                final int errorCode = RouterSettingsApi.queryCloudFwVersion();
                RouterCheckFwVersionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (errorCode == 0) {
                            int currentStatus = MainApplication.getRouterComm()
                                    .getSlpIntValue("cloud_status", "check_fw_ver", "action_status").getIntValue();
                            switch (currentStatus) {
                                // Status 4 means the check has finished. The chain continues in
                                // bindViews, and its handler message stops the loading view.
                                case 4:
                                    retryCount = 0;
                                    bindViews();
                                    return;
                                case 2:
                                case 3:
                                    // still checking: query again, at most 20 times
                                    if (retryCount < 20) {
                                        retryCount++;
                                        // Polls again one second later. With 20 retries the status
                                        // is queried at most 21 times, over about 20 seconds.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                pollCheckStatus();
                                            }
                                        }, 1000);
                                    } else {
                                        retryCount = 0;
                                        loadingDialog.dismiss();
                                        ToastUtil.showErrorToast(R.string.bind_cloud_account_check_bind_status_timeout);
                                    }
                                    return;
                                // Status 0 shows the refresh-failed message and status 5 shows the
                                // refresh-timeout message. Only these two break out of the switch
                                // to reach stopLoading below.
                                case 0:
                                case 5:
                                    int errorResource = currentStatus == 0 ?
                                            R.string.device_update_firmware_refresh_fw_failed : R.string.device_update_firmware_refresh_fw_timeout;
                                    retryCount = 0;
                                    loadingDialog.dismiss();
                                    ToastUtil.showErrorToast(errorResource);
                                    break;
                                // Statuses 1 and 6 close the dialog without a message and without
                                // stopping the loading view. Unlisted statuses change nothing, not
                                // even the dialog.
                                case 1:
                                case 6:
                                    retryCount = 0;
                                    loadingDialog.dismiss();
                                    return;
                                default:
                                    return;
                            }
                        } else if (errorCode == -1) {
                            loadingDialog.dismiss();
                            errorDialog.show();
                            return;
                        } else {
                            retryCount = 0;
                            loadingDialog.dismiss();
                            MainApplication.showCustomDialog(RouterCheckFwVersionActivity.this, errorCode);
                            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(errorCode));
                        }
                        // Reached only from the 0/5 statuses and the other-error branch. The other
                        // branches return before this line.
                        loadingView.stopLoading(RouterCheckFwVersionActivity.this);
                    }
                });
            }
        };

        errorDialog.setConfirmAction(action);
        SingleThreadPool.getExecutor().execute(action);
    }

    @Override
    protected void onSetupEvents() {
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpdateDialog();
            }
        });
        // A tap on the error view reloads the device info and hides the view.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSetupFinished();
                errorView.hide();
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initLayout();
            }
        });
        // These listeners turn the refresh button off and on with the loading dialog, so a second
        // check cannot start while one is running.
        loadingDialog.setOnShowListener(this);
        loadingDialog.setOnDismissListener(this);
    }

    /**
     * Back is ignored while the loading view is still loading.
     */
    @Override
    public void onBackPressed() {
        if (loadingView == null || !loadingView.isLoading()) {
            finish();
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        refreshButton.setEnabled(false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        refreshButton.setEnabled(true);
    }

    @Override
    protected void onSetupViews() {
        setTitle(R.string.advanced_settings_update_firmware);
        showBackButton();
        hideRightButton();
        newVersionLayout.setVisibility(View.GONE);
        loadingDialog = ViewUtils.showLoadingDialog(this, null);
    }

    @Override
    protected void onSetupFinished() {
        loadDeviceInfo();
    }

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_cloud_check_fw_version);
    }

    @Override
    protected void onContentViewReady(View contentView) {
        routerNameView = (TextView) findViewById(R.id.tv_router_name);
        currentVersionItem = (TextViewItem) findViewById(R.id.tvi_cloud_check_fw_version_current_version);
        newVersionItem = (TextViewItem) findViewById(R.id.tvi_cloud_check_fw_version_new_version);
        releaseLogView = (TextView) findViewById(R.id.tv_cloud_check_fw_version_log);
        newVersionLayout = (LinearLayout) findViewById(R.id.layout_cloud_check_fw_version_new_version);
        updateButton = (Button) findViewById(R.id.btn_cloud_check_fw_version_update);
        refreshButton = (Button) findViewById(R.id.btn_cloud_check_fw_version_fresh_fw);
        loadingView = (LoadingView) findViewById(R.id.lv_cloud_check_fw_version_loading_action);
        errorView = (ErrorTryAgain) findViewById(R.id.eta_cloud_check_fw_version_error);
    }

    /**
     * Asks for confirmation before upgrading. Continue cancels all of the app's notifications and
     * opens the reboot fragment. Its result clears the settings indicator for the router's MAC.
     */
    private void showUpdateDialog() {
        final WarningDialog dialog = new WarningDialog(this);
        dialog.setTitleText(R.string.setting_update_dialog_tip_title);
        dialog.setContentText(R.string.setting_update_dialog_tip_content);
        dialog.getLeftButton().setText(R.string.common_cancel);
        dialog.getRightButton().setText(R.string.setting_update_dialog_btn_continue);
        dialog.show();
        dialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (v.getId() == dialog.getRightButton().getId()) {
                    Intent intent = new Intent(context, RouterUpdateFwActivity.class);
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();
                    RouterRebootFragment2 fragment = RouterRebootFragment2.show2(RouterCheckFwVersionActivity.this, RouterRebootFragment2.TAG, false);
                    fragment.setListener(new RouterRebootFragment2.RebootResultListener() {
                        @Override
                        public void onResult(boolean result) {
                            // When logged in to the cloud, the MAC comes from cloudDeviceInfo, and
                            // nothing is cleared if that is null. Otherwise the MAC stored in
                            // preferences is used.
                            if (MainApplication.isCloudLogin()) {
                                if (MainApplication.cloudDeviceInfo == null) {
                                    return;
                                }
                                MainApplication.getPushManager().setSettingIndicator(MainApplication.cloudDeviceInfo.getMac(), false);
                            } else {
                                MainApplication.getPushManager().setSettingIndicator(PreferenceHelper.getRouterMac(""), false);
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * A "newFirmware" push sets the indicator and reloads the device info. Other event types, and
     * a null type, are ignored.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppPushMsgBroadcastEntity msg = intent.getParcelableExtra("msg_service_extra");
            String type = msg.event;
            if (type == null) return;

            if (CommonUtils.equals(type, "newFirmware")) {
                MainApplication.updateIndicator(true, "newFirmware");
                onSetupFinished();
            }
        }
    };

    /**
     * Unregistering here pairs with the registration in onResume. Unregistering a receiver that is
     * not registered throws IllegalArgumentException.
     */
    @Override
    protected void onPause() {
        unregisterReceiver(pushReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        IntentFilter intentFilter = new IntentFilter("com.jaltatia.cloudapp.msgpush");
        // Registered with a permission, so only senders holding that permission can deliver this
        // broadcast.
        registerReceiver(pushReceiver, intentFilter, "com.jaltatia.permission.SEND_PUSH_MSG", null);
        super.onResume();
    }
}
