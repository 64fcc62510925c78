/*
 * Shows and edits the static-IP options of a RouterProtocolBean received under the "protocol"
 * extra: the MTU in a validated editor, and the wan rate as a display name picked by index.
 * prepareData must run before initData, because initData reads protocolBean and the slpProperty
 * display-name list that prepareData loads. Picking a wan rate goes out through jumpAction to
 * RouterNetSettingsOptionItemActivity and comes back in onActivityResult as a string index, which
 * updates the item's text and tag. Going back hands the bean to the caller as RESULT_OK.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.view.View;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.bean.RouterProtocolBean;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.validator.MtuValidator;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.TPEditor;
import com.jaltatia.slpservicejni.RouterEntity.SlpPropertyEntity;

/**
 * Static options settings, include mtu, wan rate.
 * <P>Go {@link RouterNetSettingsOptionItemActivity} when user click
 * wan rate item.
 */
public class RouterNetSettingsStaticActivity extends BaseActivity2 {

    // as input
    // as output
    RouterProtocolBean protocolBean;

    // view cache
    /** mtu */
    TPEditor mtuEditor;
    /** wan rate */
    DoubleTextImageViewItem wanRateItem;

    // other
    /** supplies the display names of wan rate */
    private SlpPropertyEntity slpProperty;

    @Override
    protected void setContentLayout() {
        setLayoutResource(R.layout.activity_cloud_wan_settings_static_options);
    }

    @Override
    protected void findViews(View root) {
        mtuEditor = (TPEditor) findViewById(R.id.et_cloud_wan_settings_static_mtu);
        wanRateItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_cloud_wan_settings_static_wan_rate);

    }

    @Override
    protected void initData() {
        // init ui
        setTitle(R.string.wan_settings_options);
        showTitleBarLeft();
        getTitleBarRight().setText(R.string.title_bar_save);
        mtuEditor.setText(protocolBean.static_ip.mtu + "");
        mtuEditor.setValidator(R.string.edit_error_mtu_not_valid, false, new MtuValidator());
        // wan_rate is used as an index into the display-name list, so it must lie between 0 and
        // the list size minus one; for wan_rate 2 the third name is shown.
        wanRateItem.setRightText((String) slpProperty.getDisplayNameList().get(protocolBean.wan.wan_rate));
        // The tag keeps the selected index as an Integer apart from the shown text;
        // onActivityResult refreshes both together so they stay in step.
        wanRateItem.setTag(protocolBean.wan.wan_rate);
        mtuEditor.setMaxInputLength(0);

        // Under cloud login the screen is read-only: save is disabled and every view under the
        // content root is disabled recursively.
        if (MainApplication.isCloudLogin()) {
            getTitleBarRight().setEnabled(false);
            ViewUtils.setEnabledRecursive(getContentRoot(), false);
        }

    }

    @Override
    protected void setListeners() {
        getTitleBarLeft().setOnClickListener(new StaticBackClickListener(this));
        getTitleBarRight().setOnClickListener(new StaticSaveClickListener(this));
        wanRateItem.setOnClickListener(new WanRateClickListener(this));
    }

    /**
     * Fill WanRateItem's data into intent, start
     * {@link RouterNetSettingsOptionItemActivity}.
     */
    public void jumpAction(View view) {
        Intent intent = new Intent(this, RouterNetSettingsOptionItemActivity.class);
        intent.putExtra("type", "wan_rate");
        // The current index travels as a string, the same form in which the picker's "value"
        // result is parsed back in onActivityResult.
        intent.putExtra("wan_rate", protocolBean.wan.wan_rate + "");
        startActivityForResult(intent, 0);
    }

    @Override
    protected void prepareData() {
        // The bean must have been passed as a Serializable under "protocol"; the wan rate spec
        // supplies the name shown for each index.
        protocolBean = (RouterProtocolBean) getIntent().getSerializableExtra("protocol");
        slpProperty = ModuleSpecApi.getSpec("protocol", "wan", "wan_rate").getSlpPropertyEntity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, such as a cancelled pick, leaves the item unchanged; the returned
        // "value" is parsed as an index into the same list, so "1" selects the second name.
        if (resultCode == RESULT_OK) {
            String value = data.getStringExtra("value");
            wanRateItem.setRightText((String) slpProperty.getDisplayNameList().get(Integer.parseInt(value)));
            wanRateItem.setTag(Integer.parseInt(value));
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The bean is returned as RESULT_OK on every back press, whether or not anything was
        // edited.
        intent.putExtra("protocol", protocolBean);
        setResult(RESULT_OK, intent);
        finish();
    }

}
