package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * The title bar's back button does what the back key does.
 */
class FeedbackBackClickListener implements View.OnClickListener {
    final FeedbackActivity activity;

    FeedbackBackClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
