/*
 * A User that also records when it was created, as a formatted call time returned by getCallDate
 * and shown by toString.
 */
package com.talmelix.b_d.perfectblacklist.Readers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LogUser extends User {

    protected String callDate;
    public LogUser(String name, String phoneNumber) {
        super(name, phoneNumber);
        callDate= getDateTimeAdded(Calendar.getInstance().getTime());
    }
    public String getCallDate()
    {
        return callDate;
    }

    @Override
    public String toString() {
        return "Name='" + name + "', Number='" + phoneNumber +"'"+
                "callDate='" + callDate  +
                '}';
    }
    /**
     * Uses the default locale: 24-hour hour:minute, then a two-digit day, short month name and
     * four-digit year.
     */
    public String getDateTimeAdded(Date dateTimeAdded) {
        //calculate DateTimeAdded format
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm, dd MMM, yyyy");
        return sdf.format(dateTimeAdded.getTime());
    }
}
