/*
 * Lets the user pick how the router's WAN connects (PPPoE, DHCP, static, MONET, wired relay or WDS
 * relay), fills the input fields from the router's protocol settings, and applies the choice on
 * save. Each router request runs as a Runnable on SingleThreadPool's executor and hands its error
 * code back to the UI thread: 0 moves to the next step, -1 shows a two-button dialog whose confirm
 * action reruns that same Runnable, and other codes show a custom dialog and a toast. Saving
 * passes conflict tips, checkConflictAndSave and a WDS check before validateStaticAndSave
 * dispatches on currentType; relay modes then poll through retryHandler until onSaveSuccess.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.SettingReconnectActivity;
import com.jaltatia.cloudrouter.activity.initsetting.WanSettingActivity;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.bean.CloudWanStatusBean;
import com.jaltatia.cloudrouter.bean.RouterProtocolBean;
import com.jaltatia.cloudrouter.bean.RouterProtocolPppoeBean;
import com.jaltatia.cloudrouter.bean.RouterProtocolStaticBean;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.ActivityHandler;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.Clearable;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.Validator;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.RightResultDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.reactnative.componententry.TPRctFeatureConflictTipActivity;
import com.jaltatia.reactnative.componententry.TPRctWirelessRepeaterActivity;

import core.config.cloud.router.ConfigKeys;

import java.util.ArrayList;

/**
 * Uses members that are not declared in this class, such as routerComm, activity, context and the
 * pppoe, ip, netmask, gateway and DNS validators; they come from WanSettingActivity or its
 * ancestors. The onSetup and onContentViewReady overrides are invoked by the base class, not by
 * this class. The nested SaveTask, ConnectTask and ResetTask are inner classes so they can read
 * the outer activity's shared fields while they run on the executor.
 */
public class RouterNetSettingsTypeActivity
extends WanSettingActivity {
    /**
     * The two layouts are shown only while their mode is checked: the radio listener and
     * onSetupViews set both to GONE or show just the one matching currentType. The input widgets
     * are bound in onContentViewReady and must exist before fillPppoeFields or fillStaticFields
     * run.
     */
    private View pppoeLayout;
    private TPCommonEditTextCombine pppoeAccountInput;
    private TPCommonEditTextCombine pppoePasswordInput;
    private View staticLayout;
    private TPCommonEditTextCombine staticIpInput;
    private TPCommonEditTextCombine staticMaskInput;
    private TPCommonEditTextCombine staticGatewayInput;
    private TPCommonEditTextCombine staticPrimaryDnsInput;
    private TPCommonEditTextCombine staticSecondaryDnsInput;
    private RadioGroup wanTypeGroup;
    private TextView relayTipView;
    /**
     * Starts equal to originType and is changed only by the radio group listener.
     * validateStaticAndSave dispatches on it, setResultAndFinish returns its ordinal, and the save
     * button compares it with originType to choose a conflict tip.
     */
    private RouterNetSettingsActivity.WanType currentType;
    /**
     * Copied from currentType in onSetupData and never changed afterwards, so it always holds the
     * mode the screen opened with. onSaveSuccess, showSwitchWarning, showSaveResultDialog and the
     * save button compare against it to detect a switch into or out of a relay mode.
     */
    private RouterNetSettingsActivity.WanType originType;
    /**
     * Read from the "wanIndex" extra, default 0. Every save request receives wanIndex == 1 as a
     * boolean, and the fill methods pick the pppoe2 and static_ip2 beans instead of pppoe and
     * static_ip when it is 1; any other value uses the first set.
     */
    int wanIndex;
    /**
     * Shared by the relay chain. startWdsRelay and saveWiredRelay install a titled dialog here;
     * showLoading creates an untitled one only when the field is null; dismissLoading dismisses it
     * and sets it back to null, so the next showLoading builds a fresh dialog.
     */
    private ProcessDialog loadingDialog;
    private WarningDialog bridgeWarningDialog;
    /**
     * These three stay null until onSetupFinished's query succeeds. The fill methods return early
     * on a null routerProtocol, and validatePppoeAndSave falls back to a plain credential save
     * when the status it needs is null.
     */
    private RouterProtocolBean routerProtocol;
    private CloudWanStatusBean wanStatus;
    private CloudWanStatusBean wanStatus2;
    /**
     * Both come from intent extras, default false. They matter only when leaving a relay mode for
     * DHCP, PPPoE, static or MONET: the conflict tip is skipped only when wanPortDetect is true
     * and hasCustomPort is false.
     */
    private boolean hasCustomPort;
    private boolean wanPortDetect;
    /**
     * Counter for retryHandler message 0, reset to 0 by saveWiredRelay before polling starts. The
     * delayed runnable increments it before each recheck, so the handler's > 20 test trips on the
     * message that arrives after the 21st recheck.
     */
    private int wdsRetryCount = 0;
    /**
     * Taken from AppUtil.getWifiSupportType in onSetupData and passed unchanged to every WDS
     * request: the config-status query, the enable call, the relay-status query and SaveTask's
     * set-IP call.
     */
    int wanIndexRelay;
    /**
     * Band bitmask built in startWdsRelay: 1 for 2g, 16 for 5g, 256 for 5g_1 and 4096 for 5g_4,
     * each set only when that band's status is non-empty and not "idle". For example 2g and 5g_1
     * active gives 1 | 256 = 257. The same value is later passed to setWlanWdsEnable and
     * queryWdsDhcpcStatus.
     */
    private int wdsStatusFlags;
    /**
     * Counter for retryHandler message 1, reset by SaveTask when isSwitch is true. dhcpRetryCount
     * below plays the same role for message 2 and is reset in checkWdsRelayStatus just before the
     * DHCP check starts.
     */
    int relayRetryCount = 0;
    private int dhcpRetryCount = 0;
    /**
     * Set to true in onSetupViews when any sys_mode instance is 1 or 2, and never set back to
     * false. It is sent with each WAN save request and, when true, lets the WDS checks go on to
     * save even if WDS is enabled on a band.
     */
    boolean meshSupported;
    /**
     * Filled from the connected Wi-Fi's BSSID in onSetupData's permission callback, and otherwise
     * left as the empty string. startReconnect forwards it to SettingReconnectActivity under
     * "bssid".
     */
    private String bssid = "";
    /**
     * Router LAN address as an int, read by ResetTask after the relay IP is applied.
     * startReconnect turns it into dotted text with AppUtil.intToIp for the "lan_ip" extra.
     */
    int lanIp;
    // Polls the relay state once per second, giving up after 20 retries
    @SuppressLint(value={"HandlerLeak"})
    Handler retryHandler = new ActivityHandler(this){

        @Override
        public void handleMessage(Message msg) {
            // Each message code drives one polling loop: 0 rechecks the wired extender
            // (checkWiredExtenderStatus), 1 the WDS link (checkWdsRelayStatus) and 2 the WDS DHCP
            // lease (checkWdsDhcpStatus). A check that is not done yet sends the same code again,
            // so every loop is a message, a one-second delay, a counter increment and a check.
            // Only case 0 ends without a failure toast.
            switch (msg.what) {
                case 0: {
                    // When the wired extender loop runs out, it dismisses the loading dialog and
                    // still takes the success path through handleExtenderIp. That method applies
                    // an extender IP only if one was reported, and then calls onSaveSuccess either
                    // way.
                    if (RouterNetSettingsTypeActivity.this.wdsRetryCount > 20) {
                        RouterNetSettingsTypeActivity.this.dismissLoading();
                        RouterNetSettingsTypeActivity.this.handleExtenderIp();
                        return;
                    }
                    // The counter is incremented inside the delayed runnable, not when the message
                    // arrives, and the check itself only queues work on the executor. A run that
                    // starts from 0 therefore makes 21 delayed rechecks before the > 20 branch
                    // ends it.
                    this.postDelayed(new Runnable(){

                        @Override
                        public void run() {
                            RouterNetSettingsTypeActivity.this.wdsRetryCount = RouterNetSettingsTypeActivity.this.wdsRetryCount + 1;
                            RouterNetSettingsTypeActivity.this.checkWiredExtenderStatus();
                        }
                    }, 1000L);
                    return;
                }
                case 1: {
                    // Relay link and DHCP loops fail by toasting, dismissing the loading dialog
                    // and closing the activity, with no result set. Case 2 below behaves the same
                    // way using dhcpRetryCount.
                    if (RouterNetSettingsTypeActivity.this.relayRetryCount > 20) {
                        ToastUtil.showToast(R.string.wan_settings_type_relay_fail_retry);
                        RouterNetSettingsTypeActivity.this.dismissLoading();
                        RouterNetSettingsTypeActivity.this.finish();
                        return;
                    }
                    this.postDelayed(new Runnable(){

                        @Override
                        public void run() {
                            RouterNetSettingsTypeActivity.this.relayRetryCount = RouterNetSettingsTypeActivity.this.relayRetryCount + 1;
                            RouterNetSettingsTypeActivity.this.checkWdsRelayStatus();
                        }
                    }, 1000L);
                    return;
                }
                case 2: {
                    if (RouterNetSettingsTypeActivity.this.dhcpRetryCount > 20) {
                        ToastUtil.showToast(R.string.wan_settings_type_relay_fail_retry);
                        RouterNetSettingsTypeActivity.this.dismissLoading();
                        RouterNetSettingsTypeActivity.this.finish();
                        return;
                    }
                    this.postDelayed(new Runnable(){

                        @Override
                        public void run() {
                            RouterNetSettingsTypeActivity.this.dhcpRetryCount = RouterNetSettingsTypeActivity.this.dhcpRetryCount + 1;
                            RouterNetSettingsTypeActivity.this.checkWdsDhcpStatus();
                        }
                    }, 1000L);
                    return;
                }
            }
        }
    };
    private String connectedSsid;

    /**
     * Reached only from checkConflictAndSave for PPPoE when features 31 and 27 are both supported.
     * It queries the bridge status and, when bridge_status enable reads 1, shows a warning whose
     * OK button closes the screen. Otherwise it continues to checkWdsMode. As with the other
     * request methods, the dialog's confirm action is this same runnable, so choosing retry on a
     * -1 result repeats the whole query.
     */
    private void checkBridgeStatus() {
        SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(this.activity);
        final ProcessDialog progress = ViewUtils.showLoadingDialog(this.activity, null);
        Runnable runnable = new Runnable(){

            @Override
            public void run() {
                RouterNetSettingsTypeActivity.this.activity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        progress.show();
                    }
                });
                // The blocking query runs on the executor thread. The isFinishing check afterwards
                // keeps the UI callbacks from running on an activity that is already closing.
                final int errorCode = RouterSettingsApi.queryBridgeStatus();
                Activity activity = RouterNetSettingsTypeActivity.this;
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                RouterNetSettingsTypeActivity.this.activity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        progress.dismiss();
                        if (errorCode == 0) {
                            // The value is read through routerComm only after the query returned
                            // 0. A bridge_status enable value of 1 means the PPPoE save stops at
                            // the warning dialog.
                            boolean valueStatus = RouterNetSettingsTypeActivity.this.routerComm.getSlpIntValue("network", "bridge_status", "enable").getIntValue() == 1;
                            if (valueStatus) {
                                RouterNetSettingsTypeActivity.this.showBridgeWarning();
                            } else {
                                RouterNetSettingsTypeActivity.this.checkWdsMode();
                            }
                        } else if (errorCode == -1) {
                            dialog.show();
                        } else {
                            MainApplication.showCustomDialog(RouterNetSettingsTypeActivity.this.activity, errorCode);
                            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(errorCode));
                        }
                    }
                });
            }
        };
        dialog.setConfirmAction(runnable);
        SingleThreadPool.getExecutor().execute(runnable);
    }

    /**
     * Fourth step of the WDS relay chain, called by ResetTask after the LAN IP is set. It queries
     * wireless status with the flags for features 20, 19 and 21, and copies the band-steering
     * switch and every band's SSID and key into MainApplication.guidanceEntity. startReconnect
     * later uses these values. On success the loading dialog is left up, because checkWifiBridge
     * continues the chain.
     */
    final void loadWirelessConfig() {
        SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(this.activity);
        Runnable runnable = new Runnable(){

            @Override
            public void run() {
                RouterNetSettingsTypeActivity.this.showLoading();
                final int errorCode = RouterSettingsApi.queryWlanStatusByFlags(RouterNetSettingsTypeActivity.this.routerComm.isFeatureSupported(20), RouterNetSettingsTypeActivity.this.routerComm.isFeatureSupported(19), RouterNetSettingsTypeActivity.this.routerComm.isFeatureSupported(21));
                RouterNetSettingsTypeActivity.this.activity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        if (errorCode == 0) {
                            // enableBS decides which pair startReconnect uses: the band-steering
                            // SSID and key when true, the 2g host SSID and key when false. The 5g
                            // entries are stored but not read in this class.
                            MainApplication.guidanceEntity.enableBS = RouterNetSettingsTypeActivity.this.routerComm.getSlpIntValue("wireless", "wlan_bs", "bs_enable").getIntValue() == 1;
                            MainApplication.guidanceEntity.needWifiReconnect = false;
                            MainApplication.guidanceEntity.wifiBSSSID = RouterNetSettingsTypeActivity.this.routerComm.getSlpStringValue("wireless", "wlan_bs", "ssid").getStringValue();
                            MainApplication.guidanceEntity.wifiBSPWD = RouterNetSettingsTypeActivity.this.routerComm.getSlpStringValue("wireless", "wlan_bs", "key").getStringValue();
                            MainApplication.guidanceEntity.wifi2GSSID = RouterNetSettingsTypeActivity.this.routerComm.getSlpStringValue("wireless", "wlan_host_2g", "ssid").getStringValue();
                            MainApplication.guidanceEntity.wifi2GPWD = RouterNetSettingsTypeActivity.this.routerComm.getSlpStringValue("wireless", "wlan_host_2g", "key").getStringValue();
                            MainApplication.guidanceEntity.wifi5GSSID = RouterNetSettingsTypeActivity.this.routerComm.getSlpStringValue("wireless", "wlan_host_5g", "ssid").getStringValue();
                            MainApplication.guidanceEntity.wifi5GPWD = RouterNetSettingsTypeActivity.this.routerComm.getSlpStringValue("wireless", "wlan_host_5g", "key").getStringValue();
                            MainApplication.guidanceEntity.wifi5G1SSID = RouterNetSettingsTypeActivity.this.routerComm.getSlpStringValue("wireless", "wlan_host_5g_1", "ssid").getStringValue();
                            MainApplication.guidanceEntity.wifi5G1PWD = RouterNetSettingsTypeActivity.this.routerComm.getSlpStringValue("wireless", "wlan_host_5g_1", "key").getStringValue();
                            MainApplication.guidanceEntity.wifi5G4SSID = RouterNetSettingsTypeActivity.this.routerComm.getSlpStringValue("wireless", "wlan_host_5g_4", "ssid").getStringValue();
                            MainApplication.guidanceEntity.wifi5G4PWD = RouterNetSettingsTypeActivity.this.routerComm.getSlpStringValue("wireless", "wlan_host_5g_4", "key").getStringValue();
                            RouterNetSettingsTypeActivity.this.checkWifiBridge();
                        } else if (errorCode == -1) {
                            RouterNetSettingsTypeActivity.this.dismissLoading();
                            dialog.show();
                        } else {
                            RouterNetSettingsTypeActivity.this.dismissLoading();
                            MainApplication.showCustomDialog(RouterNetSettingsTypeActivity.this.activity, errorCode);
                            ToastUtil.showToast(CommonUtils.getErrorMessage(errorCode));
                        }
                    }
                });
            }
        };
        dialog.setConfirmAction(runnable);
        SingleThreadPool.getExecutor().execute(runnable);
    }

    /**
     * Entry point for a WDS relay save. It swaps in a titled loading dialog, asks for each band's
     * WDS configuration status and builds wdsStatusFlags from it. A non-zero mask goes on to
     * applyRelayConfig. An all-idle mask opens the wireless repeater screen with entrance_type 1
     * and leaves this activity open.
     */
    private void startWdsRelay() {
        // The titled dialog is assigned before the runnable's showLoading call, so showLoading
        // finds the field non-null and shows this dialog instead of creating an untitled one.
        this.loadingDialog = ViewUtils.showLoadingDialog(this.activity, CommonUtils.getStringSafe(R.string.wan_settings_relay_doing));
        SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(this.activity);
        Runnable runnable = new Runnable(){

            @Override
            public void run() {
                RouterNetSettingsTypeActivity.this.showLoading();
                final int errorCode = RouterSettingsApi.queryWdsCfgStatus(RouterNetSettingsTypeActivity.this.wanIndexRelay);
                RouterNetSettingsTypeActivity.this.activity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        if (errorCode == 0) {
                            String wdsCfg2g = RouterNetSettingsTypeActivity.this.routerComm.getSlpStringValue("wireless", "wds_cfg_status_2g", "status").getStringValue();
                            String wdsCfg5g = RouterNetSettingsTypeActivity.this.routerComm.getSlpStringValue("wireless", "wds_cfg_status_5g", "status").getStringValue();
                            String wdsCfg5g1 = RouterNetSettingsTypeActivity.this.routerComm.getSlpStringValue("wireless", "wds_cfg_status_5g_1", "status").getStringValue();
                            String wdsCfg5g4 = RouterNetSettingsTypeActivity.this.routerComm.getSlpStringValue("wireless", "wds_cfg_status_5g_4", "status").getStringValue();
                            // One bit group per band whose WDS configuration is not idle
                            RouterNetSettingsTypeActivity.this.wdsStatusFlags = 0;
                            if (!(TextUtils.isEmpty(wdsCfg2g) || wdsCfg2g.equals("idle"))) {
                                RouterNetSettingsTypeActivity.this.wdsStatusFlags = 1;
                            }
                            if (!(TextUtils.isEmpty(wdsCfg5g) || wdsCfg5g.equals("idle"))) {
                                RouterNetSettingsTypeActivity.this.wdsStatusFlags = RouterNetSettingsTypeActivity.this.wdsStatusFlags | 16;
                            }
                            if (!(TextUtils.isEmpty(wdsCfg5g1) || wdsCfg5g1.equals("idle"))) {
                                RouterNetSettingsTypeActivity.this.wdsStatusFlags = RouterNetSettingsTypeActivity.this.wdsStatusFlags | 256;
                            }
                            if (!(TextUtils.isEmpty(wdsCfg5g4) || wdsCfg5g4.equals("idle"))) {
                                RouterNetSettingsTypeActivity.this.wdsStatusFlags = RouterNetSettingsTypeActivity.this.wdsStatusFlags | 4096;
                            }
                            // For example, if only 5g reports a status other than idle the mask is
                            // 16, which is greater than 0, so relaying is enabled. If every band
                            // is idle or empty the mask stays 0 and the repeater screen handles
                            // the setup instead.
                            if (RouterNetSettingsTypeActivity.this.wdsStatusFlags > 0) {
                                RouterNetSettingsTypeActivity.this.applyRelayConfig();
                            } else {
                                RouterNetSettingsTypeActivity.this.dismissLoading();
                                RouterNetSettingsTypeActivity.this.startActivity(new Intent(RouterNetSettingsTypeActivity.this, TPRctWirelessRepeaterActivity.class).putExtra("entrance_type", 1));
                            }
                        } else if (errorCode == -1) {
                            RouterNetSettingsTypeActivity.this.dismissLoading();
                            dialog.show();
                        } else {
                            RouterNetSettingsTypeActivity.this.dismissLoading();
                            MainApplication.showCustomDialog(RouterNetSettingsTypeActivity.this.activity, errorCode);
                            ToastUtil.showToast(CommonUtils.getErrorMessage(errorCode));
                        }
                    }
                });
            }
        };
        dialog.setConfirmAction(runnable);
        SingleThreadPool.getExecutor().execute(runnable);
    }

    /**
     * Third stage of the WDS polling: after the link is up, it asks for the per-band DHCP client
     * status and looks for a band that has obtained a lease. A band whose status is 2 and whose IP
     * is non-zero leads to relayDhcpWithIp with that IP. Otherwise it schedules message 2, which
     * reruns this method up to the retry limit.
     */
    private void checkWdsDhcpStatus() {
        SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(this.activity);
        Runnable runnable = new Runnable(){

            @Override
            public void run() {
                // The band mask limits which DHCP client entries the router reports.
                RouterNetSettingsTypeActivity.this.showLoading();
                final int errorCode = RouterSettingsApi.queryWdsDhcpcStatus(RouterNetSettingsTypeActivity.this.wdsStatusFlags);
                RouterNetSettingsTypeActivity.this.activity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        if (errorCode == 0) {
                            // The two lists are filled in the same band order (2g, 5g, 5g_1,
                            // 5g_4), so an index found in wdsStatusList picks the matching entry
                            // in wdsIpList. Adding or reordering a band must keep both lists
                            // aligned.
                            final ArrayList wdsStatusList = new ArrayList();
                            final ArrayList wdsIpList = new ArrayList();
                            wdsStatusList.add(RouterNetSettingsTypeActivity.this.routerComm.getSlpIntValue("wireless", "wlan_wds_2g_dhcpc", "status").getIntValue());
                            wdsStatusList.add(RouterNetSettingsTypeActivity.this.routerComm.getSlpIntValue("wireless", "wlan_wds_5g_dhcpc", "status").getIntValue());
                            wdsStatusList.add(RouterNetSettingsTypeActivity.this.routerComm.getSlpIntValue("wireless", "wlan_wds_5g_1_dhcpc", "status").getIntValue());
                            wdsStatusList.add(RouterNetSettingsTypeActivity.this.routerComm.getSlpIntValue("wireless", "wlan_wds_5g_4_dhcpc", "status").getIntValue());
                            wdsIpList.add(RouterNetSettingsTypeActivity.this.routerComm.getSlpIntValue("wireless", "wlan_wds_2g_dhcpc", "ip").getIntValue());
                            wdsIpList.add(RouterNetSettingsTypeActivity.this.routerComm.getSlpIntValue("wireless", "wlan_wds_5g_dhcpc", "ip").getIntValue());
                            wdsIpList.add(RouterNetSettingsTypeActivity.this.routerComm.getSlpIntValue("wireless", "wlan_wds_5g_1_dhcpc", "ip").getIntValue());
                            wdsIpList.add(RouterNetSettingsTypeActivity.this.routerComm.getSlpIntValue("wireless", "wlan_wds_5g_4_dhcpc", "ip").getIntValue());
                            // indexOf picks the first band with status 2 only. For statuses [0, 2,
                            // 2, 0] the index is 1, so the 5g IP is used even if 5g_1 also has a
                            // lease. If that first IP is 0 the method polls again rather than
                            // trying the next band.
                            int mi = wdsStatusList.indexOf(2);
                            if (mi < 0 || (Integer)wdsIpList.get(mi) == 0) {
                                RouterNetSettingsTypeActivity.this.retryHandler.sendMessage(RouterNetSettingsTypeActivity.this.retryHandler.obtainMessage(2));
                            } else {
                                RouterNetSettingsTypeActivity.this.relayDhcpWithIp((Integer)wdsIpList.get(mi));
                            }
                        } else if (errorCode == -1) {
                            RouterNetSettingsTypeActivity.this.dismissLoading();
                            dialog.show();
                        } else {
                            RouterNetSettingsTypeActivity.this.dismissLoading();
                            MainApplication.showCustomDialog(RouterNetSettingsTypeActivity.this.activity, errorCode);
                            ToastUtil.showToast(CommonUtils.getErrorMessage(errorCode));
                        }
                    }
                });
            }
        };
        dialog.setConfirmAction(runnable);
        SingleThreadPool.getExecutor().execute(runnable);
    }

    /**
     * Second stage of the WDS relay, driven by retryHandler message 1. Any request error simply
     * polls again, with no dialog. Once the link statuses settle, either any band at 2 starts the
     * DHCP check with a fresh counter, or the loop stops with a toast.
     */
    private void checkWdsRelayStatus() {
        Runnable runnable = new Runnable(){

            @Override
            public void run() {
                RouterNetSettingsTypeActivity.this.showLoading();
                final int errorCode = RouterSettingsApi.queryWlanWdsStatus(RouterNetSettingsTypeActivity.this.wanIndexRelay);
                RouterNetSettingsTypeActivity.this.activity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        if (errorCode == 0) {
                            final ArrayList wdsStatusList = new ArrayList();
                            wdsStatusList.add(RouterNetSettingsTypeActivity.this.routerComm.getSlpIntValue("wireless", "wlan_wds_2g_status", "status").getIntValue());
                            wdsStatusList.add(RouterNetSettingsTypeActivity.this.routerComm.getSlpIntValue("wireless", "wlan_wds_5g_status", "status").getIntValue());
                            wdsStatusList.add(RouterNetSettingsTypeActivity.this.routerComm.getSlpIntValue("wireless", "wlan_wds_5g_1_status", "status").getIntValue());
                            wdsStatusList.add(RouterNetSettingsTypeActivity.this.routerComm.getSlpIntValue("wireless", "wlan_wds_5g_4_status", "status").getIntValue());
                            // Decision order for the per-band statuses: any 2 advances. Otherwise,
                            // if no band is 0 or 1, the loop stops, showing the wrong-password
                            // toast if any band is 3, the failure toast if any is 4 or 5, and
                            // nothing for other codes. Any 0 or 1 keeps polling. For example [1,
                            // 3, 0, 0] keeps polling because of the 1, while [3, 4, 6, 6] stops
                            // with the wrong-password toast.
                            if (wdsStatusList.contains(2)) {
                                RouterNetSettingsTypeActivity.this.dhcpRetryCount = 0;
                                RouterNetSettingsTypeActivity.this.checkWdsDhcpStatus();
                            } else if (!wdsStatusList.contains(0) && !wdsStatusList.contains(1)) {
                                RouterNetSettingsTypeActivity.this.dismissLoading();
                                if (wdsStatusList.contains(3)) {
                                    ToastUtil.showToast(R.string.wan_settings_type_relay_wrong_pwd_retry);
                                } else if (wdsStatusList.contains(5) || wdsStatusList.contains(4)) {
                                    ToastUtil.showToast(R.string.wan_settings_type_relay_fail_retry);
                                }
                            } else {
                                RouterNetSettingsTypeActivity.this.retryHandler.sendMessage(RouterNetSettingsTypeActivity.this.retryHandler.obtainMessage(1));
                            }
                        } else {
                            RouterNetSettingsTypeActivity.this.retryHandler.sendMessage(RouterNetSettingsTypeActivity.this.retryHandler.obtainMessage(1));
                        }
                    }
                });
            }
        };
        SingleThreadPool.getExecutor().execute(runnable);
    }

    private void checkWiredExtenderStatus() {
        Runnable runnable = new Runnable(){

            @Override
            public void run() {
                final int errorCode = RouterSettingsApi.queryWiredExtenderStatus();
                RouterNetSettingsTypeActivity.this.activity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        if (errorCode == 0) {
                            int status = RouterNetSettingsTypeActivity.this.routerComm.getSlpIntValue("wired_extender", "status", "state").getIntValue();
                            String ip = RouterNetSettingsTypeActivity.this.routerComm.getSlpStringValue("wired_extender", "status", "ip").getStringValue();
                            if (status == 3) {
                                RouterNetSettingsTypeActivity.this.dismissLoading();
                                RouterNetSettingsTypeActivity.this.onSaveSuccess();
                            } else if (status == 2 && !"0.0.0.0".equals(ip)) {
                                RouterNetSettingsTypeActivity.this.handleExtenderIp();
                            } else {
                                RouterNetSettingsTypeActivity.this.retryHandler.sendMessage(RouterNetSettingsTypeActivity.this.retryHandler.obtainMessage(0));
                            }
                        } else {
                            RouterNetSettingsTypeActivity.this.retryHandler.sendMessage(RouterNetSettingsTypeActivity.this.retryHandler.obtainMessage(0));
                        }
                    }
                });
            }
        };
        SingleThreadPool.getExecutor().execute(runnable);
    }

    /**
     * Under cloud login the inputs are disabled before the null checks, so they stay disabled even
     * when there is nothing to fill. It runs from onSetupViews (after the intent extras are set),
     * from the radio listener, and from onSetupFinished. A loaded bean therefore overwrites
     * whatever the fields held.
     */
    private void fillPppoeFields() {
        if (MainApplication.isCloudLogin()) {
            ViewUtils.setLayoutEnabled(this.pppoeAccountInput, false);
            ViewUtils.setLayoutEnabled(this.pppoePasswordInput, false);
        }
        if (this.routerProtocol == null) {
            return;
        }
        // wanIndex 1 reads the second PPPoE bean; any other value reads the first. A null bean
        // leaves the fields untouched.
        RouterProtocolPppoeBean protoBean = this.wanIndex == 1 ? this.routerProtocol.pppoe2 : this.routerProtocol.pppoe;
        if (protoBean == null) {
            return;
        }
        this.pppoeAccountInput.setText(protoBean.username);
        this.pppoePasswordInput.setText(protoBean.password);
    }

    /**
     * Same flow as fillPppoeFields for the five static fields. The router stores addresses as
     * ints, and AppUtil.intToIp turns each one into dotted text for display; validateStaticAndSave
     * converts them back with AppUtil.ipToInt when saving.
     */
    private void fillStaticFields() {
        if (MainApplication.isCloudLogin()) {
            ViewUtils.setLayoutEnabled(this.staticGatewayInput, false);
            ViewUtils.setLayoutEnabled(this.staticIpInput, false);
            ViewUtils.setLayoutEnabled(this.staticMaskInput, false);
            ViewUtils.setLayoutEnabled(this.staticPrimaryDnsInput, false);
            ViewUtils.setLayoutEnabled(this.staticSecondaryDnsInput, false);
        }
        if (this.routerProtocol == null) {
            return;
        }
        RouterProtocolStaticBean protoBean = this.wanIndex == 1 ? this.routerProtocol.static_ip2 : this.routerProtocol.static_ip;
        if (protoBean == null) {
            return;
        }
        this.staticGatewayInput.setText(AppUtil.intToIp(protoBean.gateway));
        this.staticIpInput.setText(AppUtil.intToIp(protoBean.ipaddr));
        this.staticMaskInput.setText(AppUtil.intToIp(protoBean.netmask));
        this.staticPrimaryDnsInput.setText(AppUtil.intToIp(protoBean.pri_dns));
        this.staticSecondaryDnsInput.setText(AppUtil.intToIp(protoBean.snd_dns));
    }

    /**
     * Common last gate before the actual save, reached from the save button, from a conflict tip
     * that returns result 1 under request 103, and from the OK button of the relay switch warning.
     * Only PPPoE on a router supporting features 31 and 27 goes through the bridge check; every
     * other case goes straight to the WDS mode check.
     */
    private void checkConflictAndSave() {
        if (this.routerComm.isFeatureSupported(31) && this.routerComm.isFeatureSupported(27) && this.currentType == RouterNetSettingsActivity.WanType.PPPOE) {
            this.checkBridgeStatus();
        } else {
            this.checkWdsMode();
        }
    }

    /**
     * validateField returns true when a field has an error, so both negations must hold before
     * anything is saved. When status exists and proto is 2, link_status chooses the request: 1 or
     * 3 sends a disconnect through savePppoeDial, 0 or 2 writes the credentials through savePppoe.
     * Any other link_status value leaves the switch without a request or a message.
     */
    private void validatePppoeAndSave() {
        if (!this.validateField(this.pppoeAccountValidator, this.pppoeAccountInput) && !this.validateField(this.pppoePasswordValidator, this.pppoePasswordInput)) {
            // wanStatus and wanStatus2 are loaded by onSetupFinished; if they are missing, the
            // credentials are written directly. wanIndex 1 selects the second WAN.
            CloudWanStatusBean status = this.wanIndex == 1 ? this.wanStatus2 : this.wanStatus;
            if (status != null && status.proto == 2) {
                switch (status.link_status) {
                    case 1: 
                    case 3: {
                        this.savePppoeDial();
                        break;
                    }
                    case 0: 
                    case 2: {
                        this.savePppoe();
                        break;
                    }
                }
            } else {
                this.savePppoe();
            }
        } else {
            ToastUtil.showErrorToast(R.string.edit_error_fields_have_error);
        }
    }

    /**
     * Despite the name, this dispatches the save for every mode on the UI thread once a WDS check
     * has passed. The static branch validates the five fields again and stops at the first error
     * because the || chain short-circuits. It then converts each address with AppUtil.ipToInt
     * before calling saveStatic.
     */
    private void validateStaticAndSave() {
        this.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                switch (RouterNetSettingsTypeActivity.this.currentType) {
                    case PPPOE: {
                        RouterNetSettingsTypeActivity.this.validatePppoeAndSave();
                        break;
                    }
                    case STATIC: {
                        if (RouterNetSettingsTypeActivity.this.validateField(RouterNetSettingsTypeActivity.this.ipValidator, RouterNetSettingsTypeActivity.this.staticIpInput) || RouterNetSettingsTypeActivity.this.validateField(RouterNetSettingsTypeActivity.this.netmaskValidator, RouterNetSettingsTypeActivity.this.staticMaskInput) || RouterNetSettingsTypeActivity.this.validateField(RouterNetSettingsTypeActivity.this.gatewayValidator, RouterNetSettingsTypeActivity.this.staticGatewayInput) || RouterNetSettingsTypeActivity.this.validateField(RouterNetSettingsTypeActivity.this.primaryDnsValidator, RouterNetSettingsTypeActivity.this.staticPrimaryDnsInput) || RouterNetSettingsTypeActivity.this.validateField(RouterNetSettingsTypeActivity.this.secondaryDnsValidator, RouterNetSettingsTypeActivity.this.staticSecondaryDnsInput)) {
                            ToastUtil.showErrorToast(R.string.edit_error_fields_have_error);
                            break;
                        }
                        RouterNetSettingsTypeActivity.this.saveStatic(AppUtil.ipToInt(RouterNetSettingsTypeActivity.this.staticIpInput.getText()), AppUtil.ipToInt(RouterNetSettingsTypeActivity.this.staticMaskInput.getText()), AppUtil.ipToInt(RouterNetSettingsTypeActivity.this.staticGatewayInput.getText()), AppUtil.ipToInt(RouterNetSettingsTypeActivity.this.staticPrimaryDnsInput.getText()), AppUtil.ipToInt(RouterNetSettingsTypeActivity.this.staticSecondaryDnsInput.getText()));
                        break;
                    }
                    case DHCP: {
                        RouterNetSettingsTypeActivity.this.saveDhcp();
                        break;
                    }
                    case MONET: {
                        RouterNetSettingsTypeActivity.this.saveMonet();
                        break;
                    }
                    case WIRED_RELAY: {
                        RouterNetSettingsTypeActivity.this.saveWiredRelay();
                        break;
                    }
                    case WDS_RELAY: {
                        RouterNetSettingsTypeActivity.this.startWdsRelay();
                        break;
                    }
                }
            }
        });
    }

    /**
     * Writes the PPPoE account and password for the selected WAN. On success it continues to
     * applyPppoeConfig to bring the connection up. The account text is read from the input inside
     * the runnable, so a retry from the -1 dialog sends whatever the field holds at that moment.
     */
    private void savePppoe() {
        final ProcessDialog progress = ViewUtils.showLoadingDialog(this.activity, CommonUtils.getStringSafe(R.string.wan_settings_pppoe_doing));
        final SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(this.activity);
        Runnable runnable = new Runnable(){

            @Override
            public void run() {
                RouterNetSettingsTypeActivity.this.activity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        progress.show();
                    }
                });
                String account = RouterNetSettingsTypeActivity.this.pppoeAccountInput.getText().toString();
                int deviceType = MainApplication.deviceManager.getCurrentDevice().deviceVersion;
                // Whitespace is trimmed from the account only when the current device's
                // deviceVersion is 18 or 19. For example " user " is sent as "user" there and
                // unchanged elsewhere. The password is never trimmed.
                if (deviceType == 18 || deviceType == 19) {
                    account = account.trim();
                }
                final int errorCode = RouterSettingsApi.setPppoeCredentialsWithWds(account, RouterNetSettingsTypeActivity.this.pppoePasswordInput.getText(), RouterNetSettingsTypeActivity.this.wanIndex == 1, RouterNetSettingsTypeActivity.this.meshSupported);
                RouterNetSettingsTypeActivity.this.activity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        progress.dismiss();
                        if (errorCode == 0) {
                            RouterNetSettingsTypeActivity.this.applyPppoeConfig();
                        } else if (errorCode == -1) {
                            dialog.show();
                        } else {
                            MainApplication.showCustomDialog(RouterNetSettingsTypeActivity.this.activity, errorCode);
                            ToastUtil.showToast(CommonUtils.getErrorMessage(errorCode));
                        }
                    }
                });
            }
        };
        dialog.setConfirmAction(runnable);
        SingleThreadPool.getExecutor().execute(runnable);
    }

    /**
     * Returns currentType's ordinal under "protocol" with result code -1, which is
     * Activity.RESULT_OK. The opener can map it back through WanType.values(), the same way
     * onSetupData reads its own "protocol" extra.
     */
    private void setResultAndFinish() {
        Intent intent = new Intent();
        intent.putExtra("protocol", this.currentType.ordinal());
        this.setResult(-1, intent);
        this.finish();
    }

    /**
     * DHCP needs no input fields: one request switches the selected WAN to DHCP, and success goes
     * straight to onSaveSuccess.
     */
    private void saveDhcp() {
        final ProcessDialog progress = ViewUtils.showLoadingDialog(this.activity, CommonUtils.getStringSafe(R.string.wan_settings_dhcp_doing));
        final SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(this.activity);
        Runnable runnable = new Runnable(){

            @Override
            public void run() {
                RouterNetSettingsTypeActivity.this.activity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        progress.show();
                    }
                });
                final int errorCode = RouterSettingsApi.setWanTypeDhcpWithWds(RouterNetSettingsTypeActivity.this.wanIndex == 1, RouterNetSettingsTypeActivity.this.meshSupported);
                RouterNetSettingsTypeActivity.this.activity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        progress.dismiss();
                        if (errorCode == 0) {
                            RouterNetSettingsTypeActivity.this.onSaveSuccess();
                        } else if (errorCode == -1) {
                            dialog.show();
                        } else {
                            MainApplication.showCustomDialog(RouterNetSettingsTypeActivity.this.activity, errorCode);
                            ToastUtil.showToast(CommonUtils.getErrorMessage(errorCode));
                        }
                    }
                });
            }
        };
        dialog.setConfirmAction(runnable);
        SingleThreadPool.getExecutor().execute(runnable);
    }

    /**
     * The request runs in ConnectTask rather than an anonymous Runnable because a successful save
     * continues into checkSimStatus with the same progress dialog. The task is also the dialog's
     * confirm action, so a retry reruns the whole MONET save.
     */
    private void saveMonet() {
        ProcessDialog progress = ViewUtils.showLoadingDialog(this.activity, CommonUtils.getStringSafe(R.string.wan_settings_monet_doing));
        SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(this.activity);
        ConnectTask connectTask = new ConnectTask(progress, dialog);
        dialog.setConfirmAction(connectTask);
        SingleThreadPool.getExecutor().execute(connectTask);
    }

    /**
     * Entry point for a wired relay save. It installs a titled loading dialog, sets system mode 1,
     * and on success resets wdsRetryCount and starts the message-0 polling of
     * checkWiredExtenderStatus. On success the loading dialog stays up for the whole polling loop
     * and is closed by its outcome.
     */
    private void saveWiredRelay() {
        this.loadingDialog = ViewUtils.showLoadingDialog(this.activity, CommonUtils.getStringSafe(R.string.wan_settings_relay_doing));
        SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(this.activity);
        Runnable runnable = new Runnable(){

            @Override
            public void run() {
                RouterNetSettingsTypeActivity.this.showLoading();
                final int errorCode = RouterSettingsApi.setSysMode(1);
                RouterNetSettingsTypeActivity.this.activity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        if (errorCode == 0) {
                            RouterNetSettingsTypeActivity.this.wdsRetryCount = 0;
                            RouterNetSettingsTypeActivity.this.retryHandler.sendMessage(RouterNetSettingsTypeActivity.this.retryHandler.obtainMessage(0));
                        } else if (errorCode == -1) {
                            RouterNetSettingsTypeActivity.this.dismissLoading();
                            dialog.show();
                        } else {
                            RouterNetSettingsTypeActivity.this.dismissLoading();
                            MainApplication.showCustomDialog(RouterNetSettingsTypeActivity.this.activity, errorCode);
                            ToastUtil.showToast(CommonUtils.getErrorMessage(errorCode));
                        }
                    }
                });
            }
        };
        dialog.setConfirmAction(runnable);
        SingleThreadPool.getExecutor().execute(runnable);
    }

    /**
     * Turns WDS on for exactly the bands in wdsStatusFlags. Success continues with
     * saveWdsRelay(true), which is what starts the relay link polling. It must run after
     * startWdsRelay has built the mask.
     */
    private void applyRelayConfig() {
        SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(this.activity);
        Runnable runnable = new Runnable(){

            @Override
            public void run() {
                RouterNetSettingsTypeActivity.this.showLoading();
                final int errorCode = RouterSettingsApi.setWlanWdsEnable(RouterNetSettingsTypeActivity.this.wanIndexRelay, true, RouterNetSettingsTypeActivity.this.wdsStatusFlags);
                RouterNetSettingsTypeActivity.this.activity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        if (errorCode == 0) {
                            RouterNetSettingsTypeActivity.this.saveWdsRelay(true);
                        } else if (errorCode == -1) {
                            RouterNetSettingsTypeActivity.this.dismissLoading();
                            dialog.show();
                        } else {
                            RouterNetSettingsTypeActivity.this.dismissLoading();
                            MainApplication.showCustomDialog(RouterNetSettingsTypeActivity.this.activity, errorCode);
                            ToastUtil.showToast(CommonUtils.getErrorMessage(errorCode));
                        }
                    }
                });
            }
        };
        dialog.setConfirmAction(runnable);
        SingleThreadPool.getExecutor().execute(runnable);
    }

    /**
     * Last step of the WDS relay chain. It prepares a Wi-Fi profile for the network stored by
     * loadWirelessConfig and hands it to SettingReconnectActivity with reconnect_type 9, the
     * stored BSSID and the new LAN IP. An empty password is passed as null when the configuration
     * is built.
     */
    private void startReconnect() {
        String wifiSSID = MainApplication.guidanceEntity.enableBS ? MainApplication.guidanceEntity.wifiBSSSID : MainApplication.guidanceEntity.wifi2GSSID;
        String wifiPwd = MainApplication.guidanceEntity.enableBS ? MainApplication.guidanceEntity.wifiBSPWD : MainApplication.guidanceEntity.wifi2GPWD;
        Intent intent = new Intent(this, SettingReconnectActivity.class);
        intent.putExtra("reconnect_type", 9);
        intent.putExtra("need_reconnect", false);
        intent.putExtra("bssid", this.bssid);
        intent.putExtra("ssid", wifiSSID);
        intent.putExtra("passwd", wifiPwd);
        WifiManager wifiManager = (WifiManager)MainApplication.getAppContext().getApplicationContext().getSystemService("wifi");
        String configPwd = TextUtils.isEmpty(wifiPwd) ? null : wifiPwd;
        WifiConfiguration tempConfig = AppUtil.createWifiConfiguration(wifiSSID, configPwd, true);
        WifiConfiguration existingConfig = AppUtil.findConfiguredNetwork(wifiManager, wifiSSID, false);
        // A saved network with the same SSID is disabled and removed first, so addNetwork
        // registers the new credentials instead of keeping the old profile.
        if (existingConfig != null) {
            wifiManager.disableNetwork(existingConfig.networkId);
            wifiManager.removeNetwork(existingConfig.networkId);
        }
        int netID = wifiManager.addNetwork(tempConfig);
        // WifiManager.addNetwork returns -1 on failure. In that case the profile is rebuilt with
        // the last argument false and added once more. The resulting id, which may still be -1, is
        // forwarded as "wifimanager_netid".
        if (netID == -1) {
            netID = wifiManager.addNetwork(AppUtil.createWifiConfiguration(wifiSSID, configPwd, false));
        }
        intent.putExtra("wifimanager_netid", netID);
        intent.putExtra("lan_ip", AppUtil.intToIp(this.lanIp));
        this.startActivity(intent);
    }

    private void handleExtenderIp() {
        this.dismissLoading();
        String extenderIp = this.routerComm.getSlpStringValue("wired_extender", "status", "ip").getStringValue();
        if (!TextUtils.isEmpty(extenderIp) && !extenderIp.equals("0.0.0.0")) {
            this.routerComm.setSlpRouterIP(extenderIp);
        }
        this.onSaveSuccess();
    }

    /**
     * Safe to call from executor threads because it posts to the UI thread. It reuses
     * loadingDialog when one is installed, creates an untitled ProcessDialog only when the field
     * is null, and skips show() when the dialog is already visible, so repeated calls during
     * polling do not stack dialogs.
     */
    final void showLoading() {
        this.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                if (RouterNetSettingsTypeActivity.this.loadingDialog == null) {
                    RouterNetSettingsTypeActivity.this.loadingDialog = ProcessDialog.create(RouterNetSettingsTypeActivity.this);
                }
                if (!RouterNetSettingsTypeActivity.this.loadingDialog.isShowing()) {
                    RouterNetSettingsTypeActivity.this.loadingDialog.show();
                }
            }
        });
    }

    /**
     * Built once on first use and reused afterwards. It has a single middle button, and pressing
     * OK dismisses the dialog and closes the activity, so a PPPoE save blocked by an enabled
     * bridge is dropped rather than retried.
     */
    private void showBridgeWarning() {
        if (this.bridgeWarningDialog == null) {
            this.bridgeWarningDialog = new WarningDialog(this);
            this.bridgeWarningDialog.setButtonMode(1);
            this.bridgeWarningDialog.setContentGravity(17);
            this.bridgeWarningDialog.setTitleText(R.string.setting_wan_pppoe_warning_bridge);
            this.bridgeWarningDialog.getMiddleButton().setText(R.string.common_ok);
            this.bridgeWarningDialog.getMiddleButton().setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    RouterNetSettingsTypeActivity.this.bridgeWarningDialog.dismiss();
                    RouterNetSettingsTypeActivity.this.finish();
                }
            });
        }
        this.bridgeWarningDialog.show();
    }

    /**
     * Shown only when switching directly between the two relay modes. WDS from wired gets the
     * wired-to-WDS text, and every other case (in practice wired from WDS) gets the other string.
     * Only the right button continues to checkConflictAndSave; the left button just closes the
     * dialog.
     */
    private void showSwitchWarning() {
        int warningId = this.currentType == RouterNetSettingsActivity.WanType.WDS_RELAY && this.originType == RouterNetSettingsActivity.WanType.WIRED_RELAY ? R.string.setting_wan_wired_switch_wds_warning : R.string.setting_wan_wds_switch_wired_warning;
        final WarningDialog dialog = new WarningDialog(this);
        dialog.setTitleText(warningId);
        dialog.getLeftButton().setText(R.string.common_cancel);
        dialog.getRightButton().setText(R.string.common_ok);
        dialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener(){

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (v.getId() == dialog.getRightButton().getId()) {
                    RouterNetSettingsTypeActivity.this.checkConflictAndSave();
                }
            }
        });
        dialog.show();
    }

    /**
     * Common success path. A screen that opened in WDS relay first clears that setup through
     * saveWdsRelay(false), whose success then shows the result dialog. Every other origin shows
     * the result dialog at once.
     */
    private void onSaveSuccess() {
        if (this.originType == RouterNetSettingsActivity.WanType.WDS_RELAY) {
            this.saveWdsRelay(false);
        } else {
            this.showSaveResultDialog();
        }
    }

    /**
     * Shows the success dialog for 3000 ms and then either restarts the app through
     * AppUtil.restartInitAppType10 or returns the chosen protocol to the caller. It posts itself
     * to the UI thread so executor callbacks can call it.
     */
    final void showSaveResultDialog() {
        this.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                RightResultDialog dialog = new RightResultDialog(RouterNetSettingsTypeActivity.this.context);
                dialog.getResultText().setText(R.string.action_result_right);
                dialog.showThenRun(3000, new Runnable(){

                    @Override
                    public void run() {
                        LogUtil.verbose("showSaveWanTypeResultDialog, mCurrentType: " + String.valueOf(RouterNetSettingsTypeActivity.this.currentType) + ", mOriginType: " + String.valueOf(RouterNetSettingsTypeActivity.this.originType));
                        // Switching into or out of a relay mode restarts the app
                        if (RouterNetSettingsTypeActivity.this.currentType == RouterNetSettingsActivity.WanType.WIRED_RELAY && RouterNetSettingsTypeActivity.this.originType != RouterNetSettingsActivity.WanType.WIRED_RELAY || RouterNetSettingsTypeActivity.this.currentType != RouterNetSettingsActivity.WanType.WIRED_RELAY && RouterNetSettingsTypeActivity.this.originType == RouterNetSettingsActivity.WanType.WIRED_RELAY || RouterNetSettingsTypeActivity.this.currentType == RouterNetSettingsActivity.WanType.WDS_RELAY && RouterNetSettingsTypeActivity.this.originType != RouterNetSettingsActivity.WanType.WDS_RELAY || RouterNetSettingsTypeActivity.this.currentType != RouterNetSettingsActivity.WanType.WDS_RELAY && RouterNetSettingsTypeActivity.this.originType == RouterNetSettingsActivity.WanType.WDS_RELAY) {
                            AppUtil.restartInitAppType10(RouterNetSettingsTypeActivity.this);
                        } else {
                            RouterNetSettingsTypeActivity.this.setResultAndFinish();
                            RouterNetSettingsTypeActivity.this.finish();
                        }
                    }
                });
            }
        });
    }

    /**
     * Besides returning the label text, it attaches the validator that matches the input's view
     * id, so it must run before any validation of that input. An unknown id gets neither a label
     * string nor a validator and returns null.
     */
    private String getFieldHint(TPCommonEditTextCombine input) {
        int resId;
        if (input.getId() == R.id.cet_ppoe_account) {
            resId = R.string.ppoe_account;
            input.setValidator(this.pppoeAccountValidator);
        } else if (input.getId() == R.id.cet_ppoe_pwd) {
            resId = R.string.ppoe_password;
            input.setValidator(this.pppoePasswordValidator);
        } else if (input.getId() == R.id.cet_static_ip) {
            resId = R.string.setting_wan_static_addr;
            input.setValidator(this.ipValidator);
        } else if (input.getId() == R.id.cet_static_mask) {
            resId = R.string.setting_wan_static_mask;
            input.setValidator(this.netmaskValidator);
        } else if (input.getId() == R.id.cet_static_gate) {
            resId = R.string.setting_wan_static_gate;
            input.setValidator(this.gatewayValidator);
        } else if (input.getId() == R.id.cet_static_dns_first) {
            resId = R.string.setting_wan_static_dns_first;
            input.setValidator(this.primaryDnsValidator);
        } else if (input.getId() == R.id.cet_static_dns_sec) {
            resId = R.string.setting_wan_static_dns_second;
            input.setValidator(this.secondaryDnsValidator);
        } else {
            return null;
        }
        return this.getString(resId);
    }

    /**
     * The five arguments are addresses already converted by AppUtil.ipToInt. They are captured as
     * finals, so a retry from the -1 dialog resends the same values even if the fields have been
     * edited since.
     */
    private void saveStatic(final int ip, final int mask, final int gateway, final int primary, final int secondary) {
        final ProcessDialog progress = ViewUtils.showLoadingDialog(this.activity, CommonUtils.getStringSafe(R.string.wan_settings_static_doing));
        final SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(this.activity);
        Runnable runnable = new Runnable(){

            @Override
            public void run() {
                RouterNetSettingsTypeActivity.this.activity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        progress.show();
                    }
                });
                final int errorCode = RouterSettingsApi.setStaticWanConfigWithWds(ip, mask, gateway, primary, secondary, RouterNetSettingsTypeActivity.this.wanIndex == 1, RouterNetSettingsTypeActivity.this.meshSupported);
                RouterNetSettingsTypeActivity.this.activity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        progress.dismiss();
                        if (errorCode == 0) {
                            RouterNetSettingsTypeActivity.this.onSaveSuccess();
                        } else if (errorCode == -1) {
                            dialog.show();
                        } else {
                            MainApplication.showCustomDialog(RouterNetSettingsTypeActivity.this.activity, errorCode);
                            ToastUtil.showToast(CommonUtils.getErrorMessage(errorCode));
                        }
                    }
                });
            }
        };
        dialog.setConfirmAction(runnable);
        SingleThreadPool.getExecutor().execute(runnable);
    }

    /**
     * Applies the shared look to each input: the label (and, through getFieldHint, the validator),
     * text colours, a 0.5 dp divider indented 16 dp, and a label width of 98 dp for the PPPoE
     * inputs or 136 dp for the static ones. The registered state-2 callback shows the validator's
     * message as the field error.
     */
    private void setupCombineStyle(TPCommonEditTextCombine ... inputs) {
        for (final TPCommonEditTextCombine input : inputs) {
            input.setTitleInput(this.getFieldHint(input), true, 0);
            input.getLeftHintTv().setTextColor(ContextCompat.getColor(this.context, R.color.black_80));
            input.getClearEditText().setTextColor(ContextCompat.getColor(this.context, R.color.black_60));
            LinearLayout.LayoutParams dividerParam = new LinearLayout.LayoutParams(input.getUnderLine().getLayoutParams());
            dividerParam.height = AppUtil.dpToPx(0.5f);
            dividerParam.leftMargin = AppUtil.dpToPx(16.0f);
            dividerParam.rightMargin = 0;
            input.getUnderLine().setLayoutParams(dividerParam);
            input.getUnderLine().setBackgroundColor(ContextCompat.getColor(this.context, R.color.color_divider));
            if (input.getId() == R.id.cet_ppoe_account || input.getId() == R.id.cet_ppoe_pwd) {
                input.getLeftHintTv().getLayoutParams().width = ViewUtils.dpToPx(this.context, 98.0f);
            } else {
                input.getLeftHintTv().getLayoutParams().width = ViewUtils.dpToPx(this.context, 136.0f);
            }
            input.addState(new TPCommonEditTextCombine.StateCallback(){

                @Override
                public void apply(Validator.ValidationResult result) {
                    input.showError(result.message, R.color.white);
                }
            }, 2);
        }
    }

    /**
     * Returns true when the field has an error, meaning the validator returned a result with a
     * negative code; a null result counts as valid. Callers chain it with ||, so for example an
     * invalid IP stops the chain before the mask, gateway and DNS fields are checked.
     */
    private boolean validateField(Validator validator, TPCommonEditTextCombine input) {
        Validator.ValidationResult result = validator.validate(input.getClearEditText(), input.getText());
        if (result != null && result.code < 0) {
            return true;
        }
        return false;
    }

    /**
     * Password version of setupCombineStyle: same colours, divider and 98 dp label width, plus a
     * show-password icon and password text mode. It sets pppoePasswordValidator itself because
     * this input is not passed through getFieldHint.
     */
    private void setupPasswordField(final TPCommonEditTextCombine field) {
        field.setTitleInput(this.getString(R.string.ppoe_password), true, R.drawable.device_add_password_show_off);
        field.setPasswordText(null, 0);
        field.getLeftHintTv().setTextColor(ContextCompat.getColor(this.context, R.color.black_80));
        field.getClearEditText().setTextColor(ContextCompat.getColor(this.context, R.color.black_60));
        LinearLayout.LayoutParams dividerParam = new LinearLayout.LayoutParams(field.getUnderLine().getLayoutParams());
        dividerParam.height = AppUtil.dpToPx(0.5f);
        dividerParam.leftMargin = AppUtil.dpToPx(16.0f);
        dividerParam.rightMargin = 0;
        field.getUnderLine().setLayoutParams(dividerParam);
        field.getUnderLine().setBackgroundColor(ContextCompat.getColor(this.context, R.color.color_divider));
        field.getLeftHintTv().getLayoutParams().width = ViewUtils.dpToPx(this.context, 98.0f);
        field.setValidator(this.pppoePasswordValidator);
        field.addState(new TPCommonEditTextCombine.StateCallback(){

            @Override
            public void apply(Validator.ValidationResult result) {
                field.showError(result.message, R.color.white);
            }
        }, 2);
    }

    /**
     * isSwitch is true when coming from applyRelayConfig, which sets up the relay and then polls
     * it. It is false from onSaveSuccess, when leaving a WDS relay origin, where success goes
     * straight to the result dialog.
     */
    private void saveWdsRelay(boolean isSwitch) {
        final SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(this.activity);
        SaveTask saveTask = new SaveTask(isSwitch, dialog);
        dialog.setConfirmAction(saveTask);
        SingleThreadPool.getExecutor().execute(saveTask);
    }

    /**
     * A named Runnable so the dialog's confirm action can rerun it with the same isSwitch flag. It
     * applies the WDS IP setting immediately. On success it either starts relay link polling with
     * a reset counter or closes the loading dialog and shows the result.
     */
    class SaveTask
    implements Runnable {
        final boolean isSwitch;
        final SingleInstanceDialog dialog;

        SaveTask(boolean isSwitch, SingleInstanceDialog dialog) {
            this.isSwitch = isSwitch;
            this.dialog = dialog;
        }

        @Override
        public void run() {
            RouterNetSettingsTypeActivity.this.showLoading();
            final int errorCode = RouterSettingsApi.setWdsSetIpImmediate(RouterNetSettingsTypeActivity.this.wanIndexRelay, SaveTask.this.isSwitch);
            RouterNetSettingsTypeActivity.this.activity.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    if (errorCode == 0) {
                        if (SaveTask.this.isSwitch) {
                            RouterNetSettingsTypeActivity.this.relayRetryCount = 0;
                            RouterNetSettingsTypeActivity.this.retryHandler.sendMessage(RouterNetSettingsTypeActivity.this.retryHandler.obtainMessage(1));
                        } else {
                            RouterNetSettingsTypeActivity.this.dismissLoading();
                            RouterNetSettingsTypeActivity.this.showSaveResultDialog();
                        }
                    } else if (errorCode == -1) {
                        RouterNetSettingsTypeActivity.this.dismissLoading();
                        SaveTask.this.dialog.show();
                    } else {
                        RouterNetSettingsTypeActivity.this.dismissLoading();
                        MainApplication.showCustomDialog(RouterNetSettingsTypeActivity.this.activity, errorCode);
                        ToastUtil.showToast(CommonUtils.getErrorMessage(errorCode));
                    }
                }
            });
        }
    }

    /**
     * Second half of the MONET save. It queries the 4G module, closes the progress dialog passed
     * in by ConnectTask, and toasts a missing-SIM warning when the query succeeds with sim_status
     * 0. onSaveSuccess runs whatever the query returned, because the mode itself has already been
     * saved.
     */
    final void checkSimStatus(final ProcessDialog progress) {
        Runnable runnable = new Runnable(){

            @Override
            public void run() {
                final int errorCode = RouterSettingsApi.queryLteInfo4g();
                RouterNetSettingsTypeActivity.this.dismissDialog(progress);
                RouterNetSettingsTypeActivity.this.activity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        if (errorCode == 0 && RouterNetSettingsTypeActivity.this.routerComm.getSlpIntValue("lte_manager", "info_4g", "sim_status").getIntValue() == 0) {
                            ToastUtil.showErrorToast(R.string.wan_link_code_no_sim);
                        }
                        RouterNetSettingsTypeActivity.this.onSaveSuccess();
                    }
                });
            }
        };
        SingleThreadPool.getExecutor().execute(runnable);
    }

    /**
     * Wraps the DHCP-leased relay IP in a ResetTask so the -1 dialog's retry reuses the same
     * address.
     */
    private void relayDhcpWithIp(final int relayIp) {
        final SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(this.activity);
        ResetTask resetTask = new ResetTask(relayIp, dialog);
        dialog.setConfirmAction(resetTask);
        SingleThreadPool.getExecutor().execute(resetTask);
    }

    /**
     * Chooses which bands to check for enabled WDS before saving: feature 19 takes priority and
     * checks 2g and 5g; feature 20 alone checks 2g, 5g_1 and 5g_4; neither checks only 2g. For
     * example a router with both 19 and 20 gets flag 2 and the 2g/5g check.
     */
    private void checkWdsMode() {
        boolean isWdsBand2g5g = this.routerComm.isFeatureSupported(19);
        boolean isWdsTripleBand = this.routerComm.isFeatureSupported(20);
        int flag;
        if (isWdsBand2g5g) {
            flag = 2;
        } else if (isWdsTripleBand) {
            flag = 3;
        } else {
            flag = 1;
        }
        switch (flag) {
            case 1: {
                this.checkWdsDualBand();
                break;
            }
            case 2: {
                this.checkWdsBand2g5g();
                break;
            }
            default: {
                this.checkWdsTripleBand();
            }
        }
    }

    /**
     * Reads the 2g and 5g WDS enable values. If either is 1 and the router is not meshSupported,
     * the save stops with an error toast; otherwise it continues to validateStaticAndSave. A value
     * counts as enabled only when its read reports an error code of 0 or more, so a missing key is
     * treated as off.
     */
    private void checkWdsBand2g5g() {
        SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(this.activity);
        final ProcessDialog progress = ViewUtils.showLoadingDialog(this.activity, null);
        Runnable runnable = new Runnable(){

            @Override
            public void run() {
                RouterNetSettingsTypeActivity.this.activity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        progress.show();
                    }
                });
                final int errorCode = RouterSettingsApi.queryWlanWds2g5g();
                RouterNetSettingsTypeActivity.this.activity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        progress.dismiss();
                        String msg = null;
                        if (errorCode == 0) {
                            boolean isOpen2gWds = RouterNetSettingsTypeActivity.this.routerComm.getSlpIntValue("wireless", "wlan_wds_2g", "enable").getErrorCode() >= 0 && RouterNetSettingsTypeActivity.this.routerComm.getSlpIntValue("wireless", "wlan_wds_2g", "enable").getIntValue() == 1;
                            boolean isOpen5gWds = RouterNetSettingsTypeActivity.this.routerComm.getSlpIntValue("wireless", "wlan_wds_5g", "enable").getErrorCode() >= 0 && RouterNetSettingsTypeActivity.this.routerComm.getSlpIntValue("wireless", "wlan_wds_5g", "enable").getIntValue() == 1;
                            // meshSupported overrides the WDS check: such a router always
                            // continues to the save, whether or not WDS is enabled.
                            if (!(isOpen2gWds || isOpen5gWds) || RouterNetSettingsTypeActivity.this.meshSupported) {
                                RouterNetSettingsTypeActivity.this.validateStaticAndSave();
                                return;
                            }
                            msg = CommonUtils.getStringSafe(R.string.wan_settings_wds_open);
                        } else {
                            if (errorCode == -1) {
                                dialog.show();
                                return;
                            }
                            MainApplication.showCustomDialog(RouterNetSettingsTypeActivity.this.activity, errorCode);
                            msg = CommonUtils.getErrorMessage(errorCode);
                        }
                        ToastUtil.showErrorToast(msg);
                    }
                });
            }
        };
        dialog.setConfirmAction(runnable);
        SingleThreadPool.getExecutor().execute(runnable);
    }

    /**
     * Same decision as checkWdsBand2g5g over the 2g, 5g_1 and 5g_4 bands. Any of them enabled
     * blocks the save unless meshSupported; an unreadable value counts as off.
     */
    private void checkWdsTripleBand() {
        SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(this.activity);
        final ProcessDialog progress = ViewUtils.showLoadingDialog(this.activity, null);
        Runnable runnable = new Runnable(){

            @Override
            public void run() {
                RouterNetSettingsTypeActivity.this.activity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        progress.show();
                    }
                });
                final int errorCode = RouterSettingsApi.queryWlanWds2g5g1And5g4();
                RouterNetSettingsTypeActivity.this.activity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        progress.dismiss();
                        String msg = null;
                        if (errorCode == 0) {
                            boolean isOpen2gWds = RouterNetSettingsTypeActivity.this.routerComm.getSlpIntValue("wireless", "wlan_wds_2g", "enable").getErrorCode() >= 0 && RouterNetSettingsTypeActivity.this.routerComm.getSlpIntValue("wireless", "wlan_wds_2g", "enable").getIntValue() == 1;
                            boolean isOpen5g1Wds = RouterNetSettingsTypeActivity.this.routerComm.getSlpIntValue("wireless", "wlan_wds_5g_1", "enable").getErrorCode() >= 0 && RouterNetSettingsTypeActivity.this.routerComm.getSlpIntValue("wireless", "wlan_wds_5g_1", "enable").getIntValue() == 1;
                            boolean isOpen5g4Wds = RouterNetSettingsTypeActivity.this.routerComm.getSlpIntValue("wireless", "wlan_wds_5g_4", "enable").getErrorCode() >= 0 && RouterNetSettingsTypeActivity.this.routerComm.getSlpIntValue("wireless", "wlan_wds_5g_4", "enable").getIntValue() == 1;
                            if (!(isOpen2gWds || isOpen5g1Wds || isOpen5g4Wds) || RouterNetSettingsTypeActivity.this.meshSupported) {
                                RouterNetSettingsTypeActivity.this.validateStaticAndSave();
                                return;
                            }
                            msg = CommonUtils.getStringSafe(R.string.wan_settings_wds_open);
                        } else {
                            if (errorCode == -1) {
                                dialog.show();
                                return;
                            }
                            MainApplication.showCustomDialog(RouterNetSettingsTypeActivity.this.activity, errorCode);
                            msg = CommonUtils.getErrorMessage(errorCode);
                        }
                        ToastUtil.showErrorToast(msg);
                    }
                });
            }
        };
        dialog.setConfirmAction(runnable);
        SingleThreadPool.getExecutor().execute(runnable);
    }

    /**
     * Fallback for routers with neither WDS band feature: only the 2g WDS enable value is checked,
     * with the same meshSupported override and the same error handling as the other band checks.
     */
    private void checkWdsDualBand() {
        SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(this.activity);
        final ProcessDialog progress = ViewUtils.showLoadingDialog(this.activity, null);
        Runnable runnable = new Runnable(){

            @Override
            public void run() {
                RouterNetSettingsTypeActivity.this.activity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        progress.show();
                    }
                });
                final int errorCode = RouterSettingsApi.queryWlanWds2g();
                RouterNetSettingsTypeActivity.this.activity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        progress.dismiss();
                        String msg = null;
                        if (errorCode == 0) {
                            boolean isOpen2gWds = RouterNetSettingsTypeActivity.this.routerComm.getSlpIntValue("wireless", "wlan_wds_2g", "enable").getErrorCode() >= 0 && RouterNetSettingsTypeActivity.this.routerComm.getSlpIntValue("wireless", "wlan_wds_2g", "enable").getIntValue() == 1;
                            if (!isOpen2gWds || RouterNetSettingsTypeActivity.this.meshSupported) {
                                RouterNetSettingsTypeActivity.this.validateStaticAndSave();
                                return;
                            }
                            msg = CommonUtils.getStringSafe(R.string.wan_settings_wds_open);
                        } else {
                            if (errorCode == -1) {
                                dialog.show();
                                return;
                            }
                            MainApplication.showCustomDialog(RouterNetSettingsTypeActivity.this.activity, errorCode);
                            msg = CommonUtils.getErrorMessage(errorCode);
                        }
                        ToastUtil.showErrorToast(msg);
                    }
                });
            }
        };
        dialog.setConfirmAction(runnable);
        SingleThreadPool.getExecutor().execute(runnable);
    }

    /**
     * Posted to the UI thread so executor code can call it. Setting the field to null means the
     * next showLoading creates an untitled dialog, which also drops the titled one installed by
     * startWdsRelay or saveWiredRelay.
     */
    final void dismissLoading() {
        this.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                if (RouterNetSettingsTypeActivity.this.loadingDialog != null) {
                    RouterNetSettingsTypeActivity.this.loadingDialog.dismiss();
                    RouterNetSettingsTypeActivity.this.loadingDialog = null;
                }
            }
        });
    }

    /**
     * Second step of savePppoe: asks the router to connect the selected WAN. Any non-zero code
     * other than -1 shows the custom dialog but still goes on to onSaveSuccess, because the
     * credentials were already written. Only -1 stops here with the retry dialog.
     */
    private void applyPppoeConfig() {
        final ProcessDialog progress = ViewUtils.showLoadingDialog(this.activity, CommonUtils.getStringSafe(R.string.wan_settings_pppoe_doing));
        final SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(this.activity);
        Runnable runnable = new Runnable(){

            @Override
            public void run() {
                RouterNetSettingsTypeActivity.this.activity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        progress.show();
                    }
                });
                final int errorCode = RouterSettingsApi.changeWanStatusConnect(RouterNetSettingsTypeActivity.this.wanIndex == 1);
                RouterNetSettingsTypeActivity.this.activity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        progress.dismiss();
                        // When errorCode is 0 both the inner checks are skipped and the flow falls
                        // through to onSaveSuccess.
                        if (errorCode != 0) {
                            if (errorCode == -1) {
                                dialog.show();
                                return;
                            }
                            MainApplication.showCustomDialog(RouterNetSettingsTypeActivity.this.activity, errorCode);
                        }
                        RouterNetSettingsTypeActivity.this.onSaveSuccess();
                    }
                });
            }
        };
        dialog.setConfirmAction(runnable);
        SingleThreadPool.getExecutor().execute(runnable);
    }

    /**
     * Used instead of savePppoe when the current PPPoE link status is 1 or 3. It sends a
     * disconnect for the selected WAN and treats success as a completed save. Failures other than
     * -1 show a fixed PPPoE-failure toast instead of the error-code message.
     */
    private void savePppoeDial() {
        final ProcessDialog progress = ViewUtils.showLoadingDialog(this.activity, CommonUtils.getStringSafe(R.string.wan_settings_pppoe_doing));
        final SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(this.activity);
        Runnable runnable = new Runnable(){

            @Override
            public void run() {
                RouterNetSettingsTypeActivity.this.activity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        progress.show();
                    }
                });
                final int errorCode = RouterSettingsApi.changeWanStatusDisconnect(RouterNetSettingsTypeActivity.this.wanIndex == 1);
                RouterNetSettingsTypeActivity.this.activity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        progress.dismiss();
                        if (errorCode == 0) {
                            RouterNetSettingsTypeActivity.this.onSaveSuccess();
                        } else if (errorCode == -1) {
                            dialog.show();
                        } else {
                            MainApplication.showCustomDialog(RouterNetSettingsTypeActivity.this.activity, errorCode);
                            ToastUtil.showToast(R.string.wan_settings_pppoe_did_fail);
                        }
                    }
                });
            }
        };
        dialog.setConfirmAction(runnable);
        SingleThreadPool.getExecutor().execute(runnable);
    }

    /**
     * Runs the MONET mode change for the selected WAN. On success it stays on the executor thread
     * and calls checkSimStatus, which queues its own runnable on the executor and dismisses this
     * task's progress dialog there. Failures dismiss the progress dialog on the UI thread and show
     * the retry dialog or the error.
     */
    class ConnectTask
    implements Runnable {
        final ProcessDialog progress;
        final SingleInstanceDialog dialog;

        ConnectTask(ProcessDialog progress, SingleInstanceDialog dialog) {
            this.progress = progress;
            this.dialog = dialog;
        }

        @Override
        public void run() {
            RouterNetSettingsTypeActivity.this.activity.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    ConnectTask.this.progress.show();
                }
            });
            final int errorCode = RouterSettingsApi.setWanTypeThreeWithWds(RouterNetSettingsTypeActivity.this.wanIndex == 1, RouterNetSettingsTypeActivity.this.meshSupported);
            if (errorCode == 0) {
                RouterNetSettingsTypeActivity.this.checkSimStatus(this.progress);
            } else {
                RouterNetSettingsTypeActivity.this.activity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        ConnectTask.this.progress.dismiss();
                        if (errorCode == -1) {
                            ConnectTask.this.dialog.show();
                        } else {
                            MainApplication.showCustomDialog(RouterNetSettingsTypeActivity.this.activity, errorCode);
                            ToastUtil.showToast(CommonUtils.getErrorMessage(errorCode));
                        }
                    }
                });
            }
        }
    }

    /**
     * Applies the relay IP found by checkWdsDhcpStatus through setLanIpWithSysMode. On success it
     * reads the router's LAN IP into lanIp for startReconnect and continues to loadWirelessConfig.
     * The loading dialog stays up on success and is closed only on failure.
     */
    class ResetTask
    implements Runnable {
        final int relayIp;
        final SingleInstanceDialog dialog;

        ResetTask(int relayIp, SingleInstanceDialog dialog) {
            this.relayIp = relayIp;
            this.dialog = dialog;
        }

        @Override
        public void run() {
            RouterNetSettingsTypeActivity.this.showLoading();
            // relayIp is the lease address found by checkWdsDhcpStatus.
            final int errorCode = RouterSettingsApi.setLanIpWithSysMode(this.relayIp);
            RouterNetSettingsTypeActivity.this.activity.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    if (errorCode == 0) {
                        RouterNetSettingsTypeActivity.this.lanIp = RouterNetSettingsTypeActivity.this.routerComm.getSlpIntValue("network", "lan", "ip").getIntValue();
                        RouterNetSettingsTypeActivity.this.loadWirelessConfig();
                    } else if (errorCode == -1) {
                        RouterNetSettingsTypeActivity.this.dismissLoading();
                        ResetTask.this.dialog.show();
                    } else {
                        RouterNetSettingsTypeActivity.this.dismissLoading();
                        MainApplication.showCustomDialog(RouterNetSettingsTypeActivity.this.activity, errorCode);
                        ToastUtil.showToast(CommonUtils.getErrorMessage(errorCode));
                    }
                }
            });
        }
    }

    /**
     * Fifth step of the WDS relay chain, after loadWirelessConfig. It tells the router to finish
     * WDS and apply the LAN configuration, and success moves on to startReconnect. The loading
     * dialog is left up on that path.
     */
    private void checkWifiBridge() {
        SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(this.activity);
        Runnable runnable = new Runnable(){

            @Override
            public void run() {
                RouterNetSettingsTypeActivity.this.showLoading();
                final int errorCode = RouterSettingsApi.finishWdsAndApplyLanConfig();
                RouterNetSettingsTypeActivity.this.activity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        if (errorCode == 0) {
                            RouterNetSettingsTypeActivity.this.startReconnect();
                        } else if (errorCode == -1) {
                            RouterNetSettingsTypeActivity.this.dismissLoading();
                            dialog.show();
                        } else {
                            RouterNetSettingsTypeActivity.this.dismissLoading();
                            MainApplication.showCustomDialog(RouterNetSettingsTypeActivity.this.activity, errorCode);
                            ToastUtil.showToast(CommonUtils.getErrorMessage(errorCode));
                        }
                    }
                });
            }
        };
        dialog.setConfirmAction(runnable);
        SingleThreadPool.getExecutor().execute(runnable);
    }

    /**
     * Binds every view used later. The PPPoE password input is left out of setupCombineStyle
     * because setupPasswordField gives it the password styling and its validator.
     */
    @Override
    protected void onContentViewReady(View contentView) {
        this.wanTypeGroup = (RadioGroup)this.findViewById(R.id.rg_cloud_wan_settings_type);
        this.pppoeLayout = this.findViewById(R.id.layout_ppoe);
        this.pppoeAccountInput = (TPCommonEditTextCombine)this.findViewById(R.id.cet_ppoe_account);
        this.pppoePasswordInput = (TPCommonEditTextCombine)this.findViewById(R.id.cet_ppoe_pwd);
        this.staticLayout = this.findViewById(R.id.layout_static);
        this.staticIpInput = (TPCommonEditTextCombine)this.findViewById(R.id.cet_static_ip);
        this.staticMaskInput = (TPCommonEditTextCombine)this.findViewById(R.id.cet_static_mask);
        this.staticGatewayInput = (TPCommonEditTextCombine)this.findViewById(R.id.cet_static_gate);
        this.staticPrimaryDnsInput = (TPCommonEditTextCombine)this.findViewById(R.id.cet_static_dns_first);
        this.staticSecondaryDnsInput = (TPCommonEditTextCombine)this.findViewById(R.id.cet_static_dns_sec);
        this.setupCombineStyle(this.pppoeAccountInput, this.staticIpInput, this.staticMaskInput, this.staticGatewayInput, this.staticPrimaryDnsInput, this.staticSecondaryDnsInput);
        this.setupPasswordField(this.pppoePasswordInput);
        this.relayTipView = (TextView)this.findViewById(R.id.tv_relay_tip);
    }

    /**
     * Loads the protocol settings and both WANs' status in one request, with the flag set when
     * wanIndex is 1. Success stores them and refills both field groups, overriding any
     * intent-supplied PPPoE values. Every non-zero code, -1 included, shows the custom dialog and
     * leaves the fields as they were.
     */
    @Override
    protected void onSetupFinished() {
        SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(this.activity);
        Runnable runnable = new Runnable(){

            @Override
            public void run() {
                final int errorCode = RouterSettingsApi.queryProtocolWanStatusByFlag(RouterNetSettingsTypeActivity.this.wanIndex == 1);
                RouterNetSettingsTypeActivity.this.activity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        if (errorCode == 0) {
                            RouterNetSettingsTypeActivity.this.routerProtocol = RouterSettingsApi.getProtocolConfig();
                            RouterNetSettingsTypeActivity.this.wanStatus = RouterSettingsApi.getWanStatus();
                            RouterNetSettingsTypeActivity.this.wanStatus2 = RouterSettingsApi.getWanStatus2();
                            RouterNetSettingsTypeActivity.this.fillStaticFields();
                            RouterNetSettingsTypeActivity.this.fillPppoeFields();
                        } else {
                            MainApplication.showCustomDialog(RouterNetSettingsTypeActivity.this.activity, errorCode);
                        }
                    }
                });
            }
        };
        dialog.setConfirmAction(runnable);
        SingleThreadPool.getExecutor().execute(runnable);
    }

    /**
     * Supplies this screen's layout to the base class, which must happen before onContentViewReady
     * looks up its views.
     */
    @Override
    protected void onSetupContent() {
        this.inflateContent(R.layout.activity_cloud_wan_settings_type);
    }

    /**
     * The "protocol" extra is an index into WanType.values(). originType copies it so later steps
     * can tell whether the mode changed. The SSID and BSSID are captured under location permission
     * only when meshSupported is already true, and only when the active network's type is 1, which
     * is ConnectivityManager.TYPE_WIFI.
     */
    @Override
    protected void onSetupData() {
        super.onSetupData();
        this.currentType = RouterNetSettingsActivity.WanType.values()[this.getIntent().getIntExtra("protocol", -1)];
        this.originType = this.currentType;
        this.wanIndex = this.getIntent().getIntExtra("wanIndex", 0);
        this.getIntent().getIntExtra("sysMode", 0);
        this.hasCustomPort = this.getIntent().getBooleanExtra("hasCustomPort", false);
        this.wanPortDetect = this.getIntent().getBooleanExtra("wanPortDetect", false);
        this.wanIndexRelay = AppUtil.getWifiSupportType();
        if (this.meshSupported) {
            this.runWithLocationPermission(new Clearable(){

                @Override
                public void clear() {
                    WifiManager wifiManager = (WifiManager)RouterNetSettingsTypeActivity.this.getApplicationContext().getSystemService("wifi");
                    NetworkInfo mWiFiNetworkInfo = ((ConnectivityManager)RouterNetSettingsTypeActivity.this.getSystemService("connectivity")).getActiveNetworkInfo();
                    if (mWiFiNetworkInfo == null || mWiFiNetworkInfo.getType() != 1) {
                        return;
                    }
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    RouterNetSettingsTypeActivity.this.connectedSsid = wifiInfo.getSSID();
                    RouterNetSettingsTypeActivity.this.bssid = wifiInfo.getBSSID();
                }
            });
        }
    }

    /**
     * Request code 103 is used by all three TPRctFeatureConflictTipActivity launches from the save
     * button. Only result code 1 continues to checkConflictAndSave; any other result leaves the
     * screen unchanged so the user can pick again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.verbose("onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode);
        if (requestCode == 103 && resultCode == 1) {
            this.checkConflictAndSave();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Removes queued retry messages and pending delayed rechecks so no polling starts after
     * destruction. A check already queued on the executor can still finish and post to the UI
     * thread.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.retryHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The radio listener first hides the tip and both input layouts, then shows only what the
     * checked mode needs and records it in currentType. The PPPoE and static branches also refill
     * their fields from routerProtocol, so switching away and back restores the router's values.
     */
    @Override
    protected void onSetupEvents() {
        this.wanTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RouterNetSettingsTypeActivity.this.relayTipView.setVisibility(View.GONE);
                RouterNetSettingsTypeActivity.this.pppoeLayout.setVisibility(View.GONE);
                RouterNetSettingsTypeActivity.this.staticLayout.setVisibility(View.GONE);
                switch (checkedId) {
                    case R.id.btn_cloud_wan_settings_type_pppoe: {
                        RouterNetSettingsTypeActivity.this.currentType = RouterNetSettingsActivity.WanType.PPPOE;
                        RouterNetSettingsTypeActivity.this.pppoeLayout.setVisibility(View.VISIBLE);
                        RouterNetSettingsTypeActivity.this.fillPppoeFields();
                        break;
                    }
                    case R.id.btn_cloud_wan_settings_type_dhcp: {
                        RouterNetSettingsTypeActivity.this.currentType = RouterNetSettingsActivity.WanType.DHCP;
                        break;
                    }
                    case R.id.btn_cloud_wan_settings_type_static: {
                        RouterNetSettingsTypeActivity.this.currentType = RouterNetSettingsActivity.WanType.STATIC;
                        RouterNetSettingsTypeActivity.this.staticLayout.setVisibility(View.VISIBLE);
                        RouterNetSettingsTypeActivity.this.fillStaticFields();
                        break;
                    }
                    case R.id.btn_cloud_wan_settings_type_lte: {
                        RouterNetSettingsTypeActivity.this.currentType = RouterNetSettingsActivity.WanType.MONET;
                        break;
                    }
                    case R.id.btn_cloud_wan_settings_type_wired_relay: {
                        RouterNetSettingsTypeActivity.this.currentType = RouterNetSettingsActivity.WanType.WIRED_RELAY;
                        RouterNetSettingsTypeActivity.this.relayTipView.setText(R.string.wan_settings_type_wired_relay_tip);
                        RouterNetSettingsTypeActivity.this.relayTipView.setVisibility(View.VISIBLE);
                        break;
                    }
                    case R.id.btn_cloud_wan_settings_type_wds_relay: {
                        RouterNetSettingsTypeActivity.this.currentType = RouterNetSettingsActivity.WanType.WDS_RELAY;
                        RouterNetSettingsTypeActivity.this.relayTipView.setVisibility(View.VISIBLE);
                        // The mesh variant of the WDS tip needs both features 36 and 60. Otherwise
                        // only the plain tip text is set.
                        if (RouterNetSettingsTypeActivity.this.routerComm.isFeatureSupported(36) && RouterNetSettingsTypeActivity.this.routerComm.isFeatureSupported(60)) {
                            // The trailing space is replaced by a clickable help icon
                            String tip = RouterNetSettingsTypeActivity.this.getString(R.string.wan_settings_type_wds_relay_tip) + "\n" + RouterNetSettingsTypeActivity.this.getString(R.string.wan_settings_type_wds_relay_tip_mesh) + " ";
                            Drawable drawable = ContextCompat.getDrawable(RouterNetSettingsTypeActivity.this, R.drawable.jsxsrc_res_image_help);
                            drawable.setBounds(0, 0, AppUtil.dpToPx(12.0f), AppUtil.dpToPx(12.0f));
                            SpannableString span = new SpannableString(tip);
                            span.setSpan(new ImageSpan(drawable), tip.length() - 1, tip.length(), 17);
                            span.setSpan(new ClickableSpan(){

                                @Override
                                public void onClick(View widget) {
                                    RouterNetSettingsTypeActivity.this.startActivity(new Intent(RouterNetSettingsTypeActivity.this, TPRctFeatureConflictTipActivity.class).putExtra("type", 1));
                                }
                            }, tip.length() - 1, tip.length(), 17);
                            // LinkMovementMethod is required for the ClickableSpan to receive
                            // taps. Without it the help icon would be displayed but would not open
                            // the feature conflict screen.
                            RouterNetSettingsTypeActivity.this.relayTipView.setMovementMethod(LinkMovementMethod.getInstance());
                            RouterNetSettingsTypeActivity.this.relayTipView.setText(span);
                            break;
                        }
                        RouterNetSettingsTypeActivity.this.relayTipView.setText(R.string.wan_settings_type_wds_relay_tip);
                        break;
                    }
                }
            }
        });
        this.getLeftButton().setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                RouterNetSettingsTypeActivity.this.onBackPressed();
            }
        });
        // Save order: validate the visible fields, then route any mode change through a conflict
        // tip or the relay switch warning, and only then call checkConflictAndSave. Tips return
        // through onActivityResult with request 103, so the save continues there instead of here.
        this.getRightButton().setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (RouterNetSettingsTypeActivity.this.currentType == RouterNetSettingsActivity.WanType.PPPOE) {
                    // On a validation error, focus is moved through each input in turn and then
                    // cleared from the last one, before the shared error toast and an early
                    // return.
                    if (RouterNetSettingsTypeActivity.this.validateField(RouterNetSettingsTypeActivity.this.pppoeAccountValidator, RouterNetSettingsTypeActivity.this.pppoeAccountInput) || RouterNetSettingsTypeActivity.this.validateField(RouterNetSettingsTypeActivity.this.pppoePasswordValidator, RouterNetSettingsTypeActivity.this.pppoePasswordInput)) {
                        RouterNetSettingsTypeActivity.this.pppoeAccountInput.getClearEditText().requestFocus();
                        RouterNetSettingsTypeActivity.this.pppoePasswordInput.getClearEditText().requestFocus();
                        RouterNetSettingsTypeActivity.this.pppoePasswordInput.getClearEditText().clearFocus();
                        ToastUtil.showErrorToast(R.string.edit_error_fields_have_error);
                        return;
                    }
                } else if (RouterNetSettingsTypeActivity.this.currentType == RouterNetSettingsActivity.WanType.STATIC) {
                    if (RouterNetSettingsTypeActivity.this.validateField(RouterNetSettingsTypeActivity.this.ipValidator, RouterNetSettingsTypeActivity.this.staticIpInput) || RouterNetSettingsTypeActivity.this.validateField(RouterNetSettingsTypeActivity.this.netmaskValidator, RouterNetSettingsTypeActivity.this.staticMaskInput) || RouterNetSettingsTypeActivity.this.validateField(RouterNetSettingsTypeActivity.this.gatewayValidator, RouterNetSettingsTypeActivity.this.staticGatewayInput) || RouterNetSettingsTypeActivity.this.validateField(RouterNetSettingsTypeActivity.this.primaryDnsValidator, RouterNetSettingsTypeActivity.this.staticPrimaryDnsInput) || RouterNetSettingsTypeActivity.this.validateField(RouterNetSettingsTypeActivity.this.secondaryDnsValidator, RouterNetSettingsTypeActivity.this.staticSecondaryDnsInput)) {
                        RouterNetSettingsTypeActivity.this.staticIpInput.getClearEditText().requestFocus();
                        RouterNetSettingsTypeActivity.this.staticMaskInput.getClearEditText().requestFocus();
                        RouterNetSettingsTypeActivity.this.staticGatewayInput.getClearEditText().requestFocus();
                        RouterNetSettingsTypeActivity.this.staticPrimaryDnsInput.getClearEditText().requestFocus();
                        RouterNetSettingsTypeActivity.this.staticSecondaryDnsInput.getClearEditText().requestFocus();
                        RouterNetSettingsTypeActivity.this.staticSecondaryDnsInput.getClearEditText().clearFocus();
                        ToastUtil.showErrorToast(R.string.edit_error_fields_have_error);
                        return;
                    }
                } else {
                    // Moving from DHCP, PPPoE, static or MONET into wired relay opens the conflict
                    // tip with entrance_type 3; moving into WDS relay opens it with entrance_type
                    // 2. A direct switch between the two relay modes shows showSwitchWarning
                    // instead.
                    if (RouterNetSettingsTypeActivity.this.currentType == RouterNetSettingsActivity.WanType.WIRED_RELAY && (RouterNetSettingsTypeActivity.this.originType == RouterNetSettingsActivity.WanType.DHCP || RouterNetSettingsTypeActivity.this.originType == RouterNetSettingsActivity.WanType.PPPOE || RouterNetSettingsTypeActivity.this.originType == RouterNetSettingsActivity.WanType.STATIC || RouterNetSettingsTypeActivity.this.originType == RouterNetSettingsActivity.WanType.MONET)) {
                        RouterNetSettingsTypeActivity.this.startActivityForResult(new Intent(RouterNetSettingsTypeActivity.this, TPRctFeatureConflictTipActivity.class).putExtra("entrance_type", 3), 103);
                        return;
                    }
                    if (RouterNetSettingsTypeActivity.this.currentType == RouterNetSettingsActivity.WanType.WDS_RELAY && (RouterNetSettingsTypeActivity.this.originType == RouterNetSettingsActivity.WanType.DHCP || RouterNetSettingsTypeActivity.this.originType == RouterNetSettingsActivity.WanType.PPPOE || RouterNetSettingsTypeActivity.this.originType == RouterNetSettingsActivity.WanType.STATIC || RouterNetSettingsTypeActivity.this.originType == RouterNetSettingsActivity.WanType.MONET)) {
                        RouterNetSettingsTypeActivity.this.startActivityForResult(new Intent(RouterNetSettingsTypeActivity.this, TPRctFeatureConflictTipActivity.class).putExtra("entrance_type", 2), 103);
                        return;
                    }
                    if (RouterNetSettingsTypeActivity.this.currentType == RouterNetSettingsActivity.WanType.WDS_RELAY && RouterNetSettingsTypeActivity.this.originType == RouterNetSettingsActivity.WanType.WIRED_RELAY || RouterNetSettingsTypeActivity.this.currentType == RouterNetSettingsActivity.WanType.WIRED_RELAY && RouterNetSettingsTypeActivity.this.originType == RouterNetSettingsActivity.WanType.WDS_RELAY) {
                        RouterNetSettingsTypeActivity.this.showSwitchWarning();
                        return;
                    }
                }
                // Leaving either relay mode for a plain WAN mode shows the entrance_type 1 tip
                // unless wanPortDetect is true and hasCustomPort is false. For example WIRED_RELAY
                // to DHCP with wanPortDetect true and hasCustomPort false saves at once, and the
                // same switch with hasCustomPort true shows the tip first.
                if (RouterNetSettingsTypeActivity.this.currentType == RouterNetSettingsActivity.WanType.DHCP || RouterNetSettingsTypeActivity.this.currentType == RouterNetSettingsActivity.WanType.PPPOE || RouterNetSettingsTypeActivity.this.currentType == RouterNetSettingsActivity.WanType.STATIC || RouterNetSettingsTypeActivity.this.currentType == RouterNetSettingsActivity.WanType.MONET) {
                    if (RouterNetSettingsTypeActivity.this.originType == RouterNetSettingsActivity.WanType.WIRED_RELAY) {
                        if (!RouterNetSettingsTypeActivity.this.wanPortDetect || RouterNetSettingsTypeActivity.this.hasCustomPort) {
                            RouterNetSettingsTypeActivity.this.startActivityForResult(new Intent(RouterNetSettingsTypeActivity.this, TPRctFeatureConflictTipActivity.class).putExtra("entrance_type", 1), 103);
                            return;
                        }
                    } else if (RouterNetSettingsTypeActivity.this.originType == RouterNetSettingsActivity.WanType.WDS_RELAY && (!RouterNetSettingsTypeActivity.this.wanPortDetect || RouterNetSettingsTypeActivity.this.hasCustomPort)) {
                        RouterNetSettingsTypeActivity.this.startActivityForResult(new Intent(RouterNetSettingsTypeActivity.this, TPRctFeatureConflictTipActivity.class).putExtra("entrance_type", 1), 103);
                        return;
                    }
                }
                RouterNetSettingsTypeActivity.this.checkConflictAndSave();
            }
        });
    }

    /**
     * Selects the radio button for the mode the screen opened with and shows its section. For
     * PPPoE the intent's "ppoe_account" and "ppoe_password" extras fill the fields first;
     * fillPppoeFields then overwrites them if routerProtocol is already loaded. The WDS tip set
     * here is always the plain text, without the mesh help icon.
     */
    @Override
    protected void onSetupViews() {
        switch (this.currentType) {
            case PPPOE: {
                this.wanTypeGroup.check(R.id.btn_cloud_wan_settings_type_pppoe);
                this.pppoeLayout.setVisibility(View.VISIBLE);
                this.pppoeAccountInput.setText(this.getIntent().getStringExtra("ppoe_account"));
                this.pppoePasswordInput.setText(this.getIntent().getStringExtra("ppoe_password"));
                this.fillPppoeFields();
                break;
            }
            case STATIC: {
                this.wanTypeGroup.check(R.id.btn_cloud_wan_settings_type_static);
                this.staticLayout.setVisibility(View.VISIBLE);
                this.fillStaticFields();
                break;
            }
            case DHCP: {
                this.wanTypeGroup.check(R.id.btn_cloud_wan_settings_type_dhcp);
                break;
            }
            case MONET: {
                this.wanTypeGroup.check(R.id.btn_cloud_wan_settings_type_lte);
                break;
            }
            case WIRED_RELAY: {
                this.wanTypeGroup.check(R.id.btn_cloud_wan_settings_type_wired_relay);
                this.relayTipView.setText(R.string.wan_settings_type_wired_relay_tip);
                this.relayTipView.setVisibility(View.VISIBLE);
                break;
            }
            case WDS_RELAY: {
                this.wanTypeGroup.check(R.id.btn_cloud_wan_settings_type_wds_relay);
                this.relayTipView.setText(R.string.wan_settings_type_wds_relay_tip);
                this.relayTipView.setVisibility(View.VISIBLE);
                break;
            }
        }
        this.setTitle(R.string.wan_settings_type);
        this.getRightButton().setText(R.string.title_bar_save);
        this.getLeftButton().setText(R.string.common_cancel);
        // sys_mode 1 enables wired relay, 2 enables wireless (WDS) relay
        int supportCount = MainApplication.getRouterComm().getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, "sys_mode", 0);
        // Every sys_mode instance is checked against both values, so a router that lists 1 and 2
        // shows both relay buttons. Either value also sets meshSupported, which the save requests
        // and the WDS band checks use.
        for (int i = 0; i < supportCount; ++i) {
            if (this.routerComm.getSlpIntValueAt("function", ConfigKeys.moduleSpecName, "sys_mode", 0, i).getIntValue() == 1) {
                this.findViewById(R.id.divider_cloud_wan_settings_type_wired_relay).setVisibility(View.VISIBLE);
                this.findViewById(R.id.btn_cloud_wan_settings_type_wired_relay).setVisibility(View.VISIBLE);
                this.meshSupported = true;
            }
            if (this.routerComm.getSlpIntValueAt("function", ConfigKeys.moduleSpecName, "sys_mode", 0, i).getIntValue() == 2) {
                this.findViewById(R.id.divider_cloud_wan_settings_type_wds_relay).setVisibility(View.VISIBLE);
                this.findViewById(R.id.btn_cloud_wan_settings_type_wds_relay).setVisibility(View.VISIBLE);
                this.meshSupported = true;
            }
        }
        // The MONET option, whose button id is the lte one, is made visible only when feature 66
        // is supported.
        if (this.routerComm.isFeatureSupported(66)) {
            this.findViewById(R.id.divider_cloud_wan_settings_type_lte).setVisibility(View.VISIBLE);
            this.findViewById(R.id.btn_cloud_wan_settings_type_lte).setVisibility(View.VISIBLE);
        }
    }

}
