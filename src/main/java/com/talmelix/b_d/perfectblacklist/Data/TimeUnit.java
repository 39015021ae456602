package com.talmelix.b_d.perfectblacklist.Data;

import java.io.Serializable;
import java.util.Locale;

/**
 * A time of day, in hours (0 to 23) and minutes, as the active period's start and end.
 */
public class TimeUnit implements Serializable {

    private int hour;
    private int minute;

    public TimeUnit(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    /**
     * Shown on the details form's From and To buttons, e.g. "08:05".
     */
    @Override
    public String toString() {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }
}
