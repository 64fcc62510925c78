package com.jaltatia.cloudrouter.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jaltatia.cloudrouter.util.PreferenceHelper;

/**
 * Indicator changes while the app settings screen shows: the feedback row's mark follows the
 * stored unread-feedback flag.
 */
class UpdateIndicatorReceiver extends BroadcastReceiver {
    final CloudAppSettings activity;

    UpdateIndicatorReceiver(CloudAppSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.feedbackItem.getRightTextView().setVisibility(PreferenceHelper.hasFeedbackUpdate()
                ? View.VISIBLE : View.INVISIBLE);
    }
}
