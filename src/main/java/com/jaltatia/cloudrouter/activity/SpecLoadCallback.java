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
    final CloudWlanHostSettings this$0;

    SpecLoadCallback(CloudWlanHostSettings this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onSuccess(final Object data) {
        this$0.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                this$0.wlanEntity = (WirelessEntity) data;
                this$0.loadingView.stopLoading();
                this$0.errorLayout.setVisibility(View.GONE);
                this$0.allLayout.setVisibility(View.VISIBLE);
                if (this$0.support2g) {
                    CloudWlanHostSettings.setupLayout(this$0, this$0.layout2g4, true);
                    CloudWlanHostSettings.fillLayout(this$0, this$0.wlanEntity.wlan_host_2g, this$0.layout2g4);
                    this$0.layout2g4.setVisibility(View.VISIBLE);
                }
                if (this$0.support5g) {
                    CloudWlanHostSettings.setupLayout(this$0, this$0.layout5g, true);
                    CloudWlanHostSettings.fillLayout(this$0, this$0.wlanEntity.wlan_host_5g, this$0.layout5g);
                    this$0.layout5g.setVisibility(View.VISIBLE);
                }
                this$0.getRightButton().setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onFailure(RequestError error) {
        Message msg = this$0.handler.obtainMessage(1, CommonUtils.getErrorMessage(error.code));
        this$0.handler.sendMessage(msg);
    }
}
