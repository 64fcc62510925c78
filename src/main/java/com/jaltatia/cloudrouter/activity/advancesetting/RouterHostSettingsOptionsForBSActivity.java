/*
 * Lets the user edit advanced radio options for a band-steering setup and hands the edits back to
 * the calling screen. onSetupData reads the original beans from the launch extras and keeps them.
 * Edits go to working beans made with clone(). bsType 0 loads a 2.4 GHz radio and one 5 GHz radio;
 * bsType 1 loads a 2.4 GHz radio plus two 5 GHz radios, 5g1 and 5g4. Channel, bandwidth and mode
 * rows open RouterHostSettingsOptionsItemActivity. onActivityResult writes the picked index into a
 * working bean, then re-runs helpers that force, clamp or rebuild bandwidths and show or hide
 * feature rows. Save or back returns the working beans with result code 100 and an option_changed
 * flag from hasSettingsChanged.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.bean.RegionBean;
import com.jaltatia.cloudrouter.bean.WirelessBandBean;
import com.jaltatia.cloudrouter.bean.WirelessBandSteeringBean;
import com.jaltatia.cloudrouter.bean.WirelessHostBean;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.SlipButton;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.slpservicejni.RouterEntity.SlpPropertyEntity;

import core.config.cloud.router.ConfigKeys;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Each WirelessHostBean stores channel, mode and bandwidth as integer indices. The SLP property
 * entities hold display lists that turn those indices into labels. Almost every helper reads a
 * label with getDisplayNameList().get(index) and then compares that label text, such as 11a/n or
 * 165, to decide what to show, lock or rewrite.
 */
public class RouterHostSettingsOptionsForBSActivity extends TitleBarActivity {

    /**
     * Sets each passed view to GONE so it takes no layout space. Called with no arguments, it does
     * nothing.
     */
    public void hideViews(View... views) {
        for (int i = 0; i < views.length; i++) {
            views[i].setVisibility(View.GONE);
        }
    }

    /**
     * Counterpart of hideViews, used by the feature helpers to reveal a switch row once its
     * feature and mode conditions hold.
     */
    public void showViews(View... views) {
        for (int i = 0; i < views.length; i++) {
            views[i].setVisibility(View.VISIBLE);
        }
    }

    /**
     * 2.4 GHz rows: three tappable option rows, plus a switch and its surrounding layout for each
     * of mumimo, twt and ofdma. The helpers hide or show the layout and set the switch.
     */
    private DoubleTextImageViewItem channel2g4Item;
    private DoubleTextImageViewItem bandwidth2g4Item;
    private DoubleTextImageViewItem mode2g4Item;
    private SlipButton mumimo2gSwitch;
    private RelativeLayout mumimo2gLayout;

    private SlipButton twt2gSwitch;
    private RelativeLayout twt2gLayout;

    private SlipButton ofdma2gSwitch;
    private RelativeLayout ofdma2gLayout;


    /**
     * The same set of rows for the single 5 GHz radio of the two-band layout, used only when
     * bsType is 0.
     */
    private DoubleTextImageViewItem channel5gItem;
    private DoubleTextImageViewItem bandwidth5gItem;
    private DoubleTextImageViewItem mode5gItem;
    private SlipButton mumimo5gSwitch;
    private RelativeLayout mumimo5gLayout;

    private SlipButton twt5gSwitch;
    private RelativeLayout twt5gLayout;

    private SlipButton ofdma5gSwitch;
    private RelativeLayout ofdma5gLayout;

    /**
     * Rows for the 5g1 radio, shown only in the three-band layout (bsType 1).
     */
    private DoubleTextImageViewItem channel5g1Item;
    private DoubleTextImageViewItem bandwidth5g1Item;
    private DoubleTextImageViewItem mode5g1Item;
    private SlipButton mumimo5g1Switch;
    private RelativeLayout mumimo5g1Layout;

    private SlipButton twt5g1Switch;
    private RelativeLayout twt5g1Layout;

    private SlipButton ofdma5g1Switch;
    private RelativeLayout ofdma5g1Layout;


    /**
     * Rows for the 5g4 radio, also used only when bsType is 1.
     */
    private DoubleTextImageViewItem channel5g4Item;
    private DoubleTextImageViewItem bandwidth5g4Item;
    private DoubleTextImageViewItem mode5g4Item;
    private SlipButton mumimo5g4Switch;
    private RelativeLayout mumimo5g4Layout;

    private SlipButton twt5g4Switch;
    private RelativeLayout twt5g4Layout;

    private SlipButton ofdma5g4Switch;
    private RelativeLayout ofdma5g4Layout;



    /**
     * One section container per radio. onSetupViews toggles them by bsType and then hides any
     * section whose radioId matches an enabled game or guest band.
     */
    private LinearLayout bsAdvance2gLayout;
    private LinearLayout bsAdvance5g1Layout;
    private LinearLayout bsAdvance5gLayout;
    private LinearLayout bsAdvance5g4Layout;

    /**
     * Launch values. sysMode gates the option pickers, region selects the RegionBean for the
     * bandwidth lists, and bsType (0 or 1) picks which radios are loaded. Any other bsType loads
     * no beans at all.
     */
    private int sysMode;
    private int region;
    private int bsType;
    /**
     * Beans exactly as received from the caller. hasSettingsChanged compares the working beans
     * against these, so nothing in this class writes to them.
     */
    private WirelessBandSteeringBean bandSteeringOriginal;
    private WirelessHostBean wifi2gOriginal;
    private WirelessHostBean wifi5g1Original;
    private WirelessHostBean wifi5gOriginal;
    private WirelessHostBean wifi5g4Original;

    /**
     * Only the entities of the active layout are fetched from routerComm; the rest stay null. That
     * is why applyAutoBandwidth, updateModeTips, updateChannelTipText and the twt/ofdma helpers
     * all test for null.
     */
    private SlpPropertyEntity mode2gEntity;// 频带2.4G模式
    private SlpPropertyEntity channel2gEntity;// 频带2.4G信道
    private SlpPropertyEntity bandwidth2gEntity;// 频带2.4G带宽
    private SlpPropertyEntity mode5gEntity;// 频带5G模式
    private SlpPropertyEntity channel5gEntity;// 频带5G信道
    private SlpPropertyEntity bandwidth5gEntity;// 频带5G带宽
    private SlpPropertyEntity mode5g1Entity;// 频带5G模式
    private SlpPropertyEntity channel5g1Entity;// 频带5G信道
    private SlpPropertyEntity bandwidth5g1Entity;// 频带5G带宽
    private SlpPropertyEntity mode5g4Entity;// 频带5G模式
    private SlpPropertyEntity channel5g4Entity;// 频带5G信道
    private SlpPropertyEntity bandwidth5g4Entity;// 频带5G带宽

    /**
     * Working beans, changed by the switches, the pickers and the bandwidth helpers, and returned
     * to the caller. wifi5g is set only when bsType is 0; wifi5g1 and wifi5g4Host only when bsType
     * is 1.
     */
    private WirelessHostBean wifi2g;
    private WirelessHostBean wifi5g;
    private WirelessHostBean wifi5g1;
    private WirelessHostBean wifi5g4Host;


    private WirelessBandSteeringBean bandSteeringBean;
    private SlipButton ssidBroadcastSwitch;

    /**
     * Optional bands from the extras. When one has enable 1, onSetupViews hides the section
     * matching its radioId.
     */
    private WirelessBandBean guestBand;
    private WirelessBandBean gameBand;

    /**
     * The bundle value replaces this initial empty list and may be null. updateBandwidthLists
     * checks for null before using it.
     */
    private ArrayList<RegionBean> regionList = new ArrayList<RegionBean>();

    @Override
    protected void onContentViewReady(View contentView) {
        // Every radio's views are bound regardless of bsType, so onSetupEvents can attach
        // listeners to all of them; onSetupViews decides visibility later.
        ssidBroadcastSwitch = (SlipButton) findViewById(R.id.slid_btn_wlan_host_settings_options_bs_ssidbrd);
        //2g
        {
            bsAdvance2gLayout = (LinearLayout) findViewById(R.id.bs_advance_options_2g4_layout);
            channel2g4Item = (DoubleTextImageViewItem) findViewById(R.id.dtiv_wlan_settings_options_channel_2g4);
            mode2g4Item = (DoubleTextImageViewItem) findViewById(R.id.dtiv_wlan_settings_options_mode_2g4);
            bandwidth2g4Item = (DoubleTextImageViewItem) findViewById(R.id.dtiv_wlan_settings_options_bandwidth_2g4);
            mumimo2gSwitch = (SlipButton) findViewById(R.id.slid_btn_wlan_host_settings_options_mumimo_2g);
            mumimo2gLayout = (RelativeLayout) findViewById(R.id.wlan_host_settings_mumimo_layout_2g);
            twt2gSwitch = (SlipButton) findViewById(R.id.slid_btn_wlan_host_settings_options_twt_2g);
            twt2gLayout = (RelativeLayout) findViewById(R.id.wlan_host_settings_twt_layout_2g);
            ofdma2gSwitch = (SlipButton) findViewById(R.id.slid_btn_wlan_host_settings_options_ofdma_2g);
            ofdma2gLayout = (RelativeLayout) findViewById(R.id.wlan_host_settings_ofdma_layout_2g);
        }
        //5g
        {
            bsAdvance5gLayout = (LinearLayout) findViewById(R.id.bs_advance_options_5g_layout);
            channel5gItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_wlan_settings_options_channel_5g);
            mode5gItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_wlan_settings_options_mode_5g);
            bandwidth5gItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_wlan_settings_options_bandwidth_5g);
            mumimo5gSwitch = (SlipButton) findViewById(R.id.slid_btn_wlan_host_settings_options_mumimo_5g);
            mumimo5gLayout = (RelativeLayout) findViewById(R.id.wlan_host_settings_mumimo_layout_5g);
            twt5gSwitch = (SlipButton) findViewById(R.id.slid_btn_wlan_host_settings_options_twt_5g);
            twt5gLayout = (RelativeLayout) findViewById(R.id.wlan_host_settings_twt_layout_5g);
            ofdma5gSwitch = (SlipButton) findViewById(R.id.slid_btn_wlan_host_settings_options_ofdma_5g);
            ofdma5gLayout = (RelativeLayout) findViewById(R.id.wlan_host_settings_ofdma_layout_5g);
        }

        //5g-1
        {
            bsAdvance5g1Layout = (LinearLayout) findViewById(R.id.bs_advance_options_5g1_layout);
            channel5g1Item = (DoubleTextImageViewItem) findViewById(R.id.dtiv_wlan_settings_options_channel_5g1);
            mode5g1Item = (DoubleTextImageViewItem) findViewById(R.id.dtiv_wlan_settings_options_mode_5g1);
            bandwidth5g1Item = (DoubleTextImageViewItem) findViewById(R.id.dtiv_wlan_settings_options_bandwidth_5g1);
            mumimo5g1Switch = (SlipButton) findViewById(R.id.slid_btn_wlan_host_settings_options_mumimo_5g1);
            mumimo5g1Layout = (RelativeLayout) findViewById(R.id.wlan_host_settings_mumimo_layout_5g1);
            twt5g1Switch = (SlipButton) findViewById(R.id.slid_btn_wlan_host_settings_options_twt_5g1);
            twt5g1Layout = (RelativeLayout) findViewById(R.id.wlan_host_settings_twt_layout_5g1);
            ofdma5g1Switch = (SlipButton) findViewById(R.id.slid_btn_wlan_host_settings_options_ofdma_5g1);
            ofdma5g1Layout = (RelativeLayout) findViewById(R.id.wlan_host_settings_ofdma_layout_5g1);
        }

        //5g-4
        {
            bsAdvance5g4Layout = (LinearLayout) findViewById(R.id.bs_advance_options_5g4_layout);
            channel5g4Item = (DoubleTextImageViewItem) findViewById(R.id.dtiv_wlan_settings_options_channel_5g4);
            mode5g4Item = (DoubleTextImageViewItem) findViewById(R.id.dtiv_wlan_settings_options_mode_5g4);
            bandwidth5g4Item = (DoubleTextImageViewItem) findViewById(R.id.dtiv_wlan_settings_options_bandwidth_5g4);
            mumimo5g4Switch = (SlipButton) findViewById(R.id.slid_btn_wlan_host_settings_options_mumimo_5g4);
            mumimo5g4Layout = (RelativeLayout) findViewById(R.id.wlan_host_settings_mumimo_layout_5g4);
            twt5g4Switch = (SlipButton) findViewById(R.id.slid_btn_wlan_host_settings_options_twt_5g4);
            twt5g4Layout = (RelativeLayout) findViewById(R.id.wlan_host_settings_twt_layout_5g4);
            ofdma5g4Switch = (SlipButton) findViewById(R.id.slid_btn_wlan_host_settings_options_ofdma_5g4);
            ofdma5g4Layout = (RelativeLayout) findViewById(R.id.wlan_host_settings_ofdma_layout_5g4);
        }

        // Only the three 5 GHz bandwidth rows get a 240 dp limit on their right-hand text; the 2.4
        // GHz row keeps the widget's default.
        bandwidth5gItem.setMaxWidthOfRightTextView(AppUtil.dpToPx(240.0F));
        bandwidth5g1Item.setMaxWidthOfRightTextView(AppUtil.dpToPx(240.0F));
        bandwidth5g4Item.setMaxWidthOfRightTextView(AppUtil.dpToPx(240.0F));
    }

    @Override
    protected void onSetupContent() {
        // Supplies the layout whose ids onContentViewReady looks up with findViewById.
        inflateContent(R.layout.activity_setting_bs_advance_options);
    }

    @Override
    protected void onSetupData() {
        // Reads the launch extras. bsType decides which beans and entities are loaded, and bands
        // not read leave their fields null for every later helper.
        Bundle bundle = getIntent().getExtras();
        region = bundle.getInt("region");
        regionList = (ArrayList<RegionBean>) bundle.getSerializable("regionList");

        gameBand = (WirelessBandBean) bundle.getSerializable("gameBand");
        guestBand = (WirelessBandBean) bundle.getSerializable("guestBand");
        sysMode = bundle.getInt("sysMode");
        bsType = bundle.getInt("bs_type");
        RouterDevice routerDevice = MainApplication.deviceManager.getCurrentDevice();

        // Two-band layout: 2.4 GHz plus a single 5 GHz radio.
        if (bsType == 0) {
            bandSteeringOriginal = (WirelessBandSteeringBean) bundle.getSerializable("wifi_bs");
            // The working bean comes from clone() of the original, which stays the baseline that
            // hasSettingsChanged compares against.
            bandSteeringBean = bandSteeringOriginal.clone();

            wifi2gOriginal = (WirelessHostBean) bundle.getSerializable("wifi_2g");
            wifi2g = wifi2gOriginal.clone();
            // The mode, channel and bandwidth entities come from the function/module-spec
            // properties keyed by band. The same list objects are later changed in place.
            mode2gEntity = routerComm.getSlpProperty("function", ConfigKeys.moduleSpecName, "wireless2g_mode").getSlpPropertyEntity();
            channel2gEntity = routerComm.getSlpProperty("function", ConfigKeys.moduleSpecName, "wireless2g_channel").getSlpPropertyEntity();
            bandwidth2gEntity = routerComm.getSlpProperty("function", ConfigKeys.moduleSpecName, "wireless2g_bandwidth").getSlpPropertyEntity();
            // Entry 0 of the 2.4 GHz bandwidth list is always relabeled with the automatic-40 MHz
            // string. The list is changed in place, so every later lookup of index 0 shows this
            // text.
            bandwidth2gEntity.getDisplayNameList().set(0,getResources().getString(R.string.wlan_settings_options_bandwidth_auto_40MHz));
            wifi5gOriginal = (WirelessHostBean) bundle.getSerializable("wifi_5g");
            wifi5g = wifi5gOriginal.clone();
            mode5gEntity = routerComm.getSlpProperty("function", ConfigKeys.moduleSpecName, "wireless5g_mode").getSlpPropertyEntity();
            channel5gEntity = routerComm.getSlpProperty("function", ConfigKeys.moduleSpecName, "wireless5g_channel").getSlpPropertyEntity();
            bandwidth5gEntity = routerComm.getSlpProperty("function", ConfigKeys.moduleSpecName, "wireless5g_bandwidth").getSlpPropertyEntity();
            // Picks the label for 5 GHz bandwidth index 0 from the original mode. Mode label 11a/n
            // gets the 40 MHz automatic label. Otherwise, feature 57 plus either 160 MHz state
            // flag gives the 160 MHz one, and anything else the 80 MHz one. Example: mode 11a/n/ac
            // with feature 57 and support5g160M true gives the 160 MHz label.
            if(mode5gEntity.getDisplayNameList().get(wifi5gOriginal.mode).equals("11a/n")){
                bandwidth5gEntity.getDisplayNameList().set(0,getResources().getString(R.string.wlan_settings_options_bandwidth_auto_40MHz));
            }else if(routerComm.isFeatureSupported(57)){
                if(routerDevice.routerState.support5g160M||routerDevice.routerState.has160MHzExt) {
                    bandwidth5gEntity.getDisplayNameList().set(0,getResources().getString(R.string.wlan_settings_options_bandwidth_auto_160MHz));
                }else {
                    bandwidth5gEntity.getDisplayNameList().set(0,getResources().getString(R.string.wlan_settings_options_bandwidth_auto_80MHz));
                }
            }else{
                bandwidth5gEntity.getDisplayNameList().set(0,getResources().getString(R.string.wlan_settings_options_bandwidth_auto_80MHz));
            }
        } else if (bsType == 1) {
            bandSteeringOriginal = (WirelessBandSteeringBean) bundle.getSerializable("wifi_bs");
            bandSteeringBean = bandSteeringOriginal.clone();
            wifi2gOriginal = (WirelessHostBean) bundle.getSerializable("wifi_2g");
            wifi2g = wifi2gOriginal.clone();
            mode2gEntity = routerComm.getSlpProperty("function", ConfigKeys.moduleSpecName, "wireless2g_mode").getSlpPropertyEntity();
            channel2gEntity = routerComm.getSlpProperty("function", ConfigKeys.moduleSpecName, "wireless2g_channel").getSlpPropertyEntity();
            bandwidth2gEntity = routerComm.getSlpProperty("function", ConfigKeys.moduleSpecName, "wireless2g_bandwidth").getSlpPropertyEntity();
            bandwidth2gEntity.getDisplayNameList().set(0,getResources().getString(R.string.wlan_settings_options_bandwidth_auto_40MHz));
            wifi5g1Original = (WirelessHostBean) bundle.getSerializable("wifi_5g1");
            wifi5g1 = wifi5g1Original.clone();
            mode5g1Entity = routerComm.getSlpProperty("function", ConfigKeys.moduleSpecName, "wireless5g_1_mode").getSlpPropertyEntity();
            channel5g1Entity = routerComm.getSlpProperty("function", ConfigKeys.moduleSpecName, "wireless5g_1_channel").getSlpPropertyEntity();
            bandwidth5g1Entity = routerComm.getSlpProperty("function", ConfigKeys.moduleSpecName, "wireless5g_1_bandwidth").getSlpPropertyEntity();
            // Same index-0 relabeling as the two-band 5 GHz case, but gated on feature 58 instead
            // of 57.
            if(mode5g1Entity.getDisplayNameList().get(wifi5g1Original.mode).equals("11a/n")){
                bandwidth5g1Entity.getDisplayNameList().set(0,getResources().getString(R.string.wlan_settings_options_bandwidth_auto_40MHz));
            }else if(routerComm.isFeatureSupported(58)) {
                if(routerDevice.routerState.support5g160M||routerDevice.routerState.has160MHzExt) {
                    bandwidth5g1Entity.getDisplayNameList().set(0, getResources().getString(R.string.wlan_settings_options_bandwidth_auto_160MHz));
                }else {
                    bandwidth5g1Entity.getDisplayNameList().set(0, getResources().getString(R.string.wlan_settings_options_bandwidth_auto_80MHz));
                }
            }else{
                bandwidth5g1Entity.getDisplayNameList().set(0, getResources().getString(R.string.wlan_settings_options_bandwidth_auto_80MHz));
            }

            wifi5g4Original = (WirelessHostBean) bundle.getSerializable("wifi_5g4");
            wifi5g4Host = wifi5g4Original.clone();
            mode5g4Entity = routerComm.getSlpProperty("function", ConfigKeys.moduleSpecName, "wireless5g_4_mode").getSlpPropertyEntity();
            // The 5g4 channel entity is read from the wireless/wlan_host_5g_4 channel property,
            // not from the function-spec key used for the other channel lists.
            channel5g4Entity = routerComm.getSlpProperty("wireless", "wlan_host_5g_4", "channel").getSlpPropertyEntity();
            bandwidth5g4Entity = routerComm.getSlpProperty("function", ConfigKeys.moduleSpecName, "wireless5g_4_bandwidth").getSlpPropertyEntity();
            // For 5g4 there is no feature or 160 MHz check: 11a/n gets the 40 MHz automatic label,
            // and any other mode the 80 MHz one.
            if(mode5g4Entity.getDisplayNameList().get(wifi5g4Original.mode).equals("11a/n")){
                bandwidth5g4Entity.getDisplayNameList().set(0,getResources().getString(R.string.wlan_settings_options_bandwidth_auto_40MHz));
            }else{
                bandwidth5g4Entity.getDisplayNameList().set(0,getResources().getString(R.string.wlan_settings_options_bandwidth_auto_80MHz));
            }
            // Runs last, after all three beans and entities are loaded, because it reads them all.
            // When its conditions hold it replaces whole bandwidth lists, including the index-0
            // labels just set.
            updateBandwidthLists();
        }
    }

    /**
     * Shows the back button and makes the right title-bar button the save button; its click
     * handler is attached in onSetupEvents.
     */
    private void setupTitleBar() {
        showBackButton();
        getRightButton().setText(R.string.title_bar_save);
    }

    @Override
    protected void onSetupViews() {
        setTitle(R.string.wlan_settings_advance);
        setupTitleBar();
        // The switch is on unless ssidbrd equals 1, so 0 or any other value shows as on.
        ssidBroadcastSwitch.setTurnOn(bandSteeringBean.ssidbrd != 1);
        if (bsType == 0) {
            bsAdvance5gLayout.setVisibility(View.VISIBLE);
            bsAdvance5g1Layout.setVisibility(View.GONE);
            bsAdvance5g4Layout.setVisibility(View.GONE);
            // The three 2.4 GHz labels are read from the display lists at the working bean's
            // indices before initLayout and bindViews may change them.
            channel2g4Item.setRightText(channel2gEntity.getDisplayNameList().get(wifi2g.channel));
            mode2g4Item.setRightText(AppUtil.getWifiModeLabel(mode2gEntity.getDisplayNameList().get(wifi2g.mode)));
            bandwidth2g4Item.setRightText(bandwidth2gEntity.getDisplayNameList().get(wifi2g.bandwidth));
            // initLayout may lock 2.4 GHz bandwidth to index 1, and bindViews may then move the
            // channel to one allowed for that bandwidth. Both run before the 5 GHz rows, which do
            // not depend on them.
            initLayout();
            bindViews();
            channel5gItem.setRightText(channel5gEntity.getDisplayNameList().get(wifi5g.channel));
            mode5gItem.setRightText(AppUtil.getWifiModeLabel(mode5gEntity.getDisplayNameList().get(wifi5g.mode)));
            bandwidth5gItem.setRightText(bandwidth5gEntity.getDisplayNameList().get(wifi5g.bandwidth));
            // updateBandwidth5gEnabled can overwrite wifi5g.bandwidth with 1 and replace the
            // bandwidth label set just above.
            updateBandwidth5gEnabled();
            updateMumimo5gVisibility();
        } else if (bsType == 1) {
            // Three-band layout: swaps the single 5 GHz section for the 5g1 and 5g4 sections, then
            // fills each radio's labels and runs its lock and mumimo checks.
            bsAdvance5gLayout.setVisibility(View.GONE);
            bsAdvance5g1Layout.setVisibility(View.VISIBLE);
            bsAdvance5g4Layout.setVisibility(View.VISIBLE);
            channel2g4Item.setRightText(channel2gEntity.getDisplayNameList().get(wifi2g.channel));
            mode2g4Item.setRightText(AppUtil.getWifiModeLabel(mode2gEntity.getDisplayNameList().get(wifi2g.mode)));
            bandwidth2g4Item.setRightText(bandwidth2gEntity.getDisplayNameList().get(wifi2g.bandwidth));
            initLayout();
            bindViews();
            channel5g1Item.setRightText(channel5g1Entity.getDisplayNameList().get(wifi5g1.channel));
            mode5g1Item.setRightText(AppUtil.getWifiModeLabel(mode5g1Entity.getDisplayNameList().get(wifi5g1.mode)));
            bandwidth5g1Item.setRightText(bandwidth5g1Entity.getDisplayNameList().get(wifi5g1.bandwidth));
            updateBandwidth5g1Enabled();
            updateMumimo5g1Visibility();
            channel5g4Item.setRightText(channel5g4Entity.getDisplayNameList().get(wifi5g4Host.channel));
            mode5g4Item.setRightText(AppUtil.getWifiModeLabel(mode5g4Entity.getDisplayNameList().get(wifi5g4Host.mode)));
            bandwidth5g4Item.setRightText(bandwidth5g4Entity.getDisplayNameList().get(wifi5g4Host.bandwidth));
            updateBandwidth5g4Enabled();
            updateMumimo5g4Visibility();
        }
        // Runs for all four radios. Helpers hide the mode tips and the twt/ofdma rows of any radio
        // whose entity is null, so the unused layout's rows stay hidden.
        updateFeatureVisibility();
        // Channel tips are refreshed only when feature 36 is supported; otherwise the tip views
        // keep their layout defaults.
        if (routerComm.isFeatureSupported(36)) {
            updateChannelTips();
        }
        // 游戏频段或访客频段已启用时，隐藏对应频段的选项
        if (gameBand != null && gameBand.enable == 1) {
            // radioId 0, 1 and 2 map to the 2.4 GHz, 5g1 and 5g4 sections. The two-band 5 GHz
            // section is never hidden here, and any other radioId hides nothing.
            if (gameBand.radioId == 0) {
                bsAdvance2gLayout.setVisibility(View.GONE);
            } else if (gameBand.radioId == 1) {
                bsAdvance5g1Layout.setVisibility(View.GONE);
            } else if (gameBand.radioId == 2) {
                bsAdvance5g4Layout.setVisibility(View.GONE);
            }
        }
        // Checked after the game band, so either band can hide a section. Hiding a section that is
        // already hidden changes nothing.
        if (guestBand != null && guestBand.enable == 1) {
            if (guestBand.radioId == 0) {
                bsAdvance2gLayout.setVisibility(View.GONE);
            } else if (guestBand.radioId == 1) {
                bsAdvance5g1Layout.setVisibility(View.GONE);
            } else if (guestBand.radioId == 2) {
                bsAdvance5g4Layout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onSetupEvents() {
        // The title-bar back button returns the same result as the system back key, through
        // finishWithResult.
        getBackButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });

        // Save: if nothing differs from the originals, a one-button dialog tells the user and the
        // screen stays open. Otherwise the working beans are returned.
        getRightButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 若设置未改变，点击则弹出提示"设置未改变"。
                if (!hasSettingsChanged()) {
                    // The dialog only offers dismissal; no result is set and no bean changes.
                    final WarningDialog dialog = new WarningDialog(RouterHostSettingsOptionsForBSActivity.this);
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
                    // Nothing is sent to the router here. The working beans go back in the result
                    // bundle with option_changed forced to true.
                    ToastUtil.showToast(R.string.wlan_settings_doing_success);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    if (bsType == 0) {
                        bundle.putSerializable("wifi_bs", bandSteeringBean);
                        bundle.putSerializable("wifi_2g", wifi2g);
                        bundle.putSerializable("wifi_5g", wifi5g);
                        // two_band tells the receiver which keys were filled: wifi_5g when true,
                        // wifi_5g1 and wifi_5g4 when false.
                        bundle.putBoolean("two_band", true);
                    } else if (bsType == 1) {
                        bundle.putSerializable("wifi_bs", bandSteeringBean);
                        bundle.putSerializable("wifi_2g", wifi2g);
                        bundle.putSerializable("wifi_5g1", wifi5g1);
                        bundle.putSerializable("wifi_5g4", wifi5g4Host);
                        bundle.putBoolean("two_band", false);
                    }
                    bundle.putBoolean("option_changed", true);
                    intent.putExtras(bundle);
                    // Result code 100 is used rather than RESULT_OK. finishWithResult uses the
                    // same code, so the caller sees one code for both exits.
                    setResult(100, intent);
                    finish();
                }
            }
        });

        // Turning a twt switch on shows the informational dialog but sets twt to 1 at once;
        // dismissing the dialog does not undo it. The four twt listeners differ only in which bean
        // they write.
        twt2gSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {


            @Override
            public void onChanged(boolean turnOn) {

                if (turnOn) {
                    showAuthTipsDialog();
                    wifi2g.twt = 1;
                } else {
                    wifi2g.twt = 0;
                }
            }
        });

        twt5gSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {

            @Override
            public void onChanged(boolean turnOn) {

                if (turnOn) {
                    showAuthTipsDialog();
                    wifi5g.twt = 1;
                } else {
                    wifi5g.twt = 0;
                }
            }
        });

        //5g-1
        {
            twt5g1Switch.setOnChangedListener(new SlipButton.OnChangedListener() {

                @Override
                public void onChanged(boolean turnOn) {

                    if (turnOn) {
                        showAuthTipsDialog();
                        wifi5g1.twt = 1;
                    } else {
                        wifi5g1.twt = 0;
                    }
                }
            });
        }

        //5g-4
        {
            twt5g4Switch.setOnChangedListener(new SlipButton.OnChangedListener() {

                @Override
                public void onChanged(boolean turnOn) {

                    if (turnOn) {
                        showAuthTipsDialog();
                        wifi5g4Host.twt = 1;
                    } else {
                        wifi5g4Host.twt = 0;
                    }
                }
            });
        }

        // The ofdma switches map on and off straight to 1 and 0 on their radio's bean, with no
        // dialog.
        ofdma2gSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {

            @Override
            public void onChanged(boolean turnOn) {
                if (turnOn) {
                    wifi2g.ofdma = 1;
                } else {
                    wifi2g.ofdma = 0;
                }
            }
        });

        ofdma5gSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {

            @Override
            public void onChanged(boolean turnOn) {
                if (turnOn) {
                    wifi5g.ofdma = 1;
                } else {
                    wifi5g.ofdma = 0;
                }
            }
        });

        //5g-1
        {
            ofdma5g1Switch.setOnChangedListener(new SlipButton.OnChangedListener() {

                @Override
                public void onChanged(boolean turnOn) {
                    if (turnOn) {
                        wifi5g1.ofdma = 1;
                    } else {
                        wifi5g1.ofdma = 0;
                    }
                }
            });
        }

        //5g-4
        {
            ofdma5g4Switch.setOnChangedListener(new SlipButton.OnChangedListener() {

                @Override
                public void onChanged(boolean turnOn) {
                    if (turnOn) {
                        wifi5g4Host.ofdma = 1;
                    } else {
                        wifi5g4Host.ofdma = 0;
                    }
                }
            });
        }

        // Each mumimo switch writes vhtmubfer 1 or 0 on its own radio's bean. The 2.4 GHz row is
        // only visible for mode 11bgn/ax with feature 52.
        mumimo2gSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {

            @Override
            public void onChanged(boolean turnOn) {
                if (turnOn) {
                    wifi2g.vhtmubfer = 1;
                } else {
                    wifi2g.vhtmubfer = 0;
                }
            }
        });

        mumimo5gSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {

            @Override
            public void onChanged(boolean turnOn) {
                if (turnOn) {
                    wifi5g.vhtmubfer = 1;
                } else {
                    wifi5g.vhtmubfer = 0;
                }
            }
        });

        //5g-1
        {
            mumimo5g1Switch.setOnChangedListener(new SlipButton.OnChangedListener() {

                @Override
                public void onChanged(boolean turnOn) {
                    if (turnOn) {
                        wifi5g1.vhtmubfer = 1;
                    } else {
                        wifi5g1.vhtmubfer = 0;
                    }
                }
            });
        }

        //5g-4
        {
            mumimo5g4Switch.setOnChangedListener(new SlipButton.OnChangedListener() {

                @Override
                public void onChanged(boolean turnOn) {
                    if (turnOn) {
                        wifi5g4Host.vhtmubfer = 1;
                    } else {
                        wifi5g4Host.vhtmubfer = 0;
                    }
                }
            });
        }

        // Switching off stores ssidbrd 1 at once. Switching on only asks first: the left button
        // flips the switch back off and keeps ssidbrd 1, while the right button stores 0. Until a
        // button is pressed, the switch shows on but ssidbrd is unchanged.
        ssidBroadcastSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {

            @Override
            public void onChanged(final boolean turnOn) {
                if (!turnOn) {
                    bandSteeringBean.ssidbrd = 1;
                } else {
                    final WarningDialog dialog = new WarningDialog(context);
                    dialog.setTitleText(R.string.wlan_settings_ssidbrd_turn_off_notice_1);
                    dialog.setContentGravity(Gravity.CENTER);
                    dialog.setButtonMode(2);
                    dialog.getLeftButton().setText(R.string.common_cancel);
                    dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // This branch runs only when turnOn is true, so setTurnOn(!turnOn)
                            // always turns the switch off.
                            ssidBroadcastSwitch.setTurnOn(!turnOn);
                            bandSteeringBean.ssidbrd = 1;
                        }
                    });

                    dialog.getRightButton().setText(R.string.dialog_turn_off);
                    dialog.getRightButton().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            bandSteeringBean.ssidbrd = 0;
                        }
                    });
                    dialog.show();
                }
            }
        });

        // All option rows share one listener, which tells them apart by view id.
        channel2g4Item.setOnClickListener(optionClickListener);
        bandwidth2g4Item.setOnClickListener(optionClickListener);
        mode2g4Item.setOnClickListener(optionClickListener);

        channel5gItem.setOnClickListener(optionClickListener);
        bandwidth5gItem.setOnClickListener(optionClickListener);
        mode5gItem.setOnClickListener(optionClickListener);

        //5g-1
        {
            channel5g1Item.setOnClickListener(optionClickListener);
            bandwidth5g1Item.setOnClickListener(optionClickListener);
            mode5g1Item.setOnClickListener(optionClickListener);
            channel5g4Item.setOnClickListener(optionClickListener);
            bandwidth5g4Item.setOnClickListener(optionClickListener);
            mode5g4Item.setOnClickListener(optionClickListener);
        }
    }

    /**
     * 返回时带回设置结果
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called. finishWithResult sets the result and finishes the
        // activity itself.
        finishWithResult();
    }

    /**
     * 模块选项的view点击事件
     */
    private View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When sysMode is 2, every option row shows only the warning dialog and no picker
            // opens.
            if(sysMode == 2){
                showWdsRelayWarnDialog();
            } else {

                // Each case sends type, the current index and wifitype: 0 for 2.4 GHz, 1 for 5
                // GHz, 2 for 5g1, 3 for 5g4. onActivityResult reads wifitype and type from the
                // returned data to pick the bean field to update.
                Intent intent = new Intent(RouterHostSettingsOptionsForBSActivity.this, RouterHostSettingsOptionsItemActivity.class);
                switch (v.getId()) {
                    case R.id.dtiv_wlan_settings_options_channel_2g4:
                        intent.putExtra("type", "channel");
                        // Only the 2.4 GHz channel request also passes the current bandwidth; the
                        // 5 GHz channel requests do not.
                        intent.putExtra("bandwidth", wifi2g.bandwidth);
                        intent.putExtra("channel", wifi2g.channel);
                        intent.putExtra("wifitype", 0);
                        intent.putExtra("region", region);
                        intent.putExtra("regionList", regionList);
                        break;
                    case R.id.dtiv_wlan_settings_options_bandwidth_2g4:
                        intent.putExtra("type", "bandwidth");
                        intent.putExtra("bandwidth", wifi2g.bandwidth);
                        // Bandwidth requests pass the channel under band_channel and the mode as
                        // its label string, while mode requests pass the mode index.
                        intent.putExtra("band_channel", wifi2g.channel);
                        intent.putExtra("mode", mode2gEntity.getDisplayNameList().get(wifi2g.mode));
                        intent.putExtra("wifitype", 0);
                        intent.putExtra("region", region);
                        intent.putExtra("regionList", regionList);
                        break;
                    case R.id.dtiv_wlan_settings_options_mode_2g4:
                        intent.putExtra("type", "mode");
                        intent.putExtra("mode", wifi2g.mode);
                        intent.putExtra("wifitype", 0);
                        break;
                    case R.id.dtiv_wlan_settings_options_channel_5g:
                        intent.putExtra("type", "channel");
                        intent.putExtra("channel", wifi5g.channel);
                        intent.putExtra("wifitype", 1);
                        intent.putExtra("region", region);
                        intent.putExtra("regionList", regionList);
                        break;
                    case R.id.dtiv_wlan_settings_options_bandwidth_5g:
                        intent.putExtra("type", "bandwidth");
                        intent.putExtra("bandwidth", wifi5g.bandwidth);
                        intent.putExtra("band_channel", wifi5g.channel);
                        intent.putExtra("mode", mode5gEntity.getDisplayNameList().get(wifi5g.mode));
                        intent.putExtra("wifitype", 1);
                        intent.putExtra("region", region);
                        intent.putExtra("regionList", regionList);
                        break;
                    case R.id.dtiv_wlan_settings_options_mode_5g:
                        intent.putExtra("type", "mode");
                        intent.putExtra("mode", wifi5g.mode);
                        intent.putExtra("wifitype", 1);
                        break;
                    //5g-1
                    case R.id.dtiv_wlan_settings_options_channel_5g1:
                        intent.putExtra("type", "channel");
                        intent.putExtra("channel", wifi5g1.channel);
                        intent.putExtra("wifitype", 2);
                        intent.putExtra("region", region);
                        intent.putExtra("regionList", regionList);
                        break;
                    case R.id.dtiv_wlan_settings_options_bandwidth_5g1:
                        intent.putExtra("type", "bandwidth");
                        intent.putExtra("bandwidth", wifi5g1.bandwidth);
                        intent.putExtra("band_channel", wifi5g1.channel);
                        intent.putExtra("mode", mode5g1Entity.getDisplayNameList().get(wifi5g1.mode));
                        intent.putExtra("wifitype", 2);
                        intent.putExtra("region", region);
                        intent.putExtra("regionList", regionList);
                        break;
                    case R.id.dtiv_wlan_settings_options_mode_5g1:
                        intent.putExtra("type", "mode");
                        intent.putExtra("mode", wifi5g1.mode);
                        intent.putExtra("wifitype", 2);
                        break;

                    //5g-4
                    case R.id.dtiv_wlan_settings_options_channel_5g4:
                        intent.putExtra("type", "channel");
                        intent.putExtra("channel", wifi5g4Host.channel);
                        intent.putExtra("wifitype", 3);
                        intent.putExtra("region", region);
                        intent.putExtra("regionList", regionList);
                        break;
                    case R.id.dtiv_wlan_settings_options_bandwidth_5g4:
                        intent.putExtra("type", "bandwidth");
                        intent.putExtra("bandwidth", wifi5g4Host.bandwidth);
                        intent.putExtra("band_channel", wifi5g4Host.channel);
                        intent.putExtra("mode", mode5g4Entity.getDisplayNameList().get(wifi5g4Host.mode));
                        intent.putExtra("wifitype", 3);
                        intent.putExtra("region", region);
                        intent.putExtra("regionList", regionList);
                        break;
                    case R.id.dtiv_wlan_settings_options_mode_5g4:
                        intent.putExtra("type", "mode");
                        intent.putExtra("mode", wifi5g4Host.mode);
                        intent.putExtra("wifitype", 3);
                        break;
                    default:
                        // An unknown id returns without starting the picker.
                        return;
                }
                // Request code 0 is never checked on return; onActivityResult routes only by the
                // wifitype and type extras.
                startActivityForResult(intent, 0);
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled picker leaves every bean as it was. result
        // defaults to -1 when the extra is missing.
        if (resultCode == RESULT_OK) {
            int wifiType = data.getIntExtra("wifitype", -1);
            String type = data.getStringExtra("type");
            int result = data.getIntExtra("result", -1);
            switch (wifiType) {
                // 2.4 GHz. After a channel change, the region lists are refreshed before the label
                // is set, and initLayout then re-checks whether bandwidth must be locked, for
                // example for channel label 165.
                case 0:
                    if (type.equals("channel")) {
                        wifi2g.channel = result;
                        updateBandwidthLists();
                        // Channel index 0 shows the generic auto string instead of the list's
                        // label at index 0.
                        if (result != 0) {
                            channel2g4Item.setRightText(channel2gEntity.getDisplayNameList().get(wifi2g.channel));
                        } else {
                            channel2g4Item.setRightText(R.string.wlan_settings_auto);
                        }
                        initLayout();

                    } else if (type.equals("bandwidth")) {
                        wifi2g.bandwidth = result;
                        bandwidth2g4Item.setRightText(bandwidth2gEntity.getDisplayNameList().get(wifi2g.bandwidth));
                        // A new bandwidth can change the allowed channel list, so bindViews may
                        // move the channel too.
                        bindViews();

                    } else if (type.equals("mode")) {
                        wifi2g.mode = result;
                        mode2g4Item.setRightText(AppUtil.getWifiModeLabel(mode2gEntity.getDisplayNameList().get(wifi2g.mode)));
                        // A new mode of 11b, 11g or 11bg makes initLayout lock bandwidth to index
                        // 1 and disable the row; other modes re-enable it.
                        initLayout();

                    }
                    break;
                // Single 5 GHz radio (bsType 0). The channel result does not rebuild region lists
                // here, unlike the other radios.
                case 1:
                    if (type.equals("channel")) {
                        wifi5g.channel = result;
                        if (result != 0) {
                            channel5gItem.setRightText(channel5gEntity.getDisplayNameList().get(wifi5g.channel));
                        } else {
                            channel5gItem.setRightText(R.string.wlan_settings_auto);
                            // Picking the auto channel re-enables bandwidth, but
                            // updateBandwidth5gEnabled below decides again from the channel and
                            // mode.
                            bandwidth5gItem.setEnabled(true);
                        }
                    } else if (type.equals("bandwidth")) {
                        wifi5g.bandwidth = result;
                        bandwidth5gItem.setRightText(bandwidth5gEntity.getDisplayNameList().get(wifi5g.bandwidth));
                    } else if (type.equals("mode")) {
                        wifi5g.mode = result;
                        mode5gItem.setRightText(AppUtil.getWifiModeLabel(mode5gEntity.getDisplayNameList().get(wifi5g.mode)));
                        // Relabels index 0 for the new mode with the same outcome as onSetupData.
                        // The bandwidth label is then re-read, because the current index may be 0
                        // and its text just changed.
                        if(mode5gEntity.getDisplayNameList().get(result).equals("11a/n")){
                            bandwidth5gEntity.getDisplayNameList().set(0,getResources().getString(R.string.wlan_settings_options_bandwidth_auto_40MHz));
                        }else if(routerComm.isFeatureSupported(57)&&(MainApplication.deviceManager.getCurrentDevice().routerState.support5g160M||MainApplication.deviceManager.getCurrentDevice().routerState.has160MHzExt)){
                            bandwidth5gEntity.getDisplayNameList().set(0,getResources().getString(R.string.wlan_settings_options_bandwidth_auto_160MHz));
                        }else{
                            bandwidth5gEntity.getDisplayNameList().set(0,getResources().getString(R.string.wlan_settings_options_bandwidth_auto_80MHz));
                        }
                        bandwidth5gItem.setRightText(bandwidth5gEntity.getDisplayNameList().get(wifi5g.bandwidth));
                    }
                    // Runs after every 5 GHz result, so channel label 165 or mode 11a forces
                    // bandwidth to 1 no matter which field changed.
                    updateBandwidth5gEnabled();
                    break;
                // 5g-1
                case 2:
                    if (type.equals("channel")) {
                        wifi5g1.channel = result;
                        updateBandwidthLists();
                        if (result != 0) {
                            channel5g1Item.setRightText(channel5g1Entity.getDisplayNameList().get(wifi5g1.channel));
                        } else {
                            channel5g1Item.setRightText(R.string.wlan_settings_auto);
                            bandwidth5g1Item.setEnabled(true);
                        }
                    } else if (type.equals("bandwidth")) {
                        wifi5g1.bandwidth = result;
                        bandwidth5g1Item.setRightText(bandwidth5g1Entity.getDisplayNameList().get(wifi5g1.bandwidth));
                    } else if (type.equals("mode")) {
                        wifi5g1.mode = result;
                        mode5g1Item.setRightText(AppUtil.getWifiModeLabel(mode5g1Entity.getDisplayNameList().get(wifi5g1.mode)));
                        // With feature 65, the whole bandwidth list is rebuilt from region data
                        // and the stored index is clamped. Without it, only the index-0 label
                        // changes, by the same rule as onSetupData with feature 58.
                        if(routerComm.isFeatureSupported(65)){
                            updateBandwidthLists();
                        }else{
                            if(mode5g1Entity.getDisplayNameList().get(result).equals("11a/n")){
                                bandwidth5g1Entity.getDisplayNameList().set(0,getResources().getString(R.string.wlan_settings_options_bandwidth_auto_40MHz));
                            }else if(routerComm.isFeatureSupported(58)&&(MainApplication.deviceManager.getCurrentDevice().routerState.support5g160M||MainApplication.deviceManager.getCurrentDevice().routerState.has160MHzExt)){
                                bandwidth5g1Entity.getDisplayNameList().set(0,getResources().getString(R.string.wlan_settings_options_bandwidth_auto_160MHz));
                            }else{
                                bandwidth5g1Entity.getDisplayNameList().set(0,getResources().getString(R.string.wlan_settings_options_bandwidth_auto_80MHz));
                            }
                        }
                        bandwidth5g1Item.setRightText(bandwidth5g1Entity.getDisplayNameList().get(wifi5g1.bandwidth));
                    }
                    updateBandwidth5g1Enabled();
                    break;

                //5g-4
                case 3:
                    // 5g4 follows the 5g1 flow, but without feature 65 its index-0 label only
                    // distinguishes 11a/n (40 MHz) from everything else (80 MHz).
                    if (type.equals("channel")) {
                        wifi5g4Host.channel = result;
                        updateBandwidthLists();
                        if (result != 0) {
                            channel5g4Item.setRightText(channel5g4Entity.getDisplayNameList().get(wifi5g4Host.channel));
                        } else {
                            channel5g4Item.setRightText(R.string.wlan_settings_auto);
                            bandwidth5g4Item.setEnabled(true);
                        }
                    } else if (type.equals("bandwidth")) {
                        wifi5g4Host.bandwidth = result;
                        bandwidth5g4Item.setRightText(bandwidth5g4Entity.getDisplayNameList().get(wifi5g4Host.bandwidth));
                    } else if (type.equals("mode")) {
                        wifi5g4Host.mode = result;
                        mode5g4Item.setRightText(AppUtil.getWifiModeLabel(mode5g4Entity.getDisplayNameList().get(wifi5g4Host.mode)));
                        if(routerComm.isFeatureSupported(65)){
                            updateBandwidthLists();
                        }else{
                            if(mode5g4Entity.getDisplayNameList().get(result).equals("11a/n")){
                                bandwidth5g4Entity.getDisplayNameList().set(0,getResources().getString(R.string.wlan_settings_options_bandwidth_auto_40MHz));
                            }else{
                                bandwidth5g4Entity.getDisplayNameList().set(0,getResources().getString(R.string.wlan_settings_options_bandwidth_auto_80MHz));
                            }
                        }
                        bandwidth5g4Item.setRightText(bandwidth5g4Entity.getDisplayNameList().get(wifi5g4Host.bandwidth));
                    }
                    updateBandwidth5g4Enabled();
                    break;
                default:
                    break;
            }
            // A mode result can turn the mode tips and the mumimo, twt and ofdma rows on or off
            // for any radio.
            if (type.equals("mode")) {
                updateFeatureVisibility();
            }
            if (type.equals("channel") && routerComm.isFeatureSupported(36)) {
                updateChannelTips();
            }
            // Runs after every result. It may raise a bandwidth of 0 to the largest supported
            // value, or drop an index above 1 back to 0 for 11a/n.
            updateBandwidthOptions();
        }
    }

    /**
     * Applies applyAutoBandwidth to all four radios. The null guard inside skips radios the
     * current layout did not load. Each call passes the function key whose instances list that
     * radio's supported bandwidth indices.
     */
    private void updateBandwidthOptions(){
        applyAutoBandwidth(channel2gEntity, wifi2g, mode2gEntity, bandwidth2g4Item, bandwidth2gEntity, "wireless2g_bandwidth");
        applyAutoBandwidth(channel5gEntity, wifi5g, mode5gEntity, bandwidth5gItem, bandwidth5gEntity, "wireless5g_bandwidth");
        applyAutoBandwidth(channel5g1Entity, wifi5g1, mode5g1Entity, bandwidth5g1Item, bandwidth5g1Entity, "wireless5g_1_bandwidth");
        applyAutoBandwidth(channel5g4Entity, wifi5g4Host, mode5g4Entity, bandwidth5g4Item, bandwidth5g4Entity, "wireless5g_4_bandwidth");
    }

    /**
     * Adjusts the bean's bandwidth index in place and refreshes the row label when it changes. Two
     * independent rules apply in order: the high-channel automatic upgrade, then the 11a/n clamp.
     */
    private void applyAutoBandwidth(SlpPropertyEntity channelEntity, WirelessHostBean hostBean, SlpPropertyEntity modeEntity, DoubleTextImageViewItem viewItem, SlpPropertyEntity bandwidthEntity, String key) {
        if(channelEntity == null || hostBean == null || modeEntity == null || bandwidthEntity == null){
            return;
        }
        RouterDevice routerDevice = MainApplication.deviceManager.getCurrentDevice();
        // Skipped when the channel label is the literal automatic label or feature 57 is
        // unsupported; otherwise the label must parse as an integer.
        if (!channelEntity.getDisplayNameList().get(hostBean.channel).equals("自动")&&routerComm.isFeatureSupported(57)) {
            int channel = Integer.parseInt(channelEntity.getDisplayNameList().get(hostBean.channel));
            // Only channel numbers of 149 or higher qualify, and only in mode 11a/n/ac/ax, or in
            // 11a/n/ac when one of the three state flags is set.
            if (channel >= 149) {
                if (modeEntity.getDisplayNameList().get(hostBean.mode).equals("11a/n/ac/ax") || ((routerDevice.routerState.support5g160M || routerDevice.routerState.has160MHzExt || routerDevice.routerState.supportsAcHighBand) && modeEntity.getDisplayNameList().get(hostBean.mode).equals("11a/n/ac"))) {
                    // Example: channel label 149, mode 11a/n/ac/ax, bandwidth 0, and supported
                    // values 1, 2 and 3 read from the key give maxBandwidth 3. The bean is then
                    // set to 3 and the label at index 3 is shown. Reads with a non-zero error code
                    // are skipped; if none succeed, the bandwidth stays 0.
                    if (hostBean.bandwidth == 0) {
                        // 取支持的最大带宽
                        int num = routerComm.getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, key, 0);
                        int maxBandwidth = 0;
                        for (int i = 0; i < num; i++) {
                            if (routerComm.getSlpIntValueAt("function", ConfigKeys.moduleSpecName, key, 0, i).getErrorCode() == 0) {
                                int sup = routerComm.getSlpIntValueAt("function", ConfigKeys.moduleSpecName, key, 0, i).getIntValue();
                                if (sup > maxBandwidth) {
                                    maxBandwidth = sup;
                                }
                            }
                        }
                        hostBean.bandwidth = maxBandwidth;
                        viewItem.setRightText(bandwidthEntity.getDisplayNameList().get(hostBean.bandwidth));
                    }
                }
            }
        }
        // Runs for every loaded radio, whatever happened above. Mode 11a/n keeps only indices 0
        // and 1, so index 3 falls back to 0 and the label is refreshed.
        if (modeEntity.getDisplayNameList().get(hostBean.mode).equals("11a/n") && hostBean.bandwidth > 1) {
            hostBean.bandwidth = 0;
            viewItem.setRightText(bandwidthEntity.getDisplayNameList().get(hostBean.bandwidth));
        }
    }

    /**
     * Recomputes the mode tips and the mumimo, twt and ofdma rows from the current modes; called
     * at setup and after every mode result. Only the 2.4 GHz mumimo row is decided here; the 5 GHz
     * mumimo rows are set once in onSetupViews from feature support alone.
     */
    private void updateFeatureVisibility() {
        updateModeTips(mode2gEntity, wifi2g, findViewById(R.id.tv_wlan_settings_options_mode_tips_2g4), findViewById(R.id.divider_wlan_settings_options_mode_tips_2g4));
        updateModeTips(mode5gEntity, wifi5g, findViewById(R.id.tv_wlan_settings_options_mode_tips_5g), findViewById(R.id.divider_wlan_settings_options_mode_tips_5g));
        updateModeTips(mode5g1Entity, wifi5g1, findViewById(R.id.tv_wlan_settings_options_mode_tips_5g1), findViewById(R.id.divider_wlan_settings_options_mode_tips_5g1));
        updateModeTips(mode5g4Entity, wifi5g4Host, findViewById(R.id.tv_wlan_settings_options_mode_tips_5g4), findViewById(R.id.divider_wlan_settings_options_mode_tips_5g4));

        // mode2gEntity is read without a null check; both layouts load it in onSetupData.
        if(mode2gEntity.getDisplayNameList().get(wifi2g.mode).equals("11bgn/ax")&&routerComm.isFeatureSupported(52)){
            showViews(mumimo2gLayout);
            mumimo2gSwitch.setTurnOn(wifi2g.vhtmubfer == 1);
        }else{
            hideViews(mumimo2gLayout);
        }
        // Each helper receives the feature id that must be supported before its row can appear,
        // plus the entity, bean and views of one radio.
        updateTwtSwitch(44, mode2gEntity, wifi2g, twt2gLayout, twt2gSwitch);
        updateTwtSwitch(45, mode5gEntity, wifi5g, twt5gLayout, twt5gSwitch);
        updateTwtSwitch(46, mode5g1Entity, wifi5g1, twt5g1Layout, twt5g1Switch);
        updateTwtSwitch(47, mode5g4Entity, wifi5g4Host, twt5g4Layout, twt5g4Switch);

        updateOfdmaSwitch(48, mode2gEntity, wifi2g, ofdma2gLayout, ofdma2gSwitch);
        updateOfdmaSwitch(49, mode5gEntity, wifi5g, ofdma5gLayout, ofdma5gSwitch);
        updateOfdmaSwitch(48, mode5g1Entity, wifi5g1, ofdma5g1Layout, ofdma5g1Switch);
        updateOfdmaSwitch(48, mode5g4Entity, wifi5g4Host, ofdma5g4Layout, ofdma5g4Switch);
    }

    /**
     * Compares ssidbrd and, for each loaded radio, mode, channel, bandwidth, twt, ofdma and
     * vhtmubfer against the originals; any difference gives true. A value forced by a helper
     * counts as a change, for example bandwidth set to 1 by initLayout at setup. Any bsType other
     * than 0 or 1 returns false.
     */
    private boolean hasSettingsChanged(){
        if(bsType == 0){
            return !(bandSteeringBean.ssidbrd == bandSteeringOriginal.ssidbrd && wifi2g.mode == wifi2gOriginal.mode && wifi2g.channel == wifi2gOriginal.channel
                    && wifi2g.bandwidth == wifi2gOriginal.bandwidth && wifi2g.twt == wifi2gOriginal.twt && wifi2g.ofdma == wifi2gOriginal.ofdma && wifi2g.vhtmubfer == wifi2gOriginal.vhtmubfer
                    && wifi5g.mode == wifi5gOriginal.mode && wifi5g.channel == wifi5gOriginal.channel && wifi5g.bandwidth == wifi5gOriginal.bandwidth && wifi5g.twt == wifi5gOriginal.twt && wifi5g.ofdma == wifi5gOriginal.ofdma && wifi5g.vhtmubfer == wifi5gOriginal.vhtmubfer);
        }else if(bsType == 1){
            return !(bandSteeringBean.ssidbrd == bandSteeringOriginal.ssidbrd && wifi2g.mode == wifi2gOriginal.mode && wifi2g.channel == wifi2gOriginal.channel
                    && wifi2g.bandwidth == wifi2gOriginal.bandwidth && wifi2g.twt == wifi2gOriginal.twt && wifi2g.ofdma == wifi2gOriginal.ofdma && wifi2g.vhtmubfer == wifi2gOriginal.vhtmubfer
                    && wifi5g1.mode == wifi5g1Original.mode && wifi5g1.channel == wifi5g1Original.channel && wifi5g1.bandwidth == wifi5g1Original.bandwidth && wifi5g1.twt == wifi5g1Original.twt && wifi5g1.ofdma == wifi5g1Original.ofdma && wifi5g1.vhtmubfer == wifi5g1Original.vhtmubfer
                    && wifi5g4Host.mode == wifi5g4Original.mode && wifi5g4Host.channel == wifi5g4Original.channel && wifi5g4Host.bandwidth == wifi5g4Original.bandwidth && wifi5g4Host.twt == wifi5g4Original.twt && wifi5g4Host.ofdma == wifi5g4Original.ofdma && wifi5g4Host.vhtmubfer == wifi5g4Original.vhtmubfer);
        }
        return false;
    }

    /**
     * Builds the same bundle as the save button, with option_changed taken from
     * hasSettingsChanged, and always finishes with code 100. Leaving by back therefore still
     * returns the edited beans.
     */
    private void finishWithResult(){

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if(bsType == 0) {
            bundle.putSerializable("wifi_bs", bandSteeringBean);
            bundle.putSerializable("wifi_2g", wifi2g);
            bundle.putSerializable("wifi_5g", wifi5g);
            bundle.putBoolean("two_band", true);
        }else if(bsType == 1){
            bundle.putSerializable("wifi_bs", bandSteeringBean);
            bundle.putSerializable("wifi_2g", wifi2g);
            bundle.putSerializable("wifi_5g1", wifi5g1);
            bundle.putSerializable("wifi_5g4", wifi5g4Host);
            bundle.putBoolean("two_band", false);
        }
        bundle.putBoolean("option_changed", hasSettingsChanged());
        intent.putExtras(bundle);
        setResult(100, intent);
        finish();
    }

    /**
     * One-button informational dialog. Its only action is dismiss, and it changes no state.
     */
    private void showAuthTipsDialog() {
        final WarningDialog dialog = new WarningDialog(context);
        dialog.setTitleText(R.string.wlan_settings_options_auth_tips);
        dialog.setContentGravity(Gravity.CENTER);
        dialog.setButtonMode(1);
        dialog.getMiddleButton().setText(R.string.dialog_known);
        dialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 根据2.4G的模式和信道设置带宽是否可选
     */
    public void initLayout() {
        // Mode labels 11b, 11g or 11bg, or channel label 165, lock the row. Otherwise the row is
        // re-enabled and the stored bandwidth is left unchanged.
        if (mode2gEntity.getDisplayNameList().get(wifi2g.mode).equals("11b") || mode2gEntity.getDisplayNameList().get(wifi2g.mode).equals("11g")
                || mode2gEntity.getDisplayNameList().get(wifi2g.mode).equals("11bg") || channel2gEntity.getDisplayNameList().get(wifi2g.channel).equals("165")) {
            // 2.4G频段带宽默认为20MHZ，且不可更改。
            bandwidth2g4Item.setEnabled(false);
            // Index 1 is written back to the bean, not only shown, so it is what the result bundle
            // carries.
            wifi2g.bandwidth = 1;
            bandwidth2g4Item.setRightText(bandwidth2gEntity.getDisplayNameList().get(wifi2g.bandwidth));
        } else {
            bandwidth2g4Item.setEnabled(true);
        }

    }

    /**
     * 根据2.4G的带宽限定可选信道
     */
    public void bindViews() {
        // Runs only with feature 67. It reads how many channel instances the 20 MHz and 40 MHz
        // keys list, and how many bandwidth instances exist.
        if(routerComm.isFeatureSupported(67)){
            String key = "wireless2g_channel_20m";
            int num20m = routerComm.getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, key, 0);
            key = "wireless2g_channel_40m";
            int num40m = routerComm.getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, key, 0);
            int slpNum = routerComm.getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, "wireless2g_bandwidth", 0);
            String prop = null;
            // && binds tighter than ||, so the first test means bandwidth 1, or bandwidth 0 with
            // exactly one bandwidth instance; the second pairs bandwidth 2, or 0 with two
            // instances. Example: bandwidth 0 and slpNum 2 skip the first branch and pick the 40
            // MHz key if it has entries.
            if(num20m > 0 && (((wifi2g.bandwidth == 1) || (wifi2g.bandwidth == 0) && (slpNum == 1)))){
                prop = "wireless2g_channel_20m";
            }else if(num40m > 0 && (((wifi2g.bandwidth == 2) || (wifi2g.bandwidth == 0) && (slpNum == 2)))){
                prop = "wireless2g_channel_40m";
            }
            // If no key matches, the channel row is left untouched, including its enabled state.
            if (!TextUtils.isEmpty(prop)) {
                int num = routerComm.getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, prop, 0);
                // With one entry or none, there is nothing to choose, so the row is disabled.
                channel2g4Item.setEnabled(num > 1);

                ArrayList<Integer> bandwidth2Array = new ArrayList<Integer>();
                for(int i = 0; i < num; ++i){
                    if (routerComm.getSlpIntValueAt("function", ConfigKeys.moduleSpecName, prop, 0, i).getErrorCode() == 0) {
                        bandwidth2Array.add(routerComm.getSlpIntValueAt("function", ConfigKeys.moduleSpecName, prop, 0, i).getIntValue());
                    }
                }
                // Reads that fail are dropped, and an empty list changes nothing. If the current
                // channel index is not among the allowed values, the first one replaces it.
                // Example: allowed values 1 to 7 with channel 11 set channel to 1.
                if(bandwidth2Array.size() > 0 && !bandwidth2Array.contains(wifi2g.channel)) {
                    wifi2g.channel = bandwidth2Array.get(0);
                    channel2g4Item.setRightText(channel2gEntity.getDisplayNameList().get(wifi2g.channel));
                }
            }
        }
    }

    /**
     * 根据5G的信道和模式切换带宽的显示
     */
    public void updateBandwidth5g1Enabled() {
        // With feature 65, this lock is skipped and the row stays enabled; bandwidth then follows
        // updateBandwidthLists. Without it, channel label 165 or mode 11a forces index 1 and
        // disables the row.
        if (!routerComm.isFeatureSupported(65) && (channel5g1Entity.getDisplayNameList().get(wifi5g1.channel).equals("165") || mode5g1Entity.getDisplayNameList().get(wifi5g1.mode).equals("11a"))) {
            // 当选择信道165或者选择模式11a时，都只有20M带宽。
            wifi5g1.bandwidth = 1;
            bandwidth5g1Item.setRightText(bandwidth5g1Entity.getDisplayNameList().get(wifi5g1.bandwidth));
            bandwidth5g1Item.setEnabled(false);
        } else {
            bandwidth5g1Item.setEnabled(true);
        }
    }

    /**
     * Same rule as updateBandwidth5g1Enabled, applied to the 5g4 bean, entities and row.
     */
    public void updateBandwidth5g4Enabled() {
        if (!routerComm.isFeatureSupported(65) && (channel5g4Entity.getDisplayNameList().get(wifi5g4Host.channel).equals("165") || mode5g4Entity.getDisplayNameList().get(wifi5g4Host.mode).equals("11a"))) {
            // 当选择信道165或者选择模式11a时，都只有20M带宽。
            wifi5g4Host.bandwidth = 1;
            bandwidth5g4Item.setRightText(bandwidth5g4Entity.getDisplayNameList().get(wifi5g4Host.bandwidth));
            bandwidth5g4Item.setEnabled(false);
        } else {
            bandwidth5g4Item.setEnabled(true);
        }
    }


    /**
     * The row's visibility depends on feature 24 alone, not on mode. The switch is synced from
     * vhtmubfer only when the row is shown.
     */
    public void updateMumimo5g1Visibility() {
        if(routerComm.isFeatureSupported(24)){
            showViews(mumimo5g1Layout);
            mumimo5g1Switch.setTurnOn(wifi5g1.vhtmubfer == 1);
        }else{
            hideViews(mumimo5g1Layout);
        }
    }

    /**
     * Same as the 5g1 version, but gated on feature 25.
     */
    public void updateMumimo5g4Visibility() {
        if(routerComm.isFeatureSupported(25)){
            showViews(mumimo5g4Layout);
            mumimo5g4Switch.setTurnOn(wifi5g4Host.vhtmubfer == 1);
        }else{
            hideViews(mumimo5g4Layout);
        }
    }

    /**
     * Same pattern for the two-band 5 GHz radio, gated on feature 22.
     */
    public void updateMumimo5gVisibility() {
        if(routerComm.isFeatureSupported(22)){
            showViews(mumimo5gLayout);
            mumimo5gSwitch.setTurnOn(wifi5g.vhtmubfer == 1);
        }else{
            hideViews(mumimo5gLayout);
        }
    }

    /**
     * 根据5G的信道和模式切换带宽的显示
     */
    public void updateBandwidth5gEnabled() {
        // Unlike the 5g1 and 5g4 versions, there is no feature 65 exception: channel label 165 or
        // mode 11a always locks bandwidth to index 1.
        if (channel5gEntity.getDisplayNameList().get(wifi5g.channel).equals("165") || mode5gEntity.getDisplayNameList().get(wifi5g.mode).equals("11a")) {

            // 当选择信道165或者选择模式11a时，都只有20M带宽。
            wifi5g.bandwidth = 1;
            bandwidth5gItem.setRightText(bandwidth5gEntity.getDisplayNameList().get(wifi5g.bandwidth));
            bandwidth5gItem.setEnabled(false);
        } else {
            bandwidth5gItem.setEnabled(true);
        }
    }

    /**
     * Rebuilds the bandwidth display lists from the selected region in the three-band layout
     * (bsType 1) when feature 65 is supported and a region list was passed in. The lists are
     * cleared and refilled in place, so every later
     * lookup by bandwidth index sees the new contents. It reads the 2.4 GHz, 5g1 and 5g4 entities
     * and beans, so those must already be loaded.
     */
    private void updateBandwidthLists() {
        // A default-constructed RegionBean is used when no entry's code equals region.
        if (bsType == 1 && routerComm.isFeatureSupported(65) && regionList != null) {
            RegionBean mRegion = new RegionBean();
            for (int i = 0; i < regionList.size(); i++) {
                if (region == regionList.get(i).getCode()) {
                    mRegion = regionList.get(i);
                    break;
                }
            }
            bandwidth2gEntity.getDisplayNameList().clear();
            // Radio indices 0, 2 and 3 match the wifitype values for 2.4 GHz, 5g1 and 5g4. Each
            // list depends on the radio's current channel index and mode label.
            bandwidth2gEntity.getDisplayNameList().addAll(mRegion.getBandWidthList(0, wifi2g.channel, mode2gEntity.getDisplayNameList().get(wifi2g.mode)));
            bandwidth5g1Entity.getDisplayNameList().clear();
            bandwidth5g1Entity.getDisplayNameList().addAll(mRegion.getBandWidthList(2, wifi5g1.channel, mode5g1Entity.getDisplayNameList().get(wifi5g1.mode)));
            bandwidth5g4Entity.getDisplayNameList().clear();
            bandwidth5g4Entity.getDisplayNameList().addAll(mRegion.getBandWidthList(3, wifi5g4Host.channel, mode5g4Entity.getDisplayNameList().get(wifi5g4Host.mode)));
            // A stored index past the end of its new list falls back to 0. Example: index 3 with a
            // rebuilt list of size 3 becomes 0.
            if (bandwidth2gEntity.getDisplayNameList().size() <= wifi2g.bandwidth) {
                wifi2g.bandwidth = 0;
            }
            if (bandwidth5g1Entity.getDisplayNameList().size() <= wifi5g1.bandwidth) {
                wifi5g1.bandwidth = 0;
            }
            if (bandwidth5g4Entity.getDisplayNameList().size() <= wifi5g4Host.bandwidth) {
                wifi5g4Host.bandwidth = 0;
            }

            bandwidth2g4Item.setRightText(bandwidth2gEntity.getDisplayNameList().get(wifi2g.bandwidth));
            bandwidth5g1Item.setRightText(bandwidth5g1Entity.getDisplayNameList().get(wifi5g1.bandwidth));
            bandwidth5g4Item.setRightText(bandwidth5g4Entity.getDisplayNameList().get(wifi5g4Host.bandwidth));
        }

    }

    /**
     * Refreshes the channel tips of the three 5 GHz radios; a radio whose channel entity is null
     * gets its tip and divider hidden.
     */
    private void updateChannelTips() {
        updateChannelTipText(channel5gEntity, wifi5g, (TextView) findViewById(R.id.tv_wlan_settings_options_channel_tips_5g), findViewById(R.id.divider_wlan_settings_options_channel_tips_5g));
        updateChannelTipText(channel5g1Entity, wifi5g1, (TextView) findViewById(R.id.tv_wlan_settings_options_channel_tips_5g1), findViewById(R.id.divider_wlan_settings_options_channel_tips_5g1));
        updateChannelTipText(channel5g4Entity, wifi5g4Host, (TextView) findViewById(R.id.tv_wlan_settings_options_channel_tips_5g4), findViewById(R.id.divider_wlan_settings_options_channel_tips_5g4));
    }

    private void updateModeTips(SlpPropertyEntity slpPropertyEntity, WirelessHostBean hostBean, View text, View divider) {
        // The tip shows only for mode labels 11bgn/ax and 11a/n/ac/ax. A null entity hides it
        // without reading hostBean.
        boolean isShow = slpPropertyEntity != null && (slpPropertyEntity.getDisplayNameList().get(hostBean.mode).equals("11bgn/ax") || slpPropertyEntity.getDisplayNameList().get(hostBean.mode).equals("11a/n/ac/ax"));
        text.setVisibility(isShow ? View.VISIBLE : View.GONE);
        divider.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void updateChannelTipText(SlpPropertyEntity slpPropertyEntity, WirelessHostBean hostBean, TextView text, View divider) {
        if (slpPropertyEntity != null) {
            // Matching is on the channel label text: 52 to 64 pick the first tip, 100 to 144 the
            // second, and anything else hides the tip. Example: label 104 shows the band3 tip with
            // its divider.
            String[] band2Channel = new String[]{"52", "56", "60", "64"};
            String[] band3Channel = new String[]{"100", "104", "108", "112", "116", "120", "124", "128", "132", "136", "140", "144"};
            String channel = slpPropertyEntity.getDisplayNameList().get(hostBean.channel);
            int resId = 0;
            if (Arrays.asList(band2Channel).contains(channel)) {
                resId = R.string.wlan_settings_options_channel_band2_tips1;
            } else if (Arrays.asList(band3Channel).contains(channel)) {
                resId = R.string.wlan_settings_options_channel_band3_tips1;
            }

            if (resId != 0) {
                text.setText(resId);
                text.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            } else {
                text.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }
        } else {
            text.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }

    private void updateOfdmaSwitch(int moduleType, SlpPropertyEntity slpPropertyEntity, WirelessHostBean hostBean, RelativeLayout layout, SlipButton slipButton) {
        // The row appears only when the given feature is supported, the entity is loaded and the
        // mode label is 11bgn/ax or 11a/n/ac/ax. The switch is synced from ofdma only when the row
        // is shown, so a hidden row leaves the bean's value as it was.
        if(!routerComm.isFeatureSupported(moduleType)||slpPropertyEntity == null||(!slpPropertyEntity.getDisplayNameList().get(hostBean.mode).equals("11bgn/ax")&&!slpPropertyEntity.getDisplayNameList().get(hostBean.mode).equals("11a/n/ac/ax"))){
            hideViews(layout);
            return;
        }else {
            showViews(layout);
            slipButton.setTurnOn(hostBean.ofdma == 1);
        }
    }

    private void updateTwtSwitch(int moduleType, SlpPropertyEntity slpPropertyEntity, WirelessHostBean hostBean, RelativeLayout layout, SlipButton slipButton) {
        // Same conditions as updateOfdmaSwitch, but the switch is synced from the bean's twt
        // value.
        if(!routerComm.isFeatureSupported(moduleType)||slpPropertyEntity == null||(!slpPropertyEntity.getDisplayNameList().get(hostBean.mode).equals("11bgn/ax")&&!slpPropertyEntity.getDisplayNameList().get(hostBean.mode).equals("11a/n/ac/ax"))){
            hideViews(layout);
            return;
        }else {
            showViews(layout);
            slipButton.setTurnOn(hostBean.twt == 1);
        }
    }

    /**
     * 弹出有wds的relay提示
     */
    private void showWdsRelayWarnDialog() {
        // Shown from the option rows when sysMode is 2. Its button only dismisses it, and nothing
        // else changes.
        final WarningDialog dialog = WarningDialog.create(this);
        dialog.setTitleText(R.string.host_settings_warn_tip_wds_relay);
        dialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener(){

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }

        });
        dialog.show();
    }
}
