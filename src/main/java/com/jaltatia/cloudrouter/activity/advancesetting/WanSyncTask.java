/*
 * Refreshes the owner's multi-WAN port state: run() queries port_manage mwan, then on the UI
 * thread reads the fixed WAN ports and the double-WAN flag into the owner and redraws its tabs.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;

class WanSyncTask implements Runnable {

    final boolean refreshStatus;
    final RouterNetSettingsActivity owner;

    WanSyncTask(RouterNetSettingsActivity owner, boolean refreshStatus) {
        this.owner = owner;
        this.refreshStatus = refreshStatus;
    }

    @Override
    public void run() {
        // The query runs on whatever thread calls run; only the reads and view updates are posted
        // to the UI thread.
        final int result = RouterSettingsApi.queryPortManageMwan();
        owner.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result == 0) {
                    // Instance 1 holds WAN1's wan_phy and instance 2 holds WAN2's; double WAN
                    // counts as open only when instance 2's enable is exactly 1.
                    owner.wan1FixWanPort = owner.routerComm.getSlpIntValueAt(
                            "port_manage", "mwan", "wan_phy", 1, 0)
                            .getIntValue();
                    owner.wan2FixWanPort = owner.routerComm.getSlpIntValueAt(
                            "port_manage", "mwan", "wan_phy", 2, 0)
                            .getIntValue();
                    owner.doubleWanOpen = owner.routerComm.getSlpIntValueAt(
                            "port_manage", "mwan", "enable", 2, 0)
                            .getIntValue() == 1 ? true : false;
                    owner.refreshTabs();
                    // When the constructor flag is true, the WAN status is refreshed as well,
                    // after the tabs.
                    if (refreshStatus) {
                        owner.refreshWanStatus();
                    }
                } else {
                    MainApplication.showCustomDialog(owner.activity, result);
                    ToastUtil.showToast(CommonUtils.getErrorMessage(result));
                }
            }
        });
    }
}
