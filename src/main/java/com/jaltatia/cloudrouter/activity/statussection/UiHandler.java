package com.jaltatia.cloudrouter.activity.statussection;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Brings the results of the background tasks to the main thread: a failed query (arg1 the code),
 * a failed query with the raw reply (obj), a loaded spec, and an expired session.
 */
class UiHandler extends Handler {
    static final int MSG_ERROR = 0;
    static final int MSG_ERROR_RSP = 1;
    static final int MSG_SPEC_LOADED = 2;
    static final int MSG_TOKEN_EXPIRED = 3;

    final TPRouterStatusActivity activity;

    UiHandler(TPRouterStatusActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_ERROR:
            activity.handleErrorCode(msg.arg1);
            break;
        case MSG_ERROR_RSP:
            activity.handleErrorResponse(msg.arg1, (String) msg.obj);
            break;
        case MSG_SPEC_LOADED:
            if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                activity.loadingDialog.dismiss();
            }
            activity.checkAppVersion();
            break;
        case MSG_TOKEN_EXPIRED:
            activity.tokenExpired = true;
            activity.showTokenDialog();
            break;
        default:
            break;
        }
    }
}
