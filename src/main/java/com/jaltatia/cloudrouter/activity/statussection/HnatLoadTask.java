package com.jaltatia.cloudrouter.activity.statussection;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;

/**
 * With hardware NAT on the router cannot count client traffic, so the speed row is hidden; it is
 * also hidden when endpoint management has no speed control.
 */
class HnatLoadTask implements Runnable {
    final TPRouterStatusActivity activity;

    HnatLoadTask(TPRouterStatusActivity activity) {
        this.activity = activity;
    }

    /**
     * True when the speed row is to be hidden; a failed query counts as HNAT off.
     */
    static boolean speedHidden() {
        boolean hnatOn = RouterSettingsApi.queryHnatMain() == 0
                && MainApplication.getRouterComm().getSlpIntValue("hnat", "main", "enable").getIntValue() == 1;
        return hnatOn || (MainApplication.sSupportEptManage && !MainApplication.sSupportSpeedCtrl);
    }

    @Override
    public void run() {
        final boolean hide = speedHidden();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.applyNoSpeedLayout(hide);
            }
        });
    }
}
