package com.jaltatia.cloudrouter.activity;

import android.os.Handler;
import android.os.Message;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.RouterDiscoverDatagram;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ToastUtil;

/**
 * Messages of the LAN settings screen, on the main looper. 6: the router applied the settings
 * (arg1 its wait time in seconds): on Wi-Fi the reconnect screen takes over, else the router is
 * looked for once the wait has passed. 7: the router refused (obj the message). 2: back from the
 * reconnect screen, the router is looked for. 9: it answered, its details are kept and the
 * settings load again. 8: it was not found, the stored login ends outside read-only mode.
 */
class LanSettingsHandlerCallback implements Handler.Callback {
    final CloudLanSettings activity;

    LanSettingsHandlerCallback(CloudLanSettings activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 6:
                if (activity.isWifi) {
                    dismissProgress();
                    activity.showReconnect(msg.arg1);
                } else {
                    activity.handler.postDelayed(activity.refreshTask, msg.arg1 * 1000L);
                }
                break;
            case 7:
                dismissProgress();
                ToastUtil.showErrorToast((String) msg.obj);
                break;
            case 2:
                activity.refreshTask.run();
                break;
            case 9:
                dismissProgress();
                for (RouterDiscoverDatagram datagram : activity.discoveredRouters) {
                    if (CommonUtils.equalsIgnoreCase(PreferenceHelper.getRouterMac(null), datagram.mac)) {
                        PreferenceHelper.saveRouterInfo(datagram);
                    }
                }
                ToastUtil.showToast(R.string.lan_settings_doing_success);
                activity.onSetupFinished();
                break;
            case 8:
                dismissProgress();
                ToastUtil.showErrorToast(R.string.discover_not_find_router);
                activity.checkLoginState();
                break;
            default:
                break;
        }
        return false;
    }

    private void dismissProgress() {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
    }
}
