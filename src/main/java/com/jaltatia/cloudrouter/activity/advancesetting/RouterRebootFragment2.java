/*
 * Drives a progress dialog through a router firmware update and then waits for the router to come
 * back. During the fragment lifecycle it works out which wireless layout the router supports.
 * startUpdate then records the current Wi-Fi, looks up its password from the router when the phone
 * is on Wi-Fi, starts the firmware download and reads a wait time. Each background result is
 * posted as a numbered Message to one Handler, which polls the download status, counts down the
 * wait time, and then either hands off to a reconnect fragment or checks the router again through
 * the cloud device list or local discovery and the WAN status. Fields such as progress, pollCount
 * and waitTime are shared between those steps, and the flow ends by dismissing the dialog and
 * restarting app init in one of several modes.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.api.ListResultCallback;
import com.jaltatia.cloudrouter.api.RouterDiscoverDatagram;
import com.jaltatia.cloudrouter.api.RouterDiscovery;
import com.jaltatia.cloudrouter.api.RouterRequestApi;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.api.ResultCallback;
import com.jaltatia.cloudrouter.bean.CloudDeviceInfoBean;
import com.jaltatia.cloudrouter.entity.RouterWanStatusRsp;
import com.jaltatia.cloudrouter.entity.TPException;
import com.jaltatia.cloudrouter.executor.LazyCachedThreadPool;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.data.json.JsonUtils;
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
import java.util.Iterator;

public class RouterRebootFragment2 extends BaseProgressDialogFragment {

    public final static String TAG = RouterRebootFragment2.class.getSimpleName();

    /**
     * Counts failed cloud online checks (what 6) or failed discovery attempts (what 7); it is
     * reset to 0 when the wait countdown reaches 100 and on each download progress report.
     */
    private int pollCount;
    /**
     * Attempt limit for local discovery only; the cloud online check compares against a literal 10
     * instead.
     */
    private int maxPollCount = 10;
    /**
     * Read from the router's cloud_config wait_time once the download has started; progressTask
     * divides by it to get a percentage, and it is passed as offline_time to the reconnect
     * fragment.
     */
    private int waitTime;
    /**
     * Holds two meanings in turn: first the download percentage reported by the router, then the
     * number of one-second ticks counted by progressTask; handler case 3 resets it to 0 between
     * the two.
     */
    private int progress;

    /**
     * Latest list delivered by discoverCallback, read by handler case 8.
     */
    private ArrayList<RouterDiscoverDatagram> discoverResults;

    /**
     * Set by show2; when true, checkNetworkAndStart skips the password lookup and the download and
     * jumps straight to checking that the router is back.
     */
    private boolean resumeOnly = false;
    /**
     * ssid, bssid and netId are captured from the connected Wi-Fi in checkNetworkAndStart and
     * passed on to the reconnect fragment; ssid is also compared with the router's wireless
     * entries to pick the password.
     */
    private String ssid;
    private String bssid;
    private String password;
    private int netId;
    /**
     * Decides what happens after the download: true hands off to ReconnectFragment and dismisses
     * this dialog, false keeps waiting here through progressTask.
     */
    private boolean wifiConnected = false;

    /**
     * Created lazily in checkDeviceOnline and filled by CloudApi.getAllRouterDevices; the same
     * list object is passed again on later polls.
     */
    private ArrayList<CloudDeviceInfoBean> cloudDevices;

    /**
     * State machine for the whole flow, keyed by msg.what: 1 and 3 handle download status, 2 a
     * wait-time tick, 4 the download start result, 5 a WAN status retry, 6 and 7 failed cloud or
     * local checks, 8 discovery results, 9 a timeout and 12 the router being back. Background
     * results arrive here as Messages. It is built without a Looper argument, so it runs on the
     * looper of the thread that creates the fragment.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Message message = null;
            switch (msg.what) {
                // Download status in the form where error codes travel in arg2: arg1 0 is
                // progress, 1 is a failure with its message, and anything else is checked against
                // the codes in arg2.
                case 1:
                    if (msg.arg1 == 0) {
                        // A progress report counts as contact with the router, so the retry
                        // counter starts over.
                        pollCount = 0;

                        progress = msg.arg2;
                        showUpdatingProgress(progress);
                        if (progress == 100) {
                            setMessageRes(R.string.device_update_firmware_download_success);
                            // On Wi-Fi the reconnect fragment takes over the wait; otherwise this
                            // dialog counts down waitTime itself.
                            if (wifiConnected) {
                                dismiss();
                                showReconnectDialog(waitTime);
                            } else {
                                setMessageRes(R.string.device_update_firmware_wait_doing);
                                LazyCachedThreadPool.getExecutor().execute(progressTask);
                            }
                        } else {
                            // Below 100 the router is polled again after one second.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LazyCachedThreadPool.getExecutor().execute(statusTask);
                                }
                            }, 1000);
                        }
                    } else if (msg.arg1 == 1) {
                        ToastUtil.showErrorToast(msg.obj.toString());
                        RouterRebootFragment2.this.dismiss();
                    } else {
                        // These five codes are treated as if the download had reached 100 percent,
                        // by reposting a what 3 message with arg1 0 and arg2 100; any other code
                        // ends the dialog with an error toast.
                        switch (msg.arg2) {
                            case -90100:
                            case -20571:
                            case -20002:
                            case -10100:
                            case -90101:
                                message = new Message();
                                message.what = 3;
                                message.arg1 = 0;
                                message.arg2 = 100;
                                handler.sendMessage(message);
                                break;
                            default:
                                ToastUtil.showErrorToast(msg.obj.toString());
                                RouterRebootFragment2.this.dismiss();
                                break;
                        }
                    }
                    break;
                // One countdown tick from progressTask, where arg1 is the percentage of waitTime
                // that has passed.
                case 2:
                    // Once the wait time is over, pollCount starts at 0 for the attempts that
                    // follow. The route depends on login: with cloud login the device list is
                    // checked, otherwise the router is looked for on the local network.
                    if (msg.arg1 >= 100) {
                        pollCount = 0;
                        int res = R.string.router_reboot_wifi_device_check_online;
                        if (MainApplication.isCloudLogin()) {
                            checkDeviceOnline();
                        } else {
                            res = R.string.router_reboot_wifi_discovering;
                            discoverRouter();
                        }
                        setMessageRes(res);
                        // Runs on both routes, so the indicator is cleared whichever check
                        // follows.
                        MainApplication.updateIndicator(false, "newFirmware");
                    } else {
                        // Under 100 percent another one-second tick is queued; this chain of ticks
                        // is what makes the wait last about waitTime seconds.
                        LazyCachedThreadPool.getExecutor().execute(progressTask);
                    }
                    break;

                // Reports built by statusTask. Example: fw_download_status 1 with progress 40
                // arrives as arg1 0 and arg2 40, shows 40 and polls again after 100 ms.
                case 3:// download progress polling
                    if (msg.arg1 == 0) {
                        pollCount = 0;

                        progress = msg.arg2;
                        showUpdatingProgress(progress);
                        // At 100 or more, a one-second pause keeps the success text visible before
                        // the next step.
                        if (progress >= 100) {
                            setMessageRes(R.string.device_update_firmware_download_success);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (wifiConnected) {
                                        dismiss();
                                        showReconnectDialog(waitTime);
                                    } else {
                                        // progress switches here from download percentage to tick
                                        // count, so the countdown starts from zero.
                                        progress = 0;
                                        setMessageRes(R.string.device_update_firmware_wait_doing);
                                        LazyCachedThreadPool.getExecutor().execute(progressTask);
                                    }
                                }
                            }, 1000);
                        } else {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LazyCachedThreadPool.getExecutor().execute(statusTask);
                                }
                            }, 100);
                        }
                    } else {
                        // Here the error code is in arg1 itself, since statusTask puts the query
                        // status there. A status of -1 arrives as arg1 2 and falls to the default
                        // branch, as does arg1 1 for a failed or illegal firmware. The five listed
                        // codes count as a completed download.
                        switch (msg.arg1) {
                            case -90100:
                            case -20571:
                            case -20002:
                            case -10100:
                            case -90101:
                                message = new Message();
                                message.what = 3;
                                message.arg1 = 0;
                                message.arg2 = 100;
                                handler.sendMessage(message);
                                break;
                            default:
                                ToastUtil.showErrorToast(msg.obj.toString());
                                RouterRebootFragment2.this.dismiss();
                                break;
                        }
                    }
                    break;

                // Result of fetchWaitTime or loadWifiPassword. arg1 0 means the download was
                // started, so the stop-service broadcast is sent and status polling begins at 0
                // percent; any other value shows a retry dialog with the error text.
                case 4:
                    if (msg.arg1 == 0) {
                        MainApplication.sendStopServiceBroadcast();
                        setMessageRes(R.string.device_update_firmware_doing);
                        progress = 0;
                        showUpdatingProgress(progress);
                        LazyCachedThreadPool.getExecutor().execute(statusTask);
                    } else {
                        RouterRebootFragment2.this.showErrorDialog(msg.obj.toString());
                    }
                    break;

                // Posted after the cloud list shows the device online and after each failed WAN
                // query. It has no counter, so it retries every two seconds until the WAN query
                // succeeds.
                case 5:// query the WAN status again
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            queryRebootStatus();
                        }
                    }, 2000);
                    break;

                // The first check comes from case 2 with pollCount 0, so the counter reaches 10 on
                // the tenth failed check; case 9 then reports the device offline with arg1 10.
                // Between tries there is a three-second delay.
                case 6: // retry the cloud online check
                    pollCount++;
                    if (pollCount == 10) {
                        message = new Message();
                        message.what = 9;
                        message.arg1 = 10;
                        handler.sendMessage(message);
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkDeviceOnline();
                            }
                        }, 3000);
                    }
                    break;

                // Same pattern as case 6, but using maxPollCount, a one-second delay and timeout
                // code 11.
                case 7:// local discover
                    pollCount++;
                    if (pollCount == maxPollCount) {
                        message = new Message();
                        message.what = 9;
                        message.arg1 = 11;
                        handler.sendMessage(message);
                    } else {
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                discoverRouter();
                            }
                        }, 1000);
                    }
                    break;

                // Compares the discovered routers with the saved router MAC. Each match is saved
                // with saveRouterInfo, so with several matches the last one stays saved. A null
                // saved MAC never matches.
                case 8:
                    boolean isMatch = false;
                    RouterDiscoverDatagram rdd;
                    String mac = PreferenceHelper.getRouterMac(null);
                    for (Iterator<RouterDiscoverDatagram> iterator = discoverResults.iterator(); iterator.hasNext(); ) {
                        rdd = iterator.next();
                        if (mac != null && CommonUtils.equalsIgnoreCase(mac, rdd.mac)) {
                            PreferenceHelper.saveRouterInfo(rdd);
                            isMatch = true;
                        }
                    }
                    // On a match the success text stays up for two seconds before init restarts
                    // with type 10.
                    if (isMatch) {
                        setMessageRes(R.string.router_reboot_discover_right);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RouterRebootFragment2.this.dismiss();
                                AppUtil.restartInitAppType10(getActivity());
                            }
                        }, 2000);
                    } else {
                        // No match counts as a failed discovery attempt.
                        handler.sendEmptyMessage(7);
                    }
                    break;

                // Maps arg1 to the toast text: 10 is device offline, 11 is no router found, and
                // anything else is a generic error. After one second the dialog closes and init
                // restarts in a mode chosen by cloud login.
                case 9: //local check or discover timeout
                    int res = R.string.router_reboot_wifi_back_action_error;

                    switch (msg.arg1) {
                        case 10:
                            res = R.string.router_reboot_wifi_device_offline;
                            break;
                        case 11:
                            res = R.string.router_reboot_wifi_discover_no_router;
                            break;
                        default:
                            break;
                    }
                    ToastUtil.showErrorToast(res);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                            if (MainApplication.isCloudLogin()) {
                                AppUtil.restartInitAppType8(getActivity());
                            } else {
                                AppUtil.restartInitAppType6(getActivity());
                            }
                        }
                    }, 1000);
                    break;

                // Posted by queryRebootStatus when the WAN status reply has error_code 0; ends the
                // flow with an init restart of type 4 after two seconds.
                case 12:
                    setMessageRes(R.string.router_reboot_wifi_device_online);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                            AppUtil.restartInitAppType4(getActivity());
                        }
                    }, 2000);
                    break;

                default:
                    break;
            }

            // Returning false lets Handler also call its own handleMessage, which is not
            // overridden here.
            return false;
        }
    });

    /**
     * Advances the wait countdown by one tick per run: it increments progress, converts it to a
     * percentage of waitTime, sleeps one second and posts what 2.
     */
    Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            Message message = new Message();
            progress++;
            // Example: waitTime 60 and progress 15 give 1.0f*15/60*100 = 25; the float factor
            // avoids integer division, which would give 0 until the end. With waitTime 0 the
            // quotient is infinite and the cast gives Integer.MAX_VALUE, so the first tick already
            // counts as done.
            message.arg1 = (int) (1.0f * progress / waitTime * 100);
            message.what = 2;
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Posting in finally still sends the tick when the sleep is interrupted, so an
                // interruption only shortens that tick.
                handler.sendMessage(message);
            }
        }
    };

    /**
     * Runs on the cached pool but only hands the query to SingleThreadPool, so status queries run
     * in order with the other router requests this fragment puts there; the answer becomes a what
     * 3 message built on the UI thread.
     */
    Runnable statusTask = new Runnable() {
        @Override
        public void run() {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    final int status = RouterSettingsApi.queryCloudDownloadFwStatus();
                    RouterRebootFragment2.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Message message;
                            // Status 0 means the query worked, and the download state is read from
                            // the router comm store: 0 is failed, 1 and 3 are in progress with
                            // their percentage, and 2 is finished.
                            if (status == 0) {
                                message = new Message();
                                message.what = 3;
                                int fw_download_status = MainApplication.getRouterComm().getSlpIntValue("cloud_status", "client_info", "fw_download_status").getIntValue();
                                int fw_download_progress = MainApplication.getRouterComm().getSlpIntValue("cloud_status", "client_info", "fw_download_progress").getIntValue();
                                switch (fw_download_status) {
                                    case 0:
                                        message.arg1 = 1;
                                        message.obj = CommonUtils.getStringSafe(R.string.device_update_firmware_download_fail);
                                        break;
                                    case 1:
                                    case 3:
                                        message.arg1 = 0;
                                        message.arg2 = fw_download_progress;
                                        break;
                                    // For state 2, progress 100 means done and -1 means an illegal
                                    // firmware. Any other value is shown as 99, so polling goes on
                                    // without claiming completion. Example: state 2 with progress
                                    // 97 shows 99 and polls again.
                                    case 2:
                                        message.arg1 = 0;
                                        if (fw_download_progress == 100) {
                                            message.arg2 = 100;
                                        } else {
                                            if (fw_download_progress == -1) {
                                                message.arg2 = 0;
                                                message.arg1 = 1;
                                                message.obj = CommonUtils.getStringSafe(R.string.device_update_firmware_illegal);
                                            } else {
                                                message.arg2 = 99;
                                            }
                                        }
                                        break;
                                    // An unknown state leaves arg1 and arg2 at 0, which case 3
                                    // shows as 0 percent before polling again.
                                    default:
                                        break;
                                }
                            } else {
                                // -1 is put in arg2 with arg1 2, so case 3 reaches its default
                                // branch and shows the error. Other statuses go in arg1, where
                                // case 3 compares them with the codes it treats as done.
                                if (status == -1) {
                                    message = new Message();
                                    message.what = 3;
                                    message.arg1 = 2;
                                    message.arg2 = status;
                                } else {
                                    message = new Message();
                                    message.what = 3;
                                    message.arg1 = status;
                                }
                                message.obj = CommonUtils.getErrorMessage(status);
                            }
                            handler.sendMessage(message);
                        }
                    });
                }
            };
            SingleThreadPool.getExecutor().execute(task);
        }
    };

    /**
     * Local discovery result: success stores the list and lets case 8 check it, while an error
     * shows a toast and counts as a failed attempt through case 7.
     */
    private ListResultCallback discoverCallback = new ListResultCallback() {
        @Override
        public void onSuccess(ArrayList<RouterDiscoverDatagram> result) {
            discoverResults = result;
            handler.sendEmptyMessage(8);
        }

        @Override
        public void onError(TPException e) {
            ToastUtil.showErrorToast(e.getMessage());
            handler.sendEmptyMessage(7);
        }
    };

    /**
     * Feature flags read in initSupportType; afterwards only their combination in supportType is
     * used.
     */
    private boolean supportsWlan = false;
    private boolean supportsHost = false;
    private boolean supportsBs = false;

    /**
     * -1 until initSupportType resolves it. It stays -1 when feature 21 is reported without 19 or
     * 20, and loadWifiPassword then stops with a toast.
     */
    private int supportType = -1;

    public static RouterRebootFragment2 newInstance() {

        return new RouterRebootFragment2();
    }

    /**
     * Told, when the reconnect fragment closes, whether it was cancelled; it may be null.
     */
    public RebootResultListener listener;

    public void setListener(RebootResultListener listener) {
        this.listener = listener;
    }

    /**
     * Reuses the fragment already under tag or creates one, and sets resumeOnly in both cases. It
     * adds the fragment only when the activity is not finishing and the fragment is not added yet;
     * commitAllowingStateLoss lets the add go through after state was saved. The fragment is
     * returned even when it was not added.
     */
    public static RouterRebootFragment2 show2(Activity activity, String tag, boolean resumeOnly) {
        FragmentManager fm = activity.getFragmentManager();
        RouterRebootFragment2 f = (RouterRebootFragment2) fm.findFragmentByTag(tag);
        if (f == null) {
            f = newInstance();
        }
        f.resumeOnly = resumeOnly;
        if (!activity.isFinishing() && !f.isAdded()) {
            fm.beginTransaction().add(f, tag).commitAllowingStateLoss();
        }
        return f;
    }

    /**
     * A result for request code 0, whatever its resultCode, skips to the post-wait check by
     * posting what 2 with arg1 100.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            Message message = new Message();
            message.what = 2;
            message.arg1 = 100;
            handler.sendMessage(message);
        }
    }

    /**
     * Fetches the cloud device list once on SingleThreadPool and reports on the UI thread. If the
     * entry with the same MAC as MainApplication.cloudDeviceInfo is online (status 1), it replaces
     * that record and moves on to the WAN check (what 5). Offline, missing or failed results post
     * what 6 for a retry.
     */
    private void checkDeviceOnline() {
        Runnable loadTask = new Runnable() {
            @Override
            public void run() {
                final int result;
                ArrayList<String> modelList = new ArrayList<>();
                modelList.addAll(Arrays.asList(ConfigKeys.deviceColumns));
                if (cloudDevices == null) cloudDevices = new ArrayList<>();
                result = CloudApi.getAllRouterDevices("SLP", modelList, cloudDevices);
                RouterRebootFragment2.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Returns after the first entry with the same MAC, so only that entry's
                        // status counts.
                        if (result == 0) {
                            for (CloudDeviceInfoBean cloudDevice : cloudDevices) {
                                if (CommonUtils.equalsIgnoreCase(cloudDevice.deviceMac, MainApplication.cloudDeviceInfo.deviceMac)) {
                                    if (cloudDevice.status == 1) {
                                        MainApplication.cloudDeviceInfo = cloudDevice;
                                        handler.sendEmptyMessage(5);
                                    } else {
                                        handler.sendEmptyMessage(6);
                                    }
                                    return;
                                }
                            }
                        } else {
                            //first to detect if token error
                            if (result != -1 && AppUtil.handleTokenError(getActivity(), result))
                                return;
                        }
                        // Reached when no entry has the device MAC, or on an error that
                        // handleTokenError did not take over.
                        handler.sendEmptyMessage(6);
                    }
                });
            }
        };
        SingleThreadPool.getExecutor().execute(loadTask);
    }

    /**
     * Passes the captured Wi-Fi details and waitTime to ReconnectFragment as reconnect type 6.
     * When that fragment is dismissed, its cancelled flag is forwarded to listener.
     */
    private void showReconnectDialog(int waitTime) {
        Bundle parameters = new Bundle();
        parameters.putInt("reconnect_type", 6);
        // strip the quotes around the SSID
        String reconnectSsid = ssid;
        if (CommonUtils.isQuotedForApi(reconnectSsid)) {
            reconnectSsid = reconnectSsid.substring(1, reconnectSsid.length() - 1);
        }
        parameters.putString("ssid", reconnectSsid);
        parameters.putString("passwd", password);
        parameters.putInt("wifimanager_netid", netId);
        parameters.putInt("offline_time", waitTime);
        parameters.putString("bssid", bssid);

        final ReconnectFragment reconnectFragment = ReconnectFragment.show(getActivity(), ReconnectFragment.TAG, parameters);
        reconnectFragment.setDismissListener(new DismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) listener.onResult(reconnectFragment.cancelled);
            }
        });
    }

    /**
     * Sends one WAN status request. error_code 0 in the parsed reply posts what 12 (router back);
     * any other code or a request error posts what 5, which retries after two seconds.
     */
    private void queryRebootStatus() {
        RouterRequestApi.getWanStatus(null, false, null, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                RouterWanStatusRsp router = JsonUtils.parseWanStatusRsp(result);
                Message message = Message.obtain();
                message.what = router.error_code == 0 ? 12 : 5;
                handler.sendMessage(message);
            }

            @Override
            public void onError(TPException e) {
                Message message = Message.obtain();
                message.what = 5;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Fills the percentage into the device_update_firmware_updating format string.
     */
    private void showUpdatingProgress(int progress) {
        setMessage(String.format(getString(R.string.device_update_firmware_updating), progress));
    }

    /**
     * Retry dialog for a failed start: the right button reruns startUpdate from the beginning, and
     * the left one closes this fragment.
     */
    private void showErrorDialog(String message) {
        final WarningDialog warningDialog = new WarningDialog(getActivity());
        warningDialog.setTitleText(message);
        warningDialog.setContentGravity(Gravity.CENTER_HORIZONTAL);
        warningDialog.getLeftButton().setText(R.string.common_cancel);
        warningDialog.getRightButton().setText(R.string.common_try_again);
        warningDialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
            @Override
            public void onClick(View view) {
                warningDialog.dismiss();
                if (view.getId() == warningDialog.getRightButton().getId()) {
                    startUpdate();
                } else {
                    RouterRebootFragment2.this.dismiss();
                }
            }
        });
        warningDialog.show();
    }

    /**
     * Starts one local discovery round. Without an active Wi-Fi network it posts what 7 directly,
     * so that also counts as a failed attempt. Otherwise it converts the phone's Wi-Fi IP with
     * intToIp, passes it to RouterDiscovery and waits for discoverCallback.
     */
    private void discoverRouter() {
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

        if (networkInfo == null || networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
            handler.sendEmptyMessage(7);
        } else {
            final WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String localIp = CommonUtils.intToIp(wifiManager.getConnectionInfo().getIpAddress());
            RouterDiscovery.discoverRouters(localIp, discoverCallback);
        }
    }

    /**
     * Picks the query that matches supportType and runs it on SingleThreadPool. On the UI thread
     * it takes the key of the wireless entry whose SSID equals ssid, then moves on to
     * fetchWaitTime. Result -1 shows a dialog whose confirm action reruns the same query; other
     * errors show the router error and post what 4 with arg1 1. If no entry matches, password
     * keeps its earlier value, or "" when that was null.
     */
    private void loadWifiPassword() {
        SingleInstanceDialog dialog;
        Runnable loadTask;
        switch (supportType) {
            // Type 0 looks only at wlan_host_2g.
            case 0:
                dialog = ViewUtils.createFragmentDialog(this);
                loadTask = new Runnable() {
                    @Override
                    public void run() {
                        final int result = RouterSettingsApi.queryWlanHost2g();
                        RouterRebootFragment2.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result == 0) {
                                    if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "ssid").getStringValue(), ssid, false, true)) {
                                        password = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "key").getStringValue();
                                    }
                                    if (password == null) password = "";
                                    fetchWaitTime();
                                } else if (result == -1) {
                                    dialog.show();
                                } else {
                                    MainApplication.showCustomDialog(getActivity(), result);
                                    Message message = new Message();
                                    message.what = 4;
                                    message.arg1 = 1;
                                    message.obj = CommonUtils.getErrorMessage(result);
                                    handler.sendMessage(message);
                                }
                            }
                        });
                    }
                };
                break;
            // Type 1 tries wlan_host_2g, then wlan_host_5g.
            case 1:
                dialog = ViewUtils.createFragmentDialog(this);
                loadTask = new Runnable() {
                    @Override
                    public void run() {
                        final int result = RouterSettingsApi.queryWlanConfig2g5g();
                        RouterRebootFragment2.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result == 0) {
                                    if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "ssid").getStringValue(), ssid, false, true)) {
                                        password = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "key").getStringValue();
                                    } else if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g", "ssid").getStringValue(), ssid, false, true)) {
                                        password = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g", "key").getStringValue();
                                    }
                                    if (password == null) password = "";
                                    fetchWaitTime();
                                } else if (result == -1) {
                                    dialog.show();
                                } else {
                                    MainApplication.showCustomDialog(getActivity(), result);
                                    Message message = new Message();
                                    message.what = 4;
                                    message.arg1 = 1;
                                    message.obj = CommonUtils.getErrorMessage(result);
                                    handler.sendMessage(message);
                                }
                            }
                        });
                    }
                };
                break;
            // Type 2: when wlan_bs has bs_enable 1, only the wlan_bs SSID is compared; otherwise
            // wlan_host_2g, then wlan_host_5g.
            case 2:
                dialog = ViewUtils.createFragmentDialog(this);
                loadTask = new Runnable() {
                    @Override
                    public void run() {
                        final int result = RouterSettingsApi.queryWlanConfig2g5gBs();
                        RouterRebootFragment2.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result == 0) {
                                    if (MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_bs", "bs_enable").getIntValue() == 1) {
                                        if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_bs", "ssid").getStringValue(), ssid, false, true)) {
                                            password = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_bs", "key").getStringValue();
                                        }
                                    } else if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "ssid").getStringValue(), ssid, false, true)) {
                                        password = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "key").getStringValue();
                                    } else if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g", "ssid").getStringValue(), ssid, false, true)) {
                                        password = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g", "key").getStringValue();
                                    }
                                    if (password == null) password = "";
                                    fetchWaitTime();
                                } else if (result == -1) {
                                    dialog.show();
                                } else {
                                    MainApplication.showCustomDialog(getActivity(), result);
                                    Message message = new Message();
                                    message.what = 4;
                                    message.arg1 = 1;
                                    message.obj = CommonUtils.getErrorMessage(result);
                                    handler.sendMessage(message);
                                }
                            }
                        });
                    }
                };
                break;
            // Type 3 tries wlan_host_2g, wlan_host_5g_1 and wlan_host_5g_4 in that order.
            case 3:
                dialog = ViewUtils.createFragmentDialog(this);
                loadTask = new Runnable() {
                    @Override
                    public void run() {
                        final int result = RouterSettingsApi.queryWlanConfig2g5g1And5g4();
                        RouterRebootFragment2.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result == 0) {
                                    if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "ssid").getStringValue(), ssid, false, true)) {
                                        password = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "key").getStringValue();
                                    } else if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g_1", "ssid").getStringValue(), ssid, false, true)) {
                                        password = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g_1", "key").getStringValue();
                                    } else if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g_4", "ssid").getStringValue(), ssid, false, true)) {
                                        password = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g_4", "key").getStringValue();
                                    }
                                    if (password == null) password = "";
                                    fetchWaitTime();
                                } else if (result == -1) {
                                    dialog.show();
                                } else {
                                    MainApplication.showCustomDialog(getActivity(), result);
                                    Message message = new Message();
                                    message.what = 4;
                                    message.arg1 = 1;
                                    message.obj = CommonUtils.getErrorMessage(result);
                                    handler.sendMessage(message);
                                }
                            }
                        });
                    }
                };
                break;
            // Type 4 follows the wlan_bs rule of type 2, with the three host entries of type 3 as
            // the fallback.
            case 4:
                dialog = ViewUtils.createFragmentDialog(this);
                loadTask = new Runnable() {
                    @Override
                    public void run() {
                        final int result = RouterSettingsApi.queryWlanConfig2g5g1And5g4Bs();
                        RouterRebootFragment2.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result == 0) {
                                    if (MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_bs", "bs_enable").getIntValue() == 1) {
                                        if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_bs", "ssid").getStringValue(), ssid, false, true)) {
                                            password = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_bs", "key").getStringValue();
                                        }
                                    } else if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "ssid").getStringValue(), ssid, false, true)) {
                                        password = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "key").getStringValue();
                                    } else if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g_1", "ssid").getStringValue(), ssid, false, true)) {
                                        password = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g_1", "key").getStringValue();
                                    } else if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g_4", "ssid").getStringValue(), ssid, false, true)) {
                                        password = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g_4", "key").getStringValue();
                                    }
                                    if (password == null) password = "";
                                    fetchWaitTime();
                                } else if (result == -1) {
                                    dialog.show();
                                } else {
                                    MainApplication.showCustomDialog(getActivity(), result);
                                    Message message = new Message();
                                    message.what = 4;
                                    message.arg1 = 1;
                                    message.obj = CommonUtils.getErrorMessage(result);
                                    handler.sendMessage(message);
                                }
                            }
                        });
                    }
                };
                break;
            // With any other value, including -1, nothing is started and the dialog stays as it
            // is.
            default:
                Toast.makeText(getActivity(), "Support Type Error", Toast.LENGTH_SHORT).show();
                return;
        }
        // The dialog is created before its confirm action exists, so the action is attached here;
        // the dialog is shown only on result -1.
        dialog.setConfirmAction(loadTask);
        SingleThreadPool.getExecutor().execute(loadTask);
    }

    /**
     * When not resuming, it records whether Wi-Fi is connected and, if so, the network identity.
     * The password is needed only then, since only then is the reconnect fragment used later. When
     * resuming, it posts what 2 with arg1 100, which skips the download and the wait.
     */
    private void checkNetworkAndStart() {
        if (!resumeOnly) {
            wifiConnected = AppUtil.isWifiConnected(MainApplication.getAppContext());
            if (wifiConnected) {
                WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                bssid = wifiManager.getConnectionInfo().getBSSID();
                ssid = wifiInfo.getSSID();
                netId = wifiInfo.getNetworkId();
            }
            if (wifiConnected) {
                loadWifiPassword();
            } else {
                fetchWaitTime();
            }
        } else {
            setMessageRes(R.string.device_update_firmware_wait_doing);
            Message message = new Message();
            message.what = 2;
            message.arg1 = 100;
            handler.sendMessage(message);
        }
    }

    /**
     * Resolves supportType from features 19, 20 and 21. With 21: adding 20 gives 4, adding only 19
     * gives 2. Without 21: 20 gives 3, 19 alone gives 1, and neither gives 0. So 20 wins over 19
     * when both are set.
     */
    private void initSupportType() {
        supportsWlan = MainApplication.getRouterComm().isFeatureSupported(19);
        supportsHost = MainApplication.getRouterComm().isFeatureSupported(20);
        supportsBs = MainApplication.getRouterComm().isFeatureSupported(21);
        if (supportsBs) {
            if (supportsHost) {
                supportType = 4;
            } else {
                if (supportsWlan) {
                    supportType = 2;
                } else {
                    Toast.makeText(getActivity(), "Support Type Error", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        } else {
            if (supportsHost) {
                supportType = 3;
            } else {
                if (supportsWlan) {
                    supportType = 1;
                } else {
                    supportType = 0;
                }
            }
        }
    }

    /**
     * Starts the firmware download on SingleThreadPool. On success it reads wait_time into
     * waitTime and posts what 4 with arg1 0. Result -1 shows a dialog whose confirm action repeats
     * the request; other errors show the router error and post what 4 with arg1 1 and the message.
     */
    private void fetchWaitTime() {
        final SingleInstanceDialog dialog = ViewUtils.createFragmentDialog(this);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final int result = RouterSettingsApi.downloadFirmware();
                RouterRebootFragment2.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Message message;
                        if (result == 0) {
                            message = new Message();
                            message.what = 4;
                            message.arg1 = 0;
                            // waitTime is set before the message is posted, because case 4 starts
                            // the status polling and the later countdown divides by it.
                            waitTime = MainApplication.getRouterComm().getSlpIntValue("cloud_config", "null", "wait_time").getIntValue();
                        } else {
                            if (result == -1) {
                                dialog.show();
                                return;
                            }
                            MainApplication.showCustomDialog(getActivity(), result);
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
        dialog.setConfirmAction(task);
        SingleThreadPool.getExecutor().execute(task);
    }

    /**
     * Shows the preparing text and runs checkNetworkAndStart through the Clearable given to
     * ensureLocationReady.
     */
    protected void startUpdate() {
        setMessageRes(R.string.device_update_firmware_prepareing);
        ensureLocationReady(new Clearable() {
            @Override
            public void clear() {
                checkNetworkAndStart();
            }
        });
    }

    /**
     * busy, from the base class, lets only the first onStart begin the update, so a later onStart
     * does not start a second download.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!busy) {
            startUpdate();
            busy = true;
        }
    }

    /**
     * Runs before onStart in the fragment lifecycle, so supportType is already resolved by the
     * time startUpdate can reach loadWifiPassword.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setMessageRes(R.string.device_update_firmware_wait_doing);
        setBackEnabled(false);
        setBackMessage(getString(R.string.device_update_firmware_wait_doing));
        initSupportType();
    }

    /**
     * Callback for the outcome of the reconnect step; isCanceled carries
     * ReconnectFragment.cancelled.
     */
    interface RebootResultListener {
        void onResult(boolean isCanceled);
    }
}
