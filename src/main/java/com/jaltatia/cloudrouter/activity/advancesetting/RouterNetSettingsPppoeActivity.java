/*
 * Edits the PPPoE options (MTU, server, access name, dial mode, connection mode and WAN rate) of
 * one of two WAN entries held in a protocol bean passed in the intent. onSetupData reads the
 * intent extras and the SLP property metadata. When feature 39 is supported it also builds a map
 * from port to rate label. onSetupViews fills the form from pppoe/wan or pppoe2/wan2 as chosen by
 * wanIndex. Picker rows open an option activity, and onActivityResult writes the picked index into
 * the row's tag and label, so pending choices live in the tags, not in the bean. Save runs through
 * SaveClickListener and the background tasks, and leaving returns the protocol bean, which changes
 * only after a successful save.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.activity.initsetting.PortMap;
import com.jaltatia.cloudrouter.bean.RouterProtocolBean;
import com.jaltatia.cloudrouter.bean.RouterProtocolPppoeBean;
import com.jaltatia.cloudrouter.bean.RouterProtocolWanBean;
import com.jaltatia.cloudrouter.device.RouterCapabilities;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.validator.TPVerifyCode13Validator;
import com.jaltatia.cloudrouter.validator.TPVerifyCode14Validator;
import com.jaltatia.cloudrouter.validator.TPVerifyCode15Validator;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.Validator;
import com.jaltatia.cloudrouter.widget.TPCommonEditText;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;
import core.config.cloud.router.ConfigKeys;
import com.jaltatia.slpservicejni.RouterEntity.SlpPropertyEntity;

public class RouterNetSettingsPppoeActivity extends TitleBarActivity {

    /**
     * These fields are package-private because SaveClickListener, SaveTask and ShowResultTask read
     * the rows' tags and the fields' text directly.
     */
    DoubleTextImageViewItem dialModeItem;
    DoubleTextImageViewItem connModeItem;
    DoubleTextImageViewItem wanRateItem;
    TPCommonEditTextCombine mtuEdit;
    TPCommonEditTextCombine serverEdit;
    TPCommonEditTextCombine accessEdit;

    /**
     * Holds both WAN entries. ShowResultTask writes the saved values into it, and onBackPressed
     * hands it back as the result.
     */
    RouterProtocolBean protocol;
    /**
     * Zero selects pppoe/wan and any other value selects pppoe2/wan2. SaveTask sends wanIndex == 1
     * as the second-WAN flag.
     */
    int wanIndex;
    /**
     * A value of 1 shows a fixed bandwidth label on the rate row. Without multi-WAN it also
     * disables the row. It is -1 when the extra is absent.
     */
    private int wanPortDetectEnable;
    /**
     * Under multi-WAN, the rate row is disabled when this value equals wanIndex. The default of -1
     * never matches index 0 or 1.
     */
    private int wanSfpType;
    private boolean isDoubleWanOpen;

    private boolean wanPortSettingsEnabled;
    /**
     * Key into wanRateMap. It is either the fix_wan_port extra turned into a string or the
     * wan_port of the selected WAN entry.
     */
    private String wanPort;

    /**
     * Maps a port key to the rate label shown when wan_rate is 0.
     */
    private PortMap wanRateMap;

    /**
     * Each property supplies a display-name list that is indexed directly by the stored integer
     * value.
     */
    private SlpPropertyEntity dialModeProperty;
    private SlpPropertyEntity connModeProperty;
    private SlpPropertyEntity wanRateProperty;

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_cloud_wan_settings_pppoe_options);
    }

    @Override
    protected void onSetupData() {
        protocol = (RouterProtocolBean) getIntent().getSerializableExtra("protocol");
        wanIndex = getIntent().getIntExtra("wanIndex", 0);
        wanSfpType = getIntent().getIntExtra("wanSFPType", -1);
        isDoubleWanOpen = getIntent().getBooleanExtra("isDoubleWanOpen", false);
        wanPortDetectEnable = getIntent().getIntExtra("wan_port_detect_enable", -1);
        dialModeProperty = MainApplication.getRouterComm().getSlpProperty("protocol", "pppoe", "dial_mode").getSlpPropertyEntity();
        connModeProperty = MainApplication.getRouterComm().getSlpProperty("protocol", "pppoe", "conn_mode").getSlpPropertyEntity();
        wanRateProperty = MainApplication.getRouterComm().getSlpProperty("protocol", "wan", "wan_rate").getSlpPropertyEntity();

        // Feature 39 gates the port-rate map. Feature 37 decides whether ports come from the
        // fixed-port extra with the index list, or from the bean with the port list.
        wanPortSettingsEnabled = MainApplication.getRouterComm().isFeatureSupported(39);
        if (wanPortSettingsEnabled) {
            String arrayName;
            if (MainApplication.getRouterComm().isFeatureSupported(37)) {
                // The concatenation turns the int extra into the string key form the map uses. A
                // missing extra gives "-1".
                wanPort = "" + getIntent().getIntExtra("fix_wan_port", -1);
                arrayName = "wan_port_index_list";
            } else {
                wanPort = ((wanIndex == 0 ? protocol.wan : protocol.wan2).wan_port);
                arrayName = "wan_port_list";
            }
            wanRateMap = new PortMap();
            // Number of entries in the chosen port array. The description list is read at the same
            // index i, so the two arrays are treated as parallel.
            int rates = MainApplication.getRouterComm().getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName,
                    arrayName, 0);
            for (int i = 0; i < rates; i++) {
                String displayName = MainApplication.getRouterComm().getSlpStringValueAt("function", ConfigKeys.moduleSpecName,
                        "wan_port_rate_desc_list", 0, i)
                        .getStringValue();
                String port = MainApplication.getRouterComm().getSlpStringValueAt("function", ConfigKeys.moduleSpecName,
                        arrayName, 0, i)
                        .getStringValue();
                // Only the text before the first underscore is kept: a description "A_B" stores
                // "A", and one with no underscore is stored whole. A repeated port key overwrites
                // the earlier entry.
                wanRateMap.getPorts().put(port, displayName.split("_")[0]);
            }
        }
    }

    @Override
    protected void onContentViewReady(View view) {
        dialModeItem = findViewById(R.id.dtiv_cloud_wan_settings_pppoe_dial_mode);
        connModeItem = findViewById(R.id.dtiv_cloud_wan_settings_pppoe_conn_mode);
        wanRateItem = findViewById(R.id.dtiv_cloud_wan_settings_pppoe_wan_rate);
        mtuEdit = findViewById(R.id.et_cloud_wan_settings_pppoe_mtu);
        serverEdit = findViewById(R.id.et_cloud_wan_settings_pppoe_server);
        accessEdit = findViewById(R.id.et_cloud_wan_settings_pppoe_server_name);
    }

    @Override
    protected void onSetupViews() {
        setTitle(R.string.wan_settings_options);

        showBackButton();

        // Both entries are chosen by the same wanIndex test, so the PPPoE and WAN values always
        // come from the same WAN.
        RouterProtocolPppoeBean itemPppoeEntity = wanIndex == 0 ? protocol.pppoe : protocol.pppoe2;
        RouterProtocolWanBean itemWanEntity = wanIndex == 0 ? protocol.wan : protocol.wan2;

        getRightButton().setText(R.string.title_bar_save);
        getRightButton().setEnabled(true);

        // Sets titles, length limits, input types, styling, validation states and listeners on the
        // three text fields before their text is filled in below.
        setupEditTexts(mtuEdit, serverEdit, accessEdit);

        // The stored mode value is used directly as a position in the display-name list.
        dialModeItem.setRightText((String) dialModeProperty.getDisplayNameList().get(itemPppoeEntity.dial_mode));
        // The tag keeps the Integer value. SaveClickListener later reads it back through toString
        // and parseInt, and onActivityResult replaces it after a pick.
        dialModeItem.setTag(itemPppoeEntity.dial_mode);

        connModeItem.setRightText((String) connModeProperty.getDisplayNameList().get(itemPppoeEntity.conn_mode));
        connModeItem.setTag(itemPppoeEntity.conn_mode);

        // With multi-WAN support the rate also depends on which WAN port is edited
        RouterDevice deviceModuleSpecList = MainApplication.deviceManager.getCurrentDevice();
        RouterCapabilities routerState;
        // With mwan, the rate row is editable only if this WAN is not the SFP one and either
        // double WAN is on or port detection is off. For example, wanIndex 1 with wanSfpType 1
        // disables it regardless of the other flags.
        if (deviceModuleSpecList != null
                && (routerState = deviceModuleSpecList.routerState).componentsLoaded
                && routerState.components.size() > 0
                && deviceModuleSpecList.routerState.components.contains("mwan")) {
            this.wanRateItem.setEnabled(this.wanIndex != this.wanSfpType && (this.isDoubleWanOpen || this.wanPortDetectEnable != 1));
        } else {
            // Without mwan, only port detection decides: a value of 1 disables the row.
            this.wanRateItem.setEnabled(this.wanPortDetectEnable != 1);
        }
        // The label is chosen in this order: detection on gives the bandwidth label; otherwise a
        // rate of 0 uses the port map when feature 39 is on, then the 100 or 1000 bandwidth label;
        // any other case uses the display list. For example, rate 0, no feature 39 and bandwidth
        // 1000 gives the 1000 label.
        if (wanPortDetectEnable == 1) {
            this.wanRateItem.setRightText(getResources().getString(R.string.wan_settings_wan_rate_eth_bandwidth));
        } else {
            if (wanPortSettingsEnabled && itemWanEntity.wan_rate == 0) {
                this.wanRateItem.setRightText((String) wanRateMap.getPorts().get(wanPort));
            } else if (itemWanEntity.wan_rate == 0 && AppUtil.getEthBandwidth() == 100) {
                this.wanRateItem.setRightText(getResources().getString(R.string.wan_settings_wan_rate_eth_bandwidth_100));
            } else if (itemWanEntity.wan_rate == 0 && AppUtil.getEthBandwidth() == 1000) {
                this.wanRateItem.setRightText(getResources().getString(R.string.wan_settings_wan_rate_eth_bandwidth_1000));
            } else {
                this.wanRateItem.setRightText((String) wanRateProperty.getDisplayNameList().get(itemWanEntity.wan_rate));
            }
        }
        // The tag holds the raw rate even when the detection label is shown, and SaveTask sends
        // this tag value.
        this.wanRateItem.setTag(itemWanEntity.wan_rate);

        // The concatenation converts the int MTU to text for the field.
        mtuEdit.setText("" + itemPppoeEntity.mtu);
        serverEdit.setText(itemPppoeEntity.server);
        accessEdit.setText(itemPppoeEntity.access);

        // Under cloud login the whole form is read-only and Save stays disabled.
        if (MainApplication.isCloudLogin()) {
            getRightButton().setEnabled(false);
            ViewUtils.setEnabledRecursive(getContentLayout(), false);
        }
        // The current device is fetched again here; the visibility rules below read its version
        // and type.
        RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
        // Outside cloud login, device versions 18 and 19 hide access, dial mode and connection mode. Save
        // still sends their values from the fields and tags.
        if (MainApplication.isCloudLogin()
                || device.deviceVersion != 18
                && device.deviceVersion != 19) {
            // nothing
        } else {
            accessEdit.setVisibility(View.GONE);
            dialModeItem.setVisibility(View.GONE);
            connModeItem.setVisibility(View.GONE);
        }

        // Under cloud login, the SMB router types hide the same three fields that versions 18 and
        // 19 hide outside cloud login.
        if (MainApplication.isCloudLogin()
                && (device.deviceType.equals("SMBWIRELESSROUTER") || device.deviceType.equals("SMBROUTER"))) {
            accessEdit.setVisibility(View.GONE);
            dialModeItem.setVisibility(View.GONE);
            connModeItem.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSetupEvents() {
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Saving is delegated to SaveClickListener, which reads this activity's fields and row
        // tags.
        getRightButton().setOnClickListener(new SaveClickListener(this));
        wanRateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request codes 0, 1 and 2 match the dial-mode, connection-mode and rate cases in
                // onActivityResult.
                Intent intent = new Intent(context, RouterNetSettingsOptionItemActivity.class);
                intent.putExtra("type", "wan_rate");
                // The row's current tag is passed, so the picker receives any earlier unsaved rate
                // pick. The port key is added only when the port map exists.
                intent.putExtra("wan_rate", wanRateItem.getTag().toString());
                if (wanPortSettingsEnabled) {
                    intent.putExtra("wan_port", wanPort);
                }
                startActivityForResult(intent, 2);
            }
        });
        connModeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RouterNetSettingsOptionItemActivity.class);
                intent.putExtra("type", "conn_mode");
                // This passes the saved bean value rather than the row tag, so an earlier unsaved
                // connection-mode pick is not what the picker receives.
                intent.putExtra("conn_mode", "" + (wanIndex == 0 ? protocol.pppoe : protocol.pppoe2).conn_mode);
                startActivityForResult(intent, 1);
            }
        });
        dialModeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RouterNetSettingsOptionItemActivity.class);
                intent.putExtra("type", "dial_mode");
                // As with the connection mode, this sends the bean's dial mode, not the row tag.
                intent.putExtra("dial_mode", "" + (wanIndex == 0 ? protocol.pppoe : protocol.pppoe2).dial_mode);
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK leaves the rows unchanged.
        if (resultCode == Activity.RESULT_OK) {
            String number;
            String name = null;
            switch (requestCode) {
                case 0:
                    // The value extra is a decimal index string. It is parsed both for the label
                    // lookup and for the new tag.
                    number = data.getStringExtra("value");
                    name = (String) dialModeProperty.getDisplayNameList().get(Integer.parseInt(number));
                    dialModeItem.setRightText(name);
                    dialModeItem.setTag(Integer.parseInt(number));
                    break;
                case 1:
                    number = data.getStringExtra("value");
                    name = (String) connModeProperty.getDisplayNameList().get(Integer.parseInt(number));
                    connModeItem.setRightText(name);
                    connModeItem.setTag(Integer.parseInt(number));
                    break;
                case 2:
                    number = data.getStringExtra("value");
                    // The same label chain as in onSetupViews, minus the detection branch, so
                    // after a pick the detection label is replaced by a rate label.
                    if (wanPortSettingsEnabled && Integer.parseInt(number) == 0) {
                        name = (String) wanRateMap.getPorts().get(wanPort);
                    } else if (Integer.parseInt(number) == 0 && AppUtil.getEthBandwidth() == 100) {
                        name = getResources().getString(R.string.wan_settings_wan_rate_eth_bandwidth_100);
                    } else if (Integer.parseInt(number) == 0 && AppUtil.getEthBandwidth() == 1000) {
                        name = getResources().getString(R.string.wan_settings_wan_rate_eth_bandwidth_1000);
                    } else {
                        name = (String) wanRateProperty.getDisplayNameList().get(Integer.parseInt(number));
                    }
                    wanRateItem.setRightText(name);
                    wanRateItem.setTag(Integer.parseInt(number));
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Always returns the protocol bean with RESULT_OK. Unless ShowResultTask updated it after
        // a save, the caller gets the values it sent.
        Intent data = new Intent();
        data.putExtra("protocol", protocol);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Matches the item by view id and returns null when the text is valid or when the item is none
     * of the three fields. The validators' second argument is false for MTU and true for the
     * server and access fields.
     */
    String getErrorMessage(TPCommonEditTextCombine item){
        String errorMessage = null;

        if (item.getId() == mtuEdit.getId()) {

            TPVerifyCode13Validator validatorStaticWanMTU = new TPVerifyCode13Validator();
            boolean verified = validatorStaticWanMTU.validate(item.getText(), false);
            if (!verified) {
                errorMessage = getString(R.string.edit_error_pppoe_mtu_not_valid);
            }

        }else if (item.getId() == serverEdit.getId()) {

            TPVerifyCode15Validator validatorStaticWanMTU = new TPVerifyCode15Validator();
            boolean verified = validatorStaticWanMTU.validate(item.getText(), true);
            if (!verified) {
                errorMessage = getString(R.string.edit_error_pppoe_server_not_valid);
            }

        }else if (item.getId() == accessEdit.getId()) {

            TPVerifyCode14Validator validatorStaticWanMTU = new TPVerifyCode14Validator();
            boolean verified = validatorStaticWanMTU.validate(item.getText(), true);
            if (!verified) {
                errorMessage = getString(R.string.edit_error_pppoe_access_not_valid);
            }

        }
        return errorMessage;
    }

    private void setupEditTexts(final TPCommonEditTextCombine... editTexts) {
        for (final TPCommonEditTextCombine editText : editTexts) {
            // Titles are picked by id: MTU, server, and otherwise the server-name string.
            editText.setTitleInput(getString(editText.getId() == mtuEdit.getId() ? R.string.wan_settings_mtu_pppoe : (editText.getId() == serverEdit.getId() ? R.string.wan_settings_pppoe_server : R.string.wan_settings_pppoe_server_name)), false, 0);

            // The MTU field accepts up to 4 characters; the server and access fields accept 128.
            editText.getClearEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                    editText.getId() == mtuEdit.getId() ? 4 : 128)});
            editText.getClearEditText().setInputType((editText.getId() == mtuEdit.getId()) ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
            editText.getLeftHintTv().setTextColor(ContextCompat.getColor(context, R.color.black_80));
            editText.getClearEditText().setTextColor(ContextCompat.getColor(context, R.color.black_60));
            // Copies the underline's params into new LinearLayout params with a 0.5 dp height, a
            // 16 dp left margin and no right margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(editText.getUnderLine().getLayoutParams());
            params.height = AppUtil.dpToPx(0.5f);
            params.leftMargin = AppUtil.dpToPx(16.0f);
            params.rightMargin = 0;
            editText.getUnderLine().setLayoutParams(params);
            editText.getUnderLine().setBackgroundColor(ContextCompat.getColor(context, R.color.color_divider));
            // Fixes the left label width at 153 dp so the inputs of the three fields line up.
            editText.getLeftHintTv().getLayoutParams().width = ViewUtils.dpToPx(context, 153.0f);

            // State 0 is the normal look: it hides the hints and restores the colours. The access
            // field shows no underline, while the others get a divider-coloured one.
            editText.addState(new TPCommonEditTextCombine.StateCallback() {
                @Override
                public void apply(Validator.ValidationResult result) {
                    editText.getUnderHintTv().setVisibility(View.GONE);
                    editText.getPwdHintLayout().setVisibility(View.GONE);
                    editText.getLeftHintTv().setTextColor(ContextCompat.getColor(context, R.color.black_80));
                    editText.getClearEditText().setTextColor(ContextCompat.getColor(context, R.color.black_60));
                    if (editText.getId() != accessEdit.getId()) {
                        editText.getUnderLine().setVisibility(View.VISIBLE);
                        editText.getUnderLine().setBackgroundColor(ContextCompat.getColor(context, R.color.color_divider));
                    }else {
                        editText.getUnderLine().setVisibility(View.GONE);
                    }
                }
            }, 0);
            // State 1 is registered but does nothing.
            editText.addState(new TPCommonEditTextCombine.StateCallback() {
                @Override
                public void apply(Validator.ValidationResult result) {

                }
            }, 1);
            // State 2 is the error look: it shows the getErrorMessage text under the field in the
            // alert colour and turns the underline to the alert colour.
            editText.addState(new TPCommonEditTextCombine.StateCallback() {
                @Override
                public void apply(Validator.ValidationResult result) {
                    editText.getPwdHintLayout().setVisibility(View.GONE);
                    editText.getUnderHintTv().setVisibility(View.VISIBLE);
                    editText.getUnderHintTv().setBackgroundColor(getResources().getColor(R.color.white));
                    editText.getUnderHintTv().setTextColor(ContextCompat.getColor(context, R.color.account_edittext_alert));
                    editText.getUnderHintTv().setText(getErrorMessage(editText));
                    editText.getUnderLine().setVisibility(View.VISIBLE);
                    editText.getUnderLine().setBackgroundColor(ContextCompat.getColor(context, R.color.underline_edittext_underline_alert));
                }
            }, 2);

            editText.setTextChanger(new TPCommonEditText.TextChangeListener() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit reruns validation and switches the field between state 0 and
                    // state 2.
                    if (TextUtils.isEmpty(getErrorMessage(editText))){
                        editText.notifyState(0, null);
                    }else {
                        editText.notifyState(2, null);
                    }
                }
            });

            editText.getClearEditText().setValidator(new Validator() {
                @Override
                public ValidationResult validate(TPCommonEditText text, String value) {
                    String msg = getErrorMessage(editText);
                    if (!TextUtils.isEmpty(msg)){
                        // Reports failure with code -2 and the field's message. A null return
                        // means the value passed.
                        return new ValidationResult(-2, msg);
                    }
                    return null;
                }
            });
        }
    }
}
