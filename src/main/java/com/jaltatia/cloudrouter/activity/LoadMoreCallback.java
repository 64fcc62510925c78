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
    final FeedbackActivity this$0;

    LoadMoreCallback(FeedbackActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onSucceed(List<FeedbackMsgEntity> result) {
        this$0.adapter.addFeedbacks(result);
        this$0.pageIndex += result.size();
        this$0.refreshView.stopRefresh();
        this$0.enableSendButton();
    }

    @Override
    public void onFailed(Exception e) {
        ToastUtil.showErrorToast(e.getMessage());
        this$0.refreshView.stopRefresh();
        this$0.enableSendButton();
    }
}
