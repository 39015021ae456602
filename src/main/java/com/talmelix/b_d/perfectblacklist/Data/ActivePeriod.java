package com.talmelix.b_d.perfectblacklist.Data;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Calendar;

/**
 * A class which defines the time to block a number.
 * Therefore it has three fields : startTime, endTime and daysOfWeek.
 * */

public class ActivePeriod implements Serializable {

    /**
     * These are single-bit masks, separate from the BitSet indexes, which run from 0 for Sunday to
     * 6 for Saturday.
     */
    public static final int SUN = 1;
    public static final int MON = 2;
    public static final int TUE = 4;
    public static final int WED = 8;
    public static final int THU = 16;
    public static final int FRI = 32;
    public static final int SAT = 64;

    private TimeUnit startTime;
    private TimeUnit endTime;
    private BitSet daysOfWeek ;


    /**
     * Specify the start and end time and the days of the active period for which we should
     * block a number.
     * @param startTime , start time of the number being blocked
     * @param endTime , end time of the number being blocked
     * @param daysOfWeek, BitSet representation of the days of the week the blocking
     *                    should be active
     * */
    public ActivePeriod(TimeUnit startTime, TimeUnit endTime, BitSet daysOfWeek){
        this.startTime = startTime;
        this.endTime = endTime;
        this.daysOfWeek = daysOfWeek;
    }


    public ActivePeriod() {
        // By default the period covers 00:00 through 23:59 on every day, so with inclusive bounds
        // every minute matches.
        this(new TimeUnit(0, 0), new TimeUnit(23, 59), allDays());
    }

    private static BitSet allDays(){
        BitSet allDayLong = new BitSet(7);
        // The end index is exclusive, so this sets bits 0 to 6, one for each day.
        allDayLong.set(0,7,true);
        return allDayLong;
    }

    public TimeUnit getStartTime() {
        return startTime;
    }

    public void setStartTime(TimeUnit startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(TimeUnit endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(int hour, int minute)
    {
        startTime = new TimeUnit(hour, minute);
    }

    public TimeUnit getEndTime() {
        return endTime;
    }

    public void setEndTime(int hour, int minute)
    {
        endTime = new TimeUnit(hour, minute);
    }

    public BitSet getDaysOfWeek() {
        return daysOfWeek;
    }

    /**
     * Sets the days of the week, starting with Sunday, on which the period is active.
     */
    public void setDaysOfWeek(boolean SUN,
                              boolean MON,
                              boolean TUE,
                              boolean WED,
                              boolean THU,
                              boolean FRI,
                              boolean SAT) {
        // Index 0 is Sunday so that it matches Calendar.DAY_OF_WEEK minus 1 in isPeriodNow.
        this.daysOfWeek.set(0, SUN);
        this.daysOfWeek.set(1, MON);
        this.daysOfWeek.set(2, TUE);
        this.daysOfWeek.set(3, WED);
        this.daysOfWeek.set(4, THU);
        this.daysOfWeek.set(5, FRI);
        this.daysOfWeek.set(6, SAT);
    }

    /**
     * Checks if the current time and date falls in the active period or not.
     * @return true if between the two, false if outside
     * */
    public boolean isPeriodNow(){
        boolean ret = false;

        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int currentMinute = Calendar.getInstance().get(Calendar.MINUTE);
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives
        // the BitSet index 0 to 6.
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)-1;

        // times as minutes since midnight
        int currentTime = currentHour * 60 + currentMinute;
        // For example, 22:30 becomes 22 * 60 + 30 = 1350.
        int start = startTime.getHour() * 60 + startTime.getMinute();
        int end = endTime.getHour() * 60 + endTime.getMinute();

        if(daysOfWeek.get(currentDay)) {
            // A start later than the end wraps past midnight. For 22:00 to 06:00, both 23:00 and
            // 05:00 match, with inclusive bounds. Only the current day's bit is checked, so the
            // early-morning part needs that day's bit set.
            if( (startTime.getMinute() > endTime.getMinute() && (startTime.getHour() == endTime.getHour()))
                    || (startTime.getHour() > endTime.getHour()) ) {
                // period wraps past midnight
                if( currentTime >= start || currentTime <= end ) {
                    ret = true;
                }
            } else {
                // When start equals end, neither branch matches and the result is false.
                if( (endTime.getMinute() > startTime.getMinute() && (startTime.getHour() == endTime.getHour()))
                        || (startTime.getHour() < endTime.getHour()) ) {
                    if (currentTime >= start && currentTime <= end) {
                        ret = true;
                    }
                }
            }
        }

        return ret;
    }

    @Override
    public String toString() {
        return "ActivePeriod{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", daysOfWeek=" + daysOfWeek +
                '}';
    }
}
