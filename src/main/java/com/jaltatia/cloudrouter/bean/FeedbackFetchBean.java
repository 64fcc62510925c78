package com.jaltatia.cloudrouter.bean;

import com.jaltatia.cloudrouter.entity.FeedbackFetchResultEntity;

/**
 * Result of a feedback fetch or unread check: the cloud's error code plus the messages read.
 */
public class FeedbackFetchBean {
    public int error_code;
    public FeedbackFetchResultEntity result;
}
