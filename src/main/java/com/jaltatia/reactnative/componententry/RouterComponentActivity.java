/*
 * Hosts a React Native screen for the selected router, loading index.bundle from the app assets
 * and giving the JavaScript side a Bundle of launch parameters. onCreate first caches the router
 * communication object. getLaunchParams, which the base activity can call, then builds the
 * parameters from the current device, its routerState capability flags and values queried through
 * the router communication layer. Static helpers let other code build the same parameters, compute
 * a router support type code and emit integer events through the shared React context. A
 * permission callback set from outside is cleared on the next resume.
 */
package com.jaltatia.reactnative.componententry;

import android.os.Bundle;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.ReactActivity;
import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.device.RouterCapabilities;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.InstallationId;
import com.jaltatia.cloudrouter.util.Clearable;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.reactnative.rctmodule.TPRctControlModule;
import com.jaltatia.slpservicejni.RouterApi.RouterComm;
import com.jaltatia.slpservicejni.RouterEntity.IntValueWrapperEntity;
import lib.core.react.bundle.ReactBundleConfig;
import lib.core.router.config.ConfigKeys;

import java.util.ArrayList;

public class RouterComponentActivity extends ReactActivity implements ReactEventListener {

    private static final String logTag = RouterComponentActivity.class.getSimpleName();

    /**
     * Set by setPermissionCallback and consumed in onResume, which clears it and drops the
     * reference.
     */
    private Clearable permissionCallback;
    /**
     * Assigned in initRouterComm before super.onCreate; buildLaunchParams reads the router IP and
     * several function values through it.
     */
    protected com.jaltatia.slpservicejni.RouterApi.RouterComm routerComm;

    /**
     * Starts as an empty Bundle and is replaced whenever getLaunchParams finds a current device,
     * so a call with no device returns the last parameters built, or the empty Bundle.
     */
    protected Bundle launchParams = new Bundle();

    /**
     * Builds a flat parameter Bundle plus a nested capabilities Bundle. Both arguments are
     * dereferenced without checks, so a null device or routerComm throws. Some values come through
     * the routerComm argument and others through MainApplication.getRouterComm(), and remote
     * device details are only added for a cloud login.
     */
    public static Bundle buildLaunchParams(RouterDevice currRouterDevice, RouterComm routerComm) {
        ArrayList<RouterDevice> lstCloudDevices = MainApplication.deviceManager.getRemoteDevices();
        RouterCapabilities rcs = currRouterDevice.routerState;
        Bundle params = new Bundle();
        params.putString("routerIP", routerComm.getSlpRouterIP());
        // A connType of 1 selects the cloud branch below; any other value takes the local branch.
        boolean isCloudLogin = currRouterDevice.connType == 1;
        params.putBoolean("isCloudLogin", isCloudLogin);
        // Fixed values on this platform: zero safe-area margins and isiOS11Available false.
        params.putInt("safeAreaViewMarginTop", 0);
        params.putInt("safeAreaViewMarginBottom", 0);
        params.putBoolean("isiOS11Available", false);
        if (isCloudLogin) {
            // Cloud logins pass the stored cloud access token; the local branch uses the router
            // communication token instead.
            params.putString("token", PreferenceHelper.getCloudAccessToken());
            params.putString("deviceID", currRouterDevice.deviceId);
            params.putString("routerName", currRouterDevice.getAlias());
            // A null list and an empty list both yield accountBindedRouterNum 0 and no per-router
            // keys.
            if (lstCloudDevices != null && lstCloudDevices.size() > 0) {
                int accountBindedRouterNum = lstCloudDevices.size();
                params.putInt("accountBindedRouterNum", accountBindedRouterNum);

                // Keys are numbered from 1: with two remote devices this writes cloudRouterId1,
                // cloudRouterName1 and cloudRouterIsOnline1, then the same keys ending in 2. Any
                // nonzero online value counts as online.
                for (int i = 0; i < accountBindedRouterNum; ++i) {
                    params.putString("cloudRouterId" + (i + 1), lstCloudDevices.get(i).deviceId);
                    params.putString("cloudRouterName" + (i + 1), lstCloudDevices.get(i).getAlias());
                    params.putBoolean("cloudRouterIsOnline" + (i + 1), lstCloudDevices.get(i).online != 0);
                }
            } else {
                params.putInt("accountBindedRouterNum", 0);
            }
        } else {
            params.putString("token", MainApplication.getRouterComm().getToken());
            params.putString("deviceID", null);// deviceId仅在云登录下传递
            params.putString("routerName", currRouterDevice.getAlias());
            params.putInt("accountBindedRouterNum", 0);
        }

        params.putString("mac", currRouterDevice.mac);
        // Runs the channel and band-steering queries in getRouterSupportType again each time
        // parameters are built.
        params.putInt("routerSupportType", getRouterSupportType());
        params.putInt("workMode", currRouterDevice.getWorkMode());
        params.putInt("extendMode", currRouterDevice.getExtendMode());
        // Capability flags are copied from the device's routerState into this nested Bundle, which
        // is stored under the key capabilities.
        Bundle capabilities = new Bundle();
        capabilities.putBoolean("ifSupportEptMgt", rcs.supportEptMgt);
        capabilities.putBoolean("ifSupportEptBlock", rcs.supportEptBlock);
        capabilities.putBoolean("ifSupportEptSpeed", rcs.supportEptSpeed);
        capabilities.putBoolean("ifSupportEptPlan", rcs.supportEptPlan);
        capabilities.putBoolean("ifSupportEptDomain", rcs.supportEptDomain);
        capabilities.putBoolean("isHyfi", rcs.isHyfi);
        capabilities.putBoolean("ifSupportGuest5G", rcs.supportGuest5G);
        capabilities.putBoolean("isWifiSon", rcs.isWifiSon);
        capabilities.putBoolean("ifSupportHnat", rcs.supportHnat);
        capabilities.putBoolean("ifSupportElink", rcs.supportElink);
        capabilities.putBoolean("ifSupportNAS", rcs.supportNas);
        capabilities.putBoolean("ifSupportWlanDouble", rcs.supportWlanDouble);
        capabilities.putBoolean("ifSupportWlanTriple", rcs.supportWlanTriple);
        capabilities.putBoolean("ifSupportWlanBS", rcs.supportWlanBs);
        capabilities.putBoolean("ifSupportTimeItemRegular", rcs.supportTimeItemRegular);
        capabilities.putBoolean("ifSupportMimo5G", rcs.supportMimo5G);
        capabilities.putBoolean("ifSupportMimo5G1", rcs.supportMimo5G1);
        capabilities.putBoolean("ifSupportMimo5G4", rcs.supportMimo5G4);
        capabilities.putBoolean("ifSupportOperatorCustom", rcs.supportOperatorCustom);
        capabilities.putBoolean("ifSupportUsernameFeature", rcs.supportUsernameFeature);
        capabilities.putBoolean("ifSupportWifiSwitch", rcs.supportWifiSwitch);
        capabilities.putBoolean("ifSupportCustomWifiSwitch", rcs.supportCustomWifiSwitch);
        capabilities.putBoolean("ifSupportModeSwitch", rcs.supportModeSwitch);
        capabilities.putBoolean("ifSupportHyfiExtDevice", rcs.supportHyfiExtDevice);
        capabilities.putBoolean("ifSupportDomainItemRegular", rcs.supportDomainItemRegular);
        capabilities.putBoolean("ifSupportIPV6", rcs.supportIpv6);
        capabilities.putBoolean("ifSupport11Ax2g", rcs.supportAx2g);
        capabilities.putBoolean("ifSupport11Ax5g", rcs.supportAx5g);
        capabilities.putBoolean("ifSupport11Ax5g1", rcs.supportAx5g1);
        capabilities.putBoolean("ifSupport11Ax5g4", rcs.supportAx5g4);
        capabilities.putBoolean("isMesh", rcs.isMesh);
        capabilities.putBoolean("isWiredRouter", rcs.isWiredRouter);
        capabilities.putBoolean("ifSupportSmartDfsWait", rcs.supportSmartDfsWait);
        capabilities.putBoolean("if5gSupport160M", rcs.support5g160M);
        capabilities.putBoolean("if5gSupportBand3", rcs.support5gBand3);
        capabilities.putBoolean("ifSupportSFP", rcs.supportSfp);
        capabilities.putBoolean("ifSupportPortCustom", rcs.supportPortCustom);
        capabilities.putStringArrayList("portCustomSubFuncList", rcs.portCustomSubFuncList);
        capabilities.putStringArrayList("mwanLoadBalanceMode", rcs.mwanLoadBalanceMode);
        capabilities.putIntegerArrayList("sysMode", rcs.sysMode);
        capabilities.putBoolean("ifSupportBandCustom", rcs.supportBandCustom);
        // True only for a mesh router whose meshWithButton flag is false; a non-mesh router gets
        // false whatever meshWithButton holds.
        capabilities.putBoolean("isMeshWithoutButton", rcs.isMesh && !rcs.meshWithButton);
        capabilities.putBoolean("ifSupportLte", rcs.supportLte);
        capabilities.putBoolean("ifSupportWanPortDetect", rcs.supportWanPortDetect);
        capabilities.putBoolean("ifSupportSysWorkMode", rcs.supportSysWorkMode);
        // switchPortNum and powerPosition take the returned int value without checking its error
        // code.
        capabilities.putInt("switchPortNum", routerComm.getSlpIntValue("function", ConfigKeys.moduleName, "switch_port_num").getIntValue());
        capabilities.putInt("powerPosition", routerComm.getSlpIntValue("function", ConfigKeys.moduleName, "power_position").getIntValue());
        IntValueWrapperEntity hostnameLenEntity = MainApplication.getRouterComm().getSlpIntValue("function", ConfigKeys.moduleName, "hostname_max_len");
        // A negative error code falls back to 31, so a hostname_max_len query failing with code -1
        // still yields 31; zero or positive codes use the returned value.
        capabilities.putInt("maxHostnameLength", hostnameLenEntity.getErrorCode() < 0 ? 31 : hostnameLenEntity.getIntValue());
        capabilities.putBoolean("supportWlan2g", rcs.supportWlan2g);
        capabilities.putBoolean("supportWlan5g", rcs.supportWlan5g);
        params.putBundle("capabilities", capabilities);

        // cloudExtraInfo is a query string built from the device model, formatted OS version, app
        // version name, installation id, network type and locale tag.
        String additionalInfo = AppUtil.buildQueryString(AppUtil.getDeviceModel(), AppUtil.formatVersion(AppUtil.getOsVersion()), AppUtil.getAppVersionName(MainApplication.getAppContext()), InstallationId.getInstallationId(), AppUtil.getNetworkType(MainApplication.getAppContext(), false),
                AppUtil.getLocaleTag());
        params.putString("cloudExtraInfo", additionalInfo);
        return params;
    }

    /**
     * Emits an integer event through the React context held statically by TPRctControlModule. When
     * that context is null the event is dropped silently, and an exception from the emitter is
     * logged by its message only, not rethrown.
     */
    public static void sendEvent(String eventName, int params) {
        ReactContext ctx = TPRctControlModule.sReactContext;
        if (ctx != null) {
            try {
                ctx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(eventName, params);
            } catch (Exception e) {
                LogUtil.infoWithTag(logTag, e.getMessage());
            }
        }
    }


    /**
     * Folds two probes into a code from 0 to 4. A positive instance count for wireless5g_1_channel
     * marks two 5G channels; only otherwise is wireless5g_channel checked. Band steering needs
     * wlan_bs with error code 0 and value 1. With steering, two channels give 4 and anything else
     * 2; without it, two channels give 3, one gives 1, neither 0. Example: wireless5g_1_channel
     * count 0, wireless5g_channel count 2, wlan_bs value 1 with error 0 returns 2.
     */
    public static int getRouterSupportType() {
        boolean isSupport5g2Channel = false;
        boolean isSupport5gChannel1 = false;
        if (MainApplication.getRouterComm().getSlpNumInstanceForProperty("function", ConfigKeys.moduleName, "wireless5g_1_channel", 0) > 0) {
            isSupport5g2Channel = true;
        } else if (MainApplication.getRouterComm().getSlpNumInstanceForProperty("function", ConfigKeys.moduleName, "wireless5g_channel", 0) > 0) {
            isSupport5gChannel1 = true;
        }

        int errorCode = MainApplication.getRouterComm().getSlpIntValue("function", ConfigKeys.moduleName, "wlan_bs").getErrorCode();
        int intValue = MainApplication.getRouterComm().getSlpIntValue("function", ConfigKeys.moduleName, "wlan_bs").getIntValue();
        boolean isSupportBs = errorCode == 0 && intValue == 1;
        if (isSupportBs) {
            if (isSupport5g2Channel) {
                return 4;
            } else {
                return 2;
            }
        } else {
            if (isSupport5g2Channel) {
                return 3;
            } else if (isSupport5gChannel1) {
                return 1;
            } else {
                return 0;
            }
        }

    }

    /**
     * Stores a callback to clear on the next onResume; a second call before that replaces the
     * first without clearing it.
     */
    public void setPermissionCallback(Clearable permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so routerComm is already assigned if any base-class step
        // reaches getLaunchParams(). buildLaunchParams dereferences routerComm.
        initRouterComm();
        super.onCreate(savedInstanceState);
    }

    /**
     * Both listener methods do nothing here, so events are ignored unless a subclass overrides
     * them.
     */
    @Override
    public void onEvent(String event) {

    }

    @Override
    public void onEventWithMap(String event, ReadableMap params) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing and then nulling the field means the callback runs once, on the first resume
        // after it was set, and not on later resumes.
        if (permissionCallback != null) {
            LogUtil.verboseWithTag("BaseActivity", "mPermissionCallback.callback()");
            permissionCallback.clear();
            permissionCallback = null;
        }
    }

    @Override
    protected ReactBundleConfig getBundleConfig() {
        // Loads index.bundle packaged in the app assets.
        ReactBundleConfig config = new ReactBundleConfig();
        config.sourceType = ReactActivity.SourceType.ASSET;
        config.bundleName = "index.bundle";
        return config;
    }

    @Override
    protected Bundle getLaunchParams() {
        // With no current device the app is restarted through AppUtil and the previous
        // launchParams are returned unchanged.
        RouterDevice currRouterDevice = MainApplication.deviceManager.getCurrentDevice();

        if (currRouterDevice == null) {
            AppUtil.restartInitAppType10(this);
        } else {
            launchParams = buildLaunchParams(currRouterDevice, routerComm);
        }

        return launchParams;
    }

    /**
     * Protected so subclasses can supply a different router communication object; an override must
     * still assign routerComm, because getLaunchParams passes it to buildLaunchParams, which
     * dereferences it.
     */
    protected void initRouterComm() {
        getRouterSupportType();
        routerComm = MainApplication.getRouterComm();
    }

}
