package com.jaltatia.cloudrouter.activity.advancesetting;

import android.widget.LinearLayout;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.bean.RegionBean;
import com.jaltatia.cloudrouter.bean.WirelessBandBean;
import com.jaltatia.cloudrouter.bean.WirelessBean;
import com.jaltatia.cloudrouter.bean.WirelessHostBean;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.entity.ModuleSpecEntity;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.SlipButton;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;
import java.util.ArrayList;

/**
 * Wireless host settings screen. Which band layouts and checks apply depends on supportType, and
 * which band to reconnect on depends on the device's band type, the enabled hosts and the
 * auto-band flags.
 */
public class RouterHostSettingsActivity extends TitleBarActivity {

    private TPCommonEditTextCombine ssid2g;
    private int guestBandRadioId;
    private TPCommonEditTextCombine password5g;
    private int gameBandRadioId;
    private TPCommonEditTextCombine ssid5g1;
    private WirelessBandBean bandBeanPrimary;
    private TPCommonEditTextCombine key5g4Edit;
    private TPCommonEditTextCombine bandSteeringCombine;
    private int currentRegionIndex;
    private TPCommonEditTextCombine key2gEdit;
    private TPCommonEditTextCombine keyBandSteeringEdit;
    private TPCommonEditTextCombine key5g1Edit;
    private TPCommonEditTextCombine password5g4;
    private TPCommonEditTextCombine bandSteeringDefaultCombine;
    private DoubleTextImageViewItem regionItem;
    private DoubleTextImageViewItem bandSteeringItem;
    private WirelessBean currentWireless;
    private WirelessBean backupWirelessConfig;
    private WirelessBean editedWirelessConfig;
    private int supportType;
    private ModuleSpecEntity moduleSpec;
    private boolean band5gAutoFlag;
    private LinearLayout loadingLayout;
    private boolean band5g1AutoFlag;
    private boolean band5g4AutoFlag;
    private LinearLayout layout2g;
    private LinearLayout layout5g;
    private LinearLayout layout5g1;
    private RouterDevice deviceCapability;
    private LinearLayout layout5g4;
    private LinearLayout layoutBandSteering;
    private boolean gameBandEnabled;
    private boolean settingsFlag = false;
    private boolean bandSteeringEnabled = false;
    private boolean copyFromCurrent = false;
    /**
     * Band chosen for reconnecting after a save. 1 is 2.4G, 2 is 5G, 3 and 4 are the two 5G
     * radios, and 5 is band steering, as set in the save handler.
     */
    private int reconnectBand = 1;
    /**
     * Cleared only by checkDfsForMode. Reset to true on every save click.
     */
    private boolean needDfsWaitCallback = false;
    private ArrayList<RegionBean> regionList = new ArrayList<>();

    /**
     * Sets up the title bar buttons, the retry area, the region item and the band steering item.
     * Save builds editedWirelessConfig from the layouts according to supportType: 0 is 2.4G only,
     * 1 adds 5G, 2 adds band steering, 3 has two 5G radios, 4 adds band steering to those.
     */
    private void bindClickListeners() {
        getBackButton().setOnClickListener((v) -> onBackPressed());

        // Each save starts over: reconnectBand goes back to 1 and needDfsWaitCallback to true.
        // Paths that never call checkDfsForMode leave it true, such as case 0, band steering on,
        // or band steering already on in the backup.
        getRightButton().setOnClickListener((v) -> {
            needDfsWaitCallback = true;
            reconnectBand = 1;

            editedWirelessConfig = new WirelessBean();

            switch (supportType) {
                case 0:// 仅2.4G
                    editedWirelessConfig.wlan_host_2g = getHostBeanFromLayout(layout2g);

                    // Fields are validated only for a band whose switch is on, so a band being
                    // turned off can be saved with any SSID or key.
                    if (((SlipButton) layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                        if (!validateCombines(ssid2g, key2gEdit)) {
                            return;
                        }
                    }

                    if (!initLayout()) {
                        return;
                    }

                    // On a conflict, applyHostSettings takes over and commitChanges is not reached
                    // on this click.
                    if (hostsConflict(new WirelessHostBean[]{editedWirelessConfig.wlan_host_2g})) {
                        applyHostSettings(editedWirelessConfig.wlan_host_2g);
                        return;
                    }

                    // If every host is off, the save stops at the turn-off notice instead of
                    // committing.
                    if (editedWirelessConfig.wlan_host_2g.enable == 0) {
                        showTurnOffNotice();
                        return;
                    }
                    break;
                case 1:  // 2.4G + 5G
                    editedWirelessConfig.wlan_host_2g = getHostBeanFromLayout(layout2g);
                    editedWirelessConfig.wlan_host_5g = getHostBeanFromLayout(layout5g);

                    // A negative result means no band preference, so the fallback picks the first
                    // enabled host. A non-negative value not handled here leaves reconnectBand at
                    // 1.
                    int specWifiType = AppUtil.getWifiBandType(1, false);
                    if (specWifiType >= 0) {
                        if (specWifiType == 0) {
                            reconnectBand = 1;
                        } else if (specWifiType == 1) {
                            reconnectBand = 2;
                        }
                    } else {
                        if (editedWirelessConfig.wlan_host_2g.enable == 0) {
                            reconnectBand = 2;
                        }
                    }
                    if (((SlipButton) layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                        if (!validateCombines(ssid2g, key2gEdit)) {
                            return;
                        }
                    }

                    if (((SlipButton) layout5g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                        if (!validateCombines(password5g, keyBandSteeringEdit)) {
                            return;
                        }
                    }

                    if (!initLayout()) {
                        return;
                    }

                    if (hostsConflict(editedWirelessConfig.wlan_host_2g, editedWirelessConfig.wlan_host_5g)) {
                        applyHostSettings(editedWirelessConfig.wlan_host_2g, editedWirelessConfig.wlan_host_5g);
                        return;
                    }

                    if (editedWirelessConfig.wlan_host_2g.enable == 0
                            && editedWirelessConfig.wlan_host_5g.enable == 0) {
                        showTurnOffNotice();
                        return;
                    }

                    // The DFS check runs only after validation, the conflict check and the all-off
                    // check pass, using the band picked above.
                    needDfsWaitCallback = checkDfsForMode(reconnectBand);
                    break;
                case 2:  // 2.4G + 5G，支持宽带合一
                    if (bandSteeringEnabled) {
                        editedWirelessConfig.wlan_bs = getBandSteeringFromLayout(layoutBandSteering);

                        // When copyFromCurrent is set, the host beans are clones of the current
                        // ones instead of values read from the band layouts.
                        if (copyFromCurrent) {
                            editedWirelessConfig.wlan_host_2g = currentWireless.wlan_host_2g.clone();
                            editedWirelessConfig.wlan_host_5g = currentWireless.wlan_host_5g.clone();
                        } else {
                            editedWirelessConfig.wlan_host_2g = getHostBeanFromLayout(layout2g);
                            editedWirelessConfig.wlan_host_5g = getHostBeanFromLayout(layout5g);
                        }

                        // With band steering on, the band choice is always 5. This path does no
                        // host conflict check and no DFS check.
                        reconnectBand = 5;
                        if (((SlipButton) layoutBandSteering.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                            if (!validateCombines(bandSteeringCombine, bandSteeringDefaultCombine)) {
                                return;
                            }
                        }

                        if (!initLayout()) {
                            return;
                        }

                        if (editedWirelessConfig.wlan_bs.wifi_enable == 0) {
                            showTurnOffNotice();
                            return;
                        }
                    } else {
                        editedWirelessConfig.wlan_bs = getBandSteeringFromLayout(layoutBandSteering);
                        editedWirelessConfig.wlan_host_2g = getHostBeanFromLayout(layout2g);
                        editedWirelessConfig.wlan_host_5g = getHostBeanFromLayout(layout5g);

                        // bandSteeringEnabled is always false in this branch, so this is the same
                        // as passing false.
                        specWifiType = AppUtil.getWifiBandType(2, bandSteeringEnabled);
                        if (specWifiType >= 0) {
                            if (specWifiType == 0) {
                                reconnectBand = 1;
                            } else if (specWifiType == 1) {
                                reconnectBand = 2;
                            }
                        } else {
                            if (editedWirelessConfig.wlan_host_2g.enable == 0) {
                                reconnectBand = 2;
                            }
                        }

                        // This runs after the band choice above, so with 2.4G on and the 5G auto
                        // flag set it overrides a 5G pick back to 1.
                        if (deviceCapability.routerState.support5gAutoBand
                                && editedWirelessConfig.wlan_host_2g.enable == 1
                                && band5gAutoFlag) {
                            reconnectBand = 1;
                        }

                        if (((SlipButton) layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                            if (!validateCombines(ssid2g, key2gEdit)) {
                                return;
                            }
                        }

                        if (((SlipButton) layout5g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                            if (!validateCombines(password5g, keyBandSteeringEdit)) {
                                return;
                            }
                        }

                        if (!initLayout()) {
                            return;
                        }

                        if (hostsConflict(editedWirelessConfig.wlan_host_2g, editedWirelessConfig.wlan_host_5g)) {
                            applyHostSettings(editedWirelessConfig.wlan_host_2g, editedWirelessConfig.wlan_host_5g);
                            return;
                        }

                        if (editedWirelessConfig.wlan_host_2g.enable == 0
                                && editedWirelessConfig.wlan_host_5g.enable == 0) {
                            showTurnOffNotice();
                            return;
                        }

                        // The DFS check runs only when the backup shows band steering off.
                        // Otherwise needDfsWaitCallback stays true. backupWirelessConfig and its
                        // wlan_bs must be loaded before a save.
                        if (backupWirelessConfig.wlan_bs.bs_enable == 0) {
                            needDfsWaitCallback = checkDfsForMode(reconnectBand);
                        }
                    }
                    break;
                case 3:  // 2.4G + 两路5G
                    editedWirelessConfig.wlan_host_2g = getHostBeanFromLayout(layout2g);
                    editedWirelessConfig.wlan_host_5g_1 = getHostBeanFromLayout(layout5g1);
                    editedWirelessConfig.wlan_host_5g_4 = getHostBeanFromLayout(layout5g4);

                    specWifiType = AppUtil.getWifiBandType(3, false);
                    if (specWifiType >= 0) {
                        if (specWifiType == 0) {
                            reconnectBand = 1;
                        } else if (specWifiType == 2) {
                            reconnectBand = 3;
                        } else if (specWifiType == 3) {
                            reconnectBand = 4;
                        }
                    } else {
                        // For example, with 2.4G off and 5G-1 on this gives 3. With both off it
                        // gives 4, even if 5G-4 is off too.
                        if (editedWirelessConfig.wlan_host_2g.enable == 0) {
                            reconnectBand = 3;
                            if (editedWirelessConfig.wlan_host_5g_1.enable == 0) {
                                reconnectBand = 4;
                            }
                        }
                    }

                    if (((SlipButton) layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                        if (!validateCombines(ssid2g, key2gEdit)) {
                            return;
                        }
                    }

                    if (((SlipButton) layout5g1.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                        if (!validateCombines(ssid5g1, key5g1Edit)) {
                            return;
                        }
                    }

                    if (((SlipButton) layout5g4.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                        if (!validateCombines(key5g4Edit, password5g4)) {
                            return;
                        }
                    }

                    if (!initLayout()) {
                        return;
                    }

                    if (hostsConflict(editedWirelessConfig.wlan_host_2g, editedWirelessConfig.wlan_host_5g_1)) {
                        applyHostSettings(editedWirelessConfig.wlan_host_2g, editedWirelessConfig.wlan_host_5g_1);
                        return;
                    }

                    if (editedWirelessConfig.wlan_host_2g.enable == 0
                            && editedWirelessConfig.wlan_host_5g_1.enable == 0
                            && editedWirelessConfig.wlan_host_5g_4.enable == 0) {
                        showTurnOffNotice();
                        return;
                    }

                    needDfsWaitCallback = checkDfsForMode(reconnectBand);
                    break;
                case 4:   // 2.4G + 两路5G，支持宽带合一
                    if (bandSteeringEnabled) {
                        editedWirelessConfig.wlan_bs = getBandSteeringFromLayout(layoutBandSteering);

                        if (copyFromCurrent) {
                            editedWirelessConfig.wlan_host_2g = currentWireless.wlan_host_2g.clone();
                            editedWirelessConfig.wlan_host_5g_1 = currentWireless.wlan_host_5g_1.clone();
                            editedWirelessConfig.wlan_host_5g_4 = currentWireless.wlan_host_5g_4.clone();
                        } else {
                            editedWirelessConfig.wlan_host_2g = getHostBeanFromLayout(layout2g);
                            editedWirelessConfig.wlan_host_5g_1 = getHostBeanFromLayout(layout5g1);
                            editedWirelessConfig.wlan_host_5g_4 = getHostBeanFromLayout(layout5g4);
                        }

                        reconnectBand = 5;
                        if (((SlipButton) layoutBandSteering.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                            if (!validateCombines(bandSteeringCombine, bandSteeringDefaultCombine)) {
                                return;
                            }
                        }

                        if (!initLayout()) {
                            return;
                        }

                        if (editedWirelessConfig.wlan_bs.wifi_enable == 0) {
                            showTurnOffNotice();
                            return;
                        }
                    } else {
                        editedWirelessConfig.wlan_bs = getBandSteeringFromLayout(layoutBandSteering);
                        editedWirelessConfig.wlan_host_2g = getHostBeanFromLayout(layout2g);
                        editedWirelessConfig.wlan_host_5g_1 = getHostBeanFromLayout(layout5g1);
                        editedWirelessConfig.wlan_host_5g_4 = getHostBeanFromLayout(layout5g4);

                        specWifiType = AppUtil.getWifiBandType(4, bandSteeringEnabled);
                        LogUtil.infoWithTag("#CloudWlanHostSettings#:", "" + specWifiType);
                        if (specWifiType >= 0) {
                            if (specWifiType == 0) {
                                reconnectBand = 1;
                            } else if (specWifiType == 2) {
                                reconnectBand = 3;
                            } else if (specWifiType == 3) {
                                reconnectBand = 4;
                            }
                        } else {
                            if (editedWirelessConfig.wlan_host_2g.enable == 0) {
                                reconnectBand = 3;
                                if (editedWirelessConfig.wlan_host_5g_1.enable == 0) {
                                    reconnectBand = 4;
                                }
                            }
                        }

                        // Both auto-band overrides come after the band choice and win over it.
                        // Either one returning to 1 needs 2.4G enabled.
                        if (deviceCapability.routerState.support5g1AutoBand) {
                            if (editedWirelessConfig.wlan_host_2g.enable == 1) {
                                if (band5g1AutoFlag) {
                                    reconnectBand = 1;
                                }
                            }
                        }

                        if (deviceCapability.routerState.support5g4AutoBand) {
                            if (editedWirelessConfig.wlan_host_2g.enable == 1) {
                                if (band5g4AutoFlag) {
                                    reconnectBand = 1;
                                }
                            }
                        }

                        if (((SlipButton) layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                            if (!validateCombines(ssid2g, key2gEdit)) {
                                return;
                            }
                        }

                        if (((SlipButton) layout5g1.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                            if (!validateCombines(ssid5g1, key5g1Edit)) {
                                return;
                            }
                        }

                        if (((SlipButton) layout5g4.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                            if (!validateCombines(key5g4Edit, password5g4)) {
                                return;
                            }
                        }

                        if (!initLayout()) {
                            return;
                        }

                        if (hostsConflict(editedWirelessConfig.wlan_host_2g, editedWirelessConfig.wlan_host_5g_1)) {
                            applyHostSettings(editedWirelessConfig.wlan_host_2g, editedWirelessConfig.wlan_host_5g_1);
                            return;
                        }

                        if (editedWirelessConfig.wlan_host_2g.enable == 0
                                && editedWirelessConfig.wlan_host_5g_1.enable == 0
                                && editedWirelessConfig.wlan_host_5g_4.enable == 0) {
                            showTurnOffNotice();
                            return;
                        }

                        if (backupWirelessConfig.wlan_bs.bs_enable == 0) {
                            needDfsWaitCallback = checkDfsForMode(reconnectBand);
                        }
                    }
                    break;
                // An unknown supportType saves nothing.
                default:
                    return;
            }

            // Reached only when the selected case breaks. Every failed check above returns first.
            commitChanges();
        });

        // Retry loads the module spec first if it is still missing, and the host settings only
        // once the spec exists.
        loadingLayout.setOnClickListener((v) -> {
            if (moduleSpec == null) {
                loadModuleSpec();
            } else {
                loadWirelessHostSettings();
            }
        });

        // Picks the SSID and key passed to the region screen. If nothing is loaded, both stay
        // empty.
        regionItem.setOnClickListener((v) -> {
            String ssid = "";
            String key = "";

            if (currentWireless != null) {
                // Band steering takes priority, then the game band primary bean when its radio
                // matches the branch, then the host bean for that band.
                if (currentWireless.wlan_bs != null && currentWireless.wlan_bs.bs_enable == 1) {
                    // 宽带合一
                    ssid = currentWireless.wlan_bs.ssid;
                    key = currentWireless.wlan_bs.key;
                } else {
                    if (guestBandRadioId != 0) {    // 2.4G
                        // The game band bean is used only when it is on radio 0 and has been
                        // loaded. Otherwise the 2.4G host is used if present.
                        if (gameBandEnabled && gameBandRadioId == 0 && bandBeanPrimary != null) {
                            ssid = bandBeanPrimary.ssid;
                            key = bandBeanPrimary.key;
                        } else if (currentWireless.wlan_host_2g != null) {
                            ssid = currentWireless.wlan_host_2g.ssid;
                            key = currentWireless.wlan_host_2g.key;
                        }
                    } else {    // 5G
                        // Same rule for the 5G branch with radio 1. The fallback here reads
                        // wlan_host_5g_1, not wlan_host_5g.
                        if (gameBandEnabled && gameBandRadioId == 1 && bandBeanPrimary != null) {
                            ssid = bandBeanPrimary.ssid;
                            key = bandBeanPrimary.key;
                        } else if (currentWireless.wlan_host_5g_1 != null) {
                            ssid = currentWireless.wlan_host_5g_1.ssid;
                            key = currentWireless.wlan_host_5g_1.key;
                        }
                    }
                }
            }

            // Passes the region list, the current region index, whether a DFS channel is selected,
            // the chosen SSID and key, and request code 102.
            RouterHostSettingAreaActivity.start(RouterHostSettingsActivity.this, regionList, currentRegionIndex, isDfsChannelSelected(), ssid, key, 102);
        });

        bandSteeringItem.setOnClickListener((v) -> openBandSteeringOptions());
    }

}
