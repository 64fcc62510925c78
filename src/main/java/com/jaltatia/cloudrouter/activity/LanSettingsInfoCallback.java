package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.api.ApiCallback;
import com.jaltatia.cloudrouter.api.RequestError;
import com.jaltatia.cloudrouter.entity.LanInfoEntity;
import com.jaltatia.cloudrouter.util.CommonUtils;

/**
 * The router's LAN settings: kept as loaded (ip_mode "dynamic" is mode 0, anything else manual)
 * and shown; a failure shows the error panel.
 */
class LanSettingsInfoCallback implements ApiCallback {
    final CloudLanSettings activity;

    LanSettingsInfoCallback(CloudLanSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        activity.lanInfo = (LanInfoEntity) data;
        activity.ipMode = CommonUtils.equals(activity.lanInfo.ip_mode, "dynamic") ? 0 : 1;
        activity.refreshValues();
    }

    @Override
    public void onFailure(RequestError error) {
        activity.showStatus(1);
    }
}
