/*
 * Receives the router's wireless settings from an API request. Success moves to the UI thread
 * through runOnUiThread before any view is touched. There the data is stored as wlanEntity, the
 * loading and error views give way to the settings, and each band that the support flags allow is
 * built and then filled from its part of the entity. Failure touches no views here: it sends what
 * 1 to the screen's handler, which shows the error panel.
 */
package com.jaltatia.cloudrouter.activity;

import android.os.Message;
import android.view.View;

import com.jaltatia.cloudrouter.api.ApiCallback;
import com.jaltatia.cloudrouter.api.RequestError;
import com.jaltatia.cloudrouter.entity.WirelessEntity;
import com.jaltatia.cloudrouter.util.CommonUtils;

/**
 * The router's wireless settings: each band the module spec supports is set up and filled on the
 * UI thread; an error goes to the handler (what 1) with its message.
 */
class SpecLoadCallback implements ApiCallback {
    final CloudWlanHostSettings activity;

    SpecLoadCallback(CloudWlanHostSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(final Object data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cast expects the request to deliver a WirelessEntity. It is stored first so
                // the band fills below read from it, and so the save-button checks, which need a
                // non-null wlanEntity, can run.
                activity.wlanEntity = (WirelessEntity) data;
                activity.loadingView.stopLoading();
                activity.errorLayout.setVisibility(View.GONE);
                activity.allLayout.setVisibility(View.VISIBLE);
                if (activity.support2g) {
                    CloudWlanHostSettings.setupLayout(activity, activity.layout2g4, true);
                    CloudWlanHostSettings.fillLayout(activity, activity.wlanEntity.wlan_host_2g, activity.layout2g4);
                    activity.layout2g4.setVisibility(View.VISIBLE);
                }
                if (activity.support5g) {
                    CloudWlanHostSettings.setupLayout(activity, activity.layout5g, true);
                    CloudWlanHostSettings.fillLayout(activity, activity.wlanEntity.wlan_host_5g, activity.layout5g);
                    activity.layout5g.setVisibility(View.VISIBLE);
                }
                // The screen now matches the loaded settings, so the save button stays hidden
                // until an edit shows it again.
                activity.getRightButton().setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onFailure(RequestError error) {
        // The text is resolved here from the error code and travels to the handler in obj.
        Message msg = activity.handler.obtainMessage(1, CommonUtils.getErrorMessage(error.code));
        activity.handler.sendMessage(msg);
    }
}
