/*
 * Shows a single-choice list for one WAN setting, chosen by the "type" extra: WAN rate, PPPoE
 * connection mode, PPPoE dial mode or DHCP server mode. onSetupData reads the type and the current
 * value, which sits under an extra whose key is the type itself. onSetupViews then sets the title
 * and fills the radio group from the matching list in the module spec. Each option's tag holds its
 * raw value and its text a label, and the option equal to the current value starts checked.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.CommonUtils;

import java.util.ArrayList;

public class CloudWanSettingsOptionsItem extends BaseActivity2 {

    /**
     * Holds the radio buttons and, between them, the inflated divider views.
     */
    private RadioGroup radioGroup;
    /**
     * type picks which list is built; selectedValue is the value to pre-check and is compared
     * against every option in that list.
     */
    private String type, selectedValue;

    /**
     * Builds one radio button per rate in the module spec, labelled through
     * CloudWanSettings.speedModeLabels. For three rates the group gets button, padded divider,
     * button, padded divider, button, full divider, which is six children. An empty list adds
     * nothing and checks nothing.
     */
    private void addWanRateOptions() {
        ArrayList<String> rates = MainApplication.getModuleSpec().wan_rate;

        for (int i = 0; i < rates.size(); i++) {
            RadioButton rb = ViewUtils.createRadioButton(this);
            rb.setTag(rates.get(i));
            rb.setText(CloudWanSettings.speedModeLabels.get(rates.get(i)));

            // The button is added to the group before check is called, because RadioGroup.check
            // finds the button by its id among the group's children.
            radioGroup.addView(rb,ViewUtils.createItemLayoutParams(context));

            // compareTo returning 0 means the strings are equal; if no rate matches, no button
            // starts checked.
            if(rates.get(i).compareTo(selectedValue) == 0){
                radioGroup.check(rb.getId());
            }


            // Padded dividers go between items, and the last item gets the full-width divider that
            // closes the list.
            if(i!=rates.size()-1) {
                View v = LayoutInflater.from(this).inflate(R.layout.setting_divider_line_padding_with_layout, null);
                radioGroup.addView(v);
            }else {
                View v = LayoutInflater.from(this).inflate(R.layout.setting_divider_line_with_layout, null);
                radioGroup.addView(v);
            }
        }
    }

    /**
     * Same structure as the rate list, but each label is the string resource named
     * "wan_settings_pppoe_conn_" plus the mode, looked up by name through CommonUtils.
     */
    private void addConnModeOptions() {
        ArrayList<String> conn_modes = MainApplication.getModuleSpec().pppoe_conn_mode;

        for (int i = 0; i < conn_modes.size(); i++) {
            RadioButton rb = ViewUtils.createRadioButton(this);
            rb.setTag(conn_modes.get(i));
            rb.setText(CommonUtils.getStringByName("wan_settings_pppoe_conn_"+conn_modes.get(i)));


            radioGroup.addView(rb,ViewUtils.createItemLayoutParams(context));
            if(conn_modes.get(i).compareTo(selectedValue) == 0){
                radioGroup.check(rb.getId());
            }

            if(i!=conn_modes.size()-1) {
                View v = LayoutInflater.from(this).inflate(R.layout.setting_divider_line_padding_with_layout, null);
                radioGroup.addView(v);
            }else {
                View v = LayoutInflater.from(this).inflate(R.layout.setting_divider_line_with_layout, null);
                radioGroup.addView(v);
            }
        }
    }

    /**
     * Labels come from CloudWanSettingsPppoeOptions.getDialModeLabel, so this list shows the same
     * text as the dial mode row on the PPPoE screen, including the suffix handling for "special"
     * modes.
     */
    private void addDialModeOptions() {
        ArrayList<String> dial_modes = MainApplication.getModuleSpec().pppoe_dial_mode;

        for (int i = 0; i < dial_modes.size(); i++) {
            RadioButton rb = ViewUtils.createRadioButton(this);
            String mode = dial_modes.get(i);
            rb.setTag(mode);
            rb.setText(CloudWanSettingsPppoeOptions.getDialModeLabel(mode));


            radioGroup.addView(rb,ViewUtils.createItemLayoutParams(context));

            if(mode.compareTo(selectedValue) == 0){
                radioGroup.check(rb.getId());
            }
            if(i!=dial_modes.size()-1) {
                View v = LayoutInflater.from(this).inflate(R.layout.setting_divider_line_padding_with_layout, null);
                radioGroup.addView(v);
            }else {
                View v = LayoutInflater.from(this).inflate(R.layout.setting_divider_line_with_layout, null);
                radioGroup.addView(v);
            }
        }
    }

    /**
     * Same structure again, with labels taken from the string resources named "dhcp_setting_mode_"
     * plus the mode.
     */
    private void addDhcpServerModeOptions(){
        ArrayList<String> modes = MainApplication.getModuleSpec().dhcpserver_mode;

        for (int i = 0; i < modes.size(); i++) {
            RadioButton rb = ViewUtils.createRadioButton(this);
            rb.setTag(modes.get(i));
            rb.setText(CommonUtils.getStringByName("dhcp_setting_mode_"+modes.get(i)));


            radioGroup.addView(rb,ViewUtils.createItemLayoutParams(context));
            if(modes.get(i).compareTo(selectedValue) == 0){
                radioGroup.check(rb.getId());
            }

            if(i!=modes.size()-1) {
                View v = LayoutInflater.from(this).inflate(R.layout.setting_divider_line_padding_with_layout, null);
                radioGroup.addView(v);
            }else {
                View v = LayoutInflater.from(this).inflate(R.layout.setting_divider_line_with_layout, null);
                radioGroup.addView(v);
            }
        }

    }

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.radio_group);
    }

    @Override
    protected void onContentViewReady(View layout) {
        radioGroup = (RadioGroup) findViewById(R.id.rg_cloud_wlan_host_settings_options_item);
    }

    @Override
    protected void onSetupFinished() {

    }


    @Override
    protected void onSetupViews() {
        showBackButton();
        hideRightButton();

        // A type that matches none of the four names leaves the title unchanged and the group
        // empty.
        if (type.compareTo("wan_rate") == 0) {
            setTitle(R.string.wan_settings_wan_rate);
            addWanRateOptions();
        } else if (type.compareTo("conn_mode") == 0) {
            setTitle(R.string.wan_settings_pppoe_conn_mode);
            addConnModeOptions();
        } else if (type.compareTo("dial_mode") == 0) {
            setTitle(R.string.wan_settings_pppoe_dial_special);
            addDialModeOptions();
        } else if (type.compareTo("dhcp_server_mode") == 0) {
            setTitle(R.string.dhcp_setting_mode);
            addDhcpServerModeOptions();
        }
    }

    @Override
    protected void onSetupData() {
        Intent intent = getIntent();
        // Must be set before onSetupViews runs, since the branch below compares it.
        type = intent.getStringExtra("type");
        // the currently selected value is passed under the key named by the type
        selectedValue = intent.getStringExtra(type);
    }

    @Override
    protected void onSetupEvents() {
        getBackButton().setOnClickListener(new OptionsItemBackClickListener(this));
        // No list is filled in onSetupEvents. Picking an option is handled by the checked-change
        // listener.
        radioGroup.setOnCheckedChangeListener(new OptionsItemCheckedChangeListener(this));
    }


}
