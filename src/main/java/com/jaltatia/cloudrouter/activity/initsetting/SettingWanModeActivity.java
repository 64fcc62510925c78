/*
 * Runs the WAN setup step of the init guide. It loads the router's capability spec, detects how
 * the WAN side is connected, recommends a mode, lets the user pick and fill in a mode, and saves
 * it before moving on to the wireless step. Router requests are queued as Runnables on the
 * executor from SingleThreadPool, and their results come back through activity.runOnUiThread.
 * Those results are handled either here or in the package's task and result classes, which read
 * and write this activity's package-private fields. messageHandler turns codes 1, 2, 4 and 7 into
 * mode switches, the no-network view or navigation.
 */
package com.jaltatia.cloudrouter.activity.initsetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.InitAppActivity;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.Clearable;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.Validator;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.TPCommonEditText;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.reactnative.componententry.TPRctSettingGuideWdsActivity;
import com.jaltatia.reactnative.componententry.TPRctWiredDeviceWifiSetupActivity;

import java.util.ArrayList;

import core.config.cloud.router.ConfigKeys;

/**
 * Handles clicks from the title bar, mode label, port label and arrow, recheck button,
 * manual-choose link and plain skip tip. It also receives the choices made in WanModeDialog and
 * PortDialog.
 */
public class SettingWanModeActivity extends BaseInitSettingActivity implements View.OnClickListener, WanModeDialog.WanModeListener, PortDialog.PortListener
{
    private LinearLayout modeContentLayout;

    private LayoutInflater layoutInflater;
    /**
     * 当前页面各状态的View
     */
    private View refreshView;
    private View netTypeView;
    private View noNetView;
    private TextView failTipText;
    private TextView recheckButton;
    /**
     * Made visible by InitLoadResult only when the router supports choosing a WAN port that is not
     * fixed.
     */
    LinearLayout wanPortSelectContent;
    private TextView skipGuideTip;
    private TextView skipGuideSmbTip;
    private TextView currentModeText;
    /**
     * currentPortText and portHitsText are filled in by WanPortResult and PortSwitchResult with
     * the current port's description and the list of remaining ports.
     */
    TextView currentPortText;
    private ImageView portDropIcon;
    private TextView hintText;
    TextView portHitsText;
    private TextView manualChooseTv;

    private Button nextButton;
    /**
     * Maps port keys to descriptions and is built by InitLoadResult. It stays null while port
     * selection is hidden, and it goes to PortDialog through putSerializable, so PortMap has to
     * stay Serializable.
     */
    PortMap wanPortMap;
    /**
     * Holds the mode items that are not currently selected: findWanMode takes an item out, and
     * switchMode appends the previously current one back.
     */
    private ArrayList<WanModeItem> modeList;
    private WanModeItem currentMode;
    /**
     * Key into wanPortMap for the router's active WAN port; it is set from wan_port in
     * WanPortResult, or after a successful switch in PortSwitchResult.
     */
    String currentPort;
    /**
     * -1 means the bridge_status read failed or has not happened yet; 0 or 1 come from that read.
     * It chooses the default mode, and a value of 1 forbids mode 3.
     */
    int bridgeStatus;
    /**
     * True while protocol detection keeps answering -3; while it is set, showWanStatus and
     * checkWanType leave the current view instead of switching to the refreshing one.
     */
    boolean wanCheckPending = false;
    private WanModeDialog modeDialog;
    private WarningDialog pppoeWarningDialog;
    private WarningDialog dhcpModeDialog;
    private WarningDialog elinkBridgeModeDialog;
    private WarningDialog elinkBridgeForbidDialog;
    PortDialog portDialog;
    private TPCommonEditTextCombine addrInput;
    private TPCommonEditTextCombine maskInput;
    private TPCommonEditTextCombine gateInput;
    private TPCommonEditTextCombine dnsFirstInput;
    private TPCommonEditTextCombine dnsSecondInput;
    /**
     * Mode suggested by detection. WanStatusResult and checkWanType set it before sending message
     * 2 or 4, and onClick passes it to WanModeDialog when that dialog is first built.
     */
    int recommendMode;
    /**
     * True for device version 18 or 19. It enables the Wi-Fi identity capture, the trimmed and
     * backslash-free PPPoE account, live PPPoE validation, the wan-type capability path and the
     * wired Wi-Fi setup screen.
     */
    private boolean isMeshDevice;
    /**
     * ssid and bssid are filled only on mesh devices connected over Wi-Fi; otherwise
     * launchWifiSetup passes these empty strings.
     */
    private String ssid = "";
    private String bssid = "";

    /**
     * wanTypeDetected records that the capability query succeeded once; wanTypeCapable records
     * whether that query reported a non-empty version.
     */
    private boolean wanTypeDetected = false;
    private boolean wanTypeCapable = false;
    /**
     * These three flags stay false until initSkipGuide reads the spec, so the first mode list
     * built in onCreate holds only modes 0 to 3. hasApMode and hasWiredRelay are only ever set to
     * true.
     */
    private boolean hasApMode = false;
    private boolean hasWiredRelay = false;
    private boolean supportsLte = false;


    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so it uses the main looper; result runnables can send codes to it and have them handled on
     * the UI thread.
     */
    Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what) {
                // 1: 加载出错，按桥接状态选择默认上网方式
                case 1:
                    // For example, after a failed spec load bridgeStatus is still -1 from
                    // onCreate, so mode 3 is chosen.
                    if (bridgeStatus == -1) {
                        switchMode(3);
                    } else {
                        switchMode(1);
                    }
                    break;
                // 2: 已得到推荐的上网方式
                case 2:
                    // Code 2 is sent right after recommendMode is set; if that mode is already
                    // current, switchMode finds nothing in modeList and the page stays unchanged.
                    switchMode(recommendMode);
                    break;
                // 4: 未检测到上级网络
                case 4:
                    // Code 4 shows the no-network view and still applies recommendMode;
                    // checkWanType sets it to 0 first, and mode 0's layout keeps next disabled.
                    showNoNet();
                    switchMode(recommendMode);
                    break;
                // 7: 保存成功，进入下一步
                case 7:
                    // Code 7 follows a successful save: mesh devices go to the wired Wi-Fi setup
                    // screen, and other devices go to SettingWirelessActivity.
                    if(isMeshDevice) {
                        launchWifiSetup();
                        return;
                    }
                    openWirelessSettings();
                    break;
                default:
                    break;
            }
        }
    };

    public SettingWanModeActivity() {
        new Runnable() {
            @Override
            public void run() {
                detectWan();
            }
        };
    }

    /**
     * Reads currentMode.type as wanAccess, so currentMode must be set; initDefaultMode sets it in
     * onCreate, unless switchMode returned early.
     */
    private void launchWifiSetup() {
        Intent intent = new Intent(this, TPRctWiredDeviceWifiSetupActivity.class);
        intent.putExtra("wanAccess", currentMode.type);
        intent.putExtra("ssid", ssid);
        intent.putExtra("bssid", bssid);
        startActivity(intent);
    }

    private void openWirelessSettings() {
        startActivity(new Intent(this, SettingWirelessActivity.class));
    }

    /**
     * One selectable WAN mode: the numeric type used throughout this class for dispatch, and the
     * label shown in currentModeText.
     */
    private class WanModeItem
    {
        public int type;
        public String label;

        public WanModeItem(int type, String label)
        {
            this.type = type;
            this.label = label;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Views are looked up before initDefaultMode runs below, because switchMode writes
        // currentModeText and hintText, and inflateModeLayout uses modeContentLayout,
        // layoutInflater and nextButton.
        wanPortSelectContent = (LinearLayout)findViewById(R.id.wan_port_select_content);
        modeContentLayout = (LinearLayout) findViewById(R.id.setting_wan_mode_content_layout);
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The base title bar's right button becomes the next button; nextButton keeps a reference
        // to it for the enable and disable calls used across this class.
        getRightButton().setText(R.string.title_bar_next_step);
        getRightButton().setVisibility(View.VISIBLE);
        getRightButton().setTextColor(getResources().getColorStateList(R.color.text_blue_gray));
        nextButton = getRightButton();
        nextButton.setOnClickListener(this);
        // refreshView, netTypeView and noNetView are the three page states; showRefreshing,
        // showNetTypeView and showNoNet each make one of them visible and hide the other two.
        refreshView = findViewById(R.id.setting_guide_refresh);
        netTypeView = findViewById(R.id.setting_guide_net_type_view);
        noNetView = findViewById(R.id.setting_guide_no_net_view);
        failTipText = (TextView) findViewById(R.id.setting_guide_fail_tip1);
        recheckButton = (TextView) findViewById(R.id.btn_recheck);
        recheckButton.setOnClickListener(this);
        manualChooseTv = (TextView) findViewById(R.id.manual_choose_tv);
        manualChooseTv.setOnClickListener(this);
        currentModeText = (TextView) findViewById(R.id.wan_current_mode);
        hintText = (TextView) findViewById(R.id.setting_wan_hint);
        currentPortText = (TextView) findViewById(R.id.wan_current_port);
        portDropIcon = (ImageView) findViewById(R.id.wan_port_drop_icon);
        portHitsText = (TextView) findViewById(R.id.wan_port_select_hits);
        skipButton.setVisibility(View.VISIBLE);
        // Starting at -1 makes initDefaultMode choose mode 3; InitLoadResult replaces this value
        // once the spec has loaded.
        bridgeStatus = -1;
        // The list has to exist before initDefaultMode, because switchMode finds the requested
        // mode by removing it from modeList.
        initModeList();
        initDefaultMode();
        // The mode label opens the mode dialog; the port label and its arrow both open the port
        // picker.
        currentModeText.setOnClickListener(this);
        currentPortText.setOnClickListener(this);
        portDropIcon.setOnClickListener(this);
        // The LAN query and the spec load are only queued on the executor, so onCreate continues
        // without waiting for the router.
        prefetchDeviceInfo();
        // Cloud spec is loaded when connectMode is 1 or 2, and module spec otherwise. The result is
        // posted to the UI thread later, after the skip-tip views below have been looked up.
        loadInit(MainApplication.connectMode == 2 ||
                 MainApplication.connectMode == 1);
        // initSkipGuide, called next, writes to both of these views, so they must be looked up
        // first.
        skipGuideTip = (TextView) findViewById(R.id.skip_guide_tip_tv);
        skipGuideSmbTip = (TextView) findViewById(R.id.skip_guide_tip_smb_tv);
        initSkipGuide();
    }

    @Override
    protected void onSetupViews() {
        super.onSetupViews();

        RouterDevice currentDevice = MainApplication.deviceManager.getCurrentDevice();
        if (currentDevice != null) {
            int deviceVersion = currentDevice.deviceVersion;
            // Only device versions 18 and 19 count as mesh devices; without a current device the
            // flag stays false.
            isMeshDevice = (deviceVersion == 18 ||
                    deviceVersion == 19);
        }

        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview_setting_wan);
        // Hides the manual-choose link and makes it unfocusable while the scroll view's bottom
        // edge moves up, and shows it again when the edge moves down. For example, a bottom going
        // from 1800 to 1100 hides it; an unchanged bottom leaves it as it was.
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if(oldBottom > bottom){
                    manualChooseTv.setVisibility(View.INVISIBLE);
                    manualChooseTv.setFocusable(false);
                }else if(bottom > oldBottom){
                    manualChooseTv.setVisibility(View.VISIBLE);
                    manualChooseTv.setFocusable(true);
                }
            }
        });
    }

    @Override
    protected void onSetupFinished() {
        super.onSetupFinished();
        // For mesh devices, reads the connected network's SSID and BSSID through
        // runWithLocationPermission; when there is no active network or it is not Wi-Fi, ssid and
        // bssid keep their empty defaults.
        if(isMeshDevice) {
            runWithLocationPermission(new Clearable() {
                @Override
                public void clear() {
                    WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        ssid = wifiInfo.getSSID();
                        bssid = wifiInfo.getBSSID();
                    }
                }
            });
        }
    }

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_setting_wan);
    }

    /**
     * Rebuilds modeList from scratch: it adds types 0 to 3 unconditionally, type 4 when
     * hasWiredRelay is set and type 6 when supportsLte is set. It does not touch currentMode.
     */
    final void initModeList()
    {
        modeList = new ArrayList<>();
        modeList.add(new WanModeItem(0, getResources().getString(R.string.setting_wan_mode_none)));
        modeList.add(new WanModeItem(1, getResources().getString(R.string.setting_wan_mode_dynamic)));
        modeList.add(new WanModeItem(2, getResources().getString(R.string.setting_wan_mode_static)));
        modeList.add(new WanModeItem(3, getResources().getString(R.string.setting_wan_mode_pppoe)));
        if (hasWiredRelay)
            modeList.add(new WanModeItem(4, getResources().getString(R.string.setting_wan_mode_wired_relay)));
        if (supportsLte)
            modeList.add(new WanModeItem(6, getResources().getString(R.string.setting_wan_mode_lte)));
    }

    /**
     * Chooses a start mode only when none is set yet: mode 3 while bridgeStatus is -1, otherwise
     * mode 1.
     */
    private synchronized void initDefaultMode()
    {
        if (currentMode == null) {
            if (bridgeStatus == -1) {
                switchMode(3);
            } else {
                switchMode(1);
            }
        }
    }

    /**
     * Reads feature 66 into supportsLte and scans every sys_mode entry in the spec: value 1 sets
     * hasWiredRelay and value 2 sets hasApMode. It then chooses which skip tip to show.
     */
    final void initSkipGuide() {
        supportsLte = routerComm2.isFeatureSupported(66);
        int modeCount = MainApplication.getRouterComm().getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, "sys_mode", 0);
        /**
         * 如果有有线中继
         */
        for (int i = 0; i < modeCount; i++) {
            if (routerComm2.getSlpIntValueAt("function", ConfigKeys.moduleSpecName, "sys_mode", 0, i).getIntValue() == 1) {
                hasWiredRelay = true;
            }
            /**
             * 如果有AP模式
             */
            if (routerComm2.getSlpIntValueAt("function", ConfigKeys.moduleSpecName, "sys_mode", 0, i).getIntValue() == 2) {
                hasApMode = true;
            }
        }
        // Non-mesh devices with AP mode get the tip with two clickable keywords; all other devices
        // get the plain tip, whose click goes through onClick to showNetTypeView.
        if (!isMeshDevice && hasApMode ){
            skipGuideTip.setVisibility(View.VISIBLE);
            skipGuideSmbTip.setVisibility(View.GONE);
            String string = getString(R.string.setting_wan_skip_guide_tip);
            String ap = getString(R.string.setting_wan_skip_guide_keyword_ap);
            String skipString = getString(R.string.setting_wan_skip_guide_keyword_skip);
            // Each span covers the first occurrence of its keyword in the tip text.
            int apIndex = string.indexOf(ap);
            int skipIndex = string.indexOf(skipString);
            SpannableString spannableString = new SpannableString(string);
            /**
             * 将其中的ap设置为可点击的，点击后跳转到AP设置页面
             */
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Request code 1 makes onActivityResult re-run detection when the AP page
                    // returns with result 1.
                    startActivityForResult(new Intent(SettingWanModeActivity.this, TPRctSettingGuideWdsActivity.class), 1);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(SettingWanModeActivity.this, R.color.color_dialog_normal));
                    ds.setUnderlineText(false);
                }
            };
            spannableString.setSpan(clickSpan, apIndex, apIndex + ap.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            /**
             * 将其中的跳过设计为可点击的，点击后跳转到显示联线类型界面
             */
            ClickableSpan skipClick = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The skip keyword only switches to the net-type view; it does not start
                    // detection or change the mode.
                    showNetTypeView();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(SettingWanModeActivity.this, R.color.color_dialog_normal));
                    ds.setUnderlineText(false);
                }
            };
            spannableString.setSpan(skipClick, skipIndex, skipIndex + skipString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what makes the TextView pass taps on to its ClickableSpans.
            skipGuideTip.setMovementMethod(LinkMovementMethod.getInstance());
            skipGuideTip.setText(spannableString);
        } else {
            skipGuideTip.setVisibility(View.GONE);
            skipGuideSmbTip.setVisibility(View.VISIBLE);
            skipGuideSmbTip.setOnClickListener(this);
        }
    }

    /**
     * 保存动态IP上网方式
     * @see SettingWanModeActivity#onNextClicked()
     */
    private void saveWanMode()
    {
        // Both dialogs are created on the UI thread. The worker runnable shows the loading dialog
        // before the DHCP request and closes it afterwards, and the same runnable is set as
        // retryDialog's confirm action.
        ProcessDialog progress = ViewUtils.showLoadingDialog(activity, getString(R.string.setting_wan_save));
        SingleInstanceDialog retryDialog = ViewUtils.createTwoButtonDialog(activity);
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                showDialog(progress);
                final int result = RouterSettingsApi.setWanTypeDhcp();
                dismissDialog(progress);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 0 sends message 7 to move to the next step, -1 shows a connection-error
                        // toast, -40401 re-runs initLayout, and any other code goes to
                        // showCustomDialog.
                        if (result == 0)
                            messageHandler.sendEmptyMessage(7);
                        else if (result == -1) {
                            ToastUtil.showToast(getString(R.string.router_connect_error));
                        } else if (result == -40401) {
                            initLayout();
                        } else
                            MainApplication.showCustomDialog(activity, result);
                    }
                });
            }
        };

        retryDialog.setConfirmAction(myRunnable);
        SingleThreadPool.getExecutor().execute(myRunnable);
    }

    private void savePppoe()
    {
        String account ;
        // Mesh devices send the account with surrounding whitespace trimmed; other devices send it
        // exactly as typed.
        if (isMeshDevice) {
            account = ((TPCommonEditTextCombine)findViewById(R.id.setting_wan_pppoe_account_text)).getText().trim();
        } else {
            account = ((TPCommonEditTextCombine)findViewById(R.id.setting_wan_pppoe_account_text)).getText();
        }

        final String password = ((TPCommonEditTextCombine)findViewById(R.id.setting_wan_pppoe_password_text)).getText();
        // Username and password are written through routerComm2 on the UI thread first; a negative
        // return shows routerComm2's last error message and stops before any request is queued.
        if (routerComm2.setSlpStringValue("protocol", "pppoe", "username", account) < 0) {
            ToastUtil.showErrorToast(routerComm2.getLastErrorMessage());
            return;
        }
        if (routerComm2.setSlpStringValue("protocol", "pppoe", "password", password) < 0) {
            ToastUtil.showErrorToast(routerComm2.getLastErrorMessage());
            return;
        }

        // account is assigned in two branches, so it is not effectively final; this copy lets the
        // anonymous runnable capture it.
        final String pppoeAccount = account;
        ProcessDialog progress = ViewUtils.showLoadingDialog(activity, getString(R.string.setting_wan_save));
        SingleInstanceDialog retryDialog = ViewUtils.createTwoButtonDialog(activity);
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                showDialog(progress);
                final int result = RouterSettingsApi.setPppoeWanAndConnect(pppoeAccount, password);
                dismissDialog(progress);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0)
                            messageHandler.sendEmptyMessage(7);
                        else if (result == -1) {
                            ToastUtil.showToast(getString(R.string.router_connect_error));
                        } else if (result == -40401) {
                            initLayout();
                        } else
                            MainApplication.showCustomDialog(SettingWanModeActivity.this, result);
                    }
                });
            }
        };

        retryDialog.setConfirmAction(myRunnable);
        SingleThreadPool.getExecutor().execute(myRunnable);
    }

    /**
     * 点击【下一步】后触发
     * @see SettingWanModeActivity#onClick(android.view.View)
     */
    private void onNextClicked()
    {
        String addr, mask, gate, dnsFirstStr, dnsSecondStr;
        // Dispatches on currentMode.type, so currentMode must not be null; mode 0, mode 4 and any
        // unknown type do nothing here.
        switch (currentMode.type) {
            case 3:
                String userName = ((TPCommonEditTextCombine) findViewById(R.id.setting_wan_pppoe_account_text)).getText().toString();
                String ppPwd = ((TPCommonEditTextCombine) findViewById(R.id.setting_wan_pppoe_password_text)).getText().toString();
                // An empty account or password does not block saving: the warning dialog's left
                // button still calls savePppoe, and any other button only closes the dialog. The
                // dialog is built once and reused.
                if (userName.length() == 0 || ppPwd.length() == 0) {
                    if (pppoeWarningDialog == null) {
                        pppoeWarningDialog = new WarningDialog(this);
                        pppoeWarningDialog.setTitleText(R.string.setting_wan_pppoe_warning);
                        pppoeWarningDialog.setContentGravity(Gravity.CENTER_HORIZONTAL);
                        pppoeWarningDialog.getLeftButton().setText(R.string.setting_wan_pppoe_warning_leftbtn);
                        pppoeWarningDialog.getRightButton().setText(R.string.setting_wan_pppoe_warning_rightbtn);
                        pppoeWarningDialog.getRightButton().setTextColor(getResources().getColorStateList(R.color.text_blue_gray));
                        pppoeWarningDialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
                            @Override
                            public void onClick(View v) {
                                pppoeWarningDialog.dismiss();
                                if (v.getId() == pppoeWarningDialog.getLeftButton().getId()) {
                                    savePppoe();
                                }
                            }
                        });
                    }

                    pppoeWarningDialog.show();
                } else
                    savePppoe();
                break;
            case 2:
                // The fields are found by id, which works because the static layout is inflated
                // whenever currentMode.type is 2.
                addr = ((TPCommonEditTextCombine) findViewById(R.id.setting_wan_static_addr_text)).getText();
                mask = ((TPCommonEditTextCombine) findViewById(R.id.setting_wan_static_mask_text)).getText();
                gate = ((TPCommonEditTextCombine) findViewById(R.id.setting_wan_static_gate_text)).getText();
                dnsFirstStr = ((TPCommonEditTextCombine) findViewById(R.id.setting_wan_static_dns_first_text)).getText();
                dnsSecondStr = ((TPCommonEditTextCombine) findViewById(R.id.setting_wan_static_dns_second_text)).getText();

                //判断四个IP是否合法
                int errorId;
                // Checks the four required fields in order and reports only the first one that
                // CommonUtils.isZeroIp flags. The secondary DNS is not checked here and may be
                // empty. For example, a zero mask with a valid address reports the netmask error.
                if (CommonUtils.isZeroIp(addr)) {
                    errorId = R.string.edit_error_ip_net_error;
                }

                else if (CommonUtils.isZeroIp(mask)) {
                    errorId = R.string.edit_error_netmask_error;
                }

                else if (CommonUtils.isZeroIp(gate)) {
                    errorId = R.string.edit_error_gateway_error;
                }

                else if (CommonUtils.isZeroIp(dnsFirstStr)) {
                    errorId = R.string.edit_error_primary_dns_error;
                } else {
                    saveStaticWan(addr, mask, gate, dnsFirstStr, dnsSecondStr);
                    return;
                }

                ToastUtil.showErrorToast(errorId);
                break;

            case 1:
                saveWanMode();
                break;

            // Mode 6 is saved through saveBridgeMode, which calls setWanTypeExtended.
            case 6:
                saveBridgeMode();
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Next runs onNextClicked. The manual-choose link and the current-mode label both open the
        // mode dialog, which is built once with the flags and recommendMode known at that moment.
        switch (v.getId()) {
            case R.id.skip_guide_tip_smb_tv:
                showNetTypeView();
                break;
            case R.id.btn_base_title_bar_right:
                onNextClicked();
                break;
            case R.id.manual_choose_tv:
            case R.id.wan_current_mode:
                if (modeDialog == null) {
                    modeDialog = new WanModeDialog();
                    Bundle args = new Bundle();
                    args.putBoolean("wired_relay", hasWiredRelay);
                    args.putBoolean("support_lte", supportsLte);
                    args.putInt("recommend_mode", recommendMode);
                    modeDialog.setArguments(args);
                }
                modeDialog.show(getFragmentManager(), "select_mode_dialog_tag");
                break;
            case R.id.wan_current_port:
            case R.id.wan_port_drop_icon:
                // A new PortDialog is built on every open so that it carries the current
                // wanPortMap; any earlier one is dismissed first.
                if (null != portDialog) {
                    portDialog.dismiss();
                    portDialog = null;
                }
                portDialog = new PortDialog();
                Bundle bundle = new Bundle();
                bundle.putSerializable("port", wanPortMap);
                portDialog.setArguments(bundle);
                portDialog.show(getFragmentManager(), "select_port_dialog_tag");
                // 继续执行重新检测
            case R.id.btn_recheck:
                // Reached from the recheck button and, by falling through, right after the port
                // dialog opens; opening the picker therefore also disables next and starts a new
                // detection.
                showRefreshing();
                detectWan();
                break;
        }
    }

    /**
     * 弹出对话框，询问是否跳过
     * 点击【跳过配置】后触发
     */
    @Override
    protected void bindViews()
    {
        // Confirming calls setSysIsFactory on the executor and, without waiting for that call,
        // starts InitAppActivity with login type 4 and FLAG_ACTIVITY_CLEAR_TOP. Cancel only closes
        // the dialog.
        final WarningDialog warningDialog = new WarningDialog(this);
        warningDialog.setTitleText(R.string.setting_wan_skip_setting_config);
        warningDialog.setButtonMode(2);
        warningDialog.getLeftButton().setTextColor(getResources().getColorStateList(R.color.text_black_nor80_dis30));
        warningDialog.getLeftButton().setText(getString(R.string.common_cancel));
        warningDialog.getRightButton().setTextColor(getResources().getColorStateList(R.color.text_blue_gray));
        warningDialog.getRightButton().setText(getString(R.string.setting_wan_skip_setting_confirm));
        warningDialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
            @Override
            public void onClick(View v) {
                warningDialog.dismiss();
                if (v.getId() == warningDialog.getRightButton().getId()) {
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            RouterSettingsApi.setSysIsFactory();
                        }
                    };
                    SingleThreadPool.getExecutor().execute(myRunnable);

                    Intent intent = new Intent(SettingWanModeActivity.this, InitAppActivity.class);
                    intent.putExtra("extra_login_type", 4);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        warningDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int retCode, Intent data) {
        /**
         * 从 AP 设置页面返回后重新检测
         */
        super.onActivityResult(requestCode, retCode, data);
        // Request 1 comes from the AP keyword in the skip tip, and request 2 from choosing mode 4;
        // returning from the latter with RESULT_OK reopens the mode dialog through onClick.
        if (requestCode == 1 && retCode == 1) {
            showRefreshing();
            detectWan();
        } else if (requestCode == 2 && retCode == Activity.RESULT_OK) {
            onClick(manualChooseTv);
        }
    }

    @Override
    public void onModeSelected(int mode) {
        modeDialog.dismiss();
        // Mode 4 is never applied here: it opens SettingWirelessActivity with guide type 1 and
        // waits for request 2.
        if (mode == 4) {
            Intent intent = new Intent(this, SettingWirelessActivity.class);
            intent.putExtra("guide_setting_type", 1);
            startActivityForResult(intent, 2);
            return;
        } else if(mode == 6) {
            // A sim_status of 0 only shows a warning toast; mode 6 is still switched to.
            if(routerComm2.getSlpIntValue("lte_manager", "info_4g", "sim_status").getIntValue()==0) {
                ToastUtil.showErrorToast(R.string.wan_link_code_no_sim);
            }
        }
        switchMode(mode);
    }

    @Override
    public void onPortSelected(String port) {
        final ProcessDialog progress = ViewUtils.showLoadingDialog(activity, "正在切换设置，请稍候...");
        final SingleInstanceDialog retryDialog = ViewUtils.createTwoButtonDialog(activity);
        // Choosing the port already in use just closes the picker; the two dialogs created above
        // are then left unused.
        if (port.equals(currentPort)) {
            portDialog.dismiss();
            return;
        }
        // The same PortSwitchTask is queued now and also set as the retry dialog's confirm action.
        Runnable myRunnable = new PortSwitchTask(this, progress, port, retryDialog);
        retryDialog.setConfirmAction(myRunnable);
        SingleThreadPool.getExecutor().execute(myRunnable);
    }

    /**
     * Synchronized with initDefaultMode. With bridgeStatus 1, mode 3 shows the forbid dialog and
     * nothing changes. Otherwise the new item is removed from modeList and the old one appended.
     * For example, from [0,1,2,3] with no current mode, switchMode(3) leaves [0,1,2]; then
     * switchMode(1) leaves [0,2,3]. Asking for the current mode, or for one not in the list,
     * returns early, so fields already typed are kept.
     */
    private synchronized void switchMode(int mode)
    {
        if (bridgeStatus == 1 && mode == 3) {
            showPppoeForbidDialog();
            return;
        }
        WanModeItem newMode = findWanMode(mode);
        if(newMode == null){
            return;
        }
        if (currentMode != null)
            modeList.add(currentMode);

        currentMode = newMode;
        currentModeText.setText(currentMode.label);
        // Mode 6 reuses the DHCP hint; mode 0 makes the hint invisible but keeps its space in the
        // layout.
        switch (mode) {
            case 1:
                hintText.setText(R.string.wan_settings_dhcp_hint);
                hintText.setVisibility(View.VISIBLE);
                break;
            case 2:
                hintText.setText(R.string.wan_settings_static_hint);
                hintText.setVisibility(View.VISIBLE);
                break;
            case 3:
                hintText.setText(getString(R.string.wan_settings_pppoe_hint));
                hintText.setVisibility(View.VISIBLE);
                break;
            case 0:
                hintText.setVisibility(View.INVISIBLE);
                break;
            case 6:
                hintText.setText(R.string.wan_settings_dhcp_hint);
                hintText.setVisibility(View.VISIBLE);
                break;
        }
        // currentMode.type equals mode here, because findWanMode matched on it.
        inflateModeLayout(currentMode.type);
    }

    /**
     * Removes and returns the first item of that type, or returns null. The return comes straight
     * after the removal, so the loop never continues over the modified list.
     */
    private WanModeItem findWanMode(int mode)
    {
        for (WanModeItem item : modeList) {
            if (item.type == mode)
                return modeList.remove(modeList.indexOf(item));
        }
        return null;
    }

    /**
     * Rebuilds the form area for a mode and sets the next button's starting state: 0 disables it,
     * 1 and 6 show no fields and enable it, 2 and 3 inflate their forms. Any other mode leaves the
     * layout and the button as they were.
     */
    private void inflateModeLayout(int mode)
    {
        switch (mode) {
            case 0:
                // removeAllViewsInLayout does not request a layout by itself, so requestLayout and
                // invalidate follow in each branch.
                modeContentLayout.removeAllViewsInLayout();
                modeContentLayout.requestLayout();
                modeContentLayout.invalidate();
                nextButton.setEnabled(false);
                break;

            case 1:
                modeContentLayout.removeAllViewsInLayout();
                modeContentLayout.requestLayout();
                modeContentLayout.invalidate();
                nextButton.setEnabled(true);
                break;

            case 2:
                modeContentLayout.removeAllViewsInLayout();
                // Static mode builds five address fields, each limited to digits and dots, with a
                // 120 dp label; staticTextWatcher decides from then on whether next is enabled.
                layoutInflater.inflate(R.layout.list_wan_static, modeContentLayout);
                modeContentLayout.requestLayout();

                addrInput = (TPCommonEditTextCombine) findViewById(R.id.setting_wan_static_addr_text);
                addrInput.getClearEditText().setHint(R.string.setting_wan_static_addr_hint);
                addrInput.getClearEditText().setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                addrInput.getClearEditText().setKeyListener(DigitsKeyListener.getInstance("1234567890."));
                addrInput.setTitleInput(getString(R.string.setting_wan_static_addr), true, 0);
                // Each field registers a state callback that shows a validator message as the
                // field's error in white.
                addrInput.addState(new TPCommonEditTextCombine.StateCallback() {
                    @Override
                    public void apply(Validator.ValidationResult result) {
                        if (null != result) {
                            addrInput.showError(result.message, R.color.white);
                        }
                    }
                }, 2);
                addrInput.getLeftHintTv().setTextColor(ContextCompat.getColor(context, R.color.black_80));
                addrInput.getLeftHintTv().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
                addrInput.getLeftHintTv().getLayoutParams().width = ViewUtils.dpToPx(context, 120.0F);

                addrInput.setTextChanger(staticTextWatcher);
                addrInput.setValidator(ipValidator);


                maskInput = (TPCommonEditTextCombine) findViewById(R.id.setting_wan_static_mask_text);
                maskInput.getClearEditText().setHint(R.string.setting_wan_static_mask_hint);
                maskInput.getClearEditText().setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                maskInput.getClearEditText().setKeyListener(DigitsKeyListener.getInstance("1234567890."));
                maskInput.setTitleInput(getString(R.string.setting_wan_static_mask), true, 0);
                maskInput.addState(new TPCommonEditTextCombine.StateCallback() {
                    @Override
                    public void apply(Validator.ValidationResult result) {
                        if (null != result) {
                            maskInput.showError(result.message, R.color.white);
                        }
                    }
                }, 2);
                maskInput.getLeftHintTv().setTextColor(ContextCompat.getColor(context, R.color.black_80));
                maskInput.getLeftHintTv().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
                maskInput.getLeftHintTv().getLayoutParams().width = ViewUtils.dpToPx(context, 120.0F);

                maskInput.setTextChanger(staticTextWatcher);
                maskInput.setValidator(netmaskValidator);


                gateInput = (TPCommonEditTextCombine) findViewById(R.id.setting_wan_static_gate_text);
                gateInput.getClearEditText().setHint(R.string.setting_wan_static_gate_hint);
                gateInput.getClearEditText().setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                gateInput.getClearEditText().setKeyListener(DigitsKeyListener.getInstance("1234567890."));
                gateInput.setTitleInput(getString(R.string.setting_wan_static_gate), true, 0);
                gateInput.addState(new TPCommonEditTextCombine.StateCallback() {
                    @Override
                    public void apply(Validator.ValidationResult result) {
                        if (null != result) {
                            gateInput.showError(result.message, R.color.white);
                        }
                    }
                }, 2);
                gateInput.getLeftHintTv().setTextColor(ContextCompat.getColor(context, R.color.black_80));
                gateInput.getLeftHintTv().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
                gateInput.getLeftHintTv().getLayoutParams().width = ViewUtils.dpToPx(context, 120.0F);

                gateInput.setTextChanger(staticTextWatcher);
                gateInput.setValidator(gatewayValidator);


                dnsFirstInput = (TPCommonEditTextCombine) findViewById(R.id.setting_wan_static_dns_first_text);
                dnsFirstInput.getClearEditText().setHint(R.string.setting_wan_static_dns_first_hint);
                dnsFirstInput.getClearEditText().setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                dnsFirstInput.getClearEditText().setKeyListener(DigitsKeyListener.getInstance("1234567890."));
                dnsFirstInput.setTitleInput(getString(R.string.setting_wan_static_dns_first), true, 0);
                dnsFirstInput.addState(new TPCommonEditTextCombine.StateCallback() {
                    @Override
                    public void apply(Validator.ValidationResult result) {
                        if (null != result) {
                            dnsFirstInput.showError(result.message, R.color.white);
                        }
                    }
                }, 2);
                dnsFirstInput.getLeftHintTv().setTextColor(ContextCompat.getColor(context, R.color.black_80));
                dnsFirstInput.getLeftHintTv().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
                dnsFirstInput.getLeftHintTv().getLayoutParams().width = ViewUtils.dpToPx(context, 120.0F);

                dnsFirstInput.setTextChanger(staticTextWatcher);
                dnsFirstInput.setValidator(primaryDnsValidator);

                dnsSecondInput = (TPCommonEditTextCombine) findViewById(R.id.setting_wan_static_dns_second_text);
                dnsSecondInput.getClearEditText().setHint(R.string.setting_wan_static_dns_second_hint);
                dnsSecondInput.getClearEditText().setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                dnsSecondInput.getClearEditText().setKeyListener(DigitsKeyListener.getInstance("1234567890."));
                dnsSecondInput.setTitleInput(getString(R.string.setting_wan_static_dns_second), true, 0);
                dnsSecondInput.addState(new TPCommonEditTextCombine.StateCallback() {
                    @Override
                    public void apply(Validator.ValidationResult result) {
                        dnsSecondInput.showError(result.message, R.color.white);
                    }
                }, 2);
                dnsSecondInput.getLeftHintTv().setTextColor(ContextCompat.getColor(context, R.color.black_80));
                dnsSecondInput.getLeftHintTv().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
                dnsSecondInput.getLeftHintTv().getLayoutParams().width = ViewUtils.dpToPx(context, 120.0F);

                dnsSecondInput.setTextChanger(staticTextWatcher);
                dnsSecondInput.setValidator(secondaryDnsValidator);
                modeContentLayout.invalidate();
                // The static form starts with next disabled; the fields are freshly inflated, and
                // only an edit passing staticTextWatcher enables it.
                nextButton.setEnabled(false);
                break;

            case 3:
                modeContentLayout.removeAllViewsInLayout();
                View contentView = layoutInflater.inflate(R.layout.list_wan_pppoe, modeContentLayout);
                final TPCommonEditTextCombine account = (TPCommonEditTextCombine) contentView.findViewById(R.id.setting_wan_pppoe_account_text);
                if (isMeshDevice) {
                    // Mesh devices strip every backslash from inserted text: speChat is one
                    // backslash and speChatFull is the regex for one, so typing or pasting a\b
                    // inserts ab. Returning null keeps the input as it is.
                    InputFilter ssidFilter = new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            String speChat="\\";// 转义符
                            String speChatFull="\\\\";// 转义符
                            String string = source.toString();
                            if (string.contains(speChat)) {
                                String replaceAll = string.replaceAll(speChatFull, "");
                                return replaceAll;
                            }
                            return null;
                        }
                    };

                    // setFilters replaces any filters the field already had with this single one.
                    account.getClearEditText().setFilters(new InputFilter[] {ssidFilter});
                }
                account.setValidator(pppoeAccountValidator);
                account.getClearEditText().setHint(R.string.setting_wan_pppoe_account_hint);
                account.setTitleInput(getString(R.string.setting_wan_pppoe_account), true, 0);
                account.addState(new TPCommonEditTextCombine.StateCallback() {
                    @Override
                    public void apply(Validator.ValidationResult result) {
                        if (null != result) {
                            account.showError(result.message, R.color.white);
                        }
                    }
                }, 2);
                account.getLeftHintTv().getLayoutParams().width = ViewUtils.dpToPx(context, 120.0F);

                final TPCommonEditTextCombine password = (TPCommonEditTextCombine) contentView.findViewById(R.id.setting_wan_pppoe_password_text);
                password.setValidator(pppoePasswordValidator);
                password.getClearEditText().setHint(R.string.setting_wan_pppoe_password_hint);
                password.setTitleInput(getString(R.string.setting_wan_pppoe_password), true, 0);
                password.addState(new TPCommonEditTextCombine.StateCallback() {
                    @Override
                    public void apply(Validator.ValidationResult result) {
                        if (null != result) {
                            password.showError(result.message, R.color.white);
                        }
                    }
                }, 2);
                password.getLeftHintTv().getLayoutParams().width = ViewUtils.dpToPx(context, 120.0F);

                // Only mesh devices validate while typing, so only they start with next disabled;
                // other devices rely on the empty-field warning in onNextClicked.
                if (isMeshDevice) {
                    account.setTextChanger(pppoeTextWatcher);
                    password.setTextChanger(pppoeTextWatcher);
                }

                modeContentLayout.requestLayout();
                modeContentLayout.invalidate();
                if (!isMeshDevice) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
                break;

            case 6:
                modeContentLayout.removeAllViewsInLayout();
                modeContentLayout.requestLayout();
                modeContentLayout.invalidate();
                nextButton.setEnabled(true);
                break;
        }
    }

    /**
     * Re-validates the account and then the password after every edit; a negative code from either
     * disables next, while a null result or a non-negative code counts as passing.
     */
    private TPCommonEditText.TextChangeListener pppoeTextWatcher = new TPCommonEditText.TextChangeListener() {
        @Override
        public void afterTextChanged(Editable editable) {
            TPCommonEditTextCombine account = (TPCommonEditTextCombine) findViewById(R.id.setting_wan_pppoe_account_text);
            final Validator.ValidationResult accountResult = pppoeAccountValidator.validate(account.getClearEditText(), account.getText());
            if (accountResult != null && accountResult.code < 0) {
                nextButton.setEnabled(false);
                return;
            }

            TPCommonEditTextCombine password = (TPCommonEditTextCombine) findViewById(R.id.setting_wan_pppoe_password_text);
            final Validator.ValidationResult pppoeResult = pppoePasswordValidator.validate(password.getClearEditText(), password.getText());
            if (pppoeResult != null && pppoeResult.code < 0) {
                nextButton.setEnabled(false);
                return;
            }

            nextButton.setEnabled(true);
        }
    };

    /**
     * Validates the static fields in order after every edit and disables next at the first
     * negative result; next is enabled only when all of them pass.
     */
    private TPCommonEditText.TextChangeListener staticTextWatcher = new TPCommonEditText.TextChangeListener() {
        @Override
        public void afterTextChanged(Editable editable) {
            TPCommonEditTextCombine addr = (TPCommonEditTextCombine) findViewById(R.id.setting_wan_static_addr_text);
            Validator.ValidationResult ipResult = ipValidator.validate(addr.getClearEditText(), addr.getText());
            if (ipResult != null && ipResult.code < 0) {
                nextButton.setEnabled(false);
                return;
            }
            TPCommonEditTextCombine mask = (TPCommonEditTextCombine) findViewById(R.id.setting_wan_static_mask_text);
            Validator.ValidationResult netmaskResult = netmaskValidator.validate(mask.getClearEditText(), mask.getText());
            if (netmaskResult != null && netmaskResult.code < 0) {
                nextButton.setEnabled(false);
                return;
            }
            TPCommonEditTextCombine gateway = (TPCommonEditTextCombine) findViewById(R.id.setting_wan_static_gate_text);
            Validator.ValidationResult gatewayResult = gatewayValidator.validate(gateway.getClearEditText(), gateway.getText());
            if (gatewayResult != null && gatewayResult.code < 0) {
                nextButton.setEnabled(false);
                return;
            }
            TPCommonEditTextCombine dnsFirst = (TPCommonEditTextCombine) findViewById(R.id.setting_wan_static_dns_first_text);
            Validator.ValidationResult primaryResult = primaryDnsValidator.validate(dnsFirst.getClearEditText(), dnsFirst.getText());
            if (primaryResult != null && primaryResult.code < 0) {
                nextButton.setEnabled(false);
                return;
            }
            TPCommonEditTextCombine dnsSecond = (TPCommonEditTextCombine) findViewById(R.id.setting_wan_static_dns_second_text);
            Validator.ValidationResult secondaryResult = secondaryDnsValidator.validate(dnsSecond.getClearEditText(), dnsSecond.getText());
            // The secondary DNS fails only when it is non-empty, so leaving it blank still enables
            // next.
            if (!TextUtils.isEmpty(dnsSecond.getText()) && (secondaryResult != null && secondaryResult.code < 0)) {
                nextButton.setEnabled(false);
                return;
            }

            nextButton.setEnabled(true);
        }
    };

    final void showNoNet()
    {
        hintText.setVisibility(View.INVISIBLE);
        refreshView.setVisibility(View.GONE);
        netTypeView.setVisibility(View.GONE);
        noNetView.setVisibility(View.VISIBLE);
        // Feature 36 selects the mesh variant of the failure tip; next is disabled whichever tip
        // is shown.
        int failStrId = routerComm2.isFeatureSupported(36) ?
                R.string.setting_wan_no_detect_net_tip_1_mesh : R.string.setting_wan_no_detect_net_tip_1;
        failTipText.setText(failStrId);
        nextButton.setEnabled(false);
    }

    /**
     * 从 刷新等待 转换到 联网类型 界面
     */
    final void showNetTypeView()
    {
        refreshView.setVisibility(View.GONE);
        netTypeView.setVisibility(View.VISIBLE);
        noNetView.setVisibility(View.GONE);
    }

    /**
     * 显示刷新等待界面
     */
    private void showRefreshing()
    {
        refreshView.setVisibility(View.VISIBLE);
        netTypeView.setVisibility(View.GONE);
        noNetView.setVisibility(View.GONE);
        nextButton.setEnabled(false);
    }

    /**
     * 读取WAN口状态并查询当前上网方式
     */
    final void showWanStatus() {
        // Returns when the page is gone or has no router connection, because a delayed poll can
        // arrive after either.
        if (activity == null || this.isFinishing() || routerComm2 == null) {
            return;
        }

        if (!wanCheckPending) {//显示刷新页面
            showRefreshing();
        }
        // These three status values are read on the UI thread before protocol detection.
        // WanStatusTask carries them so that WanStatusResult can decide whether an unrecognised
        // proto means no network.
        int errorCode = routerComm2.getSlpIntValue("network", "wan_status", "error_code").getIntValue();
        int physStatus = routerComm2.getSlpIntValue("network", "wan_status", "phy_status").getIntValue();
        int linkStatus = routerComm2.getSlpIntValue("network", "wan_status", "link_status").getIntValue();

        Runnable runnable = new WanStatusTask(this, physStatus, linkStatus, errorCode);
        SingleThreadPool.getExecutor().execute(runnable);
    }

    /**
     * 查询WAN口状态后检测上网方式
     */
    final void detectWan()
    {
        Runnable runnable = new Runnable() {
            @Override
            public void run()
            {
                // Refreshes the WAN status, plus LTE info when feature 66 is present, on the
                // executor before the next step is chosen on the UI thread.
                RouterSettingsApi.queryWanStatus();
                if (routerComm2.isFeatureSupported(66))
                    RouterSettingsApi.queryLteInfo4g();
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A mesh device whose capability query has not yet succeeded runs
                        // detectWanTypeCapability; one found capable runs checkWanType. Everything
                        // else goes to showWanStatus.
                        if (isMeshDevice) {
                            if (!wanTypeDetected) {
                                detectWanTypeCapability();
                                return;
                            }
                            if (wanTypeCapable) {
                                checkWanType();
                                return;
                            }
                        }
                        showWanStatus();
                    }
                });
            }
        };

        SingleThreadPool.getExecutor().execute(runnable);
    }

    private void checkWanType() {
        if (!wanCheckPending) {//显示刷新页面
            showRefreshing();
        }
        // Each check gets a new retry dialog, whose confirm action is this check's worker
        // runnable.
        final SingleInstanceDialog retryDialog = ViewUtils.createTwoButtonDialog(activity);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The argument 1 is passed to detectWanType unchanged; if the activity is
                // finishing by the time it returns, nothing is posted.
                final int code = RouterSettingsApi.detectWanType(1);
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 0) {
                            // wan_type 1 recommends mode 1 and wan_type 2 recommends mode 3, both
                            // with the net-type view. -1 shows the no-network view and the retry
                            // dialog. Any other value shows no network and sends message 4 with
                            // recommendMode 0. With no wan_type entry, only the no-network view is
                            // shown.
                            if (routerComm2.getSlpNumInstanceForProperty("network", "null", "wan_type", 0) > 0) {
                                int wanType = routerComm2.getSlpIntValueAt("network", "null", "wan_type", 0, 0).getIntValue();
                                if (wanType == 1) {
                                    showNetTypeView();
                                    recommendMode = 1;
                                    messageHandler.sendEmptyMessage(2);
                                }
                                else if (wanType == 2) {
                                    showNetTypeView();
                                    recommendMode = 3;
                                    messageHandler.sendEmptyMessage(2);
                                }
                                else if (wanType != -1) {
                                    showNoNet();
                                    recommendMode = 0;
                                    messageHandler.sendEmptyMessage(4);
                                }
                                else {
                                    showNoNet();
                                    recommendMode = 0;
                                    retryDialog.show();
                                }
                            }
                            else {
                                showNoNet();
                            }
                        } else if (code == -1) {
                            // Code -1 offers the retry dialog; any other failure shows both the
                            // custom dialog and an error toast.
                            showNoNet();
                            retryDialog.show();
                        } else {
                            showNoNet();
                            MainApplication.showCustomDialog(activity, code);
                            ToastUtil.showToast(CommonUtils.getErrorMessage(code));
                        }
                    }
                });
            }
        };
        retryDialog.setConfirmAction(runnable);
        SingleThreadPool.getExecutor().execute(runnable);
    }

    private void detectWanTypeCapability() {
        final SingleInstanceDialog retryDialog = ViewUtils.createTwoButtonDialog(activity);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final int code = RouterSettingsApi.queryDetectWanTypeCapability();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success is remembered, so later detectWan calls skip this query; a
                        // failure leaves wanTypeDetected false, and the next detectWan asks again.
                        if (code == 0) {
                            wanTypeDetected = true;
                            String version = routerComm2.getSlpStringValue("network", "detect_wan_type_capability", "version").getStringValue();
                            LogUtil.verbose("detectWanTypeCapacity version: " + version);
                            // An empty or null version string marks the device as not capable, and
                            // it falls back to showWanStatus.
                            wanTypeCapable = !TextUtils.isEmpty(version);

                            if (wanTypeCapable) {
                                checkWanType();
                            } else {
                                showWanStatus();
                            }
                        } else if (code == -1) {
                            retryDialog.show();
                        } else {
                            MainApplication.showCustomDialog(activity, code);
                            ToastUtil.showToast(CommonUtils.getErrorMessage(code));
                        }
                    }
                });
            }
        };
        retryDialog.setConfirmAction(runnable);
        SingleThreadPool.getExecutor().execute(runnable);
    }

    /**
     * Queues a LAN query on the executor ahead of the spec load; this class never reads its
     * result.
     */
    private void prefetchDeviceInfo() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                RouterSettingsApi.queryNetworkLan();
            }
        };
        SingleThreadPool.getExecutor().execute(runnable);
    }

    /**
     * Same flow as saveWanMode with the five static values; an empty secondary DNS is passed on as
     * it is.
     */
    private void saveStaticWan(final String addr, final String mask, final String gate,
                               final String primaryDns, final String secondaryDns)
    {
        ProcessDialog progress = ViewUtils.showLoadingDialog(activity, getString(R.string.setting_wan_save));
        SingleInstanceDialog retryDialog = ViewUtils.createTwoButtonDialog(activity);
        Runnable myRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                showDialog(progress);
                final int result = RouterSettingsApi.setStaticWanConfig(addr, mask, gate, primaryDns, secondaryDns);
                dismissDialog(progress);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0)
                            messageHandler.sendEmptyMessage(7);
                        else if (result == -1) {
                            ToastUtil.showToast(getString(R.string.router_connect_error));
                        } else if (result == -40401) {
                            initLayout();
                        } else
                            MainApplication.showCustomDialog(SettingWanModeActivity.this, result);
                    }
                });
            }
        };

        retryDialog.setConfirmAction(myRunnable);
        SingleThreadPool.getExecutor().execute(myRunnable);
    }

    /**
     * Saves mode 6 through setWanTypeExtended and handles the returned code the same way as the
     * other save methods.
     */
    private void saveBridgeMode() {
        ProcessDialog progress = ViewUtils.showLoadingDialog(activity, getString(R.string.setting_wan_save));
        SingleInstanceDialog retryDialog = ViewUtils.createTwoButtonDialog(activity);
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                showDialog(progress);
                final int response = RouterSettingsApi.setWanTypeExtended();
                dismissDialog(progress);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response == 0) {
                            messageHandler.sendEmptyMessage(7);
                        } else if (response == -1) {
                            ToastUtil.showToast(getString(R.string.router_connect_error));
                        } else if (response == -40401) {
                            initLayout();
                        } else {
                            MainApplication.showCustomDialog(activity, response);
                        }

                    }
                });
            }
        };

        retryDialog.setConfirmAction(myRunnable);
        SingleThreadPool.getExecutor().execute(myRunnable);
    }

    /**
     * 加载设备能力信息
     */
    private void loadInit(final boolean fromCloud)
    {
        // The retry dialog's confirm action is the InitLoadTask itself, and the task keeps the
        // dialog so that WanPortResult can show it if the port query fails.
        final SingleInstanceDialog retryDialog = ViewUtils.createTwoButtonDialog(activity);
        Runnable myRunnable = new InitLoadTask(this, fromCloud, retryDialog);
        retryDialog.setConfirmAction(myRunnable);
        SingleThreadPool.getExecutor().execute(myRunnable);
    }

    /**
     * Built once, with a single acknowledge button; switchMode shows it when mode 3 is requested
     * while bridgeStatus is 1.
     */
    private void showPppoeForbidDialog() {
        if (elinkBridgeForbidDialog == null) {
            elinkBridgeForbidDialog = new WarningDialog(this);
            elinkBridgeForbidDialog.setButtonMode(1);
            elinkBridgeForbidDialog.setTitleText(R.string.init_setting_elink_bridge_mode_forbid_pppoe);
            elinkBridgeForbidDialog.getMiddleButton().setText(R.string.dialog_known);
            elinkBridgeForbidDialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    elinkBridgeForbidDialog.dismiss();
                }
            });
        }
        elinkBridgeForbidDialog.show();
    }

    /**
     * Shown by InitLoadResult or WanPortResult for a cloud spec with bridgeStatus 1. The left
     * button returns to the guide and runs detectWan; the right one opens the skip confirmation
     * from bindViews.
     */
    final void showElinkBridgeDialog() {
        if (elinkBridgeModeDialog == null) {
            elinkBridgeModeDialog = new WarningDialog(this);
            elinkBridgeModeDialog.setTitleText(R.string.init_setting_elink_bridge_mode);
            elinkBridgeModeDialog.getLeftButton().setText(R.string.return_config_guide);
            elinkBridgeModeDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    elinkBridgeModeDialog.dismiss();
                    detectWan();
                }
            });
            elinkBridgeModeDialog.getRightButton().setText(R.string.skip_config_guide);
            elinkBridgeModeDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    elinkBridgeModeDialog.dismiss();
                    bindViews();
                }
            });
        }
        elinkBridgeModeDialog.show();
    }




    /**
     * Counterpart for bridgeStatus 0, with the buttons swapped: the left one skips through
     * bindViews, and the right one closes the dialog and runs detectWan.
     */
    final void showElinkDhcpDialog() {
        if (dhcpModeDialog == null) {
            dhcpModeDialog = new WarningDialog(this);
            dhcpModeDialog.setTitleText(R.string.init_setting_elink_dhcp_mode);
            dhcpModeDialog.getLeftButton().setText(R.string.skip_config_guide);
            dhcpModeDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dhcpModeDialog.dismiss();
                    bindViews();
                }
            });
            dhcpModeDialog.getRightButton().setText(R.string.return_config_guide);
            dhcpModeDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dhcpModeDialog.dismiss();
                    detectWan();
                }
            });
        }
        dhcpModeDialog.show();
    }




}
