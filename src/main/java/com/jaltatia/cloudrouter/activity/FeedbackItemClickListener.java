package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.util.AppUtil;

/**
 * The feedback row of the app settings screen (cloud mode): opens the feedback thread.
 */
class FeedbackItemClickListener implements View.OnClickListener {
    final CloudAppSettings activity;

    FeedbackItemClickListener(CloudAppSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppUtil.startActivity(activity, FeedbackActivity.class);
    }
}
