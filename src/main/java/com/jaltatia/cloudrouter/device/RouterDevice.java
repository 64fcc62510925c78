/*
 * Models one router, built either from a cloud bound-device record (connType 1) or from a LAN
 * discovery datagram (connType 0, with deviceId set to the MAC and deviceName set to the IP). The
 * load*Spec methods query router settings through MainApplication's shared router connection,
 * retrying once under a second spec name. On success they derive specState from routerState and
 * read the work and extend modes. All queries go to whatever router the shared connection
 * currently targets, and they change the global ConfigKeys.moduleSpecName, so the connection must
 * be pointed at this device first. login checks bind status, unbinds any earlier account, and then
 * binds the given one.
 */
package com.jaltatia.cloudrouter.device;

import android.text.TextUtils;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.api.RouterDiscoverDatagram;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.bean.CloudDeviceInfoBean;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

import core.config.cloud.router.ConfigKeys;

/**
 * 路由器设备
 */
public class RouterDevice {
    /**
     * For LAN devices this holds the router IP and is used as the connection address; cloud
     * devices leave it empty.
     */
    public String deviceName;
    public String deviceId;
    public String alias;    // 别名/主机名
    public String model;
    public String mac;
    public String hwVersion;
    public String ipAddress;
    public int connectMode;      // 直连类型
    public boolean authRequired;    // 判断是否要验证身份
    public String sessionKey;       // 用于验证
    public int online;              // 0离线 1在线
    public int connType; // 连接类型 0为局域网连接 1为云连接
    public int deviceVersion;

    /**
     * Refreshed by computeSpecState through update, which then supplies the wds, bridge, wwan and
     * workModeSupported flags.
     */
    public RouterCapabilities routerState;
    public int bindStatus;  // 绑定状态: 0未绑定
    public String username; // 云绑定时的云用户名
    private int workMode; // 工作模式
    private int extendMode; // 中继扩展模式
    /**
     * Starts at 1. computeSpecState sets it to a value from 1 to 5, or leaves it unchanged.
     */
    public int specState; // 可配置状态
    public String deviceType; // 设备类型

    /**
     * Defaults are assigned first and then overwritten from info. deviceName stays empty. alias
     * and model get no default and take whatever info holds.
     */
    public RouterDevice(CloudDeviceInfoBean info) {
        deviceName = "";
        deviceId = "";
        mac = "";
        hwVersion = "";
        ipAddress = "";
        connectMode = 0;
        authRequired = false;
        sessionKey = "";
        online = 1;
        connType = 1;
        specState = 1;
        routerState = new RouterCapabilities();
        username = "";

        bindStatus = 0;

        connType = 1;
        // Any nonzero status counts as online; for example, a status of 2 gives 1.
        online = info.status != 0 ? 1 : 0;
        alias = info.alias;
        mac = info.deviceMac;
        deviceId = info.deviceId;
        model = info.deviceModel;
        hwVersion = info.deviceHwVer;
        deviceType = info.deviceType;
    }

    // construct an object from the discoverDatagram data
    public RouterDevice(RouterDiscoverDatagram data) {
        // The defaults match the cloud constructor, and connType then ends as 0.
        deviceName = "";
        deviceId = "";
        alias = "";
        model = "";
        mac = "";
        hwVersion = "";
        ipAddress = "";
        connectMode = 0;
        authRequired = false;
        sessionKey = "";
        online = 1;
        connType = 1;
        specState = 1;
        routerState = new RouterCapabilities();
        username = "";

        bindStatus = 0;

        connType = 0;
        deviceName = data.ip;
        alias = data.alias;
        mac = data.mac;
        deviceVersion = data.devType;
        // LAN devices use their MAC as their id, so findByDeviceId also finds them.
        deviceId = mac;
        model = data.model;
        hwVersion = data.hwVersion;
        ipAddress = data.getIpAddress();
        connectMode = data.getConnectMode();
        // Only an authFlag of 1 requires authentication; every other value gives false.
        authRequired = (data.authFlag == 1);
        sessionKey = data.sessionKey;
    }

    //////////////////////////////////////////////////////////////////////////////////
    // 对象方法（与具体路由器设备相关的方法）
    //////////////////////////////////////////////////////////////////////////////////

    // 查询配置状态，主要包括：模块、工作模式、扩展模式等
    public int loadModuleSpec() {
        // 先用new_module_spec查询，失败时改用module_spec再查询一次
        ConfigKeys.moduleSpecName = "new_module_spec";
        // The first attempt uses the new spec name. A nonzero result triggers one retry under the
        // old name, and that name stays set globally for any later queries.
        int error = RouterSettingsApi.queryFunction();
        if (error != 0) {
            ConfigKeys.moduleSpecName = "module_spec";
            error = RouterSettingsApi.queryFunction();
        }
        if (error == 0) {
            // Both steps run only on success. syncModes may send one more query.
            computeSpecState();
            syncModes();
        }
        return error;
    }

    // 查询配置状态，主要包括：模块、工作模式、扩展模式等
    public int loadCloudSpec() {
        ConfigKeys.moduleSpecName = "new_module_spec";
        // Same two-name retry as loadModuleSpec, using the query that also fetches bridge status.
        int error = RouterSettingsApi.queryFunctionAndBridgeStatus();
        if (error != 0) {
            ConfigKeys.moduleSpecName = "module_spec";
            error = RouterSettingsApi.queryFunctionAndBridgeStatus();
        }
        if (error == 0) {
            computeSpecState();
            syncModes();
        }
        return error;
    }

    // 查询配置状态，主要包括：模块、工作模式、扩展模式等
    public int loadSpecExt() {
        ConfigKeys.moduleSpecName = "new_module_spec";
        // Same two-name retry, using the LAN device-info query.
        int error = RouterSettingsApi.queryDeviceInfoLan();
        if (error != 0) {
            ConfigKeys.moduleSpecName = "module_spec";
            error = RouterSettingsApi.queryDeviceInfoLan();
        }
        if (error == 0) {
            computeSpecState();
            syncModes();
        }
        return error;
    }

    /**
     * 根据connectMode进行登录验证
     *
     * @param username 用户名，只在connectMode不为0时有效
     * @param password 密码
     * @return 错误码
     */
    public int verifyPassword(String username, String password) {
        int error = 0;
        // A connectMode of 0 logs in with the password alone. Any other mode also sends the
        // username, passed after the password.
        if (connectMode == 0) {
            error = RouterSettingsApi.loginWithPassword(password);
        } else {
            error = RouterSettingsApi.loginWithUsernamePassword(password, username);
        }
        return error;
    }

    // 检查路由器是否绑定并获取绑定信息, 成功的情况下设置bindStatus, username字段
    public int loadBindStatus() {
        int error = RouterSettingsApi.queryCloudBindDeviceStatus();
        if (error == 0) {
            // Both values are read from the response the shared connection holds from the
            // bind-status query above.
            bindStatus = MainApplication.getRouterComm().getSlpIntValue("cloud_config", "device_status",
                    "bind_status").getIntValue();
            username = MainApplication.getRouterComm().getSlpStringValue("cloud_config", "bind", "username")
                    .getStringValue();
        }
        return error;
    }

    // 根据连接类型通过局域网接口或云接口处理指定邮箱的绑定, 参数: @param email 用户邮箱; 返回错误码
    public int queryStatus(String email) {
        // Unbinds the email from this router. LAN devices use the local settings API, and cloud
        // devices use the cloud API with this deviceId.
        int error = 0;
        if (connType == 0) {
            error = RouterSettingsApi.unbindCloudAccount(email);
        } else {
            error = CloudApi.unbindDevice(deviceId, email);
        }
        return error;
    }

    /**
     * 验证用户名密码
     *
     * @param email    路由器绑定的邮箱
     * @param password 密码
     * @return 错误码
     */
    public int login(String email, String password) {
        // Steps: read the LAN status, store the formatted MAC, read the bind status, unbind the
        // existing account if there is one, then bind. Example: with bindStatus 1 and username
        // "a", "a" is unbound first; if that fails, its code is returned and no bind is tried. An
        // empty username skips the unbind.
        int error = RouterSettingsApi.queryCloudStatusLan();
        if (0 == error) {
            // The LAN MAC arrives as a long and is formatted before it is saved to preferences.
            final String mac = AppUtil.formatMacAddress(MainApplication.getRouterComm().getSlpLongValue("network", "lan", "macaddr").getLongValue());
            PreferenceHelper.setRouterMac(mac);
            error = loadBindStatus();
            if (error == 0) {
                if (bindStatus == 0) {
                    error = RouterSettingsApi.bindCloudAccount(email, password);
                } else {
                    String tempEmail = username;
                    if (!TextUtils.isEmpty(tempEmail)) {
                        error = queryStatus(tempEmail);
                        if (error != 0) {
                            return error;
                        }
                    }
                    error = RouterSettingsApi.bindCloudAccount(email, password);
                }
            }
        }
        return error;
    }

    //////////////////////////////////////////////////////////////////////////////////
    // 对象方法（路由器设备通用方法，整合模块或工作模式或扩展模式等的方法）
    //////////////////////////////////////////////////////////////////////////////////

    public String getAlias() {
        return alias;
    }

    public int getWorkMode() {
        return workMode;
    }

    public void setWorkMode(int workMode) {
        this.workMode = workMode;
    }

    public int getExtendMode() {
        return extendMode;
    }

    public void setExtendMode(int extendMode) {
        this.extendMode = extendMode;
    }

    // 从各个模块查询所得数据中提取设备各个模块状态
    private void computeSpecState() {
        int tempState;
        boolean wg_filter = false;

        boolean wds = false;
        boolean wwan = false;
        boolean bridge = false;

        // The filter flag passed to update is true only for the single model and hardware pair
        // matched by isWdr5620.
        wg_filter = isWdr5620();

        // Must run before the flags are read below, because update refreshes them.
        routerState.update(wg_filter);

        wds = routerState.wds;
        bridge = routerState.bridge;
        wwan = routerState.wwan;

        // The mapping is: wwan off gives bridge 3, wds 2, neither 1; wwan on gives bridge 5, wds
        // 4, neither leaves the state unchanged. Bridge is checked first, so when both flags are
        // set the result is 3 or 5.
        if (!wwan) {
            if (bridge) {
                tempState = 3;
            } else if (wds) {
                tempState = 2;
            } else {
                tempState = 1;
            }
        } else { // wwan
            if (bridge) {
                tempState = 5;
            } else if (wds) {
                tempState = 4;
            } else {
                // 保持原有状态不变
                return;
            }
        }

        specState = tempState;
    }

    // 从设备状态中同步工作模式和扩展模式
    private void syncModes() {
        // Modes are read only when the capability flag is set and the extend-mode query returns 0;
        // otherwise the previous values stay.
        if (routerState.workModeSupported) {
            if (RouterSettingsApi.queryRepeaterExtendMode() == 0) { // 扩展模式
                setWorkMode(MainApplication.getRouterComm().getSlpIntValue("system", "work_mode", "mode")
                        .getIntValue());
                setExtendMode(MainApplication.getRouterComm().getSlpIntValue("repeater", "extend_mode", "mode")
                        .getIntValue());
            }

        }
    }

    public boolean isWdr5620() {
        // Calling equals on the constants makes a null model or hwVersion give false. Both fields
        // must match exactly, and hwVersion must be "1.0".
        return "TL-WDR5620\u5343\u5146\u7248".equals(model) && "1.0".equals(hwVersion);
    }
}
