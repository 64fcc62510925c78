package com.jaltatia.cloudrouter.activity.statussection;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.entity.RouterWlanWdsStatusEntity;

/**
 * Fetches the WAN status and the bridge status, keeps the last three bridge states and shows the
 * result. An expired session asks for a new login; other failures show the error. The refresh
 * semaphore is released at the end.
 */
class StatusRefreshTask implements Runnable {
    final TPRouterStatusActivity activity;

    StatusRefreshTask(TPRouterStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            int ec = RouterSettingsApi.queryProtocolAndWanStatus();
            if (ec == 0) {
                ec = RouterSettingsApi.queryWlanWdsStatus(activity.has5gChannel ? 1 : 0);
            }
            if (ec == -20651 || ec == -20675) {
                activity.uiHandler.sendEmptyMessage(UiHandler.MSG_TOKEN_EXPIRED);
                return;
            }
            if (ec != 0) {
                activity.uiHandler.obtainMessage(UiHandler.MSG_ERROR, ec, 0).sendToTarget();
                return;
            }
            RouterWlanWdsStatusEntity status = new RouterWlanWdsStatusEntity();
            status.status2g = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_wds_2g_status", "status").getIntValue();
            if (activity.has5gChannel) {
                status.status5g = MainApplication.getRouterComm().getSlpIntValue("wireless", "wlan_wds_5g_status", "status").getIntValue();
            }
            activity.wdsStatusPrevious = activity.wdsStatusLast;
            activity.wdsStatusLast = activity.wdsStatus;
            activity.wdsStatus = status;
            activity.postUiUpdateA();
        } finally {
            activity.loading = false;
            activity.loadSemaphore.release();
        }
    }
}
