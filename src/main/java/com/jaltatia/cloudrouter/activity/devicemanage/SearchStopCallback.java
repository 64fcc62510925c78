package com.jaltatia.cloudrouter.activity.devicemanage;

import com.jaltatia.cloudrouter.api.ResultCallback;
import com.jaltatia.cloudrouter.entity.TPException;
import com.jaltatia.cloudrouter.util.LogUtil;

/**
 * The router's answer to stopping the scan; the screen has already left the searching state, so
 * it is only logged.
 */
class SearchStopCallback implements ResultCallback {
    final HyFiSearchActivity activity;

    SearchStopCallback(HyFiSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String result) {
        LogUtil.debug("hyfi scan stopped: " + result);
    }

    @Override
    public void onError(TPException e) {
        LogUtil.debug("hyfi scan stop failed: " + e.getErrorCode());
    }
}
