/*
 * Holds one time-limit rule: a name, start and end times as "HH:MM" strings, seven day flags
 * running Monday to Sunday (1 means the rule applies that day, 0 means it does not), and two UI
 * flags for checked and in use. The day flags can be set one at a time through setIndexDay, from a
 * bitmask through setWeekDays, or all to the same value through setDefaultAllDay. getAllDays
 * returns them as an array in Monday-first order, and isRepeatRight, toRepeat and getSelectMask
 * all read that array. For 0/1 flags, setWeekDays and getSelectMask undo each other.
 */
package com.jaltatia.cloudrouter.entity;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.CommonUtils;

import java.io.Serializable;

public class TimeLimitRuleItemEntity implements Serializable, Cloneable {

    public String name;
    public String start_time;
    public String end_time;
    /**
     * 0代表否，1代表是
     */
    public int mon;//代表星期几
    //Tuesday
    public int tue;

    public int wed;

    public int thu;

    public int fri;

    public int sat;

    public int sun;

    /**
     * Selection state kept apart from the rule data; toString prints it, but the time and day
     * checks ignore it.
     */
    private boolean mIsChecked = false;

    /**
     * 初始时，规则为未使用
     */
    private boolean mInUsed = false;

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setChecked(boolean isChecked) {
        this.mIsChecked = isChecked;
    }

    /**
     * 获取当前结束时间，24小时制
     *
     * @return string
     */
    public String getEndTime() {
        return end_time;
    }

    /**
     * 设置结束时间, 24小时制
     *
     * @param end_time
     */
    public void setEndTime(String end_time) {
        this.end_time = end_time;
    }

    /**
     * 获取开始时间，24小时制
     *
     * @return string
     */
    public String getStartTime() {
        return start_time;
    }

    /**
     * True only when the start time is strictly before the end time, comparing hours first and
     * then minutes. For example, "08:30"-"08:45" has equal hours and 30 < 45, so it is true. Equal
     * times and ranges that wrap past midnight, such as "22:00"-"06:00", return false, as do blank
     * or non-numeric times.
     */
    public boolean isTimeRight() {
        if (CommonUtils.isBlank(start_time)
                || CommonUtils.isBlank(end_time)) {
            return false;
        }
        String[] startTimeStrings = this.getStartTime().split(":");
        String[] endTimeStrings = this.getEndTime().split(":");
        try {
            if (Integer.parseInt(startTimeStrings[0]) < Integer
                    .parseInt(endTimeStrings[0])) {
                return true;
            } else if (Integer.parseInt(startTimeStrings[0]) == Integer
                    .parseInt(endTimeStrings[0])) {
                if (Integer.parseInt(startTimeStrings[1]) < Integer
                        .parseInt(endTimeStrings[1])) {
                    return true;
                }

            }
        } catch (NumberFormatException e) {
            return false;
        }
        return false;
    }

    /**
     * True if at least one day flag equals exactly 1; other non-zero values do not count.
     */
    public boolean isRepeatRight() {
        int[] days = getAllDays();
        for (int i = 0; i < days.length; i++) {
            if (days[i] == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * 设置开始时间，24小时制
     *
     * @param start_time
     */
    public void setStartTime(String start_time) {
        this.start_time = start_time;
    }

    public void setName(String mId) {
        this.name = mId;
    }

    public String toTime() {
        return getStartTime() + "-" + getEndTime();
    }

    /**
     * Appends the short name at the same index in the string array for each day flagged 1, so
     * Monday and Friday give dayStrings[0] + dayStrings[4]. With no days flagged it returns "".
     */
    public String toRepeat() {
        String repeat = "";
        int[] days = getAllDays();
        String[] dayStrings = MainApplication.getAppContext().getResources()
                .getStringArray(R.array.ruler_repeat_simple);
        for (int i = 0; i < days.length; i++) {
            if (days[i] == 1) {
                repeat += dayStrings[i];
            }
        }
        return repeat;
    }

    /**
     * Indexes outside 0..6 are ignored, and the value is stored as given, without any 0/1 check.
     */
    public void setIndexDay(int index, int day) {
        if (index >= 0 && index < 7) {
            switch (index) {
                case 0:
                    this.mon = day;
                    break;
                case 1:
                    this.tue = day;
                    break;
                case 2:
                    this.wed = day;
                    break;
                case 3:
                    this.thu = day;
                    break;
                case 4:
                    this.fri = day;
                    break;
                case 5:
                    this.sat = day;
                    break;
                case 6:
                    this.sun = day;
                    break;
                default:
                    // nothing
                    break;
            }
        }
    }

    /**
     * Bit i selects day i, and every day is rewritten. For example, flag 5 (binary 101) sets mon
     * and wed to 1 and clears the other five days. Bits above 64 have no effect.
     */
    public void setWeekDays(int flag) {
        // one bit per day, Monday first
        int[] flags = {
                1, 2, 4,
                8, 16, 32,
                64};

        for (int i = 0; i < flags.length; i++) {
            if ((flag & flags[i]) == flags[i]) {
                setIndexDay(i, 1);
            } else {
                setIndexDay(i, 0);
            }
        }
    }

    /**
     * This Monday-first order matches the indexes used by setIndexDay, setWeekDays, toRepeat and
     * getSelectMask.
     */
    public int[] getAllDays() {
        return new int[]{mon, tue, wed, thu, fri, sat, sun};
    }

    public void setDefaultAllDay(int type) {
        for (int i = 0; i < 7; i++) {
            setIndexDay(i, type);
        }
    }

    /**
     * when one day is selected, it returns non-zero
     * @return bitmask of the selected days
     */
    public int getSelectMask() {
        int[] days = getAllDays();
        int result = 0;
        for (int i = 0; i < days.length; i++) {
            if (days[i] == 1) {
                // Math.pow returns a double, and the compound assignment narrows it back to int;
                // this is exact for i below 7. For example, tue and sun give 2 + 64 = 66.
                result += Math.pow(2, i);
            }
        }
        return result;
    }

    public boolean isUsed() {
        return mInUsed;
    }

    public void setUsed(boolean isUsed){
        mInUsed = isUsed;
    }

    @Override
    public String toString() {
        return "TimeLimitRuleItemEntity{" +
                "name='" + name + '\'' +
                ", start_time='" + start_time + '\'' +
                ", end_time='" + end_time + '\'' +
                ", mon=" + mon +
                ", tue=" + tue +
                ", wed=" + wed +
                ", thu=" + thu +
                ", fri=" + fri +
                ", sat=" + sat +
                ", sun=" + sun +
                ", mIsChecked=" + mIsChecked +
                '}';
    }

    /**
     * Object.clone makes a field-by-field shallow copy. Because the class implements Cloneable,
     * the catch branch does not run and the result is not null.
     */
    @Override
    public TimeLimitRuleItemEntity clone() {
        TimeLimitRuleItemEntity o = null;
        try {
            o = (TimeLimitRuleItemEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }
}
