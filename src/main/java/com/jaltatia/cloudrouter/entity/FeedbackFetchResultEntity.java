/*
 * Holds a list of feedback messages together with an unread flag.
 */
package com.jaltatia.cloudrouter.entity;

import java.util.List;

public class FeedbackFetchResultEntity {
    public List<FeedbackMsgEntity> fbMsgs;
    public boolean unread;
}
