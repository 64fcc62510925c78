/*
 * Edits the DHCP options of one WAN connection (host name, MTU and WAN rate) and hands the updated
 * protocol bean back to the caller. onSetupData reads the bean, WAN index and port flags from the
 * launching intent and builds the port-to-rate-label map. onSetupViews fills the fields from the
 * bean and picks the rate label. Each edit field revalidates on every change through
 * validateField. The save button runs the router call on SingleThreadPool, writes the accepted
 * values into the bean and finishes with RESULT_OK, while the rate row opens a picker whose answer
 * comes back through onActivityResult and is kept as the row's tag.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import core.config.cloud.router.ConfigKeys;
import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.activity.initsetting.PortMap;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.bean.RouterProtocolBean;
import com.jaltatia.cloudrouter.bean.RouterProtocolDhcpBean;
import com.jaltatia.cloudrouter.bean.RouterProtocolWanBean;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.validator.MtuValidator;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.Validator;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.TPCommonEditText;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;
import com.jaltatia.slpservicejni.RouterEntity.IntValueWrapperEntity;
import com.jaltatia.slpservicejni.RouterEntity.SlpPropertyEntity;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

/**
 * Wan DHCP 的子页面
 */
public class RouterNetSettingsDhcpActivity extends TitleBarActivity
{

    /**
     * Selects which pair of beans is edited: 0 uses dhcp/wan and any other value uses dhcp2/wan2,
     * while the router call treats only 1 as the second WAN.
     */
    private int wanIndex;
    private TPCommonEditTextCombine mtuEditText;
    private DoubleTextImageViewItem wanRateItem;
    private TPCommonEditTextCombine hostEditText;
    /**
     * Deserialized from the "protocol" extra, changed only after a successful save, and sent back
     * as the result both on save and on back.
     */
    private RouterProtocolBean protocolBean;
    /**
     * Source of rate display names, looked up by the wan_rate value used as a list index.
     */
    private SlpPropertyEntity wanRateEntity;
    /**
     * Maps each port name to the part of its rate description before the first underscore; built
     * only when hasWanPortList is true.
     */
    private PortMap wanPortNameMap;
    private boolean hasWanPortList;
    /**
     * Key into wanPortNameMap: either the fixed port index from the intent turned into a string,
     * or the bean's wan_port.
     */
    private String wanPortValue;
    /**
     * Compared with wanIndex to disable the rate row; it is -1 when the extra is absent, which
     * matches neither index 0 nor 1.
     */
    private int wanSfpType;
    private boolean isDoubleWanOpen;
    /**
     * A value of 1 means port detection is on, which locks the rate row to the bandwidth label; -1
     * when the extra is absent.
     */
    private int wanPortDetectEnable;

    // ---------------------校验--------------------------------------------------
    /**
     * 校验字段值
     */
    private String validateField(TPCommonEditTextCombine editButton)
    {
        //mtu
        if (editButton.getId() == mtuEditText.getId())
        {
            // A null result means the field is valid; a non-null string is the message shown under
            // the field and also selects the error state.
            if (!new MtuValidator().validate(editButton.getText(), false))
            {
                return getString(R.string.edit_error_mtu_not_valid);
            }
        }
        else if (editButton.getId() == hostEditText.getId())
        {
            // Default limit in UTF-8 bytes, kept when the router reports an error code below zero
            // for hostname_max_len.
            int maxNameLength = 31;
            try
            {
                IntValueWrapperEntity intValueWrapperEntity = MainApplication.getRouterComm().getSlpIntValue("function", ConfigKeys.moduleSpecName, "hostname_max_len");
                if (intValueWrapperEntity.getErrorCode() >= 0)
                    maxNameLength = intValueWrapperEntity.getIntValue();
                //部分设备的主机名长度上限特殊处理
                RouterDevice routerDevice = MainApplication.deviceManager.getCurrentDevice();
                // Device versions 18 or 19 on local login, or the two named device types on cloud
                // login, replace any reported limit with 50.
                if ((!MainApplication.isCloudLogin() && (routerDevice.deviceVersion == 18 || routerDevice.deviceVersion == 19)) || //本地
                        (MainApplication.isCloudLogin() && (routerDevice.deviceType.equals("SMBWIRELESSROUTER") || routerDevice.deviceType.equals("SMBROUTER"))))  //远程
                {
                    maxNameLength = 50;
                }
                // Length counts UTF-8 bytes, not characters: a CJK character takes 3 bytes, so 11
                // of them make 33 bytes and fail the default 31, while 10 (30 bytes) pass; an
                // empty name gives 0 and fails as well.
                int byteLength = editButton.getText().getBytes("UTF-8").length;
                if (byteLength > maxNameLength || byteLength <= 0)
                {
                    return CommonUtils.getFormattedString(R.string.edit_error_hostname_too_long, maxNameLength);
                }
                // The whole string may hold only digits, ASCII letters, underscore, hyphen, middle
                // dot, CJK ideographs and whitespace.
                if (!Pattern.matches("[0-9a-zA-Z_\\-\\u00b7\\u4E00-\\u9FFFF\\s]+$", editButton.getText()))
                {
                    return getString(R.string.edit_error_hostname_not_valid);
                }
            }
            catch (UnsupportedEncodingException e)
            {
                // On this exception the method falls through to return null, so the host field
                // counts as valid.
                e.printStackTrace();
            }
        }
        return null;
    }
    // ---------------------UI---------------------------------------------------

    /**
     * 创建界面，需要设置
     */
    @Override
    protected void onSetupContent()
    {
        inflateContent(R.layout.activity_cloud_wan_settings_dhcp_options);
    }

    /**
     * setupEditFields compares IDs against mtuEditText, so these bindings are needed before it
     * runs.
     */
    @Override
    protected void onContentViewReady(View contentView)
    {
        hostEditText = (TPCommonEditTextCombine) findViewById(R.id.et_cloud_wan_settings_dhcp_host);
        mtuEditText = (TPCommonEditTextCombine) findViewById(R.id.et_cloud_wan_settings_dhcp_mtu);
        wanRateItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_cloud_wan_settings_wan_rate);
    }

    @Override
    protected void onSetupViews()
    {
        setTitle(R.string.wan_settings_options);
        showBackButton();
        getRightButton().setText(R.string.title_bar_save);

        //输入框
        setupEditFields(mtuEditText, hostEditText);
        // Dereferences protocolBean, so onSetupData must already have loaded it from the intent.
        RouterProtocolDhcpBean dhcpBean = wanIndex == 0 ? protocolBean.dhcp : protocolBean.dhcp2;
        RouterProtocolWanBean wanBean = wanIndex == 0 ? protocolBean.wan : protocolBean.wan2;

        hostEditText.setText(dhcpBean.hostname);
        // The bean holds MTU as an int and shows it as text; save parses it back with
        // Integer.parseInt.
        mtuEditText.setText(dhcpBean.mtu + "");

        RouterDevice routerDevice = MainApplication.deviceManager.getCurrentDevice();
        // With the mwan component loaded, the row is disabled for the SFP WAN and otherwise
        // enabled when double WAN is open or detection is not 1. Example: wanIndex 0, wanSfpType
        // 1, isDoubleWanOpen false, wanPortDetectEnable 0 gives enabled; the same with
        // wanPortDetectEnable 1 gives disabled.
        if (routerDevice != null && routerDevice.routerState.componentsLoaded && routerDevice.routerState.components.size() > 0 && routerDevice.routerState.components.contains("mwan"))
        {
            wanRateItem.setEnabled(
                    wanIndex == wanSfpType ? false : isDoubleWanOpen || (wanPortDetectEnable != 1) ? true : false);
        }
        else
        {
            // Without mwan only the detection flag decides.
            wanRateItem.setEnabled(wanPortDetectEnable == 1 ? false : true);
        }
        String wanRate;
        // Label order: detection on wins; then, with a port list, rate 0 shows the port's rate
        // text; then rate 0 with 100 or 1000 Ethernet bandwidth gets its own label; anything else
        // is looked up by index in wanRateEntity.
        if (wanPortDetectEnable == 1) //开启端口检测
        {
            wanRate = getResources().getString(R.string.wan_settings_wan_rate_eth_bandwidth);
        }
        else
        {
            if (hasWanPortList)
            {
                if (wanBean.wan_rate == 0)
                {
                    // For rate 0 the label comes from the selected port's rate description instead
                    // of the rate list.
                    wanRate = wanPortNameMap.getPorts().get(wanPortValue);
                }
                else
                {
                    wanRate = wanRateEntity.getDisplayNameList().get(wanBean.wan_rate);
                }
            }
            else if (wanBean.wan_rate == 0 && AppUtil.getEthBandwidth() == 100)
            {
                wanRate = getResources().getString(R.string.wan_settings_wan_rate_eth_bandwidth_100);
            }
            else if (wanBean.wan_rate == 0 && AppUtil.getEthBandwidth() == 1000)
            {
                wanRate = getResources().getString(R.string.wan_settings_wan_rate_eth_bandwidth_1000);
            }
            else
            {
                // wan_rate is used directly as an index into the display names, so it has to lie
                // within that list.
                wanRate = wanRateEntity.getDisplayNameList().get(wanBean.wan_rate);
            }
        }
        wanRateItem.setRightText(wanRate);
        // The tag is the only place the chosen rate lives; save and the picker read it back with
        // toString and parseInt.
        wanRateItem.setTag(wanBean.wan_rate);

        // In cloud sessions save is disabled and the content layout is passed to
        // setEnabledRecursive with false.
        if (MainApplication.isCloudLogin())
        {
            getRightButton().setEnabled(false);
            ViewUtils.setEnabledRecursive((View) getContentLayout(), false);
        }
    }

    /**
     * Each field gets a title, a length filter (4 digits for MTU, 63 characters for host), an
     * input type, colors and an underline. It then gets state callbacks keyed 0, 1 and 2 and a
     * validator, and all of these reuse validateField.
     */
    private void setupEditFields(TPCommonEditTextCombine... editFields)
    {
        for (TPCommonEditTextCombine editField : editFields)
        {
            editField.setTitleInput(getString(editField.getId() == mtuEditText.getId() ? R.string.wan_settings_mtu_static : R.string.wan_settings_host), false, 0);
            // The 63-character filter only bounds typing; the host limit that counts is the byte
            // check in validateField.
            editField.getClearEditText().setFilters(new InputFilter[]
                    {new InputFilter.LengthFilter(editField.getId() == mtuEditText.getId() ? 4 : 63)});
            editField.getClearEditText().setInputType(
                    editField.getId() == mtuEditText.getId() ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
            editField.getLeftHintTv().setTextColor(ContextCompat.getColor(context, R.color.black_80));
            editField.getClearEditText().setTextColor(ContextCompat.getColor(context, R.color.black_60));
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(editField.getUnderLine().getLayoutParams());
            lineParams.height = AppUtil.dpToPx(0.5f);
            lineParams.leftMargin = AppUtil.dpToPx(16.0f);
            lineParams.rightMargin = 0;
            editField.getUnderLine().setLayoutParams(lineParams);
            editField.getUnderLine().setBackgroundColor(ContextCompat.getColor(context, R.color.color_divider));
            editField.getLeftHintTv().getLayoutParams().width = ViewUtils.dpToPx(context, 150.0f);
            editField.addState(new TPCommonEditTextCombine.StateCallback()
            {

                // State 0 is the valid look; the host underline is hidden while the MTU underline
                // stays visible.
                @Override
                public void apply(Validator.ValidationResult state)
                {
                    // 重置状态下的样式
                    editField.getUnderHintTv().setVisibility(View.GONE);
                    editField.getPwdHintLayout().setVisibility(View.GONE);
                    editField.getLeftHintTv().setTextColor(ContextCompat.getColor(context, R.color.black_80));
                    editField.getClearEditText().setTextColor(ContextCompat.getColor(context, R.color.black_60));
                    if (editField.getId() == mtuEditText.getId())
                    {
                        editField.getUnderLine().setVisibility(View.VISIBLE);
                        editField.getUnderLine().setBackgroundColor(ContextCompat.getColor(context, R.color.color_divider));
                    }
                    else
                    {
                        editField.getUnderLine().setVisibility(View.GONE);
                    }
                }
            }, 0);
            editField.addState(new TPCommonEditTextCombine.StateCallback()
            {

                // State 1 leaves the current styling as it is.
                @Override
                public void apply(Validator.ValidationResult state)
                {
                }
            }, 1);
            editField.addState(new TPCommonEditTextCombine.StateCallback()
            {

                // State 2 shows validateField's message in the alert color and switches the
                // underline to the alert color.
                @Override
                public void apply(Validator.ValidationResult state)
                {
                    // 校验失败状态下的样式
                    editField.getPwdHintLayout().setVisibility(View.GONE);
                    editField.getUnderHintTv().setVisibility(View.VISIBLE);
                    editField.getUnderHintTv().setBackgroundColor(getResources().getColor(R.color.white));
                    editField.getUnderHintTv().setTextColor(ContextCompat.getColor(context, R.color.account_edittext_alert));
                    editField.getUnderHintTv().setText(validateField(editField));
                    editField.getUnderLine().setVisibility(View.VISIBLE);
                    editField.getUnderLine().setBackgroundColor(ContextCompat.getColor(context, R.color.underline_edittext_underline_alert));
                }
            }, 2);
            editField.setTextChanger(new TPCommonEditText.TextChangeListener()
            {
                @Override
                public void afterTextChanged(Editable s)
                {
                    // Every edit reruns validateField, so the state flips between 0 and 2 as the
                    // user types.
                    editField.notifyState(TextUtils.isEmpty(validateField(editField)) ? 0 : 2, null);
                }
            });
            // 指定输入合法性规则
            editField.getClearEditText().setValidator(new Validator()
            {
                @Override
                public Validator.ValidationResult validate(TPCommonEditText editText, String text)
                {
                    // Returns a result with code -2 and the message on failure, or null when the
                    // text passes.
                    String err = validateField(editField);
                    if (!TextUtils.isEmpty(err))
                        return new Validator.ValidationResult(-2, err);
                    return null;
                }
            });
        }
    }

    /**
     * Must have run before onSetupViews, which dereferences protocolBean, wanRateEntity and the
     * port map; every value comes from the intent or the router connection.
     */
    @Override
    protected void onSetupData()
    {
        protocolBean = (RouterProtocolBean) getIntent().getSerializableExtra("protocol");
        wanIndex = getIntent().getIntExtra("wanIndex", 0);
        wanSfpType = getIntent().getIntExtra("wanSFPType", -1);
        isDoubleWanOpen = getIntent().getBooleanExtra("isDoubleWanOpen", false);
        wanPortDetectEnable = getIntent().getIntExtra("wan_port_detect_enable", -1);
        wanRateEntity = routerComm.getSlpProperty("protocol", "wan", "wan_rate").getSlpPropertyEntity();
        // Feature 39 turns on the port-list path; feature 37 then chooses between the fixed port
        // index list and the plain port list.
        hasWanPortList = routerComm.isFeatureSupported(39);
        if (hasWanPortList)
        {
            String wanPortListName;
            if (routerComm.isFeatureSupported(37))
            {
                wanPortValue = getIntent().getIntExtra("fix_wan_port", -1) + "";
                wanPortListName = "wan_port_index_list";
            }
            else
            {
                wanPortValue = wanIndex == 0 ? protocolBean.wan.wan_port : protocolBean.wan2.wan_port;
                wanPortListName = "wan_port_list";
            }
            wanPortNameMap = new PortMap();
            // Both lists are read at the same index i of instance 0, so the rate description at i
            // is paired with the port name at i.
            int wanPortListCount = routerComm.getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, wanPortListName, 0);
            for (int i = 0; i < wanPortListCount; i++)
            {
                String rateDesc = routerComm.getSlpStringValueAt("function", ConfigKeys.moduleSpecName, "wan_port_rate_desc_list", 0, i).getStringValue();
                String portName = routerComm.getSlpStringValueAt("function", ConfigKeys.moduleSpecName, wanPortListName, 0, i).getStringValue();
                // Keeps only the text before the first underscore, so a description "abc_def"
                // stores "abc"; a repeated port name overwrites its earlier entry.
                wanPortNameMap.getPorts().put(portName, rateDesc.split("_")[0]);
            }
        }
    }

    /**
     * The request code is not checked; any OK result is read as a picked rate from the "value"
     * extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK)
        {
            String value = data.getStringExtra("value");
            // Uses the same label rules as onSetupViews minus the detection branch. With a port
            // list, 0 shows the port's rate text; 0 with 100 or 1000 Ethernet bandwidth shows that
            // label; any other value is an index lookup.
            if (hasWanPortList && Integer.parseInt(value) == 0)
            {
                wanRateItem.setRightText(wanPortNameMap.getPorts().get(wanPortValue));
            }
            else if (Integer.parseInt(value) == 0 && AppUtil.getEthBandwidth() == 100)
            {
                wanRateItem.setRightText(getResources().getString(R.string.wan_settings_wan_rate_eth_bandwidth_100));
            }
            else if (Integer.parseInt(value) == 0 && AppUtil.getEthBandwidth() == 1000)
            {
                wanRateItem.setRightText(getResources().getString(R.string.wan_settings_wan_rate_eth_bandwidth_1000));
            }
            else
            {
                wanRateItem.setRightText(wanRateEntity.getDisplayNameList().get(Integer.parseInt(value)));
            }
            // Stores the new rate in the tag so save sends it; the bean itself stays unchanged
            // until a save succeeds.
            wanRateItem.setTag(Integer.parseInt(value));
        }
    }

    /**
     * 创建事件
     */
    @Override
    protected void onSetupEvents()
    {
        getBackButton().setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        // Save checks both fields, runs the router call on a worker thread and handles three kinds
        // of result on the UI thread.
        getRightButton().setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                // Both fields are rechecked at save time regardless of the state they currently
                // display.
                if (!TextUtils.isEmpty(validateField(hostEditText)) || !TextUtils.isEmpty(validateField(mtuEditText)))
                {
                    ToastUtil.showErrorToast(R.string.edit_error_fields_have_error);
                    return;
                }

                final ProcessDialog dialog = ViewUtils.showLoadingDialog(activity, CommonUtils.getStringSafe(R.string.wan_settings_dhcp_doing));
                // Created before the task so that this same task can be set as its confirm action.
                final SingleInstanceDialog lockDialog = ViewUtils.createTwoButtonDialog(activity);
                Runnable task = new Runnable()
                {

                    @Override
                    public void run()
                    {
                        // The loading dialog is shown from inside the task, so each run of the
                        // task shows it again.
                        activity.runOnUiThread(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                dialog.show();
                            }
                        });
                        // Reads the current tag and field texts at the moment the task runs; the
                        // last argument is true only for wanIndex 1.
                        final int result = RouterSettingsApi.setDhcpWanRate(Integer.parseInt(wanRateItem.getTag().toString()),
                                Integer.parseInt(mtuEditText.getText()), hostEditText.getText(), wanIndex == 1);
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                dialog.dismiss();
                                // On 0 the bean for the edited WAN is updated and returned; -1
                                // opens lockDialog; any other code shows a dialog and a toast with
                                // the error message.
                                if (result == 0)
                                {

                                    Intent sentIntent = new Intent();
                                    if (wanIndex == 0)
                                    {
                                        protocolBean.wan.wan_rate = Integer.parseInt(wanRateItem.getTag().toString());
                                        protocolBean.dhcp.mtu = Integer.parseInt(mtuEditText.getText());
                                        protocolBean.dhcp.hostname = hostEditText.getText();
                                    }
                                    else
                                    {
                                        protocolBean.wan2.wan_rate = Integer.parseInt(wanRateItem.getTag().toString());
                                        protocolBean.dhcp2.mtu = Integer.parseInt(mtuEditText.getText());
                                        protocolBean.dhcp2.hostname = hostEditText.getText();
                                    }

                                    sentIntent.putExtra("protocol", protocolBean);

                                    setResult(RESULT_OK, sentIntent);
                                    finish();
                                    // With feature 36 the device alias follows the new host name;
                                    // this runs after finish() but still on the UI thread.
                                    if (MainApplication.getRouterComm().isFeatureSupported(36))
                                    {
                                        MainApplication.deviceManager.getCurrentDevice().alias = hostEditText.getText();
                                    }
                                }
                                else if (result == -1)
                                {
                                    lockDialog.show();
                                }
                                else
                                {
                                    MainApplication.showCustomDialog(activity, result);
                                    ToastUtil.showErrorToast(CommonUtils.getErrorMessage(result));
                                }
                            }
                        });
                    }
                };
                // Set before the first run so that a -1 result already has the task attached to
                // lockDialog.
                lockDialog.setConfirmAction(task);
                SingleThreadPool.getExecutor().execute(task);
            }
        });
        wanRateItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent item = new Intent(RouterNetSettingsDhcpActivity.this, RouterNetSettingsOptionItemActivity.class);
                item.putExtra("type", "wan_rate");
                // Passes the current rate from the tag and, with a port list, the port key to the
                // picker.
                item.putExtra("wan_rate", wanRateItem.getTag().toString());
                if (hasWanPortList)
                {
                    item.putExtra("wan_port", wanPortValue);
                }
                startActivityForResult(item, 0);
            }
        });
    }

    /**
     * Back also returns RESULT_OK with the bean; if no save succeeded, it still holds the values
     * received at launch.
     */
    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent();
        intent.putExtra("protocol", protocolBean);
        setResult(RESULT_OK, intent);
        finish();
    }
}
