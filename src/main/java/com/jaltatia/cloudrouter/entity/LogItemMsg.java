/*
 * A log message that adds a date and an HH:mm label to LogItem's time and content. Both static
 * helpers format with the default locale and time zone.
 */
package com.jaltatia.cloudrouter.entity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogItemMsg extends LogItem {
    public Date date;
    public String hhmm;

    /**
     * Takes the label as given and leaves date null, so LogItemGroup.isSameDay rejects these
     * messages.
     */
    public LogItemMsg(String str, String time, String content) {
        super(time, content);
        this.hhmm = str;
    }

    public LogItemMsg(Date date, String time, String content) {
        super(time, content);
        this.date = date;
        this.hhmm = getHHMM(date);
    }

    public static String getHHMM(Date date) {
        return new SimpleDateFormat("HH:mm").format(date);
    }

    public static String getYYMMDD(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
