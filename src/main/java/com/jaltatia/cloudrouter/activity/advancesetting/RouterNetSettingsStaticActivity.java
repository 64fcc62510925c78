/*
 * Edits the rate and MTU of one WAN link in static IP mode. onSetupData reads the protocol bean
 * and WAN flags from the intent, and may build a port-to-rate map from the router's function
 * table. onSetupViews fills the MTU field and the rate item from the selected WAN beans and keeps
 * the numeric rate in the item's tag. The option screen's reply updates that tag. Save validates
 * the MTU, sends rate and MTU on the single thread pool and writes them into the bean on success.
 * onBackPressed then returns the bean as RESULT_OK.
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
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.bean.RouterProtocolBean;
import com.jaltatia.cloudrouter.bean.RouterProtocolStaticBean;
import com.jaltatia.cloudrouter.bean.RouterProtocolWanBean;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.validator.TPVerifyCode16Validator;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.Validator;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.TPCommonEditText;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;
import com.jaltatia.slpservicejni.RouterEntity.SlpPropertyEntity;
import core.config.cloud.router.ConfigKeys;

/**
 * 静态IP上网 页面
 */

public class RouterNetSettingsStaticActivity extends TitleBarActivity {

    private DoubleTextImageViewItem wanRateItem;
    private TPCommonEditTextCombine mtuInput;
    private TPVerifyCode16Validator mtuValidator = new TPVerifyCode16Validator();
    /**
     * Arrives through the "protocol" extra, is updated in place only after a successful save, and
     * is handed back in onBackPressed.
     */
    private RouterProtocolBean protocolBean;
    /**
     * 0 selects wan and static_ip in the bean, any other value selects wan2 and static_ip2; the
     * router call receives wanIndex == 1 as its flag.
     */
    private int wanIndex;
    /**
     * Defaults to -1 when the extra is missing; on mwan routers a match with wanIndex disables the
     * rate item.
     */
    private int wanSfpType;
    private boolean doubleWanOpen;
    /**
     * A value of 1 forces the eth bandwidth label and disables the rate item, unconditionally
     * without mwan and with double WAN off on mwan routers; -1 when the extra is missing.
     */
    private int wanPortDetectEnable;
    /**
     * From isFeatureSupported(39); when true, a rate of 0 is displayed as wanPort's entry in
     * wanPortRateMap instead of a bandwidth label.
     */
    private boolean wanPortListEnabled;
    /**
     * Built only when wanPortListEnabled is true, so it is null otherwise and is read only behind
     * that flag.
     */
    private PortMap wanPortRateMap;
    /**
     * Key into wanPortRateMap: the fix_wan_port extra as text when feature 37 is supported, else
     * the selected WAN bean's wan_port.
     */
    private String wanPort;
    /**
     * Description of protocol/wan/wan_rate; its display name list is indexed by the numeric rate
     * in the fallback cases.
     */
    private SlpPropertyEntity wanRateProperty;

    /**
     * Returns null when the validator accepts the text and the MTU error string otherwise, so
     * callers test the result for emptiness.
     */
    private String validateMtu(TPCommonEditTextCombine input) {
        return mtuValidator.validate(input.getText(), false) ? null : getString(R.string.edit_error_mtu_not_valid);
    }

    /**
     * Styles the MTU field and registers three states. State 0 hides hints and the underline,
     * state 1 does nothing, and state 2 shows the validation message in alert colours. Text
     * changes choose 0 or 2 from validateMtu.
     */
    private void setupMtuInput(final TPCommonEditTextCombine input) {
        input.setTitleInput(getString(R.string.wan_settings_mtu_static), false, 0);
        // Four digits with numeric input caps entries at values like 1500; range checks are left
        // to the validator.
        input.getClearEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});// 长度限制为4
        input.getClearEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        input.getLeftHintTv().setTextColor(ContextCompat.getColor(this.context, R.color.black_80));
        input.getClearEditText().setTextColor(ContextCompat.getColor(this.context, R.color.black_60));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(input.getUnderLine().getLayoutParams());
        params.height = AppUtil.dpToPx(0.5f);
        params.leftMargin = AppUtil.dpToPx(16.0f);
        params.rightMargin = 0;
        input.getUnderLine().setLayoutParams(params);
        input.getUnderLine().setBackgroundColor(ContextCompat.getColor(this.context, R.color.color_divider));
        input.getLeftHintTv().getLayoutParams().width = ViewUtils.dpToPx(this.context, 186.0f);

        // 正常状态，清除提示文本、恢复样式
        input.addState(new TPCommonEditTextCombine.StateCallback() {
            @Override
            public void apply(Validator.ValidationResult validationResult) {
                input.getUnderHintTv().setVisibility(View.GONE);
                input.getPwdHintLayout().setVisibility(View.GONE);
                input.getLeftHintTv().setTextColor(ContextCompat.getColor(RouterNetSettingsStaticActivity.this.context, R.color.black_80));
                input.getClearEditText().setTextColor(ContextCompat.getColor(RouterNetSettingsStaticActivity.this.context, R.color.black_60));
                input.getUnderLine().setVisibility(View.GONE);
            }
        }, 0);
        // 状态1，不做处理
        input.addState(new TPCommonEditTextCombine.StateCallback() {
            @Override
            public void apply(Validator.ValidationResult validationResult) {
            }
        }, 1);
        // 输入非法，给出错误提示
        input.addState(new TPCommonEditTextCombine.StateCallback() {
            @Override
            public void apply(Validator.ValidationResult validationResult) {
                input.getPwdHintLayout().setVisibility(View.GONE);
                input.getUnderHintTv().setVisibility(View.VISIBLE);
                input.getUnderHintTv().setBackgroundColor(getResources().getColor(R.color.white));
                input.getUnderHintTv().setTextColor(ContextCompat.getColor(RouterNetSettingsStaticActivity.this.context, R.color.account_edittext_alert));
                // Recomputes the message instead of reading validationResult, which is null when
                // the state comes from afterTextChanged.
                input.getUnderHintTv().setText(validateMtu(input));
                input.getUnderLine().setVisibility(View.VISIBLE);
                input.getUnderLine().setBackgroundColor(ContextCompat.getColor(RouterNetSettingsStaticActivity.this.context, R.color.underline_edittext_underline_alert));
            }
        }, 2);

        input.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                String errorMsg = validateMtu(input);
                // A null or empty message means valid; otherwise state 2 is chosen and a toast
                // appears on each invalid edit.
                int state = TextUtils.isEmpty(errorMsg) ? 0 : 2;
                if (state == 2) {
                    ToastUtil.showErrorToast(errorMsg);
                }
                input.notifyState(state, null);
            }
        });
        input.getClearEditText().setValidator(new Validator() {
            @Override
            public ValidationResult validate(TPCommonEditText edit, String text) {
                String errorMsg = validateMtu(input);
                if (!TextUtils.isEmpty(errorMsg)) {
                    // -2 with the message marks the field invalid; returning null below means no
                    // error.
                    return new ValidationResult(-2, errorMsg);
                }
                return null;
            }
        });

    }

    @Override
    protected void onContentViewReady(View contentView) {
        mtuInput = (TPCommonEditTextCombine) findViewById(R.id.et_cloud_wan_settings_static_mtu);
        wanRateItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_cloud_wan_settings_static_wan_rate);
    }

    /**
     * Opens the rate option screen with protocolBean.wan's rate whatever wanIndex is. The item's
     * click listener instead sends the current tag. Both use request code 0 and return through
     * onActivityResult.
     */
    public void jumpAction(View view) {
        Intent intent = new Intent(RouterNetSettingsStaticActivity.this, RouterNetSettingsOptionItemActivity.class);
        intent.putExtra("type", "wan_rate");
        intent.putExtra("wan_rate", protocolBean.wan.wan_rate + "");
        startActivityForResult(intent, 0);
    }


    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_cloud_wan_settings_static_options);
    }

    @Override
    protected void onSetupData() {
        protocolBean = (RouterProtocolBean) getIntent().getSerializableExtra("protocol");
        wanIndex = getIntent().getIntExtra("wanIndex", 0);
        wanSfpType = getIntent().getIntExtra("wanSFPType", -1);
        doubleWanOpen = getIntent().getBooleanExtra("isDoubleWanOpen", false);
        wanPortDetectEnable = getIntent().getIntExtra("wan_port_detect_enable", -1);

        wanRateProperty = MainApplication.getRouterComm().getSlpProperty("protocol",
                "wan",
                "wan_rate").getSlpPropertyEntity();
        // With feature 37 the ports are keyed by the fix_wan_port index and listed from
        // wan_port_index_list. Without it they are keyed by the bean's wan_port and listed from
        // wan_port_list.
        wanPortListEnabled = MainApplication.getRouterComm().isFeatureSupported(39);
        if (wanPortListEnabled) {
            String wanPortList;
            if (MainApplication.getRouterComm().isFeatureSupported(37)) {
                wanPort = getIntent().getIntExtra("fix_wan_port", -1) + "";
                wanPortList = "wan_port_index_list";
            } else {
                wanPort = (wanIndex == 0 ? protocolBean.wan : protocolBean.wan2).wan_port;
                wanPortList = "wan_port_list";
            }
            wanPortRateMap = new PortMap();
            // The count comes from the chosen port list; entry i of wan_port_rate_desc_list is
            // paired with entry i of that list.
            int count = MainApplication.getRouterComm().getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName,
                    wanPortList, 0);
            for (int i = 0; i < count; i++) {
                String wanRateDesc = MainApplication.getRouterComm().getSlpStringValueAt("function", ConfigKeys.moduleSpecName,
                        "wan_port_rate_desc_list", 0, i).getStringValue();
                String wanPort = MainApplication.getRouterComm().getSlpStringValueAt("function", ConfigKeys.moduleSpecName,
                        wanPortList, 0, i).getStringValue();
                // Only the text before the first underscore is kept, so a description "A_B" maps
                // the port to "A".
                wanPortRateMap.getPorts().put(wanPort, wanRateDesc.split("_")[0]);
            }
        }
    }


    /**
     * Any OK reply, whatever requestCode, is read as a rate. "value" is parsed to an int, and 0
     * maps to the port map entry when the port list is on. Otherwise 0 maps to the 100 or 1000
     * bandwidth label; with any other bandwidth it falls through to display name 0. The parsed int
     * becomes the tag that save sends.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String selectedWanRate = data.getStringExtra("value");
            String newWanRate;
            if (wanPortListEnabled && Integer.parseInt(selectedWanRate) == 0) {
                newWanRate = wanPortRateMap.getPorts().get(wanPort);
            } else if (Integer.parseInt(selectedWanRate) == 0 && AppUtil.getEthBandwidth() == 100) {
                newWanRate = getResources().getString(R.string.wan_settings_wan_rate_eth_bandwidth_100);
            } else if (Integer.parseInt(selectedWanRate) == 0 && AppUtil.getEthBandwidth() == 1000) {
                newWanRate = getResources().getString(R.string.wan_settings_wan_rate_eth_bandwidth_1000);
            } else {
                newWanRate = wanRateProperty.getDisplayNameList().get(Integer.parseInt(selectedWanRate));
            }
            wanRateItem.setRightText(newWanRate);
            wanRateItem.setTag(Integer.parseInt(selectedWanRate));
        }
    }

    /**
     * Always reports RESULT_OK with the bean, so backing out without saving returns it untouched
     * by this screen.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("protocol", protocolBean);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void onSetupEvents() {
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouterNetSettingsStaticActivity.this.onBackPressed();
            }
        });

        getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-empty result from validateMtu means the MTU is invalid, and nothing is
                // sent.
                String mtu = validateMtu(mtuInput);
                if (!TextUtils.isEmpty(mtu)) {
                    ToastUtil.showErrorToast(R.string.edit_error_mtu_not_valid);
                    return;
                }
                final ProcessDialog loading = ViewUtils.showLoadingDialog(activity,
                        CommonUtils.getStringSafe(R.string.wan_settings_static_doing));
                // Its confirm action is set below to the same runnable, so confirming after a -1
                // repeats the whole call.
                final SingleInstanceDialog errorDialog = ViewUtils.createTwoButtonDialog(activity);
                Runnable configureStaticWanRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // show() is posted to the UI thread because the first run of this runnable
                        // happens on the single thread pool.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading.show();
                            }
                        });

                        // The rate comes from the item's tag, so it is the last option chosen or
                        // the bean's starting rate.
                        final int errorCode = RouterSettingsApi.setStaticWanRateAndMtu(
                                Integer.parseInt(wanRateItem.getTag().toString()),
                                Integer.parseInt(mtuInput.getText()), wanIndex == 1);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading.dismiss();
                                // The bean is changed only on success, before onBackPressed hands
                                // it back.
                                if (errorCode == 0) {
                                    if (wanIndex == 0) {
                                        protocolBean.wan.wan_rate = Integer.parseInt(wanRateItem.getTag().toString());
                                        protocolBean.static_ip.mtu = Integer.parseInt(mtuInput.getText());
                                    } else {
                                        protocolBean.wan2.wan_rate = Integer.parseInt(wanRateItem.getTag().toString());
                                        protocolBean.static_ip2.mtu = Integer.parseInt(mtuInput.getText());
                                    }
                                    onBackPressed();
                                } else if (errorCode == -1) {
                                    errorDialog.show();
                                } else {
                                    MainApplication.showCustomDialog(activity, errorCode);
                                    ToastUtil.showErrorToast(CommonUtils.getErrorMessage(errorCode));
                                }
                            }
                        });
                    }
                };
                // Set before execute so the retry and the first attempt share one runnable and one
                // loading dialog.
                errorDialog.setConfirmAction(configureStaticWanRunnable);
                SingleThreadPool.getExecutor().execute(configureStaticWanRunnable);

            }
        });

        wanRateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RouterNetSettingsStaticActivity.this, RouterNetSettingsOptionItemActivity.class);
                intent.putExtra("type", "wan_rate");
                // The current tag is sent so the option screen preselects the last choice;
                // wan_port is added only when the port list is on.
                intent.putExtra("wan_rate", wanRateItem.getTag().toString());
                if (wanPortListEnabled) {
                    intent.putExtra("wan_port", wanPort);
                }
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onSetupViews() {
        setTitle(R.string.wan_settings_options);
        showBackButton();
        getRightButton().setText(R.string.title_bar_save);

        setupMtuInput(mtuInput);

        RouterProtocolStaticBean staticBean = wanIndex == 0 ? protocolBean.static_ip : protocolBean.static_ip2;
        RouterProtocolWanBean wanBean = wanIndex == 0 ? protocolBean.wan : protocolBean.wan2;

        // 静态ip
        mtuInput.setText(staticBean.mtu + "");

        RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
        // When the current device has its components loaded and they include "mwan", the rate item
        // is disabled if this WAN equals wanSfpType or if detection is 1 with double WAN off. For
        // example, wanIndex 1 with wanSfpType 1 disables it regardless of detection.
        if (device != null && device.routerState.componentsLoaded && device.routerState.components.size() > 0 && device.routerState.components.contains("mwan")) {
            if (wanIndex == wanSfpType || (!doubleWanOpen && wanPortDetectEnable == 1)) {
                wanRateItem.setEnabled(false);
            } else {
                wanRateItem.setEnabled(true);
            }
        } else {
            if (wanPortDetectEnable == 1) {
                wanRateItem.setEnabled(false);
            } else {
                wanRateItem.setEnabled(true);
            }
        }
        // Port detection wins over any rate; then comes the port map for rate 0, then the 100 or
        // 1000 labels, and lastly the display name at index wan_rate.
        if (wanPortDetectEnable == 1) {
            wanRateItem.setRightText(getResources().getString(R.string.wan_settings_wan_rate_eth_bandwidth));
        } else if (wanPortListEnabled && wanBean.wan_rate == 0) {
            wanRateItem.setRightText(wanPortRateMap.getPorts().get(wanPort));
        } else if (wanBean.wan_rate == 0 && AppUtil.getEthBandwidth() == 100) {
            wanRateItem.setRightText(getResources().getString(R.string.wan_settings_wan_rate_eth_bandwidth_100));
        } else if (wanBean.wan_rate == 0 && AppUtil.getEthBandwidth() == 1000) {
            wanRateItem.setRightText(getResources().getString(R.string.wan_settings_wan_rate_eth_bandwidth_1000));
        } else {
            wanRateItem.setRightText(wanRateProperty.getDisplayNameList().get(wanBean.wan_rate));
        }
        // The tag holds the numeric rate that save and the option screen read, independent of the
        // label shown.
        wanRateItem.setTag(wanBean.wan_rate);

        // A cloud login turns off save and every view in the content, leaving the page read-only.
        if (MainApplication.isCloudLogin()) {
            getRightButton().setEnabled(false);
            ViewUtils.setEnabledRecursive(getContentLayout(), false);
        }
    }
}
