package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.ToastUtil;

/**
 * Send: a blank message is refused; otherwise sending is locked and the contact is fetched, which
 * then sends the message.
 */
class SendClickListener implements View.OnClickListener {
    final FeedbackActivity activity;

    SendClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.messageInput.getText().toString().trim().isEmpty()) {
            ToastUtil.showErrorToast(R.string.app_settings_feedback_msg_tip);
            return;
        }
        activity.disableSendButton();
        activity.fetchContact();
    }
}
