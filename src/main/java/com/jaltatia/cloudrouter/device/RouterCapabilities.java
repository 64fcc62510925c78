/*
 * Turns router data that the shared RouterComm already holds into plain fields, so screens can
 * test a capability without reading SLP properties themselves. update is the only method that
 * fills them. It reads list properties and feature numbers, then uses the private helpers to
 * derive bandwidth and DFS flags from option display names. Last, it reads the bridge, system and
 * repeater status to set the relay flags. Call update after those sections are fetched, and again
 * when they change. Each run replaces every list with a new one and rewrites every boolean.
 */
package com.jaltatia.cloudrouter.device;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.slpservicejni.RouterApi.RouterComm;
import com.jaltatia.slpservicejni.RouterEntity.IntValueWrapperEntity;
import com.jaltatia.slpservicejni.RouterEntity.SlpPropertyEntity;

import core.config.cloud.router.ConfigKeys;

import java.util.ArrayList;

/**
 * 路由器能力
 * Capability flags of one router, read by update from what the shared RouterComm holds for the
 * "function" module (the section named by ConfigKeys.moduleSpecName) and from the last system,
 * repeater and network status it fetched. Numbered features go through
 * RouterComm.isFeatureSupported. Until update runs every flag is false and every list empty.
 */
public class RouterCapabilities {
    /**
     * Copied from app_version of the function spec section on each update.
     */
    public String appVersion;

    // 各模块规格，路由器未提供时为null
    public Object featureSpec;
    public Object wirelessSpec;
    public Object networkSpec;
    public Object securitySpec;
    public Object systemSpec;
    public Object hardwareSpec;

    public ArrayList<String> components = new ArrayList<String>();  // module_list中的模块名
    /**
     * True when update read at least one module_list entry; false also when the function data gave
     * none.
     */
    public boolean componentsLoaded;
    public ArrayList<Integer> sysMode = new ArrayList<Integer>();   // 1有线中继 2WDS中继
    /**
     * WAN port names from wan_port_list; its size also sets wanPortFixed.
     */
    public ArrayList<String> portList = new ArrayList<String>();
    /**
     * Filled from the port_custom_sub_func_list property of the function spec section.
     */
    public ArrayList<String> portCustomSubFuncList = new ArrayList<String>();
    /**
     * Filled from the mwan_load_balance_mode property of the function spec section.
     */
    public ArrayList<String> mwanLoadBalanceMode = new ArrayList<String>();

    /**
     * Set when the supported sys_mode list contains 2, not from the current mode.
     */
    public boolean wds;
    /**
     * True only when the network bridge_status enable value reads as 1.
     */
    public boolean bridge;
    /**
     * Mirrors supportLte.
     */
    public boolean wwan;
    /**
     * Mirrors supportSysWorkMode.
     */
    public boolean workModeSupported;

    /**
     * The four relay flags follow the current status read at the end of update, not the supported
     * lists.
     */
    public boolean wirelessRelay;
    public boolean wiredRelay;
    public boolean wdsRelay;
    public boolean apRelay;
    /**
     * Holds the filter argument of the last update unchanged.
     */
    public boolean hyFiBlocked;

    public boolean supportWlan2g;
    public boolean supportWlan5g;
    public boolean supportWlanDouble;
    public boolean supportWlanTriple;
    public boolean supportWlanBs;
    public boolean supportGuest5G;
    public boolean supportMimo5G;
    public boolean supportMimo5G1;
    public boolean supportMimo5G4;
    public boolean supportAx2g;
    public boolean supportAx5g;
    public boolean supportAx5g1;
    public boolean supportAx5g4;
    public boolean support5gBand3;
    public boolean support5g160M;
    public boolean has160MHzExt;
    public boolean supports80Plus80Mhz;
    public boolean supports320Mhz;
    public boolean supportsAcHighBand;
    public boolean dfsEnabled;
    public boolean supportSmartDfsWait;
    public boolean supportWifiSwitch;
    public boolean supportCustomWifiSwitch;
    public boolean supportBandCustom;

    public boolean isHyfi;
    public boolean supportHyfiExtDevice;
    public boolean isWifiSon;
    public boolean isMesh;
    public boolean meshWithButton;
    public boolean isWiredRouter;

    public boolean supportEptMgt;
    public boolean supportEptBlock;
    public boolean supportEptSpeed;
    public boolean supportEptPlan;
    public boolean supportEptDomain;
    public boolean supportTimeItemRegular;
    public boolean supportDomainItemRegular;

    public boolean supportHnat;
    public boolean supportElink;
    public boolean supportOperatorCustom;
    public boolean supportNas;
    public boolean supportUsernameFeature;
    public boolean supportModeSwitch;
    public boolean supportIpv6;
    public boolean supportSfp;
    public boolean supportPortCustom;
    public boolean supportLte;
    public boolean supportWanPortDetect;
    public boolean supportWanPortSelect;
    public boolean wanPortFixed;
    public boolean supportSysWorkMode;

    /**
     * 根据路由器当前的function等数据刷新各项能力
     *
     * @param filter true为排除HyFi的型号（isWdr5620）
     */
    public void update(boolean filter) {
        // The helpers look RouterComm up again themselves; this local is used only inside update.
        RouterComm comm = MainApplication.getRouterComm();
        String spec = ConfigKeys.moduleSpecName;

        appVersion = comm.getSlpStringValue("function", spec, "app_version").getStringValue();

        components = readStringList("module_list");
        // Depends on the list just read, so it must stay after the readStringList call.
        componentsLoaded = components.size() > 0;
        // A new list on each run, so entries from an earlier update never pile up; a count of 0
        // leaves it empty.
        sysMode = new ArrayList<Integer>();
        int modeCount = comm.getSlpNumInstanceForProperty("function", spec, "sys_mode", 0);
        for (int i = 0; i < modeCount; i++) {
            // Entry i of instance 0 is read as an int; a reply of [1, 2] gives sysMode [1, 2],
            // which later makes wds true.
            sysMode.add(comm.getSlpIntValueAt("function", spec, "sys_mode", 0, i).getIntValue());
        }
        portList = readStringList("wan_port_list");
        portCustomSubFuncList = readStringList("port_custom_sub_func_list");
        mwanLoadBalanceMode = readStringList("mwan_load_balance_mode");

        // Feature numbers go to isFeatureSupported as they stand; what each number selects is
        // decided there.
        supportWlan2g = comm.isFeatureSupported(8);
        supportWlan5g = comm.isFeatureSupported(9);
        supportNas = comm.isFeatureSupported(17);
        isHyfi = comm.isFeatureSupported(18);
        supportWlanDouble = comm.isFeatureSupported(19);
        supportWlanTriple = comm.isFeatureSupported(20);
        supportWlanBs = comm.isFeatureSupported(21);
        supportMimo5G = comm.isFeatureSupported(22);
        supportTimeItemRegular = comm.isFeatureSupported(23);
        supportMimo5G1 = comm.isFeatureSupported(24);
        supportMimo5G4 = comm.isFeatureSupported(25);
        isWifiSon = comm.isFeatureSupported(26);
        supportElink = comm.isFeatureSupported(27);
        // Uses number 27, the same as supportElink; any operator in the returned list counts as
        // support.
        supportOperatorCustom = comm.getOperatorList(27).size() > 0;
        // Any non-zero type counts as support.
        supportUsernameFeature = comm.getUsernameFeatureType(28) != 0;
        supportGuest5G = comm.isFeatureSupported(29);
        supportWifiSwitch = comm.isFeatureSupported(30);
        supportModeSwitch = comm.isFeatureSupported(31);
        supportDomainItemRegular = comm.isFeatureSupported(32);
        supportHyfiExtDevice = comm.isFeatureSupported(33);
        supportHnat = comm.isFeatureSupported(34);
        supportIpv6 = comm.isFeatureSupported(35);
        isMesh = comm.isFeatureSupported(36);
        supportWanPortDetect = comm.isFeatureSupported(37);
        supportSysWorkMode = comm.isFeatureSupported(38);
        workModeSupported = supportSysWorkMode;
        supportWanPortSelect = comm.isFeatureSupported(39);
        // With a single WAN port there is nothing to choose.
        wanPortFixed = portList.size() <= 1;
        supportCustomWifiSwitch = comm.isFeatureSupported(40);
        isWiredRouter = comm.isFeatureSupported(41);
        supportSmartDfsWait = comm.isFeatureSupported(42);
        supportAx2g = comm.isFeatureSupported(48);
        supportAx5g = comm.isFeatureSupported(49);
        supportAx5g1 = comm.isFeatureSupported(50);
        supportAx5g4 = comm.isFeatureSupported(51);
        support5gBand3 = comm.isFeatureSupported(56);
        meshWithButton = comm.isFeatureSupported(60);
        supportSfp = comm.isFeatureSupported(61);
        supportPortCustom = comm.isFeatureSupported(63);
        supportBandCustom = comm.isFeatureSupported(64);
        supportLte = comm.isFeatureSupported(66);

        // These flags come from option display names, not feature numbers: "160MHz" in the first 5
        // GHz band list sets support5g160M, in the 5g_1 list has160MHzExt, and in the 5g_4 list
        // supportsAcHighBand.
        support5g160M = hasDisplayName("wireless5g_bandwidth", "160MHz");
        has160MHzExt = hasDisplayName("wireless5g_1_bandwidth", "160MHz");
        supportsAcHighBand = hasDisplayName("wireless5g_4_bandwidth", "160MHz");
        supports80Plus80Mhz = hasDisplayName("wireless5g_bandwidth", "80+80MHz");
        supports320Mhz = hasDisplayName("wireless5g_bandwidth", "320MHz");
        // True if any of the three 5 GHz channel lists offers a channel from 52 to 144.
        dfsEnabled = hasDfsChannel("wireless5g_channel") || hasDfsChannel("wireless5g_1_channel")
                || hasDfsChannel("wireless5g_4_channel");

        // 终端管理：列表中的每一项是ept_manage显示名列表中的下标
        supportEptMgt = comm.getSlpEptManage() == 1;
        // The four sub-flags are reset first, so a router without an item, or without endpoint
        // management at all, leaves them false instead of keeping values from an earlier run.
        supportEptBlock = false;
        supportEptSpeed = false;
        supportEptPlan = false;
        supportEptDomain = false;
        if (supportEptMgt) {
            // Each entry is an index into the property's display names; entry 2 with names
            // [block_ept, speed_ctrl, plan_rule] selects plan_rule.
            int count = comm.getSlpNumInstanceForProperty("function", spec, "ept_manage", 0);
            SlpPropertyEntity property = comm.getSlpProperty("function", spec, "ept_manage").getSlpPropertyEntity();
            for (int i = 0; i < count; i++) {
                IntValueWrapperEntity item = comm.getSlpIntValueAt("function", spec, "ept_manage", 0, i);
                // A failed read skips only that entry; the loop goes on with the rest.
                if (item.getErrorCode() != 0) {
                    continue;
                }
                String name = (String) property.getDisplayNameList().get(item.getIntValue());
                // Names other than the four below are ignored.
                if (name.equals("block_ept")) {
                    supportEptBlock = true;
                } else if (name.equals("speed_ctrl")) {
                    supportEptSpeed = true;
                } else if (name.equals("plan_rule")) {
                    supportEptPlan = true;
                } else if (name.equals("domain_rule")) {
                    supportEptDomain = true;
                }
            }
        }

        // Nothing else in update reads filter; it is only stored.
        hyFiBlocked = filter;
        wds = sysMode.contains(2);
        wwan = supportLte;
        // readStatus gives -1 on a failed read, so a missing bridge status leaves bridge false.
        bridge = readStatus(comm, "network", "bridge_status", "enable") == 1;

        // 当前工作状态：系统模式1为有线中继、2为WDS中继；工作模式1为中继器，扩展模式1为有线扩展
        int currentSysMode = readStatus(comm, "system", "sys_mode", "mode");
        // A failed read gives -1, so both flags are false.
        wiredRelay = currentSysMode == 1;
        wdsRelay = currentSysMode == 2;
        // Relay needs work_mode 1; extend_mode then splits it: 1 gives apRelay, and any other
        // value, -1 included, gives wirelessRelay. For example, work 1 and extend 0 give
        // wirelessRelay true and apRelay false.
        boolean repeater = readStatus(comm, "system", "work_mode", "mode") == 1;
        int extendMode = readStatus(comm, "repeater", "extend_mode", "mode");
        wirelessRelay = repeater && extendMode != 1;
        apRelay = repeater && extendMode == 1;
    }

    /**
     * Copies every entry of instance 0 of a string property in the function spec section into a
     * new list; a count of 0 or below gives an empty list.
     */
    private static ArrayList<String> readStringList(String property) {
        RouterComm comm = MainApplication.getRouterComm();
        ArrayList<String> list = new ArrayList<String>();
        int count = comm.getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, property, 0);
        for (int i = 0; i < count; i++) {
            list.add(comm.getSlpStringValueAt("function", ConfigKeys.moduleSpecName, property, 0, i).getStringValue());
        }
        return list;
    }

    /**
     * True when some entry of an index-list property resolves to the given display name; a
     * property with no entries gives false.
     */
    private static boolean hasDisplayName(String property, String name) {
        RouterComm comm = MainApplication.getRouterComm();
        int count = comm.getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, property, 0);
        if (count <= 0) {
            return false;
        }
        SlpPropertyEntity entity = comm.getSlpProperty("function", ConfigKeys.moduleSpecName, property).getSlpPropertyEntity();
        for (int i = 0; i < count; i++) {
            IntValueWrapperEntity item = comm.getSlpIntValueAt("function", ConfigKeys.moduleSpecName, property, 0, i);
            int index = item.getIntValue();
            // The bounds are tested before get, so an entry with an error or an index outside the
            // display-name list counts as no match.
            if (item.getErrorCode() == 0 && index >= 0 && index < entity.getDisplayNameList().size()
                    && name.equals(entity.getDisplayNameList().get(index))) {
                return true;
            }
        }
        return false;
    }

    // 5GHz的DFS信道为52到144
    private static boolean hasDfsChannel(String property) {
        // Resolves each entry to its display name and parses it as a channel number; the first one
        // in range returns true. For example, names [36, 52, auto] stop at 52.
        RouterComm comm = MainApplication.getRouterComm();
        int count = comm.getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, property, 0);
        if (count <= 0) {
            return false;
        }
        SlpPropertyEntity entity = comm.getSlpProperty("function", ConfigKeys.moduleSpecName, property).getSlpPropertyEntity();
        for (int i = 0; i < count; i++) {
            IntValueWrapperEntity item = comm.getSlpIntValueAt("function", ConfigKeys.moduleSpecName, property, 0, i);
            int index = item.getIntValue();
            if (item.getErrorCode() != 0 || index < 0 || index >= entity.getDisplayNameList().size()) {
                continue;
            }
            try {
                // String.valueOf takes any display-name object; a name that is not a number
                // throws, and the catch skips it.
                int channel = Integer.parseInt(String.valueOf(entity.getDisplayNameList().get(index)));
                // Both ends count: 52 and 144 match, but 48 and 149 do not.
                if (channel >= 52 && channel <= 144) {
                    return true;
                }
            } catch (NumberFormatException e) {
                // 自动等非数字信道
            }
        }
        return false;
    }

    // 读取最近一次查询的状态值，失败时为-1
    private static int readStatus(RouterComm comm, String module, String section, String field) {
        // Only a negative error code maps to -1; a zero or positive code returns the value read as
        // it is.
        IntValueWrapperEntity entity = comm.getSlpIntValue(module, section, field);
        return entity.getErrorCode() < 0 ? -1 : entity.getIntValue();
    }
}
