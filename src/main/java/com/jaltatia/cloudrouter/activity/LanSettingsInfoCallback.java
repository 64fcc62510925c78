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
    final CloudLanSettings this$0;

    LanSettingsInfoCallback(CloudLanSettings this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onSuccess(Object data) {
        this$0.lanInfo = (LanInfoEntity) data;
        this$0.ipMode = CommonUtils.equals(this$0.lanInfo.ip_mode, "dynamic") ? 0 : 1;
        this$0.refreshValues();
    }

    @Override
    public void onFailure(RequestError error) {
        this$0.showStatus(1);
    }
}
