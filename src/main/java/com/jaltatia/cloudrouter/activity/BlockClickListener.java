package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.api.AbstractApiCallback;
import com.jaltatia.cloudrouter.api.ApiResponse;
import com.jaltatia.cloudrouter.api.FirmwareApi;
import com.jaltatia.cloudrouter.entity.RouterHostInfoEntity;

/**
 * Block button: sends the client with its block state turned over and shows the new state once
 * the router has taken it.
 */
class BlockClickListener implements View.OnClickListener {
    final HostInfoActivity activity;

    BlockClickListener(HostInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final RouterHostInfoEntity host = activity.hostInfo;
        host.blocked = host.blocked == 0 ? 1 : 0;
        FirmwareApi.setHostInfo(activity, true, null, host, new AbstractApiCallback<Object>() {
            @Override
            protected void onResponse(ApiResponse<Object> response) {
                if (response.error.code != 0) {
                    host.blocked = host.blocked == 0 ? 1 : 0;
                }
                activity.showBlockState();
            }
        });
    }
}
