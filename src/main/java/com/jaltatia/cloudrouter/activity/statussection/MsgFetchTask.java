/*
 * Checks the router for messages in the background. When the query succeeds and at least one msg
 * instance exists, it sets the shared flag and, on the main thread, the indicator icon.
 */
package com.jaltatia.cloudrouter.activity.statussection;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;

/**
 * Asks the router for its messages; any message marks the message icon.
 */
class MsgFetchTask implements Runnable {
    final TPRouterStatusActivity activity;

    MsgFetchTask(TPRouterStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A failed query or an instance count of zero or less leaves both the flag and the icon
        // untouched.
        if (RouterSettingsApi.queryAllPushMsg() != 0
                || MainApplication.getRouterComm().getSlpNumInstanceForProperty("system", "all_push_msg", "msg", 0) <= 0) {
            return;
        }
        MainApplication.hasNewPushMessage = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.allMsgIcon.setImageResource(R.drawable.status_all_log_img_indicator);
            }
        });
    }
}
