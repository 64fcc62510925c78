/*
 * Passes the feedback list's pull-to-refresh gesture to the screen's loader, which disables
 * sending and asks for ten messages starting at pageIndex.
 */
package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.widget.PullRefreshView;

/**
 * Pulling the list loads older messages.
 */
class FeedbackRefreshListener implements PullRefreshView.OnRefreshListener {
    final FeedbackActivity activity;

    FeedbackRefreshListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullRefreshView view) {
        // The loader is read from the activity at each pull, so whatever loader it holds at that
        // moment answers.
        activity.feedbackLoader.refresh();
    }
}
