package com.jaltatia.cloudrouter.activity.advancesetting;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.bean.WirelessBean;
import com.jaltatia.cloudrouter.bean.WirelessHostBean;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.SlipButton;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;
import com.jaltatia.cloudrouter.widget.WarningDialog;

/**
 * Screen for a router's per-band Wi-Fi host settings (2.4G, 5G, 5G1, 5G4 and a band-steering
 * SSID), and for moving the phone's saved Wi-Fi profiles onto the edited SSIDs.
 */
public class RouterHostSettingsActivity extends TitleBarActivity {
    private TextView titleView;

    private LinearLayout layoutBandSteering;
    private LinearLayout layout2g;
    private LinearLayout layout5g;
    private LinearLayout layout5g1;
    private LinearLayout layout5g4;

    /**
     * BSSID the phone was on when reconnectWifiNetworks started, read before any saved profile is
     * removed.
     */
    private String connectedBssid;
    private WirelessBean editedWirelessConfig;
    private WirelessBean currentWireless;

    private WarningDialog keyDialog;
    private boolean has5gBand = false;
    private boolean has5g1Band = false;
    private boolean has2gBand = false;
    private boolean bandSteeringEnabled = false;

    private WifiManager wifiManager;
    /**
     * Network ids from WifiManager.addNetwork; -1 means not added yet, and is also what addNetwork
     * returns on failure.
     */
    private int netId2g = -1;
    private int netId5g = -1;
    private int netId5g1 = -1;
    private int netId5g4 = -1;
    private int netIdBs = -1;
    /**
     * Which profile the final switch in reconnectWifiNetworks enables: 1 = 2.4G, 2 = 5G, 3 = 5G1,
     * 4 = 5G4, 5 = band steering; anything else falls back to the 2.4G id.
     */
    private int reconnectBand = 1;
    /**
     * Read by showNoCryptWarning to choose the dialog title, then reset to 0 there.
     */
    private int emptyPasswordMask = 0;

    private boolean authOptionShown;
    private boolean authTipsShown;
    private boolean authChanged;
    private boolean changed5g1;

    /**
     * In work mode 1 an open band only warns when extend mode is also 1; in any other work mode
     * any open band warns. With no warning the settings are saved at once.
     */
    private void showWarningOrApply() {
        RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
        boolean shouldWarn = (device.getWorkMode() == 1)
                ? (hasEmptyPassword() && device.getExtendMode() == 1)
                : hasEmptyPassword();

        if (shouldWarn) {
            showNoCryptWarning();
        } else {
            saveWirelessSettings();
        }
    }

    /**
     * The dialog is built once and reused, so the button listeners are wired only on first
     * creation. Later calls only change the title.
     */
    private void showNoCryptWarning() {
        if (keyDialog == null) {
            keyDialog = new WarningDialog(this);
            // The case labels pair with the title resources as bit sums: 1 with 2G4, 2 with 5G, 4
            // with 5G1, 8 with 5G2. So 13 = 1 + 4 + 8 picks the 2G4_5G1_5G2 title, and 100 stands
            // apart for band steering. Sums that mix 2 with 4 or 8 (6, 7, 10, 11) have no title
            // and show a toast instead.
            switch (emptyPasswordMask) {
                case 1:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_2G4);
                    break;
                case 2:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_5G);
                    break;
                case 3:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_2G4_5G);
                    break;
                case 4:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_5G1);
                    break;
                case 5:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_2G4_5G1);
                    break;
                case 6:
                    ToastUtil.showToast("Param Error 6");
                    break;
                case 7:
                    ToastUtil.showToast("Param Error 7");
                    break;
                case 8:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_5G2);
                    break;
                case 9:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_2G4_5G2);
                    break;
                case 10:
                    ToastUtil.showToast("Param Error 10");
                    break;
                case 11:
                    ToastUtil.showToast("Param Error 11");
                    break;
                case 12:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_5G1_5G2);
                    break;
                case 13:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_2G4_5G1_5G2);
                    break;
                case 100:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_BS);
                    break;
                default:
                    ToastUtil.showToast("Param Error default");
                    break;
            }
            // Cleared right after use so the next check starts from an empty mask.
            emptyPasswordMask = 0;
            // The right button only closes the dialog and nothing is saved.
            keyDialog.getRightButton().setText(R.string.setting_wireless_passwd_no_crypt_negative);
            keyDialog.setContentGravity(1);
            keyDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    keyDialog.dismiss();
                }
            });
            // The left button accepts the open network: it closes the dialog, then saves.
            keyDialog.getLeftButton().setText(R.string.setting_wireless_passwd_no_crypt_positive);
            keyDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    keyDialog.dismiss();
                    saveWirelessSettings();
                }
            });
        } else {
            // Same mapping as above, applied to the dialog that already exists.
            switch (emptyPasswordMask) {
                case 1:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_2G4);
                    break;
                case 2:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_5G);
                    break;
                case 3:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_2G4_5G);
                    break;
                case 4:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_5G1);
                    break;
                case 5:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_2G4_5G1);
                    break;
                case 6:
                    ToastUtil.showToast("Param Error 6");
                    break;
                case 7:
                    ToastUtil.showToast("Param Error 7");
                    break;
                case 8:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_5G2);
                    break;
                case 9:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_2G4_5G2);
                    break;
                case 10:
                    ToastUtil.showToast("Param Error 10");
                    break;
                case 11:
                    ToastUtil.showToast("Param Error 11");
                    break;
                case 12:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_5G1_5G2);
                    break;
                case 13:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_2G4_5G1_5G2);
                    break;
                case 100:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_BS);
                    break;
                default:
                    ToastUtil.showToast("Param Error default");
                    break;
            }
            emptyPasswordMask = 0;
        }
        keyDialog.show();
    }

    /**
     * Replaces the phone's saved profiles for the router's old SSIDs with profiles for the SSIDs
     * now in the layouts. Only the band chosen by reconnectBand gets a new profile, and only that
     * one is enabled at the end.
     */
    private void reconnectWifiNetworks() {
        WifiConfiguration net2g, net5g, net5g1, net5g4, netBandSteering;

        // Runs before has2gBand and bandSteeringEnabled are read below.
        updateSteeringMode();

        // Fetched lazily from the application context, not the activity.
        if (wifiManager == null) {
            wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }

        connectedBssid = wifiManager.getConnectionInfo().getBSSID();

        // Band steering on: every per-band profile saved under the router's current SSIDs is
        // dropped, so only the single steering SSID stays.
        if (has2gBand && bandSteeringEnabled) {
            net2g = AppUtil.findConfiguredNetwork(wifiManager, currentWireless.wlan_host_2g.ssid, false);
            if (net2g != null) {
                wifiManager.removeNetwork(net2g.networkId);
            }
            if (has5gBand) {
                net5g = AppUtil.findConfiguredNetwork(wifiManager, currentWireless.wlan_host_5g.ssid, false);
                if (net5g != null) {
                    wifiManager.removeNetwork(net5g.networkId);
                }
            }
            // When has5g1Band is set, both 5G1 and 5G4 profiles are handled.
            if (has5g1Band) {
                net5g1 = AppUtil.findConfiguredNetwork(wifiManager, currentWireless.wlan_host_5g_1.ssid, false);
                if (net5g1 != null) {
                    wifiManager.removeNetwork(net5g1.networkId);
                }
                net5g4 = AppUtil.findConfiguredNetwork(wifiManager, currentWireless.wlan_host_5g_4.ssid, false);
                if (net5g4 != null) {
                    wifiManager.removeNetwork(net5g4.networkId);
                }
            }

            // Also drops any profile already saved under the new steering SSID, so the add below
            // does not sit next to a duplicate.
            netBandSteering = AppUtil.findConfiguredNetwork(wifiManager,
                    ((TPCommonEditTextCombine) layoutBandSteering.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText(), false);
            if (netBandSteering != null) {
                wifiManager.removeNetwork(netBandSteering.networkId);
            }
            // An empty password field is passed as null rather than as "".
            WifiConfiguration config2 = AppUtil.createWifiConfiguration(
                    ((TPCommonEditTextCombine) layoutBandSteering.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText(),
                    ((TPCommonEditTextCombine) layoutBandSteering
                            .findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText().length() == 0
                            ? null
                            : ((TPCommonEditTextCombine) layoutBandSteering
                                    .findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText(),
                    true);
            // The profile under the old steering SSID is disabled before it is removed.
            WifiConfiguration netOld = AppUtil.findConfiguredNetwork(wifiManager, currentWireless.wlan_bs.ssid, false);
            if (netOld != null) {
                wifiManager.disableNetwork(netOld.networkId);
                wifiManager.removeNetwork(netOld.networkId);
            }

            // The steering profile is added here whatever reconnectBand is. If addNetwork returns
            // -1, it is retried once with the last flag false.
            netIdBs = wifiManager.addNetwork(config2);
            if (netIdBs == -1) {
                config2 = AppUtil.createWifiConfiguration(
                        ((TPCommonEditTextCombine) layoutBandSteering.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText(),
                        ((TPCommonEditTextCombine) layoutBandSteering
                                .findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText().length() == 0
                                ? null
                                : ((TPCommonEditTextCombine) layoutBandSteering
                                        .findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText(),
                        false);
                netIdBs = wifiManager.addNetwork(config2);
            }
        } else {
            // Steering off: the profile left under the old steering SSID is removed first.
            if (has2gBand && !bandSteeringEnabled) {
                net2g = AppUtil.findConfiguredNetwork(wifiManager, currentWireless.wlan_bs.ssid, false);
                if (net2g != null) {
                    wifiManager.removeNetwork(net2g.networkId);
                }
            }
            // Each band follows the same steps. Remove any profile under the new SSID. If the band
            // is enabled in the edited config, build its profile, then disable and remove the one
            // under the old SSID. Add the new profile only when this band is reconnectBand. The
            // other bands end up with no saved profile.
            net2g = AppUtil.findConfiguredNetwork(wifiManager,
                    ((TPCommonEditTextCombine) layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText(), false);
            if (net2g != null) {
                wifiManager.removeNetwork(net2g.networkId);
            }

            // A band switched off in the edited config keeps no profile, and its id keeps its
            // earlier value (initially -1).
            if (editedWirelessConfig.wlan_host_2g.enable == 1) {
                WifiConfiguration config2 = AppUtil.createWifiConfiguration(
                        ((TPCommonEditTextCombine) layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText(),
                        ((TPCommonEditTextCombine) layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText().length() == 0
                                ? null
                                : ((TPCommonEditTextCombine) layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText(),
                        true);
                net2g = AppUtil.findConfiguredNetwork(wifiManager, currentWireless.wlan_host_2g.ssid, false);
                if (net2g != null) {
                    wifiManager.disableNetwork(net2g.networkId);
                    wifiManager.removeNetwork(net2g.networkId);
                }
                if (reconnectBand == 1) {
                    netId2g = wifiManager.addNetwork(config2);
                    // Retry once with the last flag false when the first add fails.
                    if (netId2g == -1) {
                        config2 = AppUtil.createWifiConfiguration(
                                ((TPCommonEditTextCombine) layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText(),
                                ((TPCommonEditTextCombine) layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText().length() == 0
                                        ? null
                                        : ((TPCommonEditTextCombine) layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText(),
                                false);
                        netId2g = wifiManager.addNetwork(config2);
                    }
                }
            }

            if (has5gBand) {
                net5g = AppUtil.findConfiguredNetwork(wifiManager,
                        ((TPCommonEditTextCombine) layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText(), false);
                if (net5g != null) {
                    wifiManager.removeNetwork(net5g.networkId);
                }
                if (editedWirelessConfig.wlan_host_5g.enable == 1) {
                    WifiConfiguration config2 = AppUtil.createWifiConfiguration(
                            ((TPCommonEditTextCombine) layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText(),
                            ((TPCommonEditTextCombine) layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText().length() == 0
                                    ? null
                                    : ((TPCommonEditTextCombine) layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText(),
                            true);
                    net5g = AppUtil.findConfiguredNetwork(wifiManager, currentWireless.wlan_host_5g.ssid, false);
                    if (net5g != null) {
                        wifiManager.disableNetwork(net5g.networkId);
                        wifiManager.removeNetwork(net5g.networkId);
                    }
                    if (reconnectBand == 2) {
                        netId5g = wifiManager.addNetwork(config2);
                        if (netId5g == -1) {
                            config2 = AppUtil.createWifiConfiguration(
                                    ((TPCommonEditTextCombine) layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText(),
                                    ((TPCommonEditTextCombine) layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText().length() == 0
                                            ? null
                                            : ((TPCommonEditTextCombine) layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText(),
                                    false);
                            netId5g = wifiManager.addNetwork(config2);
                        }
                    }
                }
            }

            // 5G1 and 5G4 are both gated on has5g1Band, each by its own enable flag.
            if (has5g1Band) {
                net5g1 = AppUtil.findConfiguredNetwork(wifiManager,
                        ((TPCommonEditTextCombine) layout5g1.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText(), false);
                if (net5g1 != null) {
                    wifiManager.removeNetwork(net5g1.networkId);
                }
                if (editedWirelessConfig.wlan_host_5g_1.enable == 1) {
                    WifiConfiguration config2 = AppUtil.createWifiConfiguration(
                            ((TPCommonEditTextCombine) layout5g1.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText(),
                            ((TPCommonEditTextCombine) layout5g1.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText().length() == 0
                                    ? null
                                    : ((TPCommonEditTextCombine) layout5g1.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText(),
                            true);
                    net5g1 = AppUtil.findConfiguredNetwork(wifiManager, currentWireless.wlan_host_5g_1.ssid, false);
                    if (net5g1 != null) {
                        wifiManager.disableNetwork(net5g1.networkId);
                        wifiManager.removeNetwork(net5g1.networkId);
                    }
                    if (reconnectBand == 3) {
                        netId5g1 = wifiManager.addNetwork(config2);
                        if (netId5g1 == -1) {
                            config2 = AppUtil.createWifiConfiguration(
                                    ((TPCommonEditTextCombine) layout5g1.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText(),
                                    ((TPCommonEditTextCombine) layout5g1.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText().length() == 0
                                            ? null
                                            : ((TPCommonEditTextCombine) layout5g1.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText(),
                                    true);
                            netId5g1 = wifiManager.addNetwork(config2);
                        }
                    }
                }

                net5g4 = AppUtil.findConfiguredNetwork(wifiManager,
                        ((TPCommonEditTextCombine) layout5g4.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText(), false);
                if (net5g4 != null) {
                    wifiManager.removeNetwork(net5g4.networkId);
                }
                if (editedWirelessConfig.wlan_host_5g_4.enable == 1) {
                    WifiConfiguration config2 = AppUtil.createWifiConfiguration(
                            ((TPCommonEditTextCombine) layout5g4.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText(),
                            ((TPCommonEditTextCombine) layout5g4.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText().length() == 0
                                    ? null
                                    : ((TPCommonEditTextCombine) layout5g4.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText(),
                            true);
                    net5g4 = AppUtil.findConfiguredNetwork(wifiManager, currentWireless.wlan_host_5g_4.ssid, false);
                    if (net5g4 != null) {
                        wifiManager.disableNetwork(net5g4.networkId);
                        wifiManager.removeNetwork(net5g4.networkId);
                    }
                    if (reconnectBand == 4) {
                        netId5g4 = wifiManager.addNetwork(config2);
                        if (netId5g4 == -1) {
                            config2 = AppUtil.createWifiConfiguration(
                                    ((TPCommonEditTextCombine) layout5g4.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText(),
                                    ((TPCommonEditTextCombine) layout5g4.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText().length() == 0
                                            ? null
                                            : ((TPCommonEditTextCombine) layout5g4.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText(),
                                    false);
                            netId5g4 = wifiManager.addNetwork(config2);
                        }
                    }
                    LogUtil.infoWithTag("#CloudWlanHostSettings#:", "add:" + ((TPCommonEditTextCombine) layout5g4.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText());
                }
            }
        }

        String message;
        // enableNetwork(id, true) also disables the other saved networks, so the phone is steered
        // to this one profile. Case 5 uses netIdBs, which only the band-steering branch sets.
        switch (reconnectBand) {
            case 1:
                wifiManager.enableNetwork(netId2g, true);
                message = "RECONNECT_TYPE_2G" + netId2g;
                break;
            case 2:
                wifiManager.enableNetwork(netId5g, true);
                message = "RECONNECT_TYPE_5G" + netId5g;
                break;
            case 3:
                wifiManager.enableNetwork(netId5g1, true);
                message = "RECONNECT_TYPE_5G_1" + netId5g1;
                break;
            case 4:
                wifiManager.enableNetwork(netId5g4, true);
                message = "RECONNECT_TYPE_5G_4" + netId5g4;
                break;
            case 5:
                wifiManager.enableNetwork(netIdBs, true);
                message = "RECONNECT_TYPE_BS";
                break;
            default:
                wifiManager.enableNetwork(netId2g, true);
                message = "error";
                break;
        }
        LogUtil.infoWithTag("#CloudWlanHostSettings#:", message);
    }

    /**
     * Builds the edited host bean for the band a layout stands for. The layout tag must parse as
     * an int: 0 = 2.4G, 1 = 5G, 2 = 5G1, 3 = 5G4. A tag that is not numeric throws
     * NumberFormatException, and any other number returns null.
     */
    private WirelessHostBean getHostBeanFromLayout(LinearLayout layout) {
        WirelessHostBean bean = null;
        if (Integer.parseInt(layout.getTag().toString()) == 0) {
            // Starts from a clone of the band's current bean, so fields this screen does not edit
            // keep their current values.
            bean = currentWireless.wlan_host_2g.clone();
        } else if (Integer.parseInt(layout.getTag().toString()) == 1) {
            bean = currentWireless.wlan_host_5g.clone();
        } else if (Integer.parseInt(layout.getTag().toString()) == 2) {
            bean = currentWireless.wlan_host_5g_1.clone();
        } else if (Integer.parseInt(layout.getTag().toString()) == 3) {
            bean = currentWireless.wlan_host_5g_4.clone();
        }

        if (bean != null) {
            SlipButton wifi = layout.findViewById(R.id.slid_btn_wlan_host_info_wifi);
            TPCommonEditTextCombine ssid = layout.findViewById(R.id.et_cloud_wlan_settings_ssid);
            TPCommonEditTextCombine key = layout.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd);

            bean.enable = wifi.getTurnOn() ? 1 : 0;
            bean.ssid = ssid.getText();
            bean.key = key.getText();
            // An empty key turns encryption off (0); any non-empty key sets it to 1. For example,
            // key "" gives encryption 0.
            bean.encryption = bean.key.length() == 0 ? 0 : 1;
        }

        return bean;
    }
}
