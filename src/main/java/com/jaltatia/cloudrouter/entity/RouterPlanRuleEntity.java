/*
 * A schedule rule with a name, start and end times as "hours:minutes" strings, and seven day flags
 * where 1 means the day is selected. Index 0 is Monday and index 6 is Sunday in getAllDays,
 * getSelectMask, setIndexDay, setWeekDays and toRepeat. getSelectMask and setWeekDays convert
 * between the flags and a bit mask, and are inverses when every flag is 0 or 1. isRepeatRight and
 * isTimeRight check that a rule has a day and a valid time span.
 */
package com.jaltatia.cloudrouter.entity;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.CommonUtils;

import java.io.Serializable;

public class RouterPlanRuleEntity implements Serializable, Cloneable {
    public String end_time;
    public int fri;
    public int mon;
    public String name;
    public int sat;
    public String start_time;
    public int sun;
    public int thu;
    public int tue;
    public int wed;

    /**
     * Object.clone makes a shallow copy. All fields are ints or Strings, so the copy does not
     * share mutable state. CloneNotSupportedException cannot arise because the class implements
     * Cloneable.
     */
    public RouterPlanRuleEntity clone() {
        RouterPlanRuleEntity routerPlanRuleEntity = null;
        try {
            routerPlanRuleEntity = (RouterPlanRuleEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return routerPlanRuleEntity;
    }

    public int[] getAllDays() {
        return new int[]{this.mon, this.tue, this.wed, this.thu, this.fri, this.sat, this.sun};
    }

    public String getEndTime() {
        return this.end_time;
    }

    // Bit i is set when day i (Monday first) is selected.
    public int getSelectMask() {
        int[] days = {this.mon, this.tue, this.wed, this.thu, this.fri, this.sat, this.sun};
        int mask = 0;
        for (int i = 0; i < 7; i++) {
            if (days[i] == 1) {
                // Example: mon and wed set gives 1 + 4 = 5. Any flag value other than 1 counts as
                // unselected.
                mask += (int) Math.pow(2.0d, (double) i);
            }
        }
        return mask;
    }

    public String getStartTime() {
        return this.start_time;
    }

    public boolean isRepeatRight() {
        int[] allDays = getAllDays();
        for (int i = 0; i < allDays.length; i++) {
            // Any single selected day makes the rule valid; all zeros returns false.
            if (allDays[i] == 1) {
                return true;
            }
        }
        return false;
    }

    // True when both times are set and the start time is before the end time.
    public boolean isTimeRight() {
        if (CommonUtils.isBlank(this.start_time) || CommonUtils.isBlank(this.end_time)) {
            return false;
        }
        String[] startParts = getStartTime().split(":");
        String[] endParts = getEndTime().split(":");
        try {
            // Minutes are compared only when the hours are equal. So 08:30-08:45 is true,
            // 09:00-08:59 is false, and equal times are false. Non-numeric parts return false
            // through the catch.
            if (Integer.parseInt(startParts[0]) >= Integer.parseInt(endParts[0])) {
                if (Integer.parseInt(startParts[0]) != Integer.parseInt(endParts[0])) {
                    return false;
                }
                if (Integer.parseInt(startParts[1]) >= Integer.parseInt(endParts[1])) {
                    return false;
                }
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void setDefaultAllDay(int value) {
        for (int i = 0; i < 7; i++) {
            setIndexDay(i, value);
        }
    }

    public void setEndTime(String str) {
        this.end_time = str;
    }

    public void setIndexDay(int index, int value) {
        // An index outside 0..6 is ignored without error.
        if (index >= 0 && index < 7) {
            if (index == 0) {
                this.mon = value;
            } else if (index == 1) {
                this.tue = value;
            } else if (index == 2) {
                this.wed = value;
            } else if (index == 3) {
                this.thu = value;
            } else if (index == 4) {
                this.fri = value;
            } else if (index == 5) {
                this.sat = value;
            } else if (index == 6) {
                this.sun = value;
            }
        }
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setStartTime(String str) {
        this.start_time = str;
    }

    public void setWeekDays(int mask) {
        int[] bits = {1, 2, 4, 8, 16, 32, 64};
        for (int i = 0; i < 7; i++) {
            // Example: mask 5 sets mon and wed to 1 and clears the rest. Bits above 64 are
            // ignored.
            if ((bits[i] & mask) == bits[i]) {
                setIndexDay(i, 1);
            } else {
                setIndexDay(i, 0);
            }
        }
    }

    public String toRepeat() {
        int[] days = {this.mon, this.tue, this.wed, this.thu, this.fri, this.sat, this.sun};
        // The resource array must hold at least seven labels in Monday-first order.
        String[] stringArray = MainApplication.getAppContext().getResources().getStringArray(R.array.ruler_repeat_simple);
        String str = "";
        for (int i = 0; i < days.length; i++) {
            if (days[i] == 1) {
                // Labels are joined with no separator, so mon and fri give stringArray[0] followed
                // by stringArray[4]. No selected day gives "".
                str = str + stringArray[i];
            }
        }
        return str;
    }

    public String toTime() {
        // Joins the times with "-"; a time that is not set appears as "null".
        return getStartTime() + "-" + getEndTime();
    }
}
