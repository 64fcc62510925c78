/*
 * Runs the wireless step of the initial router setup. It reads the current SSIDs from the router
 * and lets the user edit names and passwords, either per band (2.4G, 5G or 5G1, and 5G4) or for
 * one band-steering network. It then writes them through RouterSettingsApi or passes them to the
 * relay or HyFi screens. Each edit reruns a check method that probes values with
 * routerComm2.setSlpStringValue: a negative result disables save, and 1 to 3 set the password
 * strength view. Background work runs on SingleThreadPool and returns through messageHandler.
 * MainApplication.guidanceEntity carries old and new values and the needWifiReconnect flag to
 * later screens.
 */
package com.jaltatia.cloudrouter.activity.initsetting;

import android.annotation.SuppressLint;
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
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.InitAppActivity;
import com.jaltatia.cloudrouter.activity.basesection.SettingReconnectActivity;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.bean.WirelessSettingBean;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.entity.GuidanceEntity;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.ActivityHandler;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.Clearable;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.AnimationSwitch;
import com.jaltatia.cloudrouter.widget.Validator;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.TPCommonEditText;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.reactnative.componententry.TPRctInitHyFiRouterActivity;
import com.jaltatia.reactnative.componententry.TPRctNetworkModeSettingActivity;

/**
 * Implements View.OnClickListener only for the band-steering switch; every other listener in the
 * class is an anonymous class.
 */
public class SettingWirelessActivity extends BaseInitSettingActivity implements View.OnClickListener {

    /**
     * In tri-band mode ssid5gInput and pwd5gInput stand for the 5G1 network and the 5g2 pair for
     * 5G4; in dual-band mode only the 5g pair is shown besides 2.4G.
     */
    private TPCommonEditTextCombine ssid24gInput;
    private TPCommonEditTextCombine pwd24gInput;
    private TPCommonEditTextCombine ssid5gInput;
    private TPCommonEditTextCombine pwd5gInput;
    private TPCommonEditTextCombine ssid5g2Input;
    private TPCommonEditTextCombine pwd5g2Input;
    /**
     * Name and password of the single band-steering network; their listeners, validators and text
     * are set only in initBsSettings.
     */
    private TPCommonEditTextCombine bsSsidInput;
    private TPCommonEditTextCombine bsPwdInput;
    /**
     * The title bar's right button, reused as the save action; its click listener is set in
     * onCreate or replaced in initBsSettings.
     */
    private Button saveButton;
    private TextView titleText;
    private TextView subtitleText;
    private TextView statementText;
    private TextView manualChooseText;

    /**
     * Feature flags read once in onSetupData; they choose the visible sections, the wlanMode value
     * and which bands every check, save and compare step looks at.
     */
    private boolean isDualBand;
    private boolean isTriBand;
    private boolean supportBandSteering;//是否支持band steering
    /**
     * Starts false and only becomes true from the router's bs_enable value in loadWirelessConfig
     * or from the switch in onClick.
     */
    private boolean bandSteeringEnabled;//是否开启band steering

    /**
     * Cleared by checkFiveGInput or checkFiveG2Input when a 5G password length stops matching the
     * 2.4G one, and set again once all involved password fields are empty; while set,
     * checkNormalBandInput copies the 2.4G password across.
     */
    private boolean syncPwdTo5g = true;  //是否把2.4g的密码一致的复制到5g
    private boolean syncPwdToTriBand = true;  //三频时是否把2.4g的密码复制到5g1和5g4

    private AnimationSwitch bsSwitch;

    private WarningDialog blankSsidDialog; //初始设置无线名称输入警告弹窗
    /**
     * Cancel/continue warning for SSIDs with non-printable characters; created lazily by whichever
     * save listener needs it first and reused afterwards.
     */
    private WarningDialog ssidCharDialog;
    private WarningDialog noPasswordDialog;  //初始设置无线密码不填警告状态弹窗

    /**
     * One progress dialog shared by the initial config load in onCreate and the write in
     * applyWifiSettings, which only changes its message.
     */
    private ProcessDialog loadingDialog;
    /**
     * Holds the SSIDs read from the router (mGet* fields), passwords restored from the intent,
     * per-band network ids, and the settings and connect info handed to the next screens.
     */
    private WirelessSettingBean wirelessBean;
    /**
     * BSSID of the Wi-Fi the phone is on when saving, captured in applyWifiSettings and forwarded
     * by putConnectionExtras.
     */
    private String connectedBssid;
    private int connectedBandType = 1;  // 连接的wifi类型 1-2.4g, 2-5g, 3-5g1, 4-5g4, 5-band steering
    /**
     * Set in onCreate from the feature flags; loadWirelessConfig, the router write and
     * wirelessBean.initWifiSetting all receive it.
     */
    private int wlanMode = 1;  // 1-2.4g, 2-双频, 3-三频, 4-band steering+双频, 5-band steering+三频
    private RouterDevice routerDevice;
    /**
     * Band-steering state as loaded from the router, captured in initBsSettings;
     * isWifiSettingChanged counts any difference from it as a change.
     */
    private boolean originalBsEnabled;

    /**
     * Example: tri-band with empty 2.4G and 5G4 passwords gives 1 + 8 = 9.
     * showPasswordWarningDialog reads the value and resets it to 0.
     */
    private int emptyPasswordFlag = 0;  //band steering空密码为100，否则按频段累加标记
    /**
     * Read from the launching intent: 0 (the default) also triggers prefetchRouterData, 1 shows
     * the wired-relay texts and skip action, 2 turns skip into a back step and restores names from
     * the intent.
     */
    private int guideSettingType;

    @Override
    protected void onSetupContent() {
        // The layout holds every band section plus the band-steering block; onSetupViews and
        // initBsSettings hide the ones not in use.
        inflateContent(R.layout.activity_setting_wireless);
    }

    @Override
    protected void onSetupData() {
        super.onSetupData();
        // The three feature lookups happen only here, so the set of shown sections is fixed for
        // the activity's lifetime.
        isDualBand = routerComm2.isFeatureSupported(19);
        isTriBand = routerComm2.isFeatureSupported(20);
        supportBandSteering = routerComm2.isFeatureSupported(21);
        // routerDevice may be null; isHyFiRouter and isRelayMode both treat a null device as
        // false.
        routerDevice = MainApplication.deviceManager.getCurrentDevice();
        wirelessBean = new WirelessSettingBean();
        guideSettingType = getIntent().getIntExtra("guide_setting_type", 0);
    }

    @Override
    protected void onSetupViews() {
        // Must run after onSetupData, because the right-button text below depends on routerDevice
        // through isHyFiRouter and isRelayMode.
        super.onSetupViews();

        bsPwdInput = (TPCommonEditTextCombine) findViewById(R.id.setting_wireless_bs_passwd);
        bsSsidInput = (TPCommonEditTextCombine) findViewById(R.id.setting_wireless_bs_ssid);
        bsSwitch = (AnimationSwitch) findViewById(R.id.setting_bs_switch);
        titleText = (TextView) findViewById(R.id.setting_wireless_title_tv);
        subtitleText = (TextView) findViewById(R.id.setting_wireless_subtitle_tv);
        statementText = (TextView) findViewById(R.id.setting_wireless_statement_tv);
        manualChooseText = (TextView) findViewById(R.id.setting_wireless_manual_choose_tv);

        getRightButton().setVisibility(View.VISIBLE);

        // HyFi and relay flows continue to another setup screen after this one, so the button
        // reads next step there and complete otherwise.
        getRightButton().setText( (isHyFiRouter() || isRelayMode()) ?  R.string.title_bar_next_step : R.string.title_bar_complete);
        getRightButton().setTextColor(getResources().getColorStateList(R.color.text_blue_gray));

        saveButton = getRightButton();
        // Stays disabled until the loaded config or a check method confirms the visible fields are
        // valid.
        saveButton.setEnabled(false);

        // Wired-relay guide: extra explanatory texts are shown, the manual-choose link returns
        // RESULT_OK to the caller and closes, and skip asks for confirmation first.
        if (guideSettingType == 1) {
            skipButton.setVisibility(View.VISIBLE);
            subtitleText.setVisibility(View.VISIBLE);
            statementText.setVisibility(View.VISIBLE);
            manualChooseText.setVisibility(View.VISIBLE);
            titleText.setText(R.string.wan_settings_wired_relay);
            subtitleText.setText(R.string.wireless_settings_wired_relay_sub_title);
            statementText.setText(R.string.wireless_settings_wired_relay_statement);
            manualChooseText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSkipConfirmDialog();
                }
            });
        }else if(guideSettingType == 2) {
            // Repeater guide: the skip button becomes a previous-step button that only finishes
            // this screen.
            skipButton.setText(R.string.btn_acion_pre_step);
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            subtitleText.setVisibility(View.VISIBLE);
            subtitleText.setText(R.string.wireless_settings_wds_relay_sub_title);
        }

        ssid24gInput = (TPCommonEditTextCombine) findViewById(R.id.setting_wireless_24g_ssid);
        ssid24gInput.setTitleInput(getString(R.string.setting_wireless_name_title), true, 0);
        ssid24gInput.getClearEditText().setHint(R.string.setting_wireless_name_hint);
        // Any edit of the 2.4G name reruns checkNormalBandInput, which revalidates the whole form
        // and may copy the 2.4G password into the 5G fields.
        ssid24gInput.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                checkNormalBandInput(editable);
            }
        });
        // Empty and all-space names get local messages; any other name is probed with
        // setSlpStringValue, whose negative code and last error message become the result, while
        // null means valid.
        ssid24gInput.setValidator(new Validator() {
            @Override
            public ValidationResult validate(TPCommonEditText text, String value) {
                if(TextUtils.isEmpty(value)) {
                    return new ValidationResult(-1, getString(R.string.setting_wireless_name_empty_hint));
                } else if (CommonUtils.isAllSpaces(value)) {
                    return new ValidationResult(-1, getString(R.string.setting_wireless_name_blank_hint));
                }
                int ret = MainApplication.getRouterComm().setSlpStringValue("wireless", "wlan_host_2g", "ssid", value);
                if(ret < 0) {
                    return new ValidationResult(ret, MainApplication.getRouterComm().getLastErrorMessage());
                } else {
                    return null;
                }
            }
        });

        pwd24gInput = (TPCommonEditTextCombine) findViewById(R.id.setting_wireless_24g_passwd);
        pwd24gInput.setTitleInput(getString(R.string.setting_wireless_password_tittle), true, R.drawable.device_add_password_show_off);
        // Registered for state 2: the field shows the validation message in white, and a null
        // result leaves it unchanged.
        pwd24gInput.addState(new TPCommonEditTextCombine.StateCallback() {
            @Override
            public void apply(Validator.ValidationResult result) {
                if (result == null) {
                    return;
                }
                pwd24gInput.showError(result.message, R.color.white);
            }
        }, 2);

        pwd24gInput.setPasswordText(null,R.string.setting_wireless_password_hint);
        pwd24gInput.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                checkNormalBandInput(editable);
            }
        });
        // Caps input at wireless_passwd_max_len, then limits typed characters to the
        // wireless_password_digit string while keeping a hidden-password text input type.
        pwd24gInput.getClearEditText().setFilters(new InputFilter[]{
                CommonUtils.lengthInputFilter(getResources().getInteger(R.integer.wireless_passwd_max_len))});
        ViewUtils.setNumberKeyListener(pwd24gInput.getClearEditText(),
                getString(R.string.wireless_password_digit),
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The key is read from the field rather than the value argument. A rejected key shorter
        // than wireless_passwd_min_len gets the length message, and any other rejection gets the
        // router-comm error text.
        pwd24gInput.setValidator(new Validator() {
            @Override
            public ValidationResult validate(TPCommonEditText text, String value) {
                int ret = routerComm2.setSlpStringValue("wireless", "wlan_host_2g", "key", pwd24gInput.getText());
                if(ret < 0) {
                    if(pwd24gInput.getText().length() < getResources().getInteger(R.integer.wireless_passwd_min_len)) {
                        return new ValidationResult(ret, getString(R.string.setting_wireless_password_err_lenth));
                    }
                    return new ValidationResult(ret, routerComm2.getLastErrorMessage());
                } else {
                    return null;
                }
            }
        });

        ssid5gInput = (TPCommonEditTextCombine) findViewById(R.id.setting_wireless_5g_ssid);
        ssid5gInput.setTitleInput(getString(R.string.setting_wireless_name_title), true, 0);
        ssid5gInput.getClearEditText().setHint(R.string.setting_wireless_name_hint);
        // Keyboard suggestions are turned off for the 5G name field.
        ssid5gInput.getClearEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // 5G pair edits go to checkFiveGInput, which gates the save button and may stop password
        // syncing.
        ssid5gInput.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                checkFiveGInput(editable);
            }
        });
        ssid5gInput.setValidator(new Validator() {
            @Override
            public ValidationResult validate(TPCommonEditText text, String value) {
                if(TextUtils.isEmpty(value)) {
                    return new ValidationResult(-1, getString(R.string.setting_wireless_name_empty_hint));
                } else if(CommonUtils.isAllSpaces(value)) {
                    return new ValidationResult(-1, getString(R.string.setting_wireless_name_blank_hint));
                }
                int ret = MainApplication.getRouterComm().setSlpStringValue("wireless", "wlan_host_5g", "ssid", value);
                if(ret < 0) {
                    return new ValidationResult(ret, MainApplication.getRouterComm().getLastErrorMessage());
                } else {
                    return null;
                }
            }
        });

        pwd5gInput = (TPCommonEditTextCombine) findViewById(R.id.setting_wireless_5g_passwd);
        pwd5gInput.setTitleInput(getString(R.string.setting_wireless_password_tittle), true, R.drawable.device_add_password_show_off);
        // Same state-2 error display as the 2.4G password field.
        pwd5gInput.addState(new TPCommonEditTextCombine.StateCallback() {
            @Override
            public void apply(Validator.ValidationResult result) {
                if (result == null) {
                    return;
                }
                pwd5gInput.showError(result.message, R.color.white);
            }
        }, 2);

        pwd5gInput.setPasswordText(null, R.string.setting_wireless_password_hint);
        pwd5gInput.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                checkFiveGInput(editable);
            }
        });
        pwd5gInput.getClearEditText().setFilters(new InputFilter[]{
                CommonUtils.lengthInputFilter(getResources().getInteger(R.integer.wireless_passwd_max_len))});
        ViewUtils.setNumberKeyListener(pwd5gInput.getClearEditText(),
                getString(R.string.wireless_password_digit),
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Same rule as the 2.4G password validator, probed against wlan_host_5g.
        pwd5gInput.setValidator(new Validator() {
            @Override
            public ValidationResult validate(TPCommonEditText text, String value) {
                int ret = routerComm2.setSlpStringValue("wireless", "wlan_host_5g", "key", pwd5gInput.getText());
                if(ret < 0) {
                    if(pwd5gInput.getText().length() < getResources().getInteger(R.integer.wireless_passwd_min_len)) {
                        return new ValidationResult(ret, getString(R.string.setting_wireless_password_err_lenth));
                    }
                    return new ValidationResult(ret, routerComm2.getLastErrorMessage());
                } else {
                    return null;
                }
            }
        });

        ssid5g2Input = (TPCommonEditTextCombine) findViewById(R.id.setting_wireless_5g2_ssid);
        ssid5g2Input.setTitleInput(getString(R.string.setting_wireless_name_title), true, 0);
        ssid5g2Input.getClearEditText().setHint(R.string.setting_wireless_name_hint);
        // Edits of the 5G4 pair go to checkFiveG2Input.
        ssid5g2Input.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                checkFiveG2Input(editable);
            }
        });
        ssid5g2Input.setValidator(new Validator() {
            @Override
            public ValidationResult validate(TPCommonEditText text, String value) {
                if(TextUtils.isEmpty(value)) {
                    return new ValidationResult(-1, getString(R.string.setting_wireless_name_empty_hint));
                } else if(CommonUtils.isAllSpaces(value)) {
                    return new ValidationResult(-1, getString(R.string.setting_wireless_name_blank_hint));
                }
                // The 5G4 name is probed against wlan_host_5g_4, the same key the check methods
                // use for it.
                int ret = MainApplication.getRouterComm().setSlpStringValue("wireless", "wlan_host_5g_4", "ssid", value);
                if(ret < 0) {
                    return new ValidationResult(ret, MainApplication.getRouterComm().getLastErrorMessage());
                } else {
                    return null;
                }
            }
        });

        pwd5g2Input = (TPCommonEditTextCombine) findViewById(R.id.setting_wireless_5g2_passwd);
        pwd5g2Input.setTitleInput(getString(R.string.setting_wireless_password_tittle), true, R.drawable.device_add_password_show_off);
        pwd5g2Input.addState(new TPCommonEditTextCombine.StateCallback() {
            @Override
            public void apply(Validator.ValidationResult result) {
                if (result == null) {
                    return;
                }
                pwd5g2Input.showError(result.message, R.color.white);
            }
        }, 2);
        pwd5g2Input.setPasswordText(null, R.string.setting_wireless_password_hint);
        pwd5g2Input.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                checkFiveG2Input(editable);
            }
        });
        pwd5g2Input.getClearEditText().setFilters(new InputFilter[]{
                CommonUtils.lengthInputFilter(getResources().getInteger(R.integer.wireless_passwd_max_len))});
        ViewUtils.setNumberKeyListener(pwd5g2Input.getClearEditText(),
                getString(R.string.wireless_password_digit),
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Same length-or-router-message rule as the other password validators, for wlan_host_5g_4.
        pwd5g2Input.setValidator(new Validator() {
            @Override
            public ValidationResult validate(TPCommonEditText text, String value) {

                int ret = routerComm2.setSlpStringValue("wireless", "wlan_host_5g_4", "key", pwd5g2Input.getText());
                if(ret < 0) {
                    if(pwd5g2Input.getText().length() < getResources().getInteger(R.integer.wireless_passwd_min_len)) {
                        return new ValidationResult(ret, getString(R.string.setting_wireless_password_err_lenth));
                    }
                    return new ValidationResult(ret, routerComm2.getLastErrorMessage());
                } else {
                    return null;
                }

            }
        });

        // Dual band hides the 5G4 section and relabels the shared 5G section. With neither dual
        // nor tri band only the 2.4G section remains, without its band title. Tri band keeps all
        // three sections.
        if (isDualBand == true) {
            findViewById(R.id.setting_wireless_5g2_section).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.setting_reuse_5g_tv)).setText(R.string.setting_5g_title);
        } else if (isTriBand == false) {
            findViewById(R.id.setting_2_4g_title_id).setVisibility(View.GONE);
            findViewById(R.id.setting_wireless_5g_section).setVisibility(View.GONE);
            findViewById(R.id.setting_wireless_5g2_section).setVisibility(View.GONE);
        }
    }

    /**
     * Recomputes the save-button state after a 5G or 5G1 edit. Every visible SSID must first pass
     * setSlpStringValue. Then the 5G password is probed and its strength shown, and finally the
     * sync flags are updated. Save is enabled only when the other passwords are empty or at least
     * wireless_passwd_min_len long; otherwise the button keeps its previous state.
     */
    public void checkFiveGInput(Editable editable) {
        //is 2.4g hostname is ok
        if ( routerComm2.setSlpStringValue("wireless", "wlan_host_2g", "ssid", ssid24gInput.getText()) < 0) {
            saveButton.setEnabled(false);
            return;
        }

        //is 5g hostname is ok
        if ((isDualBand == true) && (routerComm2.setSlpStringValue("wireless", "wlan_host_5g", "ssid", ssid5gInput.getText()) < 0)) {
            saveButton.setEnabled(false);
            return;
        }

        //is 5g4 hostname is ok
        if ((isTriBand == true) && ( (routerComm2.setSlpStringValue("wireless", "wlan_host_5g_4", "ssid", ssid5g2Input.getText()) < 0) ||
                (routerComm2.setSlpStringValue("wireless", "wlan_host_5g_1", "ssid", ssid5gInput.getText()) < 0))) {
            saveButton.setEnabled(false);
            return;
        }

        // An empty password is accepted here and shown as invalid strength; the open-network
        // warning comes later from hasEmptyFields.
        if(pwd5gInput.getText().length() == 0) {
            int txt = pwd24gInput.getText().length();
            int txt2 = pwd5g2Input.getText().length();
            pwd5gInput.setPasswordSecurityView(CommonUtils.LEVEL_INVALID);
            if((txt == 0 || txt >= getResources().getInteger(R.integer.wireless_passwd_min_len))
                    && (txt2 == 0 || txt2 >= getResources().getInteger(R.integer.wireless_passwd_min_len))) {
                saveButton.setEnabled(true);
            }
        } else {
            // 判断密码是否合适
            int result = routerComm2.setSlpStringValue("wireless", "wlan_host_5g", "key", pwd5gInput.getText());
            if (result < 0) {
                // The invalid level is forced only when this very field was edited and is still
                // too short, so edits in other fields leave its indicator alone.
                if (editable == pwd5gInput.getClearEditText().getEditableText() && pwd5gInput.getText().length() < getResources().getInteger(R.integer.wireless_passwd_min_len)) {
                    pwd5gInput.setPasswordSecurityView(CommonUtils.LEVEL_INVALID);
                }
                saveButton.setEnabled(false);
            } else {
                // A non-negative result doubles as a strength rating: 1 weak, 2 medium, 3 strong,
                // anything else invalid.
                if ( result == 1) {
                    pwd5gInput.setPasswordSecurityView(CommonUtils.LEVEL_WEAK);
                } else if ( result == 2) {
                    pwd5gInput.setPasswordSecurityView(CommonUtils.LEVEL_MEDIUM);
                } else if ( result == 3) {
                    pwd5gInput.setPasswordSecurityView(CommonUtils.LEVEL_STRONG);
                } else {
                    pwd5gInput.setPasswordSecurityView(CommonUtils.LEVEL_INVALID);
                }

                int txt = pwd24gInput.getText().length();
                int txt2 = pwd5g2Input.getText().length();
                if((txt == 0 || txt >= getResources().getInteger(R.integer.wireless_passwd_min_len))
                        && (txt2 == 0 || txt2 >= getResources().getInteger(R.integer.wireless_passwd_min_len))) {
                    saveButton.setEnabled(true);
                }
            }
        }

        // 判断是否修改了密码
        if (isDualBand == true) {
            // Copies from 2.4G keep the lengths equal, so a mismatch means the user typed into the
            // 5G field and automatic copying stops. Example: 2.4G holds abcdefgh (8 characters)
            // and the user appends 1 to the 5G field; 9 differs from 8, so syncPwdTo5g turns
            // false. Clearing both fields turns it back on.
            if (syncPwdTo5g == true) {
                if(pwd24gInput.getText().length() != pwd5gInput.getText().length())
                    syncPwdTo5g = false;
            } else {
                if (pwd5gInput.getText().length() == 0 && pwd24gInput.getText().length() == 0) {
                    syncPwdTo5g = true;
                }
            }
        }

        // 判断是否修改了密码
        if (isTriBand==true) {
            // Tri band applies the same length rule to the 5G1 field but only resumes syncing once
            // all three passwords are empty.
            if (syncPwdToTriBand == true) {
                if(pwd24gInput.getText().length() != pwd5gInput.getText().length())
                    syncPwdToTriBand = false;
            } else {
                if (pwd5gInput.getText().length() == 0 && pwd24gInput.getText().length() == 0 && pwd5g2Input.getText().length() == 0) {
                    syncPwdToTriBand = true;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the band-steering switch is routed here; flipping it toggles the flag, updates the
        // switch and swaps the visible sections.
        switch (v.getId()) {
            case R.id.setting_bs_switch: {
                bandSteeringEnabled = !bandSteeringEnabled;
                bsSwitch.setChecked(bandSteeringEnabled);
                updateSectionVisibility(bandSteeringEnabled);
            }
            break;
        }
    }

    /**
     * Swaps between the band-steering block and the per-band sections. It then reruns the matching
     * check methods so the save button reflects only the fields now shown, since hidden fields may
     * have left it disabled.
     */
    private void updateSectionVisibility(boolean isBs) {
        if (isBs == true) {
            findViewById(R.id.setting_wireless_2g_section).setVisibility(View.GONE);
            findViewById(R.id.setting_wireless_5g_section).setVisibility(View.GONE);
            findViewById(R.id.setting_wireless_5g2_section).setVisibility(View.GONE);
            findViewById(R.id.setting_bs_input_layout).setVisibility(View.VISIBLE);
            checkBsInput(bsSsidInput.getClearEditText().getEditableText());
        } else {
            findViewById(R.id.setting_bs_input_layout).setVisibility(View.GONE);
            findViewById(R.id.setting_2_4g_title_id).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_wireless_2g_section).setVisibility(View.VISIBLE);
            checkNormalBandInput(ssid24gInput.getClearEditText().getEditableText());
            // Dual and tri band both show the 5G section; only tri band adds the 5G4 section and
            // its check.
            if (isDualBand==true) {
                findViewById(R.id.setting_wireless_5g_section).setVisibility(View.VISIBLE);
                checkFiveGInput(ssid5gInput.getClearEditText().getEditableText());
            } else if (isTriBand==true) {
                findViewById(R.id.setting_wireless_5g_section).setVisibility(View.VISIBLE);
                checkFiveGInput(ssid5gInput.getClearEditText().getEditableText());
                findViewById(R.id.setting_wireless_5g2_section).setVisibility(View.VISIBLE);
                checkFiveG2Input(ssid5g2Input.getClearEditText().getEditableText());
            }
        }
    }

    /**
     * Same SSID gate as checkFiveGInput, then probes the 2.4G password. While syncing is on, it
     * copies that password into the 5G fields. With dual or tri band, save is enabled only when
     * the other passwords are empty or at least 8 characters long.
     */
    private void checkNormalBandInput(Editable editable) {
        //is 2.4g hostname is ok
        if (routerComm2.setSlpStringValue("wireless", "wlan_host_2g", "ssid", ssid24gInput.getText()) < 0) {
            saveButton.setEnabled(false);
            return;
        }

        //is 5g hostname is ok
        if ((isDualBand == true) && (routerComm2.setSlpStringValue("wireless", "wlan_host_5g", "ssid", ssid5gInput.getText()) < 0)) {
            saveButton.setEnabled(false);
            return;
        }

        //is 5g4 hostname is ok
        if ((isTriBand == true) && ( (routerComm2.setSlpStringValue("wireless", "wlan_host_5g_4", "ssid", ssid5g2Input.getText()) < 0) ||
                (routerComm2.setSlpStringValue("wireless", "wlan_host_5g_1", "ssid", ssid5gInput.getText()) < 0))) {
            saveButton.setEnabled(false);
            return;
        }

        // With no 2.4G password, save depends only on the other two password lengths, and the 2.4G
        // strength view shows invalid.
        if(pwd24gInput.getText().length() == 0) {
            int txt = pwd5gInput.getText().length();
            int txt2 = pwd5g2Input.getText().length();
            pwd24gInput.setPasswordSecurityView(CommonUtils.LEVEL_INVALID);
            if((txt == 0 || txt >= getResources().getInteger(R.integer.wireless_passwd_min_len))
                    && (txt2 == 0 || txt2 >= getResources().getInteger(R.integer.wireless_passwd_min_len))) {
                saveButton.setEnabled(true);
            }
        } else {
            // 判断密码是否合适
            int result = routerComm2.setSlpStringValue("wireless", "wlan_host_2g", "key", pwd24gInput.getText());
            if (result < 0) {
                if (editable == pwd24gInput.getClearEditText().getEditableText() && pwd24gInput.getText().length() < getResources().getInteger(R.integer.wireless_passwd_min_len)) {
                    pwd24gInput.setPasswordSecurityView(CommonUtils.LEVEL_INVALID);
                }
                saveButton.setEnabled(false);
            } else {
                if ( result == 1) {
                    pwd24gInput.setPasswordSecurityView(CommonUtils.LEVEL_WEAK);
                } else if ( result == 2) {
                    pwd24gInput.setPasswordSecurityView(CommonUtils.LEVEL_MEDIUM);
                } else if ( result == 3) {
                    pwd24gInput.setPasswordSecurityView(CommonUtils.LEVEL_STRONG);
                } else {
                    pwd24gInput.setPasswordSecurityView(CommonUtils.LEVEL_INVALID);
                }

                // 5g 不设置密码，会和2.4g保持一致
                if (isDualBand == true) {
                    int txt = pwd5gInput.getText().length();
                    if((txt == 0 || txt >= 8)) {
                        saveButton.setEnabled(true);
                    }
                } else if (isTriBand == true) {
                    int txt = pwd5gInput.getText().length();
                    int txt2 = pwd5g2Input.getText().length();
                    if((txt == 0 || txt >= 8) && (txt2 == 0 || txt2 >= 8)) {
                        saveButton.setEnabled(true);
                    }
                } else {
                    // Single-band devices have no other password to check, so a valid 2.4G key
                    // alone enables save.
                    saveButton.setEnabled(true);
                }
            }
        }

        // 同步2.4g密码到5g
        if (isDualBand == true) {
            // The copy and notifyState(0, null) reset the 5G field's shown state. The matching
            // lengths keep checkFiveGInput from ending the sync. Once the user has diverged,
            // copying resumes only after both fields are emptied.
            if (syncPwdTo5g == true) {
                pwd5gInput.setText(pwd24gInput.getText());
                pwd5gInput.notifyState(0, null);
            } else {
                if (pwd24gInput.getText().length() == 0 && pwd5gInput.getText().length() == 0) {
                    syncPwdTo5g = true;
                }
            }
        }

        if (isTriBand == true) {
            // Tri band copies the 2.4G password into both the 5G1 and 5G4 fields under one flag.
            if (syncPwdToTriBand == true) {
                pwd5gInput.setText(pwd24gInput.getText());
                pwd5gInput.notifyState(0, null);
                pwd5g2Input.setText(pwd24gInput.getText());
                pwd5g2Input.notifyState(0, null);
            } else {
                if (pwd24gInput.getText().length() == 0 && pwd5gInput.getText().length() == 0 && pwd5g2Input.getText().length() == 0) {
                    syncPwdToTriBand = true;
                }
            }
        }
    }

    /**
     * 校验band steering的名称和密码，并更新保存按钮状态
     */
    private void checkBsInput(Editable editable) {
        //is bs hostname is ok
        if (routerComm2.setSlpStringValue("wireless", "wlan_bs", "ssid", bsSsidInput.getText()) < 0) {
            saveButton.setEnabled(false);
            return;
        }
        // An empty password enables save; hasEmptyFields later raises the open-network warning
        // with flag 100.
        if(bsPwdInput.getText().length() == 0) {
            bsPwdInput.setPasswordSecurityView(CommonUtils.LEVEL_INVALID);
            saveButton.setEnabled(true);
            return;
        }

        // 判断密码是否合适
        int result = routerComm2.setSlpStringValue("wireless", "wlan_bs", "key", bsPwdInput.getText());
        // There is only one password here, so unlike the band checks a non-negative result enables
        // save without looking at other fields; the strength mapping is the same 1/2/3 scheme.
        if (result < 0) {
            if (editable == bsPwdInput.getClearEditText().getEditableText() && bsPwdInput.getText().length() < getResources().getInteger(R.integer.wireless_passwd_min_len)) {
                bsPwdInput.setPasswordSecurityView(CommonUtils.LEVEL_INVALID);
            }
            saveButton.setEnabled(false);
            return;
        } else if ( result == 1) {
            bsPwdInput.setPasswordSecurityView(CommonUtils.LEVEL_WEAK);
        } else if ( result == 2) {
            bsPwdInput.setPasswordSecurityView(CommonUtils.LEVEL_MEDIUM);
        } else if ( result == 3) {
            bsPwdInput.setPasswordSecurityView(CommonUtils.LEVEL_STRONG);
        } else {
            bsPwdInput.setPasswordSecurityView(CommonUtils.LEVEL_INVALID);
        }
        saveButton.setEnabled(true);
        return;
    }

    private boolean isHyFiRouter() {
        // True only for a known device whose state marks it HyFi and not hyFiBlocked.
        return (!(routerDevice == null || !routerDevice.routerState.isHyfi || routerDevice.routerState.hyFiBlocked));
    }

    private boolean isRelayMode() {
        // Any one of the four relay flags counts. Relay mode routes saving through the
        // network-mode screen instead of writing here.
        boolean isRelay = routerDevice == null ? false : (routerDevice.routerState.wirelessRelay || routerDevice.routerState.wiredRelay || routerDevice.routerState.wdsRelay || routerDevice.routerState.apRelay);
        return isRelay;
    }

    /**
     * Reports whether any shown password is empty and records which ones in emptyPasswordFlag for
     * the warning dialog. With band steering on, only the BS password counts (flag 100). Otherwise
     * 2.4G sets the flag to 1, and the others add 2 (dual 5G), 4 (tri 5G1) and 8 (tri 5G4).
     * Example: tri band with all three empty gives 1 + 4 + 8 = 13.
     */
    private boolean hasEmptyFields() {
        boolean needCheck = false;

        if ( supportBandSteering && bandSteeringEnabled) {
            if (bsPwdInput.getText().length() == 0 ) {
                emptyPasswordFlag = 100;
                return true;
            }
            return false;
        } else {
            //do 2.4g password if needed
            if (pwd24gInput.getText().length() == 0 ) {
                // Assignment rather than addition: an empty 2.4G password starts the sum at 1
                // whatever value was left before.
                emptyPasswordFlag = 1;
                needCheck = true;
            }

            //do 5g password if needed
            if ((isDualBand == true)   && (pwd5gInput.getText().length() == 0)) {
                needCheck = true;
                emptyPasswordFlag += 2;
            }

            //do 5g1 password if needed
            if ((isTriBand == true)  && (pwd5gInput.getText().length() == 0)) {
                emptyPasswordFlag += 4;
                needCheck = true;
            }

            //do 5g2 password if needed
            if ((isTriBand == true)  && (pwd5g2Input.getText().length() == 0)) {
                emptyPasswordFlag += 8;
                needCheck = true;
            }
        }
        return needCheck;
    }

    /**
     * Decides whether anything must be written, and stores the answer in
     * guidanceEntity.needWifiReconnect for later screens. A switch change counts, as does a
     * non-empty password in any shown field or an SSID that differs from the one loaded into
     * wirelessBean. The router query in loadWirelessConfig reads only SSIDs, so any entered
     * password counts as new.
     */
    private boolean isWifiSettingChanged() {
        if (supportBandSteering && bandSteeringEnabled != originalBsEnabled) {
            MainApplication.guidanceEntity.needWifiReconnect = true;
            return true;
        }

        if ( (supportBandSteering && bandSteeringEnabled)) {
            //密码不为空
            if (bsPwdInput.getText().length() != 0) {
                MainApplication.guidanceEntity.needWifiReconnect = true;
                return true;
            }

            //与原来ssid不一致
            if (bsSsidInput.getText().compareTo(wirelessBean.mGetBSSsid) != 0) {
                MainApplication.guidanceEntity.needWifiReconnect = true;
                return true;
            }
        } else {
            //2.4g密码是否不为空
            if (pwd24gInput.getText().length() != 0) {
                MainApplication.guidanceEntity.needWifiReconnect = true;
                return true;
            }

            //5g密码是否不为空
            if ((isDualBand == true)   && (pwd5gInput.getText().length() != 0)) {
                MainApplication.guidanceEntity.needWifiReconnect = true;
                return true;
            }

            //5g1 and 5g4密码是否不为空
            if ((isTriBand == true)  && ( (pwd5g2Input.getText().length() != 0) || (pwd5gInput.getText().length() != 0))) {
                MainApplication.guidanceEntity.needWifiReconnect = true;
                return true;
            }

            //2.4g SSID改变
            if (ssid24gInput.getText().compareTo(wirelessBean.mGet24GSsid) != 0) {
                MainApplication.guidanceEntity.needWifiReconnect = true;
                return true;
            }

            //5g SSID改变
            if ((isDualBand == true)   && (ssid5gInput.getText().compareTo(wirelessBean.mGet5GSsid) != 0)) {
                MainApplication.guidanceEntity.needWifiReconnect = true;
                return true;
            }

            //5g4 & 5g1 SSID改变
            if ((isTriBand == true)  && ( (ssid5g2Input.getText().compareTo(wirelessBean.mGet5G2Ssid) != 0) || (ssid5gInput.getText().compareTo(wirelessBean.mGet5GSsid) != 0))) {
                MainApplication.guidanceEntity.needWifiReconnect = true;
                return true;
            }
        }

        // Reached only when nothing differs, so the flag is cleared rather than left at an earlier
        // true.
        MainApplication.guidanceEntity.needWifiReconnect = false;
        return false;
    }


    /**
     * Relay path. Instead of plain extras, connection info and every field value travel in
     * wirelessBean under wifiInfo, with offline time 30. A caller-supplied lan_ip marks a wireless
     * relay and is forwarded; otherwise guideSettingType 1 marks a wired relay.
     */
    private void startNetworkModeSetting() {
        Intent intent;
        intent = new Intent(this, TPRctNetworkModeSettingActivity.class);
        putConnectionExtras(intent, wirelessBean, 30);
        // The flag comes from the isWifiSettingChanged call made when save was confirmed, and was
        // also passed into initConnectInfo above.
        wirelessBean.cNeedReconnect = MainApplication.guidanceEntity.needWifiReconnect;
        wirelessBean.initWifiSetting(wlanMode, bandSteeringEnabled, bsSsidInput.getText(), bsPwdInput.getText(), ssid24gInput.getText(), pwd24gInput.getText(), ssid5gInput.getText(), pwd5gInput.getText(), ssid5g2Input.getText(), pwd5g2Input.getText());
        intent.putExtra("wifiInfo", wirelessBean);
        String lanIp = getIntent().getStringExtra("lan_ip");
        if (!TextUtils.isEmpty(lanIp)) {
            intent.putExtra("lanIp", lanIp);
            intent.putExtra("isWirelessRelay", true);
        } else if (guideSettingType == 1) {
            intent.putExtra("isWiredRelay", true);
        }
        startActivity(intent);
    }

    private void startReconnectActivity(int offlineTime) {
        Intent intent = new Intent(this, SettingReconnectActivity.class);
        // Plain-extra path: a null bean makes putConnectionExtras write ssid, passwd, netid,
        // bssid, offline time and the reconnect flag directly into the intent.
        putConnectionExtras(intent, null, offlineTime);
        String lanIp = getIntent().getStringExtra("lan_ip");
        // In the wired-relay guide need_reconnect is overridden to false, since a later putExtra
        // with the same key replaces the earlier value. The LAN IP is then read from the router's
        // wired_extender status. A caller-supplied lan_ip instead selects reconnect type 9.
        if (guideSettingType == 1) {
            intent.putExtra("need_reconnect", false);
            intent.putExtra("reconnect_type", 7);
            lanIp = routerComm2.getSlpStringValue("wired_extender", "status", "ip").getStringValue();
            intent.putExtra("lan_ip", lanIp);
        } else if (!TextUtils.isEmpty(lanIp)) {
            intent.putExtra("reconnect_type", 9);
            intent.putExtra("lan_ip", lanIp);
        }
        startActivity(intent);
    }

    private void goToInitApp() {
        Intent intent = new Intent(this, InitAppActivity.class);
        intent.putExtra("extra_login_type", 4);
        // If an InitAppActivity is already in the task, CLEAR_TOP finishes the activities above it
        // instead of stacking a new copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    private void applySettings() {
        // Guidance values are stored first so both branches see them. HyFi routers go to their own
        // setup screen without a write here; all others go through connectAndApply.
        saveGuidanceSettings();

        if (isHyFiRouter()) {
            openHyFiRouterInit();
        } else {
            connectAndApply();
        }
    }


    private void connectAndApply() {
        // applyWifiSettings reads the connected SSID and BSSID, which recent Android versions hide
        // without location permission, so it runs as the callback given to
        // runWithLocationPermission.
        runWithLocationPermission(new Clearable() {
            @Override
            public void clear() {
                applyWifiSettings();
            }
        });
    }


    /**
     * 应用无线设置
     */
    private void applyWifiSettings() {
        // Records which network the phone is on before writing, so putConnectionExtras can pick
        // the matching new SSID and password. With band steering on, any Wi-Fi connection counts
        // as type 5.
        if (supportBandSteering && bandSteeringEnabled) {
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network, or a non-Wi-Fi one, leaves connectedBandType and connectedBssid
            // as they were.
            if (info != null) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    // use the current wifi
                    WifiInfo wifiInfo = wm.getConnectionInfo();
                    connectedBandType = 5;
                    connectedBssid = wifiInfo.getBSSID();
                }
            }
        }else {
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // use network manager
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    // use the current wifi
                    WifiInfo wifiInfo = wm.getConnectionInfo();
                    // Compares the current SSID with the names loaded from the router; later
                    // matches override earlier ones, and a band-steering name match falls back to
                    // type 1. Example: on tri band, a phone joined to the network named
                    // mGet5G2Ssid ends with type 4.
                    if (CommonUtils.equalsIgnoreQuotes(wirelessBean.mGet24GSsid, wifiInfo.getSSID(), false, true)) {
                        connectedBandType = 1;
                    }
                    if (isDualBand && CommonUtils.equalsIgnoreQuotes(wirelessBean.mGet5GSsid, wifiInfo.getSSID(), false, true)) {
                        connectedBandType = 2;
                    }
                    if (isTriBand && CommonUtils.equalsIgnoreQuotes(wirelessBean.mGet5GSsid, wifiInfo.getSSID(), false, true)) {
                        connectedBandType = 3;
                    }
                    if (isTriBand && CommonUtils.equalsIgnoreQuotes(wirelessBean.mGet5G2Ssid, wifiInfo.getSSID(), false, true)) {
                        connectedBandType = 4;
                    }

                    if (supportBandSteering && CommonUtils.equalsIgnoreQuotes(wirelessBean.mGetBSSsid, wifiInfo.getSSID(), false, true)) {
                        connectedBandType = 1;
                    }

                    connectedBssid = wifiInfo.getBSSID();
                }
            }
        }

        // Relay mode stops here and leaves writing to the network-mode screen, which receives the
        // values inside wirelessBean.
        if (isRelayMode()) {
            startNetworkModeSetting();
            return;
        }

        // The dialog already exists after the initial load; only its message is switched to the
        // saving text.
        if(loadingDialog == null) {
            loadingDialog = ViewUtils.showLoadingDialog(activity, getString(R.string.setting_wifi_save));
        }
        loadingDialog.setMessage(getString(R.string.setting_wifi_save));

        final SingleInstanceDialog confirmDialog = ViewUtils.createTwoButtonDialog(activity);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread. The loading dialog is shown around the write call,
                // and the result is handled back on the UI thread.
                showDialog(loadingDialog);
                final int result = RouterSettingsApi.setWlanHostAndBsConfig(wlanMode, bandSteeringEnabled, bsSsidInput.getText(), bsPwdInput.getText(), ssid24gInput.getText(), pwd24gInput.getText(),ssid5gInput.getText(), pwd5gInput.getText(), ssid5g2Input.getText(), pwd5g2Input.getText());
                dismissDialog(loadingDialog);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success posts message 2 with arg1 30, which becomes the offline time for
                        // the reconnect screen. -40401 calls initLayout, and any other code shows
                        // a connection-error toast.
                        if(result == 0) {
                            Message message = Message.obtain();
                            message.what = 2;
                            message.arg1 = 30;
                            messageHandler.sendMessage(message);
                        } else if (result == -40401) {
                            initLayout();
                        } else {
                            ToastUtil.showToast(getString(R.string.router_connect_error));
                        }
                    }
                });

            }
        };
        confirmDialog.setConfirmAction(runnable);
        // The same runnable is also set as confirmDialog's confirm action just above.
        SingleThreadPool.getExecutor().execute(runnable);
    }

    /**
     * Copies the entered values into the shared guidanceEntity for later setup screens. Band
     * steering on stores only the BS values. Supported but off clears enableBS and stores the band
     * values. Without support enableBS is left untouched. On tri band the 5g inputs go to the 5G1
     * fields and the 5g2 inputs to 5G4.
     */
    private void saveGuidanceSettings() {
        GuidanceEntity entity = MainApplication.guidanceEntity;

        if (supportBandSteering && bandSteeringEnabled) {
            entity.wifiBSSSID = bsSsidInput.getText();
            entity.wifiBSPWD = bsPwdInput.getText();
            entity.enableBS = true;
        }else if (supportBandSteering && !bandSteeringEnabled) {
            entity.enableBS = false;
            entity.wifi2GSSID = ssid24gInput.getText();
            entity.wifi2GPWD = pwd24gInput.getText();
            if (isDualBand ) {
                entity.wifi5GSSID = ssid5gInput.getText();
                entity.wifi5GPWD = pwd5gInput.getText();
            } else if (isTriBand) {
                    entity.wifi5G1SSID = ssid5gInput.getText();
                    entity.wifi5G1PWD = pwd5gInput.getText();
                    entity.wifi5G4SSID = ssid5g2Input.getText();
                    entity.wifi5G4PWD = pwd5g2Input.getText();
            }
        } else {
            entity.wifi2GSSID = ssid24gInput.getText();
            entity.wifi2GPWD = pwd24gInput.getText();
            if (isDualBand == true) {
                entity.wifi5GSSID = ssid5gInput.getText();
                entity.wifi5GPWD = pwd5gInput.getText();
            } else if (isTriBand==true) {
                entity.wifi5G1SSID = ssid5gInput.getText();
                entity.wifi5G1PWD = pwd5gInput.getText();
                entity.wifi5G4SSID = ssid5g2Input.getText();
                entity.wifi5G4PWD = pwd5g2Input.getText();
            }
        }
    }

    /**
     * Takes the SSID, password and network id for the band the phone was on (connectedBandType)
     * from the current inputs, so the next screen gets the values being saved. With a bean the
     * data goes into initConnectInfo and cReconnectType; with a null bean it goes into plain
     * intent extras.
     */
    private void putConnectionExtras(Intent intent, WirelessSettingBean bean, int offlineTime) {
        final String ssid;
        String passwd;
        int netId;

        switch (connectedBandType) {
            case 1:
                ssid = ssid24gInput.getText();
                passwd = pwd24gInput.getText();
                netId = wirelessBean.m2GNetId;
                break;
            case 2:
                ssid = ssid5gInput.getText();
                passwd = pwd5gInput.getText();
                netId = wirelessBean.m5GNetId;
                break;
            case 3:
                ssid = ssid5gInput.getText();
                passwd = pwd5gInput.getText();
                netId = wirelessBean.m5G1NetId;
                break;
            case 4:
                ssid = ssid5g2Input.getText();
                passwd = pwd5g2Input.getText();
                netId = wirelessBean.m5G4NetId;
                break;
            case 5:
                ssid = bsSsidInput.getText();
                passwd = bsPwdInput.getText();
                netId = wirelessBean.mBSNetId;
                break;
            // Any other type yields empty credentials and netId 0.
            default:
                ssid = "";
                passwd = "";
                netId = 0;
                break;
        }

        if (bean != null) {
            bean.initConnectInfo(ssid, passwd, netId, connectedBssid, offlineTime, MainApplication.guidanceEntity.needWifiReconnect);
            bean.cReconnectType = connectedBandType;
        } else {
            intent.putExtra("ssid", ssid);
            intent.putExtra("passwd", passwd);
            intent.putExtra("wifimanager_netid", netId);
            intent.putExtra("bssid", connectedBssid);
            intent.putExtra("offline_time", offlineTime);
            intent.putExtra("need_reconnect", MainApplication.guidanceEntity.needWifiReconnect);
        }
    }

    private void onSaveClicked() {
        // Last step of every save listener: an empty password first passes through the
        // open-network warning, whose OK continues; otherwise settings apply at once.
        boolean bNeedWarning = hasEmptyFields();

        if (bNeedWarning) {
            //no crypt warning
            showPasswordWarningDialog();
        } else {
            applySettings();
        }
    }

    /**
     * Queries the router for the wlanMode settings on the executor and dismisses the loading
     * dialog shown in onCreate. On the UI thread it then copies the SSIDs into wirelessBean and
     * into guidanceEntity's old fields. Modes 3 and 5 read the 5G name from wlan_host_5g_1 and the
     * second from wlan_host_5g_4. A non-zero result leaves the form unfilled.
     */
    private void loadWirelessConfig() {
        final SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(activity);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final int result = RouterSettingsApi.queryWlanHostByType(wlanMode);
                dismissDialog(loadingDialog);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    if (result == 0){
                        if (wlanMode == 1) {
                            wirelessBean.mGet24GSsid = routerComm2.getSlpStringValue("wireless", "wlan_host_2g", "ssid").getStringValue();
                            MainApplication.guidanceEntity.old2GSSID = wirelessBean.mGet24GSsid;
                            messageHandler.sendEmptyMessage(1);
                        }
                        else if (wlanMode == 2) {
                            wirelessBean.mGet24GSsid = routerComm2.getSlpStringValue("wireless", "wlan_host_2g", "ssid").getStringValue();
                            wirelessBean.mGet5GSsid = routerComm2.getSlpStringValue("wireless", "wlan_host_5g", "ssid").getStringValue();
                            MainApplication.guidanceEntity.old2GSSID = wirelessBean.mGet24GSsid;
                            MainApplication.guidanceEntity.old5GSSID = wirelessBean.mGet5GSsid;
                            messageHandler.sendEmptyMessage(1);
                        }
                        else if(wlanMode == 3) {
                            wirelessBean.mGet24GSsid = routerComm2.getSlpStringValue("wireless", "wlan_host_2g", "ssid").getStringValue();
                            wirelessBean.mGet5GSsid = routerComm2.getSlpStringValue("wireless", "wlan_host_5g_1", "ssid").getStringValue();
                            wirelessBean.mGet5G2Ssid = routerComm2.getSlpStringValue("wireless", "wlan_host_5g_4", "ssid").getStringValue();
                            MainApplication.guidanceEntity.old2GSSID = wirelessBean.mGet24GSsid;
                            MainApplication.guidanceEntity.old5G1SSID = wirelessBean.mGet5GSsid;
                            MainApplication.guidanceEntity.old5G4SSID = wirelessBean.mGet5G2Ssid;
                            messageHandler.sendEmptyMessage(1);
                        }
                        else if(wlanMode == 4){
                            wirelessBean.mGetBSSsid = routerComm2.getSlpStringValue("wireless", "wlan_bs", "ssid").getStringValue();
                            // bs_enable equal to 1 means band steering is on; any other value
                            // leaves it off.
                            bandSteeringEnabled = routerComm2.getSlpIntValue("wireless", "wlan_bs", "bs_enable").getIntValue() == 1;
                            MainApplication.guidanceEntity.oldBSSSID = wirelessBean.mGetBSSsid;
                            // Message 8 is queued before the band SSIDs below are read but handled
                            // only after this runnable returns, so initBsSettings runs first and
                            // message 1 then fills the band fields.
                            messageHandler.sendEmptyMessage(8);
                            wirelessBean.mGet24GSsid = routerComm2.getSlpStringValue("wireless", "wlan_host_2g", "ssid").getStringValue();
                            wirelessBean.mGet5GSsid = routerComm2.getSlpStringValue("wireless", "wlan_host_5g", "ssid").getStringValue();
                            MainApplication.guidanceEntity.old2GSSID = wirelessBean.mGet24GSsid;
                            MainApplication.guidanceEntity.old5GSSID = wirelessBean.mGet5GSsid;
                            messageHandler.sendEmptyMessage(1);
                        }
                        else if(wlanMode == 5){
                            wirelessBean.mGetBSSsid = routerComm2.getSlpStringValue("wireless", "wlan_bs", "ssid").getStringValue();
                            bandSteeringEnabled = routerComm2.getSlpIntValue("wireless", "wlan_bs", "bs_enable").getIntValue() == 1;
                            MainApplication.guidanceEntity.oldBSSSID = wirelessBean.mGetBSSsid;
                            messageHandler.sendEmptyMessage(8);
                            wirelessBean.mGet24GSsid = routerComm2.getSlpStringValue("wireless", "wlan_host_2g", "ssid").getStringValue();
                            wirelessBean.mGet5GSsid = routerComm2.getSlpStringValue("wireless", "wlan_host_5g_1", "ssid").getStringValue();
                            wirelessBean.mGet5G2Ssid = routerComm2.getSlpStringValue("wireless", "wlan_host_5g_4", "ssid").getStringValue();
                            MainApplication.guidanceEntity.old2GSSID = wirelessBean.mGet24GSsid;
                            MainApplication.guidanceEntity.old5G1SSID = wirelessBean.mGet5GSsid;
                            MainApplication.guidanceEntity.old5G4SSID = wirelessBean.mGet5G2Ssid;
                            messageHandler.sendEmptyMessage(1);
                        }
                    }
                    }
                });
            }
        };
        dialog.setConfirmAction(runnable);
        SingleThreadPool.getExecutor().execute(runnable);
    }

    private void prefetchRouterData() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Submitted to the same executor before loadWirelessConfig's query, so it is
                // queued first.
                RouterSettingsApi.setSysIsFactory();
            }
        };
        SingleThreadPool.getExecutor().execute(runnable);
    }

    /**
     * Receives results of the executor work on the UI thread. Message 1 restores intent values and
     * fills the band fields, 8 does the same for band steering through initBsSettings, 2 continues
     * after a successful write, and 7 returns to InitAppActivity. The lint suppression covers the
     * anonymous Handler subclass holding the activity.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new ActivityHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    restoreSsidFromIntent();
                    populateWirelessFields();
                    break;
                case 2:
                    // Snapshots the final field values into wirelessBean before
                    // AppUtil.updateWifiConfigurations and the next screen use it.
                    wirelessBean.initWifiSetting(wlanMode, bandSteeringEnabled, bsSsidInput.getText(), bsPwdInput.getText(), ssid24gInput.getText(), pwd24gInput.getText(),ssid5gInput.getText(), pwd5gInput.getText(), ssid5g2Input.getText(), pwd5g2Input.getText());
                    AppUtil.updateWifiConfigurations(wirelessBean);
                    if (isRelayMode()) {
                        startNetworkModeSetting();
                    } else {
                        // arg1 carries the offline time 30 set in applyWifiSettings.
                        startReconnectActivity(msg.arg1);
                    }
                    break;
                case 7:
                    goToInitApp();
                    break;
                case 8:
                    // Intent values must be restored before initBsSettings copies wirelessBean
                    // into the BS fields.
                    restoreSsidFromIntent();
                    initBsSettings();
                    break;
            }
        }
    };

    //中继设置时从Intent中恢复之前的无线名称和密码
    private void restoreSsidFromIntent() {
        // Only the repeater guide passes earlier names, and they replace the SSIDs read from the
        // router. Each target falls back through the other extras and adds a band suffix when
        // borrowing. With only 2G4Ssid Home, BS and 2.4G get Home, 5G gets Home_5G (Home_5G1 on
        // tri band) and 5G4 gets Home_5G2. Passwords follow the SSID they came from.
        if (guideSettingType == 2) {
            String bsSsid = getIntent().getStringExtra("bsSsid");
            String bsPwd = getIntent().getStringExtra("bsPwd");
            String mode0SsidOld = getIntent().getStringExtra("2G4Ssid");
            String mode0PwdOld = getIntent().getStringExtra("2G4Pwd");
            String mode1SsidOld = getIntent().getStringExtra("5GSsid");
            String mode1PwdOld = getIntent().getStringExtra("5GPwd");
            String mode2SsidOld = getIntent().getStringExtra("5G2Ssid");
            String mode2PwdOld = getIntent().getStringExtra("5G2Pwd");

            if (!TextUtils.isEmpty(bsSsid)) {
                wirelessBean.mGetBSSsid = bsSsid;
                wirelessBean.bspwd = bsPwd;
            } else  if (!TextUtils.isEmpty(mode0SsidOld)) {
                wirelessBean.mGetBSSsid = mode0SsidOld;
                wirelessBean.bspwd = mode0PwdOld;
            } else  if (!TextUtils.isEmpty(mode1SsidOld)) {
                wirelessBean.mGetBSSsid = mode1SsidOld;
                wirelessBean.bspwd = mode1PwdOld;
            }

            if (!TextUtils.isEmpty(mode0SsidOld)) {
                wirelessBean.mGet24GSsid = mode0SsidOld;
                wirelessBean.m24gpwd = mode0PwdOld;
            } else if(!TextUtils.isEmpty(bsSsid)) {
                wirelessBean.mGet24GSsid = bsSsid + "_2G";
                wirelessBean.m24gpwd = bsPwd;
            } else if (!TextUtils.isEmpty(mode1SsidOld)) {
                wirelessBean.mGet24GSsid = mode1SsidOld + "_2G";
                wirelessBean.m24gpwd = mode1PwdOld;
            }

            if (!TextUtils.isEmpty(mode1SsidOld)) {
                wirelessBean.mGet5GSsid = mode1SsidOld;
                wirelessBean.m5gpwd = mode1PwdOld;
            } else if(!TextUtils.isEmpty(bsSsid)){
                wirelessBean.mGet5GSsid = bsSsid + (isTriBand==true ? "_5G1":"_5G");
                wirelessBean.m5gpwd = bsPwd;
            } else if (!TextUtils.isEmpty(mode0SsidOld)) {
                wirelessBean.mGet5GSsid = mode0SsidOld + (isTriBand==true ? "_5G1":"_5G");
                wirelessBean.m5gpwd = mode0PwdOld;
            }

            if (!TextUtils.isEmpty(mode2SsidOld)) {
                wirelessBean.mGet5G2Ssid = mode2SsidOld;
                wirelessBean.m5g2pwd = mode2PwdOld;
            } else if(!TextUtils.isEmpty(bsSsid)){
                wirelessBean.mGet5G2Ssid = bsSsid + "_5G2";
                wirelessBean.m5g2pwd = bsPwd;
            } else if (!TextUtils.isEmpty(mode0SsidOld)) {
                wirelessBean.mGet5G2Ssid = mode0SsidOld + "_5G2";
                wirelessBean.m5g2pwd = mode0PwdOld;
            }
        }
    }

    /**
     * Builds the dialog on first use and only retitles it on later calls. Its button listeners
     * read fields at click time, so one set serves every later show. Every listed flag sum gets
     * the same no-encryption title, and any other value shows only a Param Error toast.
     */
    private void showPasswordWarningDialog() {

        //不存在则创建
        if(noPasswordDialog == null) {
            noPasswordDialog = new WarningDialog(this);
            switch (emptyPasswordFlag) {
                case 100:
                    noPasswordDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning);
                    break;

                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 8:
                case 9:
                case 12:
                case 13:
                    //show wifi password and no crypt warning
                    noPasswordDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning);
                    break;

                default:
                    Toast.makeText(this, "Param Error", Toast.LENGTH_SHORT).show();
                    break;
            }

            // Reset so the next hasEmptyFields pass starts its sums from zero.
            emptyPasswordFlag = 0;

            noPasswordDialog.setContentGravity(Gravity.CENTER_HORIZONTAL);
            noPasswordDialog.getLeftButton().setText(R.string.common_cancel);
            noPasswordDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noPasswordDialog.dismiss();
                }
            });

            noPasswordDialog.getRightButton().setText(R.string.common_ok);
            noPasswordDialog.getRightButton().setTextColor(getResources().getColor(R.color.color_dialog_normal));
            noPasswordDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noPasswordDialog.dismiss();
                    // Confirming writes only if isWifiSettingChanged finds a difference. Otherwise
                    // it stores guidance values and moves to the HyFi, relay or reconnect screen,
                    // using offline time 30, without touching the router.
                    if (isWifiSettingChanged()) {
                        applySettings();
                    } else {
                        saveGuidanceSettings();
                        if (isHyFiRouter()) {
                            openHyFiRouterInit();
                        } else if(isRelayMode()){
                            startNetworkModeSetting();
                        }else {
                            startReconnectActivity(30);
                        }
                    }
                }
            });
        } else {
            // Existing dialog: only the title is refreshed from the new flag before showing.
            switch (emptyPasswordFlag) {
                case 100:
                    noPasswordDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning);
                    break;

                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 8:
                case 9:
                case 12:
                case 13:
                    //show wifi password and no crypt warning
                    noPasswordDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning);
                    break;

                default:
                    Toast.makeText(this, "Param Error", Toast.LENGTH_SHORT).show();
                    break;
            }
            emptyPasswordFlag = 0;
        }
        noPasswordDialog.show();
    }

    private void openHyFiRouterInit() {
        // Hands the rest of HyFi setup to the React Native entry activity; this screen is not
        // finished, so it stays on the back stack.
        Intent intent = new Intent(this, TPRctInitHyFiRouterActivity.class);
        startActivity(intent);
    }

    /**
     * Counterpart of checkFiveGInput for the 5G4 pair. It applies the same SSID gate, then probes
     * the 5G4 password against wlan_host_5g_4. Save needs the 2.4G and 5G1 passwords to be empty
     * or at least the minimum length.
     */
    public void checkFiveG2Input(Editable editable) {
        //is 2.4g hostname is ok
        if ( routerComm2.setSlpStringValue("wireless", "wlan_host_2g", "ssid", ssid24gInput.getText()) < 0) {
            saveButton.setEnabled(false);
            return;
        }

        //is 5g hostname is ok
        if ((isDualBand == true) && (routerComm2.setSlpStringValue("wireless", "wlan_host_5g", "ssid", ssid5gInput.getText()) < 0)) {
            saveButton.setEnabled(false);
            return;
        }

        //is 5g4 hostname is ok
        if ((isTriBand == true) && ( (routerComm2.setSlpStringValue("wireless", "wlan_host_5g_4", "ssid", ssid5g2Input.getText()) < 0) ||
                (routerComm2.setSlpStringValue("wireless", "wlan_host_5g_1", "ssid", ssid5gInput.getText()) < 0))) {
            saveButton.setEnabled(false);
            return;
        }
        if(pwd5g2Input.getText().length() == 0) {
            int txt = pwd24gInput.getText().length();
            int txt2 = pwd5gInput.getText().length();
            pwd5g2Input.setPasswordSecurityView(CommonUtils.LEVEL_INVALID);
            if((txt == 0 || txt >= getResources().getInteger(R.integer.wireless_passwd_min_len))
                    && (txt2 == 0 || txt2 >= getResources().getInteger(R.integer.wireless_passwd_min_len))) {
                saveButton.setEnabled(true);
            }
        } else {
            // 判断密码是否合适
            int result = routerComm2.setSlpStringValue("wireless", "wlan_host_5g_4", "key", pwd5g2Input.getText());
            if (result < 0) {
                // As in the other checks, the invalid level is forced only when this field itself
                // was edited and is still short.
                if (editable == pwd5g2Input.getClearEditText().getEditableText() && pwd5g2Input.getText().length() < getResources().getInteger(R.integer.wireless_passwd_min_len)) {
                    pwd5g2Input.setPasswordSecurityView(CommonUtils.LEVEL_INVALID);
                }
                saveButton.setEnabled(false);
            } else {
                if ( result == 1) {
                    pwd5g2Input.setPasswordSecurityView(CommonUtils.LEVEL_WEAK);
                } else if ( result == 2) {
                    pwd5g2Input.setPasswordSecurityView(CommonUtils.LEVEL_MEDIUM);
                } else if ( result == 3) {
                    pwd5g2Input.setPasswordSecurityView(CommonUtils.LEVEL_STRONG);
                } else {
                    pwd5g2Input.setPasswordSecurityView(CommonUtils.LEVEL_INVALID);
                }


                int txt = pwd24gInput.getText().length();
                int txt2 = pwd5gInput.getText().length();
                if((txt == 0 || txt >= getResources().getInteger(R.integer.wireless_passwd_min_len))
                        && (txt2 == 0 || txt2 >= getResources().getInteger(R.integer.wireless_passwd_min_len))) {
                    saveButton.setEnabled(true);
                }
            }

        }

        if (isDualBand == true) {
            Toast.makeText(this, "Param Error", Toast.LENGTH_SHORT).show();
        }

        // 判断是否修改了密码
        if (isTriBand==true) {
            // A 5G4 password whose length no longer matches the 2.4G one stops tri-band syncing;
            // all three empty turns it back on.
            if (syncPwdToTriBand == true) {
                if(pwd24gInput.getText().length() != pwd5g2Input.getText().length())
                    syncPwdToTriBand = false;
            } else {
                if (pwd5gInput.getText().length() == 0 && pwd24gInput.getText().length() == 0 && pwd5g2Input.getText().length() == 0) {
                    syncPwdToTriBand = true;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The code below reads supportBandSteering, the band flags and saveButton, which are
        // assigned only in onSetupData and onSetupViews, so those hooks must have run by the time
        // super.onCreate returns.
        super.onCreate(savedInstanceState);
        // Without band steering the save listener is set here; with it, initBsSettings installs a
        // listener that also covers the BS fields.
        if (supportBandSteering == false) {
           findViewById(R.id.setting_wireless_bs_section).setVisibility(View.GONE);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Name checks run only when something changed. All-space names get a
                    // one-button dialog that blocks saving. Non-printable characters get a dialog
                    // whose continue button still saves. Everything else goes straight to
                    // onSaveClicked. Unchanged settings skip the name checks.
                    if (isWifiSettingChanged()) {
                        if (CommonUtils.isAllSpaces(ssid24gInput.getText()) ||
                                (isDualBand == true   && (CommonUtils.isAllSpaces(ssid5gInput.getText()))) ||
                                (isTriBand ==true && ((CommonUtils.isAllSpaces(ssid5g2Input.getText())) || CommonUtils.isAllSpaces(ssid5gInput.getText())))) {
                            if (blankSsidDialog == null) {
                                blankSsidDialog = new WarningDialog(SettingWirelessActivity.this);
                                blankSsidDialog.setButtonMode(1);
                                blankSsidDialog.setContentGravity(Gravity.CENTER);
                                blankSsidDialog.setContentText(R.string.setting_wireless_ssid_all_blank_warning);
                                blankSsidDialog.getMiddleButton().setText(R.string.common_ok);
                                blankSsidDialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        blankSsidDialog.dismiss();
                                    }
                                });
                            }
                            blankSsidDialog.show();
                        } else if (CommonUtils.containsNonPrintable(ssid24gInput.getText()) ||
                                (isDualBand == true   && (CommonUtils.containsNonPrintable(ssid5gInput.getText()))) ||
                                (isTriBand ==true && ((CommonUtils.containsNonPrintable(ssid5g2Input.getText())) || CommonUtils.containsNonPrintable(ssid5gInput.getText())))) {
                            if(ssidCharDialog == null) {
                                ssidCharDialog = new WarningDialog(SettingWirelessActivity.this);
                                ssidCharDialog.setTitleText(R.string.setting_wireless_ssid_char_warning);

                                ssidCharDialog.getLeftButton().setText(R.string.setting_wireless_ssid_char_warning_cancel);
                                ssidCharDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ssidCharDialog.dismiss();
                                    }
                                });
                                ssidCharDialog.getRightButton().setText(R.string.setting_wireless_ssid_char_warning_continue);
                                ssidCharDialog.getRightButton().setTextColor(getResources().getColor(R.color.color_dialog_normal));
                                ssidCharDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ssidCharDialog.dismiss();
                                        onSaveClicked();
                                    }
                                });
                            }
                            ssidCharDialog.show();
                        } else {
                            onSaveClicked();
                        }
                    } else {
                        onSaveClicked();
                    }
                }
            });
        }

        // Example: band steering supported with tri band gives 5 and with dual band 4; supported
        // with neither keeps the initial 1.
        if (supportBandSteering == false) {
            if (isTriBand==true) {
                wlanMode = 3;
            } else if (isDualBand == true) {
                wlanMode = 2;
            } else {
                wlanMode = 1;
            }
        } else {
            if (isTriBand==true) {
                wlanMode = 5;
            } else if (isDualBand == true) {
                wlanMode= 4;
            }
        }

        if (loadingDialog == null) {
            loadingDialog = ViewUtils.showLoadingDialog(this, "正在获取无线配置...");
        }
        // The dialog stays up until loadWirelessConfig's background query returns and dismisses
        // it.
        showDialog(loadingDialog);

        // Only the default guide type calls the factory-state setter before the config query.
        if (guideSettingType == 0) {
            prefetchRouterData();
        }

        // 获取之前的设置，以填充到界面
        loadWirelessConfig();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Fills the band inputs from wirelessBean on message 1, then sets the save state from whether
     * the needed SSIDs are non-empty. Passwords stay empty unless restoreSsidFromIntent supplied
     * them.
     */
    public void populateWirelessFields() {
        ssid24gInput.setText(wirelessBean.mGet24GSsid);
        pwd24gInput.setText(wirelessBean.m24gpwd);
        if (isDualBand == true) {
            ssid5gInput.setText(wirelessBean.mGet5GSsid);
            pwd5gInput.setText(wirelessBean.m5gpwd);
        }
        if (isTriBand==true) {
            // On tri band the 5g inputs carry 5G1, matching the wlan_host_5g_1 read in
            // loadWirelessConfig.
            ssid5gInput.setText(wirelessBean.mGet5GSsid);
            ssid5g2Input.setText(wirelessBean.mGet5G2Ssid);
            pwd5gInput.setText(wirelessBean.m5gpwd);
            pwd5g2Input.setText(wirelessBean.m5g2pwd);
        }

        if (supportBandSteering && bandSteeringEnabled) {
            // Save needs only the relevant SSIDs to be non-empty; password validity is left to the
            // check methods on later edits.
            if (wirelessBean.mGetBSSsid.length() > 0) {
                saveButton.setEnabled(true);
            } else {
                saveButton.setEnabled(false);
            }
        }else if (isDualBand == true) {
            if (wirelessBean.mGet24GSsid.length() > 0 && wirelessBean.mGet5GSsid.length() > 0) {
                saveButton.setEnabled(true);
            } else {
                saveButton.setEnabled(false);
            }
        } else if(isTriBand == true){
            if (wirelessBean.mGet24GSsid.length() > 0 && wirelessBean.mGet5G2Ssid.length() > 0  && wirelessBean.mGet5GSsid.length() > 0) {
                saveButton.setEnabled(true);
            } else {
                saveButton.setEnabled(false);
            }
        }else {
            if (wirelessBean.mGet24GSsid.length() > 0) {
                saveButton.setEnabled(true);
            } else {
                saveButton.setEnabled(false);
            }
        }
    }

    /**
     * Runs on message 8, which is sent only for band-steering modes. It records the loaded state
     * in originalBsEnabled and wires the BS inputs like the band ones. It replaces the save
     * listener with one that checks the BS name or the band names depending on the switch, then
     * fills the BS fields and sets the initial save state.
     */
    public void initBsSettings() {
        originalBsEnabled = bandSteeringEnabled;
        // Hides whichever side is unused; updateSectionVisibility below sets the final layout for
        // the same state.
        if (bandSteeringEnabled == true) {
            findViewById(R.id.setting_wireless_2g_section).setVisibility(View.GONE);
            findViewById(R.id.setting_wireless_5g_section).setVisibility(View.GONE);
            findViewById(R.id.setting_wireless_5g2_section).setVisibility(View.GONE);
        } else {
            findViewById(R.id.setting_bs_input_layout).setVisibility(View.GONE);
        }

        bsSsidInput.setTitleInput(getString(R.string.setting_wireless_name_title), true, 0);
        bsSsidInput.getClearEditText().setHint(R.string.setting_wireless_name_hint);
        bsSsidInput.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Edits of either BS field rerun checkBsInput, which alone decides save while band
                // steering is on.
                checkBsInput(editable);
            }
        });
        bsSsidInput.setValidator(new Validator() {
            @Override
            public ValidationResult validate(TPCommonEditText text, String value) {
                if(TextUtils.isEmpty(value)) {
                    return new ValidationResult(-1, getString(R.string.setting_wireless_name_empty_hint));
                } else if (CommonUtils.isAllSpaces(value)) {
                    return new ValidationResult(-1, getString(R.string.setting_wireless_name_blank_hint));
                }
                int ret = MainApplication.getRouterComm().setSlpStringValue("wireless", "wlan_bs", "ssid", value);
                if(ret < 0) {
                    return new ValidationResult(ret, MainApplication.getRouterComm().getLastErrorMessage());
                } else {
                    return null;
                }
            }
        });
        bsSsidInput.addState(new TPCommonEditTextCombine.StateCallback() {
            @Override
            public void apply(Validator.ValidationResult result) {
                if (result == null) {
                    return;
                }
                bsSsidInput.showError(result.message, R.color.white);
            }
        }, 2);

        bsPwdInput.setTitleInput(getString(R.string.setting_wireless_password_tittle), true, R.drawable.device_add_password_show_off);
        bsPwdInput.addState(new TPCommonEditTextCombine.StateCallback() {
            @Override
            public void apply(Validator.ValidationResult result) {
                if (result == null) {
                    return;
                }
                bsPwdInput.showError(result.message, R.color.white);
            }
        }, 2);
        bsPwdInput.setPasswordText(null, R.string.setting_wireless_password_hint);
        bsPwdInput.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                checkBsInput(editable);
            }
        });
        bsPwdInput.getClearEditText().setFilters(new InputFilter[]{
                CommonUtils.lengthInputFilter(getResources().getInteger(R.integer.wireless_passwd_max_len))});
        ViewUtils.setNumberKeyListener(bsPwdInput.getClearEditText(),
                getString(R.string.wireless_password_digit),
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Same length-or-router-message rule as the band password validators, for wlan_host_bs.
        bsPwdInput.setValidator(new Validator() {
            @Override
            public ValidationResult validate(TPCommonEditText text, String value) {

                int ret = routerComm2.setSlpStringValue("wireless", "wlan_bs", "key", bsPwdInput.getText());
                if (ret < 0) {
                    if (bsPwdInput.getText().length() < getResources().getInteger(R.integer.wireless_passwd_min_len)) {
                        return new ValidationResult(ret, getString(R.string.setting_wireless_password_err_lenth));
                    }
                    return new ValidationResult(ret,routerComm2.getLastErrorMessage());
                } else {
                    return null;
                }
            }
        });

        // The switch's clicks go to this activity's onClick.
        bsSwitch.setOnClickListener(this);

        bsSwitch.setChecked(bandSteeringEnabled);
        // Runs the check for the visible side so the save button matches the loaded state.
        updateSectionVisibility(bandSteeringEnabled);

        // Replaces any earlier listener on the same button. With band steering on, only the BS
        // name is checked for blanks and non-printable characters; with it off, the band names are
        // checked as in onCreate.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bandSteeringEnabled != true) {
                    if (isWifiSettingChanged()) {
                        if (CommonUtils.isAllSpaces(ssid24gInput.getText()) ||
                                (isDualBand == true   && (CommonUtils.isAllSpaces(ssid5gInput.getText()))) ||
                                (isTriBand ==true && ((CommonUtils.isAllSpaces(ssid5g2Input.getText())) || CommonUtils.isAllSpaces(ssid5gInput.getText())))) {
                            if (blankSsidDialog == null) {
                                blankSsidDialog = new WarningDialog(SettingWirelessActivity.this);
                                blankSsidDialog.setButtonMode(1);
                                blankSsidDialog.setContentGravity(Gravity.CENTER);
                                blankSsidDialog.setContentText(R.string.setting_wireless_ssid_all_blank_warning);
                                blankSsidDialog.getMiddleButton().setText(R.string.common_ok);
                                blankSsidDialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        blankSsidDialog.dismiss();
                                    }
                                });
                            }
                            blankSsidDialog.show();
                        } else if (CommonUtils.containsNonPrintable(ssid24gInput.getText()) ||
                                (isDualBand == true   && (CommonUtils.containsNonPrintable(ssid5gInput.getText()))) ||
                                (isTriBand ==true && ((CommonUtils.containsNonPrintable(ssid5g2Input.getText())) || CommonUtils.containsNonPrintable(ssid5gInput.getText())))) {
                            if(ssidCharDialog == null) {
                                ssidCharDialog = new WarningDialog(SettingWirelessActivity.this);
                                ssidCharDialog.setTitleText(R.string.setting_wireless_ssid_char_warning);

                                ssidCharDialog.getLeftButton().setText(R.string.setting_wireless_ssid_char_warning_cancel);
                                ssidCharDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ssidCharDialog.dismiss();
                                    }
                                });
                                ssidCharDialog.getRightButton().setText(R.string.setting_wireless_ssid_char_warning_continue);
                                ssidCharDialog.getRightButton().setTextColor(getResources().getColor(R.color.color_dialog_normal));
                                ssidCharDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ssidCharDialog.dismiss();
                                        onSaveClicked();
                                    }
                                });
                            }
                            ssidCharDialog.show();
                        } else {
                            onSaveClicked();
                        }
                    } else {
                        onSaveClicked();
                    }
                } else {
                    // Same flow as the band branch: name checks only when something changed,
                    // otherwise straight to onSaveClicked.
                    if (isWifiSettingChanged()) {
                        if (CommonUtils.isAllSpaces(bsSsidInput.getText())) {
                            if (blankSsidDialog == null) {
                                blankSsidDialog = new WarningDialog(SettingWirelessActivity.this);
                                blankSsidDialog.setButtonMode(1);
                                blankSsidDialog.setContentGravity(Gravity.CENTER);
                                blankSsidDialog.setContentText(R.string.setting_wireless_ssid_all_blank_warning);
                                blankSsidDialog.getMiddleButton().setText(R.string.common_ok);
                                blankSsidDialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        blankSsidDialog.dismiss();
                                    }
                                });
                            }
                            blankSsidDialog.show();
                        } else if(CommonUtils.containsNonPrintable(bsSsidInput.getText())) {
                            if(ssidCharDialog == null) {
                                ssidCharDialog = new WarningDialog(SettingWirelessActivity.this);
                                ssidCharDialog.setTitleText(R.string.setting_wireless_ssid_char_warning);

                                ssidCharDialog.getLeftButton().setText(R.string.setting_wireless_ssid_char_warning_cancel);
                                ssidCharDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ssidCharDialog.dismiss();
                                    }
                                });
                                ssidCharDialog.getRightButton().setText(R.string.setting_wireless_ssid_char_warning_continue);
                                ssidCharDialog.getRightButton().setTextColor(getResources().getColor(R.color.color_dialog_normal));
                                ssidCharDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ssidCharDialog.dismiss();
                                        onSaveClicked();
                                    }
                                });
                            }
                            ssidCharDialog.show();

                        } else {
                            onSaveClicked();
                        }
                    } else {
                        onSaveClicked();
                    }
                }
            }
        });

        // Filled after the listeners and validators are attached; the block below then sets the
        // save state from the loaded SSIDs, as populateWirelessFields does.
        bsSsidInput.setText(wirelessBean.mGetBSSsid);
        bsPwdInput.setText(wirelessBean.bspwd);
        if (supportBandSteering && bandSteeringEnabled) {
            if (wirelessBean.mGetBSSsid.length() > 0) {
                saveButton.setEnabled(true);
            } else {
                saveButton.setEnabled(false);
            }
        }else if (isDualBand == true) {
            if (wirelessBean.mGet24GSsid.length() > 0 && wirelessBean.mGet5GSsid.length() > 0) {
                saveButton.setEnabled(true);
            } else {
                saveButton.setEnabled(false);
            }
        } else if(isTriBand == true){
            if (wirelessBean.mGet24GSsid.length() > 0 && wirelessBean.mGet5G2Ssid.length() > 0  && wirelessBean.mGet5GSsid.length() > 0) {
                saveButton.setEnabled(true);
            } else {
                saveButton.setEnabled(false);
            }
        }else {
            if (wirelessBean.mGet24GSsid.length() > 0) {
                saveButton.setEnabled(true);
            } else {
                saveButton.setEnabled(false);
            }
        }
    }
}
