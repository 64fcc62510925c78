package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.widget.PullRefreshView;

/**
 * Pulling the list loads older messages.
 */
class FeedbackRefreshListener implements PullRefreshView.OnRefreshListener {
    final FeedbackActivity this$0;

    FeedbackRefreshListener(FeedbackActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onRefresh(PullRefreshView view) {
        this$0.feedbackLoader.refresh();
    }
}
