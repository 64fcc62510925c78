/*
 * Groups the log messages of one calendar day, comparing days as yyyy-MM-dd strings. addItem
 * accepts only messages from the group's day and keeps them newest first. merge feeds another
 * group of the same day through addItem. compareTo orders groups by day and puts null dates first.
 */
package com.jaltatia.cloudrouter.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class LogItemGroup implements Comparable<LogItemGroup> {
    private Date mDate;
    private ArrayList<LogItemMsg> mLogItems;

    public LogItemGroup(Date date) {
        this.mDate = date;
        this.mLogItems = new ArrayList<>();
    }

    // Inserts the item keeping the list ordered by descending time.
    public void addItem(LogItemMsg logItemMsg) {
        // Messages with a null date or from another day are silently dropped.
        if (isSameDay(logItemMsg.date)) {
            int i = 0;
            // Skips every item with a greater time, so a new item goes before existing equal
            // times. Example: with times 10:05 and 09:00, adding 09:30 stops at index 1.
            while (i < this.mLogItems.size() && this.mLogItems.get(i).time.compareTo(logItemMsg.time) > 0) {
                i++;
            }
            this.mLogItems.add(i, logItemMsg);
        }
    }

    public void clearLogItems() {
        this.mLogItems.clear();
    }

    public int compareTo(LogItemGroup logItemGroup) {
        if (this.mDate == null && logItemGroup.mDate == null) {
            return 0;
        }
        if (this.mDate == null) {
            return -1;
        }
        if (logItemGroup.mDate == null) {
            return 1;
        }
        // Comparing yyyy-MM-dd strings gives chronological order, for example "2019-12-31" sorts
        // before "2020-01-01".
        return LogItemMsg.getYYMMDD(this.mDate).compareTo(LogItemMsg.getYYMMDD(logItemGroup.mDate));
    }

    public ArrayList<LogItemMsg> getLogItems() {
        // Returns the live list, so changes made by callers alter the group.
        return this.mLogItems;
    }

    public String getYYMMDD() {
        return LogItemMsg.getYYMMDD(this.mDate);
    }

    public boolean isSameDay(Date date) {
        if (date == null) {
            return false;
        }
        return LogItemMsg.getYYMMDD(this.mDate).equals(LogItemMsg.getYYMMDD(date));
    }

    public LogItemGroup merge(LogItemGroup logItemGroup) {
        if (!isSameDay(logItemGroup.mDate)) {
            return this;
        }
        Iterator<LogItemMsg> it = logItemGroup.mLogItems.iterator();
        while (it.hasNext()) {
            addItem(it.next());
        }
        return this;
    }
}
