package com.jaltatia.cloudrouter.activity.advancesetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.bean.RegionBean;
import com.jaltatia.cloudrouter.bean.WirelessBandBean;
import com.jaltatia.cloudrouter.bean.WirelessBandSteeringBean;
import com.jaltatia.cloudrouter.bean.WirelessBean;
import com.jaltatia.cloudrouter.bean.WirelessHostBean;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.widget.SlipButton;
import com.jaltatia.cloudrouter.widget.TPCommonEditText;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;
import com.jaltatia.cloudrouter.widget.TextImageViewItem;
import com.jaltatia.cloudrouter.widget.Validator;
import com.jaltatia.cloudrouter.widget.Validator.ValidationResult;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.widget.WarningDialog.WarningDialogClickListener;
import com.jaltatia.slpservicejni.RouterEntity.SlpPropertyEntity;
import java.util.ArrayList;

public class RouterHostSettingsActivity extends TitleBarActivity {
    
    private LinearLayout layout2g;
    private LinearLayout layout5g;
    private LinearLayout layout5g1;
    private LinearLayout layout5g4;
    private LinearLayout layoutBandSteering;
    private LoadingView loadingView;
    private WirelessBean currentWireless;
    private TextView titleView;
    private int pendingIndexE;
    private int pendingIndexG;
    private boolean changed5g1;
    private boolean changed5g4;
    private boolean authOptionShown;
    private boolean authTipsShown;
    private SlpPropertyEntity authEntity;
    private SlpPropertyEntity cipherEntity;
    
    private ArrayList<RegionBean> regionList = new ArrayList<RegionBean>();
    private WirelessBandBean bandBeanPrimary;
    private WirelessBandBean bandBeanSecondary;
    private boolean authSupported;
    private boolean dirty = false;
    
    protected Validator inputValidator = new Validator() {
        @Override
        public ValidationResult validate(TPCommonEditText clearEditText, String inputText) {
            int result = MainApplication.getRouterComm().checkParam("wireless", "wlan_bs", "key", inputText);
            if (result < 0) {
                ValidationResult vr = new ValidationResult(result, MainApplication.getRouterComm().getErrorMsg());
                return vr;
            }
            return null;
        }
    };
    
    protected Validator ssidValidator = new Validator() {
        @Override
        public ValidationResult validate(TPCommonEditText clearEditText, String inputText) {
            int result = MainApplication.getRouterComm().checkParam("wireless", "wlan_bs", "ssid", inputText);
            if (result < 0) {
                ValidationResult vr = new ValidationResult(result, MainApplication.getRouterComm().getErrorMsg());
                return vr;
            }
            return null;
        }
    };
    
    private void bindHostInfo(WirelessHostBean wifiBean, LinearLayout layout) {
        // The layout tag is the host id: 0, 1, 2 or 3 pick a host bean in the screens opened
        // below. A tag that is not an integer throws here.
        int radioIdHost = Integer.parseInt(layout.getTag().toString());
        int index = -1;
        // A band bean takes over this host only if it is enabled and its radioId maps to this tag:
        // radioId 0 to tag 0, 1 to tag 2, 2 to tag 3. Tag 1 never matches. If both beans match,
        // the primary is checked first and wins.
        if (bandBeanPrimary != null && bandBeanPrimary.enable == 1
                && ((bandBeanPrimary.radioId == 0 && radioIdHost == 0)
                || (bandBeanPrimary.radioId == 1 && radioIdHost == 2)
                || (bandBeanPrimary.radioId == 2 && radioIdHost == 3)))
        {
            index = 0;
        } else if (bandBeanSecondary != null && bandBeanSecondary.enable == 1
                && ((bandBeanSecondary.radioId == 0 && radioIdHost == 0)
                || (bandBeanSecondary.radioId == 1 && radioIdHost == 2)
                || (bandBeanSecondary.radioId == 2 && radioIdHost == 3)))
        {
            index = 1;
        }
        // With index -1 every value below comes from the host bean, otherwise from the matching
        // band bean.
        boolean isHostWifiEnabled = false;
        switch (index) {
            case -1:
                if (wifiBean.enable == 1) {
                    isHostWifiEnabled = true;
                } else {
                    isHostWifiEnabled = false;
                }
                break;
            case 0:
                if (bandBeanPrimary.wifiEnable == 1) {
                    isHostWifiEnabled = true;
                } else {
                    isHostWifiEnabled = false;
                }
                break;
            case 1:
                if (bandBeanSecondary.wifiEnable == 1) {
                    isHostWifiEnabled = true;
                } else {
                    isHostWifiEnabled = false;
                }
                break;
        }
        String ssid = "";
        switch (index) {
            case -1:
                ssid = wifiBean.ssid;
                break;
            case 0:
                ssid = bandBeanPrimary.ssid;
                break;
            case 1:
                ssid = bandBeanSecondary.ssid;
                break;
        }
        String key = "";
        switch (index) {
            case -1:
                key = wifiBean.key;
                break;
            case 0:
                key = bandBeanPrimary.key;
                break;
            case 1:
                key = bandBeanSecondary.key;
                break;
        }
        int ssidbrd = 0;
        switch (index) {
            case -1:
                ssidbrd = wifiBean.ssidbrd;
                break;
            case 0:
                ssidbrd = bandBeanPrimary.ssidbrd;
                break;
            case 1:
                ssidbrd = bandBeanSecondary.ssidbrd;
                break;
        }
        int encryption = 0;
        switch (index) {
            case -1:
                encryption = wifiBean.encryption;
                break;
            case 0:
                encryption = bandBeanPrimary.encryption;
                break;
            case 1:
                encryption = bandBeanSecondary.encryption;
                break;
        }
        
        SlipButton sbtnHostWifi = (SlipButton) layout.findViewById(R.id.slid_btn_wlan_host_info_wifi);
        sbtnHostWifi.setTurnOn(isHostWifiEnabled);
        LinearLayout layoutHostSettings = (LinearLayout) layout.findViewById(R.id.layout_wlan_host_info_settings);
        // Auth and cipher text always come from the host bean, even when a band bean supplies the
        // other values. Each value is used as a position in the entity's display list.
        if (authSupported) {
            showViews(layout.findViewById(R.id.tiv_wlan_host_info_auth),
                    layout.findViewById(R.id.setting_divider_line_padding_auth),
                    layout.findViewById(R.id.tiv_wlan_host_info_cipher),
                    layout.findViewById(R.id.setting_divider_line_padding_cipher));
            DoubleTextImageViewItem tivAuth = (DoubleTextImageViewItem) layout.findViewById(R.id.tiv_wlan_host_info_auth);
            tivAuth.setRightText((String) authEntity.getDisplayNameList().get(wifiBean.auth));
            DoubleTextImageViewItem tivCipher = (DoubleTextImageViewItem) layout.findViewById(R.id.tiv_wlan_host_info_cipher);
            tivCipher.setRightText((String) cipherEntity.getDisplayNameList().get(wifiBean.cipher));
        } else if ((layout == layout2g && authTipsShown)
                || (layout == layout5g && authOptionShown)
                || (layout == layout5g1 && changed5g1)
                || (layout == layout5g4 && changed5g4))
        {
            showViews(layout.findViewById(R.id.tiv_wlan_host_info_auth),
                    layout.findViewById(R.id.setting_divider_line_padding_auth));
            DoubleTextImageViewItem tivAuth = (DoubleTextImageViewItem) layout.findViewById(R.id.tiv_wlan_host_info_auth);
            tivAuth.setRightText((String) authEntity.getDisplayNameList().get(wifiBean.auth));
            // Only auth value 3 shows the tips line and its divider. Any other value hides both,
            // so a rebind clears tips left by an earlier value.
            if (wifiBean.auth == 3) {
                layout.findViewById(R.id.tv_wlan_settings_options_auth_tips).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.divider_wlan_settings_options_auth_tips).setVisibility(View.VISIBLE);
            } else {
                layout.findViewById(R.id.tv_wlan_settings_options_auth_tips).setVisibility(View.GONE);
                layout.findViewById(R.id.divider_wlan_settings_options_auth_tips).setVisibility(View.GONE);
            }
        } else {
            hideViews(layout.findViewById(R.id.tiv_wlan_host_info_auth),
                    layout.findViewById(R.id.setting_divider_line_padding_auth),
                    layout.findViewById(R.id.tiv_wlan_host_info_cipher),
                    layout.findViewById(R.id.setting_divider_line_padding_cipher));
        }

        
        // The settings block is shown only while the Wi-Fi switch is on.
        if (isHostWifiEnabled) {
            layoutHostSettings.setVisibility(View.VISIBLE);
        } else {
            layoutHostSettings.setVisibility(View.GONE);
        }
        TPCommonEditTextCombine etSsid = (TPCommonEditTextCombine) layout.findViewById(R.id.et_cloud_wlan_settings_ssid);
        etSsid.setText(ssid);
        TPCommonEditTextCombine etSsidPwd = (TPCommonEditTextCombine) layout.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd);
        // With encryption 0 the field is left empty, even if a key is stored.
        etSsidPwd.setText(encryption == 0 ? "" : key);
        setSsidBroadcastState(layout, ssidbrd);
    }
    
    /**
     * Copies only enable, ssid, key, ssidbrd and encryption. Auth, cipher and mode on the host
     * bean keep their values.
     */
    private void copyBandToHost(WirelessHostBean hostBean, WirelessBandBean bandBean) {
        hostBean.enable = bandBean.wifiEnable;
        hostBean.ssid = bandBean.ssid;
        hostBean.key = bandBean.key;
        hostBean.ssidbrd = bandBean.ssidbrd;
        hostBean.encryption = bandBean.encryption;
    }
    
    private void styleCombine(TPCommonEditTextCombine combine) {
        LinearLayout.LayoutParams vpUline;
        combine.getLeftHintTv().setTextColor(ContextCompat.getColor(context, R.color.black_80));
        combine.getClearEditText().setTextColor(ContextCompat.getColor(context, R.color.black_60));
        // Built from the current underline params so the settings not overridden below are kept.
        // The underline is 0.5dp high with a 16dp left inset and no right margin.
        vpUline = new LinearLayout.LayoutParams(combine.getUnderLine().getLayoutParams());
        vpUline.height = AppUtil.dpToPx(0.5f);
        vpUline.leftMargin = AppUtil.dpToPx(16.0f);
        vpUline.rightMargin = 0;
        combine.getUnderLine().setLayoutParams(vpUline);
        combine.getUnderLine().setBackgroundColor(ContextCompat.getColor(context, R.color.color_divider));
    }
    
    private boolean validateSsidAndKey(TPCommonEditTextCombine ssid, TPCommonEditTextCombine ssidPassword) {
        // Both checks run before either result is read, so both fields are validated every time.
        // Both use the wlan_bs ssid and key rules.
        ValidationResult ssidVr = ssidValidator.validate(ssid.getClearEditText(), ssid.getText());
        ValidationResult keyVr = inputValidator.validate(ssidPassword.getClearEditText(), ssidPassword.getText());
        // A validator returns null when it accepts. Only a negative error code rejects.
        if ((ssidVr != null && ssidVr.errorCode < 0)
                || (keyVr != null && keyVr.errorCode < 0)) {
            return false;
        }
        return true;
    }
    
    /**
     * Null entries are skipped. The check is true as soon as one host has cipher 2 together with
     * mode 3 or 8.
     */
    private boolean hasCipherConflict(WirelessHostBean... hostBeans) {
        for (WirelessHostBean h: hostBeans) {
            if (h != null && h.cipher == 2
                    && (h.mode == 3 || h.mode == 8)) {
                return true;
            }
        }
        return false;
    }
    
    private WirelessBandSteeringBean buildBandSteeringBean(LinearLayout layoutBandSteering) {
        // Works on a clone, so currentWireless.wlan_bs stays unchanged until the built bean is
        // used. A null clone is returned as is.
        WirelessBandSteeringBean bsBean = currentWireless.wlan_bs.clone();
        
        if (bsBean != null) {
            SlipButton sbBs = (SlipButton) layoutBandSteering.findViewById(R.id.slid_btn_wlan_bs);
            SlipButton sbBsWifi = (SlipButton) layoutBandSteering.findViewById(R.id.slid_btn_wlan_host_info_wifi);
            TPCommonEditTextCombine etcSsid = (TPCommonEditTextCombine) layoutBandSteering.findViewById(R.id.et_cloud_wlan_settings_ssid);
            TPCommonEditTextCombine etcSsidPwd = (TPCommonEditTextCombine) layoutBandSteering.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd);
            
            bsBean.bs_enable = sbBs.getTurnOn() ? 1 : 0;
            bsBean.wifi_enable = sbBsWifi.getTurnOn() ? 1 : 0;
            bsBean.ssid = etcSsid.getText();
            bsBean.key = etcSsidPwd.getText();
            // Encryption follows the key: an empty key gives 0, a key such as "abc" gives 1.
            bsBean.encryption = bsBean.key.length() == 0 ? 0 : 1;
        }
        
        return bsBean;
    }
    
    private void setSsidBroadcastState(LinearLayout layoutHost, int ssidbrd) {
        RouterDevice dev = MainApplication.deviceManager.getCurrentDevice();
        int mode = dev.getMode();
        // The broadcast switch is set only when mode is 1 and sub mode is not 1. Otherwise it
        // keeps whatever state it had.
        if (mode != 1 || dev.getSubMode() == 1) {
            return;
        }
        SlipButton sbtnHostBrd = (SlipButton) layoutHost.findViewById(R.id.slid_btn_wlan_host_settings_options_ssidbrd);
        // Inverted: ssidbrd 1 turns the switch off, any other value turns it on.
        sbtnHostBrd.setTurnOn(ssidbrd == 1 ? false : true);
    }
    
    private void bindWifiSwitch(LinearLayout layout, int band, int radioIdHost) {
        final LinearLayout layoutHostSettings = (LinearLayout) layout.findViewById(R.id.layout_wlan_host_info_settings);
        // Starts hidden. The switch listener and bindHostInfo decide when it is shown.
        layoutHostSettings.setVisibility(View.GONE);
        SlipButton sbtnHostWifi = (SlipButton) layout.findViewById(R.id.slid_btn_wlan_host_info_wifi);
        final SlipButton wifiSwitch = sbtnHostWifi;
        sbtnHostWifi.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(final boolean on) {
                if (on) {
                    layoutHostSettings.setVisibility(View.VISIBLE);
                } else {
                    // Turning off is refused when this band matches the current Wi-Fi band.
                    // Otherwise the user must confirm.
                    boolean bandEnabled = AppUtil.isCurrentWifiBandMatch(band, false, radioIdHost, bandBeanPrimary, bandBeanSecondary);
                    if (bandEnabled) {
                        // this band may not be turned off: tell the user and restore the switch
                        final WarningDialog dialog = new WarningDialog(context);
                        dialog.setTitleText(R.string.wlan_settings_not_turn_off);
                        dialog.setContentGravity(Gravity.CENTER);
                        dialog.setButtonMode(1);
                        dialog.getMiddleButton().setText(R.string.dialog_known);
                        dialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // on is false here, so this turns the switch back on.
                                wifiSwitch.setTurnOn(!on);
                            }
                        });
                        dialog.show();
                    } else {
                        final WarningDialog dialog = new WarningDialog(context);
                        dialog.setTitleText(R.string.wlan_settings_turn_off_notice_1);
                        dialog.setContentText(R.string.wlan_settings_turn_off_notice_2);
                        dialog.getLeftButton().setText(R.string.common_cancel);
                        dialog.getRightButton().setText(R.string.common_ok);
                        dialog.setButtonClickListener(new WarningDialogClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (v.getId() == dialog.getRightButton().getId()) {
                                    // Confirm keeps the switch off and hides the settings. Cancel
                                    // turns it back on and leaves the settings visible.
                                    wifiSwitch.setTurnOn(false);
                                    layoutHostSettings.setVisibility(View.GONE);
                                } else if (v.getId() == dialog.getLeftButton().getId()) {
                                    wifiSwitch.setTurnOn(true);
                                }
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
            }
        });

        // Tag 4 only sets the name below. It puts no "wifi" extra into the screens opened from
        // this layout.
        final int parseInt = Integer.parseInt(layout.getTag().toString());
        TextImageViewItem tivHostOptions = (TextImageViewItem) layout.findViewById(R.id.tiv_wlan_host_info_options);
        tivHostOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RouterHostSettingsActivity.this, RouterHostSettingsOptionsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("wifitype", parseInt);
                if (parseInt == 0) {
                    bundle.putSerializable("wifi", currentWireless.wlan_host_2g);
                } else if (parseInt == 1) {
                    bundle.putSerializable("wifi", currentWireless.wlan_host_5g);
                } else if (parseInt == 2) {
                    bundle.putSerializable("wifi", currentWireless.wlan_host_5g_1);
                } else if (parseInt == 3) {
                    bundle.putSerializable("wifi", currentWireless.wlan_host_5g_4);
                }
                // pendingIndexE and pendingIndexG go out as "region" and "sysMode". The int for
                // sysMode is boxed, since it is passed as a Serializable.
                bundle.putInt("region", pendingIndexE);
                bundle.putSerializable("regionList", regionList);
                bundle.putSerializable("sysMode", pendingIndexG);

                intent.putExtras(bundle);
                // The options, auth and cipher screens all use request code 1, so the request code
                // alone does not tell which of them returned.
                RouterHostSettingsActivity.this.startActivityForResult(intent, 1);
            }
        });

        DoubleTextImageViewItem tivAuth = (DoubleTextImageViewItem) layout.findViewById(R.id.tiv_wlan_host_info_auth);
        tivAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RouterHostSettingsActivity.this, RouterHostSettingsAuthActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("wifitype", parseInt);
                if (parseInt == 0) {
                    bundle.putSerializable("wifi", currentWireless.wlan_host_2g);
                } else if (parseInt == 1) {
                    bundle.putSerializable("wifi", currentWireless.wlan_host_5g);
                } else if (parseInt == 2) {
                    bundle.putSerializable("wifi", currentWireless.wlan_host_5g_1);
                } else if (parseInt == 3) {
                    bundle.putSerializable("wifi", currentWireless.wlan_host_5g_4);
                }

                intent.putExtras(bundle);
                RouterHostSettingsActivity.this.startActivityForResult(intent, 1);
            }
        });

        DoubleTextImageViewItem tivCipher = (DoubleTextImageViewItem) layout.findViewById(R.id.tiv_wlan_host_info_cipher);
        tivCipher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RouterHostSettingsActivity.this, RouterHostSettingsCipherActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("wifitype", parseInt);
                if (parseInt == 0) {
                    bundle.putSerializable("wifi", currentWireless.wlan_host_2g);
                } else if (parseInt == 1) {
                    bundle.putSerializable("wifi", currentWireless.wlan_host_5g);
                } else if (parseInt == 2) {
                    bundle.putSerializable("wifi", currentWireless.wlan_host_5g_1);
                } else if (parseInt == 3) {
                    bundle.putSerializable("wifi", currentWireless.wlan_host_5g_4);
                }

                intent.putExtras(bundle);
                RouterHostSettingsActivity.this.startActivityForResult(intent, 1);
            }
        });

        TextView tvName = (TextView) layout.findViewById(R.id.tv_cloud_wlan_host_wifi_name);
        if (parseInt == 0) {
            tvName.setText(R.string.wlan_settings_2g);
        } else if (parseInt == 1) {
            tvName.setText(R.string.wlan_settings_5g);
        } else if (parseInt == 2) {
            tvName.setText(R.string.wlan_settings_5g_1);
        } else if (parseInt == 3) {
            tvName.setText(R.string.wlan_settings_5g_4);
        } else if (parseInt == 4) {
            tvName.setText(R.string.wlan_settings_switch);
        }

        initHostLayout(layout, parseInt);
    }
    
    private void showCipherConflictDialog(final WirelessHostBean... hostBeans) {
        final WarningDialog dialog = new WarningDialog(this);
        dialog.setButtonMode(2);
        dialog.setTitleText(R.string.setting_wireless_mode_cipher_conflict);
        dialog.getLeftButton().setText(R.string.common_cancel);
        dialog.getRightButton().setText(R.string.common_ok);
        dialog.setButtonClickListener(new WarningDialogClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before acting, so Cancel only closes it.
                dialog.dismiss();
                if (v.getId() == dialog.getRightButton().getId()) {
                    // With no hosts passed, onOff stays 0 and the turn-off notice is shown.
                    int onOff = 0; // 1 if any host is enabled, else 0
                    for (WirelessHostBean h: hostBeans) {
                        if (h.enable != 0) {
                            onOff = 1;
                        }
                    }
                    // When every host is disabled, the turn-off notice is shown instead of
                    // submitting.
                    if (onOff == 0) {
                        showTurnOffNotice();
                    } else {
                        submitSettings();
                    }
                }
            }
        });
        dialog.show();
    }
}
