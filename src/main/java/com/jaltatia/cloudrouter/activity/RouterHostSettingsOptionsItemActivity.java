/*
 * Builds a single-choice list for one Wi-Fi radio setting (channel, mode or bandwidth) and returns
 * the picked value to the caller. loadParams reads the setting type, the current value and the
 * radio index from the launching Intent, then resolves that radio's three module-spec keys and
 * property entities. initViews relies on those fields to title the screen and fill the RadioGroup.
 * Each button carries its numeric value as a string tag, and the change listener parses that tag
 * and finishes with RESULT_OK through setResultAndFinish.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.slpservicejni.RouterEntity.SlpPropertyEntity;

import java.util.ArrayList;
import java.util.List;

public class RouterHostSettingsOptionsItemActivity extends BaseActivity2 {

    private RadioGroup radioGroup;

    private String settingType;
    /**
     * Value to preselect, read from the extra whose key is the setting type itself. It is -1 when
     * absent, so no button is checked.
     */
    private int currentValue;

    private SlpPropertyEntity channelEntity;
    private SlpPropertyEntity modeEntity;
    private SlpPropertyEntity bandwidthEntity;
    /**
     * Radio index 0 to 3, selecting the 2g, 5g, 5g_1 or 5g_4 keys. It is sent back unchanged in
     * the result.
     */
    private int wifiType;

    /**
     * These keys stay empty when wifiType is not 0 to 3, and the module-spec lookups then use an
     * empty key.
     */
    private String channelKey = "";
    private String modeKey = "";
    private String bandwidthKey = "";

    @Override
    protected void setContentLayout() {
        inflateLayout(R.layout.radio_group);
    }

    @Override
    protected void bindViews(View root) {
        radioGroup = (RadioGroup) findViewById(R.id.rg_cloud_wlan_host_settings_options_item);
    }

    @Override
    protected void initViews() {
        initTitleLeft();
        initTitleRight();
        // settingType must already be set by loadParams. Any value other than the three known
        // types leaves the title unset and the group empty.
        if (settingType.equals("channel")) {
            setTitle(R.string.wlan_settings_options_channel);
            addChannelOptions();
        } else if (settingType.equals("mode")) {
            setTitle(R.string.wlan_settings_options_mode);
            addModeOptions();
        } else if (settingType.equals("bandwidth")) {
            setTitle(R.string.wlan_settings_options_bandwidth);
            addBandwidthOptions();
        }
    }

    @Override
    protected void bindListeners() {
        //设置返回键监听器
        getTitleLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //设置单选按钮监听器
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads back the string tag set when the button was created, so the result is the
                // option's numeric value rather than its position or label.
                int value = Integer.parseInt((String) ((RadioButton) findViewById(group.getCheckedRadioButtonId())).getTag());
                setResultAndFinish(value);
            }
        });
    }

    @Override
    protected void loadParams() {
        settingType = getIntent().getStringExtra("type");
        // The current value is stored under a key equal to the type name, so a caller opening the
        // channel picker puts its value under "channel".
        currentValue = getIntent().getIntExtra(settingType, -1);
        wifiType = getIntent().getIntExtra("wifitype", -1);
        // Only 0 to 3 are mapped; any other wifiType leaves the three keys empty.
        switch (wifiType) {
            case 0:
                modeKey = "wireless2g_mode";
                channelKey = "wireless2g_channel";
                bandwidthKey = "wireless2g_bandwidth";
                break;
            case 1:
                channelKey = "wireless5g_channel";
                modeKey = "wireless5g_mode";
                bandwidthKey = "wireless5g_bandwidth";
                break;
            case 2:
                channelKey = "wireless5g_1_channel";
                modeKey = "wireless5g_1_mode";
                bandwidthKey = "wireless5g_1_bandwidth";
                break;
            case 3:
                channelKey = "wireless5g_4_channel";
                modeKey = "wireless5g_4_mode";
                bandwidthKey = "wireless5g_4_bandwidth";
                break;
        }

        // Each entity's display-name list is indexed later by the integers returned from the
        // module-spec list items.
        channelEntity = ModuleSpecApi.getProperty("function", "module_spec", channelKey).getSlpPropertyEntity();
        modeEntity = ModuleSpecApi.getProperty("function", "module_spec", modeKey).getSlpPropertyEntity();
        bandwidthEntity = ModuleSpecApi.getProperty("function", "module_spec", bandwidthKey).getSlpPropertyEntity();
    }

    private void setResultAndFinish(int result) {
        Intent intent = new Intent();
        // Type and wifitype are echoed back so the caller can tell which setting of which radio
        // the result belongs to.
        intent.putExtra("type", settingType);
        intent.putExtra("result", result);
        intent.putExtra("wifitype", wifiType);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 添加信道选择项
     */
    private void addChannelOptions() {
        // Entries with a non-zero error code are skipped. Each remaining entry's integer serves
        // both as the index into the channel display names and as the value stored in the button
        // tag.
        int size = ModuleSpecApi.getListSize("function", "module_spec", channelKey, 0);

        List<String> strList = null;
        List<Integer> intList = null;

        for (int i = 0; i < size; i++) {
            if (ModuleSpecApi.getListItem("function", "module_spec", channelKey, 0, i).getErrorCode() == 0) {
                int index = ModuleSpecApi.getListItem("function", "module_spec", channelKey, 0, i).getIntValue();

                String str = (String) channelEntity.getDisplayNameList().get(index);

                // Lists are created only on the first valid entry, so a null list below means no
                // entry was usable and no buttons are added.
                if(strList == null) {
                    strList = new ArrayList<>();
                }

                if(intList == null) {
                    intList = new ArrayList<>();
                }

                strList.add(str);
                intList.add(Integer.valueOf(index));
            }
        }

        if (strList != null) {
            for (int i = 0; i < strList.size(); i++) {
                RadioButton button = ViewUtils.createRadioButton(this);
                int value = -1;
                button.setTag("" + intList.get(i));
                try {

                    // An option labelled exactly "auto" is preselected when currentValue is 0,
                    // while its tag still carries its list index. For example, an "auto" label at
                    // index 3 shows as checked for current value 0 and returns 3 when picked.
                    if (strList.get(i).compareTo("auto") != 0) {
                        value = intList.get(i);
                        button.setText(strList.get(i));
                    } else {
                        value = 0;
                        button.setText(strList.get(i));
                        button.setTag("" + intList.get(i));
                    }
                } catch (NumberFormatException e) {
                }

                radioGroup.addView(button, ViewUtils.createItemLayoutParams(context));
                if (currentValue == value) {
                    radioGroup.check(button.getId());
                }
                // A padded divider goes between options, and a full-width divider closes the list
                // after the last one.
                if (i != strList.size() - 1) {
                    radioGroup.addView(LayoutInflater.from(this).inflate(R.layout.setting_divider_line_padding_with_layout, null));
                } else {
                    radioGroup.addView(LayoutInflater.from(this).inflate(R.layout.setting_divider_line_with_layout, null));
                }
            }
        }
    }

    /**
     * 添加模式选择项
     */
    private void addModeOptions() {
        // Same module-spec walk as the channel list, without the auto special case: the index is
        // at once the value, the tag and the position in the mode display names.
        int size = ModuleSpecApi.getListSize("function", "module_spec", modeKey, 0);

        List<String> strList = null;
        List<Integer> intList = null;
        for (int i = 0; i < size; i++) {
            if (ModuleSpecApi.getListItem("function", "module_spec", modeKey, 0, i).getErrorCode() == 0) {
                int index = ModuleSpecApi.getListItem("function", "module_spec", modeKey, 0, i).getIntValue();

                String str = (String) modeEntity.getDisplayNameList().get(index);
                if(strList == null) {
                    strList = new ArrayList<>();
                }

                if(intList == null) {
                    intList = new ArrayList<>();
                }

                strList.add(str);
                intList.add(index);
            }
        }
        if (strList != null) {
            for (int i = 0; i < strList.size(); i++) {
                RadioButton modeAuto = ViewUtils.createRadioButton(this);
                String str = strList.get(i);
                int value = intList.get(i);

                modeAuto.setTag("" + value);
                modeAuto.setText(str);

                radioGroup.addView(modeAuto, ViewUtils.createItemLayoutParams(context));

                if (currentValue == value) {
                    radioGroup.check(modeAuto.getId());
                }
                if (i != strList.size() - 1) {
                    radioGroup.addView(LayoutInflater.from(this).inflate(R.layout.setting_divider_line_padding_with_layout, null));
                } else {
                    radioGroup.addView(LayoutInflater.from(this).inflate(R.layout.setting_divider_line_with_layout, null));
                }
            }
        }
    }

    /**
     * 添加信道带宽选择项
     */
    private void addBandwidthOptions() {

        // The wireless mode arrives as a string extra, separate from the integer current value;
        // without it no options are shown.
        String mode = getIntent().getStringExtra("mode");
        if (mode == null) {
            return;
        }

        List<String> strList = null;
        List<Integer> intList = null;


        // Legacy modes offer only 20M, value 1.
        if (mode.equals("11b") || mode.equals("11g") || mode.equals("11bg")
                || mode.equals("11a")) {
            strList = new ArrayList<String>();
            strList.add(getResources().getString(R.string.wlan_settings_options_bandwidth_20M));

            intList = new ArrayList<>();
            intList.add(1);
        } else if (mode.equals("11n") || mode.equals("11a/n")) {
            strList = new ArrayList<String>();
            strList.add(getResources().getString(R.string.wlan_settings_options_bandwidth_auto));
            strList.add(getResources().getString(R.string.wlan_settings_options_bandwidth_20M));

            intList = new ArrayList<Integer>();
            intList.add(0);
            intList.add(1);
        } else if (mode.equals("11a/n/ac")) {
            strList = new ArrayList<String>();
            strList.add(getResources().getString(R.string.wlan_settings_options_bandwidth_auto));
            strList.add(getResources().getString(R.string.wlan_settings_options_bandwidth_20M));
            strList.add(getResources().getString(R.string.wlan_settings_options_bandwidth_40M));

            intList = new ArrayList<Integer>();
            intList.add(0);
            intList.add(1);
            intList.add(2);
        } else {
            // Any other mode falls back to this radio's module-spec bandwidth list, read the same
            // way as the channel and mode lists.
            int size = ModuleSpecApi.getListSize("function", "module_spec", bandwidthKey, 0);

            for (int i = 0; i < size; i++) {
                if (ModuleSpecApi.getListItem("function", "module_spec", bandwidthKey, 0, i).getErrorCode() == 0) {
                    int index = ModuleSpecApi.getListItem("function", "module_spec", bandwidthKey, 0, i).getIntValue();

                    String str = (String) bandwidthEntity.getDisplayNameList().get(index);

                    if(strList == null) {
                        strList = new ArrayList<>();
                    }

                    if(intList == null) {
                        intList = new ArrayList<>();
                    }

                    strList.add(str);
                    intList.add(index);
                }
            }
        }

        // Buttons are built as in the mode list: the tag and preselection use the value, and the
        // text uses the label.
        if (strList != null) {
            for (int i = 0; i < strList.size(); i++) {
                RadioButton modeAuto = ViewUtils.createRadioButton(this);
                String str = strList.get(i);
                int value = intList.get(i);
                modeAuto.setTag("" + value);
                modeAuto.setText(str);

                radioGroup.addView(modeAuto, ViewUtils.createItemLayoutParams(context));

                if (currentValue == value) {
                    radioGroup.check(modeAuto.getId());
                }
                if (i != strList.size() - 1) {
                    radioGroup.addView(LayoutInflater.from(this).inflate(R.layout.setting_divider_line_padding_with_layout, null));
                } else {
                    radioGroup.addView(LayoutInflater.from(this).inflate(R.layout.setting_divider_line_with_layout, null));
                }
            }
        }
    }
}
