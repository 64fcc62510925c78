/*
 * Builds a single-choice list for one WAN or DHCP option, chosen by the "type" extra: wan_rate,
 * conn_mode, dial_mode or dhcp_server_mode. readArguments must run first. It reads type, the
 * current value stored under the extra named by type, and four property entities whose display
 * name lists turn integer values into labels. initData picks one builder. Each builder asks
 * ModuleSpecApi how many values are supported, keeps those whose lookup returns error code 0, then
 * adds one radio button per value, tagged with the value and followed by a divider. Any other type
 * leaves the group empty with no title set.
 */
package com.jaltatia.cloudrouter.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.slpservicejni.RouterEntity.SlpPropertyEntity;

import java.util.ArrayList;

public class RouterNetSettingsOptionItemActivity extends BaseActivity2 {

    private RadioGroup optionGroup;

    /**
     * Besides choosing the builder, type is also the extra key under which the current selection
     * arrives.
     */
    private String type;
    /**
     * This is a string. Three builders match it against the button's value; the DHCP builder
     * matches it against the label.
     */
    private String selectedValue;

    private SlpPropertyEntity dialModeEntity;
    private SlpPropertyEntity connModeEntity;
    private SlpPropertyEntity wanRateEntity;
    private SlpPropertyEntity dhcpModeEntity;

    /**
     * Collects the supported wan_rate values and their labels into parallel lists, then renders
     * them as buttons.
     */
    private void addWanRateOptions() {
        int total_num = 0;
        ArrayList<String> nameList = new ArrayList<>();
        ArrayList<Integer> valueList = null;

        // Gives the number of supported entries. Each index is then queried on its own.
        total_num = ModuleSpecApi.getElementCount("function", "module_spec", "wan_rate", 0);

        for (int i = 0; i < total_num; i++) {
            // Each index is fetched twice, once for the error code and once for the value. Entries
            // with a nonzero code are skipped, so the lists can be shorter than total_num.
            if (ModuleSpecApi.getProperty("function", "module_spec", "wan_rate", 0, i).getErrorCode() == 0) {
                int value = ModuleSpecApi.getProperty("function", "module_spec", "wan_rate", 0, i).getIntValue();
                // The value serves as an index into the entity's display name list, so it must be
                // within that list's size.
                String name = (String) wanRateEntity.getDisplayNameList().get(value);

                // The value list is created only when the first valid entry appears.
                if (nameList == null) {
                    nameList = new ArrayList<>();
                }
                if (valueList == null) {
                    valueList = new ArrayList<>();
                }
                nameList.add(name);
                valueList.add(value);
            }
        }

        // Index i in nameList and valueList describes the same option. Example: two valid entries
        // give button, padded divider, button, full divider.
        for (int i = 0; i < nameList.size(); i++) {
            RadioButton radioButton = ViewUtils.createRadioButton(this);
            radioButton.setTag(valueList.get(i));
            radioButton.setText(nameList.get(i));
            optionGroup.addView(radioButton, ViewUtils.createItemLayoutParams(context));
            // Preselection compares the value's decimal form with selectedValue; for example,
            // value 2 is checked when selectedValue is "2".
            if (valueList.get(i).toString().equals(selectedValue)) {
                optionGroup.check(radioButton.getId());
            }
            // A padded divider goes between buttons, and a full-width divider goes after the last
            // one.
            if (i != nameList.size() - 1) {
                optionGroup.addView(LayoutInflater.from(this).inflate(R.layout.setting_divider_line_padding_with_layout, null));
            } else {
                optionGroup.addView(LayoutInflater.from(this).inflate(R.layout.setting_divider_line_with_layout, null));
            }
            // Buttons whose label equals one of these three fixed names are still shown but cannot
            // be selected.
            if (nameList.get(i).equals("100M全双工") || nameList.get(i).equals("100M半双工") ||
                    nameList.get(i).equals("1000M全双工")) {
                radioButton.setEnabled(false);
            }
        }
    }

    /**
     * Follows the same steps as addWanRateOptions for pppoe_conn_mode, with no disabled labels.
     */
    private void addConnModeOptions() {
        int total_num = 0;
        ArrayList<String> nameList = new ArrayList<>();
        ArrayList<Integer> valueList = null;

        total_num = ModuleSpecApi.getElementCount("function", "module_spec", "pppoe_conn_mode", 0);

        for (int i = 0; i < total_num; i++) {
            if (ModuleSpecApi.getProperty("function", "module_spec", "pppoe_conn_mode", 0, i).getErrorCode() == 0) {
                int value = ModuleSpecApi.getProperty("function", "module_spec", "pppoe_conn_mode", 0, i).getIntValue();

                String name = (String) connModeEntity.getDisplayNameList().get(value);
                if (nameList == null) {
                    nameList = new ArrayList<>();
                }
                if (valueList == null) {
                    valueList = new ArrayList<>();
                }
                nameList.add(name);
                valueList.add(value);
            }
        }
        for (int i = 0; i < nameList.size(); i++) {
            RadioButton radioButton = ViewUtils.createRadioButton(this);
            radioButton.setTag(valueList.get(i));
            radioButton.setText(nameList.get(i));
            optionGroup.addView(radioButton, ViewUtils.createItemLayoutParams(context));
            if (valueList.get(i).toString().equals(selectedValue)) {
                optionGroup.check(radioButton.getId());
            }
            if (i != nameList.size() - 1) {
                optionGroup.addView(LayoutInflater.from(this).inflate(R.layout.setting_divider_line_padding_with_layout, null));
            } else {
                optionGroup.addView(LayoutInflater.from(this).inflate(R.layout.setting_divider_line_with_layout, null));
            }
        }
    }

    /**
     * Follows the same steps as addWanRateOptions for pppoe_dial_mode, with no disabled labels.
     */
    private void addDialModeOptions() {
        int total_num = 0;
        ArrayList<String> nameList = new ArrayList<>();
        ArrayList<Integer> valueList = null;

        total_num = ModuleSpecApi.getElementCount("function", "module_spec", "pppoe_dial_mode", 0);

        for (int i = 0; i < total_num; i++) {
            if (ModuleSpecApi.getProperty("function", "module_spec", "pppoe_dial_mode", 0, i).getErrorCode() == 0) {
                int value = ModuleSpecApi.getProperty("function", "module_spec", "pppoe_dial_mode", 0, i).getIntValue();

                String name = (String) dialModeEntity.getDisplayNameList().get(value);
                if (nameList == null) {
                    nameList = new ArrayList<>();
                }
                if (valueList == null) {
                    valueList = new ArrayList<>();
                }
                nameList.add(name);
                valueList.add(value);
            }
        }
        for (int i = 0; i < nameList.size(); i++) {
            RadioButton radioButton = ViewUtils.createRadioButton(this);
            radioButton.setTag(valueList.get(i));
            radioButton.setText(nameList.get(i));
            optionGroup.addView(radioButton, ViewUtils.createItemLayoutParams(context));
            if (valueList.get(i).toString().equals(selectedValue)) {
                optionGroup.check(radioButton.getId());
            }
            if (i != nameList.size() - 1) {
                optionGroup.addView(LayoutInflater.from(this).inflate(R.layout.setting_divider_line_padding_with_layout, null));
            } else {
                optionGroup.addView(LayoutInflater.from(this).inflate(R.layout.setting_divider_line_with_layout, null));
            }
        }
    }

    /**
     * Follows the same steps for dhcpserver_mode, except that preselection matches the label
     * instead of the value.
     */
    private void addDhcpModeOptions() {
        int total_num = 0;
        ArrayList<String> nameList = new ArrayList<>();
        ArrayList<Integer> valueList = null;

        total_num = ModuleSpecApi.getElementCount("function", "module_spec", "dhcpserver_mode", 0);

        for (int i = 0; i < total_num; i++) {
            if (ModuleSpecApi.getProperty("function", "module_spec", "dhcpserver_mode", 0, i).getErrorCode() == 0) {
                int value = ModuleSpecApi.getProperty("function", "module_spec", "dhcpserver_mode", 0, i).getIntValue();

                String name = (String) dhcpModeEntity.getDisplayNameList().get(value);
                if (nameList == null) {
                    nameList = new ArrayList<>();
                }
                if (valueList == null) {
                    valueList = new ArrayList<>();
                }
                nameList.add(name);
                valueList.add(value);
            }
        }
        for (int i = 0; i < nameList.size(); i++) {
            RadioButton radioButton = ViewUtils.createRadioButton(this);
            radioButton.setTag(valueList.get(i));
            radioButton.setText(nameList.get(i));
            optionGroup.addView(radioButton, ViewUtils.createItemLayoutParams(context));
            // The label is compared with selectedValue, so the caller must pass the display name
            // here. A null selectedValue makes compareTo throw NullPointerException.
            if (nameList.get(i).compareTo(selectedValue) == 0) {
                optionGroup.check(radioButton.getId());
            }
            if (i != nameList.size() - 1) {
                optionGroup.addView(LayoutInflater.from(this).inflate(R.layout.setting_divider_line_padding_with_layout, null));
            } else {
                optionGroup.addView(LayoutInflater.from(this).inflate(R.layout.setting_divider_line_with_layout, null));
            }
        }
    }

    @Override protected void bindLayout() {
        setContentLayout(R.layout.radio_group);
    }

    @Override protected void bindViews(View root) {
        optionGroup = (RadioGroup) findViewById(R.id.rg_cloud_wlan_host_settings_options_item);
    }

    @Override protected void initData() {
        showLeftButton();
        hideRightButton();
        // Calling compareTo on a null type throws, so the "type" extra is required.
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

            addDhcpModeOptions();
        }
    }

    /**
     * The override is empty and does not call super, so the base class's onAfterInit does not run
     * for this screen.
     */
    @Override protected void onAfterInit() {

    }

    @Override protected void bindListeners() {
        getLeftButton().setOnClickListener(new OptionBackClickListener(this));
        optionGroup.setOnCheckedChangeListener(new OptionCheckedListener(this));
    }

    @Override protected void readArguments() {
        type = getIntent().getStringExtra("type");
        // The current selection is read from the extra whose key is the type string itself, e.g.
        // "wan_rate".
        selectedValue = getIntent().getStringExtra(type);

        // All four entities are loaded whatever the type, although each builder uses only one of
        // them.
        dialModeEntity = ModuleSpecApi.getProperty("function", "module_spec", "pppoe_dial_mode").getSlpPropertyEntity();
        connModeEntity = ModuleSpecApi.getProperty("function", "module_spec", "pppoe_conn_mode").getSlpPropertyEntity();
        wanRateEntity = ModuleSpecApi.getProperty("function", "module_spec", "wan_rate").getSlpPropertyEntity();
        dhcpModeEntity = ModuleSpecApi.getProperty("function", "module_spec", "dhcpserver_mode").getSlpPropertyEntity();
    }

}
