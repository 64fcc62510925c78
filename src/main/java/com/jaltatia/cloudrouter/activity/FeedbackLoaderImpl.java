package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.entity.FeedbackMsgEntity;

import java.util.List;

/**
 * The feedback thread's loading. On first entry an empty or failed first page shows the welcome
 * message instead; pageIndex counts the server's messages shown, the offset of the next older page.
 */
class FeedbackLoaderImpl implements FeedbackLoader {
    final FeedbackActivity this$0;
    private boolean showWelcome;

    FeedbackLoaderImpl(FeedbackActivity this$0, boolean showWelcome) {
        this.this$0 = this$0;
        this.showWelcome = showWelcome;
    }

    @Override
    public void refresh() {
        this$0.disableSendButton();
        this$0.loadMoreMessages(this$0.pageIndex, 10);
    }

    @Override
    public void onFetched(List<FeedbackMsgEntity> messages) {
        this$0.loadingDialog.dismiss();
        if (showWelcome && (messages == null || messages.isEmpty())) {
            showWelcome = false;
            this$0.adapter.addFeedback(this$0.createWelcomeMessage());
            return;
        }
        showWelcome = false;
        if (messages != null) {
            this$0.adapter.addFeedbacks(messages);
            this$0.pageIndex += messages.size();
            this$0.messageList.setSelection(this$0.adapter.getCount() - 1);
        }
    }
}
