/*
 * Lets the user view and change the router's DHCP server settings and, on some routers, a
 * client-capacity level that moves the LAN address. Loading runs from onSetupFinished through an
 * optional bridge-status check to loadDhcpConfig and then resultHandler, which fills the form from
 * routerComm and, when relayEnabled, runs checkRelayMode to lock editing. Saving runs initLayout,
 * then either applyDhcpSettings or, when the chosen capacity differs from the router's,
 * showCapacityWarning and applyCapacityChange, after which Wi-Fi is rejoined or the app restarts.
 * routerComm is the shared store: each query fills it, and the screen reads values back with
 * getSlpIntValue.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.entity.ErrorCodeRsp;
import com.jaltatia.cloudrouter.entity.LoginDataEntity;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.Clearable;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.validator.DhcpGatewayValidator;
import com.jaltatia.cloudrouter.validator.DhcpLeaseTimeValidator;
import com.jaltatia.cloudrouter.validator.DhcpPriDnsValidator;
import com.jaltatia.cloudrouter.validator.DhcpSndDnsValidator;
import com.jaltatia.cloudrouter.validator.DhcpdIpValidator;
import com.jaltatia.cloudrouter.widget.BottomListDialogFragment;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.ErrorTryAgain;
import com.jaltatia.cloudrouter.widget.Validator;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.RightResultDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.TPCommonEditText;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.slpservicejni.RouterEntity.SlpPropertyEntity;

import core.config.cloud.router.ConfigKeys;

import java.util.ArrayList;

/**
 * DHCP server screen: mode, address pool, lease time, gateway and DNS. Where
 * routerComm.isFeatureSupported(62) holds, it also offers a client-capacity choice that changes the LAN
 * address. Router calls run on SingleThreadPool and their results are handled on the UI thread. A
 * result of 0 means success. A result of -1 shows a two-button dialog whose confirm action is the
 * same task.
 */
public class RouterDHCPSettingsActivity extends TitleBarActivity {
    /**
     * Its enabled state also serves as the edit lock that hasUnsavedChanges reads, so
     * setEditable(false) turns off change detection for the DHCP fields.
     */
    private DoubleTextImageViewItem modeItem;
    /**
     * The form fields hold plain text. hasUnsavedChanges compares them with routerComm, and
     * applyDhcpSettings converts them with ipToInt, multiplying the lease time by 60.
     */
    private TPCommonEditTextCombine ipPoolStartEdit;
    private TPCommonEditTextCombine ipPoolEndEdit;
    private TPCommonEditTextCombine leaseTimeEdit;
    private TPCommonEditTextCombine gatewayEdit;
    private TPCommonEditTextCombine dnsPriEdit;
    private TPCommonEditTextCombine dnsSndEdit;

    /**
     * Hidden with INVISIBLE rather than GONE, so the layout keeps its space when DHCP is off.
     */
    private View settingsLayout;
    private LoadingView loadingView;
    private ErrorTryAgain errorView;

    /**
     * Built on the first call to showBridgeForbidden and reused on later calls.
     */
    private WarningDialog warningDialog;

    /**
     * Both values go as the first two arguments of setDhcpdConfig and are compared with the
     * router's auto and enable values in hasUnsavedChanges.
     */
    private int dhcpAutoMode = 0; // 1--auto, 0--not auto
    private int dhcpEnable = 0;   // 1--enable, 0--not enable

    private View capacityLayout;

    /**
     * Source of the mode display names. onSetupData and onActivityResult both index its
     * display-name list by mode number.
     */
    private SlpPropertyEntity dhcpModeProperty;
    /**
     * Package-visible because ModeSwitchResult updates it directly.
     */
    DoubleTextImageViewItem capacityItem;
    /**
     * Set from feature 62 in onSetupData, and set true again when loadCapacityInfo succeeds.
     */
    private boolean capacitySupported = false;
    /**
     * True when any sys_mode option in the function table is 1 or 2. Each DHCP load result then
     * triggers checkRelayMode.
     */
    private boolean relayEnabled;
    /**
     * The capacity the user has chosen, true meaning high, not necessarily the router's current
     * one. isCapacityUnchanged compares the two.
     */
    boolean highCapacity;
    TextView capacityIpText;
    /**
     * Dotted-text LAN address and mask sent by applyCapacityChange. ModeSwitchResult fills them
     * from the router's generated values.
     */
    String capacityLanIp;
    String capacityLanMask;
    /**
     * Created once in onSetupViews and shared by switchCapacity, applyCapacityChange,
     * loadWifiPassword and ModeSwitchResult. The flows show it before starting background work,
     * and their UI callbacks dismiss it.
     */
    ProcessDialog loadingDialog;

    /**
     * Index 0 is the normal name and index 1 the high one. The capacity picker's position maps to
     * highCapacity through which == 1.
     */
    ArrayList<String> capacityNames = new ArrayList<>();

    /**
     * Keyed by each mode's index into dhcpModeProperty's display names. The picker and
     * selectDhcpMode both address entries by valueAt position, which follows ascending key order,
     * so a picked position maps back to the same name.
     */
    private SparseArray<String> dhcpModeNames;

    private DhcpdIpValidator ipPoolChecker = new DhcpdIpValidator();
    private DhcpLeaseTimeValidator leaseTimeChecker = new DhcpLeaseTimeValidator();
    private DhcpGatewayValidator gatewayChecker = new DhcpGatewayValidator();
    private DhcpPriDnsValidator dnsPriChecker = new DhcpPriDnsValidator();
    private DhcpSndDnsValidator dnsSndChecker = new DhcpSndDnsValidator();

    /**
     * A snapshot of the phone's Wi-Fi connection, taken in onSetupData only for a local login with
     * capacity support. It is used after a capacity change to rejoin the same network.
     */
    private boolean wifiConnected = false;
    private String wifiBssid = "";
    private String wifiSsid = "";
    private int wifiNetId;
    /**
     * Filled by loadWifiPassword with the key whose SSID matches wifiSsid. It is replaced with an
     * empty string when no section matches.
     */
    private String wifiPassword;

    // -1 until known; otherwise selects which wireless settings are queried
    // to find the key of the connected SSID before reconnecting
    private int modeIndex = -1;

    /**
     * True when any DHCP field differs from the values last loaded into routerComm. Fields are
     * compared as text against intToIp of the stored integers. Lease time is shown in minutes but
     * stored in seconds, so 120 in the field matches a stored 7200. It is always false while
     * modeItem is disabled, which setEditable(false) does in relay modes and while a capacity
     * change is pending. An empty lease field counts as a change and is not parsed.
     */
    private boolean hasUnsavedChanges() {
        // The isEnabled test comes first, so none of the routerComm reads run while the fields are
        // locked.
        return modeItem.isEnabled() &&
               (!ipPoolStartEdit.getText().equals(AppUtil.intToIp(routerComm.getSlpIntValue("dhcpd", "udhcpd", "pool_start").getIntValue()))
                || !ipPoolEndEdit.getText().equals(AppUtil.intToIp(routerComm.getSlpIntValue("dhcpd", "udhcpd", "pool_end").getIntValue()))
                || leaseTimeEdit.getText().isEmpty() || Integer.parseInt(leaseTimeEdit.getText()) * 60 != routerComm.getSlpIntValue("dhcpd", "udhcpd", "lease_time").getIntValue()
                || !gatewayEdit.getText().equals(AppUtil.intToIp(routerComm.getSlpIntValue("dhcpd", "udhcpd", "gateway").getIntValue()))
                || !dnsPriEdit.getText().equals(AppUtil.intToIp(routerComm.getSlpIntValue("dhcpd", "udhcpd", "pri_dns").getIntValue()))
                || !dnsSndEdit.getText().equals(AppUtil.intToIp(routerComm.getSlpIntValue("dhcpd", "udhcpd", "snd_dns").getIntValue()))
                || dhcpAutoMode != routerComm.getSlpIntValue("dhcpd", "udhcpd", "auto").getIntValue()
                || dhcpEnable != routerComm.getSlpIntValue("dhcpd", "udhcpd", "enable").getIntValue());
    }

    /**
     * True when a capacity change is pending or any DHCP field differs. When capacity is
     * unsupported, the first clause already holds, so only hasUnsavedChanges decides. When it is
     * supported and the chosen level differs, the result is true whatever the fields hold.
     */
    private boolean hasPendingChanges() {
        if ((!capacitySupported || isCapacityUnchanged()) && !hasUnsavedChanges()) {
            return false;
        }
        return true;
    }

    /**
     * Opens the reconnect fragment with the Wi-Fi snapshot and the key found by loadWifiPassword.
     * When the fragment closes without being cancelled, the app restarts through
     * restartInitAppType8.
     */
    private void reconnectWifi() {
        Bundle args = new Bundle();
        args.putInt("reconnect_type", 5);
        String ssid = this.wifiSsid;
        // WifiInfo.getSSID can return the name wrapped in double quotes. When isQuotedForApi
        // holds, the first and last characters are dropped, so "Home" is sent as Home.
        if (!CommonUtils.isQuotedForApi(ssid)) {
            args.putString("ssid", ssid);
        } else {
            args.putString("ssid", ssid.substring(1, ssid.length() - 1));
        }
        args.putString("passwd", this.wifiPassword);
        args.putInt("wifimanager_netid", this.wifiNetId);
        args.putString("bssid", this.wifiBssid);
        ReconnectFragment fragment = ReconnectFragment.show(this, ReconnectFragment.TAG, args);
        fragment.setDismissListener(new BaseProgressDialogFragment.DismissListener() {
            @Override
            public void onDismiss() {
                // A cancelled reconnect leaves the app where it is, without a restart.
                if (!fragment.cancelled) {
                    AppUtil.restartInitAppType8(RouterDHCPSettingsActivity.this);
                }
            }
        });
    }

    /**
     * Saves the chosen capacity together with capacityLanIp and capacityLanMask, which must
     * already hold the generated address. It is reached from the confirm button of
     * showCapacityWarning and from ModeSwitchResult when applyNow is set.
     */
    final void applyCapacityChange() {
        final SingleInstanceDialog confirmDialog = ViewUtils.createTwoButtonDialog(this.activity);
        // Shown here on the UI thread, and dismissed only in the posted result callback.
        this.loadingDialog.show();
        final Runnable applyTask = new Runnable() {
            @Override
            public void run() {
                final int result = RouterSettingsApi.setMassiveStaCapacityIp(RouterDHCPSettingsActivity.this.capacityLanIp, RouterDHCPSettingsActivity.this.capacityLanMask,
                        RouterDHCPSettingsActivity.this.highCapacity ? 1 : 0);
                // Once the activity is finishing, no result handling is posted.
                if (!RouterDHCPSettingsActivity.this.isFinishing()) {
                    RouterDHCPSettingsActivity.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RouterDHCPSettingsActivity.this.loadingDialog.dismiss();
                            int i = result;
                            if (i == 0) {
                                // After success, the next step depends on the current device.
                                // connType 1 shows success and closes the screen. A Wi-Fi snapshot
                                // leads to loadWifiPassword and a reconnect. Otherwise a toast is
                                // shown and the app restarts through restartInitAppType10.
                                RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
                                if (device != null && device.connType == 1) {
                                    RouterDHCPSettingsActivity.this.showSuccessAndFinish();
                                } else if (RouterDHCPSettingsActivity.this.wifiConnected) {
                                    RouterDHCPSettingsActivity.this.loadWifiPassword();
                                } else {
                                    ToastUtil.showErrorToast(RouterDHCPSettingsActivity.this.getString(R.string.action_result_right));
                                    AppUtil.restartInitAppType10(RouterDHCPSettingsActivity.this);
                                }
                            } else if (i == -1) {
                                confirmDialog.show();
                            } else if (i == -50144) {
                                RouterDHCPSettingsActivity.this.switchCapacity(RouterDHCPSettingsActivity.this.highCapacity, true);
                            } else {
                                MainApplication.showCustomDialog(RouterDHCPSettingsActivity.this.activity, result);
                                ToastUtil.showErrorToast(CommonUtils.getErrorMessage(result));
                            }
                        }
                    });
                }
            }
        };
        // Making the same Runnable the confirm action means confirming the -1 dialog repeats the
        // whole save.
        confirmDialog.setConfirmAction(applyTask);
        SingleThreadPool.getExecutor().execute(applyTask);
    }

    /**
     * Sends every DHCP value in one setDhcpdConfig call. Addresses go through ipToInt, and lease
     * minutes are multiplied by 60, so a field of 120 is sent as 7200. The save button calls it
     * only after initLayout passes with no capacity change pending.
     */
    private void applyDhcpSettings() {
        final ProcessDialog progressDialog = ViewUtils.showLoadingDialog(this.activity, CommonUtils.getStringSafe(R.string.dhcp_setting_doing));
        final SingleInstanceDialog confirmDialog = ViewUtils.createTwoButtonDialog(this.activity);
        final Runnable applyTask = new Runnable() {
            @Override
            public void run() {
                // The progress dialog is shown from inside the task, so a retry from the confirm
                // dialog shows it again.
                RouterDHCPSettingsActivity.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.show();
                    }
                });
                // The lease text was checked by initLayout and the field accepts only up to four
                // digits, so the largest value sent is 9999 * 60 = 599940.
                final int result = RouterSettingsApi.setDhcpdConfig(RouterDHCPSettingsActivity.this.dhcpAutoMode, RouterDHCPSettingsActivity.this.dhcpEnable, AppUtil.ipToInt(RouterDHCPSettingsActivity.this.ipPoolStartEdit.getText()), AppUtil.ipToInt(RouterDHCPSettingsActivity.this.ipPoolEndEdit.getText()), Integer.parseInt(RouterDHCPSettingsActivity.this.leaseTimeEdit.getText()) * 60, AppUtil.ipToInt(RouterDHCPSettingsActivity.this.gatewayEdit.getText()), AppUtil.ipToInt(RouterDHCPSettingsActivity.this.dnsPriEdit.getText()), AppUtil.ipToInt(RouterDHCPSettingsActivity.this.dnsSndEdit.getText()));
                RouterDHCPSettingsActivity.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        int i = result;
                        if (i == 0) {
                            // A successful save shows the result dialog and closes the screen,
                            // without reloading.
                            RouterDHCPSettingsActivity.this.showSuccessAndFinish();
                        } else if (i == -1) {
                            confirmDialog.show();
                        } else {
                            String errMsg;
                            // For -90421, only the specific toast is shown and the common error
                            // dialog is skipped. Other codes get both the dialog and the generic
                            // message.
                            if (i == -90421) {
                                errMsg = RouterDHCPSettingsActivity.this.getString(R.string.dhcp_setting_double_wan_open_dhcp_close_forbid);
                            } else {
                                MainApplication.showCustomDialog(RouterDHCPSettingsActivity.this.activity, result);
                                errMsg = CommonUtils.getErrorMessage(result);
                            }
                            ToastUtil.showErrorToast(errMsg);
                        }
                    }
                });
            }
        };
        confirmDialog.setConfirmAction(applyTask);
        SingleThreadPool.getExecutor().execute(applyTask);
    }

    /**
     * Warns before a capacity change, using the router's generated LAN address. Only the right
     * button goes on to applyCapacityChange, and cancelling leaves the chosen capacity pending.
     */
    private void showCapacityWarning() {
        String ip = AppUtil.intToIp(this.routerComm.getSlpIntValue("network", "gen_massive_sta_capacity_ip", "lan_ip").getIntValue());
        AppUtil.intToIp(this.routerComm.getSlpIntValue("network", "gen_massive_sta_capacity_ip", "lan_mask").getIntValue());

        final WarningDialog dialog = new WarningDialog(this);

        // The address is inserted into the message through getString format arguments, and the
        // message differs by the chosen capacity.
        dialog.setTitleText(getString(
                this.highCapacity ? R.string.dhcp_high_capacity_dialog_warning : R.string.dhcp_normal_capacity_dialog_warning, new Object[] { ip }));
        dialog.getLeftButton().setText(R.string.common_cancel);
        dialog.getRightButton().setText(R.string.btn_acion_confirm);
        dialog.getRightButton().setTextColor(getResources().getColor(R.color.color_dialog_normal));
        dialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (view.getId() == dialog.getRightButton().getId()) {
                    RouterDHCPSettingsActivity.this.applyCapacityChange();
                }
            }
        });
        dialog.show();
    }

    /**
     * Shown when the router reports bridge mode enabled. Its only button closes both the dialog
     * and the screen, so the DHCP form is never shown in that state.
     */
    private void showBridgeForbidden() {
        if (warningDialog == null) {
            warningDialog = new WarningDialog(this);
            warningDialog.setButtonMode(1);
            warningDialog.setContentGravity(Gravity.CENTER);
            warningDialog.setTitleText(R.string.dhcp_setting_bridge_forbid);
            warningDialog.getMiddleButton().setText(R.string.dialog_known);
            warningDialog.getMiddleButton().setOnClickListener(view -> {
                warningDialog.dismiss();
                finish();
            });
        }
        warningDialog.show();
    }

    /**
     * Back-navigation guard. The right button finishes the screen and then also dismisses the
     * dialog. The left button only dismisses it. Clicks on any other view are ignored.
     */
    private void showUnsavedWarning() {
        final WarningDialog dialog = new WarningDialog(this);
        dialog.setTitleText(R.string.dialog_warning_not_save);
        dialog.setContentText(R.string.dialog_warning_not_save_content);
        dialog.setContentGravity(Gravity.CENTER_HORIZONTAL);
        dialog.getLeftButton().setText(R.string.common_cancel);
        dialog.getRightButton().setText(R.string.btn_acion_back);
        dialog.getRightButton().setTextColor(getResources().getColor(R.color.color_dialog_normal));
        dialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == dialog.getRightButton().getId()) {
                    RouterDHCPSettingsActivity.this.finish();
                } else if (view.getId() != dialog.getLeftButton().getId()) {
                    return;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Posted through runOnUiThread so it can be called from any thread. The result dialog's
     * follow-up Runnable finishes the activity.
     */
    private void showSuccessAndFinish() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RightResultDialog resultDialog = new RightResultDialog(RouterDHCPSettingsActivity.this.context);
                resultDialog.getResultText().setText(R.string.action_result_right);
                resultDialog.showThenRun(3000, new Runnable() {
                    @Override
                    public void run() {
                        RouterDHCPSettingsActivity.this.finish();
                    }
                });
            }
        });
    }

    /**
     * Maps the pool validator's code to a message. 0 gives null, meaning valid. 1 gives the start
     * or end "not valid" text, chosen by isStart. 3 gives the router's last error message. Any
     * other code also gives null, which callers treat as valid.
     */
    private String getPoolError(DhcpdIpValidator checker, TPCommonEditTextCombine combine, String fieldName, boolean isStart) {
        int validateResult = checker.validate(combine.getText(), false, fieldName);
        if (validateResult != 0) {
            if (validateResult == 1) {
                return getString(isStart ? R.string.edit_error_ip_pool_start_not_valid : R.string.edit_error_ip_pool_end_not_valid);
            }
            if (validateResult == 3) {
                return MainApplication.getRouterComm().getLastErrorMessage();
            }
        }
        return null;
    }

    /**
     * The single check for every form field, chosen by view id, where null means valid. It is
     * called from the text watcher, the field Validator, the error-state callback and initLayout,
     * so the message is always worked out from the field's current text.
     */
    private String getFieldError(TPCommonEditTextCombine combine) {
        if (combine.getId() == R.id.et_cloud_dhcp_settings_ip_pool_start) {
            return getPoolError(this.ipPoolChecker, this.ipPoolStartEdit, "pool_start", true);
        }
        if (combine.getId() == R.id.et_cloud_dhcp_settings_ip_pool_end) {
            return getPoolError(this.ipPoolChecker, this.ipPoolEndEdit, "pool_end", false);
        }
        // Lease time has three paths. A local login to deviceVersion 18 or 19, and a cloud login
        // to device type SMBWIRELESSROUTER or SMBROUTER, use the alternative message and also
        // reject empty text or values below 2. Every other case runs leaseTimeChecker alone.
        if (combine.getId() == R.id.et_cloud_dhcp_settings_lease_time) {
            String msg = getString(R.string.edit_error_lease_time_not_valid);
            RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
            if (!MainApplication.isCloudLogin() && (device.deviceVersion == 18 || device.deviceVersion == 19)) {
                msg = getString(R.string.edit_error_lease_time_not_valid_smb);
                // Length is checked first so parseInt never sees an empty string. For example, a
                // field of 1 fails with the alternative message.
                if (this.leaseTimeEdit.getText().length() == 0 || Integer.parseInt(this.leaseTimeEdit.getText()) < 2) {
                    return msg;
                }
                if (!this.leaseTimeChecker.validate(this.leaseTimeEdit.getText(), false)) {
                    return msg;
                }
                return null;
            } else if (!MainApplication.isCloudLogin()
                    || (!device.deviceType.equals("SMBWIRELESSROUTER") && !device.deviceType.equals("SMBROUTER"))) {
                if (!this.leaseTimeChecker.validate(this.leaseTimeEdit.getText(), false)) {
                    return msg;
                }
                return null;
            } else {
                msg = getString(R.string.edit_error_lease_time_not_valid_smb);
                if (this.leaseTimeEdit.getText().length() == 0 || Integer.parseInt(this.leaseTimeEdit.getText()) < 2) {
                    return msg;
                }
                if (!this.leaseTimeChecker.validate(this.leaseTimeEdit.getText(), false)) {
                    return msg;
                }
                return null;
            }
        } else if (combine.getId() == R.id.et_cloud_dhcp_settings_gateway) {
            // The local IPv4 format check runs first. Only then is the router-side validator
            // asked, and its failure text comes from routerComm's last error message.
            if (!CommonUtils.isValidIpv4(combine.getText())) {
                return getString(R.string.edit_error_gateway_not_valid);
            }
            if (!this.gatewayChecker.validate(this.gatewayEdit.getText(), false)) {
                return MainApplication.getRouterComm().getLastErrorMessage();
            }
            return null;
        } else if (combine.getId() == R.id.et_cloud_dhcp_settings_dns_pri) {
            if (!CommonUtils.isValidIpv4(combine.getText())) {
                return getString(R.string.edit_error_dns_not_valid);
            }
            if (!this.dnsPriChecker.validate(this.dnsPriEdit.getText(), false)) {
                return MainApplication.getRouterComm().getLastErrorMessage();
            }
            return null;
        } else if (combine.getId() != R.id.et_cloud_dhcp_settings_dns_snd) {
            return null;
        } else {
            if (!CommonUtils.isValidIpv4(combine.getText())) {
                return getString(R.string.edit_error_dns_not_valid);
            }
            if (!this.dnsSndChecker.validate(this.dnsSndEdit.getText(), false)) {
                return MainApplication.getRouterComm().getLastErrorMessage();
            }
            return null;
        }
    }

    /**
     * Starts ModeSwitchTask on the worker thread for the capacity in isHigh. With applyNow false,
     * only the screen is updated to the new address. With applyNow true, the new address is saved
     * at once through applyCapacityChange. The task also becomes the retry dialog's confirm
     * action.
     */
    private void switchCapacity(boolean isHigh, boolean applyNow) {
        SingleInstanceDialog dlg = ViewUtils.createTwoButtonDialog(this.activity);
        this.loadingDialog.show();
        Runnable task = new ModeSwitchTask(this, isHigh, applyNow, dlg);
        dlg.setConfirmAction(task);
        SingleThreadPool.getExecutor().execute(task);
    }

    /**
     * Styles each field and wires its validation states. State 0 is the normal look, state 2 shows
     * getFieldError's message in red under the field, and state 1 changes nothing. After every
     * edit, the text watcher picks state 0 or 2, and the inner Validator reports -2 with the same
     * message.
     */
    private void setupFields(TPCommonEditTextCombine... TPCommonEditTextCombines) {
        for (final TPCommonEditTextCombine combine : TPCommonEditTextCombines) {
            combine.setTitleInput(getFieldHint(combine), true, 0);
            combine.getLeftHintTv().setTextColor(ContextCompat.getColor(this.context, R.color.black_80));
            combine.getClearEditText().setTextColor(ContextCompat.getColor(this.context, R.color.black_60));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(combine.getUnderLine().getLayoutParams());
            params.height = AppUtil.dpToPx(0.5f);
            params.leftMargin = AppUtil.dpToPx(16.0f);
            params.rightMargin = 0;
            combine.getUnderLine().setLayoutParams(params);
            combine.getUnderLine().setBackgroundColor(ContextCompat.getColor(this.context, R.color.color_divider));
            combine.addState(new TPCommonEditTextCombine.StateCallback() {
                @Override
                public void apply(Validator.ValidationResult result) {
                    combine.getUnderHintTv().setVisibility(View.GONE);
                    combine.getPwdHintLayout().setVisibility(View.GONE);
                    combine.getLeftHintTv().setTextColor(ContextCompat.getColor(RouterDHCPSettingsActivity.this.context, R.color.black_80));
                    combine.getClearEditText().setTextColor(ContextCompat.getColor(RouterDHCPSettingsActivity.this.context, R.color.black_60));
                    // In the normal state, lease time and secondary DNS hide their underline,
                    // while the other fields show it.
                    combine.getUnderLine().setVisibility(combine.getId() == R.id.et_cloud_dhcp_settings_lease_time || combine.getId() == R.id.et_cloud_dhcp_settings_dns_snd ? View.GONE : View.VISIBLE);
                    combine.getUnderLine().setBackgroundColor(ContextCompat.getColor(RouterDHCPSettingsActivity.this.context, R.color.color_divider));
                }
            }, 0);
            combine.addState(new TPCommonEditTextCombine.StateCallback() {
                @Override
                public void apply(Validator.ValidationResult result) {
                }
            }, 1);
            combine.addState(new TPCommonEditTextCombine.StateCallback() {
                @Override
                public void apply(Validator.ValidationResult result) {
                    combine.getPwdHintLayout().setVisibility(View.GONE);
                    combine.getUnderHintTv().setVisibility(View.VISIBLE);
                    combine.getUnderHintTv().setBackgroundColor(RouterDHCPSettingsActivity.this.getResources().getColor(R.color.white));
                    combine.getUnderHintTv().setTextColor(ContextCompat.getColor(RouterDHCPSettingsActivity.this.context, R.color.account_edittext_alert));
                    combine.getUnderHintTv().setText(RouterDHCPSettingsActivity.this.getFieldError(combine));
                    combine.getUnderLine().setVisibility(View.VISIBLE);
                    combine.getUnderLine().setBackgroundColor(ContextCompat.getColor(RouterDHCPSettingsActivity.this.context, R.color.underline_edittext_underline_alert));
                }
            }, 2);
            combine.setTextChanger(new TPCommonEditText.TextChangeListener() {
                @Override
                public void afterTextChanged(Editable s) {
                    // TextUtils.isEmpty also covers null, the usual "valid" result from
                    // getFieldError.
                    if (TextUtils.isEmpty(RouterDHCPSettingsActivity.this.getFieldError(combine))) {
                        combine.notifyState(0, null);
                    } else {
                        combine.notifyState(2, null);
                    }
                }
            });
            combine.getClearEditText().setValidator(new Validator() {
                @Override
                public Validator.ValidationResult validate(TPCommonEditText tpCommonEditText, String content) {
                    String message = RouterDHCPSettingsActivity.this.getFieldError(combine);
                    if (!TextUtils.isEmpty(message)) {
                        return new Validator.ValidationResult(-2, message);
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Returns each field's title. Because setupFields calls it once per field, it is also where
     * the lease field is limited to four unsigned whole digits. That limit keeps lease parsing
     * elsewhere down to an empty-text check and caps the value at 9999 minutes.
     */
    private String getFieldHint(TPCommonEditTextCombine combine) {
        if (combine.getId() == R.id.et_cloud_dhcp_settings_ip_pool_start) {
            return getString(R.string.dhcp_ip_pool_start);
        }
        if (combine.getId() == R.id.et_cloud_dhcp_settings_ip_pool_end) {
            return getString(R.string.dhcp_ip_pool_end);
        }
        if (combine.getId() == R.id.et_cloud_dhcp_settings_lease_time) {
            this.leaseTimeEdit.getClearEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
            this.leaseTimeEdit.setInputType(2);
            this.leaseTimeEdit.getClearEditText().setKeyListener(new DigitsKeyListener(false, false));
            return getString(R.string.dhcp_lease_time);
        } else if (combine.getId() == R.id.et_cloud_dhcp_settings_gateway) {
            return getString(R.string.dhcp_gateway);
        } else {
            if (combine.getId() == R.id.et_cloud_dhcp_settings_dns_pri) {
                return getString(R.string.dhcp_dns_pri);
            }
            if (combine.getId() == R.id.et_cloud_dhcp_settings_dns_snd) {
                return getString(R.string.dhcp_dns_snd);
            }
            return null;
        }
    }

    /**
     * Locks or unlocks the mode item and every DHCP field together, greying text and dividers when
     * locked. Locking the mode item also makes hasUnsavedChanges return false. It is called with
     * false in relay modes, and with isCapacityUnchanged() after a capacity switch.
     */
    void setEditable(boolean editable) {
        this.modeItem.setEnabled(editable);
        this.modeItem.setBackgroundColor(ContextCompat.getColor(this.context, R.color.white));
        this.modeItem.setLeftTextColor(ContextCompat.getColor(this.context, editable ? R.color.black_80 : R.color.black_40));
        this.modeItem.setRightTextColor(ContextCompat.getColor(this.context, editable ? R.color.black_60 : R.color.black_30));
        this.ipPoolStartEdit.getClearEditText().setEnabled(editable);
        this.ipPoolStartEdit.getLeftHintTv().setTextColor(ContextCompat.getColor(this.context, editable ? R.color.black_80 : R.color.black_40));
        this.ipPoolStartEdit.getClearEditText().setTextColor(ContextCompat.getColor(this.context, editable ? R.color.black_60 : R.color.black_30));
        this.ipPoolStartEdit.getUnderLine().setBackgroundColor(ContextCompat.getColor(this.context, editable ? R.color.color_divider : R.color.color_divider_50));
        this.ipPoolEndEdit.getClearEditText().setEnabled(editable);
        this.ipPoolEndEdit.getLeftHintTv().setTextColor(ContextCompat.getColor(this.context, editable ? R.color.black_80 : R.color.black_40));
        this.ipPoolEndEdit.getClearEditText().setTextColor(ContextCompat.getColor(this.context, editable ? R.color.black_60 : R.color.black_30));
        this.ipPoolEndEdit.getUnderLine().setBackgroundColor(ContextCompat.getColor(this.context, editable ? R.color.color_divider : R.color.color_divider_50));
        this.leaseTimeEdit.getClearEditText().setEnabled(editable);
        this.leaseTimeEdit.getLeftHintTv().setTextColor(ContextCompat.getColor(this.context, editable ? R.color.black_80 : R.color.black_40));
        this.leaseTimeEdit.getClearEditText().setTextColor(ContextCompat.getColor(this.context, editable ? R.color.black_60 : R.color.black_30));
        this.gatewayEdit.getClearEditText().setEnabled(editable);
        this.gatewayEdit.getLeftHintTv().setTextColor(ContextCompat.getColor(this.context, editable ? R.color.black_80 : R.color.black_40));
        this.gatewayEdit.getClearEditText().setTextColor(ContextCompat.getColor(this.context, editable ? R.color.black_60 : R.color.black_30));
        this.gatewayEdit.getUnderLine().setBackgroundColor(ContextCompat.getColor(this.context, editable ? R.color.color_divider : R.color.color_divider_50));
        this.dnsPriEdit.getClearEditText().setEnabled(editable);
        this.dnsPriEdit.getLeftHintTv().setTextColor(ContextCompat.getColor(this.context, editable ? R.color.black_80 : R.color.black_40));
        this.dnsPriEdit.getClearEditText().setTextColor(ContextCompat.getColor(this.context, editable ? R.color.black_60 : R.color.black_30));
        this.dnsPriEdit.getUnderLine().setBackgroundColor(ContextCompat.getColor(this.context, editable ? R.color.color_divider : R.color.color_divider_50));
        this.dnsSndEdit.getClearEditText().setEnabled(editable);
        this.dnsSndEdit.getLeftHintTv().setTextColor(ContextCompat.getColor(this.context, editable ? R.color.black_80 : R.color.black_40));
        this.dnsSndEdit.getClearEditText().setTextColor(ContextCompat.getColor(this.context, editable ? R.color.black_60 : R.color.black_30));
        ((TextView) findViewById(R.id.tv_cloud_dhcp_settings_ip_pool)).setTextColor(ContextCompat.getColor(this.context, editable ? R.color.black_60 : R.color.black_30));
        findViewById(R.id.divider_dhcp_server_top).setBackgroundColor(ContextCompat.getColor(this.context, editable ? R.color.color_divider : R.color.color_divider_50));
        findViewById(R.id.divider_dhcp_server_bottom).setBackgroundColor(ContextCompat.getColor(this.context, editable ? R.color.color_divider : R.color.color_divider_50));
        findViewById(R.id.divider_dhcp_address_pool_top).setBackgroundColor(ContextCompat.getColor(this.context, editable ? R.color.color_divider : R.color.color_divider_50));
        findViewById(R.id.divider_dhcp_address_pool_bottom).setBackgroundColor(ContextCompat.getColor(this.context, editable ? R.color.color_divider : R.color.color_divider_50));
        findViewById(R.id.divider_dhcp_gateway_top).setBackgroundColor(ContextCompat.getColor(this.context, editable ? R.color.color_divider : R.color.color_divider_50));
        findViewById(R.id.divider_dhcp_gateway_bottom).setBackgroundColor(ContextCompat.getColor(this.context, editable ? R.color.color_divider : R.color.color_divider_50));
    }

    /**
     * Applies a picked mode by matching its display text against the off, auto and on strings. Off
     * hides the settings. Auto sets dhcpAutoMode to 1 and keeps the router's stored enable value.
     * Any other name sets auto to 0, with enable 1 only for the on string, so picking off gives 0
     * and 0.
     */
    private void selectDhcpMode(int which) {
        this.modeItem.setRightText(this.dhcpModeNames.valueAt(which));
        // The tag keeps the chosen display name alongside the label text.
        this.modeItem.setTag(this.dhcpModeNames.valueAt(which));
        if (this.dhcpModeNames.valueAt(which).compareTo(getString(R.string.dhcp_setting_mode_off)) == 0) {
            this.settingsLayout.setVisibility(View.INVISIBLE);
        } else {
            this.settingsLayout.setVisibility(View.VISIBLE);
        }
        if (this.dhcpModeNames.valueAt(which).compareTo(getString(R.string.dhcp_setting_mode_auto)) == 0) {
            this.dhcpAutoMode = 1;
            this.dhcpEnable = this.routerComm.getSlpIntValue("dhcpd", "udhcpd", "enable").getIntValue();
            return;
        }
        this.dhcpAutoMode = 0;
        this.dhcpEnable = this.dhcpModeNames.valueAt(which).equals(getString(R.string.dhcp_setting_mode_on)) ? 1 : 0;
    }

    /**
     * Confirms before DHCP is switched off, and only the right (close) button applies the mode.
     * The title is chosen by whether features 37 and 36 are supported and 38 is not.
     */
    private void confirmCloseDhcp(final int which) {
        final WarningDialog dialog = new WarningDialog(this);
        dialog.setContentGravity(Gravity.CENTER);
        dialog.setTitleText(MainApplication.getRouterComm().isFeatureSupported(37) && MainApplication.getRouterComm().isFeatureSupported(36) && !MainApplication.getRouterComm().isFeatureSupported(38) ? R.string.dhcp_setting_close_forbid_for_wan : R.string.dhcp_setting_close_forbid);
        dialog.getLeftButton().setText(R.string.common_cancel);
        dialog.getRightButton().setText(R.string.close);
        dialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (view.getId() == dialog.getRightButton().getId()) {
                    RouterDHCPSettingsActivity.this.selectDhcpMode(which);
                }
            }
        });
        dialog.show();
    }

    /**
     * Posted to the UI thread. It toggles the settings area and the mode row together, so both
     * stay hidden until a successful load.
     */
    private void setSettingsVisibility(final int visibility) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RouterDHCPSettingsActivity.this.settingsLayout.setVisibility(visibility);
                RouterDHCPSettingsActivity.this.findViewById(R.id.dtiv_cloud_dhcp_settings_mode).setVisibility(visibility);
            }
        });
    }

    /**
     * Runs before saving. Returns true only when every check passed and something differs from the
     * router. Field checks run when capacity is unsupported or unchanged. With a capacity change
     * pending, the DHCP fields are neither checked nor saved.
     */
    private boolean initLayout() {
        if (!capacitySupported || isCapacityUnchanged()) {
            if (this.gatewayEdit.getText().compareTo("") == 0) {
                this.gatewayEdit.setText("0.0.0.0");
            }
            if (this.dnsPriEdit.getText().compareTo("") == 0) {
                this.dnsPriEdit.setText("0.0.0.0");
            }
            if (this.dnsSndEdit.getText().compareTo("") == 0) {
                this.dnsSndEdit.setText("0.0.0.0");
            }
            // Any message from getFieldError stops the save.
            if (!TextUtils.isEmpty(getFieldError(this.ipPoolStartEdit)) || !TextUtils.isEmpty(getFieldError(this.ipPoolEndEdit)) || !TextUtils.isEmpty(getFieldError(this.leaseTimeEdit))
                    || !TextUtils.isEmpty(getFieldError(this.gatewayEdit)) || !TextUtils.isEmpty(getFieldError(this.dnsPriEdit)) || !TextUtils.isEmpty(getFieldError(this.dnsSndEdit))) {
                return false;
            }
            if (CommonUtils.isZeroIp(this.dnsPriEdit.getText()) && !CommonUtils.isZeroIp(this.dnsSndEdit.getText())) {
                this.dnsPriEdit.setText(this.dnsSndEdit.getText());
                this.dnsSndEdit.setText("0.0.0.0");
            }
            // High capacity needs the integer forms of the pool end and start to differ by more
            // than 256. Math.abs lets either end be the larger one.
            if (Math.abs(AppUtil.ipToInt(this.ipPoolEndEdit.getText()) - AppUtil.ipToInt(this.ipPoolStartEdit.getText())) <= 256 && this.highCapacity) {
                ViewUtils.showTipDialogWithButton(this.activity, R.string.dhcp_setting_ip_pool_lack_for_high_capacity, R.string.dialog_known);
                return false;
            }
        }
        // Also reached with a capacity change pending. In that case the field checks above were
        // skipped and hasPendingChanges is true.
        if (hasPendingChanges()) {
            return true;
        }
        ViewUtils.showTipDialog(this.activity, R.string.dhcp_setting_no_changed);
        return false;
    }

    /**
     * Checks bridge status before any DHCP data is loaded, and is used only when features 27 and
     * 31 are supported. Bridge enable 1 shows the blocking dialog, and any other value continues
     * to loadDhcpConfig.
     */
    private void bindViews() {
        final SingleInstanceDialog confirmDialog = ViewUtils.createTwoButtonDialog(this.activity);
        final ProcessDialog progressDialog = ViewUtils.showLoadingDialog(this.activity, (String) null);
        progressDialog.show();
        this.loadingView.startLoading(this.activity);
        Runnable checkTask = new Runnable() {
            @Override
            public void run() {
                final int result = RouterSettingsApi.queryBridgeStatus();
                if (RouterDHCPSettingsActivity.this.isFinishing()) {
                    return;
                }
                RouterDHCPSettingsActivity.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        RouterDHCPSettingsActivity.this.loadingView.stopLoading(RouterDHCPSettingsActivity.this);
                        int i = result;
                        if (i == 0) {
                            boolean bridgeEnabled = true;
                            if (RouterDHCPSettingsActivity.this.routerComm.getSlpIntValue("network", "bridge_status", "enable").getIntValue() != 1) {
                                bridgeEnabled = false;
                            }
                            if (bridgeEnabled) {
                                RouterDHCPSettingsActivity.this.showBridgeForbidden();
                            } else {
                                RouterDHCPSettingsActivity.this.loadDhcpConfig();
                            }
                        } else if (i == -1) {
                            confirmDialog.show();
                        } else {
                            MainApplication.showCustomDialog(RouterDHCPSettingsActivity.this.activity, result);
                            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(result));
                        }
                    }
                });
            }
        };
        // The confirm action of the -1 dialog reruns the bridge check.
        confirmDialog.setConfirmAction(checkTask);
        SingleThreadPool.getExecutor().execute(checkTask);
    }

    /**
     * Reads the router's capacity state, and is called only when capacity is supported. On
     * success, highCapacity is set from massive_sta_capacity enable, the section is shown with the
     * matching name, and the current LAN address is loaded for display.
     */
    private void loadCapacityInfo() {
        final SingleInstanceDialog confirmDialog = ViewUtils.createTwoButtonDialog(this.activity);
        this.loadingView.startLoading(this.activity);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final int result = RouterSettingsApi.queryMassiveStaCapacity();
                if (RouterDHCPSettingsActivity.this.isFinishing()) {
                    return;
                }
                RouterDHCPSettingsActivity.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RouterDHCPSettingsActivity.this.loadingView.stopLoading(RouterDHCPSettingsActivity.this);
                        int i = result;
                        if (i == 0) {
                            boolean z = true;
                            if (RouterDHCPSettingsActivity.this.routerComm.getSlpIntValue("network", "massive_sta_capacity", "enable").getIntValue() != 1) {
                                z = false;
                            }
                            RouterDHCPSettingsActivity.this.highCapacity = z;
                            RouterDHCPSettingsActivity.this.capacitySupported = true;
                            RouterDHCPSettingsActivity.this.capacityLayout.setVisibility(View.VISIBLE);
                            RouterDHCPSettingsActivity.this.capacityItem.setRightText((String) RouterDHCPSettingsActivity.this.capacityNames.get(RouterDHCPSettingsActivity.this.highCapacity ? 1 : 0));
                            RouterDHCPSettingsActivity.this.loadLanIp();
                        } else if (i == -1) {
                            confirmDialog.show();
                        } else {
                            MainApplication.showCustomDialog(RouterDHCPSettingsActivity.this.activity, result);
                            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(result));
                        }
                    }
                });
            }
        };
        confirmDialog.setConfirmAction(task);
        SingleThreadPool.getExecutor().execute(task);
    }

    /**
     * Queries the DHCP configuration and sends the outcome through resultHandler. An empty
     * Message, with arg1 0, fills the form, and arg1 1 with the message text in obj shows the
     * error view. A -1 code shows the error view and the retry dialog directly. Other codes go to
     * handleRspError first and are posted as errors only if it does not handle them.
     */
    private void loadDhcpConfig() {
        final SingleInstanceDialog confirmDialog = ViewUtils.createTwoButtonDialog(this.activity);
        final ProcessDialog progressDialog = ViewUtils.showLoadingDialog(this.activity, (String) null);
        progressDialog.show();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                RouterDHCPSettingsActivity.this.loadingView.startLoading(RouterDHCPSettingsActivity.this.activity);
                final int result = RouterSettingsApi.queryDhcpdConfig();
                RouterDHCPSettingsActivity.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        int i = result;
                        if (i == 0) {
                            RouterDHCPSettingsActivity.this.resultHandler.sendMessage(new Message());
                        } else if (i == -1) {
                            RouterDHCPSettingsActivity.this.loadingView.stopLoading(RouterDHCPSettingsActivity.this);
                            RouterDHCPSettingsActivity.this.errorView.showErrorMessage(RouterDHCPSettingsActivity.this, CommonUtils.getErrorMessage(result));
                            RouterDHCPSettingsActivity.this.errorView.show();
                            confirmDialog.show();
                        } else {
                            // handleRspError takes a response object, so the bare code is wrapped
                            // in an ErrorCodeRsp with an empty data entity.
                            ErrorCodeRsp errorCodeRsp = new ErrorCodeRsp();
                            errorCodeRsp.data = new LoginDataEntity();
                            errorCodeRsp.error_code = result;
                            if (!AppUtil.handleRspError(RouterDHCPSettingsActivity.this.activity, errorCodeRsp)) {
                                Message message = new Message();
                                message.arg1 = 1;
                                message.obj = CommonUtils.getErrorMessage(result);
                                RouterDHCPSettingsActivity.this.resultHandler.sendMessage(message);
                            }
                        }
                    }
                });
            }
        };
        confirmDialog.setConfirmAction(task);
        SingleThreadPool.getExecutor().execute(task);
    }

    /**
     * Loads the LAN settings and shows the current lan ipaddr in the capacity section. The retry
     * dialog reruns the query on -1.
     */
    private void loadLanIp() {
        final SingleInstanceDialog confirmDialog = ViewUtils.createTwoButtonDialog(this.activity);
        this.loadingView.startLoading(this.activity);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final int result = RouterSettingsApi.queryNetworkLan();
                if (RouterDHCPSettingsActivity.this.isFinishing()) {
                    return;
                }
                RouterDHCPSettingsActivity.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RouterDHCPSettingsActivity.this.loadingView.stopLoading(RouterDHCPSettingsActivity.this);
                        int i = result;
                        if (i == 0) {
                            // This is the router's current LAN address, which ModeSwitchResult
                            // later replaces with the generated one.
                            RouterDHCPSettingsActivity.this.capacityIpText.setText(AppUtil.intToIp(RouterDHCPSettingsActivity.this.routerComm.getSlpIntValue("network", "lan", "ipaddr").getIntValue()));
                        } else if (i == -1) {
                            confirmDialog.show();
                        } else {
                            MainApplication.showCustomDialog(RouterDHCPSettingsActivity.this.activity, result);
                            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(result));
                        }
                    }
                });
            }
        };
        confirmDialog.setConfirmAction(task);
        SingleThreadPool.getExecutor().execute(task);
    }

    /**
     * Queries the system mode. Any mode other than 0 locks the DHCP fields and the capacity row
     * and shows a tip, with one text for mode 1 and another for the rest. Unlike the other
     * loaders, it has no retry dialog, so -1 goes to the generic error branch.
     */
    private void checkRelayMode() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final int result = RouterSettingsApi.querySysMode();
                RouterDHCPSettingsActivity.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            int mode = RouterDHCPSettingsActivity.this.routerComm.getSlpIntValue("system", "sys_mode", "mode").getIntValue();
                            if (mode != 0) {
                                RouterDHCPSettingsActivity.this.setEditable(false);
                                RouterDHCPSettingsActivity.this.setWarnTipVisible(true);
                                RouterDHCPSettingsActivity.this.setWarnTipText(mode == 1 ? R.string.dhcp_settings_tip_wired_relay : R.string.dhcp_settings_tip_wds_relay);
                                // After setEditable(false), the mode row's arrow is hidden, its
                                // top margin removed and its normal colours restored, so it reads
                                // as a plain label rather than a greyed control.
                                RouterDHCPSettingsActivity.this.modeItem.getRightButton().setVisibility(View.GONE);
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) RouterDHCPSettingsActivity.this.modeItem.getLayoutParams();
                                params.topMargin = 0;
                                RouterDHCPSettingsActivity.this.modeItem.setLayoutParams(params);
                                RouterDHCPSettingsActivity.this.modeItem.setLeftTextColor(ContextCompat.getColor(RouterDHCPSettingsActivity.this.context, R.color.black_80));
                                RouterDHCPSettingsActivity.this.modeItem.setRightTextColor(ContextCompat.getColor(RouterDHCPSettingsActivity.this.context, R.color.black_60));
                                RouterDHCPSettingsActivity.this.capacityItem.setEnabled(false);
                                RouterDHCPSettingsActivity.this.capacityItem.setBackgroundColor(ContextCompat.getColor(RouterDHCPSettingsActivity.this.context, R.color.white));
                                RouterDHCPSettingsActivity.this.capacityItem.setLeftTextColor(ContextCompat.getColor(RouterDHCPSettingsActivity.this.context, R.color.black_40));
                                RouterDHCPSettingsActivity.this.capacityItem.setRightTextColor(ContextCompat.getColor(RouterDHCPSettingsActivity.this.context, R.color.black_30));
                                RouterDHCPSettingsActivity.this.capacityIpText.setTextColor(ContextCompat.getColor(RouterDHCPSettingsActivity.this.context, R.color.black_30));
                                ((TextView) RouterDHCPSettingsActivity.this.findViewById(R.id.tv_cloud_dhcp_settings_lan_ip)).setTextColor(
                                        ContextCompat.getColor(RouterDHCPSettingsActivity.this.context, R.color.black_30));
                                RouterDHCPSettingsActivity.this.findViewById(R.id.divider_capacity_top).setBackgroundColor(
                                        ContextCompat.getColor(RouterDHCPSettingsActivity.this.context, R.color.color_divider_50));
                                RouterDHCPSettingsActivity.this.findViewById(R.id.divider_capacity_mid).setBackgroundColor(
                                        ContextCompat.getColor(RouterDHCPSettingsActivity.this.context, R.color.color_divider_50));
                                RouterDHCPSettingsActivity.this.findViewById(R.id.divider_capacity_bottom).setBackgroundColor(
                                        ContextCompat.getColor(RouterDHCPSettingsActivity.this.context, R.color.color_divider_50));
                            }
                        } else {
                            MainApplication.showCustomDialog(RouterDHCPSettingsActivity.this.activity, result);
                            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(result));
                        }
                    }
                });
            }
        };
        SingleThreadPool.getExecutor().execute(task);
    }

    /**
     * After a successful capacity change over Wi-Fi, finds the key of the network the phone is on,
     * so reconnectWifi can rejoin it. Without a modeIndex or a Wi-Fi connection, it restarts the
     * app directly.
     */
    private void loadWifiPassword() {
        if (this.modeIndex == -1 || !this.wifiConnected) {
            AppUtil.restartInitAppType10(this);
            return;
        }
        final SingleInstanceDialog confirmDialog = ViewUtils.createTwoButtonDialog(this.activity);
        this.loadingDialog.show();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                int result;
                // The query loads the wireless sections compared below. Index 0 loads host 2g, 1
                // loads 2g and 5g, 2 adds the bs section, 3 loads 2g, 5g_1 and 5g_4, and any other
                // value adds the bs section to those.
                if (RouterDHCPSettingsActivity.this.modeIndex == 0) {
                    result = RouterSettingsApi.queryWlanHost2g();
                } else if (RouterDHCPSettingsActivity.this.modeIndex == 1) {
                    result = RouterSettingsApi.queryWlanConfig2g5g();
                } else if (RouterDHCPSettingsActivity.this.modeIndex == 3) {
                    result = RouterSettingsApi.queryWlanConfig2g5g1And5g4();
                } else if (RouterDHCPSettingsActivity.this.modeIndex == 2) {
                    result = RouterSettingsApi.queryWlanConfig2g5gBs();
                } else {
                    result = RouterSettingsApi.queryWlanConfig2g5g1And5g4Bs();
                }
                // No posted handling once the activity is finishing or has no activity reference.
                if (RouterDHCPSettingsActivity.this.activity != null && !RouterDHCPSettingsActivity.this.isFinishing()) {
                    final int currentResult = result;
                    RouterDHCPSettingsActivity.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RouterDHCPSettingsActivity.this.loadingDialog.dismiss();
                            int i = currentResult;
                            if (i == 0) {
                                // SSIDs are compared with wifiSsid ignoring quotes, and the first
                                // match's key is kept. Index 0 checks host 2g only, and 1 checks
                                // 2g then 5g. 2 checks only wlan_bs when bs_enable is 1, otherwise
                                // 2g then 5g. 3 checks 2g, 5g_1 and 5g_4, and 4 does the same
                                // unless bs_enable is 1, when only wlan_bs is checked.
                                int index = RouterDHCPSettingsActivity.this.modeIndex;
                                if (index != 0) {
                                    if (index != 1) {
                                        if (index != 2) {
                                            if (index != 3) {
                                                if (index == 4) {
                                                    if (MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_bs", "bs_enable").getIntValue() == 1) {
                                                        if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_bs", "ssid").getStringValue(), RouterDHCPSettingsActivity.this.wifiSsid, false, true)) {
                                                            RouterDHCPSettingsActivity.this.wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_bs", "key").getStringValue();
                                                        }
                                                    } else if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "ssid").getStringValue(), RouterDHCPSettingsActivity.this.wifiSsid, false, true)) {
                                                        RouterDHCPSettingsActivity.this.wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "key").getStringValue();
                                                    } else if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g_1", "ssid").getStringValue(), RouterDHCPSettingsActivity.this.wifiSsid, false, true)) {
                                                        RouterDHCPSettingsActivity.this.wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g_1", "key").getStringValue();
                                                    } else if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g_4", "ssid").getStringValue(), RouterDHCPSettingsActivity.this.wifiSsid, false, true)) {
                                                        RouterDHCPSettingsActivity.this.wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g_4", "key").getStringValue();
                                                    }
                                                }
                                            } else if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "ssid").getStringValue(), RouterDHCPSettingsActivity.this.wifiSsid, false, true)) {
                                                RouterDHCPSettingsActivity.this.wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "key").getStringValue();
                                            } else if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g_1", "ssid").getStringValue(), RouterDHCPSettingsActivity.this.wifiSsid, false, true)) {
                                                RouterDHCPSettingsActivity.this.wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g_1", "key").getStringValue();
                                            } else if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g_4", "ssid").getStringValue(), RouterDHCPSettingsActivity.this.wifiSsid, false, true)) {
                                                RouterDHCPSettingsActivity.this.wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g_4", "key").getStringValue();
                                            }
                                        } else if (MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_bs", "bs_enable").getIntValue() == 1) {
                                            if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_bs", "ssid").getStringValue(), RouterDHCPSettingsActivity.this.wifiSsid, false, true)) {
                                                RouterDHCPSettingsActivity.this.wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_bs", "key").getStringValue();
                                            }
                                        } else if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "ssid").getStringValue(), RouterDHCPSettingsActivity.this.wifiSsid, false, true)) {
                                            RouterDHCPSettingsActivity.this.wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "key").getStringValue();
                                        } else if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g", "ssid").getStringValue(), RouterDHCPSettingsActivity.this.wifiSsid, false, true)) {
                                            RouterDHCPSettingsActivity.this.wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g", "key").getStringValue();
                                        }
                                    } else if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "ssid").getStringValue(), RouterDHCPSettingsActivity.this.wifiSsid, false, true)) {
                                        RouterDHCPSettingsActivity.this.wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "key").getStringValue();
                                    } else if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g", "ssid").getStringValue(), RouterDHCPSettingsActivity.this.wifiSsid, false, true)) {
                                        RouterDHCPSettingsActivity.this.wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_5g", "key").getStringValue();
                                    }
                                } else if (CommonUtils.equalsIgnoreQuotes(MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "ssid").getStringValue(), RouterDHCPSettingsActivity.this.wifiSsid, false, true)) {
                                    RouterDHCPSettingsActivity.this.wifiPassword = MainApplication.getRouterComm().getSlpStringValue("wireless", "wlan_host_2g", "key").getStringValue();
                                }
                                // With no matching SSID the key stays null, and it becomes an
                                // empty string before being passed to reconnectWifi.
                                if (RouterDHCPSettingsActivity.this.wifiPassword == null) {
                                    RouterDHCPSettingsActivity settingsActivity = RouterDHCPSettingsActivity.this;
                                    settingsActivity.wifiPassword = "";
                                }
                                RouterDHCPSettingsActivity.this.reconnectWifi();
                            } else if (i == -1) {
                                confirmDialog.show();
                            } else {
                                MainApplication.showCustomDialog(RouterDHCPSettingsActivity.this.activity, currentResult);
                                ToastUtil.showErrorToast(CommonUtils.getErrorMessage(currentResult));
                            }
                        }
                    });
                }
            }
        };
        confirmDialog.setConfirmAction(task);
        SingleThreadPool.getExecutor().execute(task);
    }

    /**
     * Compares the chosen highCapacity with the router's massive_sta_capacity enable as last
     * loaded into routerComm, where 1 means high. It is false whenever capacity is unsupported,
     * which is why callers test !capacitySupported alongside it.
     */
    final boolean isCapacityUnchanged() {
        return this.capacitySupported && this.highCapacity == (this.routerComm.getSlpIntValue("network", "massive_sta_capacity", "enable").getIntValue() == 1);
    }

    /**
     * Binds every view field that the other setup hooks and listeners use.
     */
    @Override
    protected void onContentViewReady(View view) {
        this.modeItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_cloud_dhcp_settings_mode);
        this.gatewayEdit = (TPCommonEditTextCombine) findViewById(R.id.et_cloud_dhcp_settings_gateway);
        this.ipPoolStartEdit = (TPCommonEditTextCombine) findViewById(R.id.et_cloud_dhcp_settings_ip_pool_start);
        this.ipPoolEndEdit = (TPCommonEditTextCombine) findViewById(R.id.et_cloud_dhcp_settings_ip_pool_end);
        this.leaseTimeEdit = (TPCommonEditTextCombine) findViewById(R.id.et_cloud_dhcp_settings_lease_time);
        this.dnsPriEdit = (TPCommonEditTextCombine) findViewById(R.id.et_cloud_dhcp_settings_dns_pri);
        this.dnsSndEdit = (TPCommonEditTextCombine) findViewById(R.id.et_cloud_dhcp_settings_dns_snd);
        this.settingsLayout = findViewById(R.id.layout_cloud_dhcp_settings_all);
        this.loadingView = (LoadingView) findViewById(R.id.lv_cloud_dhcp_settings_loading_action);
        this.errorView = (ErrorTryAgain) findViewById(R.id.eta_cloud_dhcp_settings_error);
        this.capacityLayout = findViewById(R.id.layout_cloud_dhcp_settings_capacity);
        this.capacityItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_cloud_dhcp_settings_capacity);
        this.capacityIpText = (TextView) findViewById(R.id.tv_cloud_dhcp_settings_capacity_ip);
    }

    /**
     * Starts all loading, and is also the retry path from the error view. When capacity is
     * supported, capacity info is queued as well. With features 27 and 31, the bridge check runs
     * before the DHCP query, otherwise the query runs directly.
     */
    @Override
    protected void onSetupFinished() {
        if (this.capacitySupported) {
            loadCapacityInfo();
        }
        if (this.routerComm.isFeatureSupported(27) && this.routerComm.isFeatureSupported(31)) {
            bindViews();
        } else {
            loadDhcpConfig();
        }
    }

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_cloud_dhcp_settings);
    }

    @Override
    protected void onSetupData() {
        // Builds the mode picker. Each dhcpserver_mode instance read without error gives a mode
        // number, which is stored with its display name under that number.
        this.dhcpModeProperty = this.routerComm.getSlpProperty("function", ConfigKeys.moduleSpecName, "dhcpserver_mode").getSlpPropertyEntity();
        int numSize = this.routerComm.getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, "dhcpserver_mode", 0);
        if (this.dhcpModeNames == null) {
            this.dhcpModeNames = new SparseArray<>();
        }
        this.dhcpModeNames.clear();
        for (int i = 0; i < numSize; i++) {
            if (this.routerComm.getSlpIntValueAt("function", ConfigKeys.moduleSpecName, "dhcpserver_mode", 0, i).getErrorCode() == 0) {
                int index = this.routerComm.getSlpIntValueAt("function", ConfigKeys.moduleSpecName, "dhcpserver_mode", 0, i).getIntValue();
                this.dhcpModeNames.put(index, (String) this.dhcpModeProperty.getDisplayNameList().get(index));
            }
        }
        // relayEnabled is set when any sys_mode instance equals 1 or 2.
        int sys_mode_num = MainApplication.getRouterComm().getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, "sys_mode", 0);
        for (int i2 = 0; i2 < sys_mode_num; i2++) {
            if (this.routerComm.getSlpIntValueAt("function", ConfigKeys.moduleSpecName, "sys_mode", 0, i2).getIntValue() == 1 || this.routerComm.getSlpIntValueAt("function", ConfigKeys.moduleSpecName, "sys_mode", 0, i2).getIntValue() == 2) {
                this.relayEnabled = true;
            }
        }
        this.capacitySupported = this.routerComm.isFeatureSupported(62);
        this.capacityNames.add(getString(R.string.dhcp_capacity_normal));
        this.capacityNames.add(getString(R.string.dhcp_capacity_high));
        // Wi-Fi details are captured only for a local login with capacity support. This runs
        // inside runWithLocationPermission, since Android needs location permission to read the
        // SSID and BSSID.
        if (this.capacitySupported && !MainApplication.isCloudLogin()) {
            runWithLocationPermission(new Clearable() {
                @Override
                public void clear() {
                    RouterDHCPSettingsActivity.this.wifiConnected = AppUtil.isWifiConnected(MainApplication.getAppContext());
                    if (RouterDHCPSettingsActivity.this.wifiConnected) {
                        WifiManager wifiManager = (WifiManager) RouterDHCPSettingsActivity.this.getApplicationContext().getSystemService("wifi");
                        WifiInfo info = wifiManager.getConnectionInfo();
                        RouterDHCPSettingsActivity.this.wifiBssid = wifiManager.getConnectionInfo().getBSSID();
                        RouterDHCPSettingsActivity.this.wifiSsid = info.getSSID();
                        RouterDHCPSettingsActivity.this.wifiNetId = info.getNetworkId();
                    }
                    boolean hasWeightedWan = RouterDHCPSettingsActivity.this.routerComm.isFeatureSupported(19);
                    boolean hasBandSteering = RouterDHCPSettingsActivity.this.routerComm.isFeatureSupported(20);
                    // Chooses modeIndex from features 21, 20 and 19. Feature 21 with 20 gives 4,
                    // 21 with 19 gives 2, and 21 alone keeps -1 and shows a toast. Without 21,
                    // feature 20 gives 3, 19 gives 1, and neither gives 0.
                    if (RouterDHCPSettingsActivity.this.routerComm.isFeatureSupported(21)) {
                        if (hasBandSteering) {
                            RouterDHCPSettingsActivity.this.modeIndex = 4;
                        } else if (hasWeightedWan) {
                            RouterDHCPSettingsActivity.this.modeIndex = 2;
                        } else {
                            ToastUtil.showToast("Support Type Error");
                        }
                    } else if (hasBandSteering) {
                        RouterDHCPSettingsActivity.this.modeIndex = 3;
                    } else if (hasWeightedWan) {
                        RouterDHCPSettingsActivity.this.modeIndex = 1;
                    } else {
                        RouterDHCPSettingsActivity.this.modeIndex = 0;
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode -1 is Activity.RESULT_OK. The picked mode arrives as a number in text under
        // "value".
        if (resultCode == -1) {
            String result = data.getStringExtra("value");
            // Only the label, tag and settings visibility change. Unlike selectDhcpMode, this
            // leaves dhcpAutoMode and dhcpEnable as they were.
            this.modeItem.setRightText((String) this.dhcpModeProperty.getDisplayNameList().get(Integer.parseInt(result)));
            this.modeItem.setTag(this.dhcpModeProperty.getDisplayNameList().get(Integer.parseInt(result)));
            if (((String) this.dhcpModeProperty.getDisplayNameList().get(Integer.parseInt(result))).compareTo(getString(R.string.dhcp_setting_mode_off)) == 0) {
                this.settingsLayout.setVisibility(View.INVISIBLE);
            } else {
                this.settingsLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        LoadingView loadingView2 = this.loadingView;
        // Back is ignored while the loading view is running.
        if (loadingView2 == null || !loadingView2.isLoading()) {
            // Leaves at once when nothing is pending or when the error view is showing, and
            // otherwise asks first.
            if (!hasPendingChanges() || this.errorView.getVisibility() == View.VISIBLE) {
                finish();
            } else {
                showUnsavedWarning();
            }
        }
    }

    @Override
    protected void onSetupEvents() {
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouterDHCPSettingsActivity.this.onBackPressed();
            }
        });
        getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initLayout validates and reports problems. On success, the save is a plain DHCP
                // save unless a capacity change is pending, which goes through the capacity
                // warning instead.
                if (RouterDHCPSettingsActivity.this.initLayout()) {
                    if (!RouterDHCPSettingsActivity.this.capacitySupported || RouterDHCPSettingsActivity.this.isCapacityUnchanged()) {
                        RouterDHCPSettingsActivity.this.applyDhcpSettings();
                    } else {
                        RouterDHCPSettingsActivity.this.showCapacityWarning();
                    }
                }
            }
        });
        this.errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reruns the whole load sequence from onSetupFinished.
                RouterDHCPSettingsActivity.this.errorView.hide();
                RouterDHCPSettingsActivity.this.onSetupFinished();
            }
        });
        this.modeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing opens when the function table supplied no modes.
                if (RouterDHCPSettingsActivity.this.dhcpModeNames != null && RouterDHCPSettingsActivity.this.dhcpModeNames.size() != 0) {
                    ArrayList<String> options = new ArrayList<>();
                    for (int i = 0; i < RouterDHCPSettingsActivity.this.dhcpModeNames.size(); i++) {
                        options.add(RouterDHCPSettingsActivity.this.dhcpModeNames.valueAt(i));
                    }
                    final BottomListDialogFragment dialog = BottomListDialogFragment.show(RouterDHCPSettingsActivity.this, BottomListDialogFragment.TAG, options);
                    dialog.setTitleText(true, RouterDHCPSettingsActivity.this.getString(R.string.dialog_title_dhcp_setting));
                    dialog.setListener(new BottomListDialogFragment.OptionListener() {
                        @Override
                        public void onConfirm() {
                            dialog.dismiss();
                        }

                        @Override
                        public void onOptionSelected(int which) {
                            dialog.dismiss();
                            // Choosing off goes through a confirmation, while other modes apply at
                            // once.
                            if (((String) RouterDHCPSettingsActivity.this.dhcpModeNames.valueAt(which)).compareTo(RouterDHCPSettingsActivity.this.getString(R.string.dhcp_setting_mode_off)) == 0) {
                                RouterDHCPSettingsActivity.this.confirmCloseDhcp(which);
                            } else {
                                RouterDHCPSettingsActivity.this.selectDhcpMode(which);
                            }
                        }

                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
        this.capacityItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BottomListDialogFragment dialog = BottomListDialogFragment.show(RouterDHCPSettingsActivity.this, BottomListDialogFragment.TAG, RouterDHCPSettingsActivity.this.capacityNames);
                dialog.setTitleText(true, RouterDHCPSettingsActivity.this.getString(R.string.dhcp_capacity_name));
                dialog.setListener(new BottomListDialogFragment.OptionListener() {
                    @Override
                    public void onConfirm() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onOptionSelected(int which) {
                        dialog.dismiss();
                        boolean z = false;
                        // Only a choice that differs from highCapacity starts a switch, and
                        // picking the current level does nothing. Position 1 means high.
                        if ((which == 1) != RouterDHCPSettingsActivity.this.highCapacity) {
                            RouterDHCPSettingsActivity settingsActivity = RouterDHCPSettingsActivity.this;
                            if (which == 1) {
                                z = true;
                            }
                            settingsActivity.switchCapacity(z, false);
                        }
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    protected void onSetupViews() {
        setTitle(R.string.advanced_settings_dhcp_setting);
        showBackButton();
        getRightButton().setText(R.string.title_bar_save);
        // The save button stays hidden until resultHandler handles a successful load.
        getRightButton().setVisibility(View.GONE);
        // The field order here only sets up styling and listeners, and getFieldHint applies the
        // lease-time input limits during this call.
        setupFields(this.ipPoolStartEdit, this.ipPoolEndEdit, this.gatewayEdit, this.dnsPriEdit, this.dnsSndEdit, this.leaseTimeEdit);
        setSettingsVisibility(View.INVISIBLE);
        this.capacityLayout.setVisibility(this.capacitySupported ? View.VISIBLE : View.GONE);
        // The shared loading dialog is created here, before any capacity or Wi-Fi flow can show
        // it.
        this.loadingDialog = ViewUtils.showLoadingDialog(activity, (String) null);
    }

    /**
     * Handles the DHCP load result on the thread that built the activity. arg1 0 copies auto and
     * enable, picks the mode label and fills the fields from routerComm. Any other arg1 hides save
     * and the settings and shows obj's message in the error view. Either way it runs the relay
     * check when relayEnabled, then stops the loading view.
     */
    private Handler resultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.arg1 == 0) {
                RouterDHCPSettingsActivity.this.setSettingsVisibility(View.VISIBLE);
                RouterDHCPSettingsActivity.this.dhcpAutoMode = RouterDHCPSettingsActivity.this.routerComm.getSlpIntValue("dhcpd", "udhcpd", "auto").getIntValue();
                RouterDHCPSettingsActivity.this.dhcpEnable = RouterDHCPSettingsActivity.this.routerComm.getSlpIntValue("dhcpd", "udhcpd", "enable").getIntValue();
                // With auto set, the label shows auto on or auto off and the tag is auto. Without
                // auto, enable 1 shows on, and anything else shows off and hides the settings.
                if (RouterDHCPSettingsActivity.this.dhcpAutoMode == 1) {
                    if (RouterDHCPSettingsActivity.this.dhcpEnable == 1) {
                        RouterDHCPSettingsActivity.this.modeItem.setRightText(R.string.dhcp_setting_mode_auto_on);
                    } else {
                        RouterDHCPSettingsActivity.this.modeItem.setRightText(R.string.dhcp_setting_mode_auto_off);
                    }
                    RouterDHCPSettingsActivity.this.modeItem.setTag(RouterDHCPSettingsActivity.this.getString(R.string.dhcp_setting_mode_auto));
                    RouterDHCPSettingsActivity.this.settingsLayout.setVisibility(View.VISIBLE);
                } else if (RouterDHCPSettingsActivity.this.dhcpEnable != 1) {
                    RouterDHCPSettingsActivity.this.modeItem.setRightText(R.string.dhcp_setting_mode_off);
                    RouterDHCPSettingsActivity.this.modeItem.setTag(RouterDHCPSettingsActivity.this.getString(R.string.dhcp_setting_mode_off));
                    RouterDHCPSettingsActivity.this.settingsLayout.setVisibility(View.INVISIBLE);
                } else {
                    RouterDHCPSettingsActivity.this.modeItem.setRightText(R.string.dhcp_setting_mode_on);
                    RouterDHCPSettingsActivity.this.modeItem.setTag(RouterDHCPSettingsActivity.this.getString(R.string.dhcp_setting_mode_on));
                    RouterDHCPSettingsActivity.this.settingsLayout.setVisibility(View.VISIBLE);
                }
                RouterDHCPSettingsActivity.this.ipPoolStartEdit.setText(AppUtil.intToIp(RouterDHCPSettingsActivity.this.routerComm.getSlpIntValue("dhcpd", "udhcpd", "pool_start").getIntValue()));
                RouterDHCPSettingsActivity.this.ipPoolEndEdit.setText(AppUtil.intToIp(RouterDHCPSettingsActivity.this.routerComm.getSlpIntValue("dhcpd", "udhcpd", "pool_end").getIntValue()));
                RouterDHCPSettingsActivity.this.dnsPriEdit.setText(AppUtil.intToIp(RouterDHCPSettingsActivity.this.routerComm.getSlpIntValue("dhcpd", "udhcpd", "pri_dns").getIntValue()));
                RouterDHCPSettingsActivity.this.dnsSndEdit.setText(AppUtil.intToIp(RouterDHCPSettingsActivity.this.routerComm.getSlpIntValue("dhcpd", "udhcpd", "snd_dns").getIntValue()));
                RouterDHCPSettingsActivity.this.gatewayEdit.setText(AppUtil.intToIp(RouterDHCPSettingsActivity.this.routerComm.getSlpIntValue("dhcpd", "udhcpd", "gateway").getIntValue()));
                // The lease is stored in seconds and shown in minutes by integer division, so 7200
                // shows as 120 and 90 shows as 1.
                RouterDHCPSettingsActivity.this.leaseTimeEdit.setText(RouterDHCPSettingsActivity.this.routerComm.getSlpIntValue("dhcpd", "udhcpd", "lease_time").getIntValue() / 60 + "");
                RouterDHCPSettingsActivity.this.getRightButton().setVisibility(View.VISIBLE);
            } else {
                RouterDHCPSettingsActivity.this.getRightButton().setVisibility(View.GONE);
                RouterDHCPSettingsActivity.this.setSettingsVisibility(View.INVISIBLE);
                RouterDHCPSettingsActivity.this.errorView.showErrorMessage(RouterDHCPSettingsActivity.this.activity, msg.obj.toString());
                RouterDHCPSettingsActivity.this.errorView.show();
            }
            if (RouterDHCPSettingsActivity.this.relayEnabled) {
                RouterDHCPSettingsActivity.this.checkRelayMode();
            }
            RouterDHCPSettingsActivity.this.loadingView.stopLoading(RouterDHCPSettingsActivity.this.activity);
            return false;
        }
    });
}
