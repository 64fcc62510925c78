/*
 * Shows and edits static-IP WAN options from a RouteProtocolEntity received under "protocol": the
 * MTU editor is filled from its static_ip part and the WAN rate row from its wan part. jumpAction
 * opens CloudWanSettingsOptionsItem with type "wan_rate" and passes the current rate under the
 * "wan_rate" key, which is the key that screen reads the current value from. The picked value
 * comes back in onActivityResult and updates the row's label and tag. Back returns the entity, and
 * cloud-login mode disables the form and the save button.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.view.View;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.entity.RouteProtocolEntity;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.validator.StaticMtuValidator;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.TPEditor;

public class CloudWanSettingsStaticOptions extends BaseActivity2 {

    /**
     * Read in onSetupData and dereferenced by onSetupViews, jumpAction and onBackPressed, so it
     * must be set before any of them run.
     */
    RouteProtocolEntity protocolEntity;

    DoubleTextImageViewItem wanRateItem;

    TPEditor mtuEditor;


    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_cloud_wan_settings_static_options_flat);
    }

    @Override
    protected void onContentViewReady(View layout) {
        mtuEditor = (TPEditor) findViewById(R.id.et_cloud_wan_settings_static_mtu);
        wanRateItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_cloud_wan_settings_static_wan_rate);
    }


    @Override
    protected void onSetupViews() {
        setTitle(R.string.wan_settings_options);

        showBackButton();
        getRightButton().setText(R.string.title_bar_save);


        mtuEditor.setText(protocolEntity.static_ip.mtu);
        mtuEditor.setValidator(R.string.edit_error_mtu_not_valid,false,new StaticMtuValidator());
        wanRateItem.setRightText(CloudWanSettings.speedModeLabels.get(protocolEntity.wan.wan_rate));
        wanRateItem.setTag(protocolEntity.wan.wan_rate);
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

    /**
     * Passes the rate stored in the entity rather than the row's tag, so after a new pick the list
     * still pre-checks the entity's rate. It uses request code 0.
     */
    public void jumpAction(View view) {
        Intent intent = new Intent(this, CloudWanSettingsOptionsItem.class);
        intent.putExtra("type", "wan_rate");
        intent.putExtra("wan_rate", protocolEntity.wan.wan_rate);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onSetupEvents() {
        getBackButton().setOnClickListener(new StaticBackClickListener(this));
        getRightButton().setOnClickListener(new StaticSaveClickListener(this));

        wanRateItem.setOnClickListener(new StaticWanRateClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any OK result is treated as a rate pick read from
        // the "value" extra.
        if (resultCode == RESULT_OK) {
            String val = data.getStringExtra("value");
            wanRateItem.setRightText(CloudWanSettings.speedModeLabels.get(val));
            wanRateItem.setTag(val);
        }
    }

    @Override
    public void onBackPressed() {
        // The entity goes back as it was received; the MTU text and the rate tag are not copied
        // into it here.
        Intent intent = new Intent();
        intent.putExtra("protocol", protocolEntity);
        setResult(RESULT_OK, intent);
        finish();
    }

}
