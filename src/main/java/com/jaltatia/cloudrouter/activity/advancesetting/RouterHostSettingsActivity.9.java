package com.jaltatia.cloudrouter.activity.advancesetting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.bean.WirelessBean;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.CountdownDialog;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.InputValidator;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.TPCommonEditText;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.slpservicejni.RouterEntity.SlpPropertyEntity;
import core.global.config.app.ConfigKeys;

/**
 * Screen for editing each host Wi-Fi band's SSID and password, plus the band-steering network. It
 * marks the bands used by the guest or game network and reconnects the phone after a save.
 */
public class RouterHostSettingsActivity extends TitleBarActivity {
    /**
     * The BAND_* values 1 to 5 are the cases that mReconnectStatus takes, and they choose which
     * layout's SSID and password feed the reconnect.
     */
    private static final int BAND_2g4 = 1;
    private static final int BAND_5G = 2;
    private static final int BAND_5G_1 = 3;
    private static final int BAND_5G_4 = 4;
    private static final int BAND_BANDSTEER = 5;

    /**
     * Radio ids 0 to 2 are compared against guestBandRadioId and gameBandRadioId, not against the
     * BAND_* values.
     */
    private static final int BAND_RADIO_2g4 = 0;
    private static final int BAND_RADIO_5G_1 = 1;
    private static final int BAND_RADIO_5G_4 = 2;

    private RouterDevice mDeviceCapability;

    private TextView mErrorTipTV;

    private String mConnectedBSSID;

    private LoadingView mLoadingView;
    private LinearLayout mLoadingLayout;

    private LinearLayout mLayout2g;
    private LinearLayout mLayout5g;
    private LinearLayout mLayout5g_1;
    private LinearLayout mLayout5g_4;

    private LinearLayout mLayoutBandSteering;
    private DoubleTextImageViewItem mTIVCountryArea;//地区
    private DoubleTextImageViewItem mTIVBandSteeringAdvance;

    private boolean mIsHas5gHost = false;
    private boolean mIsHas5g_1Host = false;
    private boolean mIsHas5g_4Host = false;

    private boolean guestEnabled;
    private int guestBandRadioId;
    private boolean gameEnabled;
    private int gameBandRadioId;
    private int mSysMode;

    private boolean mIsBandSteeringEnabled = false;

    private WarningDialog mWarningDialog;
    /**
     * Starts at BAND_2g4, so a reconnect with no other band chosen uses the 2.4G inputs.
     */
    private int mReconnectStatus = 1;

    private TPCommonEditTextCombine mEtTecBandSteering;
    private TPCommonEditTextCombine mEtTecBandSteeringPwd;

    private TPCommonEditTextCombine mTECSsid2g;
    private TPCommonEditTextCombine mTECKey2g;

    private TPCommonEditTextCombine mTECSsid5g;
    private TPCommonEditTextCombine mTECKey5g;

    private TPCommonEditTextCombine mTECSsid5g_1;
    private TPCommonEditTextCombine mTECKey5g_1;

    private TPCommonEditTextCombine mTECSsid5g_4;
    private TPCommonEditTextCombine mTECKey5g_4;

    /**
     * Each of these stays -1 until assigned and is passed on as "wifimanager_netid".
     */
    private int mNetId2g = -1;
    private int mNetId5g = -1;
    private int mNetId5g_1 = -1;
    private int mNetId5g_4 = -1;
    private int mNetIdBandSteering = -1;

    private WirelessBean mCopyWifi;
    private WirelessBean mOriginWifi;

    /**
     * The layout tag must parse as an int, or parseInt throws. Index 0 to 3 is the same index
     * getBandTitle uses. A guest or game radio binds the fixed layout for that radio, not
     * settingLayout. Radio 5G_1 matches both index 1 and index 2.
     */
    private void updateHostNameLayout(LinearLayout settingLayout) {
        TextView hostName = (TextView) settingLayout.findViewById(R.id.tv_cloud_wlan_host_wifi_name);
        int index = Integer.parseInt(settingLayout.getTag().toString());
        String text = getBandTitle(index);
        if (guestEnabled) {
            if (guestBandRadioId == BAND_RADIO_2g4 && index == 0) {
                text = text + "（访客频段）";
                settingLayout.setVisibility(View.VISIBLE);
                bindHostLayout(mCopyWifi.wlan_host_2g, mLayout2g);
            } else if (guestBandRadioId == BAND_RADIO_5G_1 && (index == 1 || index == 2)) {
                text = text + "（访客频段）";
                settingLayout.setVisibility(View.VISIBLE);
                bindHostLayout(mCopyWifi.wlan_host_5g_1, mLayout5g_1);
            } else if (guestBandRadioId == BAND_RADIO_5G_4 && index == 3) {
                text = text + "（访客频段）";
                settingLayout.setVisibility(View.VISIBLE);
                bindHostLayout(mCopyWifi.wlan_host_5g_4, mLayout5g_4);
            }
        }
        // Guest and game checks are independent, so one band can get both suffixes, guest first
        // then game.
        if (gameEnabled) {
            if (gameBandRadioId == BAND_RADIO_2g4 && index == 0) {
                text = text + "（游戏频段）";
                settingLayout.setVisibility(View.VISIBLE);
                bindHostLayout(mCopyWifi.wlan_host_2g, mLayout2g);
            } else if (gameBandRadioId == BAND_RADIO_5G_1 && (index == 1 || index == 2)) {
                text = text + "（游戏频段）";
                settingLayout.setVisibility(View.VISIBLE);
                bindHostLayout(mCopyWifi.wlan_host_5g_1, mLayout5g_1);
            } else if (gameBandRadioId == BAND_RADIO_5G_4 && index == 3) {
                text = text + "（游戏频段）";
                settingLayout.setVisibility(View.VISIBLE);
                bindHostLayout(mCopyWifi.wlan_host_5g_4, mLayout5g_4);
            }
        }
        hostName.setText(text);
        // The band-steering padding options show only when neither a guest nor a game network is
        // enabled.
        if (mIsBandSteeringEnabled) {
            if (!guestEnabled && !gameEnabled) {
                showViews(mLayoutBandSteering.findViewById(R.id.setting_divider_line_padding_auth), mLayoutBandSteering.findViewById(R.id.setting_padding_option));
            } else {
                hideViews(mLayoutBandSteering.findViewById(R.id.setting_divider_line_padding_auth), mLayoutBandSteering.findViewById(R.id.setting_padding_option));
            }
        }

    }

    /**
     * When feature 42 is supported, the given time is used and a time of 0 or less goes straight
     * to message 6. Otherwise the given time is ignored: a DFS channel on a DFS-capable device
     * forces a fixed 70-second wait.
     */
    private void checkDfsThenReconnectNetwork(int time) {
        if (routerComm.isSupported(42)) {
            if (time > 0) {
                showDfsDialog(time);
                return;
            }
        } else {
            if (mDeviceCapability.capability.supportDfs && isDfsChannelSelected()) {
                time = 70;
                showDfsDialog(time);
                return;
            }
        }
        messageHandler.sendEmptyMessage(6);
    }

    /**
     * Index 0 to 4 maps to a band title string, and any other index gives an empty title.
     */
    private String getBandTitle(int index) {
        int titleId;
        if (index == 0) {
            titleId = R.string.wlan_settings_2g;
        } else if (index == 1) {
            titleId = R.string.wlan_settings_5g;
        } else if (index == 2) {
            titleId = R.string.wlan_settings_5g_1;
        } else if (index == 3) {
            titleId = R.string.wlan_settings_5g_4;
        } else if (index == 4) {
            titleId = R.string.wlan_settings_switch;
        } else {
            return "";
        }
        return getString(titleId);
    }

    /**
     * SSID and password are read from the input fields, so the reconnect uses the newly entered
     * values. An mReconnectStatus outside 1 to 5 leaves ssid, passwd and netid out of the bundle,
     * but the fragment is still shown.
     */
    private void startReconnect(int offline) {
        Bundle argv = new Bundle();
        switch (mReconnectStatus) {
            case BAND_2g4:
                argv.putString("ssid", ((TPCommonEditTextCombine) mLayout2g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText());
                argv.putString("passwd", ((TPCommonEditTextCombine) mLayout2g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText());
                argv.putInt("wifimanager_netid", mNetId2g);
                break;
            case BAND_5G:
                argv.putString("ssid", ((TPCommonEditTextCombine) mLayout5g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText());
                argv.putString("passwd", ((TPCommonEditTextCombine) mLayout5g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText());
                argv.putInt("wifimanager_netid", mNetId5g);
                break;
            case BAND_5G_1:
                argv.putString("ssid", ((TPCommonEditTextCombine) mLayout5g_1.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText());
                argv.putString("passwd", ((TPCommonEditTextCombine) mLayout5g_1.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText());
                argv.putInt("wifimanager_netid", mNetId5g_1);
                break;
            case BAND_5G_4:
                argv.putString("ssid", ((TPCommonEditTextCombine) mLayout5g_4.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText());
                argv.putString("passwd", ((TPCommonEditTextCombine) mLayout5g_4.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText());
                argv.putInt("wifimanager_netid", mNetId5g_4);
                break;
            case BAND_BANDSTEER:
                argv.putString("ssid", ((TPCommonEditTextCombine) mLayoutBandSteering.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText());
                argv.putString("passwd", ((TPCommonEditTextCombine) mLayoutBandSteering.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText());
                argv.putInt("wifimanager_netid", mNetIdBandSteering);
                break;
        }
        argv.putInt("reconnect_type", 2);
        // offline is passed through unchanged as "offline_time".
        argv.putInt("offline_time", offline);
        argv.putString("bssid", mConnectedBSSID);
        ReconnectFragment.show(this, ReconnectFragment.TAG, argv);
    }

    /**
     * Returns false only when the band's helper reports no change, enable is unchanged and, if the
     * band was enabled (enable == 1) in the original, its SSID and key are unchanged. The && binds
     * tighter than ||, so SSID or key edits on a band that was originally disabled do not count.
     * BAND_BANDSTEER and any other type always return true. The original ssid and key must be
     * non-null, since equals is called on them.
     */
    private boolean hasBandChanged(int bandType) {
        switch (bandType) {
            case BAND_2g4:
                if (!isHost2gChanged() && !(mOriginWifi.wlan_host_2g.enable != mCopyWifi.wlan_host_2g.enable
                        || !mOriginWifi.wlan_host_2g.ssid.equals(mCopyWifi.wlan_host_2g.ssid) && mOriginWifi.wlan_host_2g.enable == 1
                        || !mOriginWifi.wlan_host_2g.key.equals(mCopyWifi.wlan_host_2g.key) && mOriginWifi.wlan_host_2g.enable == 1))
                    return false;
                break;
            case BAND_5G:
                if (!isHost5gChanged2() && !(mOriginWifi.wlan_host_5g.enable != mCopyWifi.wlan_host_5g.enable
                        || !mOriginWifi.wlan_host_5g.ssid.equals(mCopyWifi.wlan_host_5g.ssid) && mOriginWifi.wlan_host_5g.enable == 1
                        || !mOriginWifi.wlan_host_5g.key.equals(mCopyWifi.wlan_host_5g.key) && mOriginWifi.wlan_host_5g.enable == 1))
                    return false;
                break;
            case BAND_5G_1:
                if (!isHost5gChanged() && !(mOriginWifi.wlan_host_5g_1.enable != mCopyWifi.wlan_host_5g_1.enable
                        || !mOriginWifi.wlan_host_5g_1.ssid.equals(mCopyWifi.wlan_host_5g_1.ssid) && mOriginWifi.wlan_host_5g_1.enable == 1
                        || !mOriginWifi.wlan_host_5g_1.key.equals(mCopyWifi.wlan_host_5g_1.key) && mOriginWifi.wlan_host_5g_1.enable == 1))
                    return false;
                break;
            case BAND_5G_4:
                if (!isHost5g4Changed() && !(mOriginWifi.wlan_host_5g_4.enable != mCopyWifi.wlan_host_5g_4.enable
                        || !mOriginWifi.wlan_host_5g_4.ssid.equals(mCopyWifi.wlan_host_5g_4.ssid) && mOriginWifi.wlan_host_5g_4.enable == 1
                        || !mOriginWifi.wlan_host_5g_4.key.equals(mCopyWifi.wlan_host_5g_4.key) && mOriginWifi.wlan_host_5g_4.enable == 1))
                    return false;
                break;
        }
        return true;
    }

    /**
     * Message 6 is sent only when the countdown finishes, then the dialog closes. The countdown
     * label reads, for example, "70s" for time 70.
     */
    private void showDfsDialog(int time) {
        final CountdownDialog dialog = new CountdownDialog(this, time);
        dialog.setMessageText(String.format(getResources().getString(R.string.setting_wireless_dfs_dialog_title), time));
        dialog.setCountdownText(time + "s");
        dialog.setOnCountdownListener(new CountdownDialog.CountdownListener() {
            @Override
            public void onCountdownFinished() {
                messageHandler.sendEmptyMessage(6);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A detected change always goes to saveChanges. The SSID check and the warning path are
     * reached only when isWirelessChanged is false.
     */
    private void onSaveClicked() {
        if (isWirelessChanged()) {
            saveChanges();
        } else if (isSsidValid()) {
            showInvalidSsidNotice();
        } else {
            showWarningOrApply();
        }
    }

    /**
     * Every band layout reuses the same child ids, so each SSID and password field must be looked
     * up inside its own band layout.
     */
    @Override
    protected void onContentViewReady(View contentView) {
        mLoadingView = (LoadingView) findViewById(R.id.lv_cloud_wlan_settings_loading_action);
        LinearLayout allLayout = (LinearLayout) findViewById(R.id.layout_cloud_wlan_settings_all);
        mLayoutBandSteering = (LinearLayout) findViewById(R.id.layout_cloud_wlan_settings_bs);
        mLayout2g = (LinearLayout) findViewById(R.id.layout_cloud_wlan_settings_2g4);
        mLayout5g = (LinearLayout) findViewById(R.id.layout_cloud_wlan_settings_5g);
        mLayout5g_1 = (LinearLayout) findViewById(R.id.layout_cloud_wlan_settings_5g_1);
        mLayout5g_4 = (LinearLayout) findViewById(R.id.layout_cloud_wlan_settings_5g_4);

        mEtTecBandSteering = (TPCommonEditTextCombine) mLayoutBandSteering.findViewById(R.id.et_cloud_wlan_settings_ssid);
        mEtTecBandSteeringPwd = (TPCommonEditTextCombine) mLayoutBandSteering.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd);

        mTECSsid2g = (TPCommonEditTextCombine) mLayout2g.findViewById(R.id.et_cloud_wlan_settings_ssid);
        mTECKey2g = (TPCommonEditTextCombine) mLayout2g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd);

        mTECSsid5g = (TPCommonEditTextCombine) mLayout5g.findViewById(R.id.et_cloud_wlan_settings_ssid);
        mTECKey5g = (TPCommonEditTextCombine) mLayout5g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd);

        mTECSsid5g_1 = (TPCommonEditTextCombine) mLayout5g_1.findViewById(R.id.et_cloud_wlan_settings_ssid);
        mTECKey5g_1 = (TPCommonEditTextCombine) mLayout5g_1.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd);

        mTECSsid5g_4 = (TPCommonEditTextCombine) mLayout5g_4.findViewById(R.id.et_cloud_wlan_settings_ssid);
        mTECKey5g_4 = (TPCommonEditTextCombine) mLayout5g_4.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd);

        mTIVCountryArea = (DoubleTextImageViewItem) findViewById(R.id.tiv_wlan_host_info_country);
        mTIVBandSteeringAdvance = (DoubleTextImageViewItem) findViewById(R.id.tiv_wlan_host_info_bs_advance);

        mLoadingLayout = (LinearLayout) findViewById(R.id.layout_cloud_wlan_settings_error);
        mErrorTipTV = (TextView) mLoadingLayout.findViewById(R.id.tv_error_try_again);
    }


    /**
     * Password rule: the value is checked against the "wlan_bs" key rule whichever band the field
     * belongs to. A negative result carries the router's last error message, and null means the
     * input passed.
     */
    protected InputValidator inputValidator = new InputValidator() {
        @Override
        public InputValidator.ValidationResult validate(TPCommonEditText view, String newContent) {
            int error = MainApplication.getRouterComm().checkValue("wireless", "wlan_bs", "key", newContent);
            if (error < 0) {
                return new ValidationResult(error, MainApplication.getRouterComm().getLastErrorMessage());
            }
            return null;
        }
    };


    /**
     * SSID rule: it is likewise checked against the "wlan_bs" ssid rule for every band.
     */
    protected InputValidator ssidValidator = new InputValidator() {
        @Override
        public InputValidator.ValidationResult validate(TPCommonEditText view, String newContent) {
            int error = MainApplication.getRouterComm().checkValue("wireless", "wlan_bs", "ssid", newContent);
            if (error < 0) {
                return new ValidationResult(error, MainApplication.getRouterComm().getLastErrorMessage());
            }
            return null;
        }
    };

    public void hideViews(View... views) {
        for (int i = 0; i < views.length; ++i) {
            views[i].setVisibility(View.GONE);
        }
    }

    /**
     * Password fields cannot be copied, and the hint is shown while the field is empty. Validation
     * errors are shown in white text, and inputValidator checks each entry.
     */
    public void setPasswordInputs(TPCommonEditTextCombine... views) {
        for (final TPCommonEditTextCombine cmEt : views) {
            cmEt.setTitleInput(getString(R.string.wifi_pwd), true, 0);
            cmEt.setTextAndHint(null, R.string.setting_wireless_passwd_no_crypt);
            cmEt.getClearEditText().setIsCopyable(false);
            setupEditCombine(cmEt);
            cmEt.notifyState(new TPCommonEditTextCombine.StateCallback() {
                @Override
                public void apply(final InputValidator.ValidationResult error) {
                    if (error != null) {
                        cmEt.showError(error.message, R.color.white);
                    }
                }
            }, 2);
            cmEt.getClearEditText().setValidator(inputValidator);
        }
    }

    public void showViews(View... views) {
        for (int i = 0; i < views.length; ++i) {
            views[i].setVisibility(View.VISIBLE);
        }
    }

    /**
     * SSID fields get the same error display, but use ssidValidator.
     */
    public void setSsidInputs(TPCommonEditTextCombine... views) {
        for (final TPCommonEditTextCombine cmEt : views) {
            cmEt.setTitleInput(getString(R.string.wifi_name), true, 0);
            setupEditCombine(cmEt);
            cmEt.notifyState(new TPCommonEditTextCombine.StateCallback() {
                @Override
                public void apply(final InputValidator.ValidationResult error) {
                    if (error != null) {
                        cmEt.showError(error.message, R.color.white);
                    }
                }
            }, 2);
            cmEt.getClearEditText().setValidator(ssidValidator);
        }
    }

    @Override
    public void onSetupFinished() {
        // With feature 36 or 33, the connected-extender status is queried off the UI thread. The
        // same runnable is the dialog's confirm action, so confirming runs the query again.
        if (MainApplication.getRouterComm().isSupported(36) || MainApplication.getRouterComm().isSupported(33)) {
            final SingleInstanceDialog dialog = ViewUtils.createDialog(this);
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    int error = RouterSettingsApi.queryConnectedExtStatus();
                    if (error != 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }
            };
            dialog.setConfirmAction(myRunnable);
            // 开启线程
            SingleThreadPool.getInstance().execute(myRunnable);
        }

        // sys_mode 列表的条目数
        int subsysCount = MainApplication.getRouterComm().getCount("function", ConfigKeys.MODULE_FUNCTIONS, "sys_mode", 0);
        // Every sys_mode entry equal to 1 or 2 queues its own loadSystemMode run, so a list
        // holding both values loads twice.
        for (int i = 0; i < subsysCount; i++) {
            if (routerComm.getItem("function", ConfigKeys.MODULE_FUNCTIONS, "sys_mode", 0, i).getIntValue() == 1
                    || routerComm.getItem("function", ConfigKeys.MODULE_FUNCTIONS, "sys_mode", 0, i).getIntValue() == 2) {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        final int errorCode = RouterSettingsApi.loadSystemMode();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (errorCode == 0) {
                                    // mSysMode is written only on the UI thread and only on
                                    // success. After a failure it keeps its previous value, which
                                    // is 0 if no load has succeeded.
                                    mSysMode = routerComm.getValue("system", "sys_mode", "mode").getIntValue();
                                } else {
                                    AppUtil.showErrorDialog(activity, errorCode);
                                    ToastUtil.showToast(CommonUtils.getErrorMessage(errorCode));
                                }
                            }
                        });
                    }
                };
                SingleThreadPool.getInstance().execute(r);
            }
        }
    }

    @Override
    protected void onSetupContent() {
        setContentLayout(R.layout.activity_cloud_wlan_host_settings);
    }


    private boolean mIsAuthChanged2g;
    private boolean mIsAuthOptionShow2g;
    private boolean mIsAuthTipsShow2g;
    private boolean mIsAuth2gSupport;
    private SlpPropertyEntity mAuth2gEntity;
    private SlpPropertyEntity mCipher2gEntity;

    private boolean mIsAuthChanged5g;
    private boolean mIsAuthTipsShow5g;
    private int mSupportAuthType;



    /**
     * Resets the per-setup auth flags after the base setup. mSupportAuthType is -1 until it is
     * assigned.
     */
    @Override
    protected void onSetupData() {
        super.onSetupData();
        mSupportAuthType = -1;
        mIsAuth2gSupport = false;
        mIsAuthChanged2g = false;
        mIsAuthTipsShow2g = false;
        mIsAuthOptionShow2g = false;

        mIsAuthChanged5g = false;
        mIsAuthTipsShow5g = false;
        mAuth2gEntity = routerComm.getProperty("wireless", "wlan_host_2g", "auth").getSlpPropertyEntity();
        mCipher2gEntity = routerComm.getProperty("wireless", "wlan_host_2g", "cipher").getSlpPropertyEntity();
        // The current device is captured here. checkDfsThenReconnectNetwork reads its capability
        // on devices without feature 42, so this must run before any save reaches that path.
        mDeviceCapability = MainApplication.deviceManager.getCurrentDevice();
    }


}
