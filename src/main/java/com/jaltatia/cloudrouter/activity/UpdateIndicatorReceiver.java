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
    final CloudAppSettings this$0;

    UpdateIndicatorReceiver(CloudAppSettings this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this$0.feedbackItem.getRightTextView().setVisibility(PreferenceHelper.hasFeedbackUpdate()
                ? View.VISIBLE : View.INVISIBLE);
    }
}
