/*
 * Edits the options of one Wi-Fi band: SSID broadcast, channel, wireless mode, bandwidth and,
 * where supported, MU-MIMO. loadSpecs reads "wifitype" (0 to 3) from the intent and picks that
 * band's spec keys. It also takes the "wifi" WirelessHostBean and clones it, so every edit goes
 * into editedBean while originalBean stays as received. The channel, mode and bandwidth fields are
 * indexes into the display name lists of their specs. Picker screens return new values through
 * onActivityResult. After each change, onModeChanged, updateChannelState and updateBandwidthState
 * apply the rules that force bandwidth to index 1 and disable its item. isBeanChanged compares the
 * edited and original beans field by field.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.bean.WirelessHostBean;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.SlipButton;
import com.jaltatia.slpservicejni.RouterEntity.SlpPropertyEntity;

public class RouterHostSettingsOptionsActivity extends BaseActivity2 {
    /**
     * Selects the band: 0, 1, 2 or 3. Any other value matches no case in loadSpecs, so the key
     * fields keep their initial values.
     */
    int wifiType;
    WirelessHostBean originalBean;
    /**
     * Working copy changed by the switches and pickers; originalBean is kept for the comparison in
     * isBeanChanged.
     */
    WirelessHostBean editedBean;
    SlipButton ssidSwitch;
    private DoubleTextImageViewItem channelItem;
    private DoubleTextImageViewItem modeItem;
    private DoubleTextImageViewItem bandwidthItem;
    private SlipButton mumimoSwitch;
    private RelativeLayout mumimoLayout;
    SlpPropertyEntity modeSpec;
    private SlpPropertyEntity channelSpec;
    private SlpPropertyEntity bandwidthSpec;
    private String modeKey = "";
    private String channelKey = "";
    private String bandwidthKey = "";
    /**
     * One listener instance is shared by the channel, bandwidth and mode items.
     */
    private View.OnClickListener itemClickListener = new HostItemClickListener2(this);

    /**
     * Checks the five edited fields against their values as received. Turning SSID broadcast off
     * and back on returns false again, because ssidbrd matches the original once more.
     */
    final boolean isBeanChanged() {
        return this.editedBean.ssidbrd != this.originalBean.ssidbrd
                || this.editedBean.channel != this.originalBean.channel
                || this.editedBean.mode != this.originalBean.mode
                || this.editedBean.bandwidth != this.originalBean.bandwidth
                || this.editedBean.vhtmubfer != this.originalBean.vhtmubfer;
    }

    @Override
    protected void applyLayout() {
        setContentLayout(R.layout.activity_cloud_wlan_host_settings_options);
    }

    @Override
    protected void bindViews(View view) {
        ssidSwitch = findViewById(R.id.slid_btn_wlan_host_settings_options_ssidbrd);
        channelItem = findViewById(R.id.dtiv_wlan_settings_options_channel);
        modeItem = findViewById(R.id.dtiv_wlan_settings_options_mode);
        bandwidthItem = findViewById(R.id.dtiv_wlan_settings_options_bandwidth);
        mumimoSwitch = findViewById(R.id.slid_btn_wlan_host_settings_options_mumimo);
        mumimoLayout = findViewById(R.id.wlan_host_settings_mumimo_layout);
    }

    /**
     * GONE takes the views out of the layout, so the rows below move up.
     */
    public void hideViews(View... views) {
        for (int i = 0; i < views.length; i++) {
            views[i].setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        setTitle(R.string.wlan_settings_options);
        initTitleBar();
        getRightButton().setText(R.string.title_bar_save);
        // A ssidbrd value of 1 means broadcast is on; any other value shows the switch off.
        ssidSwitch.setTurnOn(this.editedBean.ssidbrd == 1);
        // The channel, mode and bandwidth labels rely on loadSpecs having set the specs and
        // editedBean. Each index must be inside its display name list.
        String channelName = (String) this.channelSpec.getDisplayNameList().get(this.editedBean.channel);
        this.channelItem.setRightText(channelName);
        LogUtil.debug("mNewWirelessHostBean.channel:" + this.editedBean.channel + ":" + channelName);
        String modeName = (String) this.modeSpec.getDisplayNameList().get(this.editedBean.mode);
        this.modeItem.setRightText(modeName);
        LogUtil.debug("mNewWirelessHostBean.mode:" + this.editedBean.mode + ":" + modeName);
        String bandwidthName = (String) this.bandwidthSpec.getDisplayNameList().get(this.editedBean.bandwidth);
        this.bandwidthItem.setRightText(bandwidthName);
        LogUtil.debug("mNewWirelessHostBean.bandwidth:" + this.editedBean.bandwidth + ":" + bandwidthName);
        // The MU-MIMO row is always hidden for type 0. Types 1, 2 and 3 show it only when
        // routerSpec reports support for function 22, 24 or 25 respectively. The && binds tighter
        // than ||, so the type-1 test groups as written.
        if (this.wifiType == 0) {
            hideViews(this.mumimoLayout);
        } else if (this.wifiType == 1 && routerSpec.isFunctionSupported(22)
                || (this.wifiType == 2 && routerSpec.isFunctionSupported(24))
                || (this.wifiType == 3 && routerSpec.isFunctionSupported(25))) {
            showViews(this.mumimoLayout);
            SlipButton slipButton = this.mumimoSwitch;
            boolean z = true;
            // The MU-MIMO switch is on only when vhtmubfer is exactly 1.
            if (this.editedBean.vhtmubfer != 1) {
                z = false;
            }
            slipButton.setTurnOn(z);
        } else {
            hideViews(this.mumimoLayout);
        }
        // The order matters. updateChannelState may re-enable the bandwidth item, and
        // updateBandwidthState runs after it so that a legacy mode can still disable the item
        // again.
        updateChannelState();
        updateBandwidthState();
    }

    public void showViews(View... views) {
        for (int i = 0; i < views.length; i++) {
            views[i].setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void bindListeners() {
        getBackButton().setOnClickListener(new HostBackClickListener(this));
        getRightButton().setOnClickListener(new HostSaveClickListener(this));
        mumimoSwitch.setOnChangedListener(new MumimoCheckedListener(this));
        ssidSwitch.setOnChangedListener(new SsidCheckedListener(this));
        channelItem.setOnClickListener(this.itemClickListener);
        bandwidthItem.setOnClickListener(this.itemClickListener);
        modeItem.setOnClickListener(this.itemClickListener);
    }

    @Override
    protected void loadSpecs() {
        Bundle bundle = getIntent().getExtras();
        this.wifiType = bundle.getInt("wifitype");
        switch (this.wifiType) {
            case 0:
                this.channelKey = "wireless2g_channel";
                this.modeKey = "wireless2g_mode";
                this.bandwidthKey = "wireless2g_bandwidth";
                break;
            case 1:
                this.channelKey = "wireless5g_channel";
                this.modeKey = "wireless5g_mode";
                this.bandwidthKey = "wireless5g_bandwidth";
                break;
            case 2:
                this.channelKey = "wireless5g_1_channel";
                this.modeKey = "wireless5g_1_mode";
                this.bandwidthKey = "wireless5g_1_bandwidth";
                break;
            case 3:
                this.channelKey = "wireless5g_4_channel";
                this.modeKey = "wireless5g_4_mode";
                this.bandwidthKey = "wireless5g_4_bandwidth";
                break;
        }
        channelSpec = routerSpec.getProperty("function", "module_spec", this.channelKey).getSlpPropertyEntity();
        modeSpec = routerSpec.getProperty("function", "module_spec", this.modeKey).getSlpPropertyEntity();
        bandwidthSpec = routerSpec.getProperty("function", "module_spec", this.bandwidthKey).getSlpPropertyEntity();
        // The clone keeps edits out of originalBean; without it, isBeanChanged would always
        // compare a bean with itself.
        originalBean = (WirelessHostBean) bundle.getSerializable("wifi");
        editedBean = originalBean.clone();
    }

    /**
     * Checks the current mode's display name. For "11b", "11g", "11bg" or "11a" it disables the
     * bandwidth item and forces index 1. It never re-enables the item; only updateChannelState and
     * onModeChanged do that.
     */
    public void updateBandwidthState() {
        if (((String) this.modeSpec.getDisplayNameList().get(this.editedBean.mode)).equals("11b") || ((String) this.modeSpec.getDisplayNameList().get(this.editedBean.mode)).equals("11g") || ((String) this.modeSpec.getDisplayNameList().get(this.editedBean.mode)).equals("11bg")) {
            this.bandwidthItem.setEnabled(false);
            this.editedBean.bandwidth = 1;
            this.bandwidthItem.setRightText((String) this.bandwidthSpec.getDisplayNameList().get(this.editedBean.bandwidth));
        }
        if (((String) this.modeSpec.getDisplayNameList().get(this.editedBean.mode)).equals("11a")) {
            this.bandwidthItem.setEnabled(false);
            this.editedBean.bandwidth = 1;
            this.bandwidthItem.setRightText((String) this.bandwidthSpec.getDisplayNameList().get(this.editedBean.bandwidth));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. The "type" extra names the field that was picked, and "result"
        // is the chosen index, with -1 if that extra is missing.
        if (resultCode == -1) {
            String type = data.getStringExtra("type");
            int result = data.getIntExtra("result", -1);
            if (type.equals("mode")) {
                // The new mode applies only when it differs from the current one, so picking the
                // same mode again does not reset the bandwidth in onModeChanged.
                if (this.editedBean.mode != result) {
                    this.editedBean.mode = result;
                    this.modeItem.setRightText((String) this.modeSpec.getDisplayNameList().get(this.editedBean.mode));
                    onModeChanged();
                }
            } else if (type.equals("channel")) {
                this.editedBean.channel = result;
                // Index 0 enables the bandwidth item directly instead of checking for "165".
                // Either way, updateBandwidthState then disables the item again if the mode is a
                // legacy one.
                if (result != 0) {
                    this.channelItem.setRightText((String) this.channelSpec.getDisplayNameList().get(this.editedBean.channel));
                    updateChannelState();
                } else {
                    this.channelItem.setRightText((String) this.channelSpec.getDisplayNameList().get(this.editedBean.channel));
                    bandwidthItem.setEnabled(true);
                }
                updateBandwidthState();
            } else if (type.equals("bandwidth")) {
                // A bandwidth pick is stored as is; the picker can only be opened while the item
                // is enabled.
                editedBean.bandwidth = result;
                bandwidthItem.setRightText((String) this.bandwidthSpec.getDisplayNameList().get(this.editedBean.bandwidth));
            }
        }
    }

    /**
     * For type 0, picking "11b", "11g" or "11bg" locks bandwidth to index 1. Any other mode
     * enables the item, and inside that branch only "11a" can still match, which sets index 1 but
     * leaves the item enabled. Otherwise the index is 0. For example, "11n" enables the item and
     * sets bandwidth 0.
     */
    public void onModeChanged() {
        if (this.wifiType == 0) {
            if (((String) this.modeSpec.getDisplayNameList().get(this.editedBean.mode)).equals("11b") || ((String) this.modeSpec.getDisplayNameList().get(this.editedBean.mode)).equals("11g") || ((String) this.modeSpec.getDisplayNameList().get(this.editedBean.mode)).equals("11bg")) {
                bandwidthItem.setEnabled(false);
                editedBean.bandwidth = 1;
                bandwidthItem.setRightText((String) this.bandwidthSpec.getDisplayNameList().get(this.editedBean.bandwidth));
            } else {
                bandwidthItem.setEnabled(true);
                if (((String) this.modeSpec.getDisplayNameList().get(this.editedBean.mode)).equals("11b")
                        || ((String) this.modeSpec.getDisplayNameList().get(this.editedBean.mode)).equals("11g")
                        || ((String) this.modeSpec.getDisplayNameList().get(this.editedBean.mode)).equals("11bg")
                        || ((String) this.modeSpec.getDisplayNameList().get(this.editedBean.mode)).equals("11a")) {
                    this.editedBean.bandwidth = 1;
                } else {
                    this.editedBean.bandwidth = 0;
                }
                this.bandwidthItem.setRightText((String) this.bandwidthSpec.getDisplayNameList().get(this.editedBean.bandwidth));
            }
        } else if (this.wifiType == 1 || this.wifiType == 2 || this.wifiType == 3) {
            // For types 1 to 3 only 11a locks bandwidth to index 1. Any other mode unlocks it and
            // resets it to index 0, unless channel "165" locks it again.
            if (((String) this.modeSpec.getDisplayNameList().get(this.editedBean.mode)).equals("11a")) {
                this.bandwidthItem.setEnabled(false);
                this.editedBean.bandwidth = 1;
                this.bandwidthItem.setRightText((String) this.bandwidthSpec.getDisplayNameList().get(this.editedBean.bandwidth));
            } else {
                this.bandwidthItem.setEnabled(true);
                this.editedBean.bandwidth = 0;
                this.bandwidthItem.setRightText((String) this.bandwidthSpec.getDisplayNameList().get(this.editedBean.bandwidth));
                updateChannelState();
            }
        }
    }

    /**
     * Compares the channel's display name, not its index. "165" forces bandwidth index 1 and
     * disables the item, and the early return keeps the item from being re-enabled. Any other
     * channel enables the item and keeps the current bandwidth.
     */
    public void updateChannelState() {
        if (((String) this.channelSpec.getDisplayNameList().get(this.editedBean.channel)).equals("165")) {
            this.editedBean.bandwidth = 1;
            this.bandwidthItem.setRightText((String) this.bandwidthSpec.getDisplayNameList().get(this.editedBean.bandwidth));
            this.bandwidthItem.setEnabled(false);
            return;
        }
        this.bandwidthItem.setEnabled(true);
    }
}
