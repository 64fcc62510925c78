/*
 * Feedback message whose natural order is ascending time.
 */
package com.jaltatia.cloudrouter.entity;

public class FeedbackMsgEntity implements Comparable<FeedbackMsgEntity> {
    public String msg;
    public int from;
    public long time;

    /**
     * time comes in as an int and is widened to a long.
     */
    public FeedbackMsgEntity(String msg, int from, int time) {
        this.msg = msg;
        this.from = from;
        this.time = (long) time;
    }

    public int compareTo(FeedbackMsgEntity another) {

        // Compares directly instead of subtracting longs, which avoids overflow; for example, 5 vs
        // 9 gives -1.
        return time < another.time ? -1 : ((time == another.time) ? 0 : 1);
    }
}
