/*
 * Shows one radio list for a wireless option (channel, mode or bandwidth, picked by the "type"
 * extra) and returns the chosen numeric value. onSetupData reads the current value, band type,
 * channel, region code and region list from the intent. It maps the band type to router property
 * keys and fetches their property entities. onSetupViews then fills the list through bindViews,
 * loadModeOptions or initLayout, and those methods rely on the keys, entities and selectedValue
 * set earlier. Each button carries its value as a string tag, and the one equal to selectedValue
 * starts checked. A new check finishes through finishWithResult, but with feature 36 some channels
 * first need confirmation in a WarningDialog.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.bean.RegionBean;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.slpservicejni.RouterEntity.SlpPropertyEntity;

import core.config.cloud.router.ConfigKeys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *  无线设置选项 - 信道、模式、频宽
 *
 */
public class RouterHostSettingsOptionsItemActivity extends TitleBarActivity {

    private RadioGroup optionsRadioGroup;
    /**
     * Only bindViews assigns it, to the pre-checked channel button. The listener ignores a check
     * of this id, and a cancelled channel dialog re-checks it.
     */
    private int selectedButtonId = -1;
    /**
     * Set to "channel", "mode" or "bandwidth" in onSetupViews. It is also the name of the extra
     * that carries the current value, and it is returned as "type".
     */
    private String optionType;
    /**
     * These three keys stay empty unless wifiType is 0 to 3 in onSetupData.
     */
    private String modeKey = "";
    private String channelKey = "";
    private String bandwidthKey = "";
    private SlpPropertyEntity modeEntity;
    private SlpPropertyEntity channelEntity;
    private SlpPropertyEntity bandwidthEntity;
    /**
     * Defaults to -1 when the extra named by optionType is missing, which matches no button.
     */
    private int selectedValue;
    /**
     * onSetupData replaces this list with the "regionList" extra, so it is null when that extra is
     * absent.
     */
    private ArrayList<RegionBean> regionList = new ArrayList<>();

    /**
     * Defaults to -1 when absent; initLayout compares it with 9 to decide whether the auto
     * bandwidth entry appears.
     */
    private int bandChannel;
    private int wifiType;//wifiType 0:2.4G, 1~3:5G
    private int regionCode;

    /**
     * Returns the option type, the picked value and the band type, so the caller can tell which
     * setting changed; -1 is Activity.RESULT_OK.
     */
    private void finishWithResult(int resultValue) {
        Intent intent = new Intent();
        intent.putExtra("type", optionType);
        intent.putExtra("result", resultValue);
        intent.putExtra("wifitype", wifiType);
        setResult(-1, intent);
        finish();
    }

    /**
     * Builds the bandwidth list as two parallel lists, labels and values, and then adds one radio
     * button per pair. Going by the paired string resources, the auto variants use 0, 20M uses 1,
     * 40M uses 2 and 80M uses 3.
     */
    private void initLayout() {
        //channel width
        String mWireless5gMode = getIntent().getStringExtra("mode");
        // Without the "mode" extra, no bandwidth buttons are added at all.
        if (mWireless5gMode != null) {

            List<String> bandwidthList = null;
            List<Integer> higherValueList = null;

            if (mWireless5gMode.equals("11b")
                    || mWireless5gMode.equals("11g")
                    || mWireless5gMode.equals("11bg")
                    || mWireless5gMode.equals("11a")) {
                // 11b 没有频宽选择
                bandwidthList = new ArrayList<>();
                bandwidthList.add(getResources().getString(R.string.wlan_settings_options_bandwidth_20M));

                higherValueList = new ArrayList<>();
                higherValueList.add(1);
            } else if (mWireless5gMode.equals("11bgn")
                    && MainApplication.getRouterComm().isFeatureSupported(27)) {
                bandwidthList = new ArrayList<>();
                higherValueList = new ArrayList<>();
                bandwidthList.add(getResources().getString(R.string.wlan_settings_options_bandwidth_auto));
                bandwidthList.add(getResources().getString(R.string.wlan_settings_options_bandwidth_20M));
                bandwidthList.add(getResources().getString(R.string.wlan_settings_options_bandwidth_40M));
                higherValueList.add(0);
                higherValueList.add(1);
                higherValueList.add(2);
            } else if (mWireless5gMode.equals("11n")
                    || mWireless5gMode.equals("11a/n")
                    || mWireless5gMode.equals("11bgn")
                    || mWireless5gMode.equals("11bgn/ax")){
                bandwidthList = new ArrayList<>();
                higherValueList = new ArrayList<>();
                bandwidthList.add(getResources().getString(R.string.wlan_settings_options_bandwidth_auto_40MHz));
                bandwidthList.add(getResources().getString(R.string.wlan_settings_options_bandwidth_20M));
                higherValueList.add(0);
                higherValueList.add(1);
                if (MainApplication.getRouterComm().isFeatureSupported(27)) {
                    bandwidthList.add(getResources().getString(R.string.wlan_settings_options_bandwidth_40M));
                    higherValueList.add(2);
                }
            } else if (mWireless5gMode.equals("11a/n/ac")
                    || mWireless5gMode.equals("11a/n/ac/ax")) {
                // 11ac
                bandwidthList = new ArrayList<>();
                higherValueList = new ArrayList<>();
                RouterDevice mRouterDevice = MainApplication.deviceManager.getCurrentDevice();
                // The auto entry is left out only when all three hold: 160 MHz support,
                // bandChannel of 9 or more, and feature 57. For example, support5g160M true,
                // feature 57 present and bandChannel 36 gives no auto, while bandChannel 5 keeps
                // it.
                if (!mRouterDevice.routerState.support5g160M || bandChannel < 9 || !routerComm.isFeatureSupported(57)) {
                    // The auto label reads 160 MHz only for wifiType other than 3 with 160 MHz
                    // capability (support flag or extension) and feature 57 or 58. Otherwise it
                    // reads 80 MHz.
                    if (wifiType != 3) {
                        if ((mRouterDevice.routerState.support5g160M || mRouterDevice.routerState.has160MHzExt)
                                && (routerComm.isFeatureSupported(57)
                                || routerComm.isFeatureSupported(58))) {
                            bandwidthList.add(getResources().getString(R.string.wlan_settings_options_bandwidth_auto_160MHz));
                        } else {
                            bandwidthList.add(getResources().getString(R.string.wlan_settings_options_bandwidth_auto_80MHz));
                        }
                    } else {
                        bandwidthList.add(getResources().getString(R.string.wlan_settings_options_bandwidth_auto_80MHz));
                    }
                    higherValueList.add(0);
                }

                bandwidthList.add(getResources().getString(R.string.wlan_settings_options_bandwidth_20M));
                bandwidthList.add(getResources().getString(R.string.wlan_settings_options_bandwidth_40M));
                higherValueList.add(1);
                higherValueList.add(2);
                // 80M (value 3) is offered whenever feature 27 is present. Otherwise it is offered
                // only under the same 160 MHz condition used for the auto label, and never for
                // wifiType 3.
                if (MainApplication.getRouterComm().isFeatureSupported(27)) {
                    bandwidthList.add(getResources().getString(R.string.wlan_settings_options_bandwidth_80M));
                    higherValueList.add(3);
                } else if (wifiType != 3) {
                    // 需要支持160M的情况下才提供80M选项
                    if ((mRouterDevice.routerState.support5g160M || mRouterDevice.routerState.has160MHzExt)
                            && (routerComm.isFeatureSupported(57)
                            || routerComm.isFeatureSupported(58))){
                        bandwidthList.add(getResources().getString(R.string.wlan_settings_options_bandwidth_80M));
                        higherValueList.add(3);
                    }
                }

            } else{
                // 其他情况
                int bandwidthInstNum = routerComm.getSlpNumInstanceForProperty("function",
                        ConfigKeys.moduleSpecName, this.bandwidthKey, 0);
                for (int i = 0; i < bandwidthInstNum; i++) {
                    // Instances that report a nonzero error code are skipped. If none succeeds,
                    // both lists stay null and no buttons are shown.
                    if (routerComm.getSlpIntValueAt("function",
                            ConfigKeys.moduleSpecName, this.bandwidthKey, 0, i).getErrorCode() != 0)
                        continue;
                    int bandwidth = routerComm.getSlpIntValueAt("function",
                            ConfigKeys.moduleSpecName, this.bandwidthKey, 0, i).getIntValue();
                    String bandwidthName = (String) bandwidthEntity.getDisplayNameList().get(bandwidth);
                    if (bandwidthList == null)
                        bandwidthList = new ArrayList<String>();
                    if (higherValueList == null)
                        higherValueList = new ArrayList<Integer>();

                    bandwidthList.add(bandwidthName);
                    higherValueList.add(bandwidth);
                }

            }

            // 按地区获取频宽选项
            if (routerComm.isFeatureSupported(65)) {
                if (regionList != null) {
                    RegionBean tmpRegion = new RegionBean();
                    for (int i = 0; i < regionList.size(); i++) {
                        // The first region whose code equals regionCode wins. If none matches, an
                        // empty new RegionBean is asked for the list.
                        if (regionCode == regionList.get(i).getCode()) {
                            tmpRegion = regionList.get(i);
                            break;
                        }
                    }
                    bandwidthList = tmpRegion.getBandWidthList(wifiType, bandChannel, mWireless5gMode);
                    higherValueList = new ArrayList<>();
                    for (int i = 0; i < bandwidthList.size(); i++)
                        higherValueList.add(i);
                }
            }

            if (bandwidthList != null) {
                for (int i = 0; i < bandwidthList.size(); i++) {
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View dividerLine = null;

                    // Layout for every list in this class: a full-width divider before the first
                    // button, padded dividers between buttons, and a full-width divider after the
                    // last button.
                    if (i == 0) {
                        dividerLine = inflater.inflate(R.layout.setting_divider_line_with_layout, null);
                        optionsRadioGroup.addView(dividerLine);
                    }
                    RadioButton radioBtn = ViewUtils.createRadioButton((Context) this);
                    String bandwidthString = bandwidthList.get(i);
                    int value = higherValueList.get(i);
                    // The value is stored as a string tag, and the listener parses it back with
                    // Integer.parseInt to build the result.
                    radioBtn.setTag("" + value);
                    radioBtn.setText(bandwidthString);

                    optionsRadioGroup.addView(radioBtn, ViewUtils.createItemLayoutParams(context));
                    if (selectedValue == value) {
                        optionsRadioGroup.check(radioBtn.getId());
                    }

                    if (i != (bandwidthList.size() - 1)) {
                        dividerLine = inflater.inflate(R.layout.setting_divider_line_padding_with_layout, null);
                    } else {
                        dividerLine = inflater.inflate(R.layout.setting_divider_line_with_layout, null);
                    }

                    optionsRadioGroup.addView(dividerLine);
                }
            }
        }
    }

    /**
     * Builds the channel list. With feature 65 the labels and values come from the matching region
     * for this wifiType; otherwise they come from the channelKey property instances, labelled
     * through channelEntity.
     */
    private void bindViews() {
        List<String> channelList = null;
        List<Integer> higherValueList = null;
        if (MainApplication.getRouterComm().isFeatureSupported(65)) {
            RegionBean tmpRegion = new RegionBean();
            for (int i = 0; i < regionList.size(); i++) {
                if (regionCode == regionList.get(i).getCode()) {
                    tmpRegion = regionList.get(i);
                    break;
                }
            }
            channelList = tmpRegion.getChannelListByType(wifiType);
            higherValueList = tmpRegion.getChannelListValueByType(wifiType);
        } else {
            int channelInstNum = routerComm.getSlpNumInstanceForProperty("function",
                    ConfigKeys.moduleSpecName, this.channelKey, 0);
            for (int i = 0; i < channelInstNum; i++) {
                // Failed instances are skipped the same way as in initLayout, so channelList can
                // stay null and the loop below then adds nothing.
                if (routerComm.getSlpIntValueAt("function",
                        ConfigKeys.moduleSpecName, this.channelKey, 0, i).getErrorCode() != 0)
                    continue;
                int channelValue = routerComm.getSlpIntValueAt("function",
                        ConfigKeys.moduleSpecName, this.channelKey, 0, i).getIntValue();
                String channelStr = (String) channelEntity.getDisplayNameList().get(channelValue);
                if (channelList == null)
                    channelList = new ArrayList<String>();
                if (higherValueList == null)
                    higherValueList = new ArrayList<Integer>();

                channelList.add(channelStr);
                higherValueList.add(channelValue);
            }
        }

        for (int i = 0; channelList != null && i < channelList.size(); i++) {

            LayoutInflater inflater = LayoutInflater.from(this);
            View dividerLine = null;

            if (i == 0) {
                dividerLine = inflater.inflate(R.layout.setting_divider_line_with_layout, null);
                optionsRadioGroup.addView(dividerLine);
            }

            RadioButton mRadioBtnAuto = ViewUtils.createRadioButton((Context) this);
            mRadioBtnAuto.setTag("" + higherValueList.get(i));
            int tag;
            // compareTo is exact and case-sensitive, so only the label "auto" takes the else
            // branch.
            if (channelList.get(i).compareTo("auto") != 0) {
                mRadioBtnAuto.setText(channelList.get(i));

                tag = -1;
                try {
                    tag = higherValueList.get(i);
                } catch (NumberFormatException ignored) {}
            } else {
                // For "auto" the tag still holds the list value, but the comparison value is
                // forced to 0. So auto starts checked when selectedValue is 0, whatever value the
                // list gives it.
                mRadioBtnAuto.setText(channelList.get(i));
                mRadioBtnAuto.setTag("" + higherValueList.get(i));

                // "auto" uses 0
                tag = 0;
            }

            optionsRadioGroup.addView(mRadioBtnAuto, ViewUtils.createItemLayoutParams(context));

            // Recording the id here lets the listener ignore a re-check of the current channel and
            // lets a cancelled dialog restore it.
            if (selectedValue == tag) {
                optionsRadioGroup.check(mRadioBtnAuto.getId());
                selectedButtonId = mRadioBtnAuto.getId();
            }

            if (i != (channelList.size() - 1)) {
                dividerLine = inflater.inflate(R.layout.setting_divider_line_padding_with_layout, null);
            } else {
                dividerLine = inflater.inflate(R.layout.setting_divider_line_with_layout, null);
            }

            optionsRadioGroup.addView(dividerLine);
        }

    }

    /**
     * Builds the mode list from the modeKey property instances: each value indexes modeEntity's
     * display names, and AppUtil.getWifiModeLabel turns that name into the shown text.
     */
    private void loadModeOptions() {
        List<String> dynamicNames = null;
        List<Integer> dynamicValues = null;

        int modeInstNum = this.routerComm.getSlpNumInstanceForProperty("function",
                ConfigKeys.moduleSpecName, this.modeKey, 0);

        for (int i = 0; i < modeInstNum; i++) {
            if (this.routerComm.getSlpIntValueAt("function",
                    ConfigKeys.moduleSpecName, this.modeKey, 0, i).getErrorCode() != 0)
                continue;
            int mode = this.routerComm.getSlpIntValueAt("function",
                    ConfigKeys.moduleSpecName, this.modeKey, 0, i).getIntValue();
            String modeString = (String) this.modeEntity.getDisplayNameList().get(mode);

            if (dynamicNames == null)
                dynamicNames = new ArrayList<String>();
            if (dynamicValues == null)
                dynamicValues = new ArrayList<Integer>();

            dynamicNames.add(modeString);
            dynamicValues.add(mode);
        }

        if (dynamicNames != null) {
            for (int i = 0; i < dynamicNames.size(); i++) {
                LayoutInflater inflater = LayoutInflater.from(this);
                View dividerLine = null;
                if (i == 0) {
                    dividerLine = inflater.inflate(R.layout.setting_divider_line_with_layout, null);
                    optionsRadioGroup.addView(dividerLine);
                }
                RadioButton radioButton = ViewUtils.createRadioButton((Context) this);
                String modeString = dynamicNames.get(i);
                int value = dynamicValues.get(i);
                radioButton.setTag(value +"");
                radioButton.setText(AppUtil.getWifiModeLabel(modeString));
                optionsRadioGroup.addView(radioButton, ViewUtils.createItemLayoutParams(context));
                if (selectedValue == value)
                    optionsRadioGroup.check(radioButton.getId());

                if (i != (dynamicNames.size() - 1)) {
                    dividerLine = inflater.inflate(R.layout.setting_divider_line_padding_with_layout, null);
                } else {
                    dividerLine = inflater.inflate(R.layout.setting_divider_line_with_layout, null);
                }

                optionsRadioGroup.addView(dividerLine);
            }
        }
    }

    @Override
    protected void onContentViewReady(View view) {
        optionsRadioGroup = (RadioGroup) findViewById(R.id.rg_cloud_wlan_host_settings_options_item);
    }

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.radio_group);
    }

    @Override
    protected void onSetupData() {
        optionType = getIntent().getStringExtra("type");
        // The current value sits in an extra named after the type itself; for example, type
        // "channel" reads the int extra "channel".
        selectedValue = getIntent().getIntExtra(optionType, -1);
        wifiType = getIntent().getIntExtra("wifitype", -1);
        bandChannel = getIntent().getIntExtra("band_channel", -1);
        regionCode = getIntent().getIntExtra("region", -1);
        regionList = (ArrayList<RegionBean>) getIntent().getSerializableExtra("regionList");

        // Band type 0 selects the 2g keys, 1 the 5g keys, 2 the 5g_1 keys and 3 the 5g_4 keys.
        switch (wifiType) {
        case 0:
            channelKey = "wireless2g_channel";
            modeKey = "wireless2g_mode";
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
        default:
            break;
        }

        // 2.4g频段特殊处理，当频宽为20或40m的时候，需要展示不同的信道选项
        if (routerComm.isFeatureSupported(67)) {
            if (wifiType == 0) {
                int bandWidthValue = getIntent().getIntExtra("bandwidth", -1);
                int key20M = routerComm.getSlpNumInstanceForProperty("function",
                        ConfigKeys.moduleSpecName, "wireless2g_channel_20m", 0);
                int key40M = routerComm.getSlpNumInstanceForProperty("function",
                        ConfigKeys.moduleSpecName, "wireless2g_channel_40m", 0);
                int unlockBw = routerComm.getSlpNumInstanceForProperty("function",
                        ConfigKeys.moduleSpecName, "wireless2g_bandwidth", 0);
                // Worked case: bandwidth extra 0 with two bandwidth instances and a non-empty 40M
                // list makes key20MCanChange false and key40MCanChange true, so the 40M channel
                // list is used. The 20M list is tested first when both qualify.
                boolean key20MCanChange = key20M > 0 &&
                        (bandWidthValue == 1 || (bandWidthValue == 0 && unlockBw == 1));
                boolean key40MCanChange = key40M > 0 &&
                        (bandWidthValue == 2 || (bandWidthValue == 0 && unlockBw == 2));
                if (key20MCanChange) {
                    channelKey = "wireless2g_channel_20m";
                } else if (key40MCanChange) {
                    channelKey = "wireless2g_channel_40m";
                }
            }
        }

        // The entities are fetched only after channelKey is final, so the display names match the
        // list that bindViews reads.
        channelEntity = routerComm.getSlpProperty("function",
                ConfigKeys.moduleSpecName, channelKey).getSlpPropertyEntity();
        modeEntity = routerComm.getSlpProperty("function",
                ConfigKeys.moduleSpecName, modeKey).getSlpPropertyEntity();
        bandwidthEntity = routerComm.getSlpProperty("function",
                ConfigKeys.moduleSpecName, bandwidthKey).getSlpPropertyEntity();
    }

    @Override
    protected void onSetupEvents() {
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        optionsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final RadioGroup group, int checkedId) {
                final RadioButton resultBtn = (RadioButton) findViewById(checkedId);
                final int id = checkedId;
                // Clears out null buttons, uncheck events and re-checks of selectedButtonId. That
                // last case also keeps the restore in a cancelled dialog from finishing the
                // screen.
                if (resultBtn != null && resultBtn.isChecked() && checkedId != selectedButtonId) {
                    if (optionType.equals("channel")
                                && MainApplication.getRouterComm().isFeatureSupported(36)) {
                        // The tag is parsed as an index into channelEntity's display names, and
                        // the resulting name is compared as text with the two channel groups
                        // below.
                        String channelString = (String) channelEntity.getDisplayNameList().get(Integer.parseInt(resultBtn.getTag().toString()));
                        String[]  highChannels = {"52","56","60","64"};
                        // Names in the first group show the band2 tip, names in this group show
                        // the band3 tip, and both tips are followed by the shared band2 second
                        // part.
                        String[]  deepChannels = {"100","104","108","112","116","120","124","128","132","136","140","144"};

                        if (Arrays.asList(highChannels).contains(channelString)){
                            WarningDialog wd = new WarningDialog(RouterHostSettingsOptionsItemActivity.this);
                            wd.setButtonMode(2);
                            String contentString = getResources().getString(R.string.wlan_settings_options_channel_band2_tips1) +
                                    getResources().getString(R.string.wlan_settings_options_channel_band2_tips2);
                            wd.setTitleText(contentString);
                            wd.getLeftButton().setText(R.string.common_cancel);
                            wd.getRightButton().setText(R.string.common_ok);
                            final WarningDialog dialog = wd;
                            wd.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // Only the right (OK) button finishes with the picked value.
                                    // Any other click puts the check back on selectedButtonId when
                                    // the new id differs.
                                    if (v.getId() == dialog.getRightButton().getId()) {
                                        finishWithResult(Integer.parseInt(resultBtn.getTag().toString()));
                                    }else {
                                        if (id != selectedButtonId){
                                            group.check(selectedButtonId);
                                        }

                                    }
                                }
                            });

                            wd.show();
                        }else if (Arrays.asList(deepChannels).contains(channelString)){
                            WarningDialog wd = new WarningDialog(RouterHostSettingsOptionsItemActivity.this);
                            wd.setButtonMode(2);
                            String contentString = getResources().getString(R.string.wlan_settings_options_channel_band3_tips1) +
                                    getResources().getString(R.string.wlan_settings_options_channel_band2_tips2);
                            wd.setTitleText(contentString);
                            wd.getLeftButton().setText(R.string.common_cancel);
                            wd.getRightButton().setText(R.string.common_ok);
                            final WarningDialog dialog = wd;
                            wd.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    if (v.getId() == dialog.getRightButton().getId()) {
                                        finishWithResult(Integer.parseInt(resultBtn.getTag().toString()));
                                    }else {
                                        if (id != selectedButtonId){
                                            group.check(selectedButtonId);
                                        }
                                    }
                                }
                            });
                            wd.show();
                        }else {
                            // Channel names in neither group finish at once without a dialog.
                            finishWithResult(Integer.parseInt(resultBtn.getTag().toString()));
                        }
                    }else {
                        // Mode and bandwidth picks, and channel picks without feature 36, finish
                        // at once.
                        finishWithResult(Integer.parseInt(resultBtn.getTag().toString()));
                    }
                }
            }
        });
    }

    @Override
    protected void onSetupViews() {
        showBackButton();
        hideRightButton();

        // Any other type leaves the list empty and sets no title.
        if (optionType.equals("channel")) {
            setTitle(R.string.wlan_settings_options_channel);
            bindViews();
        } else if (optionType.equals("mode")) {
            setTitle(R.string.wlan_settings_options_mode);
            loadModeOptions();
        } else if (optionType.equals("bandwidth")) {
            setTitle(R.string.wlan_settings_options_bandwidth);
            initLayout();
        }
    }

}
