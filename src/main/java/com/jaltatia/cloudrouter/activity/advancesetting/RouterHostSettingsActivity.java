/*
 * Edits a router's wireless settings band by band, writes them back to the router, and then moves
 * the phone onto the saved network. onResume or loadModuleSpec turns feature flags into
 * supportType and posts message 0. The handler then lays out the 2.4G, 5G, 5G-1, 5G-4 and
 * band-steering sections and calls loadWirelessHostSettings. That background query fills
 * currentWireless and a cloned backupWirelessConfig, message 2 binds them, and loadWdsSsids ends
 * in applyPendingChanges. A save click builds editedWirelessConfig from the layouts, checks it,
 * and commits it on SingleThreadPool. On success the phone's saved Wi-Fi profiles are rewritten,
 * and after an optional DFS countdown, message 6 opens ReconnectFragment.
 */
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
import com.jaltatia.cloudrouter.widget.Validator;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.widget.TPCommonEditText;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.slpservicejni.RouterEntity.SlpPropertyEntity;
import java.util.ArrayList;
import android.content.Intent;
import android.os.Bundle;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.bean.WirelessHostBean;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.slpservicejni.RouterEntity.StringValueWrapperEntity;
import core.config.cloud.router.ConfigKeys;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.widget.SlipButton;
import android.app.NotificationManager;
import android.content.Context;
import com.jaltatia.cloudrouter.util.Clearable;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import android.net.wifi.WifiConfiguration;
import android.widget.RelativeLayout;
import com.jaltatia.cloudrouter.bean.WirelessBandSteeringBean;
import com.jaltatia.cloudrouter.widget.TextImageViewItem;
import android.view.Gravity;
import androidx.core.content.ContextCompat;
import com.jaltatia.cloudrouter.widget.Validator.ValidationResult;
import com.jaltatia.cloudrouter.widget.WarningDialog.WarningDialogClickListener;
import com.jaltatia.cloudrouter.widget.CountdownDialog;
import android.app.Activity;

/**
 * Three WirelessBean snapshots drive the screen. currentWireless holds what is shown and what the
 * sub-screens return. backupWirelessConfig holds clone() results taken at load or save time.
 * editedWirelessConfig is rebuilt from the input fields on each save click. Router work runs on
 * SingleThreadPool, and results are posted back to the UI thread before views are touched. The
 * exception is loadBandSettings, which fills the game, guest and region fields on the background
 * thread itself.
 */
public class RouterHostSettingsActivity extends TitleBarActivity {

    private static final String TAG = RouterHostSettingsActivity.class.getName();
    /**
     * Set in loadModuleSpec and onResume from features 8, 19, 20 and 21. It is read by the
     * switches that pick layouts, queries, validation and save paths. When feature 21 is present
     * with neither 5G feature, a toast is shown and the previous value is kept, which is 0 on
     * first load.
     */
    private int  supportType;  //0：2.4G 1：2.4G+5G  2：2.4G+5G+多频合一  3：2.4G+5G1+5G4  4：2.4G+5G1+5G4+多频合一
    /**
     * Band presence flags. has5gBand comes from feature 19, has5g1Band from feature 20 and
     * has2gBand from feature 8. isPasswordMissing and reconnectWifiNetworks use them to decide
     * which layouts to read, and has5g1Band also stands for the 5G-4 layout.
     */
    private boolean has5gBand = false;
    private boolean has5g1Band = false;
    private boolean has2gBand = false;
    /**
     * Loaded from wlan_bs.bs_enable when message 2 binds types 2 and 4, then kept in step with the
     * steering switch wired in initWifiSettingsLayout. While it is true, the save handler,
     * isSsidValid, bindViews and isPasswordMissing read only the steering layout.
     */
    private boolean bandSteeringEnabled = false;
    /**
     * Game and guest band state, read from wlan_band_game and wlan_band_guest by loadBandSettings,
     * and only when feature 64 is set. Radio ids 0, 1 and 2 stand for the 2.4G, 5G-1 and 5G-4
     * hosts, as used by the BAND_RADIO_* constants and applyPendingChanges.
     */
    private boolean gameBandEnabled;
    private boolean guestBandEnabled;
    private int gameBandRadioId;
    private int guestBandRadioId;
    /**
     * Game (primary) and guest (secondary) band beans. Both stay null unless feature 64 is set and
     * queryWirelessConfig returned 0. bindHostInfo and the region click check for null, and
     * applyPendingChanges reads a bean only when its enable flag is set.
     */
    private WirelessBandBean bandBeanPrimary;
    private WirelessBandBean bandBeanSecondary;
    private boolean hasSsidChange = false;
    /**
     * Flipped on every change of the SSID-broadcast switch wired in initHostLayout, so two changes
     * bring it back to false. While it is true, a band-steering save clones the host beans from
     * currentWireless instead of reading the host layouts, and isBandSteeringChanged reports a
     * change.
     */
    private boolean copyFromCurrent = false;
    private TextView titleView;

    private DoubleTextImageViewItem bandSteeringItem;
    private DoubleTextImageViewItem bandSteeringItem2;
    private LinearLayout layoutBandSteering;
    private LinearLayout layout2g, layout5g, layout5g1, layout5g4, loadingLayout;
    /**
     * Edit-field handles cached once in onContentViewReady. The save path passes them to
     * validateSsidAndKey, and bindViews reads their text for the router's SSID check.
     */
    private TPCommonEditTextCombine ssid2gEdit, ssid5g1Edit, password2gEdit, password5g1Edit, ssid5g4Edit, ssidBandSteeringEdit, passwordBandSteeringEdit, password5gEdit;

    private LoadingView loadingView;
    /**
     * Set to true once message 2 has bound the loaded settings, before loadWdsSsids runs.
     */
    private boolean wlanInfoLoaded;
    private WarningDialog ssidAllBlankDialog;
    private WarningDialog keyDialog;
    private WarningDialog bandSteeringDialog;
    /**
     * Property entities for the 2.4G auth and cipher keys, read in onSetupData. Any band's auth or
     * cipher value is used as an index into their display-name lists to label the auth and cipher
     * items. Those values must therefore be valid indexes for every band, including band steering.
     */
    private SlpPropertyEntity authEntity, cipherEntity;
    /**
     * Fetched from the application context the first time reconnectWifiNetworks runs, then reused.
     */
    private WifiManager wifiManager;
    /**
     * Feature flags read when the spec message arrives. authSupported (27) shows both the auth and
     * cipher items on every layout. authTipsShown (43) shows only the auth item on the 2.4G
     * layout, and authOptionShown (53) does the same on the 5G layout. On the steering layout,
     * either of these two is enough.
     */
    private boolean authTipsShown;
    private boolean authSupported;
    /**
     * authChanged (30) is passed to every wireless host query. In applyPendingChanges it also
     * turns on the check of the router's wifi_switch value.
     */
    private boolean authChanged;
    private boolean authOptionShown;
    /**
     * BSSID the phone was connected to, captured in reconnectWifiNetworks before any saved profile
     * is removed. It is handed to ReconnectFragment as "bssid" and stays null until that method
     * has run once.
     */
    private String connectedBssid;
    private TPCommonEditTextCombine ssid5gEdit, password5g4Edit;
    /**
     * Band chosen for reconnecting after a save. 1 is 2.4G, 2 is 5G, 3 and 4 are the two 5G
     * radios, and 5 is band steering, as set in the save handler.
     * Band id later used to reconnect clients. updateSteeringMode may remap it.
     * Which profile the final switch in reconnectWifiNetworks enables: 1 = 2.4G, 2 = 5G, 3 = 5G1,
     * 4 = 5G4, 5 = band steering; anything else falls back to the 2.4G id.
     * Starts at BAND_2g4, so a reconnect with no other band chosen uses the 2.4G inputs.
     */
    private int reconnectBand = 1;
    /**
     * Flags from features 54 and 55. When authSupported is false, they show the auth item and its
     * tips on the 5G-1 and 5G-4 layouts.
     */
    private boolean changed5g1, changed5g4;
    /**
     * Cleared only by hasBandChanged. Reset to true on every save click.
     */
    private boolean needDfsWaitCallback = false;
    /**
     * Network ids from WifiManager.addNetwork; -1 means not added yet, and is also what addNetwork
     * returns on failure.
     * Each of these stays -1 until assigned and is passed on as "wifimanager_netid".
     */
    private int netId2g = -1, netId5g = -1, netId5g1 = -1, netId5g4 = -1, netIdBs = -1;
    /**
     * Non-null once a spec is known, either from MainApplication.getModuleSpec in onResume or from
     * loadModuleSpec. The retry tap on loadingLayout uses it to choose between reloading the spec
     * and reloading only the wireless settings.
     */
    private ModuleSpecEntity moduleSpec;
    /**
     * Set by hasUnsavedChanges when a 5G radio changed. band2gAutoFlag covers the 5G host in types
     * 1 and 2; band5g1AutoFlag and band5g4AutoFlag cover the 5G-1 and 5G-4 hosts. The save handler
     * then moves reconnectBand to 2.4G on devices whose routerState reports supportWlanDouble or
     * supportWlanTriple.
     */
    private boolean band2gAutoFlag;
    private boolean band5g1AutoFlag;
    private boolean band5g4AutoFlag;
    /**
     * Bits: 1 = 2.4G, 2 = 5G, 4 = 5G-1, 8 = 5G-4; the band-steering case sets 0x64 instead. Only
     * meaningful right after isPasswordMissing() returned true, because it is not cleared when
     * nothing is missing.
     * Read by showNoCryptWarning to choose the dialog title, then reset to 0 there.
     */
    private int emptyPasswordMask = 0;
    /**
     * Current sys_mode value, filled by the querySysMode job from onSetupFinished. It is passed to
     * the option screens as "sysMode".
     */
    private int pendingIndexG;
    /**
     * Region index read from wlan_region in loadBandSettings when feature 65 is set. It indexes
     * regionList for the region label, and goes to the option and area screens as "region".
     */
    private int pendingIndexE;
    /**
     * Replaced by RouterSettingsApi.getRegionList in loadBandSettings. It is empty until then, and
     * the region label is only set after that replacement.
     */
    private ArrayList<RegionBean> regionList = new ArrayList<>();
    /**
     * The current device, captured in onSetupData. Its routerState flags (supportWlanDouble,
     * supportWlanTriple, dfsEnabled) steer the reconnect band and the DFS countdown, and
     * loadModuleSpec refreshes them before use.
     */
    private RouterDevice deviceCapability;
    /**
     * SSIDs of the wlan_wds_2g and wlan_wds_5g entries read by loadWdsSsids. Each keeps its old
     * value, null at first, when its read fails. Message 4 shows them as the extended network
     * names.
     */
    private String primaryName;
    private String fallbackName;

    /**
     * Settings as shown on screen. It is replaced after each load and after each successful save.
     * It is also patched in place by the auth, cipher and option screens through onActivityResult,
     * by the SSID-broadcast switch, and by applyPendingChanges.
     */
    private WirelessBean currentWireless;
    /**
     * Clones of each non-null band, taken right after a load or a save. The option-field helpers
     * compare currentWireless with it. hasBandChanged and isDfsChannelSelected compare the edited
     * values with it.
     */
    private WirelessBean backupWirelessConfig;

    /**
     * Built anew by each save click and handed to setWirelessConfig. It is set to null after a
     * successful save, so the region click checks for null before using it.
     */
    private WirelessBean editedWirelessConfig;

    /**
     * Checks any password field, whatever its band, against the key rule of the wlan_bs entry.
     * setPasswordInputs attaches it to each password field, and validateSsidAndKey calls it again
     * on save.
     */
    protected Validator inputValidator = new Validator() {
        @Override
        public ValidationResult validate(TPCommonEditText editText, String value) {
            // A negative code from the "wlan_bs" key spec means invalid, and the message is the
            // router's last error message. Returning null accepts the value.
            int errorcode = MainApplication.getRouterComm().setSlpStringValue("wireless", "wlan_bs", "key", value);
            if (errorcode < 0) {
                return new ValidationResult(errorcode, MainApplication.getRouterComm().getLastErrorMessage());
            }
            return null;
        }
    };

    /**
     * Same pattern for SSIDs: every band's SSID is checked against the wlan_bs ssid rule. A
     * negative code becomes a ValidationResult that carries the router's last error message.
     */
    protected Validator ssidValidator = new Validator() {
        @Override
        public ValidationResult validate(TPCommonEditText editText, String value) {
            int errorcode = MainApplication.getRouterComm().setSlpStringValue("wireless", "wlan_bs", "ssid", value);
            if (errorcode < 0) {
                return new ValidationResult(errorcode, MainApplication.getRouterComm().getLastErrorMessage());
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
            // Message codes: 0 spec ready, 1 spec failure with the text in msg.obj, 2 settings
            // loaded, 3 settings failure, 4 WDS names ready (falls through to 5), 5 apply band
            // overrides, 6 reconnect after a save. Returning false lets the Handler's own
            // handleMessage run as well, and a plain Handler leaves that empty.
            switch (msg.what) {
                case 0://获取设备型号信息成功
                    Log.i(TAG, "GET_SPEC_SUCCESS:");
                    hideViews(loadingLayout);
                    // This step only wires the layouts for each type; data is bound later, in
                    // message 2. bindWifiSwitch gets supportType as the band and the layout's
                    // position (0 for 2.4G, 1 for 5G, 2 for 5G-1, 3 for 5G-4). Types 2 and 4 also
                    // wire the steering layout through initWifiSettingsLayout with display type 4.
                    switch (supportType)
                    {
                        case 0:
                            hideViews(layoutBandSteering, layout5g, layout5g1, layout5g4);
                            showViews(layout2g);
                            bindWifiSwitch(layout2g, 0,0);
                            break;
                        case 1:
                            hideViews(layoutBandSteering, layout5g1, layout5g4);
                            showViews(layout2g, layout5g);
                            bindWifiSwitch(layout2g, 1,0);
                            bindWifiSwitch(layout5g, 1,1);
                            break;
                        case 2:
                            hideViews(layout5g1, layout5g4);
                            showViews(layoutBandSteering, layout2g, layout5g);
                            initWifiSettingsLayout(layoutBandSteering, 2, 4);
                            bindWifiSwitch(layout2g, 2,0);
                            bindWifiSwitch(layout5g, 2,1);
                            break;
                        case 3:
                            hideViews(layoutBandSteering, layout5g);
                            showViews(layout2g, layout5g1, layout5g4);
                            bindWifiSwitch(layout2g, 3,0);
                            bindWifiSwitch(layout5g1, 3,2);
                            bindWifiSwitch(layout5g4, 3,3);
                            break;
                        case 4:
                            hideViews(layout5g);
                            showViews(layoutBandSteering, layout2g, layout5g1, layout5g4);
                            initWifiSettingsLayout(layoutBandSteering, 4, 4);
                            bindWifiSwitch(layout2g, 4,0);
                            bindWifiSwitch(layout5g1, 4,2);
                            bindWifiSwitch(layout5g4, 4,3);
                            break;
                        default:
                            ToastUtil.showToast("Support Type Error");
                            break;
                    }
                    // Read before loadWirelessHostSettings, because its background query receives
                    // authChanged and the bind step in message 2 reads the other flags.
                    authSupported = MainApplication.getRouterComm().isFeatureSupported(27);
                    authChanged = MainApplication.getRouterComm().isFeatureSupported(30);
                    authTipsShown = MainApplication.getRouterComm().isFeatureSupported(43);
                    authOptionShown = MainApplication.getRouterComm().isFeatureSupported(53);
                    changed5g1 = MainApplication.getRouterComm().isFeatureSupported(54);
                    changed5g4 = MainApplication.getRouterComm().isFeatureSupported(55);
                    loadWirelessHostSettings();
                    break;
                case 1://获取设备型号信息失败
                    Log.i(TAG, "GET_SPEC_ERROR:");
                    // Spec failure: Save is hidden and only the error layout shows, and tapping it
                    // retries through the loadingLayout click listener. msg.obj must be set, as
                    // loadModuleSpec and onResume both do.
                    getRightButton().setVisibility(View.GONE);
                    hideViews(layoutBandSteering, layout2g, layout5g, layout5g1, layout5g4);
                    titleView.setText(msg.obj.toString());
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingView.stopLoading(RouterHostSettingsActivity.this);
                    break;
                case 2:
                    // Settings loaded: the Save button comes back and each band's layout is filled
                    // from currentWireless. For types 2 and 4, the steering state decides the
                    // view. With bs_enable 1 only the steering section and its info block show.
                    // With 0 every host layout shows and the steering info block is hidden.
                    Log.i(TAG, "GET_WLAN_SUCCESS:");
                    getRightButton().setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    switch (supportType) {
                        case 0:
                            hideViews(layoutBandSteering, layout5g, layout5g1, layout5g4);
                            showViews(layout2g);
                            bindHostInfo(currentWireless.wlan_host_2g, layout2g);
                            break;
                        case 1:
                            hideViews(layoutBandSteering, layout5g1, layout5g4, layoutBandSteering);
                            showViews(layout2g, layout5g);
                            bindHostInfo(currentWireless.wlan_host_2g, layout2g);
                            bindHostInfo(currentWireless.wlan_host_5g, layout5g);
                            break;
                        case 2:
                            hideViews(layout5g1, layout5g4);
                            bindHostInfo(currentWireless.wlan_host_2g, layout2g);
                            bindHostInfo(currentWireless.wlan_host_5g, layout5g);
                            bindBandSteering(currentWireless.wlan_bs, layoutBandSteering);
                            // The steering flag is reset from the router on every load, which
                            // discards a steering toggle that was not saved.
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
                            bindHostInfo(currentWireless.wlan_host_2g, layout2g);
                            bindHostInfo(currentWireless.wlan_host_5g_1, layout5g1);
                            bindHostInfo(currentWireless.wlan_host_5g_4, layout5g4);
                            break;
                        case 4:
                            hideViews(layout5g);
                            bindHostInfo(currentWireless.wlan_host_2g, layout2g);
                            bindHostInfo(currentWireless.wlan_host_5g_1, layout5g1);
                            bindHostInfo(currentWireless.wlan_host_5g_4, layout5g4);
                            bindBandSteering(currentWireless.wlan_bs, layoutBandSteering);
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
                    // The flag is set before loadWdsSsids runs, so that call already sees the
                    // settings as loaded.
                    wlanInfoLoaded = true;
                    loadWdsSsids();
                    break;
                case 3:
                    // Settings query failure: the same error view as case 1, but with a fixed
                    // string. Because moduleSpec is already set, the retry tap then reloads only
                    // the settings.
                    Log.i(TAG, "error:");
                    getRightButton().setVisibility(View.GONE);
                    hideViews(layoutBandSteering, layout2g, layout5g, layout5g1, layout5g4);
                    titleView.setText(R.string.wlan_settings_get_info_error);
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingView.stopLoading(RouterHostSettingsActivity.this);
                    break;
                case 4:
                    // The steering layout falls back to the 5G WDS name when the 2.4G one is
                    // blank. The host layouts always show their own band's name, or "-" when it is
                    // blank.
                    if (CommonUtils.isBlank(primaryName)) {
                        setExtendNetworkName(layoutBandSteering, fallbackName);
                    } else {
                        setExtendNetworkName(layoutBandSteering, primaryName);
                    }
                    setExtendNetworkName(layout2g, primaryName);
                    setExtendNetworkName(layout5g, fallbackName);
                    // 无 break，继续应用待处理的修改
                case 5:
                    // Case 5 on its own comes from a failed WDS query, so the band overrides are
                    // applied whether or not any names were shown.
                    applyPendingChanges();
                    break;
                case 6:
                    // Reconnect step, posted after a save, either directly or when the DFS
                    // countdown ends; only non-cloud sessions reconnect. The message is posted, so
                    // saveWirelessSettings has already made currentWireless the saved config.
                    // enable == 0 here therefore means 2.4G was just saved as off while it was
                    // still the reconnect band.
                    if (!MainApplication.isCloudLogin()) {
                        if (reconnectBand == 1 && currentWireless.wlan_host_2g.enable == 0) {
                            AppUtil.restartInitAppType10(activity);
                            break;
                        }
                        if (needDfsWaitCallback) {
                            // The reconnect fragment gets 30 seconds of offline time, and only
                            // when needDfsWaitCallback says the reconnect band changed.
                            startReconnect(30);
                        }
                    }
                    break;

            }
            return false;
        }
    });

    /**
     * Runs after each settings load, once the WDS step is done. It stops the loading view, drops
     * focus from the band layouts, and overlays the game and guest band values onto the host bean
     * of the radio they use. It then checks the router's Wi-Fi switch. Each overlaid band is
     * cloned into backupWirelessConfig right after, so the overlay alone never counts as an
     * unsaved change.
     */
    private void applyPendingChanges() {
        loadingView.stopLoading(this);
        clearLayoutFocus(layout2g);
        clearLayoutFocus(layout5g1);
        clearLayoutFocus(layout5g4);

        // Radio 0 maps to wlan_host_2g, 1 to wlan_host_5g_1 and 2 to wlan_host_5g_4. When the game
        // and guest bands use the same radio, the guest values are copied second and win.
        if(gameBandEnabled)
        {
            if(gameBandRadioId == 0)
            {
                copyBandToHost(currentWireless.wlan_host_2g,bandBeanPrimary);
                backupWirelessConfig.wlan_host_2g = currentWireless.wlan_host_2g.clone();
            }
            else if(gameBandRadioId == 1)
            {
                copyBandToHost(currentWireless.wlan_host_5g_1,bandBeanPrimary);
                backupWirelessConfig.wlan_host_5g_1 = currentWireless.wlan_host_5g_1.clone();
            }
            else if(gameBandRadioId == 2)
            {
                copyBandToHost(currentWireless.wlan_host_5g_4,bandBeanPrimary);
                backupWirelessConfig.wlan_host_5g_4 = currentWireless.wlan_host_5g_4.clone();
            }
        }


        if(guestBandEnabled)
        {
            if(guestBandRadioId == 0)
            {
                copyBandToHost(currentWireless.wlan_host_2g,bandBeanSecondary);
                backupWirelessConfig.wlan_host_2g = currentWireless.wlan_host_2g.clone();
            }
            else if(guestBandRadioId == 1)
            {
                copyBandToHost(currentWireless.wlan_host_5g_1,bandBeanSecondary);
                backupWirelessConfig.wlan_host_5g_1 = currentWireless.wlan_host_5g_1.clone();
            }
            else if(guestBandRadioId == 2)
            {
                copyBandToHost(currentWireless.wlan_host_5g_4,bandBeanSecondary);
                backupWirelessConfig.wlan_host_5g_4 = currentWireless.wlan_host_5g_4.clone();
            }
        }


        if(authChanged)
        {
            // The string value only means something when the error code is non-negative, so the
            // first lookup guards the second. A value of "off" shows a dialog whose OK button
            // closes this screen.
            if(routerComm.getSlpStringValue("wireless", "wifi_switch", "enable").getErrorCode() >= 0
                    && routerComm.getSlpStringValue("wireless", "wifi_switch", "enable").getStringValue().equals("off"))
            {
                showWifiSwitchWarning();
            }
        }
    }

    /**
     * Drops input focus from whatever field of the band layout holds it.
     */
    private void clearLayoutFocus(LinearLayout layout) {
        layout.clearFocus();
    }

    private DoubleTextImageViewItem regionItem;
    private boolean hasBandSteering = false;
    private boolean dataLoaded = false;

    /**
     * Called on the executor thread by every load runnable, before the result is posted to the UI.
     * One queryWirelessConfig call serves both parts: feature 64 adds the game and guest bands,
     * and feature 65 adds the region. When neither feature is set, or the query returns non-zero,
     * the fields keep their earlier values.
     */
    private void loadBandSettings() {

        boolean enabled2 = MainApplication.getRouterComm().isFeatureSupported(64);
        boolean enabled3 = MainApplication.getRouterComm().isFeatureSupported(65);
        if (enabled2 || enabled3) {
            if (RouterSettingsApi.queryWirelessConfig(enabled2, enabled3) == 0) {
                if (enabled2) {
                    bandBeanPrimary = new WirelessBandBean();
                    bandBeanSecondary = new WirelessBandBean();
                    bandBeanPrimary.enable = routerComm.getSlpIntValue("wireless", "wlan_band_game", "band_game_enable").getIntValue();
                    bandBeanPrimary.wifiEnable = routerComm.getSlpIntValue("wireless", "wlan_band_game", "wifi_enable").getIntValue();
                    bandBeanPrimary.radioId = routerComm.getSlpIntValue("wireless", "wlan_band_game", "radio_id").getIntValue();
                    bandBeanPrimary.ssidbrd = routerComm.getSlpIntValue("wireless", "wlan_band_game", "ssidbrd").getIntValue();
                    bandBeanPrimary.ssid = routerComm.getSlpStringValue("wireless", "wlan_band_game", "ssid").getStringValue();
                    bandBeanPrimary.key = routerComm.getSlpStringValue("wireless", "wlan_band_game", "key").getStringValue();
                    bandBeanPrimary.encryption = routerComm.getSlpIntValue("wireless", "wlan_band_game", "encryption").getIntValue();
                    bandBeanPrimary.auth = routerComm.getSlpIntValue("wireless", "wlan_band_game", "auth").getIntValue();
                    bandBeanPrimary.cipher = routerComm.getSlpIntValue("wireless", "wlan_band_game", "cipher").getIntValue();
                    bandBeanSecondary.enable = routerComm.getSlpIntValue("wireless", "wlan_band_guest", "band_guest_enable").getIntValue();
                    bandBeanSecondary.wifiEnable = routerComm.getSlpIntValue("wireless", "wlan_band_guest", "wifi_enable").getIntValue();
                    bandBeanSecondary.radioId = routerComm.getSlpIntValue("wireless", "wlan_band_guest", "radio_id").getIntValue();
                    bandBeanSecondary.ssidbrd = routerComm.getSlpIntValue("wireless", "wlan_band_guest", "ssidbrd").getIntValue();
                    bandBeanSecondary.ssid = routerComm.getSlpStringValue("wireless", "wlan_band_guest", "ssid").getStringValue();
                    bandBeanSecondary.key = routerComm.getSlpStringValue("wireless", "wlan_band_guest", "key").getStringValue();
                    bandBeanSecondary.encryption = routerComm.getSlpIntValue("wireless", "wlan_band_guest", "encryption").getIntValue();
                    bandBeanSecondary.auth = routerComm.getSlpIntValue("wireless", "wlan_band_guest", "auth").getIntValue();
                    bandBeanSecondary.cipher = routerComm.getSlpIntValue("wireless", "wlan_band_guest", "cipher").getIntValue();
                    // The enable and radio fields are derived only after both beans are filled. A
                    // band counts as on only when its enable value is exactly 1.
                    guestBandEnabled = bandBeanSecondary.enable == 1;
                    guestBandRadioId = bandBeanSecondary.radioId;
                    gameBandEnabled = bandBeanPrimary.enable == 1;
                    gameBandRadioId = bandBeanPrimary.radioId;
                }
                if (enabled3) {
                    pendingIndexE = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_region", "region").getIntValue();
                    regionList = RouterSettingsApi.getRegionList();
                    // The label is updated on the UI thread. pendingIndexE must be a valid index
                    // into the new regionList, and a region whose code is 0 gets the
                    // default-region suffix.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            RegionBean bean = regionList.get(pendingIndexE);
                            regionItem.setRightText(bean.getName() + (bean.getCode() == 0 ? getString(R.string.wlan_settings_region_default) : ""));
                        }
                    });
                }
            }
        }
    }

    /**
     * Queries the router's function spec off the UI thread and handles the result on it. A result
     * of 0 computes supportType and posts message 0. -1 stops the loader and shows a two-button
     * dialog. Any other code shows the app's error dialog and posts message 1 with that code's
     * text.
     */
    private void loadModuleSpec() {
        loadingView.startLoading(this);
        final SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(activity);
        Runnable runnable = new Runnable() {
            public void run() {
                final int code = RouterSettingsApi.queryFunction();
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (code == 0) {
                            if (deviceCapability != null) {
                                // Refreshes the device's routerState with isWdr5620() before the
                                // capability flags are read.
                                deviceCapability.routerState.update(deviceCapability.isWdr5620());
                            }
                            moduleSpec = new ModuleSpecEntity();
                            moduleSpec.app_version = routerComm.getSlpStringValue("function", ConfigKeys.moduleSpecName, "app_version").getStringValue();
                            has2gBand = routerComm.isFeatureSupported(8);
                            has5gBand = routerComm.isFeatureSupported(19);
                            has5g1Band = routerComm.isFeatureSupported(20);
                            hasBandSteering = routerComm.isFeatureSupported(21);
                            // 0: 2.4G only, 1: 2.4G+5G, 2: 2.4G+5G with band steering,
                            // 3: 2.4G+5G-1+5G-4, 4: 2.4G+5G-1+5G-4 with band steering
                            if (hasBandSteering) {
                                // Worked example: features 21 and 20 give 4, and 21 and 19 without
                                // 20 give 2. Feature 21 alone leaves supportType unchanged and
                                // shows a toast. Feature 20 without 21 gives 3, 19 alone gives 1,
                                // and none of them gives 0.
                                if (has5g1Band) {
                                    supportType = 4;
                                } else if (has5gBand) {
                                    supportType = 2;
                                } else {
                                    ToastUtil.showToast("Support Type Error");
                                }
                            } else {
                                if (has5g1Band) {
                                    supportType = 3;
                                } else if (has5gBand) {
                                    supportType = 1;
                                } else {
                                    supportType = 0;
                                }
                            }
                            messageHandler.sendEmptyMessage(0);
                        } else if (code == -1) {
                            loadingView.stopLoading(RouterHostSettingsActivity.this);
                            dialog.show();
                        } else {
                            MainApplication.showCustomDialog(activity, code);
                            Message msg = new Message();
                            msg.what = 1;
                            // msg.obj carries the error text that message 1 writes into titleView.
                            msg.obj = CommonUtils.getErrorMessage(code);
                            messageHandler.sendMessage(msg);
                        }
                    }
                });
            }
        };
        // The two-button dialog's confirm action is this same runnable, so confirming after a -1
        // result repeats the whole spec query.
        dialog.setConfirmAction(runnable);
        SingleThreadPool.getExecutor().execute(runnable);
    }

    /**
     * Runs after settings are bound. In work mode 1 with an extend mode other than 1, it reads the
     * WDS SSIDs on the executor and posts 4 on success or 5 on failure. In any other mode it calls
     * applyPendingChanges directly, so every path ends there.
     */
    private void loadWdsSsids() {
        RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
        if (device.getWorkMode() == 1 && device.getExtendMode() != 1) {
            Runnable loadRunnable = new Runnable() {
                @Override
                public void run() {
                    final int wlan_wds_2g5g = RouterSettingsApi.queryWlanWds2g5g();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (wlan_wds_2g5g == 0) {
                                StringValueWrapperEntity result = routerComm.getSlpStringValue("wireless", "wlan_wds_2g", "ssid");
                                // Each name is updated only when its read succeeds; otherwise it
                                // keeps an earlier value or null. setExtendNetworkName shows "-"
                                // for a blank name.
                                if (result.getErrorCode() >= 0) {
                                    primaryName = result.getStringValue();
                                }
                                result = routerComm.getSlpStringValue("wireless", "wlan_wds_5g", "ssid");
                                if (result.getErrorCode() >= 0) {
                                    fallbackName = result.getStringValue();
                                }
                                messageHandler.sendEmptyMessage(4);
                            } else {
                                messageHandler.sendEmptyMessage(5);
                            }
                        }
                    });
                }
            };
            SingleThreadPool.getExecutor().execute(loadRunnable);
        } else {
            applyPendingChanges();
        }

    }

    /**
     * Picks the query and config getter that match supportType. Each runnable queries on the
     * executor and loads band and region data there. Then, on the UI thread, it reads the config
     * bean, rebuilds backupWirelessConfig from clones of its non-null bands and posts 2. On
     * failure it shows the error dialog and posts 3. For a supportType outside 0 to 4, nothing is
     * queried.
     */
    private void loadWirelessHostSettings() {
        loadingView.startLoading(this);
        Runnable runnable = null;
        SingleInstanceDialog dialog = null;
        switch(supportType) {
            case 0:
                dialog = ViewUtils.createTwoButtonDialog(activity);
                runnable = new Runnable() {
                    public void run() {
                        final int wlansettingall = RouterSettingsApi.queryWlanHost2gSwitch(RouterHostSettingsActivity.this.authChanged);
                        RouterHostSettingsActivity.this.loadBandSettings();
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // Only 0 counts as success. currentWireless is replaced whole,
                                // which drops any values that sub-screens had written into the
                                // previous beans.
                                if (wlansettingall == 0) {
                                    currentWireless = RouterSettingsApi.getWlanConfig2gOnly();
                                    backupWirelessConfig = new WirelessBean();
                                    if (currentWireless.wlan_host_2g != null) backupWirelessConfig.wlan_host_2g = currentWireless.wlan_host_2g.clone();
                                    messageHandler.sendEmptyMessage(2);
                                } else {
                                    MainApplication.showCustomDialog(activity, wlansettingall);
                                    messageHandler.sendEmptyMessage(3);
                                }
                            }
                        });
                    }
                };
                break;

            case 1:
                dialog = ViewUtils.createTwoButtonDialog(activity);
                runnable = new Runnable() {

                    @Override
                    public void run() {
                        final int wlansettingall = RouterSettingsApi.queryWlanHost5gSwitch(RouterHostSettingsActivity.this.authChanged);
                        RouterHostSettingsActivity.this.loadBandSettings();
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (wlansettingall == 0) {
                                    currentWireless = RouterSettingsApi.getWlanConfig2g5g();
                                    backupWirelessConfig = new WirelessBean();
                                    if (currentWireless.wlan_host_2g != null) backupWirelessConfig.wlan_host_2g = currentWireless.wlan_host_2g.clone();
                                    if (currentWireless.wlan_host_5g != null) backupWirelessConfig.wlan_host_5g = currentWireless.wlan_host_5g.clone();
                                    messageHandler.sendEmptyMessage(2);
                                } else {
                                    MainApplication.showCustomDialog(activity, wlansettingall);
                                    messageHandler.sendEmptyMessage(3);
                                }
                            }
                        });
                    }
                };
                break;
            case 2:
                dialog = ViewUtils.createTwoButtonDialog(activity);
                runnable = new Runnable() {

                    @Override
                    public void run() {
                        final int wlansettingall = RouterSettingsApi.queryWlanBsSwitch(RouterHostSettingsActivity.this.authChanged);
                        RouterHostSettingsActivity.this.loadBandSettings();
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (wlansettingall == 0) {
                                    currentWireless = RouterSettingsApi.getWlanConfig2g5gBs();
                                    backupWirelessConfig = new WirelessBean();
                                    if (currentWireless.wlan_host_2g != null) backupWirelessConfig.wlan_host_2g = currentWireless.wlan_host_2g.clone();
                                    if (currentWireless.wlan_host_5g != null) backupWirelessConfig.wlan_host_5g = currentWireless.wlan_host_5g.clone();
                                    if (currentWireless.wlan_bs != null) backupWirelessConfig.wlan_bs = currentWireless.wlan_bs.clone();
                                    messageHandler.sendEmptyMessage(2);
                                } else {
                                    MainApplication.showCustomDialog(activity, wlansettingall);
                                    messageHandler.sendEmptyMessage(3);
                                }
                            }
                        });
                    }
                };
                break;
            case 3:
                dialog = ViewUtils.createTwoButtonDialog(activity);
                runnable = new Runnable() {

                    @Override
                    public void run() {
                        final int wlansettingall = RouterSettingsApi.queryWlanHostSwitchWithFlag(RouterHostSettingsActivity.this.authChanged);
                        RouterHostSettingsActivity.this.loadBandSettings();
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (wlansettingall == 0) {
                                    currentWireless = RouterSettingsApi.getWlanConfig2g5g1And5g4();
                                    backupWirelessConfig = new WirelessBean();
                                    if (currentWireless.wlan_host_2g != null) backupWirelessConfig.wlan_host_2g = currentWireless.wlan_host_2g.clone();
                                    if (currentWireless.wlan_host_5g_1 != null) backupWirelessConfig.wlan_host_5g_1 = currentWireless.wlan_host_5g_1.clone();
                                    if (currentWireless.wlan_host_5g_4 != null) backupWirelessConfig.wlan_host_5g_4 = currentWireless.wlan_host_5g_4.clone();
                                    messageHandler.sendEmptyMessage(2);
                                } else {
                                    MainApplication.showCustomDialog(activity, wlansettingall);
                                    messageHandler.sendEmptyMessage(3);
                                }
                            }
                        });
                    }
                };
                break;
            case 4:
                dialog = ViewUtils.createTwoButtonDialog(activity);
                runnable = new Runnable() {

                    @Override
                    public void run() {
                        final int wlansettingall = RouterSettingsApi.queryWlanWithBsSwitch(RouterHostSettingsActivity.this.authChanged);
                        RouterHostSettingsActivity.this.loadBandSettings();
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (wlansettingall == 0) {
                                    currentWireless = RouterSettingsApi.getWlanConfigWithBs();
                                    backupWirelessConfig = new WirelessBean();
                                    if (currentWireless.wlan_host_2g != null) backupWirelessConfig.wlan_host_2g = currentWireless.wlan_host_2g.clone();
                                    if (currentWireless.wlan_host_5g_1 != null) backupWirelessConfig.wlan_host_5g_1 = currentWireless.wlan_host_5g_1.clone();
                                    if (currentWireless.wlan_host_5g_4 != null) backupWirelessConfig.wlan_host_5g_4 = currentWireless.wlan_host_5g_4.clone();
                                    if (currentWireless.wlan_bs != null) backupWirelessConfig.wlan_bs = currentWireless.wlan_bs.clone();
                                    messageHandler.sendEmptyMessage(2);
                                } else {
                                    MainApplication.showCustomDialog(activity, wlansettingall);
                                    messageHandler.sendEmptyMessage(3);
                                }
                            }
                        });
                    }
                };
                break;
            default:
                break;
        }

        // Reached only for a supportType outside 0 to 4, where both stay null.
        if (dialog == null || runnable == null) {
            return;
        }

        // As in loadModuleSpec, the dialog's confirm action reruns the same runnable, which is how
        // a retry after a -1 result works.
        dialog.setConfirmAction(runnable);
        SingleThreadPool.getExecutor().execute(runnable);
    }

    /**
     * Opens the band-steering options screen with request code 1. bs_type is 0 for type 2, sent
     * with the 5G host, and 1 for type 4, sent with the 5G-1 and 5G-4 hosts; other types send no
     * host beans. The screen answers with result code 100, handled in onActivityResult.
     */
    private void openBandSteeringOptions() {
        Intent intent = new Intent(this, RouterHostSettingsOptionsForBSActivity.class);
        Bundle bundle = new Bundle();
        switch (supportType) {
            case 2:
                bundle.putInt("bs_type", 0);
                bundle.putSerializable("wifi_bs", currentWireless.wlan_bs);
                bundle.putSerializable("wifi_2g", currentWireless.wlan_host_2g);
                bundle.putSerializable("wifi_5g", currentWireless.wlan_host_5g);

                break;
            case 4:
                bundle.putInt("bs_type", 1);
                bundle.putSerializable("wifi_bs", currentWireless.wlan_bs);
                bundle.putSerializable("wifi_2g", currentWireless.wlan_host_2g);
                bundle.putSerializable("wifi_5g1", currentWireless.wlan_host_5g_1);
                bundle.putSerializable("wifi_5g4", currentWireless.wlan_host_5g_4);
                break;
        }
        bundle.putSerializable("gameBand", this.bandBeanPrimary);
        bundle.putSerializable("guestBand", this.bandBeanSecondary);
        bundle.putInt("region", this.pendingIndexE);
        bundle.putSerializable("regionList", this.regionList);
        bundle.putSerializable("sysMode", this.pendingIndexG);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    /**
     * Compares nine option fields of the 2.4G host in currentWireless and backupWirelessConfig:
     * ssidbrd, channel, mode, bandwidth, vhtmubfer, twt, ofdma, auth and cipher. SSID, key and
     * enable are left to isHost2gChanged2.
     */
    private boolean isHost2gChanged() {
        return currentWireless.wlan_host_2g.ssidbrd != backupWirelessConfig.wlan_host_2g.ssidbrd 
                || currentWireless.wlan_host_2g.channel != backupWirelessConfig.wlan_host_2g.channel 
                || currentWireless.wlan_host_2g.mode != backupWirelessConfig.wlan_host_2g.mode 
                || currentWireless.wlan_host_2g.bandwidth != backupWirelessConfig.wlan_host_2g.bandwidth 
                || currentWireless.wlan_host_2g.vhtmubfer != backupWirelessConfig.wlan_host_2g.vhtmubfer 
                || currentWireless.wlan_host_2g.twt != backupWirelessConfig.wlan_host_2g.twt 
                || currentWireless.wlan_host_2g.ofdma != backupWirelessConfig.wlan_host_2g.ofdma
                || currentWireless.wlan_host_2g.auth != backupWirelessConfig.wlan_host_2g.auth
                || currentWireless.wlan_host_2g.cipher != backupWirelessConfig.wlan_host_2g.cipher;
    }

    /**
     * The same nine-field check on wlan_host_5g_1. isHost5gChanged is the 5G-1 variant, while
     * isHost5gChanged2 covers wlan_host_5g.
     */
    private boolean isHost5gChanged() {
        return currentWireless.wlan_host_5g_1.ssidbrd != backupWirelessConfig.wlan_host_5g_1.ssidbrd 
                || currentWireless.wlan_host_5g_1.channel != backupWirelessConfig.wlan_host_5g_1.channel 
                || currentWireless.wlan_host_5g_1.mode != backupWirelessConfig.wlan_host_5g_1.mode 
                || currentWireless.wlan_host_5g_1.bandwidth != backupWirelessConfig.wlan_host_5g_1.bandwidth 
                || currentWireless.wlan_host_5g_1.vhtmubfer != backupWirelessConfig.wlan_host_5g_1.vhtmubfer 
                || currentWireless.wlan_host_5g_1.twt != backupWirelessConfig.wlan_host_5g_1.twt 
                || currentWireless.wlan_host_5g_1.ofdma != backupWirelessConfig.wlan_host_5g_1.ofdma
                || currentWireless.wlan_host_5g_1.auth != backupWirelessConfig.wlan_host_5g_1.auth
                || currentWireless.wlan_host_5g_1.cipher != backupWirelessConfig.wlan_host_5g_1.cipher;
    }


    /**
     * The same nine-field check on wlan_host_5g_4.
     */
    private boolean isHost5g4Changed(){
        return currentWireless.wlan_host_5g_4.ssidbrd != backupWirelessConfig.wlan_host_5g_4.ssidbrd
                || currentWireless.wlan_host_5g_4.channel != backupWirelessConfig.wlan_host_5g_4.channel
                || currentWireless.wlan_host_5g_4.mode != backupWirelessConfig.wlan_host_5g_4.mode
                || currentWireless.wlan_host_5g_4.bandwidth != backupWirelessConfig.wlan_host_5g_4.bandwidth
                || currentWireless.wlan_host_5g_4.vhtmubfer != backupWirelessConfig.wlan_host_5g_4.vhtmubfer
                || currentWireless.wlan_host_5g_4.twt != backupWirelessConfig.wlan_host_5g_4.twt
                || currentWireless.wlan_host_5g_4.ofdma != backupWirelessConfig.wlan_host_5g_4.ofdma
                || currentWireless.wlan_host_5g_4.auth != backupWirelessConfig.wlan_host_5g_4.auth
                || currentWireless.wlan_host_5g_4.cipher != backupWirelessConfig.wlan_host_5g_4.cipher
                ;
    }
    /**
     * The same nine-field check on the single 5G host, wlan_host_5g.
     */
    private boolean isHost5gChanged2(){
        return currentWireless.wlan_host_5g.ssidbrd != backupWirelessConfig.wlan_host_5g.ssidbrd
                || currentWireless.wlan_host_5g.channel != backupWirelessConfig.wlan_host_5g.channel
                || currentWireless.wlan_host_5g.mode != backupWirelessConfig.wlan_host_5g.mode
                || currentWireless.wlan_host_5g.bandwidth != backupWirelessConfig.wlan_host_5g.bandwidth
                || currentWireless.wlan_host_5g.vhtmubfer != backupWirelessConfig.wlan_host_5g.vhtmubfer
                || currentWireless.wlan_host_5g.twt != backupWirelessConfig.wlan_host_5g.twt
                || currentWireless.wlan_host_5g.ofdma != backupWirelessConfig.wlan_host_5g.ofdma
                || currentWireless.wlan_host_5g.auth != backupWirelessConfig.wlan_host_5g.auth
                || currentWireless.wlan_host_5g.cipher != backupWirelessConfig.wlan_host_5g.cipher

                ;
    }

    private boolean settingsFlag = false;

    /**
     * Wires the back, Save, retry, region and band-steering items; it runs inside
     * runWithLocationPermission from onSetupEvents. Save builds editedWirelessConfig for the
     * current supportType, validates enabled fields and picks reconnectBand. It rejects unchanged
     * settings, cipher conflicts and all-off states before calling onSaveClicked.
     */
    private void bindClickListeners() {
        getBackButton().setOnClickListener((v) -> onBackPressed());

        // Each save starts over: reconnectBand goes back to 1 and needDfsWaitCallback to true.
        // Paths that never call hasBandChanged leave it true, such as case 0, band steering on,
        // or band steering already on in the backup.
        getRightButton().setOnClickListener((v) -> {
            needDfsWaitCallback = true;
            reconnectBand = 1;

            editedWirelessConfig = new WirelessBean();

            switch (supportType) {
                case 0:// 仅2.4G
                    // getHostBeanFromLayout clones the loaded 2.4G bean and overlays the switch,
                    // SSID, password and encryption from the layout. Option fields keep the values
                    // currentWireless holds.
                    editedWirelessConfig.wlan_host_2g = getHostBeanFromLayout(layout2g);

                    // Bands that are switched off skip validation, so an invalid SSID on a band
                    // being turned off does not block the save.
                    if (((SlipButton) layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                        if (!validateSsidAndKey(ssid2gEdit, password2gEdit)) {
                            return;
                        }
                    }

                    // initLayout shows a no-change dialog and returns false when hasUnsavedChanges
                    // finds nothing. That call also refreshes the band*AutoFlag fields.
                    if (!initLayout()) {
                        return;
                    }

                    // On a conflict, showCipherConflictDialog takes over and onSaveClicked is not
                    // reached on this click.
                    if (hasCipherConflict(new WirelessHostBean[]{editedWirelessConfig.wlan_host_2g})) {
                        showCipherConflictDialog(editedWirelessConfig.wlan_host_2g);
                        return;
                    }

                    // When every band is off, the flow goes to showTurnOffNotice. Its OK button
                    // calls saveWirelessSettings directly, which skips the SSID and password
                    // warnings in onSaveClicked.
                    if (editedWirelessConfig.wlan_host_2g.enable == 0) {
                        showTurnOffNotice();
                        return;
                    }
                    break;
                case 1:  // 2.4G + 5G
                    editedWirelessConfig.wlan_host_2g = getHostBeanFromLayout(layout2g);
                    editedWirelessConfig.wlan_host_5g = getHostBeanFromLayout(layout5g);

                    // A non-negative band type from AppUtil.getWifiBandType picks the reconnect
                    // band directly: 0 keeps 2.4G, 1 picks 5G, and other values keep 1. A negative
                    // result picks 5G only when 2.4G is being switched off.
                    int specWifiType = AppUtil.getWifiBandType(1, false);
                    if (specWifiType >= 0) {
                        if (specWifiType == 0) {
                            reconnectBand = 1;
                        } else if (specWifiType == 1) {
                            reconnectBand = 2;
                        }
                    } else {
                        if (editedWirelessConfig.wlan_host_2g.enable == 0) {
                            reconnectBand = 2;
                        }
                    }
                    if (((SlipButton) layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                        if (!validateSsidAndKey(ssid2gEdit, password2gEdit)) {
                            return;
                        }
                    }

                    if (((SlipButton) layout5g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                        if (!validateSsidAndKey(ssid5gEdit, password5gEdit)) {
                            return;
                        }
                    }

                    if (!initLayout()) {
                        return;
                    }

                    if (hasCipherConflict(editedWirelessConfig.wlan_host_2g, editedWirelessConfig.wlan_host_5g)) {
                        showCipherConflictDialog(editedWirelessConfig.wlan_host_2g, editedWirelessConfig.wlan_host_5g);
                        return;
                    }

                    if (editedWirelessConfig.wlan_host_2g.enable == 0
                            && editedWirelessConfig.wlan_host_5g.enable == 0) {
                        showTurnOffNotice();
                        return;
                    }

                    // The phone reconnects only when the band it will rejoin actually changed. For
                    // example, with reconnectBand 2 and only the 2.4G SSID edited,
                    // hasBandChanged(2) is false and no reconnect runs.
                    needDfsWaitCallback = hasBandChanged(reconnectBand);
                    break;
                case 2:  // 2.4G + 5G，支持宽带合一
                    // Steering on: the shared steering fields are the ones checked and saved, and
                    // the phone reconnects through the steering profile (band 5).
                    if (bandSteeringEnabled) {
                        editedWirelessConfig.wlan_bs = buildBandSteeringBean(layoutBandSteering);

                        // After an SSID-broadcast change, copyFromCurrent is set and the host
                        // beans are taken from currentWireless, where that switch wrote its
                        // ssidbrd value.
                        if (copyFromCurrent) {
                            editedWirelessConfig.wlan_host_2g = currentWireless.wlan_host_2g.clone();
                            editedWirelessConfig.wlan_host_5g = currentWireless.wlan_host_5g.clone();
                        } else {
                            editedWirelessConfig.wlan_host_2g = getHostBeanFromLayout(layout2g);
                            editedWirelessConfig.wlan_host_5g = getHostBeanFromLayout(layout5g);
                        }

                        reconnectBand = 5;
                        if (((SlipButton) layoutBandSteering.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                            if (!validateSsidAndKey(ssidBandSteeringEdit, passwordBandSteeringEdit)) {
                                return;
                            }
                        }

                        if (!initLayout()) {
                            return;
                        }

                        // Turning the steering Wi-Fi off counts as turning everything off.
                        if (editedWirelessConfig.wlan_bs.wifi_enable == 0) {
                            showTurnOffNotice();
                            return;
                        }
                    } else {
                        // Steering off: wlan_bs is still built from the steering layout, so its
                        // bs_enable of 0 is sent along with the host bands.
                        editedWirelessConfig.wlan_bs = buildBandSteeringBean(layoutBandSteering);
                        editedWirelessConfig.wlan_host_2g = getHostBeanFromLayout(layout2g);
                        editedWirelessConfig.wlan_host_5g = getHostBeanFromLayout(layout5g);

                        // The same band-type choice as case 1, now told whether steering is on.
                        specWifiType = AppUtil.getWifiBandType(2, bandSteeringEnabled);
                        if (specWifiType >= 0) {
                            if (specWifiType == 0) {
                                reconnectBand = 1;
                            } else if (specWifiType == 1) {
                                reconnectBand = 2;
                            }
                        } else {
                            if (editedWirelessConfig.wlan_host_2g.enable == 0) {
                                reconnectBand = 2;
                            }
                        }

                        // The && order matters: hasUnsavedChanges runs first and refreshes
                        // band2gAutoFlag, which is read next. On a supportWlanDouble device, a 5G
                        // change with 2.4G on moves the reconnect to 2.4G.
                        if (deviceCapability.routerState.supportWlanDouble
                                && editedWirelessConfig.wlan_host_2g.enable == 1
                                && hasUnsavedChanges() && band2gAutoFlag) {
                            reconnectBand = 1;
                        }

                        if (((SlipButton) layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                            if (!validateSsidAndKey(ssid2gEdit, password2gEdit)) {
                                return;
                            }
                        }

                        if (((SlipButton) layout5g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                            if (!validateSsidAndKey(ssid5gEdit, password5gEdit)) {
                                return;
                            }
                        }

                        if (!initLayout()) {
                            return;
                        }

                        if (hasCipherConflict(editedWirelessConfig.wlan_host_2g, editedWirelessConfig.wlan_host_5g)) {
                            showCipherConflictDialog(editedWirelessConfig.wlan_host_2g, editedWirelessConfig.wlan_host_5g);
                            return;
                        }

                        if (editedWirelessConfig.wlan_host_2g.enable == 0
                                && editedWirelessConfig.wlan_host_5g.enable == 0) {
                            showTurnOffNotice();
                            return;
                        }

                        // hasBandChanged is consulted only when the router had steering off
                        // before. If steering was on, needDfsWaitCallback stays true.
                        if (backupWirelessConfig.wlan_bs.bs_enable == 0) {
                            needDfsWaitCallback = hasBandChanged(reconnectBand);
                        }
                    }
                    break;
                case 3:  // 2.4G + 两路5G
                    editedWirelessConfig.wlan_host_2g = getHostBeanFromLayout(layout2g);
                    editedWirelessConfig.wlan_host_5g_1 = getHostBeanFromLayout(layout5g1);
                    editedWirelessConfig.wlan_host_5g_4 = getHostBeanFromLayout(layout5g4);

                    // Three-radio choice: band type 0 gives 2.4G, 2 gives 5G-1 and 3 gives 5G-4.
                    // With a negative type, 2.4G off moves the reconnect to 5G-1, and 2.4G and
                    // 5G-1 both off move it to 5G-4.
                    specWifiType = AppUtil.getWifiBandType(3, false);
                    if (specWifiType >= 0) {
                        if (specWifiType == 0) {
                            reconnectBand = 1;
                        } else if (specWifiType == 2) {
                            reconnectBand = 3;
                        } else if (specWifiType == 3) {
                            reconnectBand = 4;
                        }
                    } else {
                        if (editedWirelessConfig.wlan_host_2g.enable == 0) {
                            reconnectBand = 3;
                            if (editedWirelessConfig.wlan_host_5g_1.enable == 0) {
                                reconnectBand = 4;
                            }
                        }
                    }

                    if (((SlipButton) layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                        if (!validateSsidAndKey(ssid2gEdit, password2gEdit)) {
                            return;
                        }
                    }

                    if (((SlipButton) layout5g1.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                        if (!validateSsidAndKey(ssid5g1Edit, password5g1Edit)) {
                            return;
                        }
                    }

                    if (((SlipButton) layout5g4.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                        if (!validateSsidAndKey(ssid5g4Edit, password5g4Edit)) {
                            return;
                        }
                    }

                    if (!initLayout()) {
                        return;
                    }

                    // Only the 2.4G and 5G-1 beans are checked for the cipher conflict.
                    if (hasCipherConflict(editedWirelessConfig.wlan_host_2g, editedWirelessConfig.wlan_host_5g_1)) {
                        showCipherConflictDialog(editedWirelessConfig.wlan_host_2g, editedWirelessConfig.wlan_host_5g_1);
                        return;
                    }

                    if (editedWirelessConfig.wlan_host_2g.enable == 0
                            && editedWirelessConfig.wlan_host_5g_1.enable == 0
                            && editedWirelessConfig.wlan_host_5g_4.enable == 0) {
                        showTurnOffNotice();
                        return;
                    }

                    needDfsWaitCallback = hasBandChanged(reconnectBand);
                    break;
                case 4:   // 2.4G + 两路5G，支持宽带合一
                    if (bandSteeringEnabled) {
                        editedWirelessConfig.wlan_bs = buildBandSteeringBean(layoutBandSteering);

                        if (copyFromCurrent) {
                            editedWirelessConfig.wlan_host_2g = currentWireless.wlan_host_2g.clone();
                            editedWirelessConfig.wlan_host_5g_1 = currentWireless.wlan_host_5g_1.clone();
                            editedWirelessConfig.wlan_host_5g_4 = currentWireless.wlan_host_5g_4.clone();
                        } else {
                            editedWirelessConfig.wlan_host_2g = getHostBeanFromLayout(layout2g);
                            editedWirelessConfig.wlan_host_5g_1 = getHostBeanFromLayout(layout5g1);
                            editedWirelessConfig.wlan_host_5g_4 = getHostBeanFromLayout(layout5g4);
                        }

                        reconnectBand = 5;
                        if (((SlipButton) layoutBandSteering.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                            if (!validateSsidAndKey(ssidBandSteeringEdit, passwordBandSteeringEdit)) {
                                return;
                            }
                        }

                        if (!initLayout()) {
                            return;
                        }

                        if (editedWirelessConfig.wlan_bs.wifi_enable == 0) {
                            showTurnOffNotice();
                            return;
                        }
                    } else {
                        editedWirelessConfig.wlan_bs = buildBandSteeringBean(layoutBandSteering);
                        editedWirelessConfig.wlan_host_2g = getHostBeanFromLayout(layout2g);
                        editedWirelessConfig.wlan_host_5g_1 = getHostBeanFromLayout(layout5g1);
                        editedWirelessConfig.wlan_host_5g_4 = getHostBeanFromLayout(layout5g4);

                        specWifiType = AppUtil.getWifiBandType(4, bandSteeringEnabled);
                        LogUtil.infoWithTag("#CloudWlanHostSettings#:", "" + specWifiType);
                        if (specWifiType >= 0) {
                            if (specWifiType == 0) {
                                reconnectBand = 1;
                            } else if (specWifiType == 2) {
                                reconnectBand = 3;
                            } else if (specWifiType == 3) {
                                reconnectBand = 4;
                            }
                        } else {
                            if (editedWirelessConfig.wlan_host_2g.enable == 0) {
                                reconnectBand = 3;
                                if (editedWirelessConfig.wlan_host_5g_1.enable == 0) {
                                    reconnectBand = 4;
                                }
                            }
                        }

                        // With supportWlanTriple and 2.4G on, a 5G-1 change moves the reconnect to
                        // 2.4G. Again, hasUnsavedChanges runs before band5g1AutoFlag is read.
                        if (deviceCapability.routerState.supportWlanTriple) {
                            if (editedWirelessConfig.wlan_host_2g.enable == 1) {
                                if (hasUnsavedChanges() && band5g1AutoFlag) {
                                    reconnectBand = 1;
                                }
                            }
                        }

                        // band5g4AutoFlag was refreshed by the hasUnsavedChanges call just above,
                        // which ran under the same two conditions.
                        if (deviceCapability.routerState.supportWlanTriple) {
                            if (editedWirelessConfig.wlan_host_2g.enable == 1) {
                                if (band5g4AutoFlag) {
                                    reconnectBand = 1;
                                }
                            }
                        }

                        if (((SlipButton) layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                            if (!validateSsidAndKey(ssid2gEdit, password2gEdit)) {
                                return;
                            }
                        }

                        if (((SlipButton) layout5g1.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                            if (!validateSsidAndKey(ssid5g1Edit, password5g1Edit)) {
                                return;
                            }
                        }

                        if (((SlipButton) layout5g4.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                            if (!validateSsidAndKey(ssid5g4Edit, password5g4Edit)) {
                                return;
                            }
                        }

                        if (!initLayout()) {
                            return;
                        }

                        if (hasCipherConflict(editedWirelessConfig.wlan_host_2g, editedWirelessConfig.wlan_host_5g_1)) {
                            showCipherConflictDialog(editedWirelessConfig.wlan_host_2g, editedWirelessConfig.wlan_host_5g_1);
                            return;
                        }

                        if (editedWirelessConfig.wlan_host_2g.enable == 0
                                && editedWirelessConfig.wlan_host_5g_1.enable == 0
                                && editedWirelessConfig.wlan_host_5g_4.enable == 0) {
                            showTurnOffNotice();
                            return;
                        }

                        if (backupWirelessConfig.wlan_bs.bs_enable == 0) {
                            needDfsWaitCallback = hasBandChanged(reconnectBand);
                        }
                    }
                    break;
                // A supportType outside 0 to 4 never reaches the save.
                default:
                    return;
            }

            // Reached only after every check of the chosen case has passed.
            onSaveClicked();
        });

        // Tapping the error view retries. Without a spec, it reloads the spec, which in turn
        // reloads the settings; with a spec, it reloads only the settings.
        loadingLayout.setOnClickListener((v) -> {
            if (moduleSpec == null) {
                loadModuleSpec();
            } else {
                loadWirelessHostSettings();
            }
        });

        // Chooses the SSID and key handed to the region screen. With steering on, the steering
        // pair is used. Otherwise, a guestBandRadioId other than 0 sends the 2.4G pair, or the
        // game band's pair when the game band sits on radio 0. A guestBandRadioId of 0, its
        // default when no guest data was loaded, sends the 5G-1 pair, or the game pair when the
        // game band is on radio 1.
        regionItem.setOnClickListener((v) -> {
            String ssid = "";
            String key = "";

            // currentWireless is null before the first successful load, which leaves both strings
            // empty.
            if (currentWireless != null) {
                if (currentWireless.wlan_bs != null && currentWireless.wlan_bs.bs_enable == 1) {
                    // 宽带合一
                    ssid = currentWireless.wlan_bs.ssid;
                    key = currentWireless.wlan_bs.key;
                } else {
                    if (guestBandRadioId != 0) {    // 2.4G
                        if (gameBandEnabled && gameBandRadioId == 0 && bandBeanPrimary != null) {
                            ssid = bandBeanPrimary.ssid;
                            key = bandBeanPrimary.key;
                        } else if (currentWireless.wlan_host_2g != null) {
                            ssid = currentWireless.wlan_host_2g.ssid;
                            key = currentWireless.wlan_host_2g.key;
                        }
                    } else {    // 5G
                        if (gameBandEnabled && gameBandRadioId == 1 && bandBeanPrimary != null) {
                            ssid = bandBeanPrimary.ssid;
                            key = bandBeanPrimary.key;
                        } else if (currentWireless.wlan_host_5g_1 != null) {
                            ssid = currentWireless.wlan_host_5g_1.ssid;
                            key = currentWireless.wlan_host_5g_1.key;
                        }
                    }
                }
            }

            // Passes the region list, the current region index, whether a DFS channel is selected,
            // the chosen SSID and key, and request code 102. With no edits pending (none yet, or
            // cleared by a save) no DFS channel has been selected.
            RouterHostSettingAreaActivity.start(RouterHostSettingsActivity.this, regionList, pendingIndexE, editedWirelessConfig != null && isDfsChannelSelected(), ssid, key, 102);
        });

        bandSteeringItem.setOnClickListener((v) -> openBandSteeringOptions());
    }

    /**
     * Adds enable, SSID and key to the option-field check, comparing the edited bean with
     * currentWireless. SSID and key count only when the edited band is enabled. For example, an
     * edited SSID on a band that stays off with the same enable value is not a change.
     */
    private boolean isHost2gChanged2() {
        return isHost2gChanged() ||
                !(currentWireless.wlan_host_2g.enable == editedWirelessConfig.wlan_host_2g.enable
                        && (editedWirelessConfig.wlan_host_2g.ssid.equals(currentWireless.wlan_host_2g.ssid) || editedWirelessConfig.wlan_host_2g.enable != 1)
                        && (editedWirelessConfig.wlan_host_2g.key.equals(currentWireless.wlan_host_2g.key) || editedWirelessConfig.wlan_host_2g.enable != 1)
                        );
    }

    /**
     * The 5G-1 version of isHost2gChanged2, built on isHost5gChanged.
     */
    private boolean isHost5g1Changed() {
        return isHost5gChanged() ||
                !(currentWireless.wlan_host_5g_1.enable == editedWirelessConfig.wlan_host_5g_1.enable
                        && (editedWirelessConfig.wlan_host_5g_1.ssid.equals(currentWireless.wlan_host_5g_1.ssid) || editedWirelessConfig.wlan_host_5g_1.enable != 1)
                        && (editedWirelessConfig.wlan_host_5g_1.key.equals(currentWireless.wlan_host_5g_1.key) || editedWirelessConfig.wlan_host_5g_1.enable != 1)
                        );
    }

    /**
     * The 5G-4 version of isHost2gChanged2, built on isHost5g4Changed.
     */
    private boolean isHost5g4Changed2() {
        return isHost5g4Changed() ||
                !(currentWireless.wlan_host_5g_4.enable == editedWirelessConfig.wlan_host_5g_4.enable
                        && (editedWirelessConfig.wlan_host_5g_4.ssid.equals(currentWireless.wlan_host_5g_4.ssid) || editedWirelessConfig.wlan_host_5g_4.enable != 1)
                        && (editedWirelessConfig.wlan_host_5g_4.key.equals(currentWireless.wlan_host_5g_4.key) || editedWirelessConfig.wlan_host_5g_4.enable != 1)
                        );
    }

    /**
     * The single-5G version of isHost2gChanged2, built on isHost5gChanged2.
     */
    private boolean isHost5gChanged3() {
        return isHost5gChanged2() ||
                !(currentWireless.wlan_host_5g.enable == editedWirelessConfig.wlan_host_5g.enable
                        && (editedWirelessConfig.wlan_host_5g.ssid.equals(currentWireless.wlan_host_5g.ssid) || editedWirelessConfig.wlan_host_5g.enable != 1)
                        && (editedWirelessConfig.wlan_host_5g.key.equals(currentWireless.wlan_host_5g.key) || editedWirelessConfig.wlan_host_5g.enable != 1)
                        );
    }

    /**
     * Steering counts as changed when any of these holds: bs_enable or wifi_enable differs from
     * currentWireless; the SSID or key differs while steering Wi-Fi is on; copyFromCurrent is set;
     * or auth or cipher in currentWireless.wlan_bs differ from the backup. The auth and cipher
     * screens write to currentWireless.wlan_bs.
     */
    private boolean isBandSteeringChanged() {
        return editedWirelessConfig.wlan_bs.bs_enable != currentWireless.wlan_bs.bs_enable
                || !(editedWirelessConfig.wlan_bs.ssid.equals(currentWireless.wlan_bs.ssid) || (editedWirelessConfig.wlan_bs.wifi_enable != 1))
                || !(editedWirelessConfig.wlan_bs.key.equals(currentWireless.wlan_bs.key) || (editedWirelessConfig.wlan_bs.wifi_enable != 1))
                || editedWirelessConfig.wlan_bs.wifi_enable != currentWireless.wlan_bs.wifi_enable
                || copyFromCurrent
                || (backupWirelessConfig.wlan_bs.auth != currentWireless.wlan_bs.auth
                || backupWirelessConfig.wlan_bs.cipher != currentWireless.wlan_bs.cipher)
                ;
    }

    /**
     * Returns true when the SSID text of any enabled band contains a character that
     * CommonUtils.containsNonPrintable flags; onSaveClicked then shows the character warning.
     * Under steering only the shared SSID is checked. A supportType outside 0 to 4 gives false.
     */
    private boolean isSsidValid() {
        boolean isContainsNonPrintable = false;
        switch (supportType) {
            case 0:
                if (((SlipButton) layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                    isContainsNonPrintable |= CommonUtils.containsNonPrintable(((TPCommonEditTextCombine) layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText());
                }
                break;
            case 1:
                if (((SlipButton) layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                    isContainsNonPrintable |= CommonUtils.containsNonPrintable(((TPCommonEditTextCombine) layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText());
                }
                if (((SlipButton) layout5g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                    isContainsNonPrintable |= CommonUtils.containsNonPrintable(((TPCommonEditTextCombine) layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText());
                }
                break;
            case 2:
                if (bandSteeringEnabled) {
                    if (((SlipButton) layoutBandSteering.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                        isContainsNonPrintable |= CommonUtils.containsNonPrintable(((TPCommonEditTextCombine) layoutBandSteering.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText());
                    }
                } else {
                    if (((SlipButton) layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                        isContainsNonPrintable |= CommonUtils.containsNonPrintable(((TPCommonEditTextCombine) layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText());
                    }
                    if (((SlipButton) layout5g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                        isContainsNonPrintable |= CommonUtils.containsNonPrintable(((TPCommonEditTextCombine) layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText());
                    }
                }
                break;
            case 3:
                if (((SlipButton) layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                    isContainsNonPrintable |= CommonUtils.containsNonPrintable(((TPCommonEditTextCombine) layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText());
                }
                if (((SlipButton) layout5g1.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                    isContainsNonPrintable |= CommonUtils.containsNonPrintable(((TPCommonEditTextCombine) layout5g1.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText());
                }
                if (((SlipButton) layout5g4.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                    isContainsNonPrintable |= CommonUtils.containsNonPrintable(((TPCommonEditTextCombine) layout5g4.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText());
                }
                break;
            case 4:
                if (bandSteeringEnabled) {
                    if (((SlipButton) layoutBandSteering.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                        isContainsNonPrintable |= CommonUtils.containsNonPrintable(((TPCommonEditTextCombine) layoutBandSteering.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText());
                    }
                } else {
                    if (((SlipButton) layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                        isContainsNonPrintable |= CommonUtils.containsNonPrintable(((TPCommonEditTextCombine) layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText());
                    }
                    if (((SlipButton) layout5g1.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                        isContainsNonPrintable |= CommonUtils.containsNonPrintable(((TPCommonEditTextCombine) layout5g1.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText());
                    }
                    if (((SlipButton) layout5g4.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
                        isContainsNonPrintable |= CommonUtils.containsNonPrintable(((TPCommonEditTextCombine) layout5g4.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText());
                    }
                }
                break;
        }
        return isContainsNonPrintable;
    }
    /**
     * Worked example for type 3: 2.4G and 5G-4 enabled with empty passwords give 1 + 8 = 9.
     * showNoCryptWarning maps that to its 2.4G plus 5G-2 title. The 5G-4 field shares the
     * has5g1Band check because the 5G-1 and 5G-4 layouts appear together.
     */
    private boolean isPasswordMissing() {
        // When steering is on, only the shared steering password is checked and the per-band
        // fields are ignored.
        if (bandSteeringEnabled) {
            if (((TPCommonEditTextCombine) layoutBandSteering.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText().length() == 0
                    && editedWirelessConfig.wlan_bs.wifi_enable == 1) {
                // 0x64 equals 100, which is the band-steering case in showNoCryptWarning.
                emptyPasswordMask = 0x64;
                return true;
            } else {
                return false;
            }
        }
        boolean isMissing = false;

        if (((TPCommonEditTextCombine) layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText().length() == 0
                && editedWirelessConfig.wlan_host_2g.enable == 1) {
            emptyPasswordMask = 1;
            isMissing = true;
        }

        if (has5gBand) {
            if (((TPCommonEditTextCombine) layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText().length() == 0
                    && editedWirelessConfig.wlan_host_5g.enable == 1) {
                emptyPasswordMask += 2;
                isMissing = true;
            }
        }

        if (has5g1Band) {
            if (((TPCommonEditTextCombine) layout5g1.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText().length() == 0
                    && editedWirelessConfig.wlan_host_5g_1.enable == 1) {
                emptyPasswordMask += 4;
                isMissing = true;
            }
        }

        if (has5g1Band) {
            if (((TPCommonEditTextCombine) layout5g4.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText().length() == 0
                    && editedWirelessConfig.wlan_host_5g_4.enable == 1) {
                emptyPasswordMask += 8;
                isMissing = true;
            }
        }

        return isMissing;
    }

    /**
     * With feature 64 and a guest band on, moves the reconnect away from the guest radio. A guest
     * band on radio 0 turns reconnect band 1 into 3 (5G-1). A guest band on radio 1 with band 3,
     * or on radio 2 with band 4, turns it into 1. All other combinations are left alone.
     */
    private void updateSteeringMode() {
        if (routerComm.isFeatureSupported(64)) {
            if (guestBandEnabled) {
                if (guestBandRadioId == 0) {
                    if (reconnectBand == 1) {
                        reconnectBand = 3;
                    }
                } else if ((guestBandRadioId == 1 && reconnectBand == 3)
                        || (guestBandRadioId == 2 && reconnectBand == 4))
                {
                    reconnectBand = 1;
                }
            }
        }
    }

    /**
     * Only type 2 is examined; every other type returns false. If the 5G host's option fields,
     * SSID, encryption, key and enable all match the backup, the answer depends on how steering
     * changes, tested against the backup 5G channel. Otherwise the edited 5G channel is tested,
     * when the 5G radio or the steering Wi-Fi will be on.
     */
    private boolean isDfsChannelSelected() {
        if (supportType == 2) {
            if (!isHost5gChanged2()
                    && editedWirelessConfig.wlan_host_5g.ssid.equals(backupWirelessConfig.wlan_host_5g.ssid)
                    && editedWirelessConfig.wlan_host_5g.encryption == backupWirelessConfig.wlan_host_5g.encryption
                    && editedWirelessConfig.wlan_host_5g.key.equals(backupWirelessConfig.wlan_host_5g.key)
                    && editedWirelessConfig.wlan_host_5g.enable == backupWirelessConfig.wlan_host_5g.enable) {
                // Steering is being turned off while the old 5G host was enabled. There is no wait
                // if the old steering network matched the 5G host's SSID, encryption, key and
                // broadcast flag.
                if (!bandSteeringEnabled
                        && backupWirelessConfig.wlan_bs.bs_enable == 1
                        && backupWirelessConfig.wlan_host_5g.enable == 1) {
                    if (backupWirelessConfig.wlan_bs.ssid.equals(backupWirelessConfig.wlan_host_5g.ssid)
                            && backupWirelessConfig.wlan_bs.encryption == backupWirelessConfig.wlan_host_5g.encryption
                            && backupWirelessConfig.wlan_bs.key.equals(backupWirelessConfig.wlan_host_5g.key)
                            && backupWirelessConfig.wlan_bs.ssidbrd == backupWirelessConfig.wlan_host_5g.ssidbrd) {
                        return false;
                    }
                    // The wait test is a channel from 5 to 8, or feature 57 set with bandwidth 0
                    // and feature 56 not set. Worked example: a backup channel of 6 gives true
                    // whatever the features are.
                    return backupWirelessConfig.wlan_host_5g.channel >= 5 && backupWirelessConfig.wlan_host_5g.channel <= 8
                            || routerComm.isFeatureSupported(57) && backupWirelessConfig.wlan_host_5g.bandwidth == 0 && !routerComm.isFeatureSupported(56);
                }
                // Steering is being turned on. There is no wait if the new steering network copies
                // the old 5G host's SSID, encryption, key and broadcast flag.
                if (bandSteeringEnabled
                        && backupWirelessConfig.wlan_bs.bs_enable == 0
                        && editedWirelessConfig.wlan_bs.wifi_enable == 1) {
                    if (editedWirelessConfig.wlan_bs.ssid.equals(backupWirelessConfig.wlan_host_5g.ssid)
                            && editedWirelessConfig.wlan_bs.encryption == backupWirelessConfig.wlan_host_5g.encryption
                            && editedWirelessConfig.wlan_bs.key.equals(backupWirelessConfig.wlan_host_5g.key)
                            && editedWirelessConfig.wlan_bs.ssidbrd == backupWirelessConfig.wlan_host_5g.ssidbrd) {
                        return false;
                    }
                    return backupWirelessConfig.wlan_host_5g.channel >= 5 && backupWirelessConfig.wlan_host_5g.channel <= 8
                            || routerComm.isFeatureSupported(57) && backupWirelessConfig.wlan_host_5g.bandwidth == 0 && !routerComm.isFeatureSupported(56);
                }
                // Steering stays on. There is no wait if the steering network itself is unchanged
                // from the backup.
                if (bandSteeringEnabled
                        && backupWirelessConfig.wlan_bs.bs_enable == 1
                        && editedWirelessConfig.wlan_bs.wifi_enable == 1) {
                    if (editedWirelessConfig.wlan_bs.wifi_enable == backupWirelessConfig.wlan_bs.wifi_enable
                            && editedWirelessConfig.wlan_bs.ssid.equals(backupWirelessConfig.wlan_bs.ssid)
                            && editedWirelessConfig.wlan_bs.encryption == backupWirelessConfig.wlan_bs.encryption
                            && editedWirelessConfig.wlan_bs.key.equals(backupWirelessConfig.wlan_bs.key)
                            && editedWirelessConfig.wlan_bs.ssidbrd == backupWirelessConfig.wlan_bs.ssidbrd) {
                        return false;
                    }
                    if (backupWirelessConfig.wlan_host_5g.channel >= 5 && backupWirelessConfig.wlan_host_5g.channel <= 8
                            || routerComm.isFeatureSupported(57) && backupWirelessConfig.wlan_host_5g.bandwidth == 0 && !routerComm.isFeatureSupported(56)) {
                        return true;
                    }
                }
                return false;
            }
            // The 5G host itself changed, so the edited channel and bandwidth are tested, but only
            // when the 5G radio ends up in use.
            if (bandSteeringEnabled && editedWirelessConfig.wlan_bs.wifi_enable == 1
                    || !bandSteeringEnabled && editedWirelessConfig.wlan_host_5g.enable == 1) {
                if (editedWirelessConfig.wlan_host_5g.channel >= 5 && editedWirelessConfig.wlan_host_5g.channel <= 8) {
                    return true;
                } else if (routerComm.isFeatureSupported(57) && editedWirelessConfig.wlan_host_5g.bandwidth == 0 && !routerComm.isFeatureSupported(56)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Decides per supportType whether anything worth sending changed. As a side effect it sets a
     * band*AutoFlag when a 5G radio changed. Helpers without a 2 or 3 suffix compare only option
     * fields; the suffixed ones add enable, SSID and key against currentWireless.
     */
    private boolean hasUnsavedChanges() {
        boolean dirty = false;
        band2gAutoFlag = false;
        band5g1AutoFlag = false;
        band5g4AutoFlag = false;
        switch (supportType) {
            case 0:
                dirty = isHost2gChanged2();
                break;
            case 1:
                dirty = isHost2gChanged2();
                if (isHost5gChanged3()) {
                    dirty = true;
                    band2gAutoFlag = true;
                }
                break;
            case 2:
                // Under steering the host layouts are hidden, so the 2.4G and 5G hosts count only
                // through their option fields. The full 5G check still decides band2gAutoFlag.
                if (bandSteeringEnabled) {
                    if (!isBandSteeringChanged() && !isHost2gChanged() && !isHost5gChanged2()) {
                        break;
                    }
                    dirty = true;
                    if (isHost5gChanged3()) {
                        band2gAutoFlag = true;
                    }
                } else {
                    // Turning steering off is a change in itself, even when every host field is
                    // identical.
                    dirty = editedWirelessConfig.wlan_bs.bs_enable != currentWireless.wlan_bs.bs_enable;
                    if (isHost2gChanged2()) {
                        dirty = true;
                    }
                    if (isHost5gChanged3()) {
                        dirty = true;
                        band2gAutoFlag = true;
                    }
                }
                break;
            case 3:
                LogUtil.debugWithTag(RouterHostSettingsActivity.class.getName(), editedWirelessConfig.wlan_host_2g.ssid + ":" + currentWireless.wlan_host_2g.ssid);
                dirty = isHost2gChanged2();
                if (isHost5g1Changed()) {
                    dirty = true;
                    band5g1AutoFlag = true;
                }
                if (isHost5g4Changed2()) {
                    dirty = true;
                    band5g4AutoFlag = true;
                }
                break;
            case 4:
                if (bandSteeringEnabled) {
                    // Steering on: a host that carries the game or guest band is counted with its
                    // full check (enable, SSID, key). The other hosts count only through their
                    // option fields, and the steering network through isBandSteeringChanged. If
                    // nothing changed, the case breaks with dirty still false.
                    if (!isBandSteeringChanged()
                            && (!gameBandEnabled
                                || (gameBandRadioId != 0 || !isHost2gChanged2())
                                    && (gameBandRadioId != 1 || !isHost5g1Changed())
                                    && (gameBandRadioId != 2 || !isHost5g4Changed2()))
                            && (!guestBandEnabled
                                || (guestBandRadioId != 0 || !isHost2gChanged2())
                                    && (guestBandRadioId != 1 || !isHost5g1Changed())
                                    && (guestBandRadioId != 2 || !isHost5g4Changed2()))
                            && !isHost2gChanged()
                            && !isHost5gChanged()
                            && !isHost5g4Changed()) {
                        break;
                    }
                    dirty = true;
                    if (isHost5gChanged()) {
                        band5g1AutoFlag = true;
                    }
                    if (isHost5g4Changed()) {
                        band5g4AutoFlag = true;
                    }
                } else {
                    dirty = editedWirelessConfig.wlan_bs.bs_enable != currentWireless.wlan_bs.bs_enable;
                    if (isHost2gChanged2()) {
                        dirty = true;
                    }
                    if (isHost5g1Changed()) {
                        dirty = true;
                        band5g1AutoFlag = true;
                    }
                    if (isHost5g4Changed2()) {
                        dirty = true;
                        band5g4AutoFlag = true;
                    }
                }
                break;
        }
        return dirty;
    }

    /**
     * Clears all notifications this app has posted, then commits editedWirelessConfig on the
     * executor behind a progress dialog. On success it toasts, reads dfs_wait_time, reconnects
     * when needDfsWaitCallback is set and starts the DFS check. It then makes the edited config
     * current and takes a fresh backup. -1 shows a dialog that reruns the commit; other codes show
     * the error dialog and a toast.
     */
    private void saveWirelessSettings() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        final SingleInstanceDialog confirmDialog = ViewUtils.createTwoButtonDialog(activity);
        final ProcessDialog dialog = ViewUtils.showLoadingDialog(activity, CommonUtils.getStringSafe(R.string.wlan_settings_doing));
        Runnable commitTask = new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
                // Runs on the executor thread, passing the feature-64 flag and the game and guest
                // band state along with editedWirelessConfig.
                final int result = RouterSettingsApi.setWirelessConfig(editedWirelessConfig, routerComm.isFeatureSupported(64), guestBandEnabled, gameBandEnabled, guestBandRadioId, gameBandRadioId);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (result == 0) {
                            ToastUtil.showToast(R.string.wlan_settings_doing_success);
                            // Read on the UI thread before checkDfsThenReconnectNetwork uses it.
                            int dfsTime = MainApplication.getRouterComm().getSlpIntValue("wireless", "null"
                                    , "dfs_wait_time").getIntValue();
                            // reconnectWifiNetworks reads currentWireless for the old SSIDs to
                            // remove and editedWirelessConfig for the new enable flags. Both are
                            // replaced a few lines below.
                            if (needDfsWaitCallback) {
                                runWithLocationPermission(new Clearable() {
                                    @Override
                                    public void clear() {
                                        reconnectWifiNetworks();
                                    }
                                });
                            }
                            // Runs before the swap because isDfsChannelSelected compares
                            // editedWirelessConfig with the old backup. Its message 6 is posted,
                            // so it is handled after this runnable ends.
                            checkDfsThenReconnectNetwork(dfsTime);
                            currentWireless = editedWirelessConfig;
                            editedWirelessConfig = null;
                            // The new backup is rebuilt from clones of every non-null band of the
                            // saved config, so the next change check starts from what was saved.
                            backupWirelessConfig = new WirelessBean();
                            if (currentWireless.wlan_host_2g != null) {
                                backupWirelessConfig.wlan_host_2g = currentWireless.wlan_host_2g.clone();
                            }
                            if (currentWireless.wlan_host_5g != null) {
                                backupWirelessConfig.wlan_host_5g = currentWireless.wlan_host_5g.clone();
                            }
                            if (currentWireless.wlan_host_5g_1 != null) {
                                backupWirelessConfig.wlan_host_5g_1 = currentWireless.wlan_host_5g_1.clone();
                            }
                            if (currentWireless.wlan_host_5g_4 != null) {
                                backupWirelessConfig.wlan_host_5g_4 = currentWireless.wlan_host_5g_4.clone();
                            }
                            if (currentWireless.wlan_bs != null) {
                                backupWirelessConfig.wlan_bs = currentWireless.wlan_bs.clone();
                            }
                        } else if (result == -1) {
                            confirmDialog.show();
                        } else {
                            MainApplication.showCustomDialog(activity, result);
                            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(result));
                        }
                    }
                });
            }
        };
        // Setting the confirm action before the first run lets the -1 dialog retry the same
        // commit.
        confirmDialog.setConfirmAction(commitTask);

        SingleThreadPool.getExecutor().execute(commitTask);
    }


    /**
     * Decides whether to warn about empty passwords before saving. In work mode 1, only extend
     * mode 1 may warn. isPasswordMissing still runs first there, so emptyPasswordMask is set even
     * when the extend mode rules the warning out.
     */
    private void showWarningOrApply() {
        RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
        boolean shouldWarn = (device.getWorkMode() == 1)
                ? (isPasswordMissing() && device.getExtendMode() == 1)
                : isPasswordMissing();

        if (shouldWarn) {
            showNoCryptWarning();
        } else {
            saveWirelessSettings();
        }
    }

    /**
     * Builds keyDialog once, together with its buttons: the left one saves anyway and the right
     * one only dismisses. Each call sets the title from emptyPasswordMask and then resets the mask
     * to 0. Masks 6, 7, 10 and 11, and any unknown value, show a toast instead of setting a title.
     */
    private void showNoCryptWarning() {
        if (keyDialog == null) {
            keyDialog = new WarningDialog(this);
            switch (emptyPasswordMask) {
                case 1:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_2G4);
                    break;
                case 2:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_5G);
                    break;
                case 3:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_2G4_5G);
                    break;
                case 4:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_5G1);
                    break;
                case 5:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_2G4_5G1);
                    break;
                case 6:
                    ToastUtil.showToast("Param Error 6");
                    break;
                case 7:
                    ToastUtil.showToast("Param Error 7");
                    break;
                case 8:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_5G2);
                    break;
                case 9:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_2G4_5G2);
                    break;
                case 10:
                    ToastUtil.showToast("Param Error 10");
                    break;
                case 11:
                    ToastUtil.showToast("Param Error 11");
                    break;
                case 12:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_5G1_5G2);
                    break;
                case 13:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_2G4_5G1_5G2);
                    break;
                case 100:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_BS);
                    break;
                default:
                    ToastUtil.showToast("Param Error default");
                    break;
            }
            emptyPasswordMask = 0;
            keyDialog.getRightButton().setText(R.string.setting_wireless_passwd_no_crypt_negative);
            keyDialog.setContentGravity(1);
            keyDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    keyDialog.dismiss();
                }
            });
            keyDialog.getLeftButton().setText(R.string.setting_wireless_passwd_no_crypt_positive);
            keyDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    keyDialog.dismiss();
                    saveWirelessSettings();
                }
            });
        } else {
            // Later calls only retitle the existing dialog, because its listeners are already set.
            switch (emptyPasswordMask) {
                case 1:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_2G4);
                    break;
                case 2:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_5G);
                    break;
                case 3:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_2G4_5G);
                    break;
                case 4:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_5G1);
                    break;
                case 5:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_2G4_5G1);
                    break;
                case 6:
                    ToastUtil.showToast("Param Error 6");
                    break;
                case 7:
                    ToastUtil.showToast("Param Error 7");
                    break;
                case 8:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_5G2);
                    break;
                case 9:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_2G4_5G2);
                    break;
                case 10:
                    ToastUtil.showToast("Param Error 10");
                    break;
                case 11:
                    ToastUtil.showToast("Param Error 11");
                    break;
                case 12:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_5G1_5G2);
                    break;
                case 13:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_2G4_5G1_5G2);
                    break;
                case 100:
                    keyDialog.setTitleText(R.string.setting_wireless_passwd_no_crypt_warning_BS);
                    break;
                default:
                    ToastUtil.showToast("Param Error default");
                    break;
            }
            emptyPasswordMask = 0;
        }
        keyDialog.show();
    }

    /**
     * Rewrites the phone's saved Wi-Fi profiles after a save so the phone can rejoin.
     * updateSteeringMode first adjusts reconnectBand. The steering branch or the per-band branch
     * then removes profiles matching the old and new SSIDs and adds a profile only for the
     * reconnect band. The final switch enables that profile.
     */
    private void reconnectWifiNetworks() {
        WifiConfiguration net2g, net5g, net5g1, net5g4, netBandSteering;

        updateSteeringMode();

        if (wifiManager == null) {
            wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }

        // Captured before any profile is removed, so it names the access point the phone used
        // before the save.
        connectedBssid = wifiManager.getConnectionInfo().getBSSID();

        // Steering path: removes saved profiles named after the old per-band SSIDs and the new
        // steering SSID, then the old steering profile, and adds one profile for the new steering
        // SSID.
        if (has2gBand && bandSteeringEnabled) {
            net2g = AppUtil.findConfiguredNetwork(wifiManager, currentWireless.wlan_host_2g.ssid, false);
            if (net2g != null) {
                wifiManager.removeNetwork(net2g.networkId);
            }
            if (has5gBand) {
                net5g = AppUtil.findConfiguredNetwork(wifiManager, currentWireless.wlan_host_5g.ssid, false);
                if (net5g != null) {
                    wifiManager.removeNetwork(net5g.networkId);
                }
            }
            if (has5g1Band) {
                net5g1 = AppUtil.findConfiguredNetwork(wifiManager, currentWireless.wlan_host_5g_1.ssid, false);
                if (net5g1 != null) {
                    wifiManager.removeNetwork(net5g1.networkId);
                }
                net5g4 = AppUtil.findConfiguredNetwork(wifiManager, currentWireless.wlan_host_5g_4.ssid, false);
                if (net5g4 != null) {
                    wifiManager.removeNetwork(net5g4.networkId);
                }
            }

            netBandSteering = AppUtil.findConfiguredNetwork(wifiManager,
                    ((TPCommonEditTextCombine) layoutBandSteering.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText(), false);
            if (netBandSteering != null) {
                wifiManager.removeNetwork(netBandSteering.networkId);
            }
            // An empty password field gives a null password to createWifiConfiguration. The last
            // argument is true here and false on the retry below.
            WifiConfiguration config2 = AppUtil.createWifiConfiguration(
                    ((TPCommonEditTextCombine) layoutBandSteering.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText(),
                    ((TPCommonEditTextCombine) layoutBandSteering
                            .findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText().length() == 0
                            ? null
                            : ((TPCommonEditTextCombine) layoutBandSteering
                                    .findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText(),
                    true);
            WifiConfiguration netOld = AppUtil.findConfiguredNetwork(wifiManager, currentWireless.wlan_bs.ssid, false);
            if (netOld != null) {
                wifiManager.disableNetwork(netOld.networkId);
                wifiManager.removeNetwork(netOld.networkId);
            }

            // addNetwork returns -1 on failure, so the profile is built again with the last
            // argument false and added once more.
            netIdBs = wifiManager.addNetwork(config2);
            if (netIdBs == -1) {
                config2 = AppUtil.createWifiConfiguration(
                        ((TPCommonEditTextCombine) layoutBandSteering.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText(),
                        ((TPCommonEditTextCombine) layoutBandSteering
                                .findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText().length() == 0
                                ? null
                                : ((TPCommonEditTextCombine) layoutBandSteering
                                        .findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText(),
                        false);
                netIdBs = wifiManager.addNetwork(config2);
            }
        } else {
            // Per-band path: the saved profile named after the old steering SSID is removed first,
            // since steering is now off.
            if (has2gBand && !bandSteeringEnabled) {
                net2g = AppUtil.findConfiguredNetwork(wifiManager, currentWireless.wlan_bs.ssid, false);
                if (net2g != null) {
                    wifiManager.removeNetwork(net2g.networkId);
                }
            }
            // Removes any saved profile already named like the new 2.4G SSID before deciding
            // whether to add one.
            net2g = AppUtil.findConfiguredNetwork(wifiManager,
                    ((TPCommonEditTextCombine) layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText(), false);
            if (net2g != null) {
                wifiManager.removeNetwork(net2g.networkId);
            }

            // A profile is added only for an enabled band that is also the reconnect band. A
            // disabled band just loses its saved profiles, and an enabled band has its old-SSID
            // profile disabled and removed.
            if (editedWirelessConfig.wlan_host_2g.enable == 1) {
                WifiConfiguration config2 = AppUtil.createWifiConfiguration(
                        ((TPCommonEditTextCombine) layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText(),
                        ((TPCommonEditTextCombine) layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText().length() == 0
                                ? null
                                : ((TPCommonEditTextCombine) layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText(),
                        true);
                net2g = AppUtil.findConfiguredNetwork(wifiManager, currentWireless.wlan_host_2g.ssid, false);
                if (net2g != null) {
                    wifiManager.disableNetwork(net2g.networkId);
                    wifiManager.removeNetwork(net2g.networkId);
                }
                if (reconnectBand == 1) {
                    netId2g = wifiManager.addNetwork(config2);
                    if (netId2g == -1) {
                        config2 = AppUtil.createWifiConfiguration(
                                ((TPCommonEditTextCombine) layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText(),
                                ((TPCommonEditTextCombine) layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText().length() == 0
                                        ? null
                                        : ((TPCommonEditTextCombine) layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText(),
                                false);
                        netId2g = wifiManager.addNetwork(config2);
                    }
                }
            }

            // The 5G, 5G-1 and 5G-4 blocks repeat the 2.4G pattern, with reconnect bands 2, 3 and
            // 4.
            if (has5gBand) {
                net5g = AppUtil.findConfiguredNetwork(wifiManager,
                        ((TPCommonEditTextCombine) layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText(), false);
                if (net5g != null) {
                    wifiManager.removeNetwork(net5g.networkId);
                }
                if (editedWirelessConfig.wlan_host_5g.enable == 1) {
                    WifiConfiguration config2 = AppUtil.createWifiConfiguration(
                            ((TPCommonEditTextCombine) layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText(),
                            ((TPCommonEditTextCombine) layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText().length() == 0
                                    ? null
                                    : ((TPCommonEditTextCombine) layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText(),
                            true);
                    net5g = AppUtil.findConfiguredNetwork(wifiManager, currentWireless.wlan_host_5g.ssid, false);
                    if (net5g != null) {
                        wifiManager.disableNetwork(net5g.networkId);
                        wifiManager.removeNetwork(net5g.networkId);
                    }
                    if (reconnectBand == 2) {
                        netId5g = wifiManager.addNetwork(config2);
                        if (netId5g == -1) {
                            config2 = AppUtil.createWifiConfiguration(
                                    ((TPCommonEditTextCombine) layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText(),
                                    ((TPCommonEditTextCombine) layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText().length() == 0
                                            ? null
                                            : ((TPCommonEditTextCombine) layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText(),
                                    false);
                            netId5g = wifiManager.addNetwork(config2);
                        }
                    }
                }
            }

            if (has5g1Band) {
                net5g1 = AppUtil.findConfiguredNetwork(wifiManager,
                        ((TPCommonEditTextCombine) layout5g1.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText(), false);
                if (net5g1 != null) {
                    wifiManager.removeNetwork(net5g1.networkId);
                }
                if (editedWirelessConfig.wlan_host_5g_1.enable == 1) {
                    WifiConfiguration config2 = AppUtil.createWifiConfiguration(
                            ((TPCommonEditTextCombine) layout5g1.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText(),
                            ((TPCommonEditTextCombine) layout5g1.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText().length() == 0
                                    ? null
                                    : ((TPCommonEditTextCombine) layout5g1.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText(),
                            true);
                    net5g1 = AppUtil.findConfiguredNetwork(wifiManager, currentWireless.wlan_host_5g_1.ssid, false);
                    if (net5g1 != null) {
                        wifiManager.disableNetwork(net5g1.networkId);
                        wifiManager.removeNetwork(net5g1.networkId);
                    }
                    if (reconnectBand == 3) {
                        netId5g1 = wifiManager.addNetwork(config2);
                        if (netId5g1 == -1) {
                            config2 = AppUtil.createWifiConfiguration(
                                    ((TPCommonEditTextCombine) layout5g1.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText(),
                                    ((TPCommonEditTextCombine) layout5g1.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText().length() == 0
                                            ? null
                                            : ((TPCommonEditTextCombine) layout5g1.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText(),
                                    false);
                            netId5g1 = wifiManager.addNetwork(config2);
                        }
                    }
                }

                net5g4 = AppUtil.findConfiguredNetwork(wifiManager,
                        ((TPCommonEditTextCombine) layout5g4.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText(), false);
                if (net5g4 != null) {
                    wifiManager.removeNetwork(net5g4.networkId);
                }
                if (editedWirelessConfig.wlan_host_5g_4.enable == 1) {
                    WifiConfiguration config2 = AppUtil.createWifiConfiguration(
                            ((TPCommonEditTextCombine) layout5g4.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText(),
                            ((TPCommonEditTextCombine) layout5g4.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText().length() == 0
                                    ? null
                                    : ((TPCommonEditTextCombine) layout5g4.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText(),
                            true);
                    net5g4 = AppUtil.findConfiguredNetwork(wifiManager, currentWireless.wlan_host_5g_4.ssid, false);
                    if (net5g4 != null) {
                        wifiManager.disableNetwork(net5g4.networkId);
                        wifiManager.removeNetwork(net5g4.networkId);
                    }
                    if (reconnectBand == 4) {
                        netId5g4 = wifiManager.addNetwork(config2);
                        if (netId5g4 == -1) {
                            config2 = AppUtil.createWifiConfiguration(
                                    ((TPCommonEditTextCombine) layout5g4.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText(),
                                    ((TPCommonEditTextCombine) layout5g4.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText().length() == 0
                                            ? null
                                            : ((TPCommonEditTextCombine) layout5g4.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText(),
                                    false);
                            netId5g4 = wifiManager.addNetwork(config2);
                        }
                    }
                    LogUtil.infoWithTag("#CloudWlanHostSettings#:", "add:" + ((TPCommonEditTextCombine) layout5g4.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText());
                }
            }
        }

        // enableNetwork with attemptConnect true asks WifiManager to connect to the chosen
        // profile. The log line names the band and its network id.
        String message;
        switch (reconnectBand) {
            case 1:
                wifiManager.enableNetwork(netId2g, true);
                message = "RECONNECT_TYPE_2G" + netId2g;
                break;
            case 2:
                wifiManager.enableNetwork(netId5g, true);
                message = "RECONNECT_TYPE_5G" + netId5g;
                break;
            case 3:
                wifiManager.enableNetwork(netId5g1, true);
                message = "RECONNECT_TYPE_5G_1" + netId5g1;
                break;
            case 4:
                wifiManager.enableNetwork(netId5g4, true);
                message = "RECONNECT_TYPE_5G_4" + netId5g4;
                break;
            case 5:
                wifiManager.enableNetwork(netIdBs, true);
                message = "RECONNECT_TYPE_BS";
                break;
            default:
                wifiManager.enableNetwork(netId2g, true);
                message = "error";
                break;
        }
        LogUtil.infoWithTag("#CloudWlanHostSettings#:", message);
    }

    /**
     * Builds an edited host bean for a layout tagged 0 to 3 by cloning the matching
     * currentWireless band and overlaying the switch, SSID and password. Tag 4, the steering
     * layout, gives null; buildBandSteeringBean handles that one.
     */
    private WirelessHostBean getHostBeanFromLayout(LinearLayout layout) {
        WirelessHostBean bean = null;
        if (Integer.parseInt(layout.getTag().toString()) == 0) {
            bean = currentWireless.wlan_host_2g.clone();
        } else if (Integer.parseInt(layout.getTag().toString()) == 1) {
            bean = currentWireless.wlan_host_5g.clone();
        } else if (Integer.parseInt(layout.getTag().toString()) == 2) {
            bean = currentWireless.wlan_host_5g_1.clone();
        } else if (Integer.parseInt(layout.getTag().toString()) == 3) {
            bean = currentWireless.wlan_host_5g_4.clone();
        }

        if (bean != null) {
            SlipButton wifi = layout.findViewById(R.id.slid_btn_wlan_host_info_wifi);
            TPCommonEditTextCombine ssid = layout.findViewById(R.id.et_cloud_wlan_settings_ssid);
            TPCommonEditTextCombine key = layout.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd);

            bean.enable = wifi.getTurnOn() ? 1 : 0;
            bean.ssid = ssid.getText();
            bean.key = key.getText();
            // Encryption follows the password: an empty field gives 0 and any text gives 1.
            bean.encryption = bean.key.length() == 0 ? 0 : 1;
        }

        return bean;
    }

	private boolean settingsModified = false;
	
	/**
	 * Adjusts a band layout in work mode 1 only. The Wi-Fi switch is hidden. Unless the extend
	 * mode is 1, the options item is replaced by the info options, the extend name shows and the
	 * password field is locked. The SSID-broadcast switch then writes ssidbrd into currentWireless
	 * for the layout's band: switch on gives 0 and off gives 1, matching setSsidBroadcastState.
	 */
	private void initHostLayout(LinearLayout host, final int wifiType) {
		final RouterDevice routerDevice = MainApplication.deviceManager.getCurrentDevice();
		final SlipButton editSlidBtn = (SlipButton)host.findViewById(R.id.slid_btn_wlan_host_settings_options_ssidbrd);
		if (routerDevice.getWorkMode() == 1) {
			host.findViewById(R.id.slid_btn_wlan_host_info_wifi).setVisibility(View.GONE);
			if (routerDevice.getExtendMode() != 1) {
				host.findViewById(R.id.tiv_wlan_host_info_options).setVisibility(View.GONE);
				host.findViewById(R.id.layout_wlan_host_info_options).setVisibility(View.VISIBLE);
				((TextView)host.findViewById(R.id.tv_cloud_wlan_extend_wifi_name)).setVisibility(View.VISIBLE);
				
				TPCommonEditTextCombine editText = (TPCommonEditTextCombine)host.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd);
				editText.getClearEditText().setClickable(false);
				editText.getClearEditText().setEnabled(false);
				editText.getClearEditText().setFocusable(false);
				editText.getRightHintIv().setVisibility(View.GONE);
			}
			editSlidBtn.setOnChangedListener(new SlipButton.OnChangedListener() {
				@Override
				public void onChanged(boolean checkState) {
					// Toggled, not set, on each change; see the copyFromCurrent field.
					copyFromCurrent = !copyFromCurrent;
					switch (wifiType) {
						case 0:
							currentWireless.wlan_host_2g.ssidbrd = (checkState ? 0 : 1);
							break;
						case 1:
							currentWireless.wlan_host_5g.ssidbrd = (checkState ? 0 : 1);
							break;
						case 2:
							currentWireless.wlan_host_5g_1.ssidbrd = (checkState ? 0 : 1);
							break;
						case 3:
							currentWireless.wlan_host_5g_4.ssidbrd = (checkState ? 0 : 1);
							break;
						case 4:
							currentWireless.wlan_bs.ssidbrd = (checkState ? 0 : 1);
							break;
					}
				}
			});
		}
		
	}
	
	/**
	 * Wires the band-steering layout: the steering switch, its Wi-Fi switch, the auth and cipher
	 * items, the options item and the title. bandType is supportType (2 or 4) and decides which
	 * host layouts come back when steering is switched off. displayUIType is passed to
	 * AppUtil.isCurrentWifiBandMatch.
	 */
	private void initWifiSettingsLayout(final LinearLayout wifiLayout, final int bandType, final int displayUIType) {
		final SlipButton bsSlipButton = (SlipButton)wifiLayout.findViewById(R.id.slid_btn_wlan_bs);
		final TextView bsTextView = (TextView)wifiLayout.findViewById(R.id.setting_bs_tv);
		final LinearLayout splitLayout = (LinearLayout)wifiLayout.findViewById(R.id.wlan_host_bs_info_layout);
		bsSlipButton.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void onChanged(boolean checkState) {
				// Flipping the switch only changes the flag and what is shown; nothing reaches the
				// router until Save.
				bandSteeringEnabled = checkState;
				int tempId = 0;
				if (routerComm.isFeatureSupported(64)) {
			    	tempId = R.string.setting_bs_hint_band_custom;
			    } else {
			        // With feature 64 the hint text stays fixed; otherwise it follows the switch
			        // state.
			        tempId = (!checkState) ? R.string.setting_bs_hint_title_cancel : R.string.setting_bs_hint_title;
			    }
				
				bsTextView.setText(tempId);
				if (checkState) {
					showViews(new View[]{splitLayout});
					hideViews(new View[]{layout2g,layout5g,layout5g1,layout5g4});

                } else {
                	hideViews(new View[]{splitLayout});
    		    	if (bandType == 2) {
                		showViews(new View[]{layout2g,layout5g});
                	} else if (bandType == 4) {
                		showViews(new View[]{layout2g,layout5g1,layout5g4});
                	}
                }
				// Refreshes the band titles and reshows any host that carries the game or guest
				// band, even while steering hides the host layouts.
				updateHostNameLayout(layout2g);
				updateHostNameLayout(layout5g1);
				updateHostNameLayout(layout5g4);
			}
		});
		
		
		final LinearLayout settingLayout = (LinearLayout)wifiLayout.findViewById(R.id.layout_wlan_host_info_settings);
		settingLayout.setVisibility(View.GONE);
		final SlipButton wifiSlipButton = (SlipButton)wifiLayout.findViewById(R.id.slid_btn_wlan_host_info_wifi);
		wifiSlipButton.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void onChanged(final boolean isTrue) {
				// Switching Wi-Fi off asks first. If AppUtil.isCurrentWifiBandMatch reports the
				// phone's current band, the user is told it cannot be turned off and the switch is
				// set back on. Otherwise a confirm dialog keeps the switch off on OK and turns it
				// back on with Cancel.
				if (isTrue) {
					settingLayout.setVisibility(View.VISIBLE);
				} else {
					
					if (AppUtil.isCurrentWifiBandMatch(bandType,bandSteeringEnabled,displayUIType, bandBeanPrimary, bandBeanSecondary)) {
						final WarningDialog alertDialog = new WarningDialog(context);
						alertDialog.setTitleText(R.string.wlan_settings_not_turn_off);
						alertDialog.setContentGravity(17);
						alertDialog.setButtonMode(1);
						alertDialog.getMiddleButton().setText(R.string.dialog_known);
						alertDialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
								wifiSlipButton.setTurnOn(!isTrue);
							}
						});
						alertDialog.show();
					} else {// turn off wifi
						final WarningDialog alertDialog = new WarningDialog(context);
						alertDialog.setTitleText(R.string.wlan_settings_turn_off_notice_1);
						alertDialog.setContentText(R.string.wlan_settings_turn_off_notice_2);
						alertDialog.getLeftButton().setText(R.string.common_cancel);
						alertDialog.getRightButton().setText(R.string.common_ok);
						alertDialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {

							@Override
							public void onClick(View v) {
								if (v.getId() == alertDialog.getRightButton().getId()) {
									wifiSlipButton.setTurnOn(false);
									settingLayout.setVisibility(View.GONE);
								} else if (v.getId() == alertDialog.getLeftButton().getId()) {
									wifiSlipButton.setTurnOn(true);
									
								}
								
								alertDialog.dismiss();
							}
						});
						
						alertDialog.show();
						
					}
				}
			}
		});
		// The layout tag, which is 4 for the steering layout, selects the bean sent to the auth
		// and cipher screens and the title text.
		final int parseInt = Integer.parseInt(wifiLayout.getTag().toString());
		
		//set auth and cipher
		final DoubleTextImageViewItem authItem = (DoubleTextImageViewItem)wifiLayout.findViewById(R.id.tiv_wlan_host_info_auth);
		// The auth and cipher screens get "wifitype" and the live bean, and answer through
		// onActivityResult with request code 1.
		authItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(RouterHostSettingsActivity.this,RouterHostSettingsAuthActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("wifitype", parseInt);
					switch (parseInt) {
						case 0:
							bundle.putSerializable("wifi", currentWireless.wlan_host_2g);
							break;
						case 1:
							bundle.putSerializable("wifi", currentWireless.wlan_host_5g);
							break;
						case 2:
							bundle.putSerializable("wifi", currentWireless.wlan_host_5g_1);
							break;
						case 3:
							bundle.putSerializable("wifi", currentWireless.wlan_host_5g_4);
							break;
						case 4:
							bundle.putSerializable("wifi", currentWireless.wlan_bs);
							break;
					}
					
					
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
				
				
			}
		});
		
		final DoubleTextImageViewItem cipherItem = (DoubleTextImageViewItem)wifiLayout.findViewById(R.id.tiv_wlan_host_info_cipher);
		cipherItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(RouterHostSettingsActivity.this,RouterHostSettingsCipherActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("wifitype", parseInt);
					switch (parseInt) {
						case 0:
							bundle.putSerializable("wifi", currentWireless.wlan_host_2g);
							break;
						case 1:
							bundle.putSerializable("wifi", currentWireless.wlan_host_5g);
							break;
						case 2:
							bundle.putSerializable("wifi", currentWireless.wlan_host_5g_1);
							break;
						case 3:
							bundle.putSerializable("wifi", currentWireless.wlan_host_5g_4);
							break;
						case 4:
							bundle.putSerializable("wifi", currentWireless.wlan_bs);
							break;
					}
					
					
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
				
				
			}
		});
		
		//set band settings
        TextImageViewItem options = ((TextImageViewItem)wifiLayout.findViewById(R.id.tiv_wlan_host_info_options));
        // The options item on the steering layout opens the same steering options screen as
        // bandSteeringItem.
        options.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openBandSteeringOptions();
			}
		});
        
        TextView wifiName= (TextView)wifiLayout.findViewById(R.id.tv_cloud_wlan_host_wifi_name);
        if(parseInt == 0){
        	wifiName.setText(R.string.wlan_settings_2g);
        }else if(parseInt == 1){
        	wifiName.setText(R.string.wlan_settings_5g);
        }else if(parseInt == 2){
        	wifiName.setText(R.string.wlan_settings_5g_1);
        }else if(parseInt == 3){
        	wifiName.setText(R.string.wlan_settings_5g_4);
        }else if(parseInt == 4){
        	wifiName.setText(R.string.wlan_settings_switch);
        }
        
        initHostLayout(wifiLayout,parseInt);
	}
	
	/**
	 * Shows the extended network label, with "-" for a blank name, and fixes the host row at 60 dp
	 * to fit the extra line.
	 */
	private void setExtendNetworkName(LinearLayout wifiLayout,String extendSSID) {
		((TextView)wifiLayout.findViewById(R.id.tv_cloud_wlan_extend_wifi_name)).setText(getString(R.string.setting_wireless_extend_network)+(CommonUtils.isBlank(extendSSID) ? "-" : extendSSID));
		RelativeLayout layout = (RelativeLayout)wifiLayout.findViewById(R.id.layout_cloud_wlan_host);
		LinearLayout.LayoutParams mLayoutParams =new LinearLayout.LayoutParams(layout.getLayoutParams());
		mLayoutParams.height = AppUtil.dpToPx(60.0F);
		layout.setLayoutParams(mLayoutParams);
	}
	
	/**
	 * Fills the steering layout from wlan_bs: both switches, the hint text, the auth and cipher
	 * items, the settings block, SSID, password and the broadcast switch. The auth items follow
	 * the same three-way rule as bindHostInfo, except that either tips flag enables the auth item
	 * here.
	 */
	private void bindBandSteering(WirelessBandSteeringBean wlanBs,LinearLayout band) {
		// set enable or not
		((SlipButton)band.findViewById(R.id.slid_btn_wlan_bs)).setTurnOn(wlanBs.bs_enable == 1);
		TextView settingTv = (TextView)band.findViewById(R.id.setting_bs_tv);
		int textId = R.string.setting_bs_hint_title;
		if (routerComm.isFeatureSupported(64)) {
		    textId = R.string.setting_bs_hint_band_custom;
		} else if (wlanBs.bs_enable != 1) {
			textId = R.string.setting_bs_hint_title_cancel;
		}
		
		settingTv.setText(textId);

		
		((SlipButton)band.findViewById(R.id.slid_btn_wlan_host_info_wifi)).setTurnOn(wlanBs.wifi_enable == 1);
		LinearLayout settingLayout = (LinearLayout)band.findViewById(R.id.layout_wlan_host_info_settings);
		// show auth and cipher or auth tips
		if (authSupported) {
			showViews(new View[]{band.findViewById(R.id.tiv_wlan_host_info_auth),
					band.findViewById(R.id.setting_divider_line_padding_auth),
					band.findViewById(R.id.tiv_wlan_host_info_cipher),
					band.findViewById(R.id.setting_divider_line_padding_cipher)});
			((DoubleTextImageViewItem)band.findViewById(R.id.tiv_wlan_host_info_auth)).setRightText((String) authEntity.getDisplayNameList().get(wlanBs.auth));
			((DoubleTextImageViewItem)band.findViewById(R.id.tiv_wlan_host_info_cipher)).setRightText((String) cipherEntity.getDisplayNameList().get(wlanBs.cipher));
		} else if(!authTipsShown && !authOptionShown) {
			hideViews(new View[]{band.findViewById(R.id.tiv_wlan_host_info_auth),
					band.findViewById(R.id.setting_divider_line_padding_auth),
					band.findViewById(R.id.tiv_wlan_host_info_cipher),
					band.findViewById(R.id.setting_divider_line_padding_cipher)});
		} else {
			showViews(new View[]{band.findViewById(R.id.tiv_wlan_host_info_auth),
					band.findViewById(R.id.setting_divider_line_padding_auth)});
			((DoubleTextImageViewItem)band.findViewById(R.id.tiv_wlan_host_info_auth)).setRightText((String) authEntity.getDisplayNameList().get(wlanBs.auth));
			// An auth value of 3 also shows the auth tips text and its divider; any other value
			// hides them.
			if(wlanBs.auth == 3) {
				band.findViewById(R.id.tv_wlan_settings_options_auth_tips).setVisibility(View.VISIBLE);
				band.findViewById(R.id.divider_wlan_settings_options_auth_tips).setVisibility(View.VISIBLE);
			} else {
				band.findViewById(R.id.tv_wlan_settings_options_auth_tips).setVisibility(View.GONE);
				band.findViewById(R.id.divider_wlan_settings_options_auth_tips).setVisibility(View.GONE);
			}
		}
		
		if (wlanBs.wifi_enable == 1) {
			settingLayout.setVisibility(View.VISIBLE);
		} else {
			settingLayout.setVisibility(View.GONE);
		}
		
		
		((TPCommonEditTextCombine)band.findViewById(R.id.et_cloud_wlan_settings_ssid)).setText(wlanBs.ssid);
		((TPCommonEditTextCombine)band.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).setText(wlanBs.encryption == 0 ? "" : wlanBs.key);
		
		setSsidBroadcastState(band,wlanBs.ssidbrd);
	}

    private boolean dirty = false;
    
    /**
     * Fills a host layout. The game band is checked first, then the guest band. When one is
     * enabled on the radio this layout represents, its enable, SSID, key, broadcast and encryption
     * values are shown instead of the host's. Tag 0 pairs with radio 0, tag 2 with radio 1 and tag
     * 3 with radio 2. Tag 1 never pairs, so the 5G layout always shows its host bean.
     */
    private void bindHostInfo(WirelessHostBean wifiBean, LinearLayout layout) {
        int radioIdHost = Integer.parseInt(layout.getTag().toString());
        int index = -1;
        if (bandBeanPrimary != null && bandBeanPrimary.enable == 1
                && ((bandBeanPrimary.radioId == 0 && radioIdHost == 0)
                || (bandBeanPrimary.radioId == 1 && radioIdHost == 2)
                || (bandBeanPrimary.radioId == 2 && radioIdHost == 3)))
        {
            index = 0;
        } else if (bandBeanSecondary != null && bandBeanSecondary.enable == 1
                && ((bandBeanSecondary.radioId == 0 && radioIdHost == 0)
                || (bandBeanSecondary.radioId == 1 && radioIdHost == 2)
                || (bandBeanSecondary.radioId == 2 && radioIdHost == 3)))
        {
            index = 1;
        }
        // An index of -1 uses the host bean, 0 the game band and 1 the guest band.
        boolean isHostWifiEnabled = false;
        switch (index) {
            case -1:
                if (wifiBean.enable == 1) {
                    isHostWifiEnabled = true;
                } else {
                    isHostWifiEnabled = false;
                }
                break;
            case 0:
                if (bandBeanPrimary.wifiEnable == 1) {
                    isHostWifiEnabled = true;
                } else {
                    isHostWifiEnabled = false;
                }
                break;
            case 1:
                if (bandBeanSecondary.wifiEnable == 1) {
                    isHostWifiEnabled = true;
                } else {
                    isHostWifiEnabled = false;
                }
                break;
        }
        String ssid = "";
        switch (index) {
            case -1:
                ssid = wifiBean.ssid;
                break;
            case 0:
                ssid = bandBeanPrimary.ssid;
                break;
            case 1:
                ssid = bandBeanSecondary.ssid;
                break;
        }
        String key = "";
        switch (index) {
            case -1:
                key = wifiBean.key;
                break;
            case 0:
                key = bandBeanPrimary.key;
                break;
            case 1:
                key = bandBeanSecondary.key;
                break;
        }
        int ssidbrd = 0;
        switch (index) {
            case -1:
                ssidbrd = wifiBean.ssidbrd;
                break;
            case 0:
                ssidbrd = bandBeanPrimary.ssidbrd;
                break;
            case 1:
                ssidbrd = bandBeanSecondary.ssidbrd;
                break;
        }
        int encryption = 0;
        switch (index) {
            case -1:
                encryption = wifiBean.encryption;
                break;
            case 0:
                encryption = bandBeanPrimary.encryption;
                break;
            case 1:
                encryption = bandBeanSecondary.encryption;
                break;
        }
        
        SlipButton sbtnHostWifi = (SlipButton) layout.findViewById(R.id.slid_btn_wlan_host_info_wifi);
        sbtnHostWifi.setTurnOn(isHostWifiEnabled);
        LinearLayout layoutHostSettings = (LinearLayout) layout.findViewById(R.id.layout_wlan_host_info_settings);
        // The auth and cipher labels always come from the host bean, even when an overlay band
        // supplies the other fields.
        if (authSupported) {
            showViews(layout.findViewById(R.id.tiv_wlan_host_info_auth),
                    layout.findViewById(R.id.setting_divider_line_padding_auth),
                    layout.findViewById(R.id.tiv_wlan_host_info_cipher),
                    layout.findViewById(R.id.setting_divider_line_padding_cipher));
            DoubleTextImageViewItem tivAuth = (DoubleTextImageViewItem) layout.findViewById(R.id.tiv_wlan_host_info_auth);
            tivAuth.setRightText((String) authEntity.getDisplayNameList().get(wifiBean.auth));
            DoubleTextImageViewItem tivCipher = (DoubleTextImageViewItem) layout.findViewById(R.id.tiv_wlan_host_info_cipher);
            tivCipher.setRightText((String) cipherEntity.getDisplayNameList().get(wifiBean.cipher));
        } else if ((layout == layout2g && authTipsShown)
                || (layout == layout5g && authOptionShown)
                || (layout == layout5g1 && changed5g1)
                || (layout == layout5g4 && changed5g4))
        {
            showViews(layout.findViewById(R.id.tiv_wlan_host_info_auth),
                    layout.findViewById(R.id.setting_divider_line_padding_auth));
            DoubleTextImageViewItem tivAuth = (DoubleTextImageViewItem) layout.findViewById(R.id.tiv_wlan_host_info_auth);
            tivAuth.setRightText((String) authEntity.getDisplayNameList().get(wifiBean.auth));
            if (wifiBean.auth == 3) {
                layout.findViewById(R.id.tv_wlan_settings_options_auth_tips).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.divider_wlan_settings_options_auth_tips).setVisibility(View.VISIBLE);
            } else {
                layout.findViewById(R.id.tv_wlan_settings_options_auth_tips).setVisibility(View.GONE);
                layout.findViewById(R.id.divider_wlan_settings_options_auth_tips).setVisibility(View.GONE);
            }
        } else {
            hideViews(layout.findViewById(R.id.tiv_wlan_host_info_auth),
                    layout.findViewById(R.id.setting_divider_line_padding_auth),
                    layout.findViewById(R.id.tiv_wlan_host_info_cipher),
                    layout.findViewById(R.id.setting_divider_line_padding_cipher));
        }

        
        if (isHostWifiEnabled) {
            layoutHostSettings.setVisibility(View.VISIBLE);
        } else {
            layoutHostSettings.setVisibility(View.GONE);
        }
        TPCommonEditTextCombine etSsid = (TPCommonEditTextCombine) layout.findViewById(R.id.et_cloud_wlan_settings_ssid);
        etSsid.setText(ssid);
        TPCommonEditTextCombine etSsidPwd = (TPCommonEditTextCombine) layout.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd);
        // The password field is left empty when encryption is 0, whatever key is stored.
        etSsidPwd.setText(encryption == 0 ? "" : key);
        setSsidBroadcastState(layout, ssidbrd);
    }
    
    /**
     * Copies the five shared fields of a game or guest band onto a host bean; the band's
     * wifiEnable becomes the host's enable.
     */
    private void copyBandToHost(WirelessHostBean hostBean, WirelessBandBean bandBean) {
        hostBean.enable = bandBean.wifiEnable;
        hostBean.ssid = bandBean.ssid;
        hostBean.key = bandBean.key;
        hostBean.ssidbrd = bandBean.ssidbrd;
        hostBean.encryption = bandBean.encryption;
    }
    
    /**
     * Styles a combined field: a darker title, lighter input text, and a 0.5 dp underline inset 16
     * dp on the left in the divider color.
     */
    private void styleCombine(TPCommonEditTextCombine combine) {
        LinearLayout.LayoutParams vpUline;
        combine.getLeftHintTv().setTextColor(ContextCompat.getColor(context, R.color.black_80));
        combine.getClearEditText().setTextColor(ContextCompat.getColor(context, R.color.black_60));
        vpUline = new LinearLayout.LayoutParams(combine.getUnderLine().getLayoutParams());
        vpUline.height = AppUtil.dpToPx(0.5f);
        vpUline.leftMargin = AppUtil.dpToPx(16.0f);
        vpUline.rightMargin = 0;
        combine.getUnderLine().setLayoutParams(vpUline);
        combine.getUnderLine().setBackgroundColor(ContextCompat.getColor(context, R.color.color_divider));
    }
    
    /**
     * Runs both validators before deciding, so each field gets its router check even when the
     * other fails. Returns false when either returns a negative code, and true when both accept by
     * returning null.
     */
    private boolean validateSsidAndKey(TPCommonEditTextCombine ssid, TPCommonEditTextCombine ssidPassword) {
        ValidationResult ssidVr = ssidValidator.validate(ssid.getClearEditText(), ssid.getText());
        ValidationResult keyVr = inputValidator.validate(ssidPassword.getClearEditText(), ssidPassword.getText());
        if ((ssidVr != null && ssidVr.code < 0)
                || (keyVr != null && keyVr.code < 0)) {
            return false;
        }
        return true;
    }
    
    /**
     * True when any non-null bean uses cipher 2 together with mode 3 or 8. Null entries are
     * skipped, and an empty argument list gives false.
     */
    private boolean hasCipherConflict(WirelessHostBean... hostBeans) {
        for (WirelessHostBean h: hostBeans) {
            if (h != null && h.cipher == 2
                    && (h.mode == 3 || h.mode == 8)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Clones wlan_bs from currentWireless and overlays both steering switches, the SSID and the
     * password. Encryption is 1 only for a non-empty password. The parameter shadows the field of
     * the same name.
     */
    private WirelessBandSteeringBean buildBandSteeringBean(LinearLayout layoutBandSteering) {
        WirelessBandSteeringBean bsBean = currentWireless.wlan_bs.clone();
        
        if (bsBean != null) {
            SlipButton sbBs = (SlipButton) layoutBandSteering.findViewById(R.id.slid_btn_wlan_bs);
            SlipButton sbBsWifi = (SlipButton) layoutBandSteering.findViewById(R.id.slid_btn_wlan_host_info_wifi);
            TPCommonEditTextCombine etcSsid = (TPCommonEditTextCombine) layoutBandSteering.findViewById(R.id.et_cloud_wlan_settings_ssid);
            TPCommonEditTextCombine etcSsidPwd = (TPCommonEditTextCombine) layoutBandSteering.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd);
            
            bsBean.bs_enable = sbBs.getTurnOn() ? 1 : 0;
            bsBean.wifi_enable = sbBsWifi.getTurnOn() ? 1 : 0;
            bsBean.ssid = etcSsid.getText();
            bsBean.key = etcSsidPwd.getText();
            bsBean.encryption = bsBean.key.length() == 0 ? 0 : 1;
        }
        
        return bsBean;
    }
    
    /**
     * The broadcast switch shows a value only in work mode 1 with an extend mode other than 1. It
     * is on for any ssidbrd other than 1.
     */
    private void setSsidBroadcastState(LinearLayout layoutHost, int ssidbrd) {
        RouterDevice dev = MainApplication.deviceManager.getCurrentDevice();
        int mode = dev.getWorkMode();
        if (mode != 1 || dev.getExtendMode() == 1) {
            return;
        }
        SlipButton sbtnHostBrd = (SlipButton) layoutHost.findViewById(R.id.slid_btn_wlan_host_settings_options_ssidbrd);
        sbtnHostBrd.setTurnOn(ssidbrd == 1 ? false : true);
    }
    
    /**
     * Wires a host layout's Wi-Fi switch, options, auth and cipher items, and title. band is
     * supportType and radioIdHost is the layout's position. Both go to
     * AppUtil.isCurrentWifiBandMatch, with steering false, when the user switches Wi-Fi off. The
     * options screen also receives the region and sys-mode data.
     */
    private void bindWifiSwitch(LinearLayout layout, int band, int radioIdHost) {
        final LinearLayout layoutHostSettings = (LinearLayout) layout.findViewById(R.id.layout_wlan_host_info_settings);
        layoutHostSettings.setVisibility(View.GONE);
        SlipButton sbtnHostWifi = (SlipButton) layout.findViewById(R.id.slid_btn_wlan_host_info_wifi);
        final SlipButton wifiSwitch = sbtnHostWifi;
        sbtnHostWifi.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(final boolean on) {
                if (on) {
                    layoutHostSettings.setVisibility(View.VISIBLE);
                } else {
                    boolean bandEnabled = AppUtil.isCurrentWifiBandMatch(band, false, radioIdHost, bandBeanPrimary, bandBeanSecondary);
                    if (bandEnabled) {
                        // this band may not be turned off: tell the user and restore the switch
                        final WarningDialog dialog = new WarningDialog(context);
                        dialog.setTitleText(R.string.wlan_settings_not_turn_off);
                        dialog.setContentGravity(Gravity.CENTER);
                        dialog.setButtonMode(1);
                        dialog.getMiddleButton().setText(R.string.dialog_known);
                        dialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                wifiSwitch.setTurnOn(!on);
                            }
                        });
                        dialog.show();
                    } else {
                        final WarningDialog dialog = new WarningDialog(context);
                        dialog.setTitleText(R.string.wlan_settings_turn_off_notice_1);
                        dialog.setContentText(R.string.wlan_settings_turn_off_notice_2);
                        dialog.getLeftButton().setText(R.string.common_cancel);
                        dialog.getRightButton().setText(R.string.common_ok);
                        dialog.setButtonClickListener(new WarningDialogClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (v.getId() == dialog.getRightButton().getId()) {
                                    wifiSwitch.setTurnOn(false);
                                    layoutHostSettings.setVisibility(View.GONE);
                                } else if (v.getId() == dialog.getLeftButton().getId()) {
                                    wifiSwitch.setTurnOn(true);
                                }
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
            }
        });

        final int parseInt = Integer.parseInt(layout.getTag().toString());
        TextImageViewItem tivHostOptions = (TextImageViewItem) layout.findViewById(R.id.tiv_wlan_host_info_options);
        // Request code 1 routes the answer through the RESULT_OK path of onActivityResult. A tag
        // outside 0 to 3 sends no bean.
        tivHostOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RouterHostSettingsActivity.this, RouterHostSettingsOptionsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("wifitype", parseInt);
                if (parseInt == 0) {
                    bundle.putSerializable("wifi", currentWireless.wlan_host_2g);
                } else if (parseInt == 1) {
                    bundle.putSerializable("wifi", currentWireless.wlan_host_5g);
                } else if (parseInt == 2) {
                    bundle.putSerializable("wifi", currentWireless.wlan_host_5g_1);
                } else if (parseInt == 3) {
                    bundle.putSerializable("wifi", currentWireless.wlan_host_5g_4);
                }
                bundle.putInt("region", pendingIndexE);
                bundle.putSerializable("regionList", regionList);
                bundle.putSerializable("sysMode", pendingIndexG);

                intent.putExtras(bundle);
                RouterHostSettingsActivity.this.startActivityForResult(intent, 1);
            }
        });

        DoubleTextImageViewItem tivAuth = (DoubleTextImageViewItem) layout.findViewById(R.id.tiv_wlan_host_info_auth);
        tivAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RouterHostSettingsActivity.this, RouterHostSettingsAuthActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("wifitype", parseInt);
                if (parseInt == 0) {
                    bundle.putSerializable("wifi", currentWireless.wlan_host_2g);
                } else if (parseInt == 1) {
                    bundle.putSerializable("wifi", currentWireless.wlan_host_5g);
                } else if (parseInt == 2) {
                    bundle.putSerializable("wifi", currentWireless.wlan_host_5g_1);
                } else if (parseInt == 3) {
                    bundle.putSerializable("wifi", currentWireless.wlan_host_5g_4);
                }

                intent.putExtras(bundle);
                RouterHostSettingsActivity.this.startActivityForResult(intent, 1);
            }
        });

        DoubleTextImageViewItem tivCipher = (DoubleTextImageViewItem) layout.findViewById(R.id.tiv_wlan_host_info_cipher);
        tivCipher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RouterHostSettingsActivity.this, RouterHostSettingsCipherActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("wifitype", parseInt);
                if (parseInt == 0) {
                    bundle.putSerializable("wifi", currentWireless.wlan_host_2g);
                } else if (parseInt == 1) {
                    bundle.putSerializable("wifi", currentWireless.wlan_host_5g);
                } else if (parseInt == 2) {
                    bundle.putSerializable("wifi", currentWireless.wlan_host_5g_1);
                } else if (parseInt == 3) {
                    bundle.putSerializable("wifi", currentWireless.wlan_host_5g_4);
                }

                intent.putExtras(bundle);
                RouterHostSettingsActivity.this.startActivityForResult(intent, 1);
            }
        });

        TextView tvName = (TextView) layout.findViewById(R.id.tv_cloud_wlan_host_wifi_name);
        if (parseInt == 0) {
            tvName.setText(R.string.wlan_settings_2g);
        } else if (parseInt == 1) {
            tvName.setText(R.string.wlan_settings_5g);
        } else if (parseInt == 2) {
            tvName.setText(R.string.wlan_settings_5g_1);
        } else if (parseInt == 3) {
            tvName.setText(R.string.wlan_settings_5g_4);
        } else if (parseInt == 4) {
            tvName.setText(R.string.wlan_settings_switch);
        }

        initHostLayout(layout, parseInt);
    }
    
    /**
     * Asks about the cipher conflict. OK continues the save: to showTurnOffNotice when every
     * passed host is off, and to onSaveClicked otherwise. Cancel only dismisses, and the dialog is
     * dismissed before either branch.
     */
    private void showCipherConflictDialog(final WirelessHostBean... hostBeans) {
        final WarningDialog dialog = new WarningDialog(this);
        dialog.setButtonMode(2);
        dialog.setTitleText(R.string.setting_wireless_mode_cipher_conflict);
        dialog.getLeftButton().setText(R.string.common_cancel);
        dialog.getRightButton().setText(R.string.common_ok);
        dialog.setButtonClickListener(new WarningDialogClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (v.getId() == dialog.getRightButton().getId()) {
                    int onOff = 0; // 1 if any host is enabled, else 0
                    for (WirelessHostBean h: hostBeans) {
                        if (h.enable != 0) {
                            onOff = 1;
                        }
                    }
                    if (onOff == 0) {
                        showTurnOffNotice();
                    } else {
                        onSaveClicked();
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * The BAND_* values 1 to 5 are the cases that reconnectBand takes, and they choose which
     * layout's SSID and password feed the reconnect.
     */
    private static final int BAND_2g4 = 1;
    private static final int BAND_5G = 2;
    private static final int BAND_5G_1 = 3;
    private static final int BAND_5G_4 = 4;
    private static final int BAND_BANDSTEER = 5;

    /**
     * Radio ids as stored in the game and guest band beans.
     */
    private static final int BAND_RADIO_2g4 = 0;
    private static final int BAND_RADIO_5G_1 = 1;
    private static final int BAND_RADIO_5G_4 = 2;

    private WarningDialog warningDialog;

    /**
     * Rebuilds a host layout's title from its tag, adding the guest-band or game-band suffix when
     * that band sits on the layout's radio. A matching layout is made visible and rebound through
     * bindHostInfo, so it stays on screen while steering hides the others. Radio 1 matches both
     * tag 1 and tag 2, but it always rebinds layout5g1.
     */
    private void updateHostNameLayout(LinearLayout settingLayout) {
        TextView hostName = (TextView) settingLayout.findViewById(R.id.tv_cloud_wlan_host_wifi_name);
        int index = Integer.parseInt(settingLayout.getTag().toString());
        String text = getBandTitle(index);
        if (guestBandEnabled) {
            if (guestBandRadioId == BAND_RADIO_2g4 && index == 0) {
                text = text + "（访客频段）";
                settingLayout.setVisibility(View.VISIBLE);
                bindHostInfo(currentWireless.wlan_host_2g, layout2g);
            } else if (guestBandRadioId == BAND_RADIO_5G_1 && (index == 1 || index == 2)) {
                text = text + "（访客频段）";
                settingLayout.setVisibility(View.VISIBLE);
                bindHostInfo(currentWireless.wlan_host_5g_1, layout5g1);
            } else if (guestBandRadioId == BAND_RADIO_5G_4 && index == 3) {
                text = text + "（访客频段）";
                settingLayout.setVisibility(View.VISIBLE);
                bindHostInfo(currentWireless.wlan_host_5g_4, layout5g4);
            }
        }
        if (gameBandEnabled) {
            if (gameBandRadioId == BAND_RADIO_2g4 && index == 0) {
                text = text + "（游戏频段）";
                settingLayout.setVisibility(View.VISIBLE);
                bindHostInfo(currentWireless.wlan_host_2g, layout2g);
            } else if (gameBandRadioId == BAND_RADIO_5G_1 && (index == 1 || index == 2)) {
                text = text + "（游戏频段）";
                settingLayout.setVisibility(View.VISIBLE);
                bindHostInfo(currentWireless.wlan_host_5g_1, layout5g1);
            } else if (gameBandRadioId == BAND_RADIO_5G_4 && index == 3) {
                text = text + "（游戏频段）";
                settingLayout.setVisibility(View.VISIBLE);
                bindHostInfo(currentWireless.wlan_host_5g_4, layout5g4);
            }
        }
        hostName.setText(text);
        // Under steering, the auth divider and option padding show only when neither the game nor
        // the guest band is on.
        if (bandSteeringEnabled) {
            if (!guestBandEnabled && !gameBandEnabled) {
                showViews(layoutBandSteering.findViewById(R.id.setting_divider_line_padding_auth), layoutBandSteering.findViewById(R.id.setting_padding_option));
            } else {
                hideViews(layoutBandSteering.findViewById(R.id.setting_divider_line_padding_auth), layoutBandSteering.findViewById(R.id.setting_padding_option));
            }
        }

    }

    /**
     * With feature 42 the router's own wait time is used, and any positive value starts that
     * countdown. Without it, a device reporting dfsEnabled with a DFS choice from
     * isDfsChannelSelected waits 70 seconds. Otherwise message 6 is posted at once; the countdown
     * posts it when it ends.
     */
    private void checkDfsThenReconnectNetwork(int time) {
        if (routerComm.isFeatureSupported(42)) {
            if (time > 0) {
                showDfsDialog(time);
                return;
            }
        } else {
            if (deviceCapability.routerState.dfsEnabled && isDfsChannelSelected()) {
                time = 70;
                showDfsDialog(time);
                return;
            }
        }
        messageHandler.sendEmptyMessage(6);
    }

    /**
     * Maps a layout tag from 0 to 4 to its band title; any other tag gives an empty string.
     */
    private String getBandTitle(int index) {
        int titleId;
        if (index == 0) {
            titleId = R.string.wlan_settings_2g;
        } else if (index == 1) {
            titleId = R.string.wlan_settings_5g;
        } else if (index == 2) {
            titleId = R.string.wlan_settings_5g_1;
        } else if (index == 3) {
            titleId = R.string.wlan_settings_5g_4;
        } else if (index == 4) {
            titleId = R.string.wlan_settings_switch;
        } else {
            return "";
        }
        return getString(titleId);
    }

    /**
     * SSID and password are read from the input fields, so the reconnect uses the newly entered
     * values. An reconnectBand outside 1 to 5 leaves ssid, passwd and netid out of the bundle,
     * but the fragment is still shown.
     */
    private void startReconnect(int offline) {
        Bundle argv = new Bundle();
        switch (reconnectBand) {
            case BAND_2g4:
                argv.putString("ssid", ((TPCommonEditTextCombine) layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText());
                argv.putString("passwd", ((TPCommonEditTextCombine) layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText());
                argv.putInt("wifimanager_netid", netId2g);
                break;
            case BAND_5G:
                argv.putString("ssid", ((TPCommonEditTextCombine) layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText());
                argv.putString("passwd", ((TPCommonEditTextCombine) layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText());
                argv.putInt("wifimanager_netid", netId5g);
                break;
            case BAND_5G_1:
                argv.putString("ssid", ((TPCommonEditTextCombine) layout5g1.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText());
                argv.putString("passwd", ((TPCommonEditTextCombine) layout5g1.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText());
                argv.putInt("wifimanager_netid", netId5g1);
                break;
            case BAND_5G_4:
                argv.putString("ssid", ((TPCommonEditTextCombine) layout5g4.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText());
                argv.putString("passwd", ((TPCommonEditTextCombine) layout5g4.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText());
                argv.putInt("wifimanager_netid", netId5g4);
                break;
            case BAND_BANDSTEER:
                argv.putString("ssid", ((TPCommonEditTextCombine) layoutBandSteering.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText());
                argv.putString("passwd", ((TPCommonEditTextCombine) layoutBandSteering.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText());
                argv.putInt("wifimanager_netid", netIdBs);
                break;
        }
        // reconnect_type is always 2 here, and offline_time comes from message 6.
        argv.putInt("reconnect_type", 2);
        argv.putInt("offline_time", offline);
        argv.putString("bssid", connectedBssid);
        ReconnectFragment.show(this, ReconnectFragment.TAG, argv);
    }

    /**
     * Returns false only when the band's helper reports no change and the edited band keeps the
     * original's enable and, if the band was enabled (enable == 1) there, its SSID and key. The &&
     * binds tighter than ||, so SSID or key edits on a band that was originally disabled do not
     * count.
     * BAND_BANDSTEER and any other type always return true. The original ssid and key must be
     * non-null, since equals is called on them.
     */
    private boolean hasBandChanged(int bandType) {
        switch (bandType) {
            case BAND_2g4:
                if (!isHost2gChanged() && !(backupWirelessConfig.wlan_host_2g.enable != editedWirelessConfig.wlan_host_2g.enable
                        || !backupWirelessConfig.wlan_host_2g.ssid.equals(editedWirelessConfig.wlan_host_2g.ssid) && backupWirelessConfig.wlan_host_2g.enable == 1
                        || !backupWirelessConfig.wlan_host_2g.key.equals(editedWirelessConfig.wlan_host_2g.key) && backupWirelessConfig.wlan_host_2g.enable == 1))
                    return false;
                break;
            case BAND_5G:
                if (!isHost5gChanged2() && !(backupWirelessConfig.wlan_host_5g.enable != editedWirelessConfig.wlan_host_5g.enable
                        || !backupWirelessConfig.wlan_host_5g.ssid.equals(editedWirelessConfig.wlan_host_5g.ssid) && backupWirelessConfig.wlan_host_5g.enable == 1
                        || !backupWirelessConfig.wlan_host_5g.key.equals(editedWirelessConfig.wlan_host_5g.key) && backupWirelessConfig.wlan_host_5g.enable == 1))
                    return false;
                break;
            // 5G-1 uses isHost5gChanged, which compares wlan_host_5g_1.
            case BAND_5G_1:
                if (!isHost5gChanged() && !(backupWirelessConfig.wlan_host_5g_1.enable != editedWirelessConfig.wlan_host_5g_1.enable
                        || !backupWirelessConfig.wlan_host_5g_1.ssid.equals(editedWirelessConfig.wlan_host_5g_1.ssid) && backupWirelessConfig.wlan_host_5g_1.enable == 1
                        || !backupWirelessConfig.wlan_host_5g_1.key.equals(editedWirelessConfig.wlan_host_5g_1.key) && backupWirelessConfig.wlan_host_5g_1.enable == 1))
                    return false;
                break;
            case BAND_5G_4:
                if (!isHost5g4Changed() && !(backupWirelessConfig.wlan_host_5g_4.enable != editedWirelessConfig.wlan_host_5g_4.enable
                        || !backupWirelessConfig.wlan_host_5g_4.ssid.equals(editedWirelessConfig.wlan_host_5g_4.ssid) && backupWirelessConfig.wlan_host_5g_4.enable == 1
                        || !backupWirelessConfig.wlan_host_5g_4.key.equals(editedWirelessConfig.wlan_host_5g_4.key) && backupWirelessConfig.wlan_host_5g_4.enable == 1))
                    return false;
                break;
        }
        return true;
    }

    /**
     * Shows a countdown of time seconds, with the number formatted into the title and shown as the
     * content. When it finishes, message 6 is posted and the dialog closed.
     */
    private void showDfsDialog(int time) {
        final CountdownDialog dialog = new CountdownDialog(this, time);
        dialog.setTitleText(String.format(getResources().getString(R.string.setting_wireless_dfs_dialog_title), time));
        dialog.setContent(time + "s");
        dialog.setListener(new CountdownDialog.CountdownListener() {
            @Override
            public void onCountdownFinished() {
                messageHandler.sendEmptyMessage(6);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A blank enabled SSID always stops at showSsidAllBlankWarning. The character check and the
     * warning path are reached only when bindViews is false.
     */
    private void onSaveClicked() {
        if (bindViews()) {
            showSsidAllBlankWarning();
        } else if (isSsidValid()) {
            showSsidCharWarning();
        } else {
            showWarningOrApply();
        }
    }

    /**
     * Caches the layouts and edit fields that later methods read. The band layouts get their tags
     * later, in onSetupViews.
     */
    @Override
    protected void onContentViewReady(View contentView) {
        loadingView = (LoadingView) findViewById(R.id.lv_cloud_wlan_settings_loading_action);
        LinearLayout allLayout = (LinearLayout) findViewById(R.id.layout_cloud_wlan_settings_all);
        layoutBandSteering = (LinearLayout) findViewById(R.id.layout_cloud_wlan_settings_bs);
        layout2g = (LinearLayout) findViewById(R.id.layout_cloud_wlan_settings_2g4);
        layout5g = (LinearLayout) findViewById(R.id.layout_cloud_wlan_settings_5g);
        layout5g1 = (LinearLayout) findViewById(R.id.layout_cloud_wlan_settings_5g_1);
        layout5g4 = (LinearLayout) findViewById(R.id.layout_cloud_wlan_settings_5g_4);

        ssidBandSteeringEdit = (TPCommonEditTextCombine) layoutBandSteering.findViewById(R.id.et_cloud_wlan_settings_ssid);
        passwordBandSteeringEdit = (TPCommonEditTextCombine) layoutBandSteering.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd);

        ssid2gEdit = (TPCommonEditTextCombine) layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid);
        password2gEdit = (TPCommonEditTextCombine) layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd);

        ssid5gEdit = (TPCommonEditTextCombine) layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid);
        password5gEdit = (TPCommonEditTextCombine) layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd);

        ssid5g1Edit = (TPCommonEditTextCombine) layout5g1.findViewById(R.id.et_cloud_wlan_settings_ssid);
        password5g1Edit = (TPCommonEditTextCombine) layout5g1.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd);

        ssid5g4Edit = (TPCommonEditTextCombine) layout5g4.findViewById(R.id.et_cloud_wlan_settings_ssid);
        password5g4Edit = (TPCommonEditTextCombine) layout5g4.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd);

        regionItem = (DoubleTextImageViewItem) findViewById(R.id.tiv_wlan_host_info_country);
        bandSteeringItem = (DoubleTextImageViewItem) findViewById(R.id.tiv_wlan_host_info_bs_advance);

        loadingLayout = (LinearLayout) findViewById(R.id.layout_cloud_wlan_settings_error);
        titleView = (TextView) loadingLayout.findViewById(R.id.tv_error_try_again);
    }

    /**
     * Sets each given view to GONE; every argument must be non-null.
     */
    public void hideViews(View... views) {
        for (int i = 0; i < views.length; ++i) {
            views[i].setVisibility(View.GONE);
        }
    }

    /**
     * Sets up each password field: the title, the no-password hint, copying disabled, the shared
     * styling, a state callback that shows any validation error in white, and inputValidator as
     * its validator.
     */
    public void setPasswordInputs(TPCommonEditTextCombine... views) {
        for (final TPCommonEditTextCombine cmEt : views) {
            cmEt.setTitleInput(getString(R.string.wifi_pwd), true, 0);
            cmEt.setTextAndHint(null, R.string.setting_wireless_passwd_no_crypt);
            cmEt.getClearEditText().setIsCopyable(false);
            styleCombine(cmEt);
            cmEt.addState(new TPCommonEditTextCombine.StateCallback() {
                @Override
                public void apply(final Validator.ValidationResult error) {
                    if (error != null) {
                        cmEt.showError(error.message, R.color.white);
                    }
                }
            }, 2);
            cmEt.getClearEditText().setValidator(inputValidator);
        }
    }

    /**
     * The VISIBLE counterpart of hideViews.
     */
    public void showViews(View... views) {
        for (int i = 0; i < views.length; ++i) {
            views[i].setVisibility(View.VISIBLE);
        }
    }

    /**
     * The SSID counterpart of setPasswordInputs, using ssidValidator and leaving copying allowed.
     */
    public void setSsidInputs(TPCommonEditTextCombine... views) {
        for (final TPCommonEditTextCombine cmEt : views) {
            cmEt.setTitleInput(getString(R.string.wifi_name), true, 0);
            styleCombine(cmEt);
            cmEt.addState(new TPCommonEditTextCombine.StateCallback() {
                @Override
                public void apply(final Validator.ValidationResult error) {
                    if (error != null) {
                        cmEt.showError(error.message, R.color.white);
                    }
                }
            }, 2);
            cmEt.getClearEditText().setValidator(ssidValidator);
        }
    }

    /**
     * Starts two kinds of background checks after setup. With feature 36 or 33, queryConnectedExt
     * runs, and a non-zero code shows a dialog that reruns the check. Then a querySysMode job is
     * queued for each sys_mode list entry equal to 1 or 2, so two matching entries queue two jobs.
     */
    @Override
    public void onSetupFinished() {
        if (MainApplication.getRouterComm().isFeatureSupported(36) || MainApplication.getRouterComm().isFeatureSupported(33)) {
            final SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(this);
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    int error = RouterSettingsApi.queryConnectedExt();
                    if (error != 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.show();
                            }
                        });
                    }
                }
            };
            dialog.setConfirmAction(myRunnable);
            // 开启线程
            SingleThreadPool.getExecutor().execute(myRunnable);
        }

        // sys_mode 列表的条目数
        int subsysCount = MainApplication.getRouterComm().getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, "sys_mode", 0);
        for (int i = 0; i < subsysCount; i++) {
            if (routerComm.getSlpIntValueAt("function", ConfigKeys.moduleSpecName, "sys_mode", 0, i).getIntValue() == 1
                    || routerComm.getSlpIntValueAt("function", ConfigKeys.moduleSpecName, "sys_mode", 0, i).getIntValue() == 2) {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        final int errorCode = RouterSettingsApi.querySysMode();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (errorCode == 0) {
                                    // pendingIndexG is written only on the UI thread and only on
                                    // success. After a failure it keeps its previous value, which
                                    // is 0 if no load has succeeded.
                                    pendingIndexG = routerComm.getSlpIntValue("system", "sys_mode", "mode").getIntValue();
                                } else {
                                    MainApplication.showCustomDialog(activity, errorCode);
                                    ToastUtil.showToast(CommonUtils.getErrorMessage(errorCode));
                                }
                            }
                        });
                    }
                };
                SingleThreadPool.getExecutor().execute(r);
            }
        }
    }

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_cloud_wlan_host_settings);
    }
    private int supportAuthType;



    /**
     * Resets the per-setup auth flags after the base setup. supportAuthType is -1 until it is
     * assigned.
     */
    @Override
    protected void onSetupData() {
        super.onSetupData();
        supportAuthType = -1;
        authSupported = false;
        authChanged = false;
        authTipsShown = false;
        authOptionShown = false;

        changed5g1 = false;
        changed5g4 = false;
        authEntity = routerComm.getSlpProperty("wireless", "wlan_host_2g", "auth").getSlpPropertyEntity();
        cipherEntity = routerComm.getSlpProperty("wireless", "wlan_host_2g", "cipher").getSlpPropertyEntity();
        // deviceCapability is taken here, before any load reads its routerState.
        deviceCapability = MainApplication.deviceManager.getCurrentDevice();
    }


    private WarningDialog ssidWarningDialog;      // SSID warning dialog
    private WarningDialog wifiSwitchDialog;
    private LinearLayout contentLayout;
    private TextView tipsText;

    /**
     * Set by onActivityResult so that the following onResume skips its reload and keeps the values
     * returned from sub-screens.
     */
    private boolean resultReturned = false;

    /**
     * Copied from the returned "option_changed" extra; only the result-100 path acts on it.
     */
    private boolean optionChanged = false;

    /**
     * Every result, even a cancel, sets resultReturned so that onResume does not reload. Request
     * 102 with RESULT_OK reloads the settings. Other RESULT_OK answers replace the band bean named
     * by "wifitype" in currentWireless and relabel auth and cipher. Result code 100 comes from the
     * steering options screen, is checked separately, and never equals RESULT_OK (-1).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");

        resultReturned = true;

        if (resultCode == Activity.RESULT_OK && requestCode == 102) {
            loadWirelessHostSettings();
        } else if (resultCode == Activity.RESULT_OK) {
            LinearLayout wlanInfoItem = null;
            int auth = -1;
            int cipher = -1;

            // A RESULT_OK answer must carry extras with a "wifitype" from 0 to 4 and a matching
            // "wifi" bean; any other type leaves wlanInfoItem null.
            Bundle bundle = data.getExtras();
            int wifiType = bundle.getInt("wifitype");
            optionChanged = bundle.getBoolean("option_changed");

            if (wifiType == 0) {
                wlanInfoItem = layout2g;
                WirelessHostBean hostWifi2G = (WirelessHostBean) bundle.getSerializable("wifi");
                currentWireless.wlan_host_2g = hostWifi2G;
                auth = hostWifi2G.auth;
                cipher = hostWifi2G.cipher;
            } else if (wifiType == 1) {
                wlanInfoItem = layout5g;
                WirelessHostBean hostWifi5g = (WirelessHostBean) bundle.getSerializable("wifi");
                currentWireless.wlan_host_5g = hostWifi5g;
                auth = hostWifi5g.auth;
                cipher = hostWifi5g.cipher;
            } else if (wifiType == 2) {
                wlanInfoItem = layout5g1;
                WirelessHostBean hostWifi5g1 = (WirelessHostBean) bundle.getSerializable("wifi");
                currentWireless.wlan_host_5g_1 = hostWifi5g1;
                auth = hostWifi5g1.auth;
                cipher = hostWifi5g1.cipher;
            } else if (wifiType == 3) {
                wlanInfoItem = layout5g4;
                WirelessHostBean hostWifi5g4 = (WirelessHostBean) bundle.getSerializable("wifi");
                currentWireless.wlan_host_5g_4 = hostWifi5g4;
                auth = hostWifi5g4.auth;
                cipher = hostWifi5g4.cipher;
            } else if (wifiType == 4) {
                wlanInfoItem = layoutBandSteering;
                WirelessBandSteeringBean wifiBS = (WirelessBandSteeringBean) bundle.getSerializable("wifi");
                currentWireless.wlan_bs = wifiBS;
                auth = wifiBS.auth;
                cipher = wifiBS.cipher;
            }

            // With authSupported, both labels are refreshed from the returned auth and cipher
            // values.
            if (authSupported) {
                DoubleTextImageViewItem authImageViewItem = wlanInfoItem.findViewById(R.id.tiv_wlan_host_info_auth);
                DoubleTextImageViewItem cipherImageViewItem = wlanInfoItem.findViewById(R.id.tiv_wlan_host_info_cipher);
                authImageViewItem.setRightText((String) authEntity.getDisplayNameList().get(auth));
                cipherImageViewItem.setRightText((String) cipherEntity.getDisplayNameList().get(cipher));
            } else {
                // Without full auth support, the auth label and tips follow the same per-band
                // feature flags as bindHostInfo and bindBandSteering.
                if (wifiType == 4 && (authTipsShown || authOptionShown) ||
                        wifiType == 0 && authTipsShown ||
                        wifiType == 1 && authOptionShown ||
                        wifiType == 2 && changed5g1 ||
                        wifiType == 3 && changed5g4) {
                    DoubleTextImageViewItem authImageViewItem = wlanInfoItem.findViewById(R.id.tiv_wlan_host_info_auth);
                    authImageViewItem.setRightText((String) authEntity.getDisplayNameList().get(auth));
                    int visibility = auth == 3 ? View.VISIBLE : View.GONE;
                    wlanInfoItem.findViewById(R.id.tv_wlan_settings_options_auth_tips).setVisibility(visibility);
                    wlanInfoItem.findViewById(R.id.divider_wlan_settings_options_auth_tips).setVisibility(visibility);
                }
            }
        }

        if (resultCode == 100) {
            Bundle bundle = data.getExtras();
            optionChanged = bundle.getBoolean("option_changed");
            if (optionChanged) {
                // "two_band" selects the single-5G set (2.4G, 5G and steering) instead of the set
                // with 5G-1 and 5G-4.
                if (bundle.getBoolean("two_band")) {
                    currentWireless.wlan_bs = (WirelessBandSteeringBean) bundle.getSerializable("wifi_bs");
                    currentWireless.wlan_host_2g = (WirelessHostBean) bundle.getSerializable("wifi_2g");
                    currentWireless.wlan_host_5g = (WirelessHostBean) bundle.getSerializable("wifi_5g");
                } else {
                    currentWireless.wlan_bs = (WirelessBandSteeringBean) bundle.getSerializable("wifi_bs");
                    currentWireless.wlan_host_2g = (WirelessHostBean) bundle.getSerializable("wifi_2g");
                    currentWireless.wlan_host_5g_1 = (WirelessHostBean) bundle.getSerializable("wifi_5g1");
                    currentWireless.wlan_host_5g_4 = (WirelessHostBean) bundle.getSerializable("wifi_5g4");
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while the loading view is spinning.
        if (loadingView == null || !loadingView.isLoading()) {
            finish();
        }
    }

    /**
     * Reloads from the cached spec on every resume, unless a sub-screen has just returned. The
     * supportType choice repeats loadModuleSpec's. Without a cached spec, message 1 shows the spec
     * error, and the retry tap then loads the spec.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Log.i(TAG, "onResume");

        if (resultReturned) {
            resultReturned = false;
            return;
        }

        loadingView.startLoading(this);

        moduleSpec = MainApplication.getModuleSpec();
        if (moduleSpec != null) {
            has2gBand = routerComm.isFeatureSupported(8);
            has5gBand = routerComm.isFeatureSupported(19);
            has5g1Band = routerComm.isFeatureSupported(20);
            hasBandSteering = routerComm.isFeatureSupported(21);

            if (hasBandSteering) {
                if (has5g1Band) {
                    supportType = 4;
                } else if (!has5gBand) {
                    ToastUtil.showToast("Support Type Error");
                } else {
                    supportType = 2;
                }
            } else if (!has5g1Band) {
                supportType = has5gBand ? 1 : 0;
            } else {
                supportType = 3;
            }
            messageHandler.sendEmptyMessage(0);
        } else {
            Message message = new Message();
            message.what = 1;
            message.obj = CommonUtils.getStringSafe(R.string.wlan_settings_get_spec_error);
            messageHandler.sendMessage(message);
        }
    }

    @Override
    protected void onSetupEvents() {
        // All click listeners are bound inside the location-permission callback, so they stay
        // unbound until it runs.
        runWithLocationPermission(new Clearable() {
            @Override
            public void clear() {
                bindClickListeners();
            }
        });
    }

    @Override
    protected void onSetupViews() {
        setTitle(R.string.wlan_settings_name);

        showBackButton();

        getRightButton().setText(R.string.title_bar_save);
        setViewsClickable(getRightButton());

        // The tags 0 to 4 are parsed by the bind, build and title methods to know which band a
        // layout holds.
        layout2g.setTag(0);
        layout5g.setTag(1);
        layout5g1.setTag(2);
        layout5g4.setTag(3);
        layoutBandSteering.setTag(4);
        setViewsClickable(layout2g, layout5g, layout5g1, layout5g4, layoutBandSteering);

        // The region item shows only with feature 65, the same feature that makes loadBandSettings
        // read region data.
        if (MainApplication.getRouterComm().isFeatureSupported(65))
            regionItem.setVisibility(View.VISIBLE);
        else
            regionItem.setVisibility(View.GONE);

        // SSID fields get the SSID title and ssidValidator. Password fields get the password title
        // and inputValidator.
        setSsidInputs(ssid2gEdit, ssid5gEdit, ssid5g1Edit, ssid5g4Edit, ssidBandSteeringEdit);
        setPasswordInputs(password2gEdit, password5gEdit, password5g1Edit, password5g4Edit, passwordBandSteeringEdit);
    }

    /**
     * Shows a notice when no setting has changed.
     *
     * @return false if the settings are all the same with the pre settings and no need to send to the server, true if some settings have changed.
     */
    public boolean initLayout() {
        // Each call reruns hasUnsavedChanges, which also resets and refreshes the band*AutoFlag
        // fields.
        if (!hasUnsavedChanges()) {
            final WarningDialog dialog = new WarningDialog(this);
            dialog.setTitleText(R.string.wlan_settings_not_change);
            dialog.setButtonMode(1);
            dialog.setContentGravity(1);
            dialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            return false;
        }
        return true;
    }

    // Whether an enabled SSID holds characters the router does not accept.
    public boolean bindViews() {
        // Within each case, the || stops at the first band whose SSID gets -6 from
        // setSlpStringValue while its switch is on. A band that is switched off never makes the
        // result true.
        switch (supportType) {
            case 0:
                return routerComm.setSlpStringValue("wireless", "wlan_host_2g", "ssid", ssid2gEdit.getText().toString()) == -6 && ((SlipButton) layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn();
            case 1:
                return (routerComm.setSlpStringValue("wireless", "wlan_host_2g", "ssid", ssid2gEdit.getText().toString()) == -6 && ((SlipButton) layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) ||
                        (routerComm.setSlpStringValue("wireless", "wlan_host_5g", "ssid", ssid5gEdit.getText().toString()) == -6 && ((SlipButton) layout5g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn());
            case 2:
                // With band steering on, only the shared SSID is checked, against the wlan_bs
                // ssid rule.
                if (bandSteeringEnabled) {
                    return routerComm.setSlpStringValue("wireless", "wlan_bs", "ssid", ssidBandSteeringEdit.getText().toString()) == -6 && ((SlipButton) layoutBandSteering.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn();
                } else {
                    return (routerComm.setSlpStringValue("wireless", "wlan_host_2g", "ssid", ssid2gEdit.getText().toString()) == -6 && ((SlipButton) layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) ||
                            (routerComm.setSlpStringValue("wireless", "wlan_host_5g", "ssid", ssid5gEdit.getText().toString()) == -6 && ((SlipButton) layout5g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn());
                }
            case 3:
                return (routerComm.setSlpStringValue("wireless", "wlan_host_2g", "ssid", ssid2gEdit.getText().toString()) == -6 && ((SlipButton) layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) ||
                        (routerComm.setSlpStringValue("wireless", "wlan_host_5g_1", "ssid", ssid5g1Edit.getText().toString()) == -6 && ((SlipButton) layout5g1.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) ||
                        (routerComm.setSlpStringValue("wireless", "wlan_host_5g_4", "ssid", ssid5g4Edit.getText().toString()) == -6 && ((SlipButton) layout5g4.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn());
            case 4:
                if (bandSteeringEnabled) {
                    return routerComm.setSlpStringValue("wireless", "wlan_bs", "ssid", ssidBandSteeringEdit.getText().toString()) == -6 && ((SlipButton) layoutBandSteering.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn();
                } else {
                    return (routerComm.setSlpStringValue("wireless", "wlan_host_2g", "ssid", ssid2gEdit.getText().toString()) == -6 && ((SlipButton) layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) ||
                            (routerComm.setSlpStringValue("wireless", "wlan_host_5g_1", "ssid", ssid5g1Edit.getText().toString()) == -6 && ((SlipButton) layout5g1.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) ||
                            (routerComm.setSlpStringValue("wireless", "wlan_host_5g_4", "ssid", ssid5g4Edit.getText().toString()) == -6 && ((SlipButton) layout5g4.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn());
                }
        }

        // A supportType outside 0 to 4 gives false.
        return false;
    }

    /**
     * Shows a dialog with only an OK button; the save stops here.
     */
    public void showSsidAllBlankWarning() {
        ssidWarningDialog = new WarningDialog(this);
        ssidWarningDialog.setButtonMode(1);
        ssidWarningDialog.setContentGravity(17);
        ssidWarningDialog.setTitleText(R.string.setting_wireless_ssid_all_blank_warning);
        ssidWarningDialog.getMiddleButton().setText(R.string.common_ok);
        ssidWarningDialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ssidWarningDialog.dismiss();
            }
        });
        ssidWarningDialog.show();
    }

    /**
     * Continue moves on to the empty-password check and the save, while Cancel stops the save.
     */
    public void showSsidCharWarning() {
        ssidWarningDialog = new WarningDialog(this);
        ssidWarningDialog.setTitleText(R.string.setting_wireless_ssid_char_warning);
        ssidWarningDialog.getLeftButton().setText(R.string.setting_wireless_ssid_char_warning_cancel);
        ssidWarningDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ssidWarningDialog.dismiss();
            }
        });
        ssidWarningDialog.getRightButton().setText(R.string.setting_wireless_ssid_char_warning_continue);
        ssidWarningDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ssidWarningDialog.dismiss();
                showWarningOrApply();
            }
        });
        ssidWarningDialog.show();
    }

    /**
     * Its OK button closes this screen.
     */
    public void showWifiSwitchWarning() {
        wifiSwitchDialog = new WarningDialog(this);
        wifiSwitchDialog.setButtonMode(1);
        wifiSwitchDialog.setContentGravity(17);
        wifiSwitchDialog.setTitleText(R.string.setting_wireless_wifi_switch_warning);
        wifiSwitchDialog.getMiddleButton().setText(R.string.common_ok);
        wifiSwitchDialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiSwitchDialog.dismiss();
                finish();
            }
        });
        wifiSwitchDialog.show();
    }

    /**
     * OK saves at once, and Cancel only dismisses.
     */
    public void showTurnOffNotice() {
        final WarningDialog dialog = new WarningDialog(context);
        dialog.setTitleText(R.string.wlan_settings_turn_off_notice_1);
        dialog.setContentText(R.string.wlan_settings_turn_off_notice_2);
        dialog.getLeftButton().setText(R.string.common_cancel);
        dialog.getRightButton().setText(R.string.common_ok);
        dialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == dialog.getRightButton().getId()) {
                    saveWirelessSettings();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Marks each given view clickable.
     */
    public void setViewsClickable(View... views) {
        for (int i = 0; i < views.length; ++i) {
            views[i].setClickable(true);
        }
    }

}
