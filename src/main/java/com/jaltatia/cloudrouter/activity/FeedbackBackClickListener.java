package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * The title bar's back button does what the back key does.
 */
class FeedbackBackClickListener implements View.OnClickListener {
    final FeedbackActivity this$0;

    FeedbackBackClickListener(FeedbackActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        this$0.onBackPressed();
    }
}
