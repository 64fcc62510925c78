/*
 * Lets the user edit advanced wireless options for a band-steering setup: an SSID broadcast
 * switch, plus mode, channel, bandwidth and an MU-MIMO switch for the 2g band and either a single
 * 5g band (bsType 0) or the 5g1 and 5g4 bands (bsType 1). readIntentData takes the original beans
 * from the Intent extras, clones them into edited beans, and loads one SlpPropertyEntity per band
 * and setting; each entity's display-name list turns a stored index into row text. refreshView
 * fills the rows from the edited beans, and picker results arriving in onActivityResult write into
 * the edited beans and relabel the rows. The adjustBandwidth methods then force bandwidth index 1
 * and lock the bandwidth row for channel "165" or for certain mode names. isSettingsChanged
 * compares the edited beans with the originals.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.bean.WirelessBandSteeringBean;
import com.jaltatia.cloudrouter.bean.WirelessHostBean;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.SlipButton;
import com.jaltatia.slpservicejni.RouterEntity.SlpPropertyEntity;

/**
 * Overrides the BaseActivity2 hooks initLayout, findViews, refreshView, bindListeners and
 * readIntentData. refreshView dereferences the specs and beans set in readIntentData and the views
 * bound in findViews, so it only works once both have run.
 */
public class RouterHostSettingsOptionsForBSActivity extends BaseActivity2 {

    /**
     * Each spec's display-name list is indexed by the matching int field of a host bean (mode,
     * channel or bandwidth), so those fields act as positions in these lists.
     */
    private SlpPropertyEntity mode2gSpec;
    private SlpPropertyEntity channel2gSpec;
    private SlpPropertyEntity bandwidth2gSpec;
    SlpPropertyEntity mode5gSpec;
    private SlpPropertyEntity channel5gSpec;
    private SlpPropertyEntity bandwidth5gSpec;
    SlpPropertyEntity mode5g1Spec;
    private SlpPropertyEntity channel5g1Spec;
    private SlpPropertyEntity bandwidth5g1Spec;
    SlpPropertyEntity mode5g4Spec;
    private SlpPropertyEntity channel5g4Spec;
    private SlpPropertyEntity bandwidth5g4Spec;

    /**
     * Read from the "bs_type" extra. 0 uses the 2g and 5g beans, and 1 uses the 2g, 5g1 and 5g4
     * beans. Any other value leaves every bean and spec null.
     */
    int bsType;

    /**
     * Baseline values. isSettingsChanged compares against them, and the mode branches of
     * onActivityResult check a picked mode against the original mode, not the last edited one.
     */
    WirelessHostBean original2gHost;
    WirelessHostBean original5gHost;
    WirelessHostBean original5g1Host;
    WirelessHostBean original5g4Host;
    WirelessBandSteeringBean originalBandSteering;

    /**
     * Clones of the originals that receive every edit. refreshView, the adjust methods and the
     * MU-MIMO updaters all read these.
     */
    WirelessHostBean edited2gHost;
    WirelessHostBean edited5gHost;
    WirelessHostBean edited5g1Host;
    WirelessHostBean edited5g4Host;
    WirelessBandSteeringBean editedBandSteering;

    private SlipButton ssidSwitch;
    private SlipButton mumimo5gSwitch;
    private SlipButton mumimo5g1Switch;
    private SlipButton mumimo5g4Switch;

    private LinearLayout layout2g4;
    private DoubleTextImageViewItem channel2gItem;
    private DoubleTextImageViewItem channel5gItem;
    private DoubleTextImageViewItem channel5g1Item;
    private DoubleTextImageViewItem channel5g4Item;
    private DoubleTextImageViewItem mode2gItem;
    private DoubleTextImageViewItem mode5gItem;
    private DoubleTextImageViewItem mode5g1Item;
    private DoubleTextImageViewItem mode5g4Item;
    private DoubleTextImageViewItem bandwidth2gItem;
    private DoubleTextImageViewItem bandwidth5gItem;
    private DoubleTextImageViewItem bandwidth5g1Item;
    private DoubleTextImageViewItem bandwidth5g4Item;
    private RelativeLayout mumimo5gLayout;
    private LinearLayout layout5g;
    private RelativeLayout mumimo5g1Layout;
    private LinearLayout layout5g1;
    private RelativeLayout mumimo5g4Layout;
    private LinearLayout layout5g4;
    /**
     * One listener instance is shared by all twelve mode, channel and bandwidth rows bound in
     * bindListeners.
     */
    private View.OnClickListener clickListener = new ItemClickListener(this);

    // Whether any edited value differs from the one passed in
    final boolean isSettingsChanged() {
        // For bsType 0 this is true if ssidbrd or any 2g or 5g mode, channel or bandwidth differs;
        // 5g vhtmubfer counts only when function 22 is supported. bsType 1 checks 2g, 5g1 and 5g4
        // in the same way, using functions 24 and 25 for vhtmubfer. Any other bsType gives false.
        // Example: if only edited5gHost.vhtmubfer went from 0 to 1 and function 22 is unsupported,
        // every term holds and the method returns false.
        return bsType == 0
                ? !(editedBandSteering.ssidbrd == originalBandSteering.ssidbrd
                && edited2gHost.mode == original2gHost.mode
                && edited2gHost.channel == original2gHost.channel
                && edited2gHost.bandwidth == original2gHost.bandwidth
                && edited5gHost.mode == original5gHost.mode
                && edited5gHost.channel == original5gHost.channel
                && edited5gHost.bandwidth == original5gHost.bandwidth
                && (!ModuleSpecApi.isFunctionSupported(22)
                || edited5gHost.vhtmubfer == original5gHost.vhtmubfer))
                : bsType == 1 && !(
                editedBandSteering.ssidbrd == originalBandSteering.ssidbrd
                        && edited2gHost.mode == original2gHost.mode
                        && edited2gHost.channel == original2gHost.channel
                        && edited2gHost.bandwidth == original2gHost.bandwidth
                        && edited5g1Host.mode == original5g1Host.mode
                        && edited5g1Host.channel == original5g1Host.channel
                        && edited5g1Host.bandwidth == original5g1Host.bandwidth
                        && (!ModuleSpecApi.isFunctionSupported(24)
                        || edited5g1Host.vhtmubfer == original5g1Host.vhtmubfer)
                        && edited5g4Host.mode == original5g4Host.mode
                        && edited5g4Host.channel == original5g4Host.channel
                        && edited5g4Host.bandwidth == original5g4Host.bandwidth
                        && (!ModuleSpecApi.isFunctionSupported(25)
                        || edited5g4Host.vhtmubfer == original5g4Host.vhtmubfer));
    }

    @Override
    protected void initLayout() {
        setContentLayout(R.layout.activity_setting_bs_advance_options);
    }


    @Override
    protected void findViews(View view) {

        // The view parameter is ignored and lookups go through the activity. Rows for all four
        // bands are bound whatever bsType is, so bindListeners can attach to every one of them.
        ssidSwitch = (SlipButton) findViewById(R.id.slid_btn_wlan_host_settings_options_bs_ssidbrd);

        layout2g4 = (LinearLayout) findViewById(R.id.bs_advance_options_2g4_layout);
        channel2gItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_wlan_settings_options_channel_2g4);
        mode2gItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_wlan_settings_options_mode_2g4);
        bandwidth2gItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_wlan_settings_options_bandwidth_2g4);


        layout5g = (LinearLayout) findViewById(R.id.bs_advance_options_5g_layout);
        channel5gItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_wlan_settings_options_channel_5g);
        mode5gItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_wlan_settings_options_mode_5g);
        bandwidth5gItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_wlan_settings_options_bandwidth_5g);
        mumimo5gSwitch = (SlipButton) findViewById(R.id.slid_btn_wlan_host_settings_options_mumimo_5g);
        mumimo5gLayout = (RelativeLayout) findViewById(R.id.wlan_host_settings_mumimo_layout_5g);

        layout5g1 = (LinearLayout) findViewById(R.id.bs_advance_options_5g1_layout);
        channel5g1Item = (DoubleTextImageViewItem) findViewById(R.id.dtiv_wlan_settings_options_channel_5g1);
        mode5g1Item = (DoubleTextImageViewItem) findViewById(R.id.dtiv_wlan_settings_options_mode_5g1);
        bandwidth5g1Item = (DoubleTextImageViewItem) findViewById(R.id.dtiv_wlan_settings_options_bandwidth_5g1);
        mumimo5g1Switch = (SlipButton) findViewById(R.id.slid_btn_wlan_host_settings_options_mumimo_5g1);
        mumimo5g1Layout = (RelativeLayout) findViewById(R.id.wlan_host_settings_mumimo_layout_5g1);

        layout5g4 = (LinearLayout) findViewById(R.id.bs_advance_options_5g4_layout);
        channel5g4Item = (DoubleTextImageViewItem) findViewById(R.id.dtiv_wlan_settings_options_channel_5g4);
        mode5g4Item = (DoubleTextImageViewItem) findViewById(R.id.dtiv_wlan_settings_options_mode_5g4);
        bandwidth5g4Item = (DoubleTextImageViewItem) findViewById(R.id.dtiv_wlan_settings_options_bandwidth_5g4);
        mumimo5g4Switch = (SlipButton) findViewById(R.id.slid_btn_wlan_host_settings_options_mumimo_5g4);
        mumimo5g4Layout = (RelativeLayout) findViewById(R.id.wlan_host_settings_mumimo_layout_5g4);
    }


    /**
     * GONE removes the view from layout as well as hiding it, so the rows below close the gap.
     */
    public void hideViews(View... v) {
        for (int i = 0; i < v.length; i++) {
            v[i].setVisibility(View.GONE);
        }
    }


    @Override
    protected void refreshView() {
        setTitle(R.string.wlan_settings_options);

        // The right title-bar button is relabelled as save here; the action it runs is set in
        // bindListeners.
        showRightButton();
        getRightButton().setText(R.string.title_bar_save);

        // Only ssidbrd == 1 turns the switch on; every other value shows it off.
        ssidSwitch.setTurnOn(editedBandSteering.ssidbrd == 1);

        // There is no default branch, so any bsType other than 0 or 1 leaves the band rows with
        // their layout text.
        switch (bsType) {
            case 0: {
                //init 2g options
                channel2gItem.setRightText((String) channel2gSpec.getDisplayNameList().get(edited2gHost.channel));
                mode2gItem.setRightText((String) mode2gSpec.getDisplayNameList().get(edited2gHost.mode));
                bandwidth2gItem.setRightText((String) bandwidth2gSpec.getDisplayNameList().get(edited2gHost.bandwidth));
                // Channel is checked before mode on purpose. The channel check can re-enable the
                // bandwidth row, and the mode check must run last so its lock is the one that
                // stays.
                adjustBandwidth2gByChannel();
                adjustBandwidth2gByMode();

                //init 5g options
                channel5gItem.setRightText((String) channel5gSpec.getDisplayNameList().get(edited5gHost.channel));
                mode5gItem.setRightText((String) mode5gSpec.getDisplayNameList().get(edited5gHost.mode));
                bandwidth5gItem.setRightText((String) bandwidth5gSpec.getDisplayNameList().get(edited5gHost.bandwidth));
                adjustBandwidth5gByChannel();
                adjustBandwidth5gByMode();
                // Shows or hides the MU-MIMO row depending on support, and sets the switch from
                // the edited bean.
                updateMuMimo5g();
                break;
            }
            case 1: {
                //init 2g options
                channel2gItem.setRightText((String) channel2gSpec.getDisplayNameList().get(edited2gHost.channel));
                mode2gItem.setRightText((String) mode2gSpec.getDisplayNameList().get(edited2gHost.mode));
                bandwidth2gItem.setRightText((String) bandwidth2gSpec.getDisplayNameList().get(edited2gHost.bandwidth));
                adjustBandwidth2gByChannel();
                adjustBandwidth2gByMode();

                //init 5g_1 options
                channel5g1Item.setRightText((String) channel5g1Spec.getDisplayNameList().get(edited5g1Host.channel));
                mode5g1Item.setRightText((String) mode5g1Spec.getDisplayNameList().get(edited5g1Host.mode));
                bandwidth5g1Item.setRightText((String) bandwidth5g1Spec.getDisplayNameList().get(edited5g1Host.bandwidth));
                adjustBandwidth5g1ByChannel();
                adjustBandwidth5g1ByMode();
                updateMuMimo5g1();

                //init 5g_4 options
                channel5g4Item.setRightText((String) channel5g4Spec.getDisplayNameList().get(edited5g4Host.channel));
                mode5g4Item.setRightText((String) mode5g4Spec.getDisplayNameList().get(edited5g4Host.mode));
                bandwidth5g4Item.setRightText((String) bandwidth5g4Spec.getDisplayNameList().get(edited5g4Host.bandwidth));
                adjustBandwidth5g4ByChannel();
                adjustBandwidth5g4ByMode();
                updateMuMimo5g4();
                break;
            }
        }
    }


    public void showViews(View... v) {
        for (int i = 0; i < v.length; i++) {
            v[i].setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void bindListeners() {
        // The left and right title-bar buttons get their own listener objects, each holding this
        // activity.
        getLeftButton().setOnClickListener(new LeftButtonClickListener(this));
        getRightButton().setOnClickListener(new RightButtonClickListener(this));
        // Each MU-MIMO switch has a separate listener class, one per band.
        mumimo5gSwitch.setOnChangedListener(new MuMimo5gSwitchListener(this));
        mumimo5g1Switch.setOnChangedListener(new MuMimo5g1SwitchListener(this));
        mumimo5g4Switch.setOnChangedListener(new MuMimo5g4SwitchListener(this));

        ssidSwitch.setOnChangedListener(new SsidSwitchListener(this));
        channel2gItem.setOnClickListener(clickListener);
        bandwidth2gItem.setOnClickListener(clickListener);
        mode2gItem.setOnClickListener(clickListener);
        channel5gItem.setOnClickListener(clickListener);
        bandwidth5gItem.setOnClickListener(clickListener);
        mode5gItem.setOnClickListener(clickListener);
        channel5g1Item.setOnClickListener(clickListener);
        bandwidth5g1Item.setOnClickListener(clickListener);
        mode5g1Item.setOnClickListener(clickListener);
        channel5g4Item.setOnClickListener(clickListener);
        bandwidth5g4Item.setOnClickListener(clickListener);
        mode5g4Item.setOnClickListener(clickListener);
    }


    @Override
    protected void readIntentData() {
        // Assumes the extras bundle exists and holds the keys for the chosen bsType.
        Bundle bundle = getIntent().getExtras();
        bsType = bundle.getInt("bs_type");

        // Both branches load the "wifi_bs" and "wifi_2g" beans and the 2g specs. They differ only
        // in whether one 5g bean or the 5g1 and 5g4 beans are loaded.
        if(bsType == 0){
            originalBandSteering = (WirelessBandSteeringBean)bundle.getSerializable("wifi_bs");
            // The edited copy comes from clone(), so later edits go to it while the original stays
            // available for comparison.
            editedBandSteering = originalBandSteering.clone();


            original2gHost = (WirelessHostBean) bundle.getSerializable("wifi_2g");
            edited2gHost = original2gHost.clone();
            // Spec lookups use fixed key triples. Any spec that returns null here fails later,
            // when refreshView reads its display list.
            mode2gSpec = ModuleSpecApi.getModuleSpec("function", "module_spec", "wireless2g_mode").getSlpPropertyEntity();
            channel2gSpec = ModuleSpecApi.getModuleSpec("function", "module_spec", "wireless2g_channel").getSlpPropertyEntity();
            bandwidth2gSpec = ModuleSpecApi.getModuleSpec("function", "module_spec", "wireless2g_bandwidth").getSlpPropertyEntity();

            original5gHost = (WirelessHostBean) bundle.getSerializable("wifi_5g");
            edited5gHost = original5gHost.clone();
            mode5gSpec = ModuleSpecApi.getModuleSpec("function", "module_spec", "wireless5g_mode").getSlpPropertyEntity();
            channel5gSpec = ModuleSpecApi.getModuleSpec("function", "module_spec", "wireless5g_channel").getSlpPropertyEntity();
            bandwidth5gSpec = ModuleSpecApi.getModuleSpec("function", "module_spec", "wireless5g_bandwidth").getSlpPropertyEntity();

        }else if(bsType == 1){
            originalBandSteering = (WirelessBandSteeringBean)bundle.getSerializable("wifi_bs");
            editedBandSteering = originalBandSteering.clone();

            original2gHost = (WirelessHostBean) bundle.getSerializable("wifi_2g");
            edited2gHost = original2gHost.clone();
            mode2gSpec = ModuleSpecApi.getModuleSpec("function", "module_spec", "wireless2g_mode").getSlpPropertyEntity();
            channel2gSpec = ModuleSpecApi.getModuleSpec("function", "module_spec", "wireless2g_channel").getSlpPropertyEntity();
            bandwidth2gSpec = ModuleSpecApi.getModuleSpec("function", "module_spec", "wireless2g_bandwidth").getSlpPropertyEntity();

            original5g1Host = (WirelessHostBean) bundle.getSerializable("wifi_5g1");
            edited5g1Host = original5g1Host.clone();
            mode5g1Spec = ModuleSpecApi.getModuleSpec("function", "module_spec", "wireless5g_1_mode").getSlpPropertyEntity();
            channel5g1Spec = ModuleSpecApi.getModuleSpec("function", "module_spec", "wireless5g_1_channel").getSlpPropertyEntity();
            bandwidth5g1Spec = ModuleSpecApi.getModuleSpec("function", "module_spec", "wireless5g_1_bandwidth").getSlpPropertyEntity();

            original5g4Host = (WirelessHostBean) bundle.getSerializable("wifi_5g4");
            edited5g4Host = original5g4Host.clone();
            mode5g4Spec = ModuleSpecApi.getModuleSpec("function", "module_spec", "wireless5g_4_mode").getSlpPropertyEntity();
            channel5g4Spec = ModuleSpecApi.getModuleSpec("function", "module_spec", "wireless5g_4_channel").getSlpPropertyEntity();
            bandwidth5g4Spec = ModuleSpecApi.getModuleSpec("function", "module_spec", "wireless5g_4_bandwidth").getSlpPropertyEntity();
        }
    }


    public void updateMuMimo5g() {
        // Function ids 22, 24 and 25 gate the 5g, 5g1 and 5g4 MU-MIMO rows, matching the checks in
        // isSettingsChanged.
        if (ModuleSpecApi.isFunctionSupported(22)) {
            showViews(mumimo5gLayout);
            mumimo5gSwitch.setTurnOn(edited5gHost.vhtmubfer == 1);
        } else {
            hideViews(mumimo5gLayout);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers are ignored, so the edited beans only change on RESULT_OK. The extras
        // default to -1 if absent, but "type" is dereferenced and must be present whenever
        // wifiType matches a case.
        if (resultCode == RESULT_OK) {
            int wifiType = data.getIntExtra("wifitype", -1);
            String type = data.getStringExtra("type");
            int result = data.getIntExtra("result", -1);

            // wifiType 0, 1, 2 and 3 select the 2g, 5g, 5g1 and 5g4 beans; any other value does
            // nothing. The four cases follow the same steps.
            switch (wifiType) {
                case 0:
                    if (type.equals("mode")) {
                        edited2gHost.mode = result;
                        mode2gItem.setRightText((String) mode2gSpec.getDisplayNameList().get(edited2gHost.mode));
                        // Example: with an original mode of 1, picking 2 resets bandwidth to index
                        // 0. Picking 1 again matches the original, so bandwidth is left at
                        // whatever index it has now rather than being restored.
                        if (result != original2gHost.mode) {
                            edited2gHost.bandwidth = 0;
                            bandwidth2gItem.setRightText((String) bandwidth2gSpec.getDisplayNameList().get(edited2gHost.bandwidth));
                        }
                        // Runs after the reset so a mode lock can override the 0 with index 1.
                        // This path never re-enables the bandwidth row.
                        adjustBandwidth2gByMode();
                    } else if (type.equals("channel")) {
                        edited2gHost.channel = result;
                        // A channel of 0 is shown as the auto string instead of a list entry. The
                        // channel check is skipped, so the bandwidth row is re-enabled directly.
                        if (result != 0) {
                            channel2gItem.setRightText((String) channel2gSpec.getDisplayNameList().get(edited2gHost.channel));
                            adjustBandwidth2gByChannel();
                        } else {
                            channel2gItem.setRightText(R.string.wlan_settings_auto);
                            bandwidth2gItem.setEnabled(true);
                        }
                        // Re-applies the mode lock after the channel handling, which may just have
                        // enabled the bandwidth row.
                        adjustBandwidth2gByMode();

                    } else if (type.equals("bandwidth")) {
                        // A bandwidth pick is stored as-is with no adjust calls. Index 0 is
                        // labelled auto; any other index uses the display list.
                        edited2gHost.bandwidth = result;
                        if (result != 0) {
                            bandwidth2gItem.setRightText((String) bandwidth2gSpec.getDisplayNameList().get(edited2gHost.bandwidth));
                        } else {
                            bandwidth2gItem.setRightText(R.string.wlan_settings_auto);
                        }
                    }
                    break;
                case 1:
                    // Same steps as the 2g case, using the 5g bean and specs. The mode check here
                    // only looks for "11a".
                    if (type.equals("mode")) {
                        edited5gHost.mode = result;
                        mode5gItem.setRightText((String) mode5gSpec.getDisplayNameList().get(edited5gHost.mode));
                        if (result != original5gHost.mode) {
                            edited5gHost.bandwidth = 0;
                            bandwidth5gItem.setRightText((String) bandwidth5gSpec.getDisplayNameList().get(edited5gHost.bandwidth));
                        }
                        adjustBandwidth5gByMode();
                    } else if (type.equals("channel")) {
                        edited5gHost.channel = result;
                        if (result != 0) {
                            channel5gItem.setRightText((String) channel5gSpec.getDisplayNameList().get(edited5gHost.channel));
                            adjustBandwidth5gByChannel();
                        } else {
                            channel5gItem.setRightText(R.string.wlan_settings_auto);
                            bandwidth5gItem.setEnabled(true);
                        }
                        adjustBandwidth5gByMode();
                    } else if (type.equals("bandwidth")) {
                        edited5gHost.bandwidth = result;
                        if (result != 0) {
                            bandwidth5gItem.setRightText((String) bandwidth5gSpec.getDisplayNameList().get(edited5gHost.bandwidth));
                        } else {
                            bandwidth5gItem.setRightText(R.string.wlan_settings_auto);
                        }
                    }
                    break;
                case 2:
                    // Same steps applied to the 5g1 bean, specs and rows.
                    if (type.equals("mode")) {
                        edited5g1Host.mode = result;
                        mode5g1Item.setRightText((String) mode5g1Spec.getDisplayNameList().get(edited5g1Host.mode));
                        if (result != original5g1Host.mode) {
                            edited5g1Host.bandwidth = 0;
                            bandwidth5g1Item.setRightText((String) bandwidth5g1Spec.getDisplayNameList().get(edited5g1Host.bandwidth));
                        }
                        adjustBandwidth5g1ByMode();
                    } else if (type.equals("channel")) {
                        edited5g1Host.channel = result;
                        if (result != 0) {
                            channel5g1Item.setRightText((String) channel5g1Spec.getDisplayNameList().get(edited5g1Host.channel));
                            adjustBandwidth5g1ByChannel();
                        } else {
                            channel5g1Item.setRightText(R.string.wlan_settings_auto);
                            bandwidth5g1Item.setEnabled(true);
                        }
                        adjustBandwidth5g1ByMode();
                    } else if (type.equals("bandwidth")) {
                        edited5g1Host.bandwidth = result;
                        if (result != 0) {
                            bandwidth5g1Item.setRightText((String) bandwidth5g1Spec.getDisplayNameList().get(edited5g1Host.bandwidth));
                        } else {
                            bandwidth5g1Item.setRightText(R.string.wlan_settings_auto);
                        }
                    }
                    break;
                case 3:
                    // Same steps applied to the 5g4 bean, specs and rows.
                    if (type.equals("mode")) {
                        edited5g4Host.mode = result;
                        mode5g4Item.setRightText((String) mode5g4Spec.getDisplayNameList().get(edited5g4Host.mode));
                        if(result != original5g4Host.mode){
                            edited5g4Host.bandwidth = 0;
                            bandwidth5g4Item.setRightText((String)bandwidth5g4Spec.getDisplayNameList().get(edited5g4Host.bandwidth));
                        }
                        adjustBandwidth5g4ByMode();
                    } else if (type.equals("channel")) {
                        edited5g4Host.channel = result;
                        if(result != 0){
                            channel5g4Item.setRightText((String)channel5g4Spec.getDisplayNameList().get(edited5g4Host.channel));
                            adjustBandwidth5g4ByChannel();
                        }else{
                            channel5g4Item.setRightText(R.string.wlan_settings_auto);
                            bandwidth5g4Item.setEnabled(true);
                        }
                        adjustBandwidth5g4ByMode();
                    } else if (type.equals("bandwidth")) {
                        edited5g4Host.bandwidth = result;
                        if(result != 0){
                            bandwidth5g4Item.setRightText((String)bandwidth5g4Spec.getDisplayNameList().get(edited5g4Host.bandwidth));
                        }else{
                            bandwidth5g4Item.setRightText(R.string.wlan_settings_auto);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Same as updateMuMimo5g for the 5g1 row, gated by function 24.
     */
    public void updateMuMimo5g1() {
        if (ModuleSpecApi.isFunctionSupported(24)) {
            showViews(mumimo5g1Layout);
            mumimo5g1Switch.setTurnOn(edited5g1Host.vhtmubfer == 1);
        } else {
            hideViews(mumimo5g1Layout);
        }
    }

    /**
     * Same as updateMuMimo5g for the 5g4 row, gated by function 25.
     */
    public void updateMuMimo5g4() {
        if (ModuleSpecApi.isFunctionSupported(25)) {
            showViews(mumimo5g4Layout);
            mumimo5g4Switch.setTurnOn(edited5g4Host.vhtmubfer == 1);
        } else {
            hideViews(mumimo5g4Layout);
        }
    }

    public void adjustBandwidth2gByChannel() {
        // Compares the channel's display label, not its index. Example: if index 3 of the list
        // reads "165", bandwidth becomes index 1, is relabelled and its row is disabled. Any other
        // label re-enables the row without changing bandwidth.
        if (((String) channel2gSpec.getDisplayNameList().get(edited2gHost.channel)).equals("165")) {
            edited2gHost.bandwidth = 1;
            bandwidth2gItem.setRightText((String) bandwidth2gSpec.getDisplayNameList().get(edited2gHost.bandwidth));
            bandwidth2gItem.setEnabled(false);
        } else {
            bandwidth2gItem.setEnabled(true);
        }
    }

    public void adjustBandwidth2gByMode() {
        // Matches the mode label against "11b", "11g" or "11bg". On a match, bandwidth is locked
        // at index 1. It never enables the row, so a lock set here is only lifted by a channel
        // path.
        if (((String) mode2gSpec.getDisplayNameList().get(edited2gHost.mode)).equals("11b")
                || ((String) mode2gSpec.getDisplayNameList().get(edited2gHost.mode)).equals("11g")
                || ((String) mode2gSpec.getDisplayNameList().get(edited2gHost.mode)).equals("11bg")) {
            bandwidth2gItem.setEnabled(false);
            edited2gHost.bandwidth = 1;
            bandwidth2gItem.setRightText((String) bandwidth2gSpec.getDisplayNameList().get(edited2gHost.bandwidth));
        }
    }


    public void adjustBandwidth5gByChannel() {
        // Same rule as the 2g channel check, applied to the 5g channel list and bandwidth row.
        if (((String) channel5gSpec.getDisplayNameList().get(edited5gHost.channel)).equals("165")) {
            edited5gHost.bandwidth = 1;
            bandwidth5gItem.setRightText((String) bandwidth5gSpec.getDisplayNameList().get(edited5gHost.bandwidth));
            bandwidth5gItem.setEnabled(false);
        } else {
            bandwidth5gItem.setEnabled(true);
        }
    }


    public void adjustBandwidth5gByMode() {
        // Only "11a" triggers the lock, which pins bandwidth at index 1 and disables its row.
        // Other modes leave the row as it is.
        if (((String) mode5gSpec.getDisplayNameList().get(edited5gHost.mode)).equals("11a")) {
            bandwidth5gItem.setEnabled(false);
            edited5gHost.bandwidth = 1;
            bandwidth5gItem.setRightText((String) bandwidth5gSpec.getDisplayNameList().get(edited5gHost.bandwidth));
        }
    }

    public void adjustBandwidth5g1ByChannel() {
        // Same channel "165" rule, applied to the 5g1 bean and rows.
        if (((String) channel5g1Spec.getDisplayNameList().get(edited5g1Host.channel)).equals("165")) {
            edited5g1Host.bandwidth = 1;
            bandwidth5g1Item.setRightText((String) bandwidth5g1Spec.getDisplayNameList().get(edited5g1Host.bandwidth));
            bandwidth5g1Item.setEnabled(false);
        } else {
            bandwidth5g1Item.setEnabled(true);
        }
    }


    public void adjustBandwidth5g1ByMode() {
        // Same "11a" lock, applied to the 5g1 bean and rows.
        if (((String) mode5g1Spec.getDisplayNameList().get(edited5g1Host.mode)).equals("11a")) {
            bandwidth5g1Item.setEnabled(false);
            edited5g1Host.bandwidth = 1;
            bandwidth5g1Item.setRightText((String) bandwidth5g1Spec.getDisplayNameList().get(edited5g1Host.bandwidth));
        }
    }

    public void adjustBandwidth5g4ByChannel() {
        // Same channel "165" rule, applied to the 5g4 bean and rows.
        if(((String)channel5g4Spec.getDisplayNameList().get(edited5g4Host.channel)).equals("165")){
            edited5g4Host.bandwidth = 1;
            bandwidth5g4Item.setRightText((String)bandwidth5g4Spec.getDisplayNameList().get(edited5g4Host.bandwidth));
            bandwidth5g4Item.setEnabled(false);
        }else{
            bandwidth5g4Item.setEnabled(true);
        }
    }


    public void adjustBandwidth5g4ByMode() {
        // Same "11a" lock, applied to the 5g4 bean and rows.
        if(((String)mode5g4Spec.getDisplayNameList().get(edited5g4Host.mode)).equals("11a")){
            bandwidth5g4Item.setEnabled(false);
            edited5g4Host.bandwidth = 1;
            bandwidth5g4Item.setRightText((String)bandwidth5g4Spec.getDisplayNameList().get(edited5g4Host.bandwidth));
        }
    }
}
