/*
 * Updates the speed row on the main thread. It sums up_speed and down_speed over the host list
 * from the last query and writes both totals using AppUtil's formatting and unit for mode 2.
 */
package com.jaltatia.cloudrouter.activity.statussection;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.bean.RouterHostInfoBean;
import com.jaltatia.cloudrouter.util.AppUtil;

/**
 * The router's speed is the sum of its clients' speeds from the last fetch, shown in KByte/s.
 */
class UiUpdateRunnableB implements Runnable {
    final TPRouterStatusActivity activity;

    UiUpdateRunnableB(TPRouterStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int up = 0;
        int down = 0;
        // An empty list leaves both totals at 0. For example, hosts with up_speed 3 and 5 give up
        // = 8.
        for (RouterHostInfoBean host : RouterSettingsApi.getRouterHostInfoList()) {
            up += host.up_speed;
            down += host.down_speed;
        }
        activity.uploadSpeedValue.setText(AppUtil.formatSpeed(2, up));
        activity.uploadSpeedUnits.setText(AppUtil.getSpeedUnit(2));
        activity.downloadSpeedValue.setText(AppUtil.formatSpeed(2, down));
        activity.downloadSpeedUnits.setText(AppUtil.getSpeedUnit(2));
    }
}
