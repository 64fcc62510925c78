/*
 * Shows and edits the router's 2.4 GHz and 5 GHz wireless host settings. On resume it reads the
 * module spec to decide which bands exist and posts a message to handler; listener and callback
 * classes of this package then work on the band layouts through the static bridge methods. Each
 * band layout carries a tag, 0 for 2.4 GHz and 1 for 5 GHz, which the helpers use to pick the
 * matching entity. Saving runs checkAndSave, which screens blank names, non-printable characters
 * and empty passwords through warning dialogs before applyWlanSettings sends savedWlanEntity.
 * detectCurrentWifi and connectToWifi match the phone's Wi-Fi state against the edited names, and
 * startReconnect passes the connected band's credentials to SettingReconnectActivity.
 */
package com.jaltatia.cloudrouter.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.SettingReconnectActivity;
import com.jaltatia.cloudrouter.api.ApiCallback;
import com.jaltatia.cloudrouter.api.FirmwareApi;
import com.jaltatia.cloudrouter.entity.ModuleSpecEntity;
import com.jaltatia.cloudrouter.entity.WirelessEntity;
import com.jaltatia.cloudrouter.entity.WirelessHostEntity;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.WifiUtils;
import com.jaltatia.cloudrouter.validator.PasswordInputValidator;
import com.jaltatia.cloudrouter.validator.SsidInputValidator;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.widget.SlipButton;
import com.jaltatia.cloudrouter.widget.TPEditor;
import com.jaltatia.cloudrouter.widget.TextImageViewItem;
import com.jaltatia.cloudrouter.util.AppUtil;

public class CloudWlanHostSettings extends BaseActivity2 {

    static final String TAG = CloudWlanHostSettings.class.getName();

    LoadingView loadingView;

    LinearLayout allLayout;
    LinearLayout layout2g4;
    LinearLayout layout5g;

    TPEditor ssid2g4Editor;
    TPEditor ssid5gEditor;
    TPEditor pwd2g4Editor;
    TPEditor pwd5gEditor;

    LinearLayout errorLayout;
    TextView tryAgainView;

    /**
     * wlanEntity holds the settings as loaded from the router. isSettingsUnchanged, connectToWifi
     * and detectCurrentWifi compare the editors against it, and onActivityResult replaces one band
     * of it.
     */
    WirelessEntity wlanEntity;
    /**
     * savedWlanEntity is what applyWlanSettings sends and where hasEmptyPassword reads the enable
     * flags, so it must be assigned before either of them runs.
     */
    WirelessEntity savedWlanEntity;

    ModuleSpecEntity moduleSpec;
    /**
     * Network ids of each band in the phone's Wi-Fi configuration. detectCurrentWifi or
     * connectToWifi sets them, and startReconnect forwards the one for connectedBand.
     */
    private int netId2g;
    private int netId5g;

    /**
     * Band codes for connectedBand. Only STATE_2G and STATE_5G are assigned in this class.
     */
    private final int STATE_NONE = 0;
    private final int STATE_2G = 1;
    private final int STATE_5G = 2;
    private final int STATE_BOTH = 3;

    /**
     * Band support flags. onResume sets them to true from module spec features 8 and 9 and never
     * sets them back to false, so once true they stay true.
     */
    boolean support2g = false;
    boolean support5g = false;

    private WifiManager wifiManager;
    /**
     * resultReturned makes the next onResume skip its reload once. onActivityResult sets it after
     * receiving a wait time.
     */
    private boolean resultReturned = false;
    /**
     * connectedBand starts at 1, equal to STATE_2G. So startReconnect uses the 2.4 GHz editors and
     * netId2g when detectCurrentWifi found no matching band.
     */
    private int connectedBand = 1;
    boolean connectedToCurrent = false;
    private String bssid;
    WarningDialog blankWarningDialog;
    // True while blankWarningDialog holds the special-character warning rather than the blank-name one.
    private boolean blankDialogForChars = false;
    WarningDialog noPasswordDialog;
    /**
     * Tally of bands with an empty password: hasEmptyPassword sets it to 1 for 2.4 GHz and adds 2
     * for 5 GHz. showNoPasswordWarning reads it and resets it to 0.
     */
    private int noPasswordBandCount = 0;

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_cloud_wlan_host_settings_flat);
    }

    @Override
    protected void onContentViewReady(View root) {
        loadingView =
                (LoadingView) findViewById(R.id.lv_cloud_wlan_settings_loading_action);

        allLayout =
                (LinearLayout) findViewById(R.id.layout_cloud_wlan_settings_all);
        layout2g4 =
                (LinearLayout) findViewById(R.id.layout_cloud_wlan_settings_2g4);
        layout5g =
                (LinearLayout) findViewById(R.id.layout_cloud_wlan_settings_5g);

        // Both band layouts use the same child ids, so each editor is looked up inside its own
        // layout rather than through the activity.
        ssid2g4Editor = (TPEditor) layout2g4.findViewById(R.id.et_cloud_wlan_settings_ssid);
        ssid5gEditor = (TPEditor) layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid);
        pwd2g4Editor = (TPEditor) layout2g4.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd);
        pwd5gEditor = (TPEditor) layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd);


        errorLayout = (LinearLayout) findViewById(R.id.layout_cloud_wlan_settings_error);
        tryAgainView = (TextView) errorLayout.findViewById(R.id.tv_error_try_again);
    }

    @Override
    protected void onSetupViews() {

        setTitle(R.string.wlan_settings_name);
        showBackButton();
        // Save starts hidden; other code decides when to show it.
        getRightButton().setText(R.string.title_bar_save);
        getRightButton().setVisibility(View.GONE);

        // Tags 0 and 1 identify the band for getEntityFromLayout and setupBandLayout. Both layouts
        // start hidden.
        layout2g4.setTag(0);
        layout5g.setTag(1);
        layout2g4.setVisibility(View.GONE);
        layout5g.setVisibility(View.GONE);

        // 2.4G
        ssid2g4Editor.setValidator(false, new SsidInputValidator());
        pwd2g4Editor.setValidator(R.string.edit_error_wifi_pwd_not_valid,
                true, new PasswordInputValidator());

        // 5G
        ssid5gEditor.setValidator(false, new SsidInputValidator());
        pwd5gEditor.setValidator(R.string.edit_error_wifi_pwd_not_valid,
                true, new PasswordInputValidator());

        // Each filter gets the band index, 0 or 1, matching the layout tags.
        ssid2g4Editor.setFilters(new InputFilter[]{new SsidInputFilter(this, 0)});
        ssid5gEditor.setFilters(new InputFilter[]{new SsidInputFilter(this, 1)});
    }

    @Override
    protected void onSetupEvents() {
        getBackButton().setOnClickListener(new WlanSettingsBackListener(this));

        getRightButton().setOnClickListener(new TitleBarSaveListener(this));

        errorLayout.setOnClickListener(new ErrorRetryListener(this));

        pwd2g4Editor.setTextChanger(new SsidTextWatcher(this));
        pwd5gEditor.setTextChanger(new PasswordTextWatcher(this));
    }

    /**
     * Builds a WirelessHostEntity for one band from its layout. Tag 0 clones wlan_host_2g, tag 1
     * clones wlan_host_5g, and any other tag returns null. The clone receives the switch state as
     * enable 1 or 0, and the raw editor text as ssid and key. No field of wlanEntity is assigned
     * here.
     */
    private WirelessHostEntity getEntityFromLayout(LinearLayout layout) {
        WirelessHostEntity entity = null;
        if (Integer.parseInt(layout.getTag().toString()) == 0) {
            entity = wlanEntity.wlan_host_2g.clone();
        } else if (Integer.parseInt(layout.getTag().toString()) == 1) {
            entity = wlanEntity.wlan_host_5g.clone();
        }

        if (null != entity) {
            SlipButton btn = (SlipButton) layout.findViewById(
                    R.id.slid_btn_wlan_host_info_wifi);
            TPEditor ssidEditor = (TPEditor) layout.findViewById(R.id.et_cloud_wlan_settings_ssid);
            TPEditor pwdEditor = (TPEditor) layout.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd);
            entity.enable = btn.getTurnOn() ? 1 : 0;
            entity.ssid = ssidEditor.getText().toString();
            entity.key = pwdEditor.getText().toString();
        }
        return entity;
    }

    // Lets the listener classes of this package reach the private helpers.
    static WirelessHostEntity entityFromLayout(CloudWlanHostSettings settings, LinearLayout layout) {
        return settings.getEntityFromLayout(layout);
    }

    /**
     * Prepares one band layout: it hides the detail panel and wires the switch and the options row
     * to their listeners. It then sets the band title, but only when at least one band flag is
     * true. The 2.4 GHz layout gets the plain 2.4 GHz label when 5 GHz is also supported, and the
     * only-2.4 GHz label otherwise. The 5 GHz layout gets the 5 GHz label.
     */
    private void setupBandLayout(LinearLayout layout,
                                 boolean shouldProccess) {
        final LinearLayout settingsLayout =
                (LinearLayout) layout.findViewById(R.id.layout_wlan_host_info_settings);
        settingsLayout.setVisibility(View.GONE);

        final SlipButton btn = (SlipButton) layout.findViewById(
                R.id.slid_btn_wlan_host_info_wifi);
        btn.setOnChangedListener(new SwitchToggleListener(this, settingsLayout, shouldProccess, btn));


        TextImageViewItem optionsView = (TextImageViewItem) layout.findViewById(R.id.tiv_wlan_host_info_options);
        optionsView.setOnClickListener(new OptionsClickListener(this, layout));


        if (support2g || support5g) {
            TextView ssidView = (TextView) layout.findViewById(R.id.tv_cloud_wlan_host_wifi_name);
            if (Integer.parseInt(layout.getTag().toString()) == 0) {
                if (support5g) {
                    ssidView.setText(R.string.wlan_settings_2g);
                } else {
                    ssidView.setText(R.string.wlan_settings_only_2g);

                }
            } else if (Integer.parseInt(layout.getTag().toString()) == 1) {
                ssidView.setText(R.string.wlan_settings_5g);
            }
        }
    }

    /**
     * Static bridges so helper classes in this package can reach the private layout methods.
     */
    static void setupLayout(CloudWlanHostSettings settings, LinearLayout layout, boolean shouldProccess) {
        settings.setupBandLayout(layout, shouldProccess);
    }

    static void fillLayout(CloudWlanHostSettings settings, WirelessHostEntity entity, LinearLayout layout) {
        settings.fillBandLayout(entity, layout);
    }

    /**
     * Copies one band's loaded values into its layout. Enable 1 turns the switch on and shows the
     * detail panel; any other value turns it off and hides the panel. SSID and key are URL-decoded
     * before display, which is why the comparisons elsewhere decode the stored ssid before
     * matching editor text.
     */
    private void fillBandLayout(WirelessHostEntity wlanEntityItem, LinearLayout layout) {
        SlipButton btn = (SlipButton) layout.findViewById(
                R.id.slid_btn_wlan_host_info_wifi);
        btn.setTurnOn(wlanEntityItem.enable == 1);

        LinearLayout settingsLayout =
                (LinearLayout) layout.findViewById(R.id.layout_wlan_host_info_settings);
        if (wlanEntityItem.enable == 1) {
            settingsLayout.setVisibility(View.VISIBLE);
        } else {
            settingsLayout.setVisibility(View.GONE);
        }

        TPEditor ssidEditor = (TPEditor) layout.findViewById(R.id.et_cloud_wlan_settings_ssid);
        TextView ssidView = ssidEditor;
        ssidView.setText(CommonUtils.urlDecode(wlanEntityItem.ssid));

        TPEditor pwdEditor = (TPEditor) layout.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd);
        TextView pwdView = pwdEditor;
        pwdView.setText(CommonUtils.urlDecode(wlanEntityItem.key));
    }

    /**
     * Opens the reconnect screen with the name, password and network id of the band the phone is
     * on. connectedBand equal to STATE_2G picks the 2.4 GHz editors and netId2g; any other value
     * picks the 5 GHz ones. The editors' current text is sent, so the screen gets the edited
     * credentials. waitTime goes along as offline_time, together with the BSSID recorded earlier.
     */
    final void startReconnect(int waitTime) {
        Intent reconnectIntent = new Intent(CloudWlanHostSettings.this,
                SettingReconnectActivity.class);
        reconnectIntent.putExtra("reconnect_type", 2);
        reconnectIntent.putExtra("ssid", connectedBand == STATE_2G
                ? ((TextView) layout2g4.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText().toString()
                : ((TextView) layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText().toString());
        reconnectIntent.putExtra("passwd", connectedBand == STATE_2G
                ? ((TextView) layout2g4.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText().toString()
                : ((TextView) layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText().toString());
        reconnectIntent.putExtra("wifimanager_netid", connectedBand == STATE_2G
                ? netId2g : netId5g);
        reconnectIntent.putExtra("offline_time", waitTime);
        reconnectIntent.putExtra("bssid", bssid);
        startActivity(reconnectIntent);
    }

    /**
     * handler hands messages to SettingsMessageHandler. onResume posts what 0 when the spec is
     * present, and what 1 with an error text when it is missing.
     */
    Handler handler = new Handler(new SettingsMessageHandler(this));

    /**
     * saveCallback receives the band read requested by submitWlanUpdate.
     */
    private ApiCallback saveCallback = new WifiSaveCallback(this);

    /**
     * applyCallback receives the reply of setWireless in applyWlanSettings.
     */
    private ApiCallback applyCallback = new WifiApplyCallback(this);

    /**
     * Cancels all of the app's notifications, then sends savedWlanEntity to the router with a
     * progress message.
     */
    final void applyWlanSettings() {
        NotificationManager cancel_manager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        cancel_manager.cancelAll();
        FirmwareApi.setWireless(this, true, CommonUtils.getStringSafe(R.string.wlan_settings_doing),
                savedWlanEntity, applyCallback);
    }

    /**
     * Save checks run in this order: a blank name on a switched-on band, then non-printable
     * characters in a name, then an empty password. Settings are applied from here only when all
     * three pass. A 2.4 GHz name counts as blank only when its switch is on. A 5 GHz name counts
     * only when 5 GHz is supported and its switch is on.
     */
    final void checkAndSave() {
        if ((CommonUtils.isBlank(ssid2g4Editor.getText().toString())
                && ((SlipButton) layout2g4.findViewById(R.id.slid_btn_wlan_host_info_wifi))
                .getTurnOn()
        ) || (support5g
                && CommonUtils.isBlank(ssid5gEditor.getText().toString())
                && ((SlipButton) layout5g.findViewById(R.id.slid_btn_wlan_host_info_wifi))
                .getTurnOn())
                ) {
            // blankWarningDialog is shared by two warnings. blankDialogForChars records which one
            // it holds, so the dialog is rebuilt whenever the needed kind differs and shown again
            // as is otherwise.
            if (blankWarningDialog == null || blankDialogForChars) {
                blankWarningDialog = new WarningDialog(CloudWlanHostSettings.this);
                blankDialogForChars = false;
                blankWarningDialog.setButtonMode(1);
                blankWarningDialog.setContentGravity(17);
                blankWarningDialog.setContentText(R.string.setting_wireless_ssid_all_blank_warning);
                blankWarningDialog.getMiddleButton().setText(R.string.dialog_ok);
                blankWarningDialog.getMiddleButton()
                        .setOnClickListener(new SsidBlankDialogListener(this));
                blankWarningDialog.show();
            } else {
                blankWarningDialog.show();
            }
        } else if (hasInvalidSsid()) {
            // Rebuilt as a two-button cancel-or-continue dialog when it is missing or still holds
            // the blank-name warning.
            if (blankWarningDialog == null || !blankDialogForChars) {
                blankWarningDialog =
                        new WarningDialog(CloudWlanHostSettings.this);
                blankDialogForChars = true;
                blankWarningDialog
                        .setContentText(R.string.setting_wireless_ssid_char_warning);
                blankWarningDialog
                        .setSecondaryContentText(R.string.setting_wireless_ssid_char_warning_confirm);
                blankWarningDialog.getLeftButton().setText(
                        R.string.setting_wireless_ssid_char_warning_cancel);
                blankWarningDialog.getLeftButton()
                        .setOnClickListener(new SsidCharDialogCancelListener(this));
                blankWarningDialog.getRightButton().setText(
                        R.string.setting_wireless_ssid_char_warning_continue);
                blankWarningDialog.getRightButton()
                        .setOnClickListener(new SsidCharDialogContinueListener(this));
                blankWarningDialog.show();
            } else {

                blankWarningDialog.show();
            }

        } else if (hasEmptyPassword()) {

            showNoPasswordWarning();
        } else {

            applyWlanSettings();
        }
    }

    /**
     * Records which band the phone is joined to, but only when the active network is Wi-Fi. The
     * reported SSID is compared with each editor's text through equalsIgnoreQuotes. A match sets
     * connectedBand and connectedToCurrent, and looks up that band's network id by the decoded
     * stored name. The 5 GHz test runs second, so when both names match, connectedBand ends as
     * STATE_5G.
     */
    final void detectCurrentWifi() {
        WifiManager manager = (WifiManager) getSystemService(WIFI_SERVICE);
        ConnectivityManager conn_manager = (ConnectivityManager) getSystemService(
                CONNECTIVITY_SERVICE);
        NetworkInfo net_info = conn_manager.getActiveNetworkInfo();
        if (net_info != null && net_info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiInfo info = manager.getConnectionInfo();
            LogUtil.debugWithTag(CloudWlanHostSettings.class.getName(),
                    "mac " + info.getSSID() + " text ssid " + ((TextView) layout2g4.findViewById(
                            R.id.et_cloud_wlan_settings_ssid)).getText().toString());
            if (CommonUtils.equalsIgnoreQuotes(info.getSSID(), ((TextView) layout2g4.findViewById(
                    R.id.et_cloud_wlan_settings_ssid)).getText().toString(),
                    true, false)) {
                connectedBand = STATE_2G;
                connectedToCurrent = true;
                netId2g = WifiUtils.getNetworkId(
                        CommonUtils.urlDecode(wlanEntity.wlan_host_2g.ssid), false);
            }
            if (support5g) {
                if (CommonUtils.equalsIgnoreQuotes(info.getSSID(), ((TextView) layout5g.findViewById(
                        R.id.et_cloud_wlan_settings_ssid)).getText().toString(),
                        true, false)) {
                    connectedBand = STATE_5G;
                    connectedToCurrent = true;
                    netId5g =
                            WifiUtils.getNetworkId(CommonUtils.urlDecode(wlanEntity.wlan_host_5g.ssid), false);
                }
            }
            // The BSSID is stored whenever the active network is Wi-Fi, even without a name match;
            // startReconnect sends it on.
            bssid = info.getBSSID();
        }
    }

    /**
     * Returns true when the name of any supported band with its switch on contains a character
     * that containsNonPrintable reports. valid collects the 2.4 GHz result, and the 5 GHz result
     * is ORed in, so either band alone yields true.
     */
    private boolean hasInvalidSsid() {
        boolean valid = false;
        if (support2g && ((SlipButton) layout2g4.findViewById(R.id.slid_btn_wlan_host_info_wifi))
                .getTurnOn()) {
            valid = CommonUtils.containsNonPrintable(((TextView) layout2g4.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText()
                    .toString());
        }

        if (support5g && ((SlipButton) layout5g.findViewById(R.id.slid_btn_wlan_host_info_wifi))
                .getTurnOn()) {
            valid |= CommonUtils.containsNonPrintable(((TextView) layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText()
                    .toString());
        }
        return valid;
    }

    /**
     * Reports whether an enabled band has an empty password, taking enablement from
     * savedWlanEntity and the password from the editors. Example: both bands enabled with empty
     * passwords give 1, then 1 + 2 = 3. Only 5 GHz adds 2 to the current count, which starts at 0
     * and is reset by each showNoPasswordWarning.
     */
    final boolean hasEmptyPassword() {
        boolean result = false;

        if (support2g) {
            if (savedWlanEntity.wlan_host_2g.enable == 1) {
                if (((TextView) layout2g4.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).
                        getText().toString().length() == 0) {
                    result = true;
                    noPasswordBandCount = 1;
                }
            }
        }
        if (support5g) {
            if (savedWlanEntity.wlan_host_5g.enable == 1) {
                if (((TextView) layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).
                        getText().toString().length() == 0) {
                    result = true;
                    noPasswordBandCount += 2;
                }
            }
        }
        return result;
    }

    /**
     * Chooses the text from noPasswordBandCount: above 2 (both bands, 3) the combined warning, 2
     * the 5 GHz warning, anything else the 2.4 GHz warning. The count goes back to 0 each time.
     * The dialog and its buttons are built once; later calls only swap the text and show it again.
     */
    final void showNoPasswordWarning() {
        if (noPasswordDialog == null) {
            noPasswordDialog = new WarningDialog(CloudWlanHostSettings.this);
            if (noPasswordBandCount > 2) {
                noPasswordDialog.setContentText(
                        R.string.setting_wireless_passwd_no_crypt_warning_2G4_5G);
            } else if (noPasswordBandCount > 1) {
                noPasswordDialog.setContentText(R.string.setting_wireless_passwd_no_crypt_warning_5G);
            } else {
                noPasswordDialog.setContentText(R.string.setting_wireless_passwd_no_crypt_warning_2G4);
            }
            noPasswordBandCount = 0;
            noPasswordDialog.getLeftButton().setText(R.string.setting_wireless_passwd_no_crypt_negative);
            noPasswordDialog.setContentGravity(1);
            noPasswordDialog.getLeftButton()
                    .setOnClickListener(new NoPasswordCancelListener(this));
            noPasswordDialog.getRightButton().setText(R.string.setting_wireless_passwd_no_crypt_positive);
            noPasswordDialog.getRightButton()
                    .setOnClickListener(new NoPasswordConfirmListener(this));
            noPasswordDialog.show();
        } else {
            if (noPasswordBandCount > 2) {
                noPasswordDialog.setContentText(R.string.setting_wireless_passwd_no_crypt_warning_2G4_5G);
            } else if (noPasswordBandCount > 1) {
                noPasswordDialog.setContentText(R.string.setting_wireless_passwd_no_crypt_warning_5G);
            } else {
                noPasswordDialog.setContentText(R.string.setting_wireless_passwd_no_crypt_warning_2G4);
            }
            noPasswordBandCount = 0;
            noPasswordDialog.show();
        }
    }

    /**
     * Starts the loading view and fetches the wireless settings; SpecLoadCallback handles the
     * reply.
     */
    final void requestWifiInfo() {
        loadingView.startLoading(this);
        FirmwareApi.getWireless(this, false, null,
                new SpecLoadCallback(this));
    }

    /**
     * Returns true when anything differs from wlanEntity, and false when nothing does. The 2.4 GHz
     * switch, decoded name and password are checked first. The 5 GHz ones are checked only when 5
     * GHz is supported. A difference on the 2.4 GHz side skips the 5 GHz check and keeps true.
     * Passwords are compared with the stored key as it is.
     */
    final boolean isSettingsUnchanged() {
        boolean settingChanged = true;
        boolean enable2g = wlanEntity.wlan_host_2g.enable == 1;
        if (((SlipButton) layout2g4.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn() == enable2g
                && ((TextView) layout2g4.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText()
                .toString().compareTo(CommonUtils.urlDecode(wlanEntity.wlan_host_2g.ssid)) == 0
                && ((TextView) layout2g4.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd))
                .getText()
                .toString().compareTo(wlanEntity.wlan_host_2g.key) == 0) {
            if (support5g) {
                boolean enable5g = wlanEntity.wlan_host_5g.enable == 1;
                if (((SlipButton) layout5g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn() == enable5g
                        && ((TextView) layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText()
                        .toString().compareTo(CommonUtils.urlDecode(wlanEntity.wlan_host_5g.ssid)) == 0
                        && ((TextView) layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd))
                        .getText()
                        .toString().compareTo(wlanEntity.wlan_host_5g.key) == 0) {
                    settingChanged = false;
                }
            } else {
                settingChanged = false;
            }
        }
        return settingChanged;
    }

    /**
     * Asks the router for the current host settings of the supported bands, using the combined
     * request when both exist. saveCallback handles the reply. With neither flag set, no request
     * is sent.
     */
    final void submitWlanUpdate() {
        loadingView.startLoading(this);
        if (support2g && support5g) {
            FirmwareApi.getHostWirelessAll(this,
                    false, null, saveCallback);
        } else if (support2g) {
            FirmwareApi.getHostWireless2g(this,
                    false, null, saveCallback);
        } else if (support5g) {
            FirmwareApi.getHostWireless5g(this,
                    false, null, saveCallback);
        }
    }

    /**
     * Brings the phone's saved Wi-Fi networks in line with the edited settings, 2.4 GHz first and
     * 5 GHz when supported. When name and password equal the loaded ones, a saved network with
     * that name is reused, or a new one is added. Otherwise, saved entries under the new name and
     * under the old decoded name are removed, and a fresh configuration is added. The BSSID is
     * refreshed here for startReconnect.
     */
    final void connectToWifi() {
        if (null == wifiManager) {
            wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        }

        bssid = wifiManager.getConnectionInfo().getBSSID();
        TextView ssidView = (TextView)layout2g4.findViewById(
                R.id.et_cloud_wlan_settings_ssid);
        TextView pwdView = (TextView)layout2g4.findViewById(
                R.id.et_cloud_wlan_settings_ssid_pwd);
        if (CommonUtils.equalsIgnoreQuotes(CommonUtils.urlDecode(wlanEntity.wlan_host_2g.ssid),
                ssidView.getText().toString(), false, false)
                && CommonUtils.equals(wlanEntity.wlan_host_2g.key,
                pwdView.getText().toString())) {
            boolean found = false;
            // The first and last characters of each saved SSID are cut before comparing, which
            // expects the stored name to be wrapped in quotes.
            for (WifiConfiguration configuration : wifiManager.getConfiguredNetworks()) {
                if (CommonUtils.equalsIgnoreQuotes(configuration.SSID.substring(1, configuration.SSID.length() - 1),
                        ssidView.getText().toString(), false, false)) {
                    netId2g = configuration.networkId;
                    found = true;
                    break;
                }
            }
            if (!found) {
                // An empty password is passed to createWifiConfiguration as null.
                WifiConfiguration wifiConfiguration = AppUtil.createWifiConfiguration(ssidView.getText().toString(),
                        pwdView.getText().toString().length() != 0 ? pwdView.getText().toString() :
                                null, true);
                netId2g = wifiManager.addNetwork(wifiConfiguration);
            }
            wifiManager.enableNetwork(netId2g, true);
            wifiManager.reconnect();
        } else {
            // Any saved entry already under the new name is removed first, so the configuration
            // added below is the only one under that name.
            WifiConfiguration configuration = AppUtil.findConfiguredNetwork(wifiManager,
                    ssidView.getText().toString(), false);
            if (null != configuration) {
                wifiManager.removeNetwork(configuration.networkId);
            }

            WifiConfiguration wifiConfiguration = AppUtil.createWifiConfiguration(ssidView.getText().toString(),
                    pwdView.getText().toString().length() != 0 ? pwdView.getText().toString() :
                            null, true);

            // The old name's entry is disabled and removed. The new one is then added and enabled
            // with disableOthers true, and reconnect makes the phone join it.
            WifiConfiguration oldConfiguration = AppUtil.findConfiguredNetwork(wifiManager,
                    CommonUtils.urlDecode(wlanEntity.wlan_host_2g.ssid),
                    false);
            if (null != oldConfiguration) {
                wifiManager.disableNetwork(oldConfiguration.networkId);
                wifiManager.removeNetwork(oldConfiguration.networkId);
            }
            netId2g = wifiManager.addNetwork(wifiConfiguration);
            wifiManager.enableNetwork(netId2g, true);
            wifiManager.reconnect();
        }

        if (support5g) {
            ssidView = (TextView)layout5g.findViewById(
                    R.id.et_cloud_wlan_settings_ssid);
            pwdView = (TextView)layout5g.findViewById(
                    R.id.et_cloud_wlan_settings_ssid_pwd);
            // Same steps for 5 GHz. When nothing changed, the network id is only looked up or
            // added here; enableNetwork and reconnect run only in the changed branch.
            if (CommonUtils.equalsIgnoreQuotes(CommonUtils.urlDecode(wlanEntity.wlan_host_5g.ssid),
                    ssidView.getText().toString(), false, false)
                    && CommonUtils.equals(wlanEntity.wlan_host_5g.key,
                    pwdView.getText().toString())) {
                boolean found = false;
                for (WifiConfiguration configuration : wifiManager.getConfiguredNetworks()) {
                    if (CommonUtils.equalsIgnoreQuotes(configuration.SSID.substring(1, configuration.SSID.length() - 1),
                            ssidView.getText().toString(), false, false)) {
                        netId5g = configuration.networkId;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    WifiConfiguration wifiConfiguration = AppUtil.createWifiConfiguration(ssidView.getText().toString(),
                            pwdView.getText().toString().length() != 0 ? pwdView.getText().toString() :
                                    null, true);
                    netId5g = wifiManager.addNetwork(wifiConfiguration);
                }
            } else {
                WifiConfiguration configuration = AppUtil.findConfiguredNetwork(wifiManager,
                        ssidView.getText().toString(), false);
                if (null != configuration) {
                    wifiManager.removeNetwork(configuration.networkId);
                }

                WifiConfiguration wifiConfiguration = AppUtil.createWifiConfiguration(ssidView.getText().toString(),
                        pwdView.getText().toString().length() != 0 ? pwdView.getText().toString() :
                                null, true);

                WifiConfiguration oldConfiguration = AppUtil.findConfiguredNetwork(wifiManager,
                        CommonUtils.urlDecode(wlanEntity.wlan_host_5g.ssid),
                        false);
                if (null != oldConfiguration) {
                    wifiManager.removeNetwork(oldConfiguration.networkId);
                }
                netId5g = wifiManager.addNetwork(wifiConfiguration);
                wifiManager.enableNetwork(netId5g, true);
                wifiManager.reconnect();
            }

        }
    }

    /**
     * Handles an activity result. wifitype 0 or 1 selects which band of wlanEntity the returned
     * entity replaces. A wait_time other than the default -1 opens the reconnect screen when the
     * phone was on an edited network. It also sets resultReturned, so the next onResume does not
     * reload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
        if (resultCode == RESULT_OK) {
            Bundle b = data.getExtras();
            int waitTime = b.getInt("wait_time", -1);
            int type = b.getInt("wifitype");
            WirelessHostEntity wirelessHostEntity =
                    (WirelessHostEntity) b.getSerializable("wifi");
            if (type == 0) {
                wlanEntity.wlan_host_2g = wirelessHostEntity;
            } else if (type == 1) {
                wlanEntity.wlan_host_5g = wirelessHostEntity;
            }
            if (waitTime != -1) {
                if (connectedToCurrent) {
                    startReconnect(waitTime);
                }
                resultReturned = true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the loading view runs, so the screen stays open until the request
        // finishes.
        if (loadingView != null && loadingView.isLoading()) {
            return;
        }
        finish();
    }

    /**
     * Unless a result just came back, reloads from scratch. Loading starts and the module spec is
     * read. Feature 8 sets support2g and feature 9 sets support5g, and message 0 is posted.
     * Without a spec, message 1 is posted with the spec error text as obj.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        if (resultReturned) {
            resultReturned = false;
        } else {
            loadingView.startLoading(this);
            moduleSpec = MainApplication.getModuleSpec();
            if (null != moduleSpec) {
                if (moduleSpec.supportFeature(8)) {
                    support2g = true;
                }
                if (moduleSpec.supportFeature(9)) {
                    support5g = true;
                }
                handler.sendEmptyMessage(0);
            } else {
                Message message = new Message();
                message.what = 1;
                message.obj = CommonUtils.getStringSafe(R.string.wlan_settings_get_spec_error);
                handler.sendMessage(message);
            }
        }
    }
}
