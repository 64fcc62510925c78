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
    final AdvancedSettingsActivity activity;

    RouterInfoCallback(AdvancedSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        activity.routerInfo = (Firmware) data;
        activity.runOnUiThread(new ShowRouterInfoRunnable(activity, 0, activity.routerInfo.sw_version));
    }

    @Override
    public void onFailure(RequestError error) {
        activity.showError(CommonUtils.getErrorMessage(error.code));
    }
}
