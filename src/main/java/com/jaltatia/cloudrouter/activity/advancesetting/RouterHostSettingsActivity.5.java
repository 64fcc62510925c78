package com.jaltatia.cloudrouter.activity.advancesetting;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.LinearLayout;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.bean.WirelessBean;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.Clearable;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.SlipButton;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;

/**
 * Wireless host settings screen. Holds the router's applied config in currentWireless, the user's
 * edits in editedWirelessConfig and a snapshot in backupWirelessConfig, and decides what to send
 * based on how these differ.
 */
public class RouterHostSettingsActivity extends TitleBarActivity {

    private LinearLayout layoutBandSteering;
    private TPCommonEditTextCombine bandSteeringDefaultCombine;
    private DoubleTextImageViewItem bandSteeringItem2;

    private int supportType;

    private LinearLayout layout2g;
    private LinearLayout layout5g;
    private LinearLayout layout5g1;
    private LinearLayout layout5g4;

    private boolean bandSteeringEnabled = false;

    private boolean has5gBand = false;
    private boolean has5g1Band = false;
    private boolean has5g4Band = false;

    private boolean authSupported;
    private WirelessBean currentWireless;

    private WirelessBean editedWirelessConfig;
    private WirelessBean backupWirelessConfig;

    private boolean authChanged;
    private boolean guestBandEnabled;
    private boolean gameBandEnabled;
    private int guestBandRadioId;
    private int gameBandRadioId;
    private boolean copyFromCurrent;
    private boolean changed5g1;
    private TPCommonEditTextCombine password5g;
    private TPCommonEditTextCombine password5g4;
    private TPCommonEditTextCombine keyBandSteeringEdit;
    private boolean needDfsWaitCallback;

    /**
     * Counts as changed when isHost2gChanged() reports a change or the enable flag differs. SSID
     * and key differences count only while the edited band is enabled (enable == 1). Example:
     * edited enable 0, current enable 0, new SSID typed gives no change.
     */
    private boolean isHost2gChanged2() {
        return isHost2gChanged() ||
                !(currentWireless.wlan_host_2g.enable == editedWirelessConfig.wlan_host_2g.enable
                        && (editedWirelessConfig.wlan_host_2g.ssid.equals(currentWireless.wlan_host_2g.ssid) || editedWirelessConfig.wlan_host_2g.enable != 1)
                        && (editedWirelessConfig.wlan_host_2g.key.equals(currentWireless.wlan_host_2g.key) || editedWirelessConfig.wlan_host_2g.enable != 1)
                        );
    }

    /**
     * Same rule as isHost2gChanged2, applied to wlan_host_5g_1 on top of isHost5gChanged().
     */
    private boolean isHost5g1Changed() {
        return isHost5gChanged() ||
                !(currentWireless.wlan_host_5g_1.enable == editedWirelessConfig.wlan_host_5g_1.enable
                        && (editedWirelessConfig.wlan_host_5g_1.ssid.equals(currentWireless.wlan_host_5g_1.ssid) || editedWirelessConfig.wlan_host_5g_1.enable != 1)
                        && (editedWirelessConfig.wlan_host_5g_1.key.equals(currentWireless.wlan_host_5g_1.key) || editedWirelessConfig.wlan_host_5g_1.enable != 1)
                        );
    }

    /**
     * Same rule as isHost2gChanged2, applied to wlan_host_5g_4.
     */
    private boolean isHost5g4Changed2() {
        return isHost5g4Changed() ||
                !(currentWireless.wlan_host_5g_4.enable == editedWirelessConfig.wlan_host_5g_4.enable
                        && (editedWirelessConfig.wlan_host_5g_4.ssid.equals(currentWireless.wlan_host_5g_4.ssid) || editedWirelessConfig.wlan_host_5g_4.enable != 1)
                        && (editedWirelessConfig.wlan_host_5g_4.key.equals(currentWireless.wlan_host_5g_4.key) || editedWirelessConfig.wlan_host_5g_4.enable != 1)
                        );
    }

    /**
     * Same rule as isHost2gChanged2, applied to wlan_host_5g on top of isHost5gChanged2().
     */
    private boolean isHost5gChanged3() {
        return isHost5gChanged2() ||
                !(currentWireless.wlan_host_5g.enable == editedWirelessConfig.wlan_host_5g.enable
                        && (editedWirelessConfig.wlan_host_5g.ssid.equals(currentWireless.wlan_host_5g.ssid) || editedWirelessConfig.wlan_host_5g.enable != 1)
                        && (editedWirelessConfig.wlan_host_5g.key.equals(currentWireless.wlan_host_5g.key) || editedWirelessConfig.wlan_host_5g.enable != 1)
                        );
    }

    /**
     * SSID and key differences are ignored while steering Wi-Fi is off. copyFromCurrent alone
     * makes this true. Auth and cipher are compared between backup and current, not the edited
     * config.
     */
    private boolean isBandSteeringChanged() {
        return editedWirelessConfig.wlan_bs.bs_enable != currentWireless.wlan_bs.bs_enable
                || !(editedWirelessConfig.wlan_bs.ssid.equals(currentWireless.wlan_bs.ssid) || (editedWirelessConfig.wlan_bs.wifi_enable != 1))
                || !(editedWirelessConfig.wlan_bs.key.equals(currentWireless.wlan_bs.key) || (editedWirelessConfig.wlan_bs.wifi_enable != 1))
                || editedWirelessConfig.wlan_bs.wifi_enable != currentWireless.wlan_bs.wifi_enable
                || copyFromCurrent
                || (backupWirelessConfig.wlan_bs.auth != currentWireless.wlan_bs.auth
                || backupWirelessConfig.wlan_bs.cipher != currentWireless.wlan_bs.cipher)
                ;
    }

    /**
     * Returns true when an enabled band's SSID field contains a non-printable character, so true
     * means the input should be rejected. Bands whose switch is off are never checked. A
     * supportType outside 0..4 always returns false.
     */
    private boolean isSsidValid() {
        boolean isContainsNonPrintable = false;
        switch (supportType) {
            case 0:
                if (((SlipButton) layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                    isContainsNonPrintable |= CommonUtils.containsNonPrintable(((TPCommonEditTextCombine) layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText());
                }
                break;
            case 1:
                if (((SlipButton) layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                    isContainsNonPrintable |= CommonUtils.containsNonPrintable(((TPCommonEditTextCombine) layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText());
                }
                if (((SlipButton) layout5g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                    isContainsNonPrintable |= CommonUtils.containsNonPrintable(((TPCommonEditTextCombine) layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText());
                }
                break;
            case 2:
                // With band steering on, only the shared steering SSID is checked. The per-band
                // layouts are skipped.
                if (bandSteeringEnabled) {
                    if (((SlipButton) layoutBandSteering.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                        isContainsNonPrintable |= CommonUtils.containsNonPrintable(((TPCommonEditTextCombine) layoutBandSteering.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText());
                    }
                } else {
                    if (((SlipButton) layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                        isContainsNonPrintable |= CommonUtils.containsNonPrintable(((TPCommonEditTextCombine) layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText());
                    }
                    if (((SlipButton) layout5g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                        isContainsNonPrintable |= CommonUtils.containsNonPrintable(((TPCommonEditTextCombine) layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText());
                    }
                }
                break;
            case 3:
                if (((SlipButton) layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                    isContainsNonPrintable |= CommonUtils.containsNonPrintable(((TPCommonEditTextCombine) layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText());
                }
                if (((SlipButton) layout5g1.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                    isContainsNonPrintable |= CommonUtils.containsNonPrintable(((TPCommonEditTextCombine) layout5g1.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText());
                }
                if (((SlipButton) layout5g4.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                    isContainsNonPrintable |= CommonUtils.containsNonPrintable(((TPCommonEditTextCombine) layout5g4.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText());
                }
                break;
            case 4:
                if (bandSteeringEnabled) {
                    if (((SlipButton) layoutBandSteering.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                        isContainsNonPrintable |= CommonUtils.containsNonPrintable(((TPCommonEditTextCombine) layoutBandSteering.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText());
                    }
                } else {
                    if (((SlipButton) layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                        isContainsNonPrintable |= CommonUtils.containsNonPrintable(((TPCommonEditTextCombine) layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText());
                    }
                    if (((SlipButton) layout5g1.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                        isContainsNonPrintable |= CommonUtils.containsNonPrintable(((TPCommonEditTextCombine) layout5g1.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText());
                    }
                    if (((SlipButton) layout5g4.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                        isContainsNonPrintable |= CommonUtils.containsNonPrintable(((TPCommonEditTextCombine) layout5g4.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText());
                    }
                }
                break;
        }
        return isContainsNonPrintable;
    }

    /**
     * Bits: 1 = 2.4G, 2 = 5G, 4 = 5G-1, 8 = 5G-4; the band-steering case sets 0x64 instead. Only
     * meaningful right after isPasswordMissing() returned true, because it is not cleared when
     * nothing is missing.
     */
    private int emptyPasswordMask = 0;
    /**
     * A password counts as missing only when its field is empty and that band is enabled in the
     * edited config.
     */
    private boolean isPasswordMissing() {
        // When the device has a 5G-4 band and steering is on, only the shared steering password is
        // checked and the per-band fields are ignored.
        if (has5g4Band && bandSteeringEnabled) {
            if (((TPCommonEditTextCombine) layoutBandSteering.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText().length() == 0
                    && editedWirelessConfig.wlan_bs.wifi_enable == 1) {
                emptyPasswordMask = 0x64;
                return true;
            } else {
                return false;
            }
        }
        boolean isMissing = false;

        if (((TPCommonEditTextCombine) layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText().length() == 0
                && editedWirelessConfig.wlan_host_2g.enable == 1) {
            // This is an assignment, so bits left over from an earlier call are dropped. The later
            // bands add to it. Example: 2.4G and 5G both empty gives 1 + 2 = 3.
            emptyPasswordMask = 1;
            isMissing = true;
        }

        if (has5gBand) {
            if (((TPCommonEditTextCombine) layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText().length() == 0
                    && editedWirelessConfig.wlan_host_5g.enable == 1) {
                emptyPasswordMask += 2;
                isMissing = true;
            }
        }

        if (has5g1Band) {
            if (((TPCommonEditTextCombine) layout5g1.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText().length() == 0
                    && editedWirelessConfig.wlan_host_5g_1.enable == 1) {
                emptyPasswordMask += 4;
                isMissing = true;
            }
        }

        if (has5g1Band) {
            if (((TPCommonEditTextCombine) layout5g4.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText().length() == 0
                    && editedWirelessConfig.wlan_host_5g_4.enable == 1) {
                emptyPasswordMask += 8;
                isMissing = true;
            }
        }

        return isMissing;
    }

    /**
     * Changes reconnectBand only when feature 64 is supported and a guest band is enabled. With
     * guest radio 0, a value of 1 becomes 3. With guest radio 1 and value 3, or guest radio 2 and
     * value 4, it becomes 1.
     */
    private void updateSteeringMode() {
        if (routerComm.supportsFeature(64)) {
            if (guestBandEnabled) {
                if (guestBandRadioId == 0) {
                    if (reconnectBand == 1) {
                        reconnectBand = 3;
                    }
                } else if ((guestBandRadioId == 1 && reconnectBand == 3)
                        || (guestBandRadioId == 2 && reconnectBand == 4))
                {
                    reconnectBand = 1;
                }
            }
        }
    }

    /**
     * Only supportType 2 can return true. The channel test used throughout is: channel 5..8, or
     * feature 57 with bandwidth 0 and without feature 56.
     */
    private boolean isDfsChannelSelected() {
        if (supportType == 2) {
            // The 5G radio itself is unchanged from the snapshot, so the result depends only on
            // how band steering moved.
            if (!isHost5gChanged2()
                    && editedWirelessConfig.wlan_host_5g.ssid.equals(backupWirelessConfig.wlan_host_5g.ssid)
                    && editedWirelessConfig.wlan_host_5g.encryption == backupWirelessConfig.wlan_host_5g.encryption
                    && editedWirelessConfig.wlan_host_5g.key.equals(backupWirelessConfig.wlan_host_5g.key)
                    && editedWirelessConfig.wlan_host_5g.enable == backupWirelessConfig.wlan_host_5g.enable) {
                // Steering being turned off. If the old steering SSID, encryption, key and
                // broadcast matched the 5G ones, clients see no change and this returns false.
                if (!bandSteeringEnabled
                        && backupWirelessConfig.wlan_bs.bs_enable == 1
                        && backupWirelessConfig.wlan_host_5g.enable == 1) {
                    if (backupWirelessConfig.wlan_bs.ssid.equals(backupWirelessConfig.wlan_host_5g.ssid)
                            && backupWirelessConfig.wlan_bs.encryption == backupWirelessConfig.wlan_host_5g.encryption
                            && backupWirelessConfig.wlan_bs.key.equals(backupWirelessConfig.wlan_host_5g.key)
                            && backupWirelessConfig.wlan_bs.ssidbrd == backupWirelessConfig.wlan_host_5g.ssidbrd) {
                        return false;
                    }
                    return backupWirelessConfig.wlan_host_5g.channel >= 5 && backupWirelessConfig.wlan_host_5g.channel <= 8
                            || routerComm.supportsFeature(57) && backupWirelessConfig.wlan_host_5g.bandwidth == 0 && !routerComm.supportsFeature(56);
                }
                // Steering being turned on. The new steering settings are compared against the
                // snapshot's 5G settings.
                if (bandSteeringEnabled
                        && backupWirelessConfig.wlan_bs.bs_enable == 0
                        && editedWirelessConfig.wlan_bs.wifi_enable == 1) {
                    if (editedWirelessConfig.wlan_bs.ssid.equals(backupWirelessConfig.wlan_host_5g.ssid)
                            && editedWirelessConfig.wlan_bs.encryption == backupWirelessConfig.wlan_host_5g.encryption
                            && editedWirelessConfig.wlan_bs.key.equals(backupWirelessConfig.wlan_host_5g.key)
                            && editedWirelessConfig.wlan_bs.ssidbrd == backupWirelessConfig.wlan_host_5g.ssidbrd) {
                        return false;
                    }
                    return backupWirelessConfig.wlan_host_5g.channel >= 5 && backupWirelessConfig.wlan_host_5g.channel <= 8
                            || routerComm.supportsFeature(57) && backupWirelessConfig.wlan_host_5g.bandwidth == 0 && !routerComm.supportsFeature(56);
                }
                // Steering stays on. The edited steering settings are compared against the
                // snapshot's steering settings.
                if (bandSteeringEnabled
                        && backupWirelessConfig.wlan_bs.bs_enable == 1
                        && editedWirelessConfig.wlan_bs.wifi_enable == 1) {
                    if (editedWirelessConfig.wlan_bs.wifi_enable == backupWirelessConfig.wlan_bs.wifi_enable
                            && editedWirelessConfig.wlan_bs.ssid.equals(backupWirelessConfig.wlan_bs.ssid)
                            && editedWirelessConfig.wlan_bs.encryption == backupWirelessConfig.wlan_bs.encryption
                            && editedWirelessConfig.wlan_bs.key.equals(backupWirelessConfig.wlan_bs.key)
                            && editedWirelessConfig.wlan_bs.ssidbrd == backupWirelessConfig.wlan_bs.ssidbrd) {
                        return false;
                    }
                    if (backupWirelessConfig.wlan_host_5g.channel >= 5 && backupWirelessConfig.wlan_host_5g.channel <= 8
                            || routerComm.supportsFeature(57) && backupWirelessConfig.wlan_host_5g.bandwidth == 0 && !routerComm.supportsFeature(56)) {
                        return true;
                    }
                }
                return false;
            }
            // The 5G settings changed, so the edited channel and bandwidth are tested, but only
            // while the radio carrying 5G clients is on.
            if (bandSteeringEnabled && editedWirelessConfig.wlan_bs.wifi_enable == 1
                    || !bandSteeringEnabled && editedWirelessConfig.wlan_host_5g.enable == 1) {
                if (editedWirelessConfig.wlan_host_5g.channel >= 5 && editedWirelessConfig.wlan_host_5g.channel <= 8) {
                    return true;
                } else if (routerComm.supportsFeature(57) && editedWirelessConfig.wlan_host_5g.bandwidth == 0 && !routerComm.supportsFeature(56)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Band id later used to reconnect clients. updateSteeringMode may remap it.
     */
    private int reconnectBand = 1;
    private boolean band2gAutoFlag;
    private boolean band5g1AutoFlag;
    private boolean band5g4AutoFlag;

    /**
     * Returns whether edits differ from the applied config. The three auto flags are reset on
     * every call and set only for bands whose change was detected here, so read them after this
     * call.
     */
    private boolean hasUnsavedChanges() {
        boolean dirty = false;
        // Reset first so flags from an earlier call cannot leak into this result.
        band2gAutoFlag = false;
        band5g1AutoFlag = false;
        band5g4AutoFlag = false;
        switch (supportType) {
            case 0:
                dirty = isHost2gChanged2();
                break;
            case 1:
                dirty = isHost2gChanged2();
                if (isHost5gChanged3()) {
                    dirty = true;
                    band2gAutoFlag = true;
                }
                break;
            case 2:
                if (bandSteeringEnabled) {
                    // Nothing changed, so the break returns false with no flags set.
                    if (!isBandSteeringChanged() && !isHost2gChanged() && !isHost5gChanged2()) {
                        break;
                    }
                    dirty = true;
                    if (isHost5gChanged3()) {
                        band2gAutoFlag = true;
                    }
                } else {
                    // With steering off, toggling steering by itself is enough to count as a
                    // change.
                    dirty = editedWirelessConfig.wlan_bs.bs_enable != currentWireless.wlan_bs.bs_enable;
                    if (isHost2gChanged2()) {
                        dirty = true;
                    }
                    if (isHost5gChanged3()) {
                        dirty = true;
                        band2gAutoFlag = true;
                    }
                }
                break;
            case 3:
                LogUtil.debug(RouterHostSettingsActivity.class.getName(), editedWirelessConfig.wlan_host_2g.ssid + ":" + currentWireless.wlan_host_2g.ssid);
                dirty = isHost2gChanged2();
                if (isHost5g1Changed()) {
                    dirty = true;
                    band5g1AutoFlag = true;
                }
                if (isHost5g4Changed2()) {
                    dirty = true;
                    band5g4AutoFlag = true;
                }
                break;
            case 4:
                if (bandSteeringEnabled) {
                    // Shared steering settings and the base band checks must all be unchanged. The
                    // full per-band check applies only to a band assigned as game or guest band
                    // through its radio id (0 = 2.4G, 1 = 5G-1, 2 = 5G-4).
                    if (!isBandSteeringChanged()
                            && (!gameBandEnabled
                                || (gameBandRadioId != 0 || !isHost2gChanged2())
                                    && (gameBandRadioId != 1 || !isHost5g1Changed())
                                    && (gameBandRadioId != 2 || !isHost5g4Changed2()))
                            && (!guestBandEnabled
                                || (guestBandRadioId != 0 || !isHost2gChanged2())
                                    && (guestBandRadioId != 1 || !isHost5g1Changed())
                                    && (guestBandRadioId != 2 || !isHost5g4Changed2()))
                            && !isHost2gChanged()
                            && !isHost5gChanged()
                            && !isHost5g4Changed()) {
                        break;
                    }
                    dirty = true;
                    // The flags here follow the base checks only, not the full per-band checks.
                    if (isHost5gChanged()) {
                        band5g1AutoFlag = true;
                    }
                    if (isHost5g4Changed()) {
                        band5g4AutoFlag = true;
                    }
                } else {
                    dirty = editedWirelessConfig.wlan_bs.bs_enable != currentWireless.wlan_bs.bs_enable;
                    if (isHost2gChanged2()) {
                        dirty = true;
                    }
                    if (isHost5g1Changed()) {
                        dirty = true;
                        band5g1AutoFlag = true;
                    }
                    if (isHost5g4Changed2()) {
                        dirty = true;
                        band5g4AutoFlag = true;
                    }
                }
                break;
        }
        return dirty;
    }

    /**
     * Sends editedWirelessConfig to the router off the UI thread. A progress dialog is shown while
     * it runs, and the outcome is handled on the UI thread.
     */
    private void saveWirelessSettings() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        final SingleInstanceDialog confirmDialog = ViewUtils.createConfirmDialog(activity);
        final ProcessDialog dialog = ViewUtils.createProcessDialog(activity, CommonUtils.getStringSafe(R.string.wlan_settings_doing));
        // Dialog calls are posted to the UI thread because this runnable runs on the executor.
        Runnable commitTask = new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
                // Returns 0 on success and -1 when confirmation is needed. Any other value is an
                // error code for the error dialog and toast.
                final int result = RouterSettingsApi.setWirelessConfig(editedWirelessConfig, routerComm.supportsFeature(64), guestBandEnabled, gameBandEnabled, guestBandRadioId, gameBandRadioId);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (result == 0) {
                            ToastUtil.showToast(R.string.wlan_settings_doing_success);
                            // Read on the UI thread before setDfsWaitTime uses it.
                            int dfsTime = MainApplication.getRouterComm().getConfig("wireless", "null"
                                    , "dfs_wait_time").getIntValue();
                            // Reconnection to the Wi-Fi networks runs only after the permission
                            // request, through the Clearable callback.
                            if (needDfsWaitCallback) {
                                runWithSolicitPermission(new Clearable() {
                                    @Override
                                    public void clear() {
                                        reconnectWifiNetworks();
                                    }
                                });
                            }
                            setDfsWaitTime(dfsTime);
                            // The edited object becomes the applied config.
                            currentWireless = editedWirelessConfig;
                            // The change checks dereference editedWirelessConfig, so it must be
                            // rebuilt before any of them run again.
                            editedWirelessConfig = null;
                            // Snapshot rebuilt from clone() of each non-null band. Bands that are
                            // null in currentWireless stay unset here.
                            backupWirelessConfig = new WirelessBean();
                            if (currentWireless.wlan_host_2g != null) {
                                backupWirelessConfig.wlan_host_2g = currentWireless.wlan_host_2g.clone();
                            }
                            if (currentWireless.wlan_host_5g != null) {
                                backupWirelessConfig.wlan_host_5g = currentWireless.wlan_host_5g.clone();
                            }
                            if (currentWireless.wlan_host_5g_1 != null) {
                                backupWirelessConfig.wlan_host_5g_1 = currentWireless.wlan_host_5g_1.clone();
                            }
                            if (currentWireless.wlan_host_5g_4 != null) {
                                backupWirelessConfig.wlan_host_5g_4 = currentWireless.wlan_host_5g_4.clone();
                            }
                            if (currentWireless.wlan_bs != null) {
                                backupWirelessConfig.wlan_bs = currentWireless.wlan_bs.clone();
                            }
                        } else if (result == -1) {
                            // Confirming reruns commitTask through setConfirmAction, which repeats
                            // the whole save.
                            confirmDialog.show();
                        } else {
                            AppUtil.showErrorDialog(activity, result);
                            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(result));
                        }
                    }
                });
            }
        };
        // The confirm action is the same runnable, so a -1 result can prompt again on each retry.
        confirmDialog.setConfirmAction(commitTask);

        // Runs on the shared single-thread executor, so saves run one after another.
        SingleThreadPool.getExecutor().execute(commitTask);
    }
}
