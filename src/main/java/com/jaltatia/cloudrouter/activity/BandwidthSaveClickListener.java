package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.api.AbstractApiCallback;
import com.jaltatia.cloudrouter.api.ApiResponse;
import com.jaltatia.cloudrouter.api.FirmwareApi;

/**
 * Title bar save button: sends both limits (0 for no limit) to the router for this host; once the
 * router has taken them, the screen is refreshed through postUpdate.
 */
class BandwidthSaveClickListener implements View.OnClickListener {
    final HostInfoBandwidthActivity activity;

    BandwidthSaveClickListener(HostInfoBandwidthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hostInfo.up_limit = Integer.parseInt(activity.parseLimit(activity.upLimitWidget));
        activity.hostInfo.down_limit = Integer.parseInt(activity.parseLimit(activity.downLimitWidget));
        FirmwareApi.setHostInfo(activity, true, null, activity.hostInfo, new AbstractApiCallback<Object>() {
            @Override
            protected void onResponse(ApiResponse<Object> response) {
                if (response.error.code == 0) {
                    activity.postUpdate();
                }
            }
        });
    }
}
