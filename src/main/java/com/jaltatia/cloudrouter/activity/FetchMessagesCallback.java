package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.api.Callback;
import com.jaltatia.cloudrouter.entity.FeedbackMsgEntity;
import com.jaltatia.cloudrouter.util.ToastUtil;

import java.util.List;

/**
 * The first page of the feedback thread goes to the loader; a failure is told and leaves the
 * loader an empty page.
 */
class FetchMessagesCallback implements Callback<List<FeedbackMsgEntity>> {
    final FeedbackActivity this$0;

    FetchMessagesCallback(FeedbackActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onSucceed(List<FeedbackMsgEntity> result) {
        this$0.feedbackLoader.onFetched(result);
    }

    @Override
    public void onFailed(Exception e) {
        ToastUtil.showErrorToast(e.getMessage());
        this$0.feedbackLoader.onFetched(null);
    }
}
