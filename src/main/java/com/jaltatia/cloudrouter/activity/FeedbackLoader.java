package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.entity.FeedbackMsgEntity;

import java.util.List;

/**
 * What the feedback screen does with its thread: loads older messages on a pull, and takes the
 * first page (null when it failed).
 */
interface FeedbackLoader {
    void refresh();

    void onFetched(List<FeedbackMsgEntity> messages);
}
