package com.jaltatia.cloudrouter.activity.advancesetting;

import android.os.Handler;

import com.jaltatia.cloudrouter.api.ResultCallback;
import com.jaltatia.cloudrouter.entity.TPException;
import com.jaltatia.cloudrouter.util.LogUtil;

/**
 * Hands the router's reply to a request to the screen's handler: what is the request's type, obj
 * the reply. A request that fails on the way gives arg1 its error code and no reply.
 */
class CloudSendResponseCallback implements ResultCallback {
    final String request;
    final Handler handler;
    final int type;

    CloudSendResponseCallback(String request, Handler handler, int type) {
        this.request = request;
        this.handler = handler;
        this.type = type;
    }

    @Override
    public void onSuccess(String result) {
        LogUtil.debug("reply to " + request + ": " + result);
        handler.obtainMessage(type, 0, 0, result).sendToTarget();
    }

    @Override
    public void onError(TPException e) {
        handler.obtainMessage(type, e.getErrorCode(), 0).sendToTarget();
    }
}
