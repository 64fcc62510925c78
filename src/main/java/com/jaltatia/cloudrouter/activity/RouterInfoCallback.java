package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.api.ApiCallback;
import com.jaltatia.cloudrouter.api.RequestError;
import com.jaltatia.cloudrouter.entity.Firmware;
import com.jaltatia.cloudrouter.util.CommonUtils;

/**
 * The router's running firmware: kept (its sw_version goes to the firmware check) and the page
 * shown; a failure shows the error's message.
 */
class RouterInfoCallback implements ApiCallback {
    final AdvancedSettingsActivity this$0;

    RouterInfoCallback(AdvancedSettingsActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onSuccess(Object data) {
        this$0.routerInfo = (Firmware) data;
        this$0.runOnUiThread(new ShowRouterInfoRunnable(this$0, 0, this$0.routerInfo.sw_version));
    }

    @Override
    public void onFailure(RequestError error) {
        this$0.showError(CommonUtils.getErrorMessage(error.code));
    }
}
