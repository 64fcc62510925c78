package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.ToastUtil;

/**
 * Send: a blank message is refused; otherwise sending is locked and the contact is fetched, which
 * then sends the message.
 */
class SendClickListener implements View.OnClickListener {
    final FeedbackActivity this$0;

    SendClickListener(FeedbackActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        if (this$0.messageInput.getText().toString().trim().isEmpty()) {
            ToastUtil.showErrorToast(R.string.app_settings_feedback_msg_tip);
            return;
        }
        this$0.disableSendButton();
        this$0.fetchContact();
    }
}
