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
    final CloudWlanHostSettings this$0;

    WifiSaveCallback(CloudWlanHostSettings this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onSuccess(final Object data) {
        this$0.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                this$0.loadingView.stopLoading();
                WirelessEntity current = (WirelessEntity) data;
                WirelessEntity saved = new WirelessEntity();
                if (this$0.support2g) {
                    this$0.wlanEntity.wlan_host_2g = current.wlan_host_2g;
                    saved.wlan_host_2g = CloudWlanHostSettings.entityFromLayout(this$0, this$0.layout2g4);
                }
                if (this$0.support5g) {
                    this$0.wlanEntity.wlan_host_5g = current.wlan_host_5g;
                    saved.wlan_host_5g = CloudWlanHostSettings.entityFromLayout(this$0, this$0.layout5g);
                }
                this$0.savedWlanEntity = saved;
                this$0.detectCurrentWifi();
                this$0.checkAndSave();
            }
        });
    }

    @Override
    public void onFailure(final RequestError error) {
        this$0.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                this$0.loadingView.stopLoading();
                ToastUtil.showErrorToast(CommonUtils.getErrorMessage(error.code));
            }
        });
    }
}
