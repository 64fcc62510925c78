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
    final FeedbackActivity activity;

    FetchMessagesCallback(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSucceed(List<FeedbackMsgEntity> result) {
        activity.feedbackLoader.onFetched(result);
    }

    @Override
    public void onFailed(Exception e) {
        ToastUtil.showErrorToast(e.getMessage());
        activity.feedbackLoader.onFetched(null);
    }
}
