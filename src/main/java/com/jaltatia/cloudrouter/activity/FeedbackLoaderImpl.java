package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.entity.FeedbackMsgEntity;

import java.util.List;

/**
 * The feedback thread's loading. On first entry an empty or failed first page shows the welcome
 * message instead; pageIndex counts the server's messages shown, the offset of the next older page.
 */
class FeedbackLoaderImpl implements FeedbackLoader {
    final FeedbackActivity activity;
    private boolean showWelcome;

    FeedbackLoaderImpl(FeedbackActivity activity, boolean showWelcome) {
        this.activity = activity;
        this.showWelcome = showWelcome;
    }

    @Override
    public void refresh() {
        activity.disableSendButton();
        activity.loadMoreMessages(activity.pageIndex, 10);
    }

    @Override
    public void onFetched(List<FeedbackMsgEntity> messages) {
        activity.loadingDialog.dismiss();
        if (showWelcome && (messages == null || messages.isEmpty())) {
            showWelcome = false;
            activity.adapter.addFeedback(activity.createWelcomeMessage());
            return;
        }
        showWelcome = false;
        if (messages != null) {
            activity.adapter.addFeedbacks(messages);
            activity.pageIndex += messages.size();
            activity.messageList.setSelection(activity.adapter.getCount() - 1);
        }
    }
}
