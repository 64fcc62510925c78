/*
 * Handles a tap on the message icon: the shared new-message flag is cleared and the plain icon
 * image is restored before the router log opens.
 */
package com.jaltatia.cloudrouter.activity.statussection;

import android.view.View;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;

/**
 * Opens the router's log; the message mark is cleared.
 */
class AllMsgClickListener implements View.OnClickListener {
    final TPRouterStatusActivity activity;

    AllMsgClickListener(TPRouterStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // MsgFetchTask and PushMsgReceiver set this flag and the indicator image, and this tap
        // undoes both.
        MainApplication.hasNewPushMessage = false;
        activity.allMsgIcon.setImageResource(R.drawable.status_all_log_img);
        activity.openRouterLog();
    }
}
