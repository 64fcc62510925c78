package com.jaltatia.cloudrouter.entity;

/**
 * A log entry: its text and its time string.
 */
public class LogItem {
    public String content;
    public String time;

    public LogItem(String content, String time) {
        this.content = content;
        this.time = time;
    }
}
