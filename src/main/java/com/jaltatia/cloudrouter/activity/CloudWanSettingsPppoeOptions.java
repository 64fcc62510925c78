/*
 * Shows and edits PPPoE WAN options from a RouteProtocolEntity received under the "protocol"
 * extra: rows for dial mode, connection mode and WAN rate, plus editors for MTU, server and access
 * name. Each row keeps its raw value in its tag and a label in its right text. onActivityResult
 * maps request codes 0, 1 and 2 back to the dial mode, connection mode and WAN rate rows. The
 * static getDialModeLabel builds dial mode labels for this screen and for the options list screen.
 * Back returns the entity, and cloud-login mode disables the form and the save button.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.text.InputFilter;
import android.view.View;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.entity.RouteProtocolEntity;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.validator.PppoeAccessValidator;
import com.jaltatia.cloudrouter.validator.PppoeMtuValidator;
import com.jaltatia.cloudrouter.validator.PppoeServerValidator;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.TPEditor;

public class CloudWanSettingsPppoeOptions extends BaseActivity2 {

    DoubleTextImageViewItem dialModeItem;
    DoubleTextImageViewItem connModeItem;
    DoubleTextImageViewItem wanRateItem;
    TPEditor mtuEditor;
    TPEditor serverEditor;
    TPEditor accessEditor;

    RouteProtocolEntity protocolEntity;
    /**
     * Written by applyMaxLength; it stays 0 until the first call.
     */
    int maxLength = 0;
    /**
     * A single filter instance, built with this activity, is shared by every editor passed to
     * applyMaxLength.
     */
    InputFilter lengthFilter = new PppoeLengthInputFilter(this);

    /**
     * Stores the length in the one maxLength field, replacing any earlier value, then gives the
     * editor a filter array holding only the shared lengthFilter. Both callers here pass 128, so
     * the field ends at 128.
     */
    private void applyMaxLength(TPEditor editor,int length) {
        maxLength = length;
        editor.setFilters(new InputFilter[]{lengthFilter});

    }

    /**
     * A value containing "special" gets the base special label plus the text after "special": for
     * "special2", pos is 0 and pos+7 is 7, the length of "special", so the suffix is "2". Any text
     * before "special" is dropped. Every other value is looked up as the resource named
     * "wan_settings_pppoe_dial_" plus the value.
     */
    public static String getDialModeLabel(String mode){
        int pos = mode.indexOf("special");
        String modeLabel ="";

        if(pos != -1)
        {
            modeLabel = CommonUtils.getStringByName("wan_settings_pppoe_dial_special");

            // append whatever follows "special" in the mode name
            modeLabel+=mode.substring(pos+7);
        }else{
            modeLabel = CommonUtils.getStringByName("wan_settings_pppoe_dial_"+mode);
        }
        return modeLabel;
    }

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_cloud_wan_settings_pppoe_options_flat);
    }

    @Override
    protected void onContentViewReady(View layout) {
        dialModeItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_cloud_wan_settings_pppoe_dial_mode);
        connModeItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_cloud_wan_settings_pppoe_conn_mode);
        wanRateItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_cloud_wan_settings_pppoe_wan_rate);
        mtuEditor = (TPEditor) findViewById(R.id.et_cloud_wan_settings_pppoe_mtu);
        serverEditor = (TPEditor) findViewById(R.id.et_cloud_wan_settings_pppoe_server);
        accessEditor = (TPEditor) findViewById(R.id.et_cloud_wan_settings_pppoe_server_name);

    }


    @Override
    protected void onSetupViews() {
        setTitle(R.string.wan_settings_options);

        showBackButton();
        getRightButton().setText(R.string.title_bar_save);
        // The button is enabled here first; the cloud-login check below may disable it again, so
        // that check has to stay after this line.
        getRightButton().setEnabled(true);

        dialModeItem.setRightText(getDialModeLabel(protocolEntity.pppoe.dial_mode));
        dialModeItem.setTag(protocolEntity.pppoe.dial_mode);
        connModeItem.setRightText(CommonUtils.getStringByName("wan_settings_pppoe_conn_"+protocolEntity.pppoe.conn_mode));
        connModeItem.setTag(protocolEntity.pppoe.conn_mode);
        // Rate labels come from CloudWanSettings.speedModeLabels, and the tag keeps the raw value.
        wanRateItem.setRightText(CloudWanSettings.speedModeLabels.get(protocolEntity.wan.wan_rate));
        wanRateItem.setTag(protocolEntity.wan.wan_rate);
        mtuEditor.setText(protocolEntity.pppoe.mtu);
        mtuEditor.setValidator(R.string.edit_error_pppoe_mtu_not_valid,false,new PppoeMtuValidator());
        serverEditor.setText(protocolEntity.pppoe.server);
        serverEditor.setValidator(R.string.edit_error_pppoe_server_not_valid,true,new PppoeServerValidator());
        accessEditor.setText(protocolEntity.pppoe.access);
        accessEditor.setValidator(R.string.edit_error_pppoe_access_not_valid,true,new PppoeAccessValidator());

        mtuEditor.setMaxInputLength(0);
        applyMaxLength(serverEditor,128);
        applyMaxLength(accessEditor,128);

        // read-only mode: saving and editing are disabled
        if (MainApplication.isCloudLogin()) {
            getRightButton().setEnabled(false);
            ViewUtils.setEnabledRecursive(getContentLayout(), false);
        }


    }

    @Override
    protected void onSetupData() {
        Intent intent = getIntent();
        protocolEntity = (RouteProtocolEntity) intent.getSerializableExtra("protocol");
    }

    @Override
    protected void onSetupEvents() {
        getBackButton().setOnClickListener(new PppoeBackClickListener(this));
        getRightButton().setOnClickListener(new PppoeSaveClickListener(this));

        wanRateItem.setOnClickListener(new PppoeWanRateClickListener(this));
        connModeItem.setOnClickListener(new PppoeConnModeClickListener(this));
        dialModeItem.setOnClickListener(new PppoeDialModeClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            String val;
            // Request codes other than 0, 1 and 2 leave every row unchanged.
            switch (requestCode) {
                case 0:
                    val = data.getStringExtra("value");
                    dialModeItem.setRightText(getDialModeLabel(val));
                    dialModeItem.setTag(val);
                    break;

                case 1:
                    val = data.getStringExtra("value");
                    connModeItem.setRightText(CommonUtils.getStringByName("wan_settings_pppoe_conn_"+val));
                    connModeItem.setTag(val);
                    break;
                case 2:
                    val = data.getStringExtra("value");
                    wanRateItem.setRightText(CloudWanSettings.speedModeLabels.get(val));
                    wanRateItem.setTag(val);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The entity goes back as it was received; the editor text and the row tags are not copied
        // into it here.
        Intent intent = new Intent();
        intent.putExtra("protocol", protocolEntity);
        setResult(RESULT_OK, intent);
        finish();
    }

}
