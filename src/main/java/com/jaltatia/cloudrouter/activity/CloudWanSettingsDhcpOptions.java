/*
 * Shows and edits the DHCP WAN options carried in a RouteProtocolEntity received under the
 * "protocol" extra. Once onSetupData has read the entity, the hostname and MTU editors are filled
 * from its dhcp part and the WAN rate row from its wan part. A rate picked on another screen comes
 * back through onActivityResult, which rewrites the row's label and tag, so the row's tag, not the
 * entity, holds the picked value. Back returns the entity under the same key, and in cloud-login
 * mode the form and the save button are disabled.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.view.View;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.entity.RouteProtocolEntity;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.validator.HostnameValidator;
import com.jaltatia.cloudrouter.validator.MtuValidator;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.TPEditor;

public class CloudWanSettingsDhcpOptions extends BaseActivity2 {

    /**
     * Set in onSetupData and read by onSetupViews and onBackPressed, so onSetupData has to run
     * before either of them.
     */
    RouteProtocolEntity protocolEntity;

    DoubleTextImageViewItem wanRateItem;
    TPEditor hostEditor;
    TPEditor mtuEditor;


    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_cloud_wan_settings_dhcp_options_flat);
    }

    @Override
    protected void onContentViewReady(View layout) {
        hostEditor = (TPEditor) findViewById(R.id.et_cloud_wan_settings_dhcp_host);
        mtuEditor = (TPEditor) findViewById(R.id.et_cloud_wan_settings_dhcp_mtu);
        wanRateItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_cloud_wan_settings_wan_rate);
    }


    @Override
    protected void onSetupViews() {
        setTitle(R.string.wan_settings_options);

        showBackButton();
        getRightButton().setText(R.string.title_bar_save);


        // The entity read in onSetupData is dereferenced here, so that extra must be present
        // and carry non-null dhcp and wan parts.
        hostEditor.setText(protocolEntity.dhcp.hostname);
        mtuEditor.setText(protocolEntity.dhcp.mtu);
        // The right text shows the label from the shared CloudWanSettings.speedModeLabels map,
        // while the tag keeps the raw rate value so it can be read back later.
        wanRateItem.setRightText(CloudWanSettings.speedModeLabels.get(protocolEntity.wan.wan_rate));
        wanRateItem.setTag(protocolEntity.wan.wan_rate);


        mtuEditor.setValidator(R.string.edit_error_mtu_not_valid, false, new MtuValidator());
        hostEditor.setValidator(R.string.edit_error_hostname_not_valid, true, new HostnameValidator());
        hostEditor.setMaxInputLength(1);
        mtuEditor.setMaxInputLength(0);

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
        getBackButton().setOnClickListener(new DhcpBackClickListener(this));
        getRightButton().setOnClickListener(new DhcpSaveClickListener(this));

        wanRateItem.setOnClickListener(new DhcpWanRateClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any OK result is taken as a WAN rate pick, read from
        // the "value" extra.
        if (resultCode == RESULT_OK) {
            String val = data.getStringExtra("value");
            wanRateItem.setRightText(CloudWanSettings.speedModeLabels.get(val));
            wanRateItem.setTag(val);
        }
    }

    @Override
    public void onBackPressed() {
        // The entity goes back exactly as it was received; the editor text and the rate row's tag
        // are not written into it here.
        Intent intent = new Intent();
        intent.putExtra("protocol", protocolEntity);
        setResult(RESULT_OK, intent);
        finish();
    }

}
