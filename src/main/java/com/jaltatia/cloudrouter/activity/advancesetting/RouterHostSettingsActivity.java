package com.jaltatia.cloudrouter.activity.advancesetting;

import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.bean.RegionBean;
import com.jaltatia.cloudrouter.bean.WirelessBandBean;
import com.jaltatia.cloudrouter.bean.WirelessBean;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.entity.ModuleSpecEntity;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.InputValidator;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.widget.TPCommonEditText;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.slpservicejni.RouterEntity.SlpPropertyEntity;
import java.util.ArrayList;

/**
 * This screen shows and edits per-band SSID and key settings. Which band sections appear depends
 * on supportType and on the band-steering switch.
 */
public class RouterHostSettingsActivity extends TitleBarActivity {

    private static final String TAG = RouterHostSettingsActivity.class.getName();
    private int  supportType;  //0：2.4G 1：2.4G+5G  2：2.4G+5G+多频合一  3：2.4G+5G1+5G4  4：2.4G+5G1+5G4+多频合一
    private boolean has5gBand = false;
    private boolean has5g1Band = false;
    private boolean has2gBand = false;
    private boolean bandSteeringEnabled = false;
    private boolean gameBandEnabled;
    private boolean guestBandEnabled;
    private int gameBandRadioId;
    private int guestBandRadioId;
    private WirelessBandBean bandBeanPrimary;
    private WirelessBandBean bandBeanSecondary;
    private boolean hasSsidChange = false;
    private boolean copyFromCurrent = false;
    private TextView titleView;

    private DoubleTextImageViewItem bandSteeringItem;
    private DoubleTextImageViewItem bandSteeringItem2;
    private LinearLayout layoutBandSteering;
    private LinearLayout layout2g, layout5g, layout5g1, layout5g4, loadingLayout;
    private TPCommonEditTextCombine ssid2g, ssid5g1, key2gEdit, key5g1Edit, key5g4Edit, bandSteeringCombine, bandSteeringDefaultCombine, keyBandSteeringEdit;

    private LoadingView loadingView;
    private boolean wlanInfoLoaded;
    private WarningDialog ssidAllBlankDialog;
    private WarningDialog keyDialog;
    private WarningDialog bandSteeringDialog;
    private SlpPropertyEntity authEntity, cipherEntity;
    private WifiManager wifiManager;
    private boolean authTipsShown;
    private boolean authSupported;
    private boolean authChanged;
    private boolean authOptionShown;
    private String connectedBssid;
    private TPCommonEditTextCombine ssid5g4, password5g;
    private int reconnectBand = 1;
    private boolean changed5g1, changed5g4;
    private boolean needDfsWaitCallback = false;
    private int netId2g = -1, netId5g = -1, netId5g1 = -1, netId5g4 = -1, netIdBs = -1;
    private ModuleSpecEntity moduleSpec;
    private boolean band2gAutoFlag;
    private boolean band5g1AutoFlag;
    private boolean band5g4AutoFlag;
    private int emptyPasswordMask = 0;
    private int pendingIndexG;
    private int pendingIndexE;
    private ArrayList<RegionBean> regionList = new ArrayList<>();
    private RouterDevice deviceCapability;
    private String primaryName;
    private String fallbackName;

    private WirelessBean currentWireless;
    private WirelessBean backupWirelessConfig;

    private WirelessBean editedWirelessConfig;

    protected InputValidator inputValidator = new InputValidator() {
        @Override
        public ValidationResult validate(TPCommonEditText editText, String value) {
            // A negative code from the "wlan_bs" key spec means invalid, and the message comes
            // from the spec helper. Returning null accepts the value.
            int errorcode = MainApplication.getSpecHelper().checkValue("wireless", "wlan_bs", "key", value);
            if (errorcode < 0) {
                return new ValidationResult(errorcode, MainApplication.getSpecHelper().getErrorMessage());
            }
            return null;
        }
    };

    protected InputValidator ssidValidator = new InputValidator() {
        @Override
        public ValidationResult validate(TPCommonEditText editText, String value) {
            // The SSID is checked against the "wlan_bs" spec. Any negative code rejects it, and
            // null accepts it.
            int errorcode = MainApplication.getSpecHelper().checkValue("wireless", "wlan_bs", "ssid", value);
            if (errorcode < 0) {
                return new ValidationResult(errorcode, MainApplication.getSpecHelper().getErrorMessage());
            }
            return null;
        }
    };

    /**
     * handler处理加载设备规格与无线配置的结果消息
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0://获取设备型号信息成功
                    Log.i(TAG, "GET_SPEC_SUCCESS:");
                    hideViews(loadingLayout);
                    // The second argument passes supportType through. The third picks the band: 0
                    // for 2.4G, 1 for 5G, 2 for 5G1, 3 for 5G4, and 4 for the band-steering
                    // layout.
                    switch (supportType)
                    {
                        case 0:
                            hideViews(layoutBandSteering, layout5g, layout5g1, layout5g4);
                            showViews(layout2g);
                            initHostLayout(layout2g, 0,0);
                            break;
                        case 1:
                            hideViews(layoutBandSteering, layout5g1, layout5g4);
                            showViews(layout2g, layout5g);
                            initHostLayout(layout2g, 1,0);
                            initHostLayout(layout5g, 1,1);
                            break;
                        case 2:
                            hideViews(layout5g1, layout5g4);
                            showViews(layoutBandSteering, layout2g, layout5g);
                            initBandSteeringLayout(layoutBandSteering, 2, 4);
                            initHostLayout(layout2g, 2,0);
                            initHostLayout(layout5g, 2,1);
                            break;
                        case 3:
                            hideViews(layoutBandSteering, layout5g);
                            showViews(layout2g, layout5g1, layout5g4);
                            initHostLayout(layout2g, 3,0);
                            initHostLayout(layout5g1, 3,2);
                            initHostLayout(layout5g4, 3,3);
                            break;
                        case 4:
                            hideViews(layout5g);
                            showViews(layoutBandSteering, layout2g, layout5g1, layout5g4);
                            initBandSteeringLayout(layoutBandSteering, 4, 4);
                            initHostLayout(layout2g, 4,0);
                            initHostLayout(layout5g1, 4,2);
                            initHostLayout(layout5g4, 4,3);
                            break;
                        // An unknown supportType still goes on to read capabilities and load
                        // settings, with no band layout initialised.
                        default:
                            ToastUtil.showToast("Support Type Error");
                            break;
                    }
                    // These capability flags are read after the layouts are built and before the
                    // wireless settings request starts.
                    authSupported = MainApplication.getSpecHelper().isSupported(27);
                    authChanged = MainApplication.getSpecHelper().isSupported(30);
                    authTipsShown = MainApplication.getSpecHelper().isSupported(43);
                    authOptionShown = MainApplication.getSpecHelper().isSupported(53);
                    changed5g1 = MainApplication.getSpecHelper().isSupported(54);
                    changed5g4 = MainApplication.getSpecHelper().isSupported(55);
                    loadWirelessHostSettings();
                    break;
                // A failure hides every band layout and the save button, then shows the loading
                // area that holds the message.
                case 1://获取设备型号信息失败
                    Log.i(TAG, "GET_SPEC_ERROR:");
                    getRightButton().setVisibility(View.GONE);
                    hideViews(layoutBandSteering, layout2g, layout5g, layout5g1, layout5g4);
                    // msg.obj must carry the error text; it replaces the title.
                    titleView.setText(msg.obj.toString());
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingView.dismiss(RouterHostSettingsActivity.this);
                    break;
                case 2:
                    Log.i(TAG, "GET_WLAN_SUCCESS:");
                    // On success the save button appears and the loading area is hidden before
                    // each band's values are filled in.
                    getRightButton().setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    switch (supportType) {
                        case 0:
                            hideViews(layoutBandSteering, layout5g, layout5g1, layout5g4);
                            showViews(layout2g);
                            showHostInfo(currentWireless.wlan_host_2g, layout2g);
                            break;
                        case 1:
                            hideViews(layoutBandSteering, layout5g1, layout5g4, layoutBandSteering);
                            showViews(layout2g, layout5g);
                            showHostInfo(currentWireless.wlan_host_2g, layout2g);
                            showHostInfo(currentWireless.wlan_host_5g, layout5g);
                            break;
                        case 2:
                            hideViews(layout5g1, layout5g4);
                            showHostInfo(currentWireless.wlan_host_2g, layout2g);
                            showHostInfo(currentWireless.wlan_host_5g, layout5g);
                            showBandSteeringInfo(currentWireless.wlan_bs, layoutBandSteering);
                            // With band steering on (bs_enable == 1), only the band-steering
                            // layout and its info section are shown. Otherwise every band layout
                            // is shown and the info section is hidden.
                            bandSteeringEnabled = currentWireless.wlan_bs.bs_enable == 1 ? true : false;
                            if (currentWireless.wlan_bs.bs_enable == 1) {
                                hideViews(layout2g, layout5g);
                                showViews(layoutBandSteering);
                                showViews(layoutBandSteering.findViewById(R.id.wlan_host_bs_info_layout));
                            } else {
                                showViews(layout2g, layout5g, layoutBandSteering);
                                hideViews(layoutBandSteering.findViewById(R.id.wlan_host_bs_info_layout));
                            }
                            break;
                        case 3:
                            hideViews(layoutBandSteering, layout5g);
                            showViews(layout2g, layout5g1, layout5g4);
                            showHostInfo(currentWireless.wlan_host_2g, layout2g);
                            showHostInfo(currentWireless.wlan_host_5g_1, layout5g1);
                            showHostInfo(currentWireless.wlan_host_5g_4, layout5g4);
                            break;
                        case 4:
                            hideViews(layout5g);
                            showHostInfo(currentWireless.wlan_host_2g, layout2g);
                            showHostInfo(currentWireless.wlan_host_5g_1, layout5g1);
                            showHostInfo(currentWireless.wlan_host_5g_4, layout5g4);
                            showBandSteeringInfo(currentWireless.wlan_bs, layoutBandSteering);
                            // Same rule as supportType 2, with 5G1 and 5G4 standing in for the
                            // single 5G layout.
                            bandSteeringEnabled = currentWireless.wlan_bs.bs_enable == 1 ? true : false;
                            if (currentWireless.wlan_bs.bs_enable == 1) {
                                hideViews(layout2g, layout5g1, layout5g4);
                                showViews(layoutBandSteering);
                                showViews(layoutBandSteering.findViewById(R.id.wlan_host_bs_info_layout));
                            } else {
                                showViews(layout2g, layout5g1, layout5g4, layoutBandSteering);
                                hideViews(layoutBandSteering.findViewById(R.id.wlan_host_bs_info_layout));
                            }
                            break;
                        default:
                            ToastUtil.showToast("Support Type Error");
                            break;


                    }
                    // The flag is set before onWlanInfoLoaded runs, so that call already sees the
                    // settings as loaded.
                    wlanInfoLoaded = true;
                    onWlanInfoLoaded();
                    break;
                // Same failure layout as case 1, but the title uses a fixed string resource
                // instead of msg.obj.
                case 3:
                    Log.i(TAG, "error:");
                    getRightButton().setVisibility(View.GONE);
                    hideViews(layoutBandSteering, layout2g, layout5g, layout5g1, layout5g4);
                    titleView.setText(R.string.wlan_settings_get_info_error);
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingView.dismiss(RouterHostSettingsActivity.this);
                    break;
                case 4:
                    // The band-steering SSID uses primaryName unless it is blank, and then falls
                    // back to fallbackName. The 2.4G layout always gets primaryName and the 5G
                    // layout always gets fallbackName, even when one of them is blank.
                    if (CommonUtils.isBlank(primaryName)) {
                        setLayoutSsid(layoutBandSteering, fallbackName);
                    } else {
                        setLayoutSsid(layoutBandSteering, primaryName);
                    }
                    setLayoutSsid(layout2g, primaryName);
                    setLayoutSsid(layout5g, fallbackName);
                    // 无 break，继续应用待处理的修改
                case 5:
                    applyPendingChanges();
                    break;
                case 6:
                    if (!MainApplication.isCloudLogin()) {
                        // This applies to local login only. If the reconnect band is 1 and the
                        // 2.4G host is disabled, the app restarts and the DFS countdown is
                        // skipped. Under cloud login this message does nothing.
                        if (reconnectBand == 1 && currentWireless.wlan_host_2g.enable == 0) {
                            AppUtil.restartInitAppType10(activity);
                            break;
                        }
                        if (needDfsWaitCallback) {
                            // The wait is 30, and it starts only when needDfsWaitCallback was set
                            // beforehand.
                            startWaitCountdown(30);
                        }
                    }
                    break;

            }
            // Returning false leaves the message unconsumed, so after this callback Android also
            // passes it to the Handler's own handleMessage.
            return false;
        }
    });

    /**
     * This dismisses loading and clears input focus on the band layouts before the pending band
     * beans are written into currentWireless.
     */
    private void applyPendingChanges() {
        loadingView.dismiss(this);
        clearLayoutFocus(layout2g);
        clearLayoutFocus(layout5g1);
        clearLayoutFocus(layout5g4);

        // Radio id 0 maps to 2.4G, 1 to 5G1 and 2 to 5G4. Any other id applies nothing. The backup
        // for that radio is refreshed after the bean is applied, so it holds the applied values.
        if(gameBandEnabled)
        {
            if(gameBandRadioId == 0)
            {
                applyBandBean(currentWireless.wlan_host_2g,bandBeanPrimary);
                backupWirelessConfig.wlan_host_2g = currentWireless.wlan_host_2g.clone();
            }
            else if(gameBandRadioId == 1)
            {
                applyBandBean(currentWireless.wlan_host_5g_1,bandBeanPrimary);
                backupWirelessConfig.wlan_host_5g_1 = currentWireless.wlan_host_5g_1.clone();
            }
            else if(gameBandRadioId == 2)
            {
                applyBandBean(currentWireless.wlan_host_5g_4,bandBeanPrimary);
                backupWirelessConfig.wlan_host_5g_4 = currentWireless.wlan_host_5g_4.clone();
            }
        }


        // This runs after the game band block. If both are enabled on the same radio,
        // bandBeanSecondary is applied last and wins wherever both beans set a field.
        if(guestBandEnabled)
        {
            if(guestBandRadioId == 0)
            {
                applyBandBean(currentWireless.wlan_host_2g,bandBeanSecondary);
                backupWirelessConfig.wlan_host_2g = currentWireless.wlan_host_2g.clone();
            }
            else if(guestBandRadioId == 1)
            {
                applyBandBean(currentWireless.wlan_host_5g_1,bandBeanSecondary);
                backupWirelessConfig.wlan_host_5g_1 = currentWireless.wlan_host_5g_1.clone();
            }
            else if(guestBandRadioId == 2)
            {
                applyBandBean(currentWireless.wlan_host_5g_4,bandBeanSecondary);
                backupWirelessConfig.wlan_host_5g_4 = currentWireless.wlan_host_5g_4.clone();
            }
        }


        if(authChanged)
        {
            // The error code is checked before the string value is read, so "off" is compared only
            // when the property read succeeded. A warning is shown only when the Wi-Fi switch
            // reads "off".
            if(routerPropertyHelper.getProperty("wireless", "wifi_switch", "enable").getErrorCode() >= 0
                    && routerPropertyHelper.getProperty("wireless", "wifi_switch", "enable").getStringValue().equals("off"))
            {
                showWifiSwitchWarning();
            }
        }
    }

}
