/*
 * Shows a single-choice list for one WAN/PPPoE/DHCP setting and returns the chosen value to the
 * caller. The intent extra "type" chooses the list: "wan_rate", "conn_mode", "dial_mode" or
 * "dhcp_server_mode". Another extra, keyed by that type name, holds the current value. onSetupData
 * reads the router's property metadata. onSetupViews then fills the RadioGroup with one button per
 * allowed value, tagged with its numeric code and labelled by the property's display-name list.
 * Selecting a button ends the activity with RESULT_OK and the tag as the string extra "value".
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.slpservicejni.RouterEntity.SlpPropertyEntity;

import java.util.ArrayList;

import core.config.cloud.router.ConfigKeys;

/**
 * 选项列表选择界面，返回所选的值
 */
public class RouterNetSettingsOptionItemActivity extends TitleBarActivity {
    /**
     * Holds the radio buttons and the divider views placed between them, so its child count is
     * greater than the number of options.
     */
    private RadioGroup optionGroup;

    /**
     * Each property's display-name list is indexed by the option's integer value, so value 2 is
     * labelled with entry 2 of its list.
     */
    private SlpPropertyEntity pppoeDialModeProperty = null;
    private SlpPropertyEntity pppoeConnModeProperty = null;
    private SlpPropertyEntity wanRateProperty = null;
    private SlpPropertyEntity dhcpServerModeProperty = null; //dhcp server 模式
    /**
     * Compared with each option to preselect a button. Most lists compare it with the numeric tag
     * as a string, but the DHCP list compares it with the label.
     */
    private String currentValue;
    private String itemType;
    /**
     * Set only when feature 39 is supported and the type is "wan_rate". It is read only inside the
     * matching branch of loadWanRateOptions.
     */
    private String wanPort;


    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.radio_group);
    }

    @Override
    protected void onContentViewReady(View contentView) {
        optionGroup = (RadioGroup) findViewById(R.id.rg_cloud_wlan_host_settings_options_item);
    }

    @Override
    protected void onSetupData() {
        itemType = getIntent().getStringExtra("type");
        // The extra's key is the type itself, so for type "dial_mode" the current value comes from
        // getStringExtra("dial_mode").
        currentValue = getIntent().getStringExtra(itemType);
        pppoeDialModeProperty = routerComm.getSlpProperty("function", ConfigKeys.moduleSpecName, "pppoe_dial_mode").getSlpPropertyEntity();
        pppoeConnModeProperty = routerComm.getSlpProperty("function", ConfigKeys.moduleSpecName, "pppoe_conn_mode").getSlpPropertyEntity();
        wanRateProperty = routerComm.getSlpProperty("function", ConfigKeys.moduleSpecName, "wan_rate").getSlpPropertyEntity();
        dhcpServerModeProperty = routerComm.getSlpProperty("function", ConfigKeys.moduleSpecName, "dhcpserver_mode").getSlpPropertyEntity();
        if (routerComm.isFeatureSupported(39) &&
                (itemType.compareTo("wan_rate") == 0)) {
            wanPort = getIntent().getStringExtra("wan_port");
        }
    }

    @Override
    protected void onSetupViews() {
        showBackButton();
        hideRightButton();
        // Any other type sets no title and adds no options, which leaves an empty list.
        if (itemType.compareTo("wan_rate") == 0) {
            setTitle(R.string.wan_settings_wan_rate);
            loadWanRateOptions();
        } else if (itemType.compareTo("conn_mode") == 0) {
            setTitle(R.string.wan_settings_pppoe_conn_mode);
            initLayout();
        } else if (itemType.compareTo("dial_mode") == 0) {
            setTitle(R.string.wan_settings_pppoe_dial_special);
            loadDialModeOptions();
        } else if (itemType.compareTo("dhcp_server_mode") == 0) {
            setTitle(R.string.dhcp_setting_mode);
            bindViews();
        }
    }

    /**
     * Builds the PPPoE connection-mode options. Instance values come from the "pppoe_conn_mode"
     * allowed-value list, and labels come from that property's display names.
     */
    private void initLayout(){
        int count = routerComm.getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, "pppoe_conn_mode", 0);
        ArrayList<String> connItems = null;
        ArrayList<Integer> connValues = null;

        for (int i = 0 ; i < count ; i++) {
            // An instance is skipped when its read reports a nonzero error code. The value is
            // fetched a second time to get the integer itself.
            if (routerComm.getSlpIntValueAt("function", ConfigKeys.moduleSpecName, "pppoe_conn_mode", 0, i).getErrorCode() == 0) {
                int deviceType = routerComm.getSlpIntValueAt("function", ConfigKeys.moduleSpecName, "pppoe_conn_mode", 0, i).getIntValue();
                String deviceTypeString = pppoeConnModeProperty.getDisplayNameList().get(deviceType);
                // The lists are created lazily, so they stay null when no instance reads
                // successfully. The render loop's null guard then adds nothing.
                if (connItems == null) {
                    connItems = new ArrayList<>();
                }
                if (connValues == null) {
                    connValues = new ArrayList<>();
                }
                connItems.add(deviceTypeString);
                connValues.add(deviceType);
            }
        }
        for (int i = 0 ; connItems != null && i < connItems.size() ; i++) {
            // The layout is a full-width divider first, padded dividers between buttons, and a
            // full-width divider last. Three options give: full, A, padded, B, padded, C, full.
            if (i == 0) {
                optionGroup.addView(LayoutInflater.from(this).inflate(R.layout.setting_divider_line_with_layout, null));
            }
            RadioButton radioButton = ViewUtils.createRadioButton(this);
            radioButton.setTag(connValues.get(i));
            radioButton.setText(connItems.get(i));
            optionGroup.addView(radioButton, ViewUtils.createItemLayoutParams(context));
            // Preselects the button whose numeric tag, turned into a string, equals the current
            // value. For example, tag 1 matches currentValue "1".
            if (connValues.get(i).toString().equals(currentValue)) {
                optionGroup.check(radioButton.getId());
            }
            if (i != connItems.size() - 1) {
                optionGroup.addView(LayoutInflater.from(this).inflate(R.layout.setting_divider_line_padding_with_layout, null));
            } else {
                optionGroup.addView(LayoutInflater.from(this).inflate(R.layout.setting_divider_line_with_layout, null));
            }
        }
    }

    /**
     * Builds the DHCP server mode options from the "dhcpserver_mode" allowed values and the
     * matching property's display names, using the same divider layout as the other lists.
     */
    private void bindViews(){
        int count = routerComm.getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, "dhcpserver_mode", 0);
        ArrayList<String> devTypes = null;
        ArrayList<Integer> devTypeValues = null;

        for (int i = 0 ; i < count ; i++) {
            if (routerComm.getSlpIntValueAt("function", ConfigKeys.moduleSpecName, "dhcpserver_mode", 0, i).getErrorCode() == 0) {
                int deviceType = routerComm.getSlpIntValueAt("function", ConfigKeys.moduleSpecName, "dhcpserver_mode", 0, i).getIntValue();
                String deviceTypeString = dhcpServerModeProperty.getDisplayNameList().get(deviceType);
                if (devTypes == null) {
                    devTypes = new ArrayList<>();
                }
                if (devTypeValues == null) {
                    devTypeValues = new ArrayList<>();
                }
                devTypes.add(deviceTypeString);
                devTypeValues.add(deviceType);
            }
        }

        for (int i = 0 ; devTypes != null && i < devTypes.size() ; i++) {
            if (i == 0) {
                optionGroup.addView(LayoutInflater.from(this).inflate(R.layout.setting_divider_line_with_layout, null));
            }
            RadioButton radioButton = ViewUtils.createRadioButton(this);
            radioButton.setTag(devTypeValues.get(i));
            radioButton.setText(devTypes.get(i));
            optionGroup.addView(radioButton, ViewUtils.createItemLayoutParams(context));
            // Here preselection compares the label text with currentValue, not the numeric tag, so
            // the caller's extra must hold the label for a button to start checked.
            if (devTypes.get(i).compareTo(currentValue) == 0) {
                optionGroup.check(radioButton.getId());
            }
            if (i != devTypes.size() - 1) {
                optionGroup.addView(LayoutInflater.from(this).inflate(R.layout.setting_divider_line_padding_with_layout, null));
            } else {
                optionGroup.addView(LayoutInflater.from(this).inflate(R.layout.setting_divider_line_with_layout, null));
            }

        }
    }

    /**
     * Builds the PPPoE dial-mode options from "pppoe_dial_mode", following the same skip-on-error,
     * label-by-index and render steps.
     */
    private void loadDialModeOptions() {
        ArrayList<String> wanRateOptions = null;
        ArrayList<Integer> wanRateValues = null;
        int count = routerComm.getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, "pppoe_dial_mode", 0);
        for (int i = 0 ; i < count ; i++) {
            if (routerComm.getSlpIntValueAt("function", ConfigKeys.moduleSpecName, "pppoe_dial_mode", 0, i).getErrorCode() == 0) {
                int wanRate = routerComm.getSlpIntValueAt("function", ConfigKeys.moduleSpecName, "pppoe_dial_mode", 0, i).getIntValue();
                String wanRateString = pppoeDialModeProperty.getDisplayNameList().get(wanRate);
                if (wanRateOptions == null) {
                    wanRateOptions = new ArrayList<>();
                }
                if (wanRateValues == null) {
                    wanRateValues = new ArrayList<>();
                }
                wanRateOptions.add(wanRateString);
                wanRateValues.add(wanRate);
            }
        }

        for (int i = 0 ; wanRateOptions != null && i < wanRateOptions.size() ; i++) {
            if (i == 0) {
                optionGroup.addView(LayoutInflater.from(this).inflate(R.layout.setting_divider_line_with_layout, null));
            }
            RadioButton radioButton = ViewUtils.createRadioButton(this);
            radioButton.setTag(wanRateValues.get(i));
            radioButton.setText(wanRateOptions.get(i));
            optionGroup.addView(radioButton, ViewUtils.createItemLayoutParams(context));
            if (wanRateValues.get(i).toString().equals(currentValue)) {
                optionGroup.check(radioButton.getId());
            }
            if (i != wanRateOptions.size() - 1) {
                optionGroup.addView(LayoutInflater.from(this).inflate(R.layout.setting_divider_line_padding_with_layout, null));
            } else {
                optionGroup.addView(LayoutInflater.from(this).inflate(R.layout.setting_divider_line_with_layout, null));
            }
        }
    }

    /**
     * The position of each label in this array is the numeric rate code returned for it. For
     * example, "100M全双工" is at index 3, so it returns 3.
     */
    private String[] WAN_RATE_ARR = new String[] {"自动协商", "10M全双工", "10M半双工", "100M全双工", "100M半双工", "1000M全双工", "1000M半双工"};

    /**
     * Uses an exact, case-sensitive match and returns the first matching index, or -1 when no
     * entry matches.
     */
    private int findIndex(String[] arr, String name) {
        for (int i = 0; i < arr.length; i++) {
            if (arr[i].equals(name)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * With feature 39, options come from a per-port description string. Otherwise they come from
     * the "wan_rate" allowed-value list.
     */
    private void loadWanRateOptions() {
        ArrayList<String> wanRateOptions = null;
        ArrayList<Integer> wanRateValues = null;
        if (routerComm.isFeatureSupported(39)) {
            // Feature 37 decides whether ports are matched through the index list or the plain
            // port list. Either way, position i in that list maps to position i in
            // "wan_port_rate_desc_list".
            final String key = routerComm.isFeatureSupported(37) ? "wan_port_index_list" : "wan_port_list";
            int wanPortCount = routerComm.getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, key, 0);
            String wanRateDesc = "";
            for (int i = 0; i < wanPortCount; i++) {
                String wanPort = routerComm.getSlpStringValueAt("function", ConfigKeys.moduleSpecName, key, 0, i).getStringValue();
                // Takes the description of the first port equal to the one passed in. If none
                // matches, wanRateDesc stays "", and splitting it gives one empty label with value
                // 0.
                if (this.wanPort.equals(wanPort)) {
                    wanRateDesc = routerComm.getSlpStringValueAt("function", ConfigKeys.moduleSpecName, "wan_port_rate_desc_list", 0, i).getStringValue();
                    break;
                }
            }

            // Labels are separated by "_". The first label is always given value 0, and the rest
            // are looked up in WAN_RATE_ARR. For example, "X_10M全双工_100M全双工" gives values 0, 1 and
            // 3. An unknown label gets -1.
            String[] arr = wanRateDesc.split("_");
            wanRateOptions = new ArrayList<>();
            wanRateValues = new ArrayList<>();
            for (int i = 0; i < arr.length; i++) {
                wanRateOptions.add(arr[i]);

                if (i == 0) {
                    wanRateValues.add(0);
                } else {
                    wanRateValues.add(findIndex(WAN_RATE_ARR, arr[i]));
                }
            }

        } else {
            int count = routerComm.getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, "wan_rate", 0);

            for (int i = 0; i < count; i++) {
                if (routerComm.getSlpIntValueAt("function", ConfigKeys.moduleSpecName, "wan_rate", 0, i).getErrorCode() == 0) {
                    int wanRate = routerComm.getSlpIntValueAt("function", ConfigKeys.moduleSpecName, "wan_rate", 0, i).getIntValue();
                    String wanRateString;
                    // With value 0, the label depends on the Ethernet bandwidth AppUtil reports:
                    // 100 and 1000 each have their own string resource. Any other bandwidth, or
                    // any nonzero value, uses the display-name list.
                    if (wanRate == 0 && AppUtil.getEthBandwidth() == 100) { //eth口协商遇100M
                        wanRateString = getResources().getString(R.string.wan_settings_wan_rate_eth_bandwidth_100);
                    } else if (wanRate == 0 && AppUtil.getEthBandwidth() == 1000) { //eth口协商遇1000M
                        wanRateString = getResources().getString(R.string.wan_settings_wan_rate_eth_bandwidth_1000);
                    } else {
                        wanRateString = wanRateProperty.getDisplayNameList().get(wanRate);
                    }
                    if (wanRateOptions == null) {
                        wanRateOptions = new ArrayList<>();
                    }
                    if (wanRateValues == null) {
                        wanRateValues = new ArrayList<>();
                    }
                    wanRateOptions.add(wanRateString);
                    wanRateValues.add(wanRate);
                }
            }
        }

        // Same rendering and preselection by numeric tag as the connection-mode and dial-mode
        // lists.
        for (int i = 0 ; wanRateOptions != null && i < wanRateOptions.size() ; i++) {
            if (i == 0) {
                optionGroup.addView(LayoutInflater.from(this).inflate(R.layout.setting_divider_line_with_layout, null));
            }
            RadioButton radioButton = ViewUtils.createRadioButton(this);
            radioButton.setTag(wanRateValues.get(i));
            radioButton.setText(wanRateOptions.get(i));
            optionGroup.addView(radioButton, ViewUtils.createItemLayoutParams(context));
            if (wanRateValues.get(i).toString().equals(currentValue)) {
                optionGroup.check(radioButton.getId());
            }
            if (i != wanRateOptions.size() - 1) {
                optionGroup.addView(LayoutInflater.from(this).inflate(R.layout.setting_divider_line_padding_with_layout, null));
            } else {
                optionGroup.addView(LayoutInflater.from(this).inflate(R.layout.setting_divider_line_with_layout, null));
            }
        }
    }

    @Override
    protected void onSetupEvents() {
        // Leaves through onBackPressed without calling setResult in this class.
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Any change of the checked button ends the screen at once. This includes a change made in
        // code, as long as it happens after this listener is attached. A button tagged 3 returns
        // "value" = "3".
        optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked id belongs to a button added to this activity's group, so
                // findViewById on the activity finds it.
                RadioButton radioButton = (RadioButton) findViewById(checkedId);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("value", radioButton.getTag().toString());
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

    }

    @Override
    protected void onSetupFinished() {

    }
}
