/*
 * Runs an online router firmware upgrade screen, from finding the current Wi-Fi network's password
 * through to confirming the router is back after rebooting. The flow is loadWifiInfo, then
 * fetchWifiPassword (skipped without Wi-Fi), then fetchWaitTime, which starts the router download,
 * then download polling, a reboot countdown, and finally an online check through the cloud device
 * list or local discovery. Router and cloud calls run on background executors and return to the UI
 * thread, where results are posted as messages to one Handler whose what codes (1 to 12) act as
 * the state machine. The fields progress, waitTime, retryCount and the Wi-Fi identity are shared
 * state across these steps. onSetupData must set supportType before fetchWifiPassword reads it.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.SettingReconnectActivity;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.api.ListResultCallback;
import com.jaltatia.cloudrouter.api.ResultCallback;
import com.jaltatia.cloudrouter.api.RouterDiscoverDatagram;
import com.jaltatia.cloudrouter.api.RouterDiscovery;
import com.jaltatia.cloudrouter.api.RouterRequestApi;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.bean.CloudDeviceInfoBean;
import com.jaltatia.cloudrouter.data.json.JsonUtils;
import com.jaltatia.cloudrouter.entity.RouterWanStatusRsp;
import com.jaltatia.cloudrouter.entity.TPException;
import com.jaltatia.cloudrouter.executor.LazyCachedThreadPool;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.Clearable;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import core.config.cloud.router.ConfigKeys;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Screen that cannot be left with the back key while it runs; each outcome ends by starting
 * another activity or restarting the app's init flow.
 */
public class RouterUpdateFwActivity extends TitleBarActivity {
    /**
     * Holds the download percentage (0 to 100) while polling, then is reset and reused as the
     * count of one-second ticks during the reboot wait.
     */
    private int progress;
    /**
     * Last list returned by local router discovery, read by message 8 to look for the saved router
     * MAC.
     */
    private ArrayList<RouterDiscoverDatagram> routerDatagrams;
    /**
     * Created lazily and reused across every initLayout retry as the list passed to the cloud
     * device query.
     */
    private ArrayList<CloudDeviceInfoBean> cloudDevices;
    /**
     * Set by fetchWifiPassword and passed to the reconnect screen; becomes "" rather than null
     * once the router query succeeds.
     */
    private String wifiPassword;
    private String ssid;
    private Animation loadingAnimation;
    private ImageView ivLoading;
    private ImageView ivError;
    private TextView tvTitle;
    private ProgressBar pbProgress;
    /**
     * Read from the router after the download starts; used both as the reconnect offline time and
     * as the divisor for the reboot countdown percentage.
     */
    private int waitTime;
    /**
     * Decides two things: whether the password lookup runs, and whether the reboot wait is handed
     * to the reconnect screen or counted here.
     */
    private boolean isWifiConnected;
    private String bssid;
    private int networkId;

    /**
     * Shared by the cloud and Wi-Fi online checks; it is reset to 0 on each good poll and when the
     * reboot wait ends, so every check phase starts its count at zero.
     */
    private int retryCount;
    /**
     * Limit for Wi-Fi discovery retries in message 7; message 6 compares against the literal 10
     * instead.
     */
    private int maxRetry = 10;
    private boolean supportBasic = false;
    private boolean supportHostExt = false;
    private boolean supportMultiExt = false;
    /**
     * Chooses which Wi-Fi query and which interface sections fetchWifiPassword uses; it stays -1
     * when onSetupData rejects the feature mix, and fetchWifiPassword then finishes the screen.
     */
    private int supportType = -1;

    /**
     * Looks up the four status views that every show and hide helper toggles, and loads the
     * spinning animation once for reuse.
     */
    @Override
    protected void onContentViewReady(View contentView) {
        this.tvTitle = (TextView) this.findViewById(R.id.tv_cloud_update_fw_title);
        this.pbProgress = (ProgressBar) this.findViewById(R.id.pb_cloud_update_fw_process);
        this.ivLoading = (ImageView) this.findViewById(R.id.iv_cloud_update_fw_view_loading);
        this.ivError = (ImageView) this.findViewById(R.id.iv_cloud_update_fw_error);
        this.loadingAnimation = AnimationUtils.loadAnimation(MainApplication.getAppContext(), R.anim.round_loading);
    }

    /**
     * Hides both title bar buttons so the user cannot leave the screen while the router is
     * upgrading.
     */
    @Override
    protected void onSetupViews() {
        this.setTitle(R.string.device_update_firmware_online);
        this.getRightButton().setVisibility(View.GONE);
        this.getBackButton().setVisibility(View.GONE);
    }

    @Override
    protected void onSetupContent() {
        this.inflateContent(R.layout.activity_cloud_update_fw);
    }

    /**
     * Maps three feature flags to supportType: multi plus host gives 4, multi with only basic
     * gives 2, host without multi gives 3, basic alone gives 1, and none gives 0.
     */
    @Override
    protected void onSetupData() {
        this.supportBasic = MainApplication.getRouterComm().isFeatureSupported(19);
        this.supportHostExt = MainApplication.getRouterComm().isFeatureSupported(20);
        this.supportMultiExt = MainApplication.getRouterComm().isFeatureSupported(21);
        // Multi without host and without basic is rejected with a toast. supportType keeps -1, so
        // fetchWifiPassword later ends the screen.
        if (this.supportMultiExt) {
            if (this.supportHostExt) {
                this.supportType = 4;
            } else {
                if (!this.supportBasic) {
                    Toast.makeText(this, "Support Type Error", Toast.LENGTH_SHORT).show();
                    return;
                }
                this.supportType = 2;
            }
        } else if (this.supportHostExt) {
            this.supportType = 3;
        } else {
            // With no flags set, type 0 still proceeds and uses the 2.4 GHz-only query.
            if (!this.supportBasic) {
                this.supportType = 0;
                return;
            }
            this.supportType = 1;
        }
    }

    /**
     * Entry point of the whole flow; the retry dialog also calls it again to restart from the
     * beginning.
     */
    @Override
    protected void onSetupFinished() {
        // Reading the SSID and BSSID from WifiManager needs location permission on current
        // Android, so loadWifiInfo only runs once the permission step calls back.
        runWithLocationPermission(new Clearable() {
            @Override
            public void clear() {
                loadWifiInfo();
            }
        });
    }

    /**
     * Final status view. It hides the spinner and progress bar and shows the text with an icon:
     * iconType 0 gives the tick icon, and any other value gives the warning icon. It is posted to
     * the UI thread so background callers can use it.
     */
    private void showStatusText(final String statusText, final int iconType) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                if (RouterUpdateFwActivity.this.ivLoading.getVisibility() != View.GONE) {
                    hideLoading();
                }
                if (RouterUpdateFwActivity.this.pbProgress.getVisibility() != View.GONE) {
                    RouterUpdateFwActivity.this.pbProgress.setVisibility(View.GONE);
                }

                RouterUpdateFwActivity.this.tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
                RouterUpdateFwActivity.this.tvTitle.setText(statusText);
                if (iconType == 0) {
                    RouterUpdateFwActivity.this.ivError.setImageResource(R.drawable.icon_right);
                } else {
                    RouterUpdateFwActivity.this.ivError.setImageResource(R.drawable.warning_blue);
                }
                RouterUpdateFwActivity.this.ivError.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Every error text goes through the warning-icon variant (iconType 1).
     */
    private void showErrorText(String errorMessage) {
        this.showStatusText(errorMessage, 1);
    }

    /**
     * Hands the reboot wait to the reconnect screen, which rejoins the same network. Request code
     * 0 is what onActivityResult checks before it starts the online check.
     */
    private void startReconnectActivity(int waitTime) {
        Intent intent = new Intent(this, SettingReconnectActivity.class);
        intent.putExtra("reconnect_type", 6);
        String ssidForApi = this.ssid;
        // WifiInfo reports the SSID wrapped in double quotes for normal names; the quotes are
        // stripped before it goes in the intent, e.g. "\"Home\"" becomes "Home".
        if (CommonUtils.isQuotedForApi(this.ssid)) {
            ssidForApi = this.ssid.substring(1, this.ssid.length() - 1);
        }

        intent.putExtra("ssid", ssidForApi);
        intent.putExtra("passwd", this.wifiPassword);
        intent.putExtra("wifimanager_netid", this.networkId);
        // The router's wait time is passed on so the reconnect screen can allow for the reboot.
        intent.putExtra("offline_time", waitTime);
        intent.putExtra("bssid", bssid);
        this.startActivityForResult(intent, 0);
    }

    /**
     * 开始重试显示的dialog
     *
     * @param errorText 传送过来的错误信息
     */
    private void showRetryDialog(String errorText) {
        // Shown when starting the download or reading the Wi-Fi password fails. Try again reruns
        // onSetupFinished, so the permission check and the Wi-Fi read are repeated, and any other
        // button closes the screen.
        final WarningDialog dialog = new WarningDialog(this);
        dialog.setContentText(errorText);
        dialog.setContentGravity(Gravity.CENTER_HORIZONTAL);
        dialog.getLeftButton().setText(R.string.common_cancel);
        dialog.getRightButton().setText(R.string.common_try_again);
        dialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
            @Override
            public void onClick(View singleBtn) {
                dialog.dismiss();
                if (singleBtn.getId() == dialog.getRightButton().getId()) {
                    onSetupFinished();
                } else {
                    finish();
                }
            }
        });

        dialog.show();
    }

    /**
     * Shows the progress bar at the given value and hides the spinner and the status icon; posted
     * to the UI thread.
     */
    private void updateProgress(final int progress) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                if (RouterUpdateFwActivity.this.ivLoading.getVisibility() != View.GONE) {
                    hideLoading();
                }
                if (RouterUpdateFwActivity.this.ivError.getVisibility() != View.GONE) {
                    RouterUpdateFwActivity.this.ivError.setVisibility(View.GONE);
                }

                RouterUpdateFwActivity.this.pbProgress.setProgress(progress);
                if (RouterUpdateFwActivity.this.pbProgress.getVisibility() != View.VISIBLE) {
                    RouterUpdateFwActivity.this.pbProgress.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void showErrorMessageRes(int stringRes) {
        this.showErrorText(CommonUtils.getStringSafe(stringRes));
    }

    private void showSuccessMessageRes(int stringRes) {
        this.showStatusText(CommonUtils.getStringSafe(stringRes), 0);
    }

    /**
     * Spinner view with a text resource; it hides the progress bar and the status icon. The
     * animation is restarted on every call, even if the spinner is already visible.
     */
    private void showLoading(final int stringRes) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                if (RouterUpdateFwActivity.this.pbProgress.getVisibility() != View.GONE) {
                    RouterUpdateFwActivity.this.pbProgress.setVisibility(View.GONE);
                }
                if (RouterUpdateFwActivity.this.ivError.getVisibility() != View.GONE) {
                    RouterUpdateFwActivity.this.ivError.setVisibility(View.GONE);
                }

                // hideLoading clears this animation, so it must be started again each time the
                // spinner is shown.
                RouterUpdateFwActivity.this.ivLoading.startAnimation(RouterUpdateFwActivity.this.loadingAnimation);
                RouterUpdateFwActivity.this.tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
                RouterUpdateFwActivity.this.tvTitle.setText(stringRes);
                if (RouterUpdateFwActivity.this.ivLoading.getVisibility() != View.VISIBLE) {
                    RouterUpdateFwActivity.this.ivLoading.setVisibility(View.VISIBLE);
                }

            }
        });
    }


    /**
     * Built without a Looper argument in a field initializer, so it runs on the main thread that
     * constructs the activity. Its handler code can therefore touch views directly.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            // Message codes: 1 and 3 are download poll results, 2 is a reboot countdown tick, 4 is
            // the download start result, 5 and 12 are the WAN check, 6 is a cloud online retry, 7
            // is a Wi-Fi discovery retry, 8 is discovery results, and 9 is the final failure.
            switch (msg.what) {
                // Poll result with arg1 as the outcome. 0 means progress in arg2, 1 means a
                // failure text in obj, and anything else means an error code in arg2. It differs
                // from case 3 in timing: no delay before moving on at 100, and re-polling after
                // one second.
                case 1:
                    if (msg.arg1 == 0) {
                        retryCount = 0;
                        progress = msg.arg2;
                        updateProgress(progress);
                        // At exactly 100 the reboot wait starts at once: on Wi-Fi the reconnect
                        // screen takes over, otherwise the countdown below runs.
                        if (progress == 100) {
                            tvTitle.setText(R.string.device_update_firmware_download_success);
                            if (isWifiConnected) {
                                startReconnectActivity(waitTime);
                            } else {
                                showLoading(R.string.device_update_firmware_wait_doing);
                                LazyCachedThreadPool.getExecutor().execute(progressRunnable);
                            }
                        } else {
                            // Below 100, waits one second and polls again, so each poll result
                            // schedules the next one.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LazyCachedThreadPool.getExecutor().execute(checkUpdateRunnable);
                                }
                            }, 1000);
                        }
                    } else if (msg.arg1 == 1) {
                        // A failure text in obj: show it, then after two seconds return to the
                        // version check screen; feature 26 picks which one.
                        showErrorText(msg.obj.toString());
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (!MainApplication.getRouterComm().isFeatureSupported(26)) {
                                    AppUtil.startActivityAndFinish(RouterUpdateFwActivity.this, RouterCheckFwVersionActivity.class);
                                } else {
                                    AppUtil.startActivityAndFinish(RouterUpdateFwActivity.this, RouterCheckFwVersionHostAndExtActivity.class);
                                }
                            }
                        }, 2000);
                    } else {
                        // These five codes count as a finished download and are turned into a case
                        // 3 message at 100 percent; any other code is shown as an error, followed
                        // by the return to version checking.
                        if (msg.arg2 != -90100 && msg.arg2 != -20571 && msg.arg2 != -20002
                                && msg.arg2 != -10100
                                && msg.arg2 != -90101) {
                            showErrorText(msg.obj.toString());
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if (!MainApplication.getRouterComm().isFeatureSupported(26)) {
                                        AppUtil.startActivityAndFinish(RouterUpdateFwActivity.this, RouterCheckFwVersionActivity.class);
                                    } else {
                                        AppUtil.startActivityAndFinish(RouterUpdateFwActivity.this, RouterCheckFwVersionHostAndExtActivity.class);
                                    }
                                }
                            }, 2000);
                        } else {
                            // 以下错误码按下载完成处理
                            Message message = new Message();
                            // Sent as what 3, so the completion goes through case 3's one-second
                            // delay and its progress reset.
                            message.what = 3;
                            message.arg1 = 0;
                            message.arg2 = 100;
                            handler.sendMessage(message);
                        }
                    }
                    break;
                // One tick of the reboot countdown, or a jump straight to 100 from
                // onActivityResult.
                case 2:
                    // Each progressRunnable run sleeps one second, so ticks come about one per
                    // second until the percentage reaches 100.
                    if (msg.arg1 < 100) {
                        LazyCachedThreadPool.getExecutor().execute(progressRunnable);
                    } else {
                        // Clears the counter left from download polling so that the online check
                        // gets its full number of retries.
                        retryCount = 0;
                        int waitTextRes = R.string.router_reboot_wifi_device_check_online;
                        // Without a cloud login the router is looked for on the local Wi-Fi; with
                        // one, the cloud device list is checked.
                        if (!MainApplication.isCloudLogin()) {
                            waitTextRes = R.string.router_reboot_wifi_discovering;
                            discoverRouterByWifi();
                        } else {
                            initLayout();
                        }

                        showLoading(waitTextRes);
                        // Clears the new-firmware indicator once the wait is over.
                        MainApplication.updateIndicator(false, "newFirmware");
                    }

                    break;
                // Main poll result from checkUpdateRunnable, using the same arg1 and arg2 meanings
                // as case 1.
                case 3:
                    if (msg.arg1 == 0) {
                        retryCount = 0;
                        progress = msg.arg2;
                        updateProgress(progress);
                        // Uses >= so that any value of 100 or more ends polling.
                        if (progress >= 100) {
                            tvTitle.setText(R.string.device_update_firmware_download_success);
                            // The one-second delay keeps the 100 percent bar on screen before the
                            // view changes.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isWifiConnected) {
                                        startReconnectActivity(waitTime);
                                    } else {
                                        // progress becomes the tick counter here, so it must start
                                        // from 0 or the countdown would begin at 100 ticks.
                                        progress = 0;
                                        showLoading(R.string.device_update_firmware_wait_doing);
                                        LazyCachedThreadPool.getExecutor().execute(progressRunnable);
                                    }
                                }
                            }, 1000);
                        } else {
                            // Polls again after 100 ms; the background query itself sets the real
                            // pace.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LazyCachedThreadPool.getExecutor().execute(checkUpdateRunnable);
                                }
                            }, 100);
                        }
                    } else {
                        // Here arg1 carries the error code. Failure results with arg1 1 (failed or
                        // illegal firmware) and 2 (status -1) are not in the list, so they show
                        // their text and return to version checking.
                        if (msg.arg1 != -90100 && msg.arg1 != -20571 && msg.arg1 != -20002
                                && msg.arg1 != -10100
                                && msg.arg1 != -90101) {
                            showErrorText(msg.obj.toString());
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if (!MainApplication.getRouterComm().isFeatureSupported(26)) {
                                        AppUtil.startActivityAndFinish(RouterUpdateFwActivity.this, RouterCheckFwVersionActivity.class);
                                    } else {
                                        AppUtil.startActivityAndFinish(RouterUpdateFwActivity.this, RouterCheckFwVersionHostAndExtActivity.class);
                                    }
                                }
                            }, 2000);
                        } else {
                            // 以下错误码按下载完成处理
                            Message message = new Message();
                            message.what = 3;
                            message.arg1 = 0;
                            message.arg2 = 100;
                            handler.sendMessage(message);
                        }
                    }
                    break;
                // Result of starting the download in fetchWaitTime, or of a failed Wi-Fi password
                // query.
                case 4:
                    if (msg.arg1 == 0) {
                        // On success the service stop broadcast is sent and polling begins from a
                        // zeroed progress bar.
                        MainApplication.sendStopServiceBroadcast();
                        tvTitle.setGravity(Gravity.LEFT);
                        tvTitle.setText(R.string.device_update_firmware_doing);
                        progress = 0;
                        updateProgress(progress);
                        LazyCachedThreadPool.getExecutor().execute(checkUpdateRunnable);
                    } else {
                        // obj holds the error text built by the sender; the user can retry the
                        // whole flow or leave.
                        showRetryDialog(msg.obj.toString());
                    }
                    break;
                // The cloud reports the device online. After two seconds the WAN status is
                // checked, and bindViews sends 5 again until the WAN reports no error, with no
                // retry limit.
                case 5:
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RouterUpdateFwActivity.this.bindViews();
                        }
                    }, 2000);
                    break;
                // Cloud check failed; it is retried every three seconds. On the tenth failure
                // since the last reset it ends with message 9, reason 10.
                case 6:
                    retryCount++;
                    if (retryCount == 10) {
                        Message message = new Message();
                        message.what = 9;
                        message.arg1 = 10;
                        handler.sendMessage(message);
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initLayout();
                            }
                        }, 3000);
                    }
                    break;
                // Wi-Fi discovery failed; it is retried each second until maxRetry failures, then
                // ends with message 9, reason 11.
                case 7:
                    retryCount++;
                    if (retryCount == maxRetry) {
                        Message message = new Message();
                        message.what = 9;
                        message.arg1 = 11;
                        handler.sendMessage(message);
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                discoverRouterByWifi();
                            }
                        }, 1000);
                    }
                    break;
                // Checks the discovery results against the router MAC saved in preferences.
                case 8:
                    boolean discovered = false;
                    // With no saved MAC, nothing can match, so this always falls through to a
                    // discovery retry.
                    String routerMac = PreferenceHelper.getRouterMac(null);
                    // The loop does not stop at the first match, so with several matching
                    // datagrams the last one is what stays saved.
                    for (RouterDiscoverDatagram datagram : routerDatagrams) {
                        if (routerMac != null
                                && CommonUtils.equalsIgnoreCase(routerMac, datagram.mac)) {
                            PreferenceHelper.saveRouterInfo(datagram);
                            discovered = true;
                        }
                    }

                    if (discovered) {
                        showSuccessMessageRes(R.string.router_reboot_discover_right);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppUtil.restartInitAppType6(RouterUpdateFwActivity.this);
                            }
                        }, 2000);
                    } else {
                        // No match counts as a failed attempt and goes through the same retry path
                        // as a discovery error.
                        handler.sendEmptyMessage(7);
                    }
                    break;
                // Final failure. arg1 10 means the cloud check ran out of retries, 11 means
                // discovery ran out, and any other value keeps the default text. After one second
                // it restarts init in the mode that fits the login type.
                case 9:
                    int messageRes = R.string.router_reboot_wifi_back_action_error;
                    switch (msg.arg1) {
                        case 10:
                            messageRes = R.string.router_reboot_wifi_device_offline;
                            break;
                        case 11:
                            messageRes = R.string.router_reboot_wifi_discover_no_router;
                            break;
                    }
                    showErrorMessageRes(messageRes);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (MainApplication.isCloudLogin()) {
                                AppUtil.restartInitAppType8(RouterUpdateFwActivity.this);
                            } else {
                                AppUtil.restartInitAppType6(RouterUpdateFwActivity.this);
                            }
                        }
                    }, 1000);
                    break;
                // The router is back and the WAN reports no error. After two seconds the app
                // restarts its init flow.
                case 12:
                    showSuccessMessageRes(R.string.router_reboot_wifi_device_online);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppUtil.restartInitAppType4(RouterUpdateFwActivity.this);
                        }
                    }, 2000);
                    break;
            }
            // Returning false also passes the message to the Handler's own handleMessage, which
            // does nothing here since it is not overridden.
            return false;
        }
    });

    /**
     * One countdown tick. It adds one to progress, turns it into a percentage of waitTime, sleeps
     * one second on the pool thread, and posts message 2.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            ++RouterUpdateFwActivity.this.progress;
            // Float math, e.g. progress 60 with waitTime 120 gives 60/120*100 = 50. With waitTime
            // 0 the float division gives Infinity, which casts to Integer.MAX_VALUE, so the first
            // tick already counts as 100.
            msg.arg1 = (int) (((float) RouterUpdateFwActivity.this.progress) * 1.0F / ((float) RouterUpdateFwActivity.this.waitTime) * 100.0F);
            msg.what = 2;

            // The finally block makes sure the tick is still posted if the sleep is interrupted,
            // so the countdown cannot stop part way.
            try {
                Thread.sleep(1000L);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                RouterUpdateFwActivity.this.handler.sendMessage(msg);
            }

        }
    };

    /**
     * Runs the download status query on the same SingleThreadPool executor as the password,
     * download and cloud calls, then turns the answer into a what 3 message on the UI thread.
     */
    Runnable checkUpdateRunnable = new Runnable() {
        public void run() {
            SingleThreadPool.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final int status = RouterSettingsApi.queryCloudDownloadFwStatus();
                    RouterUpdateFwActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Message msg;
                            // A query status of 0 means the router's cloud_status values were
                            // read; the download state and progress come from there.
                            if (status == 0) {
                                msg = new Message();
                                msg.what = 3;
                                int downloadStatus = MainApplication.getRouterComm().getSlpIntValue("cloud_status", "client_info", "fw_download_status").getIntValue();
                                int downloadProgress = MainApplication.getRouterComm().getSlpIntValue("cloud_status", "client_info", "fw_download_progress").getIntValue();
                                int downloadResultCode = 0;
                                // Download state 0 means failed, 1 and 3 mean running with a real
                                // percentage, and 2 depends on the progress value. Any other state
                                // leaves arg1 and arg2 at 0, so polling goes on showing 0 percent.
                                switch (downloadStatus) {
                                    // arg1 1 with a text makes case 3 show the failure and leave
                                    // for version checking.
                                    case 0:
                                        msg.arg1 = 1;
                                        downloadResultCode = R.string.device_update_firmware_download_fail;
                                        msg.obj = CommonUtils.getStringSafe(downloadResultCode);
                                        break;
                                    // arg1 stays 0, so the router's own percentage is shown and
                                    // another poll is scheduled.
                                    case 1:
                                    case 3:
                                        msg.arg2 = downloadProgress;
                                        break;
                                    // Progress -1 means illegal firmware, exactly 100 means done,
                                    // and any other value is held at 99 so polling continues
                                    // without finishing early.
                                    case 2:
                                        if (downloadProgress != 100) {
                                            if (downloadProgress == -1) {
                                                msg.arg2 = 0;
                                                msg.arg1 = 1;
                                                downloadResultCode = R.string.device_update_firmware_illegal;
                                                msg.obj = CommonUtils.getStringSafe(downloadResultCode);
                                                break;
                                            } else {
                                                msg.arg2 = 99;
                                                break;
                                            }
                                        } else {
                                            msg.arg2 = 100;
                                            break;
                                        }
                                }
                            } else if (status == -1) {
                                // Status -1 is sent as arg1 2; that value is not in case 3's list
                                // of done codes, so it ends as an error.
                                msg = new Message();
                                msg.what = 3;
                                msg.arg1 = 2;
                                msg.arg2 = status;
                                msg.obj = CommonUtils.getErrorMessage(status);
                            } else {
                                // Any other status goes in arg1 itself, where the five listed
                                // codes are taken as a finished download.
                                msg = new Message();
                                msg.what = 3;
                                msg.arg1 = status;
                                msg.obj = CommonUtils.getErrorMessage(status);
                            }

                            handler.sendMessage(msg);
                        }
                    });
                }
            });
        }
    };

    /**
     * Looks for the upgraded router in the cloud device list. The result is one of: message 5
     * (online), message 6 (retry), or nothing when the token error handler takes over.
     */
    private void initLayout() {
        SingleThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> keys = new ArrayList<String>();
                keys.addAll(Arrays.asList(ConfigKeys.deviceColumns));
                // Kept across retries so that each call reuses the same list object.
                if (cloudDevices == null) {
                    cloudDevices = new ArrayList<>();
                }

                // The cloud call blocks, so it runs off the UI thread; the result list is read on
                // the UI thread afterwards.
                final int status = CloudApi.getAllRouterDevices("SLP", keys, cloudDevices);
                RouterUpdateFwActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (status == 0) {
                            boolean deviceFound = false;
                            for (CloudDeviceInfoBean bean : cloudDevices) {
                                // The router is identified by comparing MACs without regard to
                                // case with the device recorded before the upgrade.
                                if (CommonUtils.equalsIgnoreCase(bean.deviceMac, MainApplication.cloudDeviceInfo.deviceMac)) {
                                    deviceFound = true;
                                    // Status 1 counts as online; the fresh entry replaces the
                                    // stored device info before the WAN check begins.
                                    if (bean.status == 1) {
                                        MainApplication.cloudDeviceInfo = bean;
                                        handler.sendEmptyMessage(5);
                                    } else {
                                        handler.sendEmptyMessage(6);
                                    }
                                    break;
                                }
                            }

                            // A found device has already sent its message; only a missing device
                            // falls through to the retry below.
                            if (deviceFound) {
                                return;
                            }
                        } else if (status != -1) {
                            // When the token error handler deals with the status, no retry is sent
                            // and the screen leaves the flow to it.
                            if (AppUtil.handleTokenError(RouterUpdateFwActivity.this, status)) {
                                return;
                            }
                        }

                        // Reached for a missing device, for status -1, and for unhandled errors;
                        // all of them count as a failed attempt.
                        handler.sendEmptyMessage(6);
                    }
                });
            }
        });
    }

    /**
     * Both outcomes feed the handler, so discovery results and errors go into the same retry
     * counting.
     */
    private ListResultCallback discoverCallback = new ListResultCallback() {
        @Override
        public void onSuccess(ArrayList<RouterDiscoverDatagram> datagrams) {
            // Stored for message 8, which runs later on the main thread.
            routerDatagrams = datagrams;
            handler.sendEmptyMessage(8);
        }

        @Override
        public void onError(TPException exception) {
            ToastUtil.showErrorToast(exception.getMessage());
            handler.sendEmptyMessage(7);
        }
    };

    /**
     * Local discovery needs the phone on Wi-Fi, because the search starts from the phone's own IP
     * address.
     */
    private void discoverRouterByWifi() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activieNetwork = manager.getActiveNetworkInfo();
        // Without an active Wi-Fi network no search is made, and the call counts as a failed
        // attempt at once.
        if (activieNetwork != null && activieNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // WifiInfo returns the IPv4 address packed into an int; it is turned into dotted text
            // for the discovery call.
            String ipString = CommonUtils.intToIp(wifiInfo.getIpAddress());
            RouterDiscovery.discoverRouters(ipString, discoverCallback);
        } else {
            handler.sendEmptyMessage(7);
        }
    }

    /**
     * The reconnect screen returns here under request code 0. Whatever its result, the flow jumps
     * to the end of the reboot wait and starts the online check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 恢复wifi
        if (requestCode == 0) {
            Message msg = new Message();
            msg.what = 2;
            msg.arg1 = 100;
            handler.sendMessage(msg);
        }
    }

    /**
     * The back key only repeats the wait message, so the screen cannot be closed while the upgrade
     * runs.
     */
    @Override
    public void onBackPressed() {
        ToastUtil.showToast(R.string.device_update_firmware_wait_doing);
    }

    /**
     * Reads the router's Wi-Fi settings to find the password of the network the phone is on, so
     * the reconnect screen can rejoin it. supportType picks the query and which sections are
     * compared.
     */
    private void fetchWifiPassword() {
        Runnable getWifiPasswordRunnable = null;
        SingleInstanceDialog dialog = null;
        // Each case builds a query runnable. Status 0 looks for the password and continues, -1
        // shows a dialog that reruns the same query on confirm, and other codes show an error
        // dialog and send message 4 with a failure.
        switch (this.supportType) {
            // 2.4 GHz host network only.
            case 0:
                dialog = ViewUtils.createTwoButtonDialog(this);
                final SingleInstanceDialog confirmDialog = dialog;
                getWifiPasswordRunnable = new Runnable() {
                    @Override
                    public void run() {
                        final int status = RouterSettingsApi.queryWlanHost2g();
                        RouterUpdateFwActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (status == 0) {
                                    // The router's SSID is compared with the phone's quoted SSID,
                                    // ignoring quotes; the flags control case handling and quote
                                    // stripping inside CommonUtils.
                                    if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "ssid").getStringValue(), ssid, false, true)) {
                                        wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "key").getStringValue();
                                    }
                                    // When nothing matches, wifiPassword keeps its earlier value,
                                    // so it is null only on the first run and becomes "" here.
                                    if (wifiPassword == null) {
                                        wifiPassword = "";
                                    }
                                    proceedFlow();
                                } else if (status == -1) {
                                    confirmDialog.show();
                                } else {
                                    // Shows the router error, then lets message 4 open the retry
                                    // dialog.
                                    MainApplication.showCustomDialog(RouterUpdateFwActivity.this, status);
                                    Message msg = new Message();
                                    msg.what = 4;
                                    msg.arg1 = 1;
                                    msg.obj = CommonUtils.getErrorMessage(status);
                                    handler.sendMessage(msg);
                                }
                            }
                        });
                    }
                };
                break;
            // 2.4 GHz host network first, then 5 GHz.
            case 1:
                dialog = ViewUtils.createTwoButtonDialog(this);
                final SingleInstanceDialog confirmDialog1 = dialog;
                getWifiPasswordRunnable = new Runnable() {
                    @Override
                    public void run() {
                        final int status = RouterSettingsApi.queryWlanConfig2g5g();
                        RouterUpdateFwActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (status == 0) {
                                    if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "ssid").getStringValue(), ssid, false, true)) {
                                        wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "key").getStringValue();
                                    } else if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g", "ssid").getStringValue(), ssid, false, true)) {
                                        wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g", "key").getStringValue();
                                    }
                                    if (wifiPassword == null) {
                                        wifiPassword = "";
                                    }
                                    proceedFlow();
                                } else if (status == -1) {
                                    confirmDialog1.show();
                                } else {
                                    MainApplication.showCustomDialog(RouterUpdateFwActivity.this, status);
                                    Message msg = new Message();
                                    msg.what = 4;
                                    msg.arg1 = 1;
                                    msg.obj = CommonUtils.getErrorMessage(status);
                                    handler.sendMessage(msg);
                                }
                            }
                        });
                    }
                };
                break;
            // Like type 1, but when band steering is on (bs_enable 1) only the combined wlan_bs
            // network is checked.
            case 2:
                dialog = ViewUtils.createTwoButtonDialog(this);
                final SingleInstanceDialog confirmDialog2 = dialog;
                getWifiPasswordRunnable = new Runnable() {
                    @Override
                    public void run() {
                        final int status = RouterSettingsApi.queryWlanConfig2g5gBs();
                        RouterUpdateFwActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (status == 0) {
                                    // With steering on, the separate band sections are skipped
                                    // even if one of them matches the SSID.
                                    if (MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_bs", "bs_enable").getIntValue() == 1) {
                                        if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_bs", "ssid").getStringValue(), ssid, false, true)) {
                                            wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_bs", "key").getStringValue();
                                        }
                                    } else {
                                        if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "ssid").getStringValue(), ssid, false, true)) {
                                            wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "key").getStringValue();
                                        } else if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g", "ssid").getStringValue(), ssid, false, true)) {
                                            wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g", "key").getStringValue();
                                        }
                                    }
                                    if (wifiPassword == null) {
                                        wifiPassword = "";
                                    }
                                    proceedFlow();
                                } else if (status == -1) {
                                    confirmDialog2.show();
                                } else {
                                    MainApplication.showCustomDialog(RouterUpdateFwActivity.this, status);
                                    Message msg = new Message();
                                    msg.what = 4;
                                    msg.arg1 = 1;
                                    msg.obj = CommonUtils.getErrorMessage(status);
                                    handler.sendMessage(msg);
                                }
                            }
                        });
                    }
                };
                break;
            // Three host networks: 2.4 GHz, then wlan_host_5g_1, then wlan_host_5g_4, checked in
            // that order.
            case 3:
                dialog = ViewUtils.createTwoButtonDialog(this);
                final SingleInstanceDialog confirmDialog3 = dialog;
                getWifiPasswordRunnable = new Runnable() {
                    @Override
                    public void run() {
                        final int status = RouterSettingsApi.queryWlanConfig2g5g1And5g4();
                        RouterUpdateFwActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (status == 0) {
                                    if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "ssid").getStringValue(), ssid, false, true)) {
                                        wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "key").getStringValue();
                                    } else if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g_1", "ssid").getStringValue(), ssid, false, true)) {
                                        wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g_1", "key").getStringValue();
                                    } else if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g_4", "ssid").getStringValue(), ssid, false, true)) {
                                        wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g_4", "key").getStringValue();
                                    }
                                    if (wifiPassword == null) {
                                        wifiPassword = "";
                                    }
                                    proceedFlow();
                                } else if (status == -1) {
                                    confirmDialog3.show();
                                } else {
                                    MainApplication.showCustomDialog(RouterUpdateFwActivity.this, status);
                                    Message msg = new Message();
                                    msg.what = 4;
                                    msg.arg1 = 1;
                                    msg.obj = CommonUtils.getErrorMessage(status);
                                    handler.sendMessage(msg);
                                }
                            }
                        });
                    }
                };
                break;
            // Type 3's networks, with type 2's band steering rule applied first.
            case 4:
                dialog = ViewUtils.createTwoButtonDialog(this);
                final SingleInstanceDialog confirmDialog4 = dialog;
                getWifiPasswordRunnable = new Runnable() {
                    @Override
                    public void run() {
                        final int status = RouterSettingsApi.queryWlanConfig2g5g1And5g4Bs();
                        RouterUpdateFwActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (status == 0) {
                                    if (MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_bs", "bs_enable").getIntValue() == 1) {
                                        if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_bs", "ssid").getStringValue(), ssid, false, true)) {
                                            wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_bs", "key").getStringValue();
                                        }
                                    } else {
                                        if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "ssid").getStringValue(), ssid, false, true)) {
                                            wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "key").getStringValue();
                                        } else if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g_1", "ssid").getStringValue(), ssid, false, true)) {
                                            wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g_1", "key").getStringValue();
                                        } else if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g_4", "ssid").getStringValue(), ssid, false, true)) {
                                            wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g_4", "key").getStringValue();
                                        }
                                    }
                                    if (wifiPassword == null) {
                                        wifiPassword = "";
                                    }
                                    proceedFlow();
                                } else if (status == -1) {
                                    confirmDialog4.show();
                                } else {
                                    MainApplication.showCustomDialog(RouterUpdateFwActivity.this, status);
                                    Message msg = new Message();
                                    msg.what = 4;
                                    msg.arg1 = 1;
                                    msg.obj = CommonUtils.getErrorMessage(status);
                                    handler.sendMessage(msg);
                                }
                            }
                        });
                    }
                };
                break;
            // Returns before the dialog is used, since it is still null for any unknown type,
            // including -1.
            default:
                Toast.makeText(this, "Support Type Error", Toast.LENGTH_SHORT).show();
                finish();
                return;
        }
        // The dialog's confirm action is the same runnable, so a -1 status can be retried without
        // building a new one.
        dialog.setConfirmAction(getWifiPasswordRunnable);
        SingleThreadPool.getExecutor().execute(getWifiPasswordRunnable);
    }

    /**
     * Asks the router for its WAN status. An error code of 0 gives message 12 (success), and any
     * other reply or a failed request gives message 5, which retries after two seconds.
     */
    private void bindViews() {
        RouterRequestApi.getWanStatus(null, false, null, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                RouterWanStatusRsp rsp = JsonUtils.parseWanStatusRsp(result);
                Message msg = Message.obtain();
                msg.what = rsp.error_code == 0 ? 12 : 5;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(TPException exception) {
                Message msg = Message.obtain();
                msg.what = 5;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * The single step after the Wi-Fi step, whether or not a password was looked up.
     */
    private void proceedFlow() {
        this.fetchWaitTime();
    }


    /**
     * Shows the preparing spinner, then records the current Wi-Fi identity for the later
     * reconnect.
     */
    private void loadWifiInfo() {
        showLoading(R.string.device_update_firmware_prepareing);
        // Read once here; later steps rely on this value rather than checking the network again.
        this.isWifiConnected = AppUtil.isWifiConnected(MainApplication.getAppContext());
        if (this.isWifiConnected) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            // The BSSID, SSID and network id are all sent to the reconnect screen so it can rejoin
            // the same access point.
            this.bssid = wifiManager.getConnectionInfo().getBSSID();
            this.ssid = wifiInfo.getSSID();
            this.networkId = wifiInfo.getNetworkId();
        }

        // Off Wi-Fi no password is needed, because the countdown runs on this screen instead of
        // the reconnect screen.
        if (isWifiConnected) {
            this.fetchWifiPassword();
        } else {
            this.proceedFlow();
        }
    }

    /**
     * Tells the router to download the firmware and reads back how long it will be offline. Status
     * -1 shows a dialog that reruns the request on confirm, and other failures go to message 4
     * with an error text.
     */
    private void fetchWaitTime() {
        final SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(this);
        Runnable action = new Runnable() {
            public void run() {
                // The download request blocks, so it runs on the executor and the result is
                // handled on the UI thread.
                final int result = RouterSettingsApi.downloadFirmware();
                RouterUpdateFwActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Message message;
                        if (result == 0) {
                            message = new Message();
                            message.what = 4;
                            message.arg1 = 0;
                            // waitTime must be set before message 4 is sent, because the later
                            // countdown and the reconnect screen both read it.
                            waitTime = MainApplication.getRouterComm().getSlpIntValue("cloud_config", "null", "wait_time").getIntValue();
                        } else if (result == -1) {
                            // Returns without sending a message; the flow only goes on if the user
                            // confirms and the request runs again.
                            dialog.show();
                            return;
                        } else {
                            MainApplication.showCustomDialog(RouterUpdateFwActivity.this, result);
                            message = new Message();
                            message.what = 4;
                            message.arg1 = 1;
                            message.obj = CommonUtils.getErrorMessage(result);
                        }

                        handler.sendMessage(message);
                    }
                });
            }
        };

        // The confirm action is the same runnable, so confirming the -1 dialog repeats the
        // download request as is.
        dialog.setConfirmAction(action);
        SingleThreadPool.getExecutor().execute(action);
    }

    /**
     * Hides the spinner and stops its animation. When called from UI-thread code, runOnUiThread
     * runs this at once, so it takes effect before the caller's next view changes.
     */
    private void hideLoading() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                RouterUpdateFwActivity.this.ivLoading.setVisibility(View.GONE);
                RouterUpdateFwActivity.this.ivLoading.clearAnimation();
            }
        });
    }
}
