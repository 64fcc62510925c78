/*
 * Callback for the contact lookup made before feedback is sent: on success it sends the input
 * box's current text together with that contact.
 */
package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.api.Callback;

/**
 * With the contact at hand the typed message is sent.
 */
class FetchContactCallback implements Callback<String> {
    final FeedbackActivity activity;

    FetchContactCallback(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSucceed(String contact) {
        activity.sendFeedback(activity.messageInput.getText().toString(), contact);
    }

    @Override
    public void onFailed(Exception e) {
        // Nothing is sent, so the send button is enabled again to allow another attempt.
        activity.enableSendButton();
    }
}
