/*
 * Edits the PPPoE options of a RouterProtocolBean from the "protocol" extra: three pickers (dial
 * mode, connection mode, WAN rate) and three editors (MTU, server, access). Each picker item shows
 * the label at its value's index in the matching property's display name list and stores the value
 * in its tag. Picked values come back through onActivityResult, told apart by request code. Back
 * returns the bean with RESULT_OK. Under cloud login, save and every content view are disabled.
 */
package com.jaltatia.cloudrouter.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.view.View;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.bean.RouterProtocolBean;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.validator.PppoeAccessValidator;
import com.jaltatia.cloudrouter.validator.PppoeMtuValidator;
import com.jaltatia.cloudrouter.validator.PppoeServerValidator;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.TPEditor;
import com.jaltatia.slpservicejni.RouterEntity.SlpPropertyEntity;

public class RouterNetSettingsPppoeActivity extends BaseActivity2 {

    DoubleTextImageViewItem dialModeItem;
    DoubleTextImageViewItem connModeItem;
    DoubleTextImageViewItem wanRateItem;
    TPEditor mtuEditor;
    TPEditor serverEditor;
    TPEditor serverNameEditor;

    RouterProtocolBean protocolBean;

    private SlpPropertyEntity dialModeEntity;
    private SlpPropertyEntity connModeEntity;
    private SlpPropertyEntity wanRateEntity;

    /**
     * Set by limitInputLength. A single lengthFilter instance is installed on every editor passed
     * there, so any limit the filter reads from this field is shared by both editors. Both calls
     * pass 128.
     */
    int maxInputLength = 0;
    InputFilter lengthFilter = new LengthInputFilter(this);

    private void limitInputLength(TPEditor edit, int maxLength) {
        maxInputLength = maxLength;
        edit.setFilters(new InputFilter[]{lengthFilter});
    }

    @Override protected void bindLayout() {
        setContentLayout(R.layout.activity_cloud_wan_settings_pppoe_options);
    }

    @Override protected void bindViews(View root) {
        dialModeItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_cloud_wan_settings_pppoe_dial_mode);
        connModeItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_cloud_wan_settings_pppoe_conn_mode);
        wanRateItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_cloud_wan_settings_pppoe_wan_rate);
        mtuEditor = (TPEditor) findViewById(R.id.et_cloud_wan_settings_pppoe_mtu);
        serverEditor = (TPEditor) findViewById(R.id.et_cloud_wan_settings_pppoe_server);
        serverNameEditor = (TPEditor) findViewById(R.id.et_cloud_wan_settings_pppoe_server_name);
    }

    @Override protected void initData() {
        setTitle(R.string.wan_settings_options);
        showLeftButton();
        getRightButton().setText(R.string.title_bar_save);
        // Save starts enabled here and is disabled again further down when the login is a cloud
        // login.
        getRightButton().setEnabled(true);

        // Each stored mode or rate is an index into its entity's display name list; a value
        // outside the list throws IndexOutOfBoundsException.
        dialModeItem.setRightText((String) dialModeEntity.getDisplayNameList().get(protocolBean.pppoe.dial_mode));
        dialModeItem.setTag(protocolBean.pppoe.dial_mode);
        connModeItem.setRightText((String) connModeEntity.getDisplayNameList().get(protocolBean.pppoe.conn_mode));
        connModeItem.setTag(protocolBean.pppoe.conn_mode);
        wanRateItem.setRightText((String) wanRateEntity.getDisplayNameList().get(protocolBean.wan.wan_rate));
        wanRateItem.setTag(protocolBean.wan.wan_rate);

        mtuEditor.setText(protocolBean.pppoe.mtu + "");
        mtuEditor.setValidator(R.string.edit_error_pppoe_mtu_not_valid, false, new PppoeMtuValidator());
        serverEditor.setText(protocolBean.pppoe.server);
        serverEditor.setValidator(R.string.edit_error_pppoe_server_not_valid, true, new PppoeServerValidator());
        serverNameEditor.setText(protocolBean.pppoe.access);
        serverNameEditor.setValidator(R.string.edit_error_pppoe_access_not_valid, true, new PppoeAccessValidator());

        // The MTU editor goes through TPEditor's own setMaxInputLength, while the server and
        // access editors get the shared length filter.
        mtuEditor.setMaxInputLength(0);
        limitInputLength(serverEditor, 128);
        limitInputLength(serverNameEditor, 128);

        if (MainApplication.isCloudLogin()) {
            getRightButton().setEnabled(false);
            ViewUtils.setEnabledRecursive(getContentRoot(), false);
        }
    }

    @Override protected void bindListeners() {
        getLeftButton().setOnClickListener(new PppoeBackClickListener(this));
        getRightButton().setOnClickListener(new PppoeSaveClickListener(this));
        wanRateItem.setOnClickListener(new PppoeWanRateClickListener(this));
        connModeItem.setOnClickListener(new PppoeConnModeClickListener(this));
        dialModeItem.setOnClickListener(new PppoeDialModeClickListener(this));
    }

    @Override protected void readArguments() {
        protocolBean = (RouterProtocolBean) getIntent().getSerializableExtra("protocol");

        dialModeEntity = ModuleSpecApi.getProperty("protocol", "pppoe", "dial_mode").getSlpPropertyEntity();
        connModeEntity = ModuleSpecApi.getProperty("protocol", "pppoe", "conn_mode").getSlpPropertyEntity();
        wanRateEntity = ModuleSpecApi.getProperty("protocol", "wan", "wan_rate").getSlpPropertyEntity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK) {
            // Request codes 0, 1 and 2 select the dial mode, connection mode and WAN rate items;
            // any other code is ignored. Example: code 1 with value "2" shows connection-mode
            // label index 2 and sets the tag to 2. The variable value is declared in case 0 and
            // reused by the later cases, since all cases share one switch scope.
            switch (requestCode) {
                case 0:
                    String value = data.getStringExtra("value");
                    dialModeItem.setRightText((String) dialModeEntity.getDisplayNameList().get(Integer.parseInt(value)));
                    dialModeItem.setTag(Integer.parseInt(value));
                    break;
                case 1:
                    value = data.getStringExtra("value");
                    connModeItem.setRightText((String) connModeEntity.getDisplayNameList().get(Integer.parseInt(value)));
                    connModeItem.setTag(Integer.parseInt(value));
                    break;
                case 2:
                    value = data.getStringExtra("value");
                    wanRateItem.setRightText((String) wanRateEntity.getDisplayNameList().get(Integer.parseInt(value)));
                    wanRateItem.setTag(Integer.parseInt(value));
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The bean read in readArguments is returned as received. This method does not copy any
        // picker tag or editor text into it.
        Intent data = new Intent();
        data.putExtra("protocol", protocolBean);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
