package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.activity.advancesetting.FeedbackContactActivity;
import com.jaltatia.cloudrouter.util.AppUtil;

/**
 * The contact row opens the contact screen, where the contact sent with feedback is given.
 */
class ContactClickListener implements View.OnClickListener {
    final FeedbackActivity activity;

    ContactClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppUtil.startActivity(activity, FeedbackContactActivity.class);
    }
}
