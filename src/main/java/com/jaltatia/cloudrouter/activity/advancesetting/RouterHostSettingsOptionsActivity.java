/*
 * Lets the user edit the advanced options of one wireless band on a copy of the host bean it
 * receives, then returns that copy to the caller. The options are SSID broadcast, channel, mode,
 * bandwidth and the mumimo, twt and ofdma switches. onSetupData picks the router property keys for
 * the band, loads the channel, mode and bandwidth display lists and labels the automatic bandwidth
 * entry; onSetupViews then renders them. Channel, mode and bandwidth are chosen in
 * RouterHostSettingsOptionsItemActivity, and each result re-runs the rules that tie bandwidth,
 * channel and switch visibility together. The bean's channel, mode and bandwidth fields are
 * indices into the display lists, so each label is read with getDisplayNameList().get(index).
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.bean.RegionBean;
import com.jaltatia.cloudrouter.bean.WirelessHostBean;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.SlipButton;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.slpservicejni.RouterEntity.SlpPropertyEntity;
import core.config.cloud.router.ConfigKeys;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Screen behind a band's "advanced" settings; edits stay local until returned through setResult.
 */
public class RouterHostSettingsOptionsActivity extends TitleBarActivity {

    /**
     * The switch widgets and their layouts are bound in initLayout and are null until it has run.
     */
    private SlipButton ssidSwitch, mumimoSwitch, twtSwitch, ofdmaSwitch;
    private DoubleTextImageViewItem channelItem, modeItem, bandwidthItem;
    private View channelDivider, modeDivider;
    private TextView channelTipsView, modeTipsView;
    private RelativeLayout mumimoLayout, twtLayout, ofdmaLayout;

    /**
     * Value 2 blocks opening the channel, mode and bandwidth pickers and shows the relay warning
     * instead.
     */
    private int sysMode;
    private int regionCode;
    /**
     * Band selector: 0 to 3 choose the property keys in onSetupData and the feature checks in
     * several methods below.
     */
    private int wifiType;

    /**
     * originalHost stays as received so isOptionChanged can compare it with newHost, which takes
     * every edit.
     */
    private WirelessHostBean originalHost;
    private WirelessHostBean newHost;
    /**
     * Property names for the chosen band; they stay empty if wifiType is outside 0 to 3.
     */
    private String hostKey = "", modeKey = "";
    private String bandwidthKey = "";
    /**
     * Router property entities whose display lists turn the bean's indices into labels; the
     * bandwidth list is rewritten in place by this class.
     */
    private SlpPropertyEntity channelEntity;
    private SlpPropertyEntity modeEntity;
    private SlpPropertyEntity bandwidthEntity;
    /**
     * Region table passed from the caller and forwarded to the picker; it may be null, which
     * refreshBandwidthOptions checks for.
     */
    private ArrayList<RegionBean> regionList = new ArrayList<>();

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_cloud_wlan_host_settings_options);
    }

    /**
     * Reads the launch extras, resolves the band's keys, loads the three property entities and
     * labels bandwidth entry 0. It uses bandwidthItem, so initLayout must already have run when
     * this is called.
     */
    @Override
    protected void onSetupData() {
        Bundle bundle = getIntent().getExtras();
        sysMode = bundle.getInt("sysMode");
        regionCode = bundle.getInt("region");
        regionList = (ArrayList<RegionBean>) bundle.getSerializable("regionList");
        wifiType = bundle.getInt("wifitype");
        // Each band has its own host key for the channel list and its own mode and bandwidth keys
        // under the module spec.
        switch (wifiType) {
            case 0:
                hostKey = "wlan_host_2g";
                modeKey = "wireless2g_mode";
                bandwidthKey = "wireless2g_bandwidth";
                break;
            case 1:
                hostKey = "wlan_host_5g";
                modeKey = "wireless5g_mode";
                bandwidthKey = "wireless5g_bandwidth";
                break;
            case 2:
                hostKey = "wlan_host_5g_1";
                modeKey = "wireless5g_1_mode";
                bandwidthKey = "wireless5g_1_bandwidth";
                break;
            case 3:
                hostKey = "wlan_host_5g_4";
                modeKey = "wireless5g_4_mode";
                bandwidthKey = "wireless5g_4_bandwidth";
                break;
        }
        channelEntity = routerComm.getSlpProperty("wireless",
                hostKey, "channel").getSlpPropertyEntity();
        modeEntity = routerComm.getSlpProperty("function",
                ConfigKeys.moduleSpecName, modeKey).getSlpPropertyEntity();
        bandwidthEntity = routerComm.getSlpProperty("function",
                ConfigKeys.moduleSpecName, bandwidthKey).getSlpPropertyEntity();
        originalHost = (WirelessHostBean) bundle.getSerializable("wifi");
        // Edits go to the clone so that originalHost keeps the values that isOptionChanged
        // compares against.
        newHost = originalHost.clone();

        RouterDevice device = MainApplication.deviceManager.getCurrentDevice();

        // Auto默认显示值
        if ((bandwidthKey.equals("wireless2g_bandwidth") || modeEntity.getDisplayNameList().get(newHost.mode).equals("11a/n"))) {
            bandwidthEntity.getDisplayNameList().set(0, getResources().getString(R.string.wlan_settings_options_bandwidth_auto_40MHz));
        } else if (bandwidthKey.equals("wireless5g_4_bandwidth")) {
            bandwidthEntity.getDisplayNameList().set(0, getResources().getString(R.string.wlan_settings_options_bandwidth_auto_80MHz));
        } else {
            if (device.routerState.support5g160M || device.routerState.supports80Plus80Mhz) {
                if (routerComm.isFeatureSupported(57) || routerComm.isFeatureSupported(58))
                    bandwidthEntity.getDisplayNameList().set(0, getResources().getString(R.string.wlan_settings_options_bandwidth_auto_160MHz));
                else
                    bandwidthEntity.getDisplayNameList().set(0, getResources().getString(R.string.wlan_settings_options_bandwidth_auto_80MHz));
            } else {
                bandwidthEntity.getDisplayNameList().set(0, getResources().getString(R.string.wlan_settings_options_bandwidth_auto_80MHz));
            }
        }
        // When feature 65 is supported this replaces the whole list with the region's list,
        // overwriting the label set just above.
        refreshBandwidthOptions();

        // Limits the width of the bandwidth label to 240dp converted to pixels.
        bandwidthItem.setMaxWidthOfRightTextView(AppUtil.dpToPx(240.0F));
    }

    /**
     * Single-button notice shown when twt is switched on; the value is stored before the user
     * dismisses it.
     */
    private void showAuthTipsDialog() {
        final WarningDialog dialog = new WarningDialog(context);
        dialog.setTitleText(R.string.wlan_settings_options_auth_tips);
        dialog.setContentGravity(Gravity.CENTER);
        dialog.setButtonMode(1);
        dialog.getMiddleButton().setText(R.string.dialog_known);
        dialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shown instead of a picker while sysMode is 2; it only dismisses itself.
     */
    private void showWdsRelayWarnDialog() {
        final WarningDialog warnDialog = WarningDialog.create(this);
        warnDialog.setTitleText(R.string.host_settings_warn_tip_wds_relay);
        warnDialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
            @Override
            public void onClick(View v) {
                warnDialog.dismiss();
            }
        });
        warnDialog.show();
    }

    /**
     * True when any of the seven editable fields differs between newHost and originalHost; any
     * other field of the bean is not compared.
     */
    private boolean isOptionChanged() {
        if (newHost.ssidbrd == originalHost.ssidbrd
                && newHost.channel == originalHost.channel
                && newHost.mode == originalHost.mode
                && newHost.bandwidth == originalHost.bandwidth
                && newHost.vhtmubfer == originalHost.vhtmubfer
                && newHost.twt == originalHost.twt
                && newHost.ofdma == originalHost.ofdma) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Runs after every picker result. If bandwidth is auto (0), it replaces it with the largest
     * width the router lists. This needs a channel that is not 自动 with a numeric label of at least
     * 149, feature 57, and a mode of 11a/n/ac/ax, or 11a/n/ac on hardware reporting 160M, 80+80 or
     * 320MHz.
     */
    private void updateAutoBandwidth() {
        RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
        if (!channelEntity.getDisplayNameList().get(newHost.channel).equals("自动")) {
            if (routerComm.isFeatureSupported(57)) {
                if (Integer.parseInt(channelEntity.getDisplayNameList().get(newHost.channel)) >= 149) {
                    if (modeEntity.getDisplayNameList().get(newHost.mode).equals("11a/n/ac/ax")
                            || ((device.routerState.support5g160M || device.routerState.supports80Plus80Mhz || device.routerState.supports320Mhz) && modeEntity.getDisplayNameList().get(newHost.mode).equals("11a/n/ac"))) {
                        if (newHost.bandwidth == 0) {
                            // Scans every instance of the band's bandwidth property and keeps the
                            // largest readable value. For example, values 1, 3 and 2 leave
                            // bandwidth at 3. Entries whose read returns a non-zero error code are
                            // skipped.
                            int bandwidthNum = routerComm.getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, bandwidthKey, 0);
                            int bandwidth = 0;
                            for (int i = 0; i < bandwidthNum; i++) {
                                if (routerComm.getSlpIntValueAt("function", ConfigKeys.moduleSpecName, bandwidthKey, 0, i).getErrorCode() == 0) {
                                    int temp = routerComm.getSlpIntValueAt("function", ConfigKeys.moduleSpecName, bandwidthKey, 0, i).getIntValue();
                                    bandwidth = temp < bandwidth ? bandwidth : temp;
                                }
                            }
                            newHost.bandwidth = bandwidth;
                            bandwidthItem.setRightText(bandwidthEntity.getDisplayNameList().get(newHost.bandwidth));
                        }
                    }
                }
            }
        }
        // Mode 11a/n allows only indices 0 and 1 here, so anything higher falls back to auto.
        if (modeEntity.getDisplayNameList().get(newHost.mode).equals("11a/n") && newHost.bandwidth > 1) {
            newHost.bandwidth = 0;
            bandwidthItem.setRightText(bandwidthEntity.getDisplayNameList().get(newHost.bandwidth));
        }

    }

    // 更新频宽选项数据
    private void refreshBandwidthOptions() {
        // Only runs when feature 65 is supported and a region list was passed; otherwise the
        // bandwidth list is left as it is.
        if (routerComm.isFeatureSupported(65) && null != regionList) {
            // If no region matches regionCode, a fresh RegionBean is used for the lookup below.
            RegionBean regionBean = new RegionBean();
            for (int i = 0; i < regionList.size(); i++) {
                if (regionCode == regionList.get(i).getCode()) {
                    regionBean = regionList.get(i);
                    break;
                }
            }
            // The list is cleared and refilled from the region data for this band, the current
            // channel and the mode label, so it depends on all three.
            bandwidthEntity.getDisplayNameList().clear();
            bandwidthEntity.getDisplayNameList().addAll(regionBean.getBandWidthList(wifiType, newHost.channel, modeEntity.getDisplayNameList().get(newHost.mode)));
            // Keeps the stored index inside the new list. For example, a 3-item list with
            // bandwidth 3 resets the index to 0, the auto entry.
            if (bandwidthEntity.getDisplayNameList().size() <= newHost.bandwidth) {
                newHost.bandwidth = 0;
            }
            bandwidthItem.setRightText(bandwidthEntity.getDisplayNameList().get(newHost.bandwidth));
        }
    }

    /**
     * Shows one of two channel notices for the channel groups 52–64 and 100–144, matching on the
     * display label. Any other channel hides both the notice and its divider.
     */
    private void updateChannelTips() {
        String channels1[] = new String[]{"52", "56", "60", "64"};
        String channels2[] = new String[]{"100", "104", "108", "112", "116", "120", "124", "128",
                "132", "136", "140", "144"};
        String channel = channelEntity.getDisplayNameList().get(newHost.channel);
        // This branch only sets the text; visibility for both matched groups is set after the if
        // chain.
        if (Arrays.asList(channels1).contains(channel)) {
            channelTipsView.setText(R.string.wlan_settings_options_channel_band2_tips1);
        } else if (Arrays.asList(channels2).contains(channel)) {
            channelTipsView.setText(R.string.wlan_settings_options_channel_band3_tips1);
            channelTipsView.setVisibility(View.VISIBLE);
        } else {
            channelTipsView.setVisibility(View.GONE);
            channelDivider.setVisibility(View.GONE);
            return;
        }
        channelTipsView.setVisibility(View.VISIBLE);
        channelDivider.setVisibility(View.VISIBLE);
    }

    /**
     * Mode labels 11bgn/ax and 11a/n/ac/ax show the mode notice and let each band's feature flags
     * decide which of mumimo, twt and ofdma appear. Each switch that is shown is set from newHost.
     * Other modes hide the notice, twt and ofdma.
     */
    private void updateModeDependentSwitches() {
        if (modeEntity.getDisplayNameList().get(newHost.mode).equals("11bgn/ax")
                || modeEntity.getDisplayNameList().get(newHost.mode).equals("11a/n/ac/ax")) {
            modeTipsView.setVisibility(View.VISIBLE);
            modeDivider.setVisibility(View.VISIBLE);
            switch (wifiType) {
                // Only the 2.4G band sets mumimo here; bands 1 to 3 keep whatever onSetupViews
                // decided for it.
                case 0:
                    if (routerComm.isFeatureSupported(52)) {
                        showViews(mumimoLayout);
                        mumimoSwitch.setTurnOn(newHost.vhtmubfer == 1);
                    } else {
                        hideViews(mumimoLayout);
                    }
                    if (routerComm.isFeatureSupported(44)) {
                        showViews(twtLayout);
                        twtSwitch.setTurnOn(newHost.twt == 1);
                    } else {
                        hideViews(twtLayout);
                    }
                    if (routerComm.isFeatureSupported(48)) {
                        showViews(ofdmaLayout);
                        ofdmaSwitch.setTurnOn(newHost.ofdma == 1);
                    } else {
                        hideViews(ofdmaLayout);
                    }
                    break;
                case 1:
                    if (routerComm.isFeatureSupported(45)) {
                        showViews(twtLayout);
                        twtSwitch.setTurnOn(newHost.twt == 1);
                    } else {
                        hideViews(twtLayout);
                    }
                    if (routerComm.isFeatureSupported(49)) {
                        showViews(ofdmaLayout);
                        ofdmaSwitch.setTurnOn(newHost.ofdma == 1);
                    } else {
                        hideViews(ofdmaLayout);
                    }
                    break;
                case 2:
                    if (routerComm.isFeatureSupported(46)) {
                        showViews(twtLayout);
                        twtSwitch.setTurnOn(newHost.twt == 1);
                    } else {
                        hideViews(twtLayout);
                    }
                    if (routerComm.isFeatureSupported(50)) {
                        showViews(ofdmaLayout);
                        ofdmaSwitch.setTurnOn(newHost.ofdma == 1);
                    } else {
                        hideViews(ofdmaLayout);
                    }
                    break;
                case 3:
                    if (routerComm.isFeatureSupported(47)) {
                        showViews(twtLayout);
                        twtSwitch.setTurnOn(newHost.twt == 1);
                    } else {
                        hideViews(twtLayout);
                    }
                    if (routerComm.isFeatureSupported(51)) {
                        showViews(ofdmaLayout);
                        ofdmaSwitch.setTurnOn(newHost.ofdma == 1);
                    } else {
                        hideViews(ofdmaLayout);
                    }
                    break;
            }
        } else {
            modeTipsView.setVisibility(View.GONE);
            modeDivider.setVisibility(View.GONE);
            // Hides mumimo under the same band and feature tests that onSetupViews uses to hide
            // it, so a supported 5G mumimo row stays visible.
            if ((wifiType == 0)
                    || (wifiType == 1 && !routerComm.isFeatureSupported(22))
                    || (wifiType == 2
                    && !routerComm.isFeatureSupported(24))
                    || (wifiType == 3
                    && !routerComm.isFeatureSupported(25))) {
                hideViews(mumimoLayout);
            }
            hideViews(twtLayout);
            hideViews(ofdmaLayout);
        }
    }


    /**
     * Binds every view that the other methods use; it must run before onSetupData and onSetupViews
     * touch these fields.
     */
    private void initLayout() {
        ssidSwitch = (SlipButton) findViewById(R.id.slid_btn_wlan_host_settings_options_ssidbrd);
        channelItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_wlan_settings_options_channel);
        modeItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_wlan_settings_options_mode);
        bandwidthItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_wlan_settings_options_bandwidth);

        mumimoSwitch = (SlipButton) findViewById(R.id.slid_btn_wlan_host_settings_options_mumimo);
        twtSwitch = (SlipButton) findViewById(R.id.slid_btn_wlan_host_settings_options_twt);
        ofdmaSwitch = (SlipButton) findViewById(R.id.slid_btn_wlan_host_settings_options_ofdma);
        mumimoLayout = (RelativeLayout) findViewById(R.id.wlan_host_settings_mumimo_layout);
        twtLayout = (RelativeLayout) findViewById(R.id.wlan_host_settings_twt_layout);
        ofdmaLayout = (RelativeLayout) findViewById(R.id.wlan_host_settings_ofdma_layout);
        modeTipsView = (TextView) findViewById(R.id.tv_wlan_settings_options_mode_tips);
        modeDivider = findViewById(R.id.divider_wlan_settings_options_mode_tips);
        channelTipsView = (TextView) findViewById(R.id.tv_wlan_settings_options_channel_tips);
        channelDivider = findViewById(R.id.divider_wlan_settings_options_channel_tips);
    }


    /**
     * Sets each given view to GONE; a null entry throws.
     */
    public void hideViews(View... views) {
        for (int i = 0; i < views.length; i++) {
            views[i].setVisibility(View.GONE);
        }
    }

    public void showViews(View... views) {
        for (int i = 0; i < views.length; i++) {
            views[i].setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onContentViewReady(View contentView) {
        initLayout();
    }

    /**
     * Shared by the channel, mode and bandwidth rows. It opens the picker with the current index
     * and the context that row needs, and always adds wifiType. The reply arrives in
     * onActivityResult with request code 0.
     */
    private View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (sysMode == 2) {
                showWdsRelayWarnDialog();
                return;
            }
            Intent intent = new Intent(RouterHostSettingsOptionsActivity.this, RouterHostSettingsOptionsItemActivity.class);
            switch (view.getId()) {
                case R.id.dtiv_wlan_settings_options_channel:
                    intent.putExtra("type", "channel");
                    intent.putExtra("channel", newHost.channel);
                    intent.putExtra("region", regionCode);
                    intent.putExtra("regionList", regionList);
                    break;
                case R.id.dtiv_wlan_settings_options_mode:
                    intent.putExtra("type", "mode");
                    intent.putExtra("mode", newHost.mode);
                    break;
                // The bandwidth picker gets the channel and the mode label because the allowed
                // widths depend on both.
                case R.id.dtiv_wlan_settings_options_bandwidth:
                    intent.putExtra("type", "bandwidth");
                    intent.putExtra("region", regionCode);
                    intent.putExtra("regionList", regionList);
                    intent.putExtra("bandwidth", newHost.bandwidth);
                    intent.putExtra("band_channel", newHost.channel);
                    intent.putExtra("mode", modeEntity.getDisplayNameList().get(newHost.mode));
                    break;
            }
            intent.putExtra("wifitype", wifiType);
            RouterHostSettingsOptionsActivity.this.startActivityForResult(intent, 0);
        }
    };

    /**
     * Used for both back paths; it always returns RESULT_OK with newHost, and option_changed tells
     * the caller whether anything differs.
     */
    private void returnResult() {
        Intent result = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("wifi", newHost);
        bundle.putInt("wifitype", wifiType);
        bundle.putBoolean("option_changed", isOptionChanged());
        result.putExtras(bundle);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    private void setupTitleBar() {
        showBackButton();
        getRightButton().setText(R.string.title_bar_save);
    }

    /**
     * Renders the current values, then applies the dependent rules in order.
     * updateBandwidthEnabled may force bandwidth to index 1, the switch rules follow, and
     * adjustChannelOptions may move the channel to fit the resulting bandwidth.
     */
    @Override
    protected void onSetupViews() {
        setTitle(R.string.wlan_settings_advance);

        setupTitleBar();

        // The switch shows on unless ssidbrd is 1.
        ssidSwitch.setTurnOn(newHost.ssidbrd != 1);
        String channel = channelEntity.getDisplayNameList().get(newHost.channel);
        channelItem.setRightText(channel);
        LogUtil.warn("mNewWirelessHostBean.channel:" + newHost.channel + ":" + channel);
        String mode = modeEntity.getDisplayNameList().get(newHost.mode);
        modeItem.setRightText(AppUtil.getWifiModeLabel(mode));
        LogUtil.warn("mNewWirelessHostBean.mode:" + newHost.mode + ":" + mode);
        String bandwidth = bandwidthEntity.getDisplayNameList().get(newHost.bandwidth);
        bandwidthItem.setRightText(bandwidth);
        LogUtil.warn("mNewWirelessHostBean.bandwidth:" + newHost.bandwidth + ":" + bandwidth);

        // mumimo never appears for the 2.4G band; bands 1, 2 and 3 show it only with features 22,
        // 24 and 25 respectively.
        if (wifiType == 0) {
            hideViews(mumimoLayout);
        } else {
            if ((wifiType == 1 && routerComm.isFeatureSupported(22))
                    || (wifiType == 2 && routerComm.isFeatureSupported(24))
                    || (wifiType == 3 && routerComm.isFeatureSupported(25))) {
                showViews(mumimoLayout);
                mumimoSwitch.setTurnOn(newHost.vhtmubfer == 1);
            } else {
                hideViews(mumimoLayout);
            }
        }
        updateBandwidthEnabled();
        updateModeDependentSwitches();
        if (routerComm.isFeatureSupported(36)) {
            updateChannelTips();
        }
        adjustChannelOptions();
    }

    /**
     * 调整channel的备选
     */
    public void adjustChannelOptions() {
        // Only for the 2.4G band with feature 67. The router keeps separate channel lists for 20m
        // and 40m, and bandwidth 0, 1 or 2 means auto, 20 or 40.
        if (routerComm.isFeatureSupported(67)
                && (wifiType == 0)) {
            //分为(20m)和(40m)两组，如果包括两组,对于newHost.bw:{0（自动） or 1（20） or 2（40）}
            String key = null;
            int num20m = routerComm.getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, "wireless2g_channel_20m", 0);
            int num40m = routerComm.getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, "wireless2g_channel_40m", 0);

            int bdwNum = routerComm.getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, "wireless2g_bandwidth", 0);
            // Auto counts as 20m when the band lists one bandwidth and as 40m when it lists two.
            // For example, bandwidth 0 with bdwNum 1 selects wireless2g_channel_20m. Any other
            // combination leaves key null and changes nothing.
            if ((num20m > 0 && (newHost.bandwidth == 1 || (newHost.bandwidth == 0 && bdwNum == 1)))) {
                key = "wireless2g_channel_20m";
            } else if ((num40m > 0 && (newHost.bandwidth == 2 || (newHost.bandwidth == 0 && bdwNum == 2)))) {
                key = "wireless2g_channel_40m";
            }

            if (!TextUtils.isEmpty(key)) {
                int number = routerComm.getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, key, 0);

                // A list with a single channel leaves nothing to choose, so the row is disabled.
                if (number > 1) {//只有一项不可点击
                    channelItem.setEnabled(true);
                } else {
                    channelItem.setEnabled(false);
                }

                // Values read here are compared with and assigned to newHost.channel, so they are
                // in the same index space as the channel display list.
                ArrayList<Integer> channelMapping = new ArrayList<>();
                for (int i = 0; i < number; i++) {
                    if (routerComm.getSlpIntValueAt("function", ConfigKeys.moduleSpecName, key, 0, i).getErrorCode() == 0) {
                        channelMapping.add(routerComm.getSlpIntValueAt("function", ConfigKeys.moduleSpecName, key, 0, i).getIntValue());
                    }
                }

                // If the current channel is not allowed for this width, it moves to the first
                // allowed one; an empty list leaves it unchanged.
                if (channelMapping.size() > 0 && !channelMapping.contains(newHost.channel)) {
                    newHost.channel = channelMapping.get(0);
                    channelItem.setRightText(channelEntity.getDisplayNameList().get(newHost.channel));
                }
            }
        }
    }

    /**
     * Decides whether the bandwidth row can be used. Where it cannot, bandwidth is pinned to index
     * 1 and the label is refreshed.
     */
    public void updateBandwidthEnabled() {
        switch (wifiType) {
            case 0:
                // For 2.4G, modes 11b, 11g, 11bg or 11a, or channel label 165, lock bandwidth.
                if (modeEntity.getDisplayNameList().get(newHost.mode).equals("11b")
                        || modeEntity.getDisplayNameList().get(newHost.mode).equals("11g")
                        || modeEntity.getDisplayNameList().get(newHost.mode).equals("11bg")
                        || channelEntity.getDisplayNameList().get(newHost.channel).equals("165")
                        || modeEntity.getDisplayNameList().get(newHost.mode).equals("11a")) {
                    bandwidthItem.setEnabled(false);
                    newHost.bandwidth = 1;
                    bandwidthItem.setRightText(bandwidthEntity.getDisplayNameList().get(newHost.bandwidth));
                } else {
                    bandwidthItem.setEnabled(true);
                }
                break;
            case 1:
            case 2:
            case 3:
                // With feature 65 the row stays usable, since refreshBandwidthOptions already
                // limits the list to what the region allows.
                if (routerComm.isFeatureSupported(65)) {
                    bandwidthItem.setEnabled(true);
                } else if (modeEntity.getDisplayNameList().get(newHost.mode).equals("11a")
                        || channelEntity.getDisplayNameList().get(newHost.channel).equals("165")) {
                    bandwidthItem.setEnabled(false);
                    newHost.bandwidth = 1;
                    bandwidthItem.setRightText(bandwidthEntity.getDisplayNameList().get(newHost.bandwidth));
                } else {
                    bandwidthItem.setEnabled(true);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            String type = data.getStringExtra("type");
            int result = data.getIntExtra("result", -1);
            if (type.equals("mode")) {
                // Picking the current mode again does nothing beyond the shared updates at the
                // end.
                if (newHost.mode != result) {
                    newHost.mode = result;
                    modeItem.setRightText(AppUtil.getWifiModeLabel(modeEntity.getDisplayNameList().get(newHost.mode)));
                    updateModeDependentSwitches();
                    // For 5G bands the auto bandwidth label is rebuilt for the new mode, using the
                    // same rules as onSetupData; wifiType 3 here is the wireless5g_4 band. With
                    // feature 65 the region list replaces it instead.
                    if (wifiType != 0) {
                        RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
                        // 更新频宽选项数据
                        if (routerComm.isFeatureSupported(65)) {
                            refreshBandwidthOptions();
                        } else {
                            if (modeEntity.getDisplayNameList().get(result).equals("11a/n")) {
                                bandwidthEntity.getDisplayNameList().set(0, getResources().getString(R.string.wlan_settings_options_bandwidth_auto_40MHz));
                            } else if (wifiType == 3) {
                                bandwidthEntity.getDisplayNameList().set(0, getResources().getString(R.string.wlan_settings_options_bandwidth_auto_80MHz));
                            } else {
                                if (device.routerState.support5g160M || device.routerState.supports80Plus80Mhz) {
                                    if (routerComm.isFeatureSupported(57) || routerComm.isFeatureSupported(58))
                                        bandwidthEntity.getDisplayNameList().set(0, getResources().getString(R.string.wlan_settings_options_bandwidth_auto_160MHz));
                                    else
                                        bandwidthEntity.getDisplayNameList().set(0, getResources().getString(R.string.wlan_settings_options_bandwidth_auto_80MHz));
                                } else {
                                    bandwidthEntity.getDisplayNameList().set(0, getResources().getString(R.string.wlan_settings_options_bandwidth_auto_80MHz));
                                }
                            }
                        }
                        // Refreshes the label in case entry 0 or the whole list changed while the
                        // index stayed the same.
                        bandwidthItem.setRightText(bandwidthEntity.getDisplayNameList().get(newHost.bandwidth));
                    }
                }
            } else if (type.equals("channel")) {
                newHost.channel = result;
                // Runs before the channel label is updated because the region's bandwidth list
                // depends on the channel and may reset the bandwidth index.
                refreshBandwidthOptions();
                channelItem.setRightText(channelEntity.getDisplayNameList().get(newHost.channel));
                if (routerComm.isFeatureSupported(36)) {
                    updateChannelTips();
                }
            } else if (type.equals("bandwidth")) {
                newHost.bandwidth = result;
                bandwidthItem.setRightText(bandwidthEntity.getDisplayNameList().get(newHost.bandwidth));
                // A new width can rule out the current 2.4G channel, so the channel list is
                // checked again.
                adjustChannelOptions();
            }
            // Order matters: auto may be widened first, then updateBandwidthEnabled may still pin
            // bandwidth to index 1 for locked modes or channels.
            updateAutoBandwidth();
            updateBandwidthEnabled();
        }
    }

    @Override
    public void onBackPressed() {
        returnResult();
    }

    @Override
    protected void onSetupEvents() {
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnResult();
            }
        });

        // Save shows a notice when nothing differs; otherwise it returns newHost with
        // option_changed forced to true.
        getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isOptionChanged()) {
                    final WarningDialog dialog = new WarningDialog(RouterHostSettingsOptionsActivity.this);
                    dialog.setTitleText(R.string.wlan_settings_not_change);
                    dialog.setButtonMode(1);
                    dialog.setContentGravity(Gravity.CENTER_HORIZONTAL);
                    dialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    ToastUtil.showToast(R.string.wlan_settings_save_success);
                    Intent result = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("wifi", newHost);
                    bundle.putInt("wifitype", wifiType);
                    bundle.putBoolean("option_changed", true);
                    result.putExtras(bundle);
                    setResult(Activity.RESULT_OK, result);
                    finish();
                }
            }
        });

        // Turning twt on shows the notice and stores 1 at once; the dialog cannot undo it.
        twtSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(final boolean checked) {
                if (checked) {
                    showAuthTipsDialog();
                    newHost.twt = 1;
                } else {
                    newHost.twt = 0;
                }
            }
        });

        ofdmaSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean checked) {
                if (checked) {
                    newHost.ofdma = 1;
                } else {
                    newHost.ofdma = 0;
                }
            }
        });

        mumimoSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean checked) {
                if (checked) {
                    newHost.vhtmubfer = 1;
                } else {
                    newHost.vhtmubfer = 0;
                }
            }
        });

        // Turning the switch off stores 1 at once. Turning it on asks first: confirming stores 0,
        // and cancelling flips the switch back and stores 1.
        ssidSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(final boolean checked) {
                if (!checked) {
                    newHost.ssidbrd = 1;
                } else {
                    final WarningDialog dialog = new WarningDialog(context);
                    dialog.setTitleText(R.string.wlan_settings_ssidbrd_turn_off_notice_1);
                    dialog.setContentGravity(Gravity.CENTER);
                    dialog.setButtonMode(2);
                    dialog.getLeftButton().setText(R.string.common_cancel);
                    dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // checked is true on this path, so this sets the switch back to off.
                            ssidSwitch.setTurnOn(!checked);
                            newHost.ssidbrd = 1;
                        }
                    });
                    dialog.getRightButton().setText(R.string.dialog_turn_off);
                    dialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            newHost.ssidbrd = 0;
                        }
                    });
                    dialog.show();
                }
            }
        });

        // All three rows share one listener, which tells them apart by view id.
        channelItem.setOnClickListener(optionClickListener);
        bandwidthItem.setOnClickListener(optionClickListener);
        modeItem.setOnClickListener(optionClickListener);
    }

}
