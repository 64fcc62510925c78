/*
 * Applies the capability load on the UI thread. A zero result refreshes the skip-tip and mode-list
 * state from the loaded spec and records the app version and bridge status. It then either starts
 * the WAN port query, when port selection is offered, or moves on to the bridge dialogs or
 * detectWan. Other codes show a toast, re-run initLayout, or fall back to a default mode through
 * messageHandler.
 */
package com.jaltatia.cloudrouter.activity.initsetting;

import android.view.View;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.device.RouterCapabilities;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.entity.ModuleSpecEntity;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.slpservicejni.RouterEntity.IntValueWrapperEntity;

import core.config.cloud.router.ConfigKeys;

/**
 * 处理设备能力信息的加载结果
 */
class InitLoadResult implements Runnable {
    final InitLoadTask task;
    final int result;

    InitLoadResult(final InitLoadTask task, final int result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        if (result == 0) {
            // initSkipGuide sets hasWiredRelay and supportsLte, so it has to run before
            // initModeList rebuilds the list; only then can modes 4 and 6 appear in the picker.
            task.owner.initSkipGuide();
            task.owner.initModeList();
            RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
            if (device != null) {
                device.routerState.update(device.isWdr5620());
            }
            ModuleSpecEntity moduleSpec = new ModuleSpecEntity();
            moduleSpec.app_version = task.owner.routerComm2.getSlpStringValue("function",
                    ConfigKeys.moduleSpecName, "app_version").getStringValue();
            MainApplication.setModuleSpec(moduleSpec);
            IntValueWrapperEntity isBridged = task.owner.routerComm2
                    .getSlpIntValue("network", "bridge_status", "enable");
            // bridgeStatus becomes 0 when the read succeeds with 0, 1 for any other value, and -1
            // when the read fails; a value of 1 later blocks mode 3 in switchMode.
            if (isBridged.getErrorCode() >= 0) {
                if (isBridged.getIntValue() == 0) {
                    task.owner.bridgeStatus = 0;
                } else {
                    task.owner.bridgeStatus = 1;
                }
            } else {
                task.owner.bridgeStatus = -1;
            }

            RouterCapabilities routerState = device != null ? device.routerState : null;
            // The port picker is shown only when port selection is supported and the WAN port is
            // not fixed; a missing device skips it and goes to the bridge checks.
            if (routerState != null && routerState.supportWanPortSelect && !routerState.wanPortFixed) {
                task.owner.wanPortSelectContent.setVisibility(View.VISIBLE);
                task.owner.wanPortMap = new PortMap();
                // wan_port_list and wan_port_desc_list are read as parallel lists of count
                // entries: with count 2, key list[0] maps to desc[0] and key list[1] to desc[1].
                int count = MainApplication.getRouterComm().getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, "wan_port_list", 0);
                for(int i = 0; i < count; i ++)  {
                    task.owner.wanPortMap.getPorts().put(
                            MainApplication.getRouterComm().getSlpStringValueAt("function", ConfigKeys.moduleSpecName, "wan_port_list", 0, i)
                                    .getStringValue(),
                            MainApplication.getRouterComm().getSlpStringValueAt("function", ConfigKeys.moduleSpecName, "wan_port_desc_list", 0, i)
                                    .getStringValue());
                }
                /**
                 * 查询当前WAN口
                 */
                Runnable runnable = new FetchWanPortTask(this);
                SingleThreadPool.getExecutor().execute(runnable);
            } else {
                if (task.useCloudSpec) {
                    if (task.owner.bridgeStatus == 0) {
                        task.owner.showElinkDhcpDialog();
                        return;
                    }

                    if (task.owner.bridgeStatus == 1) {
                        task.owner.showElinkBridgeDialog();
                        return;
                    }
                }
                task.owner.detectWan();
            }
        } else if (result == -1) {
            ToastUtil.showToast(task.owner.getString(R.string.router_connect_error));
        } else if (result == -40401) {
            task.owner.initLayout();
        } else {
            // Message 1 picks mode 3 while bridgeStatus is still -1 and mode 1 otherwise; if that
            // mode is already current, switchMode leaves the page as it is.
            MainApplication.showCustomDialog(task.owner.activity, result);
            task.owner.messageHandler.sendEmptyMessage(1);
        }
    }
}
