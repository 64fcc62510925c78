package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.api.Callback;
import com.jaltatia.cloudrouter.entity.FeedbackMsgEntity;
import com.jaltatia.cloudrouter.util.ToastUtil;

import java.util.List;

/**
 * More messages of the thread are added (the list keeps them in time order); either way the pull
 * ends and sending is possible again.
 */
class LoadMoreCallback implements Callback<List<FeedbackMsgEntity>> {
    final FeedbackActivity activity;

    LoadMoreCallback(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSucceed(List<FeedbackMsgEntity> result) {
        activity.adapter.addFeedbacks(result);
        activity.pageIndex += result.size();
        activity.refreshView.stopRefresh();
        activity.enableSendButton();
    }

    @Override
    public void onFailed(Exception e) {
        ToastUtil.showErrorToast(e.getMessage());
        activity.refreshView.stopRefresh();
        activity.enableSendButton();
    }
}
