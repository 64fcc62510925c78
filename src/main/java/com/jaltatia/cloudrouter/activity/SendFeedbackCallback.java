package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.Callback;
import com.jaltatia.cloudrouter.util.ToastUtil;

/**
 * The message was sent: the input is cleared and the newest message (the one sent) is fetched
 * into the list. A failure is told and the text stays.
 */
class SendFeedbackCallback implements Callback<Object> {
    final FeedbackActivity activity;

    SendFeedbackCallback(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSucceed(Object result) {
        activity.messageInput.setText("");
        ToastUtil.showToast(R.string.feedback_sent);
        activity.loadMoreMessages(0, 1);
    }

    @Override
    public void onFailed(Exception e) {
        activity.enableSendButton();
        ToastUtil.showErrorToast(R.string.feedback_fail);
    }
}
