package com.jaltatia.cloudrouter.activity.advancesetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.bean.WirelessBandSteeringBean;
import com.jaltatia.cloudrouter.bean.WirelessBean;
import com.jaltatia.cloudrouter.bean.WirelessHostBean;
import com.jaltatia.cloudrouter.entity.ModuleSpecEntity;
import com.jaltatia.cloudrouter.util.Clearable;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.widget.SlipButton;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.slpservicejni.RouterEntity.SlpPropertyEntity;

/**
 * Wireless host settings screen. It shows one section per radio (2.4G, 5G, 5G-1, 5G-4, band
 * steering), and the router's band support decides which sections apply.
 */
public class RouterHostSettingsActivity extends TitleBarActivity {
    private static final String TAG = RouterHostSettingsActivity.class.getName();

    private TPCommonEditTextCombine ssid2gEdit;
    private TPCommonEditTextCombine ssid5gEdit;
    private TPCommonEditTextCombine ssid5g1Edit;
    private TPCommonEditTextCombine ssid5g4Edit;
    private TPCommonEditTextCombine ssidBandSteeringEdit;
    private TPCommonEditTextCombine password2gEdit;
    private TPCommonEditTextCombine password5gEdit;
    private TPCommonEditTextCombine password5g1Edit;
    private TPCommonEditTextCombine password5g4Edit;
    private TPCommonEditTextCombine passwordBandSteeringEdit;
    private DoubleTextImageViewItem optionalFeatureItem;

    private WirelessBean wirelessBean;

    /**
     * 0 = 2.4G only, 1 = dual band, 2 = dual band with band steering, 3 = tri band, 4 = tri band
     * with band steering. This value is set in onResume and drives the cases in bindViews.
     */
    private int supportType;
    private boolean showAuthAndCipher;
    private boolean showAuthTips;
    private boolean showAuthTips2g;
    private boolean showAuthTips5g;
    private boolean showAuthTips5g1;
    private boolean showAuthTips5g4;

    private WarningDialog ssidWarningDialog;      // SSID warning dialog
    private WarningDialog wifiSwitchDialog;

    private SlpPropertyEntity authProperty;  // Auth
    private SlpPropertyEntity cipherProperty;  // Cipher

    private LoadingView loadingView;
    private ModuleSpecEntity moduleSpec;
    private LinearLayout contentLayout;
    private TextView tipsText;
    private LinearLayout layout2g;
    private LinearLayout layout5g;
    private LinearLayout layout5g1;
    private LinearLayout layout5g4;
    private LinearLayout layoutBandSteering;

    private boolean dualBandSupported = false;
    private boolean triBandSupported = false;
    private boolean bandSteeringSupported = false;
    private boolean bandSteeringOn = false;

    /**
     * Set when a child screen returns, so that the next onResume keeps the state from that result
     * instead of reloading from the router.
     */
    private boolean resultReturned = false;

    private boolean optionChanged = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");

        // Must be set before the early return in onResume runs, or the returned values would be
        // overwritten by a reload.
        resultReturned = true;

        // Request 102 asks for a full reload. Any other OK result carries one edited radio in
        // "wifi", and "wifitype" uses the same 0..4 tags that onSetupViews sets on the section
        // layouts.
        if (resultCode == Activity.RESULT_OK && requestCode == 102) {
            loadWirelessHostSettings();
        } else if (resultCode == Activity.RESULT_OK) {
            LinearLayout wlanInfoItem = null;
            int auth = -1;
            int cipher = -1;

            Bundle bundle = data.getExtras();
            int wifiType = bundle.getInt("wifitype");
            optionChanged = bundle.getBoolean("option_changed");

            if (wifiType == 0) {
                wlanInfoItem = layout2g;
                WirelessHostBean hostWifi2G = (WirelessHostBean) bundle.getSerializable("wifi");
                wirelessBean.wlan_host_2g = hostWifi2G;
                auth = hostWifi2G.auth;
                cipher = hostWifi2G.cipher;
            } else if (wifiType == 1) {
                wlanInfoItem = layout5g;
                WirelessHostBean hostWifi5g = (WirelessHostBean) bundle.getSerializable("wifi");
                wirelessBean.wlan_host_5g = hostWifi5g;
                auth = hostWifi5g.auth;
                cipher = hostWifi5g.cipher;
            } else if (wifiType == 2) {
                wlanInfoItem = layout5g1;
                WirelessHostBean hostWifi5g1 = (WirelessHostBean) bundle.getSerializable("wifi");
                wirelessBean.wlan_host_5g_1 = hostWifi5g1;
                auth = hostWifi5g1.auth;
                cipher = hostWifi5g1.cipher;
            } else if (wifiType == 3) {
                wlanInfoItem = layout5g4;
                WirelessHostBean hostWifi5g4 = (WirelessHostBean) bundle.getSerializable("wifi");
                wirelessBean.wlan_host_5g_4 = hostWifi5g4;
                auth = hostWifi5g4.auth;
                cipher = hostWifi5g4.cipher;
            } else if (wifiType == 4) {
                wlanInfoItem = layoutBandSteering;
                WirelessBandSteeringBean wifiBS = (WirelessBandSteeringBean) bundle.getSerializable("wifi");
                wirelessBean.wlan_bs = wifiBS;
                auth = wifiBS.auth;
                cipher = wifiBS.cipher;
            }

            // auth and cipher are used as indexes into the property display-name lists, so they
            // must be valid positions in those lists.
            if (showAuthAndCipher) {
                DoubleTextImageViewItem authImageViewItem = wlanInfoItem.findViewById(R.id.tiv_wlan_host_info_auth);
                DoubleTextImageViewItem cipherImageViewItem = wlanInfoItem.findViewById(R.id.tiv_wlan_host_info_cipher);
                authImageViewItem.setRightText((String) authProperty.getDisplayNameList().get(auth));
                cipherImageViewItem.setRightText((String) cipherProperty.getDisplayNameList().get(cipher));
            } else {
                // The band steering section (type 4) shows the tip if either the 2.4G or the 5G
                // tip flag is set.
                if (wifiType == 4 && (showAuthTips2g || showAuthTips5g) ||
                        wifiType == 0 && showAuthTips2g ||
                        wifiType == 1 && showAuthTips5g ||
                        wifiType == 2 && showAuthTips5g1 ||
                        wifiType == 3 && showAuthTips5g4) {
                    DoubleTextImageViewItem authImageViewItem = wlanInfoItem.findViewById(R.id.tiv_wlan_host_info_auth);
                    authImageViewItem.setRightText((String) authProperty.getDisplayNameList().get(auth));
                    // The auth tip and its divider show only when the auth index is 3, and both
                    // are hidden for any other value.
                    int visibility = auth == 3 ? View.VISIBLE : View.GONE;
                    wlanInfoItem.findViewById(R.id.tv_wlan_settings_options_auth_tips).setVisibility(visibility);
                    wlanInfoItem.findViewById(R.id.divider_wlan_settings_options_auth_tips).setVisibility(visibility);
                }
            }
        }

        // Result code 100 is handled separately from the OK branch above. It updates the bean only
        // when "option_changed" is true. "two_band" chooses between the 5G set and the 5G-1/5G-4
        // set of keys, and "wifi_bs" and "wifi_2g" are read in both cases.
        if (resultCode == 100) {
            Bundle bundle = data.getExtras();
            optionChanged = bundle.getBoolean("option_changed");
            if (optionChanged) {
                if (bundle.getBoolean("two_band")) {
                    wirelessBean.wlan_bs = (WirelessBandSteeringBean) bundle.getSerializable("wifi_bs");
                    wirelessBean.wlan_host_2g = (WirelessHostBean) bundle.getSerializable("wifi_2g");
                    wirelessBean.wlan_host_5g = (WirelessHostBean) bundle.getSerializable("wifi_5g");
                } else {
                    wirelessBean.wlan_bs = (WirelessBandSteeringBean) bundle.getSerializable("wifi_bs");
                    wirelessBean.wlan_host_2g = (WirelessHostBean) bundle.getSerializable("wifi_2g");
                    wirelessBean.wlan_host_5g_1 = (WirelessHostBean) bundle.getSerializable("wifi_5g1");
                    wirelessBean.wlan_host_5g_4 = (WirelessHostBean) bundle.getSerializable("wifi_5g4");
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the loading view is showing, so the screen cannot be closed in the
        // middle of a request.
        if (loadingView == null || !loadingView.isShowing()) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i(TAG, "onResume");

        // One resume is skipped after each returned result, and clearing the flag makes the
        // following resume reload as usual.
        if (resultReturned) {
            resultReturned = false;
            return;
        }

        loadingView.show(this);

        moduleSpec = MainApplication.getModuleSpec();
        if (moduleSpec != null) {
            dualBandSupported = RouterPropertyHelper.isSupported(19);
            triBandSupported = RouterPropertyHelper.isSupported(20);
            bandSteeringSupported = RouterPropertyHelper.isSupported(21);

            // Example: tri band with band steering gives 4, dual band without band steering gives
            // 1, and neither flag set gives 0.
            if (bandSteeringSupported) {
                if (triBandSupported) {
                    supportType = 4;
                } else if (!dualBandSupported) {
                    ToastUtil.showToast("Support Type Error");
                } else {
                    supportType = 2;
                }
            } else if (!triBandSupported) {
                supportType = dualBandSupported ? 1 : 0;
            } else {
                supportType = 3;
            }
            messageHandler.sendEmptyMessage(0);
        } else {
            // Message 1 carries the error text in obj. Message 0, sent above, carries no payload.
            Message message = new Message();
            message.what = 1;
            message.obj = CommonUtils.getStringSafe(R.string.wlan_settings_get_spec_error);
            messageHandler.sendMessage(message);
        }
    }

    @Override
    protected void onSetupEvents() {
        // Click listeners are bound only from this callback, so taps do nothing until
        // runWithLocationPermission calls clear().
        runWithLocationPermission(new Clearable() {
            @Override
            public void clear() {
                bindClickListeners();
            }
        });
    }

    @Override
    protected void onSetupViews() {
        setTitle(R.string.wlan_settings_name);

        showBackButton();

        getRightButton().setText(R.string.title_bar_save);
        setViewsClickable(getRightButton());

        // These tags must match the wifiType values that onActivityResult expects back.
        layout2g.setTag(0);
        layout5g.setTag(1);
        layout5g1.setTag(2);
        layout5g4.setTag(3);
        layoutBandSteering.setTag(4);
        setViewsClickable(layout2g, layout5g, layout5g1, layout5g4, layoutBandSteering);

        // The optional feature row appears only when the router reports support for 65.
        if (MainApplication.getRouterComm().isSupported(65))
            optionalFeatureItem.setVisibility(View.VISIBLE);
        else
            optionalFeatureItem.setVisibility(View.GONE);

        // SSID fields are marked required. Password fields are only watched for changes.
        setCombinesRequired(ssid2gEdit, ssid5gEdit, ssid5g1Edit, ssid5g4Edit, ssidBandSteeringEdit);
        setCombinesWatched(password2gEdit, password5gEdit, password5g1Edit, password5g4Edit, passwordBandSteeringEdit);
    }

    /**
     * Shows a notice when no setting has changed.
     *
     * @return false if the settings are all the same with the pre settings and no need to send to the server, true if some settings have changed.
     */
    public boolean initLayout() {
        if (!hasUnsavedChanges()) {
            final WarningDialog dialog = new WarningDialog(this);
            dialog.setTitleText(R.string.wlan_settings_not_change);
            dialog.setButtonMode(1);
            dialog.setContentGravity(1);
            dialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            return false;
        }
        return true;
    }

    // Whether an enabled SSID holds characters the router does not accept.
    public boolean bindViews() {
        switch (supportType) {
            case 0:
                return RouterPropertyHelper.validateProperty("wireless", "wlan_host_2g", "ssid", ssid2gEdit.getText().toString()) == -6 && ((SlipButton) layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn();
            case 1:
                return (RouterPropertyHelper.validateProperty("wireless", "wlan_host_2g", "ssid", ssid2gEdit.getText().toString()) == -6 && ((SlipButton) layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) ||
                        (RouterPropertyHelper.validateProperty("wireless", "wlan_host_5g", "ssid", ssid5gEdit.getText().toString()) == -6 && ((SlipButton) layout5g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn());
            case 2:
                // With band steering on, only the shared SSID is checked, and CommonUtils decides
                // the character check instead of validateProperty.
                if (bandSteeringOn) {
                    return CommonUtils.hasInvalidSsidChar(ssidBandSteeringEdit.getText().toString()) && ((SlipButton) layoutBandSteering.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn();
                } else {
                    return (RouterPropertyHelper.validateProperty("wireless", "wlan_host_2g", "ssid", ssid2gEdit.getText().toString()) == -6 && ((SlipButton) layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) ||
                            (RouterPropertyHelper.validateProperty("wireless", "wlan_host_5g", "ssid", ssid5gEdit.getText().toString()) == -6 && ((SlipButton) layout5g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn());
                }
            case 3:
                // Tri band checks 2.4G, 5G-1 and 5G-4. The plain 5G field is not used here.
                return (RouterPropertyHelper.validateProperty("wireless", "wlan_host_2g", "ssid", ssid2gEdit.getText().toString()) == -6 && ((SlipButton) layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) ||
                        (RouterPropertyHelper.validateProperty("wireless", "wlan_host_5g_1", "ssid", ssid5g1Edit.getText().toString()) == -6 && ((SlipButton) layout5g1.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) ||
                        (RouterPropertyHelper.validateProperty("wireless", "wlan_host_5g_4", "ssid", ssid5g4Edit.getText().toString()) == -6 && ((SlipButton) layout5g4.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn());
            case 4:
                if (bandSteeringOn) {
                    return CommonUtils.hasInvalidSsidChar(ssidBandSteeringEdit.getText().toString()) && ((SlipButton) layoutBandSteering.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn();
                } else {
                    return (RouterPropertyHelper.validateProperty("wireless", "wlan_host_2g", "ssid", ssid2gEdit.getText().toString()) == -6 && ((SlipButton) layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) ||
                            (RouterPropertyHelper.validateProperty("wireless", "wlan_host_5g_1", "ssid", ssid5g1Edit.getText().toString()) == -6 && ((SlipButton) layout5g1.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) ||
                            (RouterPropertyHelper.validateProperty("wireless", "wlan_host_5g_4", "ssid", ssid5g4Edit.getText().toString()) == -6 && ((SlipButton) layout5g4.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn());
                }
        }

        // Reached for any supportType outside 0..4, so no warning is shown in that case.
        return false;
    }

    public void showSsidAllBlankWarning() {
        // The dialog is kept in a field so the click listener can dismiss it. A later warning
        // replaces the reference.
        ssidWarningDialog = new WarningDialog(this);
        ssidWarningDialog.setButtonMode(1);
        ssidWarningDialog.setContentGravity(17);
        ssidWarningDialog.setTitleText(R.string.setting_wireless_ssid_all_blank_warning);
        ssidWarningDialog.getMiddleButton().setText(R.string.common_ok);
        ssidWarningDialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ssidWarningDialog.dismiss();
            }
        });
        ssidWarningDialog.show();
    }

    public void showSsidCharWarning() {
        ssidWarningDialog = new WarningDialog(this);
        ssidWarningDialog.setTitleText(R.string.setting_wireless_ssid_char_warning);
        ssidWarningDialog.getLeftButton().setText(R.string.setting_wireless_ssid_char_warning_cancel);
        ssidWarningDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ssidWarningDialog.dismiss();
            }
        });
        ssidWarningDialog.getRightButton().setText(R.string.setting_wireless_ssid_char_warning_continue);
        // "Continue" dismisses the dialog and goes on through showWarningOrApply, while "cancel"
        // only dismisses it.
        ssidWarningDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ssidWarningDialog.dismiss();
                showWarningOrApply();
            }
        });
        ssidWarningDialog.show();
    }

    public void showWifiSwitchWarning() {
        wifiSwitchDialog = new WarningDialog(this);
        wifiSwitchDialog.setButtonMode(1);
        wifiSwitchDialog.setContentGravity(17);
        wifiSwitchDialog.setTitleText(R.string.setting_wireless_wifi_switch_warning);
        wifiSwitchDialog.getMiddleButton().setText(R.string.common_ok);
        wifiSwitchDialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming this notice also closes the screen.
                wifiSwitchDialog.dismiss();
                finish();
            }
        });
        wifiSwitchDialog.show();
    }

    public void showTurnOffNotice() {
        final WarningDialog dialog = new WarningDialog(context);
        dialog.setTitleText(R.string.wlan_settings_turn_off_notice_1);
        dialog.setContentText(R.string.wlan_settings_turn_off_notice_2);
        dialog.getLeftButton().setText(R.string.common_cancel);
        dialog.getRightButton().setText(R.string.common_ok);
        dialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
            @Override
            public void onClick(View v) {
                // Only the right (OK) button saves, and any button dismisses the dialog.
                if (v.getId() == dialog.getRightButton().getId()) {
                    saveWirelessSettings();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
