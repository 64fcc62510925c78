/*
 * Callback for reading the router's host Wi-Fi just before a save. On success it merges the
 * router's values and the on-screen edits into the activity, then hands over to the activity's
 * save check; on failure it only ends loading and shows the message. Both paths go through
 * runOnUiThread because they touch views, whatever thread delivers the callback.
 */
package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.api.ApiCallback;
import com.jaltatia.cloudrouter.api.RequestError;
import com.jaltatia.cloudrouter.entity.WirelessEntity;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;

/**
 * The router's current host Wi-Fi, read back before saving: it becomes the loaded settings, the
 * supported bands as shown on screen become savedWlanEntity, and checkAndSave runs on the UI
 * thread. An error is shown as a toast.
 */
class WifiSaveCallback implements ApiCallback {
    final CloudWlanHostSettings activity;

    WifiSaveCallback(CloudWlanHostSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(final Object data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Loading ends first, on both the success and the failure path.
                activity.loadingView.stopLoading();
                WirelessEntity current = (WirelessEntity) data;
                WirelessEntity saved = new WirelessEntity();
                // Only supported bands are copied. For an unsupported band, wlanEntity keeps what
                // it already holds, and the new saved entity keeps its initial value.
                if (activity.support2g) {
                    activity.wlanEntity.wlan_host_2g = current.wlan_host_2g;
                    saved.wlan_host_2g = CloudWlanHostSettings.entityFromLayout(activity, activity.layout2g4);
                }
                if (activity.support5g) {
                    activity.wlanEntity.wlan_host_5g = current.wlan_host_5g;
                    saved.wlan_host_5g = CloudWlanHostSettings.entityFromLayout(activity, activity.layout5g);
                }
                // Both entities are in place before detectCurrentWifi and checkAndSave are called.
                activity.savedWlanEntity = saved;
                activity.detectCurrentWifi();
                activity.checkAndSave();
            }
        });
    }

    @Override
    public void onFailure(final RequestError error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.loadingView.stopLoading();
                ToastUtil.showErrorToast(CommonUtils.getErrorMessage(error.code));
            }
        });
    }
}
