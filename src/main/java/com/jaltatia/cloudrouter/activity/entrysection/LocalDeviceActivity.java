/*
 * Lists routers found on the local Wi-Fi together with devices bound to the signed-in cloud
 * account, and drives the chain of steps that follows a tap on one. Blocking work returns through
 * runOnUiThread or through numbered messages to messageHandler: 6 and 7 redraw the list, 9 logs
 * into the router, 10 loads its spec, 11 binds it to the cloud account, and 12 to 14 finish the
 * flow. The requesting flag keeps refreshes from overlapping, and messages are dropped while
 * paused. Automatic refreshes wait until the current user protocol and privacy policy are
 * accepted.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonSyntaxException;
import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.activity.initsetting.SettingAdminPasswordActivity;
import com.jaltatia.cloudrouter.adapter.RouterDiscoverAdapter;
import com.jaltatia.cloudrouter.api.ListResultCallback;
import com.jaltatia.cloudrouter.api.RouterDiscoverDatagram;
import com.jaltatia.cloudrouter.api.RouterDiscovery;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.entity.AgreementBean;
import com.jaltatia.cloudrouter.entity.CloudDefaultRsp;
import com.jaltatia.cloudrouter.entity.ModuleSpecEntity;
import com.jaltatia.cloudrouter.entity.TPException;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.fragment.RouterManageDialogFragment;
import com.jaltatia.cloudrouter.data.json.JsonUtils;
import com.jaltatia.cloudrouter.service.MarketService;
import com.jaltatia.cloudrouter.util.ActivityHandler;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.EncryptAES;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.PullRefreshView;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.UserAgreementSpan;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.reactnative.componententry.TPRctRepeaterSetupActivity;
import com.jaltatia.slpservicejni.RouterEntity.IntValueWrapperEntity;

import core.config.cloud.router.ConfigKeys;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.util.ArrayList;

/**
 * Implements the adapter's device-tap callback, the click listener for the screen's own links and
 * title button, and the router-manage dialog's unbind and rename callbacks, so every user action
 * on this screen arrives through methods of this one class.
 */
public class LocalDeviceActivity extends TitleBarActivity implements RouterDiscoverAdapter.OnDeviceClickListener, View.OnClickListener, RouterManageDialogFragment.RouterManageListener {

    /**
     * Four screen states are built from these views by showDeviceList, showNoDeviceView,
     * showNoWifiView and showLoadingState; each of them sets these views' visibility itself, so a
     * new view must be handled in all four to keep the states apart.
     */
    private View noDeviceView, loadingView, noWifiView;
    private RecyclerView deviceList;
    private TextView howToFindView, retryView, checkHelpView, goToWifiView, hintView;
    private PullRefreshView refreshView;

    /**
     * Router picked through a row's more action in onMoreClick; unbindDevice and
     * onModifyAliasClick read it, so both rely on onMoreClick having run first.
     */
    private RouterDevice selectedDevice;

    /**
     * Set in onPause and cleared in onResume; while true, messageHandler discards incoming
     * messages rather than queueing them, so a step that completes in the background during a
     * pause is lost.
     */
    private boolean paused = false;
    /**
     * Lets onActivityResult skip exactly one automatic refresh: a result for request code 1 sets
     * it false, and the next onResume consumes that and sets it back to true.
     */
    private boolean shouldRefresh = true;
    /**
     * True from the moment refreshDeviceList starts a sync until the background task in
     * syncRouterState finishes; any refresh request in between returns at once, so syncs never
     * overlap.
     */
    public boolean requesting = false;
    /**
     * Cleared in onResume; while true, messageHandler ignores every message, just as it does while
     * paused.
     */
    private boolean ignoreMessages;
    private RouterDiscoverAdapter deviceAdapter;
    /**
     * Holds the cloud device-list result of the last sync: error_code is written on each sync made
     * while a cloud token exists, msg only when that code is nonzero, and syncRouterState checks
     * error_code after merging.
     */
    private CloudDefaultRsp defaultRsp;
    /**
     * Progress dialog shared by every step. It is created lazily on the UI thread by
     * showLoadingDialog or showLoadingMessage and set back to null by dismissLoadingDialog, so the
     * width flag passed by whichever of those creates it stays in force until the next dismissal.
     */
    private ProcessDialog loadingDialog = null;

    /**
     * Created per device in onMoreClick; onUnbindClick and onModifyAliasClick dismiss it before
     * acting.
     */
    private RouterManageDialogFragment routerManageDialog;

    /**
     * Finishing this activity right after the launch means Back from the password screen does not
     * return here.
     */
    private void openAdminPasswordSetting() {
        Intent intent = new Intent(this, SettingAdminPasswordActivity.class);
        startActivity(intent);
        this.finish();
    }

    /**
     * This screen stays underneath, so returning from the system settings runs onResume and its
     * automatic refresh.
     */
    private void openWifiSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

    private void openHowToFindDevice() {
        Intent intent = new Intent(this, HowToFindDeviceActivity.class);
        startActivity(intent);
    }

    /**
     * Final step of cloud binding, reached through message 13 after device.login with the cloud
     * account succeeded in bindViews. On the worker it reloads the cloud device list; on success
     * it looks for another entry with the current device's MAC and, if connecting to that entry
     * returns nonzero, restarts the app flow with type 10, otherwise with type 4. A failed cloud
     * load shows the dialog for the status code instead.
     */
    private void bindSelectedDevice() {
        showLoadingDialog();
        Runnable deviceCheckTask = new Runnable() {
            @Override
            public void run() {
                final RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
                if (device == null) {
                    dismissLoadingDialog();
                    ToastUtil.showToast(R.string.device_not_select);
                    return;
                }
                final String defaultMac = device.mac;
                // Zero means the cloud list loaded; any other value is an error code handed to
                // showCustomDialog below.
                final int status = MainApplication.deviceManager.loadCloudDevices();
                if (status == 0) {
                    RouterDevice duplicated = MainApplication.deviceManager.findByMac(defaultMac);
                    // The reference check skips the current object itself, so only a separate
                    // cloud entry with the same MAC counts; a successful connect to it falls
                    // through to the type-4 restart below, exactly like finding no such entry.
                    if (duplicated != null && duplicated != device
                            && MainApplication.deviceManager.connectDevice(duplicated.deviceId) != 0) {
                        AppUtil.restartInitAppType10(LocalDeviceActivity.this);
                        return;
                    }
                    dismissLoadingDialog();
                    AppUtil.restartInitAppType4(LocalDeviceActivity.this);
                } else {
                    dismissLoadingDialog();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainApplication.showCustomDialog(LocalDeviceActivity.this, status);
                        }
                    });
                }
            }
        };
        // Queued on the same executor used by bindViews, loginSelectedRouter, loadDeviceInfo and
        // unbindDevice.
        SingleThreadPool.getExecutor().execute(deviceCheckTask);
    }

    /**
     * get agreeUserProtocolVersion agreePrivacyPolicyVersion from server
     * 从服务器获取协议版本号，更新标志位
     */
    private void fetchAgreementIndex() {
        // Blocking network call: it is started from the cached executor in onSetupData, since
        // Android rejects network I/O on the main thread. The body is read line by line and joined
        // without separators before parsing.
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            URL url = new URL("https://src.example/agreementIndex.json");
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // Connect and read each give up after 30000 ms; the resulting IOException is caught
            // below, so a slow server only delays the version check.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            InputStream in = connection.getInputStream();
            // No charset is passed, so the platform default decodes the body.
            reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);}
            LogUtil.verboseWithTag(TAG,"agreementIndex.json:"+ response.toString());
            parseAgreementIndex(response.toString());
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * List state: pull-to-refresh is enabled only here. The how-to-find link is shown when a cloud
     * token exists; without one its visibility is left as it was.
     */
    private void showDeviceList() {
        hintView.setVisibility(View.GONE);
        noWifiView.setVisibility(View.GONE);
        noDeviceView.setVisibility(View.GONE);
        deviceList.setVisibility(View.VISIBLE);
        if (PreferenceHelper.getCloudAccessToken()!=null) {
            howToFindView.setVisibility(View.VISIBLE);
        }
        loadingView.setVisibility(View.GONE);
        refreshView.setEnabled(true);
    }

    /**
     * No-device state: pull-to-refresh is off, so the retry link inside noDeviceView is the way to
     * start another scan.
     */
    private void showNoDeviceView() {
        hintView.setVisibility(View.GONE);
        noWifiView.setVisibility(View.GONE);
        noDeviceView.setVisibility(View.VISIBLE);
        deviceList.setVisibility(View.GONE);
        howToFindView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        refreshView.setEnabled(false);
    }

    /**
     * No-Wi-Fi state: a running pull animation is stopped first, because message 6 can arrive
     * while the user is still pulling.
     */
    private void showNoWifiView() {
        refreshView.stopRefresh();
        refreshView.setEnabled(false);
        hintView.setVisibility(View.VISIBLE);
        noDeviceView.setVisibility(View.GONE);
        deviceList.setVisibility(View.GONE);
        howToFindView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        noWifiView.setVisibility(View.VISIBLE);
    }

    /**
     * Callable from a worker thread, since the work is posted to the UI thread. It creates the
     * dialog with width flag false only if none exists and never changes its message, so a dialog
     * left over from showLoadingMessage keeps its last text.
     */
    private void showLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = ProcessDialog.createWithWidth(LocalDeviceActivity.this, false);
                }
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        });
    }

    /**
     * Second prompt, shown when the user declines in initLayout. Declining again restarts the app
     * with init type 3; agreeing stores the acceptance, clears the update flag and starts the
     * refresh view, so the list loads without waiting for onResume.
     */
    private void showProtocolReminder() {
        WarningDialog dialog = new WarningDialog(this);
        dialog.setTitleText(R.string.user_protocol_warm_tip);
        dialog.setContentText(R.string.user_protocol_warm_tip_content);
        TextView tv = dialog.getSecondaryContentView();
        String content = getString(R.string.user_protocol_warm_tip_subcontent);
        String userProtocol = getString(R.string.user_protocol_user_protocol);
        String privacyPolicy = getString(R.string.user_protocol_privacy_policy);
        // Both link texts must occur inside the content string: indexOf returns -1 otherwise, and
        // setSpan rejects a range starting at -1.
        int indexUserProtocol = content.indexOf(userProtocol);
        int indexPrivacyPolicy = content.indexOf(privacyPolicy);
        SpannableString spannableString = new SpannableString(content);
        // The span built with 0 covers the user protocol text and the one built with 1 covers the
        // privacy policy text; SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of
        // the link.
        spannableString.setSpan(new UserAgreementSpan(this, 0), indexUserProtocol, indexUserProtocol + userProtocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UserAgreementSpan(this, 1), indexPrivacyPolicy, indexPrivacyPolicy + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannableString);
        tv.setVisibility(View.VISIBLE);
        // Without LinkMovementMethod the TextView would not pass taps on to the clickable spans.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        dialog.getLeftButton().setText(R.string.user_protocol_disagree_exit_app);
        dialog.getRightButton().setText(R.string.user_protocol_agree_continue);
        dialog.getRightButton().setTypeface(Typeface.DEFAULT_BOLD);
        dialog.getRightButton().setTextColor(ContextCompat.getColor(this, R.color.color_dialog_normal));
        dialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (v.getId() == dialog.getLeftButton().getId()) {
                    AppUtil.restartInitAppType3(LocalDeviceActivity.this);
                } else if (v.getId() == dialog.getRightButton().getId()) {
                    PreferenceHelper.setAgreeUserProtocol(true);
                    PreferenceHelper.setAgreeUserProtocolUpdate(false);
                    refreshView.startRefresh();
                }
            }
        });
        dialog.show();
    }

    /**
     * Loading state: only the loading view is visible, and pull-to-refresh is disabled while the
     * full-screen scan runs.
     */
    private void showLoadingState() {
        hintView.setVisibility(View.GONE);
        noWifiView.setVisibility(View.GONE);
        refreshView.setEnabled(false);
        noDeviceView.setVisibility(View.GONE);
        deviceList.setVisibility(View.GONE);
        howToFindView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs the unbind query for selectedDevice with the signed-in email. The same runnable is
     * handed to the two-button dialog as its confirm action, and that dialog is shown when the
     * result is -1, so confirming repeats the whole query. Result 0 reports success and starts a
     * full refresh; any other code shows both the code's dialog and a failure toast.
     */
    private void unbindDevice() {
        showLoadingMessage(R.string.router_manage_unbinding);
        final SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(this);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Blocking call on the executor thread; its code is then handled on the UI thread,
                // where the loading dialog is dismissed first in every branch.
                int result = selectedDevice.queryStatus(PreferenceHelper.getUserEmail());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        if (result == 0) {
                            ToastUtil.showToast(R.string.router_manage_unbind_success);
                            // Full refresh, so the list is rebuilt from a new scan and cloud load
                            // behind the loading view.
                            refreshDeviceList(true);
                        } else if (result == -1) {
                            dialog.show();
                        } else {
                            MainApplication.showCustomDialog(LocalDeviceActivity.this, result);
                            ToastUtil.showErrorToast(R.string.unbind_device_fail);
                        }
                    }
                });
            }
        };
        dialog.setConfirmAction(runnable);
        SingleThreadPool.getExecutor().execute(runnable);
    }

    /**
     * Builds the merged device list off the UI thread: local discovery always runs, the cloud list
     * is loaded only when a cloud token exists, and mergeDeviceLists combines them. The
     * synchronized modifier covers only the submission; the task itself runs on the cached
     * executor. It ends by clearing requesting and posting message 6 when the merged count is 0,
     * or 7 otherwise.
     */
    private synchronized void syncRouterState(boolean silent) {
        CachedThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MainApplication.deviceManager.discoverDevices();
                if (PreferenceHelper.getCloudAccessToken() != null) {
                    int code = MainApplication.deviceManager.loadCloudDevices();
                    // The code is stored whatever its value, so a successful load resets
                    // error_code to 0 while msg keeps its earlier text.
                    defaultRsp.error_code = code;
                    if (code != 0) {
                        if (code == -1) {
                            defaultRsp.msg = getResources().getString(R.string.dialog_activity_title);
                        } else {
                            defaultRsp.msg = CommonUtils.getErrorMessage(code);
                        }
                    }
                }
                MainApplication.deviceManager.mergeDeviceLists();
                // Only these three codes raise a dialog here; for any other cloud failure the
                // merged list is still drawn without a message.
                if (defaultRsp.error_code == -20651 || defaultRsp.error_code == -20652 || defaultRsp.error_code == -20675) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainApplication.showCustomDialog(LocalDeviceActivity.this, defaultRsp.error_code);
                        }
                    });
                }
                // Cleared before the result message is posted, so a new refresh may already start
                // while the handler is still drawing this one.
                requesting = false;
                // Count 0 lets message 6 choose between the no-device and no-Wi-Fi views; anything
                // else makes message 7 redraw the list.
                if (MainApplication.deviceManager.getDeviceCount() == 0) {
                    messageHandler.sendEmptyMessage(6);
                } else {
                    messageHandler.sendEmptyMessage(7);
                }
            }
        });
    }

    /**
     * Entry point for every list refresh. Passing true switches to the full loading view first
     * (retry link, connectivity change, onResume with the list hidden, after unbinding); false
     * keeps the current view for pull-to-refresh, whose own animation shows progress. A call while
     * requesting is true is dropped, not queued.
     */
    private void refreshDeviceList(boolean isRefreshView) {
        if (requesting)
            return;
        requesting = true;
        if (!isRefreshView) {
            syncRouterState(true);
        } else {
            showLoadingState();
            syncRouterState(false);
        }
    }

    /**
     * Compares the server's versions with the stored ones and records an update if either is
     * newer. Example: stored user protocol 3 and privacy policy 5, server 3 and 6: the privacy
     * version is greater, so the update flag is set and both versions and both URLs are
     * overwritten; server 3 and 5, or lower, changes nothing. Since onSetupData calls initLayout
     * before starting the fetch, a newly found update is acted on by a later initLayout or
     * onResume check.
     */
    private void parseAgreementIndex(String response) {
        try {
            AgreementBean agreementBean = JsonUtils.parseJson(response, AgreementBean.class);
            LogUtil.verboseWithTag(TAG, "agreementIndex.json to Bean:" + agreementBean.toString());
            int userProtocolVersion = PreferenceHelper.getAgreeUserProtocolVersion();
            int privacyPolicyVersion = PreferenceHelper.getPrivacyPolicyVersion();
            if (agreementBean.userAgreement.versionCode > userProtocolVersion || agreementBean.privacyAgreement.versionCode > privacyPolicyVersion) {
                PreferenceHelper.setAgreeUserProtocolUpdate(true);
                PreferenceHelper.setAgreeUserProtocolVersion(agreementBean.userAgreement.versionCode);
                PreferenceHelper.setAgreePrivacyPolicyVersion(agreementBean.privacyAgreement.versionCode);
                PreferenceHelper.setAgreeUserProtocolUrl(agreementBean.userAgreement.agreementUrl);
                PreferenceHelper.setPrivacyPolicyUrl(agreementBean.privacyAgreement.agreementUrl);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like showLoadingDialog, but with width flag true on creation and with the message always
     * set, so a dialog already on screen just changes its text as the login, spec and binding
     * steps follow each other.
     */
    private void showLoadingMessage(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) {
                loadingDialog = ProcessDialog.createWithWidth(LocalDeviceActivity.this,true);}
                loadingDialog.setMessage(resId);
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        });
    }

    /**
     * Cloud-binding step, reached through message 11 after the router's spec was loaded. Without a
     * cloud token it posts message 12 and skips binding. Otherwise it decrypts the stored cloud
     * password, logs the current router in with the account email and that password, and posts 13
     * on result 0 (bindSelectedDevice) or 14 on failure; 12 and 14 share one handler branch.
     */
    private void bindViews() {
        if (PreferenceHelper.getCloudAccessToken() == null) {
            messageHandler.sendEmptyMessage(12);
            return;
        }
        showLoadingMessage(R.string.device_binding);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                EncryptAES encryptAES = new EncryptAES();
                try {
                    // A key setup failure is only logged, and decryption still runs afterwards.
                    encryptAES.init();
                } catch (InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
                }
                // The stored cloud password is decrypted only here, just before the router login.
                String password = encryptAES.decrypt(PreferenceHelper.getCloudPassword());
                RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
                if (device == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                            ToastUtil.showToast(R.string.device_not_select);
                        }
                    });
                    return;
                }
                // Blocking call on the executor thread; its result is handed to the UI thread
                // before any message is sent.
                final int result = device.login(PreferenceHelper.getUserEmail(), password);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        if (result == 0) {
                            LogUtil.verboseWithTag("绑定", "绑定成功");
                            messageHandler.sendEmptyMessage(13);
                        } else {
                            LogUtil.verboseWithTag("绑定", "绑定失败");
                            messageHandler.sendEmptyMessage(14);
                        }
                    }
                });
            }
        };
        SingleThreadPool.getExecutor().execute(runnable);
    }

    /**
     * Request code 1 marks this launch, so onActivityResult suppresses the refresh that onResume
     * would otherwise run on return.
     */
    private void openDeviceChooser() {
        Intent intent = new Intent(this, ShowAvailableDevicesList.class);
        intent.putExtra("show_mode", "local_resource");
        startActivityForResult(intent, 1);
    }

    /**
     * Called only from message 8's handler branch. The Wi-Fi IP comes from WifiInfo as an int and
     * is turned into a string by CommonUtils.intToIp; RouterDiscovery reports back through
     * discoverCallback, which posts message 6 or 7.
     */
    private void discoverDevices() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String address = CommonUtils.intToIp(wifiInfo.getIpAddress());
        RouterDiscovery.discoverRouters(address, discoverCallback);
    }

    /**
     * Dismiss current progress dialog
     */
    private void dismissLoadingDialog() {
        // A dialog that exists but is not showing is left in place; once dismissed, the field is
        // cleared so the next show creates a new dialog with its own width flag.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Reads per-device credentials stored under the MAC plus "password" and "username".
     * connectMode 2 uses the stored name, mode 1 uses the app default, and any other mode sends
     * an empty username.
     */
    private void loginSelectedRouter() {
        // Push service and push delivery are turned off before logging in. Result 0 stores the
        // router MAC and the router's token and posts 10, leaving the loading dialog up for the
        // spec load. Result -40401 is refined by a second code: -40401 opens the admin login,
        // -40404 or -40408 show a toast, -40405 opens the admin password setup, others the result
        // dialog. -1 shows a toast and any other code a dialog.
        MainApplication.sendStopServiceBroadcast();
        MainApplication.setPushEnabled(false);
        final RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
        if (device == null) {
            ToastUtil.showToast(R.string.device_not_select);
            return;
        }
        // May be null when nothing was stored; onDeviceClick only posts message 9 after checking
        // that this key holds a password.
        final String password = PreferenceHelper.getRouterString(device.mac + "password");
        String username = "";
        if (MainApplication.connectMode == 2) {
            username = PreferenceHelper.getRouterString(device.mac + "username");
        } else if (MainApplication.connectMode == 1) {
            username = MainApplication.defaultUsername;
        }
        final String finalUsername = username;
        Runnable loginRunnable = new Runnable() {
            @Override
            public void run() {
                // Callable from this worker thread because showLoadingMessage posts to the UI
                // thread.
                showLoadingMessage(R.string.account_login);
                final int result = device.verifyPassword(finalUsername, password);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            MainApplication.setPushEnabled(false);
                            PreferenceHelper.setRouterMac(device.mac);
                            // The token from the router connection is saved under the router
                            // preference name, next to the MAC saved above.
                            PreferenceHelper.saveAccessToken("com_jaltatia_preference_router", MainApplication.getRouterComm().getToken());
                            messageHandler.sendEmptyMessage(10);
                        } else if (result == -40401) {
                            // The -40401 from verifyPassword is narrowed using the code read from
                            // the router connection under authentication, data, code.
                            int err = MainApplication.getRouterComm().getSlpIntValue("authentication", "data", "code").getIntValue();
                            if (err == -40401) {
                                // Each failure branch dismisses the dialog but keeps the field
                                // set, so a later showLoadingMessage reuses this dialog instead of
                                // creating one.
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                LoginAdminActivity.launch(LocalDeviceActivity.this, 1);
                            } else if (err == -40404 || err == -40408) {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                ToastUtil.showToast(CommonUtils.getErrorMessage(err));
                            } else if (err == -40405) {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                openAdminPasswordSetting();
                            } else {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                MainApplication.showCustomDialog(LocalDeviceActivity.this, result);
                            }
                        } else if (result == -1) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            ToastUtil.showToast(CommonUtils.getErrorMessage(result));
                        } else {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            MainApplication.showCustomDialog(LocalDeviceActivity.this, result);
                        }
                    }
                });
            }
        };
        SingleThreadPool.getExecutor().execute(loginRunnable);
    }

    /**
     * Spec-loading step, reached through message 10 after a successful router login. It calls
     * loadSpecExt on the worker; on 0 it stores the router's model and LAN MAC in preferences,
     * copies the module spec's app_version into a new ModuleSpecEntity and posts it as message 11,
     * which stores the spec and starts bindViews. -1 shows a toast and other codes a dialog, each
     * after dismissing the loading dialog.
     */
    private void loadDeviceInfo() {
        Runnable loadDeviceRunnable = new Runnable() {
            @Override
            public void run() {
                RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
                if (device == null) {
                    ToastUtil.showToast(R.string.device_not_select);
                    return;
                }
                final int ret = device.loadSpecExt();
                runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (ret != 0) {
                                    dismissLoadingDialog();
                                    if (ret == -1) {
                                        ToastUtil.showToast(CommonUtils.getErrorMessage(ret));
                                    } else {
                                        MainApplication.showCustomDialog(LocalDeviceActivity.this, ret);
                                    }
                                } else {
                                    PreferenceHelper.setRouterModel(routerComm.getSlpStringValue("device_info", "info", "device_model").getStringValue());
                                    // The LAN MAC is read as a long and turned into text by
                                    // AppUtil.formatMacAddress before being stored.
                                    PreferenceHelper.setRouterMac(AppUtil.formatMacAddress(routerComm.getSlpLongValue("network", "lan", "macaddr").getLongValue()));
                                    Message message = new Message();
                                    message.what = 11;
                                    ModuleSpecEntity moduleSpec = new ModuleSpecEntity();
                                    String appVersion = routerComm.getSlpStringValue("function", ConfigKeys.moduleSpecName, "app_version").getStringValue();
                                    moduleSpec.app_version = appVersion;
                                    // The entity travels in message.obj; the handler's case 11
                                    // casts it back and stores it with
                                    // MainApplication.setModuleSpec.
                                    message.obj = moduleSpec;
                                    messageHandler.sendMessage(message);
                                }
                            }
                        });
            }
        };
        SingleThreadPool.getExecutor().execute(loadDeviceRunnable);
    }

    /**
     * CLEAR_TOP reuses an existing login screen in the task instead of stacking a new one, and
     * view_bottom_in is its enter animation.
     */
    private void openAccountLogin() {
        Intent intent = new Intent(this, AccountLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.view_bottom_in, R.anim.no_animation);
    }

    /**
     * Replaces the manage dialog with a confirmation; only the right button, labelled unbind,
     * calls unbindDevice, and the left one just closes the dialog.
     */
    @Override
    public void onUnbindClick() {
        routerManageDialog.dismiss();
        final WarningDialog dialog = new WarningDialog(this);
        dialog.setButtonMode(2);
        dialog.setTitleText(this.getString(R.string.router_manage_unbind_title));
        dialog.setContentText(this.getString(R.string.router_manage_unbind_content));
        dialog.getRightButton().setText(this.getString(R.string.router_manage_unbind));
        dialog.getLeftButton().setText(this.getString(R.string.common_cancel));
        dialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (v.getId() == dialog.getRightButton().getId()) {
                    unbindDevice();
                }
            }
        });
        dialog.show();
    }

    /**
     * Step dispatcher for results posted from worker threads and callbacks. Messages are dropped
     * once isActivityAlive reports false, and also while paused or ignoring messages. Only cases 4
     * and 5 break out of the switch and dismiss the loading dialog at the end; every other case
     * returns and leaves the dialog to the step it starts.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new ActivityHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            if (!isActivityAlive())
                return;
            if (ignoreMessages || paused)
                return;
            switch (msg.what) {
                // Sent by onDeviceClick when the router requires authentication and no auto-login
                // password is stored.
                case 4:
                    LoginAdminActivity.launch(LocalDeviceActivity.this, 1);
                    break;
                // Sent by onDeviceClick after the work-mode query: arg1 is -1 when the query
                // failed, otherwise the router's work mode. Negative opens the admin password
                // setup; zero or more opens the repeater setup screen.
                case 5:
                    Intent intent = null;
                    if (msg.arg1 < 0) {
                        intent = new Intent(LocalDeviceActivity.this, SettingAdminPasswordActivity.class);
                        intent.putExtra("extra_type", 1);
                        if (MainApplication.connectMode == 1){
                            intent.putExtra("jump_type", 2);
                        }

                        // Feature 36 supported without feature 60 adds mesh_without_button; with
                        // both supported, or without 36, the extra is left out.
                        if (routerComm.isFeatureSupported(36)) {
                            if (routerComm.isFeatureSupported(60)) {
                                // do nothing
                            } else {
                                intent.putExtra("mesh_without_button", true);
                            }
                        }
                    } else {
                        intent = new Intent(LocalDeviceActivity.this, TPRctRepeaterSetupActivity.class);
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.view_bottom_in, R.anim.no_animation);
                    break;
                case 6:
                    // Empty device list: an active Wi-Fi network means the scan simply found
                    // nothing, while any other network, or none, shows the no-Wi-Fi view.
                    ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = connMgr.getActiveNetworkInfo();
                    if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                        showNoDeviceView();
                        refreshView.stopRefresh();
                    } else {
                        showNoWifiView();
                    }
                    return;
                case 7:
                    // Adapter content is always reloaded from deviceManager's local and remote
                    // lists before the list is shown and notified.
                    deviceAdapter.setDevices(MainApplication.deviceManager.getLocalDevices());
                    deviceAdapter.setBoundDevices(MainApplication.deviceManager.getRemoteDevices());
                    showDeviceList();
                    deviceAdapter.notifyDataSetChanged();
                    refreshView.stopRefresh();
                    return;
                case 8:
                    discoverDevices();
                    return;
                case 9:
                    // Auto-login path chosen by onDeviceClick when a stored password exists for
                    // the router's MAC.
                    loginSelectedRouter();
                    return;
                case 10:
                    // Router login succeeded; push stays off and the spec is loaded next.
                    MainApplication.setPushEnabled(false);
                    loadDeviceInfo();
                    return;
                case 11:
                    // Stores the spec built in loadDeviceInfo before bindViews starts the cloud
                    // binding.
                    MainApplication.setModuleSpec((ModuleSpecEntity) msg.obj);
                    bindViews();
                    return;
                // Reached without a cloud token (12) or when the cloud login failed (14). Work
                // mode 1 with extend mode 0 opens the repeater setup at entry page 1; every other
                // combination restarts the app flow with type 4. Assumes a current device is set.
                case 12:
                case 14:
                    RouterDevice routerDevice = MainApplication.deviceManager.getCurrentDevice();

                    if (routerDevice.getWorkMode() == 1 && routerDevice.getExtendMode() == 0) {
                        Intent intent1 = new Intent(LocalDeviceActivity.this, TPRctRepeaterSetupActivity.class);
                        intent1.putExtra("extra_entry_page", 1);
                        startActivity(intent1);
                    } else {
                        AppUtil.restartInitAppType4(LocalDeviceActivity.this);
                    }
                    return;
                case 13:
                    // Cloud login succeeded; bindSelectedDevice reloads the cloud list and
                    // restarts the app flow.
                    bindSelectedDevice();
                    return;
                default:
                    return;
            }
            // Reached only from cases 4 and 5, which open another activity.
            dismissLoadingDialog();
        }
    };

    /**
     * Registered in onResume and unregistered in onPause, so only changes while the screen is in
     * front count. Each change starts a full refresh once the protocol is accepted; bursts of
     * changes collapse because refreshDeviceList ignores calls while a sync is running.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PreferenceHelper.hasAgreedUserProtocol()) {
                refreshDeviceList(true);
            }
            LogUtil.debugWithTag(TAG, "SettingReconnect connectivity change ");
        }
    };

    /**
     * Result path for discoverDevices: an error posts message 6 after 500 ms, an empty list posts
     * 6 at once, and a non-empty list posts 7 with the datagrams attached.
     */
    private ListResultCallback discoverCallback = new ListResultCallback() {
        @Override
        public void onError(TPException exception) {
            messageHandler.sendEmptyMessageDelayed(6, 500L);
            Log.v(LocalDeviceActivity.class.getName(), "discover exception");
        }

        @Override
        public void onSuccess(ArrayList<RouterDiscoverDatagram> result) {
            if (result.size() == 0) {
                messageHandler.sendEmptyMessage(6);
            } else {
                Message message = new Message();
                message.what = 7;
                message.obj = result;
                messageHandler.sendMessage(message);
            }
        }
    };

    /**
     * Routes taps on the no-device help and retry links, the Wi-Fi settings link, the how-to-find
     * link and the title bar's right button; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.router_check_help_tv:
                openDeviceChooser();
                break;
            case R.id.router_refresh_tv:
                refreshDeviceList(true);
                break;
            case R.id.router_select_go_to_wifi_tv:
                openWifiSettings();
                break;
            case R.id.btn_base_title_bar_right:
                // Signed in: the right button opens account management for the stored email;
                // otherwise it opens the account login.
                if (PreferenceHelper.getCloudAccessToken() != null) {
                    AccountManageActivity.start(this, PreferenceHelper.getUserEmail());
                } else {
                    openAccountLogin();
                }
                break;
            case R.id.router_how_to_find_device:
                openHowToFindDevice();
                break;
        }
    }

    /**
     * Ignored with a toast while a pull refresh runs, since the lists may be rebuilt under the
     * tap. connType 0 goes through the connect-and-authenticate path, connType 1 through the
     * online check and app-version check; other values do nothing.
     */
    @Override
    public void onDeviceClick(final RouterDevice device) {
        if(refreshView.isRefreshing()){
            ToastUtil.showToast(R.string.bind_cloud_refreshing);
            return;
        }
        switch (device.connType) {
            case 0:
                // Only devices whose session key MainApplication.isAllowed accepts are connected;
                // others get the not-supported dialog.
                if (MainApplication.isAllowed(device.sessionKey)) {
                    Runnable switchRunnable = new Runnable() {
                        @Override
                        public void run() {
                            showLoadingDialog();
                            // The device becomes current before the connect, and checkAuth runs
                            // only after a successful connect, before authRequired is read below.
                            MainApplication.deviceManager.setCurrentDevice(device);
                            final int result = MainApplication.deviceManager.connectDevice(device.deviceId);
                            if (result == 0) {
                                MainApplication.deviceManager.checkAuth(device);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoadingDialog();
                                    LogUtil.verbose("switchDevice error code:" + result);
                                    if (result == 0) {
                                        // authRequired maps to login type 1. Type 1 posts 9
                                        // (stored-credential login) only when autoLogin is on for
                                        // this MAC and a password is stored, otherwise 4 (admin
                                        // login screen). Type 2 queries the system work mode on
                                        // the cached executor and posts 5 with the outcome.
                                        int loginType = device.authRequired ? 1 : 2;
                                        if(loginType == 1){
                                            if(PreferenceHelper.getRouterBoolean(device.mac + "autoLogin")){
                                                if(PreferenceHelper.getRouterString(device.mac + "password")!=null){
                                                    messageHandler.sendEmptyMessage(9);
                                                }else{
                                                    messageHandler.sendEmptyMessage(4);
                                                }
                                            }else{
                                                messageHandler.sendEmptyMessage(4);
                                            }
                                        }
                                        else{
                                        CachedThreadPool.getExecutor().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                        int qet = RouterSettingsApi.querySysWorkMode();
                                        Message message = new Message();
                                        message.what = 5;
                                        if (qet < 0) {
                                            // -1 marks a failed query so case 5 sends the user to
                                            // the admin password setup; otherwise the work mode
                                            // read from the router is passed on and saved on the
                                            // current device.
                                            message.arg1 = -1;
                                        } else {
                                            int sysWorkMode = MainApplication.getRouterComm().getSlpIntValue("get_sys_work_mode", "null", "work_mode").getIntValue();
                                            message.arg1 = sysWorkMode;
                                            MainApplication.deviceManager.getCurrentDevice().setWorkMode(sysWorkMode);
                                        }
                                        messageHandler.sendMessage(message);
                                        }
                                        });}
                                    } else {
                                        ToastUtil.showToast(CommonUtils.getErrorMessage(result));
                                    }
                                }
                            });
                        }
                    };
                    CachedThreadPool.getExecutor().execute(switchRunnable);
                } else {
                    ViewUtils.showNotSupportDialog(this);
                }
                break;
            case 1:
                // Only a device whose online field is 1 is connected; any other value shows the
                // offline hint dialog.
                if (device.online == 1) {
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            showLoadingDialog();
                            final String id = device.deviceId;
                            final int result = MainApplication.deviceManager.connectDevice(id);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoadingDialog();
                                    LogUtil.verbose("switchDevice error code:" + result);
                                    if (result == 0) {
                                        String app_version = MainApplication.getRouterComm().getSlpStringValue("function", ConfigKeys.moduleSpecName, "app_version").getStringValue();
                                        // The module app_version "a.b.c" becomes a*10000 + b*100 +
                                        // c. Example: "1.8.12" gives 10000 + 800 + 12 = 10812,
                                        // which is above 10811 and restarts the app flow with type
                                        // 4; "1.8.11" gives 10811 and takes the older-version
                                        // branch.
                                        String[] version = app_version.split("\\.");
                                        int version_int = 0;
                                        // A version with fewer than three parts or a non-numeric
                                        // part throws, is logged, and leaves version_int at 0; the
                                        // finally block then treats it as an older version.
                                        try {
                                            version_int = Integer.parseInt(version[0]) * 10000 + Integer.parseInt(version[1]) * 100 + Integer.parseInt(version[2]);
                                        } catch (Exception e){
                                            LogUtil.infoWithTag(LocalDeviceActivity.class.getName(), e.toString());
                                        } finally {
                                            if (version_int > 10811){
                                                AppUtil.restartInitAppType4(LocalDeviceActivity.this);
                                            }else {
                                                // On an older version, devices of type SMBROUTER or
                                                // SMBWIRELESSROUTER get a one-button dialog saying
                                                // they cannot be managed; every other type still
                                                // restarts with type 4.
                                                if (device.deviceType.equals("SMBROUTER") || device.deviceType.equals("SMBWIRELESSROUTER")){
                                                    final WarningDialog dialog = new WarningDialog(LocalDeviceActivity.this);
                                                    dialog.setTitleText(R.string.router_select_can_not_manage_router);
                                                    dialog.setButtonMode(1);
                                                    dialog.setContentGravity(1);
                                                    dialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                    dialog.show();
                                                }else {
                                                    AppUtil.restartInitAppType4(LocalDeviceActivity.this);
                                                }
                                            }
                                        }
                                    }else {
                                        ToastUtil.showToast(CommonUtils.getErrorMessage(result));
                                    }
                                }
                            });
                        }

                    };
                    CachedThreadPool.getExecutor().execute(r);
                } else {
                    // Offline device: a one-button hint whose button only closes it.
                    final WarningDialog dialog = new WarningDialog(this);
                    dialog.setButtonMode(1);
                    dialog.setTitleText(R.string.bind_cloud_device_offline_hint_title);
                    dialog.setContentText(R.string.bind_cloud_device_offline_hint_content);
                    dialog.getMiddleButton().setTextColor(this.getResources().getColorStateList(R.color.text_blue_gray));
                    dialog.getMiddleButton().setText(R.string.dialog_known);
                    dialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                break;
        }

    }

    /**
     * Connects to selectedDevice on the cached executor, then opens the alias editor with the
     * router's hostname length limit. The limit defaults to 31 and is replaced by hostname_max_len
     * only when that read reports a non-negative error code. A failed connect shows the error
     * toast instead.
     */
    @Override
    public void onModifyAliasClick() {routerManageDialog.dismiss();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                showLoadingDialog();
                final String id = selectedDevice.deviceId;
                final int result = MainApplication.deviceManager.connectDevice(id);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        LogUtil.verbose("onModifyAlias switchDevice error code:" + result);
                        if (result == 0) {
                            IntValueWrapperEntity res = MainApplication.getRouterComm().getSlpIntValue("function", ConfigKeys.moduleSpecName, "hostname_max_len");
                            int maxLen = 31;
                            if (res.getErrorCode() >= 0){
                                maxLen = res.getIntValue();
                            }
                            ModifyDeviceAliasActivity.start(LocalDeviceActivity.this, selectedDevice.deviceId,
                                    selectedDevice.alias, maxLen);
                        }  else {
                            ToastUtil.showToast(CommonUtils.getErrorMessage(result));
                        }
                    }
                });
            }
        };
        CachedThreadPool.getExecutor().execute(runnable);
    }

    @Override
    public void onMoreClick(RouterDevice router) {
        selectedDevice = router;
        // An online value of 0 clears hasAlias, so newInstance gets true for an offline device and
        // false for every other value.
        int status = selectedDevice.online;
        String account = PreferenceHelper.getUserEmail();
        boolean hasAlias = true;
        if (status == 0) {
            hasAlias = false;
        }
        routerManageDialog = RouterManageDialogFragment.newInstance(account, !hasAlias);
        routerManageDialog.show(getFragmentManager(), "router_manage_dialog_tag");
    }

    @Override
    protected void onSetupFinished() {
        super.onSetupFinished();
    }

    /**
     * The right button shows the sign-in state: logged-in text with the online icon, or login text
     * with the offline icon, each drawn at 24 dp with 4 dp padding. The how-to-find link follows
     * the same state, and the adapter created in onSetupData is attached to the list last.
     */
    @Override
    protected void onSetupViews() {
        super.onSetupViews();
        hideTitleLine();
        hintView.setVisibility(View.GONE);
        getRightButton().setVisibility(View.VISIBLE);
        if (PreferenceHelper.getCloudAccessToken() != null) {
            // 已登录
            getRightButton().setText(R.string.logined);
            getRightButton().setTextColor(this.getResources().getColorStateList(R.color.text_blue_gray));
            Drawable onlineVec = getResources().getDrawable(R.drawable.id_online);
            int dp24 = ViewUtils.dpToPx(this, 24.0F);
            onlineVec.setBounds(0, 0, dp24, dp24);
            getRightButton().setCompoundDrawables(null, null, onlineVec, null);
            getRightButton().setCompoundDrawablePadding(ViewUtils.dpToPx(this, 4.0F));
            findViewById(R.id.router_how_to_find_device).setVisibility(View.VISIBLE);
        } else {
            // 未登录
            getRightButton().setText(R.string.login);
            getRightButton().setTextColor(this.getResources().getColorStateList(R.color.black_60));
            Drawable offlineVec = getResources().getDrawable(R.drawable.id_offline);
            int dp24 = ViewUtils.dpToPx(this, 24.0F);
            offlineVec.setBounds(0, 0, dp24, dp24);
            getRightButton().setCompoundDrawables(null, null, offlineVec, null);
            getRightButton().setCompoundDrawablePadding(ViewUtils.dpToPx(this, 4.0F));
            findViewById(R.id.router_how_to_find_device).setVisibility(View.GONE);
        }
        deviceList.setAdapter(deviceAdapter);
    }

    @Override
    protected void onSetupContent() {inflateContent(R.layout.activity_router_select);}

    @Override
    protected void onContentViewReady(View contentView) {
        super.onContentViewReady(contentView);
        // The retry and help links are looked up inside noDeviceView and the Wi-Fi link inside
        // noWifiView, so these lookups depend on that layout nesting.
        noDeviceView = findViewById(R.id.router_select_no_device);
        loadingView = findViewById(R.id.router_select_refresh);
        noWifiView = findViewById(R.id.router_select_no_wifi);
        deviceList = findViewById(R.id.router_select_list);
        deviceList.setLayoutManager(new LinearLayoutManager(this));
        howToFindView = findViewById(R.id.router_how_to_find_device);
        retryView = noDeviceView.findViewById(R.id.router_refresh_tv);
        checkHelpView = noDeviceView.findViewById(R.id.router_check_help_tv);
        goToWifiView = noWifiView.findViewById(R.id.router_select_go_to_wifi_tv);
        refreshView = findViewById(R.id.tabhost_refresh_device);
        hintView = findViewById(R.id.router_select_hint);
    }

    /**
     * Shows the protocol dialog first if needed, clears any stored module spec, and prepares the
     * response holder used by syncRouterState. The adapter is built from the manager's current
     * lists before the manager's devices are cleared for the first scan. The agreement index is
     * fetched on the cached executor, and open_type 1 shows the mesh-extend success toast.
     */
    @Override
    protected void onSetupData() {
        super.onSetupData();
        initLayout();
        MainApplication.setModuleSpec((ModuleSpecEntity) null);
        defaultRsp = new CloudDefaultRsp();
        deviceAdapter = new RouterDiscoverAdapter(MainApplication.deviceManager.getLocalDevices(), MainApplication.deviceManager.getRemoteDevices());
        MainApplication.deviceManager.clearDevices();
        CachedThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                fetchAgreementIndex();
            }
        });
        if (getIntent().getIntExtra("open_type", 0) == 1) {
            ToastUtil.showToast(this.getString(R.string.repeater_mesh_extend_success_tip));
        }
    }

    /**
     * Pull-to-refresh passes false, so the current view stays while the pull animation shows
     * progress.
     */
    @Override
    protected void onSetupEvents() {
        super.onSetupEvents();
        checkHelpView.setOnClickListener(this);
        howToFindView.setOnClickListener(this);
        retryView.setOnClickListener(this);
        goToWifiView.setOnClickListener(this);
        getRightButton().setOnClickListener(this);
        deviceAdapter.setOnDeviceClickListener(this);
        refreshView.setRefreshListener(new PullRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh(PullRefreshView view) {
                refreshDeviceList(false);
            }
        });
    }

    /**
     * Request code 1 (device chooser) skips the next automatic refresh; any other result allows
     * it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            shouldRefresh = false;
        } else {
            shouldRefresh = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the agreement dialog when the protocol was never accepted or a newer version was
     * recorded; an earlier acceptance switches the text to the update wording. Declining opens
     * showProtocolReminder, and accepting stores the acceptance, clears the update flag and starts
     * the refresh view. Nothing is shown when both checks pass.
     */
    public void initLayout(){
        if (!PreferenceHelper.hasAgreedUserProtocol() || PreferenceHelper.hasAgreeUserProtocolUpdate()) {
            final WarningDialog dialog = new WarningDialog(LocalDeviceActivity.this);
            dialog.setTitleText(R.string.user_protocol_warm_tip);
            TextView tv = dialog.getContentView();
            int userProtocolContent = R.string.user_protocol_content;
            if (PreferenceHelper.hasAgreedUserProtocol()) {
                userProtocolContent = R.string.user_protocol_content_update;
            }
            String content = getString(userProtocolContent);
            String userProtocol = getString(R.string.user_protocol_user_protocol);
            String privacyPolicy = getString(R.string.user_protocol_privacy_policy);
            int indexUserProtocol = content.indexOf(userProtocol);
            int indexPrivacyPolicy = content.indexOf(privacyPolicy);
            SpannableString spannableString = new SpannableString(content);
            spannableString.setSpan(new UserAgreementSpan(LocalDeviceActivity.this, 0), indexUserProtocol, indexUserProtocol + userProtocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new UserAgreementSpan(LocalDeviceActivity.this, 1), indexPrivacyPolicy, indexPrivacyPolicy + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(spannableString);
            tv.setVisibility(View.VISIBLE);
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            dialog.getLeftButton().setText(R.string.user_protocol_disagree);
            dialog.getRightButton().setText(R.string.user_protocol_agree);
            dialog.getRightButton().setTypeface(Typeface.DEFAULT_BOLD);
            dialog.getRightButton().setTextColor(ContextCompat.getColor(LocalDeviceActivity.this, R.color.color_dialog_normal));
            dialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (v.getId() == dialog.getLeftButton().getId()) {
                        showProtocolReminder();
                    } else if (v.getId() == dialog.getRightButton().getId()) {
                        PreferenceHelper.setAgreeUserProtocol(true);
                        PreferenceHelper.setAgreeUserProtocolUpdate(false);
                        refreshView.startRefresh();
                    }
                }
            });
            dialog.show();
        }

    }

    /**
     * Back sends the user to the home screen instead of finishing, so this activity stays in its
     * task.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * A dialog still on screen is dismissed here so it is not left attached to the destroyed
     * window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * An unaccepted or updated protocol blocks the automatic refresh; the list is then reached
     * through the agreement dialog. Otherwise a visible list is refreshed through the pull
     * animation and a hidden one through the full loading view, and a skipped refresh re-arms
     * shouldRefresh for the next resume. Cloud connection type 0 and background sync off are set
     * each time the screen returns.
     */
    @Override
    protected void onResume() {
        if (!PreferenceHelper.hasAgreedUserProtocol() ||
                PreferenceHelper.hasAgreeUserProtocolUpdate()) {
            shouldRefresh = false;
        }
        MarketService.backgroundSync = false;
        MainApplication.getRouterComm().setCloudConnectionType(0);
        paused = false;
        ignoreMessages = false;
        if (shouldRefresh) {
            if (deviceList.getVisibility() == View.VISIBLE) {
                refreshView.startRefresh();
            } else {
                refreshDeviceList(true);
            }
        } else {
            shouldRefresh = true;
        }
        // The receiver only accepts broadcasts from senders holding the given permission; a null
        // handler delivers onReceive on the main thread.
        this.registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"),
                "com.jaltatia.permission.SEND_PUSH_MSG", null);
        super.onResume();
        LogUtil.warnWithTag(TAG, "taskId: " + getTaskId());
    }

    @Override
    protected void onPause() {
        // Set before unregistering, so messages already in flight are dropped while the screen is
        // hidden.
        paused = true;
        unregisterReceiver(connectivityReceiver);
        super.onPause();
    }

    /**
     * Log tag for the agreement, connectivity and task-id logging in this screen.
     */
    public static final String TAG = "LocalDeviceActivity";
}
