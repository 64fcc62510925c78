/*
 * Shows the router's LAN address settings (IP, MAC, netmask and automatic or manual mode), lets
 * the user change them, applies them and then waits for the router to return. Loading runs
 * RouterSettingsApi queries on a background executor task, then reads the values back from
 * routerComm on the UI thread into lanInfo and the fields; lanInfo is the baseline that hasChanges
 * compares against. Saving runs applyModeRunnable or applyStaticRunnable either directly or, when
 * the phone is on Wi-Fi, after applyLanSettings has looked up that network's password; on success
 * either one queues applyLanRunnable to commit. After committing, messageHandler works as a small
 * state machine of numbered messages: it shows a reconnect dialog, or polls the cloud device list
 * or local discovery up to ten times before restarting the app.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.api.ListResultCallback;
import com.jaltatia.cloudrouter.api.RouterDiscoverDatagram;
import com.jaltatia.cloudrouter.api.RouterDiscovery;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.bean.CloudDeviceInfoBean;
import com.jaltatia.cloudrouter.entity.LanInfoEntity;
import com.jaltatia.cloudrouter.entity.ErrorCodeRsp;
import com.jaltatia.cloudrouter.entity.TPException;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.Clearable;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.validator.LanIpAddrValidator;
import com.jaltatia.cloudrouter.validator.LanNetmaskValidator;
import com.jaltatia.cloudrouter.widget.BottomListDialogFragment;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.ErrorTryAgain;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.TPCommonEditText;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;
import com.jaltatia.cloudrouter.widget.Validator;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import lib.core.common.config.ConfigKeys;

import java.util.ArrayList;
import java.util.Arrays;

public class RouterLanSettingsActivity extends TitleBarActivity {

    /**
     * Bound in onContentViewReady. The MAC field is display-only, because getFieldHint disables
     * its edit text.
     */
    private TPCommonEditTextCombine ipText;
    private TPCommonEditTextCombine macText;
    private TPCommonEditTextCombine netmaskText;
    private DoubleTextImageViewItem modeItem;
    /**
     * Mode chosen in the UI: 1 is automatic (router ip_mode 1, stored as "dynamic") and 0 is
     * manual. Only 0 lets the IP and netmask be edited and sent through setLanIp.
     */
    private int ipMode;
    /**
     * Spins during the initial load; onBackPressed ignores back while it is loading.
     */
    private LoadingView loadingView;
    /**
     * Shown when the load returns an error code other than -1; tapping it reloads.
     */
    private ErrorTryAgain errorView;
    /**
     * Settings last loaded from or applied to the router. It stays null until the first successful
     * load, and while it is null hasChanges reports nothing to save.
     */
    private LanInfoEntity lanInfo;
    /**
     * Reused across cloud polls: initLayout creates it on first use and hands it to
     * CloudApi.getAllRouterDevices to be filled.
     */
    private ArrayList<CloudDeviceInfoBean> cloudDevices;
    /**
     * Latest local discovery result, set by discoverCallback.onSuccess and scanned in the
     * MSG_DISCOVER_SUCCESS case.
     */
    private ArrayList<RouterDiscoverDatagram> discoverDatagrams;
    /**
     * Counts failed online checks since the last MSG_APPLY_END, which resets it; reaching 10 stops
     * the polling.
     */
    private int retryCount;
    /**
     * Created lazily by showLoading and set back to null by dismissLoading, so there is at most
     * one progress dialog and its message is updated in place.
     */
    private ProcessDialog loadingDialog;

    /**
     * True when any sys_mode value in the router's function table is 1 or 2; only then does the
     * load also run querySysMode.
     */
    private boolean hasRelaySystemMode;
    /**
     * Router system mode read on every load. 0 allows editing; 1 selects the wired relay tip and
     * any other nonzero value selects the WDS relay tip.
     */
    private int sysMode;

    /**
     * Details of the phone's current Wi-Fi connection, captured by loadWifiState and handed to the
     * reconnect dialog. wifiPassword is filled later by applyLanSettings from the router's
     * wireless settings.
     */
    private boolean connectedToWifi = false;
    private String ssid;
    private int networkId;
    private String wifiPassword;
    private String bssid;
    /**
     * Router feature flags 19, 20 and 21, read in loadWifiState and combined into supportType.
     */
    private boolean supportsType19 = false;
    private boolean supportsType20 = false;
    private boolean supportsType21 = false;
    /**
     * Selects which wireless query applyLanSettings runs. Values 0 to 4 each map to one branch;
     * NONE makes it show an error toast and stop.
     */
    private static final int SUPPORTS_TYPE_NONE = -1;
    private static final int SUPPORTS_TYPE_2_4G = 0;
    private static final int SUPPORTS_TYPE_2_4G_5G = 1;
    private static final int SUPPORTS_TYPE_2_4G_5G_BAND_STEERING = 2;
    private static final int SUPPORTS_TYPE_2_4G_5G_1_5G_4 = 3;
    private static final int SUPPORTS_TYPE_2_4G_5G_1_5G_4_BAND_STEERING = 4;
    private int supportType = SUPPORTS_TYPE_NONE;

    /**
     * Message codes handled by messageHandler's switch.
     */
    private final static int MSG_APPLY = 1;
    private final static int MSG_APPLY_END = 2;
    private final static int MSG_CHECK_ONLINE_SUCCESS_ENABLE_CLOUD = 6;
    private final static int MSG_CHECK_ONLINE_FAIL_AND_LOCAL_DISABLE_CLOUD = 7;
    private final static int MSG_CHECK_ONLINE_FAIL_AND_LOCAL_ENABLE_CLOUD = 8;
    private final static int MSG_DISCOVER_SUCCESS = 9;

    /**
     * When a validator returns false, the reason is left in routerComm's last error message, and
     * validateField returns that message.
     */
    private LanIpAddrValidator ipValidator = new LanIpAddrValidator();

    private LanNetmaskValidator netmaskValidator = new LanNetmaskValidator();

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_cloud_lan_settings);
    }

    @Override
    protected void onSetupData() {
        // Number of values of the sys_mode property in the function table; the loop reads each one
        // by index i.
        int num = MainApplication.getRouterComm().getSlpNumInstanceForProperty("function", ConfigKeys.FUNCTION_SECTION_NAME, "sys_mode", 0);
        for (int i = 0; i < num; i++) {
            // Any value of 1 or 2 sets the flag, and later values never clear it. Each value is
            // fetched twice, once for each comparison.
            if (routerComm.getSlpIntValueAt("function", ConfigKeys.FUNCTION_SECTION_NAME, "sys_mode", 0, i).getIntValue() == 1 || routerComm.getSlpIntValueAt("function", ConfigKeys.FUNCTION_SECTION_NAME, "sys_mode", 0, i).getIntValue() == 2) {
                hasRelaySystemMode = true;
            }
        }

        // loadWifiState reads the SSID and BSSID, which Android reveals only to apps holding
        // location permission, so it runs as the callback given to runWithLocationPermission.
        runWithLocationPermission(new Clearable() {
            @Override
            public void clear() {
                loadWifiState();
            }
        });
    }

    @Override
    protected void onSetupViews() {
        setTitle(R.string.lan_settings_name);

        showBackButton();
        getRightButton().setText(R.string.title_bar_save);
        // Save stays hidden until onSetupFinished loads the settings successfully, so there is
        // always a baseline before anything can be saved.
        getRightButton().setVisibility(View.GONE);

        // ipText, macText and netmaskText must already be non-null here; onContentViewReady
        // assigns them.
        setupFields(ipText, macText, netmaskText);
    }

    private String validateField(TPCommonEditTextCombine combine) {
        if (combine.getId() == R.id.et_cloud_lan_settings_ip) {
            if (CommonUtils.isValidIpv4(combine.getText())) {
                if (!ipValidator.validate(combine.getText(), false)) {
                    return MainApplication.getRouterComm().getLastErrorMessage();
                }
            } else {
                return getString(R.string.edit_error_ip_not_valid);
            }
        } else if (combine.getId() == R.id.et_cloud_lan_settings_netmask) {
            if (CommonUtils.isValidIpv4(combine.getText())) {
                if (!netmaskValidator.validate(combine.getText(), false)) {
                    return MainApplication.getRouterComm().getLastErrorMessage();
                }
            } else {
                return getString(R.string.edit_error_netmask_not_valid);
            }
        }

        return null;
    }

    private void setupFields(final TPCommonEditTextCombine... fields) {
        for (final TPCommonEditTextCombine field : fields) {
            // Besides returning the title, getFieldHint disables editing on the MAC field.
            field.setTitleInput(getFieldHint(field), true, 0);
            field.getLeftHintTv().setTextColor(ContextCompat.getColor(context, R.color.black_80));
            field.getClearEditText().setTextColor(ContextCompat.getColor(context, R.color.black_60));
            // Copies the underline's current layout params and reshapes them into a 0.5 dp divider
            // inset 16 dp from the left and 0 from the right.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(field.getUnderLine().getLayoutParams());
            layoutParams.height = AppUtil.dpToPx(0.5f);
            layoutParams.leftMargin = AppUtil.dpToPx(16.0f);
            layoutParams.rightMargin = 0;
            field.getUnderLine().setLayoutParams(layoutParams);
            field.getUnderLine().setBackgroundColor(ContextCompat.getColor(context, R.color.color_divider));
            // State 0 is the normal look: it hides both hint views and restores the default text
            // and divider colours.
            field.addState(new TPCommonEditTextCombine.StateCallback() {
                @Override
                public void apply(Validator.ValidationResult validationResult) {
                    field.getUnderHintTv().setVisibility(View.GONE);
                    field.getPwdHintLayout().setVisibility(View.GONE);
                    field.getLeftHintTv().setTextColor(ContextCompat.getColor(context, R.color.black_80));
                    field.getClearEditText().setTextColor(ContextCompat.getColor(context, R.color.black_60));
                    field.getUnderLine().setVisibility(View.VISIBLE);
                    field.getUnderLine().setBackgroundColor(ContextCompat.getColor(context, R.color.color_divider));
                }
            }, 0);
            // State 1 is registered with no visual change.
            field.addState(new TPCommonEditTextCombine.StateCallback() {
                @Override
                public void apply(Validator.ValidationResult validationResult) {

                }
            }, 1);
            // State 2 is the error look. It recomputes the message with validateField instead of
            // reading validationResult, so the hint always matches the current text.
            field.addState(new TPCommonEditTextCombine.StateCallback() {
                @Override
                public void apply(Validator.ValidationResult validationResult) {
                    field.getPwdHintLayout().setVisibility(View.GONE);
                    field.getUnderHintTv().setVisibility(View.VISIBLE);
                    field.getUnderHintTv().setBackgroundColor(getResources().getColor(R.color.white));
                    field.getUnderHintTv().setTextColor(ContextCompat.getColor(context, R.color.account_edittext_alert));
                    field.getUnderHintTv().setText(validateField(field));
                    field.getUnderLine().setVisibility(View.VISIBLE);
                    field.getUnderLine().setBackgroundColor(ContextCompat.getColor(context, R.color.underline_edittext_underline_alert));
                }
            }, 2);
            // Every edit moves the field between state 0 and state 2, so the red hint appears and
            // clears as the user types.
            field.setTextChanger(new TPCommonEditText.TextChangeListener() {
                @Override
                public void afterTextChanged(Editable s) {
                    String tip = validateField(field);
                    if (TextUtils.isEmpty(tip)) {
                        field.notifyState(0, null);
                    } else {
                        field.notifyState(2, null);
                    }
                }
            });
            // Gives the inner edit text the same check: an error message comes back with code -2,
            // and null means valid.
            field.getClearEditText().setValidator(new Validator() {
                @Override
                public ValidationResult validate(TPCommonEditText view, String text) {
                    String error = validateField(field);
                    if (!TextUtils.isEmpty(error)) {
                        return new Validator.ValidationResult(-2, error);
                    } else {
                        return null;
                    }
                }
            });
        }
    }

    /**
     * Maps each field id to its title; any other id yields null.
     */
    private String getFieldHint(TPCommonEditTextCombine field) {
        if (field.getId() == R.id.tv_cloud_lan_settings_mac) {
            field.getClearEditText().setEnabled(false);
            return getString(R.string.lan_settings_mac);
        }

        if (field.getId() == R.id.et_cloud_lan_settings_ip) {
            return getString(R.string.lan_settings_ip);
        }

        if (field.getId() == R.id.et_cloud_lan_settings_netmask) {
            return getString(R.string.lan_settings_netmask);
        }

        return null;
    }

    /**
     * Opens the dialog that helps the phone rejoin the Wi-Fi after the router restarts its LAN;
     * offlineTime is the wait in seconds passed from applyLanRunnable. The BSSID, network id and
     * password let the dialog target the same network.
     */
    private void showReconnectDialog(int offlineTime) {
        Bundle args = new Bundle();
        args.putInt("reconnect_type", 5);
        String ssidUnquoted = ssid;
        // WifiInfo.getSSID wraps a UTF-8 name in double quotes, so a quoted "MyNet" is passed on
        // as MyNet.
        if (CommonUtils.isQuotedForApi(ssidUnquoted)) {
            ssidUnquoted = ssidUnquoted.substring(1, ssidUnquoted.length() - 1);
        }
        args.putString("ssid", ssidUnquoted);
        args.putString("passwd", wifiPassword);
        args.putInt("wifimanager_netid", networkId);
        args.putInt("offline_time", offlineTime);
        args.putString("bssid", bssid);
        // show returns the fragment so the dismiss listener can be attached to it.
        final ReconnectFragment fragment = ReconnectFragment.show(this, ReconnectFragment.TAG, args);
        fragment.setDismissListener(new BaseProgressDialogFragment.DismissListener() {
            @Override
            public void onDismiss() {
                // A cancelled reconnect leaves the app as it is; any other dismissal restarts it
                // through restartInitAppType8.
                if (fragment.cancelled)
                    return;
                AppUtil.restartInitAppType8(RouterLanSettingsActivity.this);
            }
        });
    }

    /**
     * Can be called from background tasks because all dialog work is posted to the UI thread. An
     * open dialog is reused and only its message text changes.
     */
    private void showLoading(final int resID) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = ProcessDialog.createWithWidth(RouterLanSettingsActivity.this, true);
                }
                loadingDialog.setMessage(resID);
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        });

    }

    @Override
    protected void onContentViewReady(View contentView) {
        ipText = findViewById(R.id.et_cloud_lan_settings_ip);
        macText = findViewById(R.id.tv_cloud_lan_settings_mac);
        netmaskText = findViewById(R.id.et_cloud_lan_settings_netmask);
        modeItem = findViewById(R.id.dtiv_cloud_lan_setting_param);
        loadingView = findViewById(R.id.lv_cloud_lan_setting_loading_action);
        errorView = findViewById(R.id.eta_cloud_lan_setting_error);
    }

    /**
     * Opens the mode picker. Picking a mode only updates ipMode, the row text and the field
     * states; nothing goes to the router until Save.
     */
    public void jumpAction(View view) {
        final ArrayList<String> options = new ArrayList<>();
        options.add(getString(R.string.lan_settings_mode_auto));
        options.add(getString(R.string.lan_settings_mode_manual));

        final BottomListDialogFragment dialog = BottomListDialogFragment.show(this, BottomListDialogFragment.TAG, options);
        dialog.setTitleText(true, getString(R.string.advanced_settings_lan_setting));
        dialog.setListener(new BottomListDialogFragment.OptionListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
            }

            @Override
            public void onOptionSelected(int position) {
                // Dismisses the picker before applying the choice, for every callback.
                dialog.dismiss();
                //position 0 对应ipMode 1
                ipMode = position == 0 ? 1 : 0;
                if (ipMode == 1) {
                    modeItem.setRightText(R.string.lan_settings_mode_auto);
                } else {
                    modeItem.setRightText(R.string.lan_settings_mode_manual);
                }
                updateViewsForMode();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Loads the LAN settings on a background task and fills the screen on the UI thread. It runs
     * again after a successful apply and from the error view, rebuilding lanInfo each time.
     */
    @Override
    protected void onSetupFinished() {
        loadingView.startLoading(this);
        // The confirm action of this dialog is set to task below, so confirming it after a -1
        // result reruns the whole query.
        final SingleInstanceDialog errorDialog = ViewUtils.createTwoButtonDialog(activity);
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                // queryNetworkLan returns 0 on success; the values are then read back from
                // routerComm on the UI thread.
                final int result = RouterSettingsApi.queryNetworkLan();
                if (hasRelaySystemMode) {
                    RouterSettingsApi.querySysMode();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.stopLoading();
                        if (result == 0) {
                            getRightButton().setVisibility(View.VISIBLE);
                            // sysMode is read here even when querySysMode was not run.
                            sysMode = routerComm.getSlpIntValue("system", "sys_mode", "mode").getIntValue();
                            lanInfo = new LanInfoEntity();
                            // The router reports the IP and netmask as ints and the MAC as a long.
                            // They are turned into dotted and MAC text so hasChanges can compare
                            // them with the field text.
                            lanInfo.ipaddr = AppUtil.intToIp(routerComm.getSlpIntValue("network", "lan", "ipaddr").getIntValue());
                            lanInfo.macaddr = AppUtil.formatMacAddress(routerComm.getSlpLongValue("network", "lan", "macaddr").getLongValue());
                            lanInfo.netmask = AppUtil.intToIp(routerComm.getSlpIntValue("network", "lan", "netmask").getIntValue());
                            // Router ip_mode 1 is stored as "dynamic" and any other value as
                            // "manual".
                            if (routerComm.getSlpIntValue("network", "lan", "ip_mode").getIntValue() == 1) {
                                lanInfo.ip_mode = "dynamic";
                            } else {
                                lanInfo.ip_mode = "manual";
                            }
                            ipText.setText(lanInfo.ipaddr);
                            macText.setText(lanInfo.macaddr);
                            netmaskText.setText(lanInfo.netmask);
                            // Starts at automatic and switches to manual only for "manual",
                            // mirroring the conversion above.
                            ipMode = 1;
                            modeItem.setRightText(R.string.lan_settings_mode_auto);
                            if (lanInfo.ip_mode.equals("manual")) {
                                ipMode = 0;
                                modeItem.setRightText(R.string.lan_settings_mode_manual);
                            }

                            updateViewsForMode();
                        } else {
                            // -1 offers the retry dialog. Other codes show the app-wide error
                            // dialog and the inline error view, and keep Save hidden.
                            if (result == -1) {
                                errorDialog.show();
                            } else {
                                MainApplication.showCustomDialog(activity, result);
                                getRightButton().setVisibility(View.GONE);
                                errorView.showErrorMessage(RouterLanSettingsActivity.this, CommonUtils.getErrorMessage(result));
                                errorView.show();
                            }
                        }
                    }
                });
            }
        };
        errorDialog.setConfirmAction(task);
        // Starts the load; the UI update is posted back from inside task.
        SingleThreadPool.getExecutor().execute(task);
    }

    private boolean hasChanges() {
        if (lanInfo == null) {
            return false;
        }

        if (!CommonUtils.equals(lanInfo.ip_mode, ipMode == 0 ? "manual" : "dynamic")) {
            return true;
        }

        if (ipMode == 1) {
            return false;
        }

        if (!CommonUtils.equals(lanInfo.ipaddr, ipText.getText())) {
            return true;
        }

        if (!CommonUtils.equals(lanInfo.netmask, netmaskText.getText())) {
            return true;
        }

        return false;
    }

    /**
     * Sets the router to automatic addressing. It shows progress, runs setLanIpModeDhcp on a
     * further executor task and, on 0, queues applyLanRunnable to commit. -1 shows a confirm
     * dialog; other codes go to handleRspError, and a toast follows if that does not handle them.
     */
    private Runnable applyModeRunnable = new Runnable() {
        @Override
        public void run() {
            showLoading(R.string.lan_settings_doing);
            final Runnable task = new Runnable() {
                @Override
                public void run() {
                    final int result = RouterSettingsApi.setLanIpModeDhcp();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result == 0) {
                                SingleThreadPool.getExecutor().execute(applyLanRunnable);
                            } else if (result == -1) {
                                dismissLoading();
                                // Confirming reruns the runnable chosen by the current ipMode.
                                AppUtil.showConfirmDialog(RouterLanSettingsActivity.this, 2, null, ipMode == 1 ? applyModeRunnable : applyStaticRunnable);
                            } else {
                                dismissLoading();
                                ErrorCodeRsp rsp = new ErrorCodeRsp();
                                rsp.error_code = result;
                                if (!AppUtil.handleRspError(RouterLanSettingsActivity.this, rsp)) {
                                    ToastUtil.showErrorToast(CommonUtils.getErrorMessage(rsp.error_code));
                                }
                            }
                        }
                    });
                }
            };
            SingleThreadPool.getExecutor().execute(task);
        }
    };

    /**
     * Sends the manual IP and netmask, converted with AppUtil.ipToInt, through setLanIp. Results
     * are handled as in applyModeRunnable, except that -50143 shows its own conflict tip instead
     * of the generic error.
     */
    private Runnable applyStaticRunnable = new Runnable() {
        @Override
        public void run() {
            showLoading(R.string.lan_settings_doing);
            final Runnable task = new Runnable() {
                @Override
                public void run() {
                    // Reads the field text when the task runs. The Save handler has already
                    // validated both fields, since this runnable is used only in manual mode.
                    final int result = RouterSettingsApi.setLanIp(AppUtil.ipToInt(ipText.getText()), AppUtil.ipToInt(netmaskText.getText()));
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result == 0) {
                                SingleThreadPool.getExecutor().execute(applyLanRunnable);
                            } else if (result == -1) {
                                dismissLoading();
                                AppUtil.showConfirmDialog(RouterLanSettingsActivity.this, 2, null, ipMode == 1 ? applyModeRunnable : applyStaticRunnable);
                            } else if (result == -50143) {
                                dismissLoading();
                                ViewUtils.showTipDialogWithButton(activity, R.string.dhcp_setting_ip_mask_conflict_high_capacity, R.string.dialog_known);
                            } else {
                                dismissLoading();
                                ErrorCodeRsp rsp = new ErrorCodeRsp();
                                rsp.error_code = result;
                                if (!AppUtil.handleRspError(RouterLanSettingsActivity.this, rsp)) {
                                    ToastUtil.showErrorToast(CommonUtils.getErrorMessage(rsp.error_code));
                                }
                            }
                        }
                    });
                }
            };
            SingleThreadPool.getExecutor().execute(task);
        }
    };

    /**
     * Commits the pending LAN change with applyLanConfig and starts the wait for the router to
     * return. It is queued only after setLanIp or setLanIpModeDhcp returned 0.
     */
    private Runnable applyLanRunnable = new Runnable() {
        @Override
        public void run() {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels all notifications this app has shown before the connection changes.
            notificationManager.cancelAll();
            showLoading(R.string.lan_settings_doing);
            final Runnable task = new Runnable() {
                @Override
                public void run() {
                    final int result = RouterSettingsApi.applyLanConfig();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // -1 is treated like 0 here: the change counts as applied and the wait
                            // starts.
                            if (result == 0 || result == -1) {
                                // For a local login this drops the router session before the wait
                                // begins.
                                resetConnection();
                                showLoading(R.string.lan_settings_wait_doing);
                                // Wait in seconds: 3 by default, or the router's wait_time after a
                                // 0 result. For example, wait_time 15 delays MSG_APPLY_END by 15 *
                                // 1000 = 15000 ms.
                                int waitTime = 3;
                                if (result == 0) {
                                    waitTime = routerComm.getSlpIntValue("network", "null", "wait_time").getIntValue();
                                }
                                // On Wi-Fi the phone must rejoin the network, so after 2 s the
                                // progress dialog gives way to the reconnect dialog, which
                                // receives the wait time. Off Wi-Fi the handler simply waits and
                                // then starts the online check.
                                if (connectedToWifi) {
                                    final int offlineTime = waitTime;
                                    messageHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                            }
                                            showReconnectDialog(offlineTime);
                                        }
                                    }, 2 * 1000);
                                } else {
                                    messageHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            messageHandler.sendEmptyMessage(MSG_APPLY_END);
                                        }
                                    }, waitTime * 1000);
                                }
                                // Moves the baseline to the values just applied, so hasChanges and
                                // the back-press warning stop treating them as unsaved.
                                if (lanInfo != null) {
                                    lanInfo.ip_mode = ipMode == 0 ? "manual" : "dynamic";
                                    lanInfo.ipaddr = ipText.getText();
                                    lanInfo.netmask = netmaskText.getText();
                                }
                            } else {
                                dismissLoading();
                                ErrorCodeRsp rsp = new ErrorCodeRsp();
                                rsp.error_code = result;
                                if (!AppUtil.handleRspError(RouterLanSettingsActivity.this, rsp)) {
                                    ToastUtil.showErrorToast(CommonUtils.getErrorMessage(rsp.error_code));
                                }
                            }
                        }
                    });
                }
            };
            SingleThreadPool.getExecutor().execute(task);
        }
    };

    /**
     * Built while the activity is constructed, so it handles messages on the main thread;
     * background results post here to reach the UI. Returning false lets Handler fall through to
     * its own default handleMessage.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Result of the password lookup in applyLanSettings. arg1 0 continues with the
                // apply runnable for the current ipMode; otherwise obj carries the error text to
                // toast.
                case MSG_APPLY:
                    if (msg.arg1 == 0) {
                        if (ipMode == 0) {
                            SingleThreadPool.getExecutor().execute(applyStaticRunnable);
                        } else {
                            SingleThreadPool.getExecutor().execute(applyModeRunnable);
                        }
                    } else {
                        dismissLoading();
                        ToastUtil.showErrorToast(msg.obj.toString());
                    }
                    break;
                // The wait after applying has ended. The retry count restarts, and the check is a
                // cloud device poll for a cloud login or local discovery otherwise.
                case MSG_APPLY_END:
                    retryCount = 0;
                    if (MainApplication.isCloudLogin()) {
                        showLoading(R.string.router_reboot_wifi_device_check_online);
                        initLayout();
                    } else {
                        showLoading(R.string.router_reboot_wifi_discovering);
                        bindViews();
                    }
                    break;
                // The router is online in the cloud again, so the settings are reloaded from it.
                case MSG_CHECK_ONLINE_SUCCESS_ENABLE_CLOUD:
                    dismissLoading();
                    ToastUtil.showToast(R.string.lan_settings_doing_success);
                    onSetupFinished();
                    break;
                // Both failure codes share this path. Each failure adds one; the 10th shows a
                // dialog, and earlier ones retry after 1 s. Starting from 0, that is the first
                // check plus nine retries.
                case MSG_CHECK_ONLINE_FAIL_AND_LOCAL_DISABLE_CLOUD:
                case MSG_CHECK_ONLINE_FAIL_AND_LOCAL_ENABLE_CLOUD:
                    retryCount++;
                    if (retryCount == 10) {
                        dismissLoading();
                        final WarningDialog dialog = new WarningDialog(RouterLanSettingsActivity.this);
                        // The dialog cannot be cancelled, so its button is the only way out. It
                        // restarts the app with type 8 for a cloud login and with no extra
                        // otherwise.
                        dialog.setCancelable(false);
                        dialog.setTitleText(MainApplication.isCloudLogin() ? R.string.router_reboot_wifi_device_offline : R.string.discover_not_find_router);
                        dialog.setContentGravity(Gravity.CENTER_HORIZONTAL);
                        dialog.setButtonMode(1);
                        dialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                if (MainApplication.isCloudLogin()) {
                                    AppUtil.restartInitAppType8(RouterLanSettingsActivity.this);
                                } else {
                                    AppUtil.restartInitAppNoExtra(RouterLanSettingsActivity.this);
                                }
                            }
                        });
                        dialog.show();
                    } else {
                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (MainApplication.isCloudLogin()) {
                                    initLayout();
                                } else {
                                    bindViews();
                                }
                            }
                        }, 1000);
                    }
                    break;
                // Accepts only a discovered router whose MAC equals the saved one, ignoring case;
                // a null saved MAC never matches. Each match is saved, and after 2 s the app
                // restarts with restartInitAppType10.
                case MSG_DISCOVER_SUCCESS:
                    // look for the known router among the discovered ones
                    String savedMac = PreferenceHelper.getRouterMac(null);
                    boolean found = false;
                    for (RouterDiscoverDatagram datagram : discoverDatagrams) {
                        if (savedMac != null && CommonUtils.equalsIgnoreCase(savedMac, datagram.mac)) {
                            PreferenceHelper.saveRouterInfo(datagram);
                            found = true;
                        }
                    }
                    if (found) {
                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                AppUtil.restartInitAppType10(RouterLanSettingsActivity.this);
                            }
                        }, 2 * 1000);
                    } else {
                        // No match counts as a failed check, which retries through bindViews after
                        // 1 s.
                        messageHandler.sendEmptyMessage(MSG_CHECK_ONLINE_FAIL_AND_LOCAL_ENABLE_CLOUD);
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Cloud online check. It fetches the account's routers and looks for the entry whose MAC
     * equals MainApplication.cloudDeviceInfo.deviceMac. Status 1 sends the success message. Any
     * other status, a missing entry, a -1 result or an error that handleTokenError does not take
     * all send a failure, which retries; a token error it takes stops the polling.
     */
    private void initLayout() {
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                ArrayList fields = new ArrayList<>();
                // Raw list of the field names to query, copied from
                // ConfigKeys.DEVICE_QUERY_FIELDS.
                fields.addAll(Arrays.asList(ConfigKeys.DEVICE_QUERY_FIELDS));
                if (cloudDevices == null) cloudDevices = new ArrayList<>();
                // Requests "SLP" devices with those fields into cloudDevices; only 0 means the
                // list can be read.
                final int result = CloudApi.getAllRouterDevices("SLP", fields, cloudDevices);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            boolean isCurrentSurviving = false;
                            for (CloudDeviceInfoBean bean : cloudDevices) {
                                if (CommonUtils.equalsIgnoreCase(bean.deviceMac, MainApplication.cloudDeviceInfo.deviceMac)) {
                                    isCurrentSurviving = true;
                                    if (bean.status == 1) { //on line
                                        messageHandler.sendEmptyMessage(MSG_CHECK_ONLINE_SUCCESS_ENABLE_CLOUD);
                                    } else {
                                        messageHandler.sendEmptyMessage(MSG_CHECK_ONLINE_FAIL_AND_LOCAL_DISABLE_CLOUD);
                                    }
                                    break;
                                }
                            }
                            // The matching entry has already sent its message, so the failure
                            // below covers only the other cases.
                            if (isCurrentSurviving) {
                                return;
                            }
                        } else if (result != -1) {
                            if (AppUtil.handleTokenError(activity, result)) {
                                return;
                            }
                        }
                        messageHandler.sendEmptyMessage(MSG_CHECK_ONLINE_FAIL_AND_LOCAL_DISABLE_CLOUD);
                    }
                });

            }
        };
        SingleThreadPool.getExecutor().execute(task);
    }

    /**
     * Local online check. Without an active Wi-Fi network it counts a failure at once. Otherwise
     * it passes the phone's own Wi-Fi IPv4 address, as text, to RouterDiscovery, which reports
     * back through discoverCallback.
     */
    private void bindViews() {
        final ConnectivityManager conman = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conman.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network.
        if (networkInfo == null || networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
            messageHandler.sendEmptyMessage(MSG_CHECK_ONLINE_FAIL_AND_LOCAL_ENABLE_CLOUD);
        } else {
            final WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            final String bcAddr = CommonUtils.intToIp(wm.getConnectionInfo().getIpAddress());
            RouterDiscovery.discoverRouters(bcAddr, discoverCallback);
        }
    }

    /**
     * Both outcomes go through messageHandler, so what happens next is decided on the main thread.
     */
    private ListResultCallback discoverCallback = new ListResultCallback() {
        @Override
        public void onError(TPException e) {
            ToastUtil.showErrorToast(e.getMessage());
            messageHandler.sendEmptyMessage(MSG_CHECK_ONLINE_FAIL_AND_LOCAL_ENABLE_CLOUD);
        }

        @Override
        public void onSuccess(ArrayList<RouterDiscoverDatagram> rsp) {
            discoverDatagrams = rsp;
            messageHandler.sendEmptyMessage(MSG_DISCOVER_SUCCESS);
        }
    };

    /**
     * Dismisses the dialog and drops the reference, so the next showLoading builds a new one; it
     * does nothing when there is no dialog.
     */
    private void dismissLoading() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
    }

    /**
     * Finds the password of the Wi-Fi network the phone is on before applying, so the reconnect
     * dialog can rejoin it. supportType picks one of five wireless queries. Each query runs on the
     * executor, then on the UI thread compares the router's SSIDs in order with ssid, ignoring
     * quotes, and takes the key of the first match. Every branch ends with MSG_APPLY, except -1,
     * which shows a retry dialog, and errors that handleRspError takes.
     */
    private void applyLanSettings() {
        SingleInstanceDialog dialog;
        Runnable r;
        switch (supportType) {
            case SUPPORTS_TYPE_2_4G:
                dialog = ViewUtils.createTwoButtonDialog(activity);
                r = new Runnable() {
                    @Override
                    public void run() {
                        // showLoading posts to the UI thread, so calling it from this background
                        // task is allowed.
                        showLoading(R.string.lan_settings_doing);
                        final int result = RouterSettingsApi.queryWlanHost2g();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Message msg;
                                if (result == 0) {
                                    // When no SSID matches, wifiPassword keeps its earlier value;
                                    // it is set to "" only if still null.
                                    if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "ssid").getStringValue(), ssid, false, true)) {
                                        wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "key").getStringValue();
                                    }
                                    if (wifiPassword == null) {
                                        wifiPassword = "";
                                    }
                                    msg = new Message();
                                    msg.what = MSG_APPLY;
                                    msg.arg1 = 0;
                                } else {
                                    if (result == -1) {
                                        dismissLoading();
                                        dialog.show();
                                        return;
                                    }
                                    ErrorCodeRsp rsp = new ErrorCodeRsp();
                                    rsp.error_code = result;
                                    // An error handled here ends the flow without sending
                                    // MSG_APPLY.
                                    if (AppUtil.handleRspError(RouterLanSettingsActivity.this, rsp)) {
                                        return;
                                    }
                                    msg = new Message();
                                    msg.what = MSG_APPLY;
                                    msg.arg1 = 1;
                                    msg.obj = CommonUtils.getErrorMessage(result);
                                }
                                messageHandler.sendMessage(msg);
                            }
                        });
                    }
                };
                break;
            case SUPPORTS_TYPE_2_4G_5G:
                dialog = ViewUtils.createTwoButtonDialog(activity);
                r = new Runnable() {
                    @Override
                    public void run() {
                        showLoading(R.string.lan_settings_doing);
                        final int result = RouterSettingsApi.queryWlanConfig2g5g();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Message msg;
                                if (result == 0) {
                                    if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "ssid").getStringValue(), ssid, false, true)) {
                                        wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "key").getStringValue();
                                    } else if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g", "ssid").getStringValue(), ssid, false, true)) {
                                        wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g", "key").getStringValue();
                                    }
                                    if (wifiPassword == null) {
                                        wifiPassword = "";
                                    }
                                    msg = new Message();
                                    msg.what = MSG_APPLY;
                                    msg.arg1 = 0;
                                } else {
                                    if (result == -1) {
                                        dismissLoading();
                                        dialog.show();
                                        return;
                                    }
                                    ErrorCodeRsp rsp = new ErrorCodeRsp();
                                    rsp.error_code = result;
                                    if (AppUtil.handleRspError(RouterLanSettingsActivity.this, rsp)) {
                                        return;
                                    }
                                    msg = new Message();
                                    msg.what = MSG_APPLY;
                                    msg.arg1 = 1;
                                    msg.obj = CommonUtils.getErrorMessage(result);
                                }
                                messageHandler.sendMessage(msg);
                            }
                        });
                    }
                };
                break;
            case SUPPORTS_TYPE_2_4G_5G_BAND_STEERING:
                dialog = ViewUtils.createTwoButtonDialog(activity);
                r = new Runnable() {
                    @Override
                    public void run() {
                        showLoading(R.string.lan_settings_doing);
                        final int result = RouterSettingsApi.queryWlanConfig2g5gBs();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Message msg;
                                if (result == 0) {
                                    // With band steering on (bs_enable 1) only the combined
                                    // wlan_bs network is checked; otherwise each band's host
                                    // network is tried in turn.
                                    if (MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_bs", "bs_enable").getIntValue() == 1) {
                                        // band steering enable
                                        if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_bs", "ssid").getStringValue(), ssid, false, true)) {
                                            wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_bs", "key").getStringValue();
                                        }
                                    } else {
                                        // band steering disable
                                        if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "ssid").getStringValue(), ssid, false, true)) {
                                            wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "key").getStringValue();
                                        } else if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g", "ssid").getStringValue(), ssid, false, true)) {
                                            wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g", "key").getStringValue();
                                        }
                                    }
                                    if (wifiPassword == null) {
                                        wifiPassword = "";
                                    }
                                    msg = new Message();
                                    msg.what = MSG_APPLY;
                                    msg.arg1 = 0;
                                } else {
                                    if (result == -1) {
                                        dismissLoading();
                                        dialog.show();
                                        return;
                                    }
                                    ErrorCodeRsp rsp = new ErrorCodeRsp();
                                    rsp.error_code = result;
                                    if (AppUtil.handleRspError(RouterLanSettingsActivity.this, rsp)) {
                                        return;
                                    }
                                    msg = new Message();
                                    msg.what = MSG_APPLY;
                                    msg.arg1 = 1;
                                    msg.obj = CommonUtils.getErrorMessage(result);
                                }
                                messageHandler.sendMessage(msg);
                            }
                        });
                    }
                };
                break;
            case SUPPORTS_TYPE_2_4G_5G_1_5G_4:
                dialog = ViewUtils.createTwoButtonDialog(activity);
                r = new Runnable() {
                    @Override
                    public void run() {
                        showLoading(R.string.lan_settings_doing);
                        // Networks checked in order: wlan_host_2g, then wlan_host_5g_1, then
                        // wlan_host_5g_4.
                        final int result = RouterSettingsApi.queryWlanConfig2g5g1And5g4();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Message msg;
                                if (result == 0) {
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
                                    msg = new Message();
                                    msg.what = MSG_APPLY;
                                    msg.arg1 = 0;
                                } else {
                                    if (result == -1) {
                                        dismissLoading();
                                        dialog.show();
                                        return;
                                    }
                                    ErrorCodeRsp rsp = new ErrorCodeRsp();
                                    rsp.error_code = result;
                                    if (AppUtil.handleRspError(RouterLanSettingsActivity.this, rsp)) {
                                        return;
                                    }
                                    msg = new Message();
                                    msg.what = MSG_APPLY;
                                    msg.arg1 = 1;
                                    msg.obj = CommonUtils.getErrorMessage(result);
                                }
                                messageHandler.sendMessage(msg);
                            }
                        });
                    }
                };
                break;
            case SUPPORTS_TYPE_2_4G_5G_1_5G_4_BAND_STEERING:
                dialog = ViewUtils.createTwoButtonDialog(activity);
                r = new Runnable() {
                    @Override
                    public void run() {
                        showLoading(R.string.lan_settings_doing);
                        final int result = RouterSettingsApi.queryWlanConfig2g5g1And5g4Bs();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Message msg;
                                if (result == 0) {
                                    if (MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_bs", "bs_enable").getIntValue() == 1) {
                                        // band steering enable
                                        if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_bs", "ssid").getStringValue(), ssid, false, true)) {
                                            wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_bs", "key").getStringValue();
                                        }
                                    } else {
                                        // band steering disable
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
                                    msg = new Message();
                                    msg.what = MSG_APPLY;
                                    msg.arg1 = 0;
                                } else {
                                    if (result == -1) {
                                        dismissLoading();
                                        dialog.show();
                                        return;
                                    }
                                    ErrorCodeRsp rsp = new ErrorCodeRsp();
                                    rsp.error_code = result;
                                    if (AppUtil.handleRspError(RouterLanSettingsActivity.this, rsp)) {
                                        return;
                                    }
                                    msg = new Message();
                                    msg.what = MSG_APPLY;
                                    msg.arg1 = 1;
                                    msg.obj = CommonUtils.getErrorMessage(result);
                                }
                                messageHandler.sendMessage(msg);
                            }
                        });
                    }
                };
                break;
            // Reached when supportType is still SUPPORTS_TYPE_NONE, for example when feature 21 is
            // present without 19 or 20.
            default:
                ToastUtil.showToast("Support Type Error");
                return;
        }
        // Sets the retry dialog to rerun the same query, then runs it once now.
        dialog.setConfirmAction(r);
        SingleThreadPool.getExecutor().execute(r);
    }

    // reads the current Wi-Fi connection and picks the wireless query type
    private void loadWifiState() {
        // SSID, BSSID and network id are read only when AppUtil.isWifiConnected is true.
        // Otherwise they keep their previous values (null or 0 on the first load), and the save
        // flow skips the password lookup.
        connectedToWifi = AppUtil.isWifiConnected(MainApplication.getAppContext());
        // getSSID may return the name in double quotes; the later SSID comparisons ignore quotes
        // and showReconnectDialog strips them.
        if (connectedToWifi) {
            final WifiManager wm = (WifiManager) (getApplicationContext().getSystemService(WIFI_SERVICE));
            WifiInfo wi = wm.getConnectionInfo();
            bssid = wm.getConnectionInfo().getBSSID();
            ssid = wi.getSSID();
            networkId = wi.getNetworkId();
        }
        supportsType19 = routerComm.isFeatureSupported(19);
        supportsType20 = routerComm.isFeatureSupported(20);
        supportsType21 = routerComm.isFeatureSupported(21);
        // Flags map to supportType as follows. 21 with 20 gives value 4 and 21 with 19 gives value
        // 2; 21 alone leaves supportType unchanged and shows a toast. Without 21, 20 gives 3, 19
        // gives 1 and neither gives 0. In both branches flag 20 takes precedence over 19.
        if (supportsType21) {
            if (supportsType20) {
                supportType = SUPPORTS_TYPE_2_4G_5G_1_5G_4_BAND_STEERING;
            } else if (supportsType19) {
                supportType = SUPPORTS_TYPE_2_4G_5G_BAND_STEERING;
            } else {
                ToastUtil.showToast("Support Type Error");
            }
        } else {
            if (supportsType20) {
                supportType = SUPPORTS_TYPE_2_4G_5G_1_5G_4;
            } else if (supportsType19) {
                supportType = SUPPORTS_TYPE_2_4G_5G;
            } else {
                supportType = SUPPORTS_TYPE_2_4G;
            }
        }
    }

    /**
     * For a local login only, stops the app's service and clears the stored router access token
     * before the router applies its new LAN setting; a cloud login is left as it is.
     */
    private void resetConnection() {
        if (!MainApplication.isCloudLogin()) {
            MainApplication.sendStopServiceBroadcast();
            PreferenceHelper.clearRouterAccessToken();
        }
    }

    /**
     * Manual mode (ipMode 0) with sysMode 0 makes the IP and netmask fields editable and
     * left-aligned; otherwise all three fields show right-aligned read-only text. A nonzero
     * sysMode also shows the relay warning, disables the mode row, hides its arrow and removes its
     * top margin.
     */
    private void updateViewsForMode() {
        boolean enableEditing = (ipMode == 0 && sysMode == 0);
        macText.getClearEditText().setGravity(enableEditing ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.END | Gravity.CENTER_VERTICAL);
        ipText.getClearEditText().setGravity(enableEditing ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.END | Gravity.CENTER_VERTICAL);
        netmaskText.getClearEditText().setGravity(enableEditing ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.END | Gravity.CENTER_VERTICAL);
        ipText.getClearEditText().setEnabled(enableEditing);
        netmaskText.getClearEditText().setEnabled(enableEditing);
        if (sysMode != 0) {
            setWarnTipVisible(true);
            setWarnTipText(sysMode == 1 ? R.string.lan_settings_tip_wired_relay : R.string.lan_settings_tip_wds_relay);
            modeItem.setEnabled(false);
            modeItem.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            modeItem.getRightButton().setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) modeItem.getLayoutParams();
            layoutParams.topMargin = 0;
            modeItem.setLayoutParams(layoutParams);
        }
    }

    /**
     * requestCode 1 carries a chosen mode in the "mode" extra and applies it as jumpAction does;
     * data must then be non-null. requestCode 0 starts the online check as if the wait had ended.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //accept MSG from selecting mode
        if (requestCode == 1) {
            ipMode = data.getExtras().getInt("mode");
            if (ipMode == 1) {
                modeItem.setRightText(R.string.lan_settings_mode_auto);
            } else {
                modeItem.setRightText(R.string.lan_settings_mode_manual);
            }
            updateViewsForMode();
        } else if (requestCode == 0) {
            messageHandler.sendEmptyMessage(MSG_APPLY_END);
        }
    }

    /**
     * Back does nothing while the initial load spinner runs. With unsaved changes, a warning
     * dialog lets the user stay (left button) or leave (right button).
     */
    @Override
    public void onBackPressed() {
        if (loadingView == null || !loadingView.isLoading()) {
            if (hasChanges()) {
                final WarningDialog dialog = new WarningDialog(this);
                dialog.setTitleText(R.string.dialog_warning_not_save);
                dialog.getContentView().setGravity(Gravity.CENTER_HORIZONTAL);
                dialog.setContentText(R.string.dialog_warning_not_save_content);
                dialog.getLeftButton().setText(R.string.common_cancel);
                dialog.getRightButton().setText(R.string.btn_acion_back);
                dialog.getRightButton().setTextColor(getResources().getColor(R.color.color_dialog_normal));
                dialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == dialog.getLeftButton().getId()) {
                            dialog.dismiss();
                        } else if (v.getId() == dialog.getRightButton().getId()) {
                            finish();
                        }
                    }
                });
                dialog.show();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onSetupEvents() {
        // The title-bar back button goes through the same unsaved-changes check.
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Save shows a tip when nothing has changed. Automatic mode needs no field checks; manual
        // mode stops silently on an invalid IP or netmask, whose field is already in its error
        // state. On Wi-Fi the password lookup runs first; otherwise the matching apply runnable
        // runs directly.
        getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasChanges()) {
                    ViewUtils.showTipDialog(RouterLanSettingsActivity.this, R.string.lan_settings_not_change);
                    return;
                }

                if (ipMode == 1) {
                    if (connectedToWifi) {
                        applyLanSettings();
                    } else {
                        SingleThreadPool.getExecutor().execute(applyModeRunnable);
                    }
                } else {
                    // Re-checks the current text; the message itself is already shown by the
                    // field's state 2.
                    String ipTip = validateField(ipText);
                    if (!TextUtils.isEmpty(ipTip)) {
                        return;
                    }

                    String maskTip = validateField(netmaskText);
                    if (!TextUtils.isEmpty(maskTip)) {
                        return;
                    }

                    if (connectedToWifi) {
                        applyLanSettings();
                    } else {
                        SingleThreadPool.getExecutor().execute(applyStaticRunnable);
                    }
                }
            }
        });

        // Reloads the settings and hides the error view.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSetupFinished();
                errorView.hide();
            }
        });
    }
}
