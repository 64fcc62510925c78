package com.jaltatia.cloudrouter.activity.advancesetting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.bean.RegionBean;
import com.jaltatia.cloudrouter.bean.WirelessBandBean;
import com.jaltatia.cloudrouter.bean.WirelessBean;
import com.jaltatia.cloudrouter.bean.WirelessHostBean;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.entity.ModuleSpecEntity;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.InputValidator;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.TPCommonEditText;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;
import com.jaltatia.slpservicejni.RouterEntity.StringValueWrapperEntity;
import core.common.config.keys.ConfigKeys;
import java.util.ArrayList;

/**
 * Edits the host Wi-Fi settings. It first reads the capability spec to fix supportType, then loads
 * the wireless config matching that type. A cloned backup of the config is kept so edits can be
 * compared against what was loaded.
 */
public class RouterHostSettingsActivity extends TitleBarActivity {
    private TPCommonEditTextCombine ssid2gCombine;
    private TPCommonEditTextCombine key2gCombine;
    private TPCommonEditTextCombine ssid5gCombine;
    private TPCommonEditTextCombine key5gCombine;
    private TPCommonEditTextCombine ssid5g1Combine;
    private TPCommonEditTextCombine key5g1Combine;
    private TPCommonEditTextCombine ssid5g4Combine;
    private TPCommonEditTextCombine key5g4Combine;
    private DoubleTextImageViewItem bandSteeringItem;
    private LoadingView loadingView;
    
    private boolean authChanged;
    private RouterDevice deviceCapability;
    private ModuleSpecEntity moduleSpec;
    private WirelessBean currentWireless;
    private WirelessBean backupWirelessConfig;
    private WirelessBandBean bandBeanPrimary, bandBeanSecondary;
    private int supportType;
    private boolean has5gBand = false;
    private boolean has5g1Band = false;
    private boolean hasBandSteering = false;
    private boolean dataLoaded = false;
    private boolean band5g1AutoFlag;
    private int pendingIndexG;
    private int pendingIndexE;
    private ArrayList<RegionBean> regionList = new ArrayList<>();
    private boolean guestBandEnabled, gameBandEnabled;
    private int guestBandRadioId, gameBandRadioId;
    private String primaryName, fallbackName;

    /**
     * Every value is checked against the router's rule for the wlan_bs key, whichever field this
     * validator is attached to. A negative code rejects the value using the router's last error
     * message. Returning null accepts it.
     */
    protected InputValidator inputValidator = new InputValidator() {
        @Override
        public ValidationResult validate(TPCommonEditText view, String value) {
            int errCode = MainApplication.getRouterComm().checkValue("wireless", "wlan_bs", "key", value);
            if (errCode < 0) {
                return new ValidationResult(errCode, MainApplication.getRouterComm().getLastErrorMessage());
            }
            return null;
        }
    };

    /**
     * Runs on the executor thread inside each wireless-load runnable, after the wlan fetch and
     * before the result is posted to the UI thread, so these field writes happen off the UI
     * thread. Only the region label is posted back, because it touches a view. If neither module
     * is supported, or the combined load returns non-zero, nothing changes: the band beans stay
     * null on a first load and regionList keeps its previous contents.
     */
    private void loadBandSettings() {

        boolean enabled2 = MainApplication.getRouterComm().isModuleSupported(64);
        boolean enabled3 = MainApplication.getRouterComm().isModuleSupported(65);
        if (enabled2 || enabled3) {
            if (RouterSettingsApi.loadBandAndRegionSettings(enabled2, enabled3) == 0) {
                if (enabled2) {
                    bandBeanPrimary = new WirelessBandBean();
                    bandBeanSecondary = new WirelessBandBean();
                    // The game band fills bandBeanPrimary and the guest band fills
                    // bandBeanSecondary. openBandSteeringOptions sends them as "gameBand" and
                    // "guestBand", so swapping them mislabels both extras.
                    bandBeanPrimary.enable = routerComm.readIntEntity("wireless", "wlan_band_game", "band_game_enable").getIntValue();
                    bandBeanPrimary.wifiEnable = routerComm.readIntEntity("wireless", "wlan_band_game", "wifi_enable").getIntValue();
                    bandBeanPrimary.radioId = routerComm.readIntEntity("wireless", "wlan_band_game", "radio_id").getIntValue();
                    bandBeanPrimary.ssidbrd = routerComm.readIntEntity("wireless", "wlan_band_game", "ssidbrd").getIntValue();
                    bandBeanPrimary.ssid = routerComm.readStringEntity("wireless", "wlan_band_game", "ssid").getStringValue();
                    bandBeanPrimary.key = routerComm.readStringEntity("wireless", "wlan_band_game", "key").getStringValue();
                    bandBeanPrimary.encryption = routerComm.readIntEntity("wireless", "wlan_band_game", "encryption").getIntValue();
                    bandBeanPrimary.auth = routerComm.readIntEntity("wireless", "wlan_band_game", "auth").getIntValue();
                    bandBeanPrimary.cipher = routerComm.readIntEntity("wireless", "wlan_band_game", "cipher").getIntValue();
                    bandBeanSecondary.enable = routerComm.readIntEntity("wireless", "wlan_band_guest", "band_guest_enable").getIntValue();
                    bandBeanSecondary.wifiEnable = routerComm.readIntEntity("wireless", "wlan_band_guest", "wifi_enable").getIntValue();
                    bandBeanSecondary.radioId = routerComm.readIntEntity("wireless", "wlan_band_guest", "radio_id").getIntValue();
                    bandBeanSecondary.ssidbrd = routerComm.readIntEntity("wireless", "wlan_band_guest", "ssidbrd").getIntValue();
                    bandBeanSecondary.ssid = routerComm.readStringEntity("wireless", "wlan_band_guest", "ssid").getStringValue();
                    bandBeanSecondary.key = routerComm.readStringEntity("wireless", "wlan_band_guest", "key").getStringValue();
                    bandBeanSecondary.encryption = routerComm.readIntEntity("wireless", "wlan_band_guest", "encryption").getIntValue();
                    bandBeanSecondary.auth = routerComm.readIntEntity("wireless", "wlan_band_guest", "auth").getIntValue();
                    bandBeanSecondary.cipher = routerComm.readIntEntity("wireless", "wlan_band_guest", "cipher").getIntValue();
                    // A band counts as enabled only when its flag is exactly 1; any other value
                    // reads as off.
                    guestBandEnabled = bandBeanSecondary.enable == 1;
                    guestBandRadioId = bandBeanSecondary.radioId;
                    gameBandEnabled = bandBeanPrimary.enable == 1;
                    gameBandRadioId = bandBeanPrimary.radioId;
                }
                if (enabled3) {
                    // The router's region value is used directly as a position in regionList. It
                    // is also sent unchanged as the "region" extra to the options screen.
                    pendingIndexE = MainApplication.getRouterComm().readIntEntity("wireless", "wlan_region", "region").getIntValue();
                    regionList = RouterSettingsApi.getRegionList();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // This runs later on the UI thread and reads pendingIndexE and
                            // regionList as they are at that moment.
                            RegionBean bean = regionList.get(pendingIndexE);
                            // A region whose code is 0 gets the default-region suffix appended to
                            // its name.
                            bandSteeringItem.setRightText(bean.getName() + (bean.getCode() == 0 ? getString(R.string.wlan_settings_region_default) : ""));
                        }
                    });
                }
            }
        }
    }

    /**
     * The same runnable is both the work started now and the retry dialog's confirm action, so
     * confirming repeats the whole spec fetch. A result of 0 sets supportType and posts message 0.
     * A result of -1 hides the loading view and offers the retry dialog. Any other code shows the
     * error dialog and posts message 1 carrying the error text.
     */
    private void loadModuleSpec() {
        loadingView.show(this);
        final SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(activity);
        Runnable runnable = new Runnable() {
            public void run() {
                final int code = RouterSettingsApi.fetchFunctionSpec();
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (code == 0) {
                            if (deviceCapability != null) {
                                deviceCapability.routerState.update(deviceCapability.isWdr5620());
                            }
                            moduleSpec = new ModuleSpecEntity();
                            moduleSpec.app_version = routerComm.readStringEntity("function", ConfigKeys.MODULE_SPEC, "app_version").getStringValue();
                            has5gBand = routerComm.isModuleSupported(19);
                            has5g1Band = routerComm.isModuleSupported(20);
                            hasBandSteering = routerComm.isModuleSupported(21);
                            // 0: 2.4G only, 1: 2.4G+5G, 2: 2.4G+5G with band steering,
                            // 3: 2.4G+5G-1+5G-4, 4: 2.4G+5G-1+5G-4 with band steering
                            if (hasBandSteering) {
                                // The 5G-1 flag is tested before the plain 5G flag, so a device
                                // reporting both is given the tri-band type.
                                if (has5g1Band) {
                                    supportType = 4;
                                } else if (has5gBand) {
                                    supportType = 2;
                                } else {
                                    // In this branch supportType is not assigned, so it keeps its
                                    // previous value (0 on a first load, the int default), and
                                    // message 0 is still posted below.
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
                            // supportType is assigned before message 0 is posted, so whatever
                            // handles that message sees the new value.
                            messageHandler.sendEmptyMessage(0);
                        } else if (code == -1) {
                            loadingView.hide(RouterHostSettingsActivity.this);
                            dialog.show();
                        } else {
                            AppUtil.showErrorDialog(activity, code);
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = CommonUtils.getErrorMessage(code);
                            messageHandler.sendMessage(msg);
                        }
                    }
                });
            }
        };
        dialog.setConfirmAction(runnable);
        SingleThreadPool.getExecutor().execute(runnable);
    }

    /**
     * WDS SSIDs are fetched only when work mode is 1 and extend mode is not 1. Otherwise
     * applyPendingChanges runs at once on the calling thread. Message 4 is posted after the reads
     * and message 5 if the fetch fails.
     */
    private void loadWdsSsids() {
        RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
        if (device.getWorkMode() == 1 && device.getExtendMode() != 1) {
            Runnable loadRunnable = new Runnable() {
                @Override
                public void run() {
                    final int wlan_wds_2g5g = RouterSettingsApi.fetchWdsSettings();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (wlan_wds_2g5g == 0) {
                                StringValueWrapperEntity result = routerComm.readStringEntity("wireless", "wlan_wds_2g", "ssid");
                                // A name is kept only when its read reports a non-negative error
                                // code. A failed read leaves the previous value, which is null on
                                // a first load.
                                if (result.getErrorCode() >= 0) {
                                    primaryName = result.getStringValue();
                                }
                                result = routerComm.readStringEntity("wireless", "wlan_wds_5g", "ssid");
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
     * Each supportType pairs one fetch call with the matching read call, and backs up exactly the
     * host beans that type carries. An unknown type builds no dialog or runnable and returns
     * early, leaving the loading view shown.
     */
    private void loadWirelessHostSettings() {
        loadingView.show(this);
        Runnable runnable = null;
        SingleInstanceDialog dialog = null;
        switch(supportType) {
            case 0:
                dialog = ViewUtils.createTwoButtonDialog(activity);
                runnable = new Runnable() {
                    public void run() {
                        // The fetch and loadBandSettings run on the executor thread.
                        // currentWireless and the backup are built only on the UI thread, after
                        // both have finished.
                        final int wlansettingall = RouterSettingsApi.fetchWlanSettings2gOnly(RouterHostSettingsActivity.this.authChanged);
                        RouterHostSettingsActivity.this.loadBandSettings();
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (wlansettingall == 0) {
                                    currentWireless = RouterSettingsApi.getWlanConfig2gOnly();
                                    backupWirelessConfig = new WirelessBean();
                                    // Only non-null hosts are cloned, so a missing host leaves the
                                    // matching backup field null. The clone keeps later edits to
                                    // currentWireless out of the backup, which the change checks
                                    // rely on.
                                    if (currentWireless.wlan_host_2g != null) backupWirelessConfig.wlan_host_2g = currentWireless.wlan_host_2g.clone();
                                    messageHandler.sendEmptyMessage(2);
                                } else {
                                    AppUtil.showErrorDialog(activity, wlansettingall);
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
                        final int wlansettingall = RouterSettingsApi.fetchWlanSettings2g5g(RouterHostSettingsActivity.this.authChanged);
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
                                    AppUtil.showErrorDialog(activity, wlansettingall);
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
                        final int wlansettingall = RouterSettingsApi.fetchWlanSettings2g5gBs(RouterHostSettingsActivity.this.authChanged);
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
                                    AppUtil.showErrorDialog(activity, wlansettingall);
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
                        final int wlansettingall = RouterSettingsApi.fetchWlanSettings5g1And5g4(RouterHostSettingsActivity.this.authChanged);
                        RouterHostSettingsActivity.this.loadBandSettings();
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (wlansettingall == 0) {
                                    currentWireless = RouterSettingsApi.getWlanConfig5g1And5g4();
                                    backupWirelessConfig = new WirelessBean();
                                    if (currentWireless.wlan_host_2g != null) backupWirelessConfig.wlan_host_2g = currentWireless.wlan_host_2g.clone();
                                    if (currentWireless.wlan_host_5g_1 != null) backupWirelessConfig.wlan_host_5g_1 = currentWireless.wlan_host_5g_1.clone();
                                    if (currentWireless.wlan_host_5g_4 != null) backupWirelessConfig.wlan_host_5g_4 = currentWireless.wlan_host_5g_4.clone();
                                    messageHandler.sendEmptyMessage(2);
                                } else {
                                    AppUtil.showErrorDialog(activity, wlansettingall);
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
                        final int wlansettingall = RouterSettingsApi.fetchWlanSettingsWithBs(RouterHostSettingsActivity.this.authChanged);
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
                                    AppUtil.showErrorDialog(activity, wlansettingall);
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

        // Reached only through the default branch, where both are still null.
        if (dialog == null || runnable == null) {
            return;
        }

        // The runnable doubles as the dialog's retry action and is also executed once now.
        dialog.setConfirmAction(runnable);
        SingleThreadPool.getExecutor().execute(runnable);
    }

    /**
     * Only types 2 and 4 add the wireless beans. Every other type sends just the band, region and
     * mode extras. bs_type is 0 for the single-5G layout and 1 for the 5G-1/5G-4 layout. The
     * result comes back under request code 1.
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
        // putSerializable boxes this int as an Integer.
        bundle.putSerializable("sysMode", this.pendingIndexG);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    /**
     * Compares only the listed radio and security fields; SSID and key are not part of this check.
     * Both currentWireless and backupWirelessConfig must hold a non-null wlan_host_2g, or this
     * throws NullPointerException.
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
     * Compares the wlan_host_5g_1 beans only, over the same fields as the 2.4G check. Both beans
     * must be non-null.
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
}
