/*
 * Edits the DHCP options of a RouterProtocolBean passed in as the "protocol" extra: hostname, MTU
 * and WAN rate. readArguments loads the bean and the wan_rate property, whose display name list
 * maps rate values to labels. initData fills the views from the bean. A newly picked rate arrives
 * in onActivityResult and is kept in the rate item's tag. Under cloud login, the save button and
 * every content view are disabled.
 */
package com.jaltatia.cloudrouter.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.bean.RouterProtocolBean;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.validator.HostnameValidator;
import com.jaltatia.cloudrouter.validator.MtuValidator;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.TPEditor;
import com.jaltatia.slpservicejni.RouterEntity.SlpPropertyEntity;

public class RouterNetSettingsDhcpActivity extends BaseActivity2 {

    TPEditor mtuEditor;
    TPEditor hostEditor;
    DoubleTextImageViewItem wanRateItem;

    RouterProtocolBean protocolBean;
    private SlpPropertyEntity wanRateEntity;

    @Override protected void bindLayout() {
        setContentLayout(R.layout.activity_cloud_wan_settings_dhcp_options);
    }

    @Override protected void bindViews(View root) {
        hostEditor = (TPEditor) findViewById(R.id.et_cloud_wan_settings_dhcp_host);
        mtuEditor = (TPEditor) findViewById(R.id.et_cloud_wan_settings_dhcp_mtu);
        wanRateItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_cloud_wan_settings_wan_rate);
    }

    @Override protected void initData() {
        setTitle(R.string.wan_settings_options);
        showLeftButton();
        getRightButton().setText(R.string.title_bar_save);

        hostEditor.setText(protocolBean.dhcp.hostname);
        mtuEditor.setText(protocolBean.dhcp.mtu + "");
        // wan_rate is used as an index into the display name list, so a value outside that list
        // throws IndexOutOfBoundsException.
        wanRateItem.setRightText((String) wanRateEntity.getDisplayNameList().get(protocolBean.wan.wan_rate));
        wanRateItem.setTag(protocolBean.wan.wan_rate);

        mtuEditor.setValidator(R.string.edit_error_mtu_not_valid, false, new MtuValidator());
        hostEditor.setValidator(R.string.edit_error_hostname_not_valid, true, new HostnameValidator());

        hostEditor.setMaxInputLength(1);
        mtuEditor.setMaxInputLength(0);

        // Under cloud login the screen becomes read-only: save is disabled and the whole content
        // tree is disabled recursively.
        if (MainApplication.isCloudLogin()) {
            getRightButton().setEnabled(false);
            ViewUtils.setEnabledRecursive(getContentRoot(), false);
        }
    }

    @Override protected void bindListeners() {
        getLeftButton().setOnClickListener(new DhcpBackClickListener2(this));
        getRightButton().setOnClickListener(new DhcpSaveClickListener2(this));
        wanRateItem.setOnClickListener(new DhcpWanRateClickListener(this));
    }

    @Override protected void readArguments() {
        protocolBean = (RouterProtocolBean) getIntent().getSerializableExtra("protocol");
        wanRateEntity = ModuleSpecApi.getProperty("protocol", "wan", "wan_rate").getSlpPropertyEntity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are applied, so a cancelled picker leaves the rate unchanged. The
        // request code is not checked, so any OK result is read as a rate. "value" is the rate as
        // a decimal string; a non-numeric value throws.
        if(resultCode == Activity.RESULT_OK) {
            String value = data.getStringExtra("value");
            wanRateItem.setRightText((String) wanRateEntity.getDisplayNameList().get(Integer.parseInt(value)));
            wanRateItem.setTag(Integer.parseInt(value));
        }
    }

    @Override
    public void onBackPressed() {
        // The bean object read in readArguments is returned with RESULT_OK. This method writes
        // neither the editor texts nor the rate tag into it.
        Intent data = new Intent();
        data.putExtra("protocol", protocolBean);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
