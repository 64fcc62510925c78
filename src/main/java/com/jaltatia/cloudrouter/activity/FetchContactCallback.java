package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.api.Callback;

/**
 * With the contact at hand the typed message is sent.
 */
class FetchContactCallback implements Callback<String> {
    final FeedbackActivity this$0;

    FetchContactCallback(FeedbackActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onSucceed(String contact) {
        this$0.sendFeedback(this$0.messageInput.getText().toString(), contact);
    }

    @Override
    public void onFailed(Exception e) {
        this$0.enableSendButton();
    }
}
