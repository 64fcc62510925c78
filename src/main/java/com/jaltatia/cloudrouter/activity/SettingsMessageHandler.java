package com.jaltatia.cloudrouter.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Messages of the Wi-Fi settings screen, on the main looper: 0 loads the settings (the module
 * spec is known), 1 shows the error panel with the text in obj.
 */
class SettingsMessageHandler implements Handler.Callback {
    final CloudWlanHostSettings activity;

    SettingsMessageHandler(CloudWlanHostSettings activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            activity.requestWifiInfo();
        } else if (msg.what == 1) {
            activity.loadingView.stopLoading();
            activity.getRightButton().setVisibility(View.GONE);
            activity.tryAgainView.setText((String) msg.obj);
            activity.errorLayout.setVisibility(View.VISIBLE);
        }
        return false;
    }
}
