package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jaltatia.cloudrouter.activity.initsetting.SettingAdminPasswordActivity;

/**
 * Opens the page for the chosen router: message 4 the admin login (the router has a password),
 * message 5 the admin password setup (it has none yet).
 */
class RouterSelectHandler extends Handler {
    final RouterSelectActivity activity;

    RouterSelectHandler(RouterSelectActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        if (msg.what == 4) {
            Intent intent = new Intent(activity, LoginRouterAdminAccountActivity.class);
            intent.putExtra("extra_login_type", 2);
            intent.putExtra("extra_router_mac", activity.selectedDevice.mac);
            activity.startActivity(intent);
        } else if (msg.what == 5) {
            activity.startActivity(new Intent(activity, SettingAdminPasswordActivity.class));
        }
    }
}
