package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.util.AppUtil;

/**
 * The feedback row of the app settings screen (cloud mode): opens the feedback thread.
 */
class FeedbackItemClickListener implements View.OnClickListener {
    final CloudAppSettings this$0;

    FeedbackItemClickListener(CloudAppSettings this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        AppUtil.startActivity(this$0, FeedbackActivity.class);
    }
}
