package com.jaltatia.cloudrouter.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Messages of the Wi-Fi settings screen, on the main looper: 0 loads the settings (the module
 * spec is known), 1 shows the error panel with the text in obj.
 */
class SettingsMessageHandler implements Handler.Callback {
    final CloudWlanHostSettings this$0;

    SettingsMessageHandler(CloudWlanHostSettings this$0) {
        this.this$0 = this$0;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            this$0.requestWifiInfo();
        } else if (msg.what == 1) {
            this$0.loadingView.stopLoading();
            this$0.getRightButton().setVisibility(View.GONE);
            this$0.tryAgainView.setText((String) msg.obj);
            this$0.errorLayout.setVisibility(View.VISIBLE);
        }
        return false;
    }
}
