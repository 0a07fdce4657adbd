/*
 * Splits one Date into minute, hour of day, day of month, localized month name and year, all at
 * construction. The getters only read these cached fields, so changing the Date object later does
 * not update them.
 */
package ru.briravik.helpers;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateHelper {

    private Date mDate;
    private int mMinute;
    private int mHours;
    private int mDay;
    private String mMonth;
    private int mYear;

    public DateHelper(Date date) {
        this.mDate = date;
        fetchDateParts();
    }

    private void fetchDateParts() {

        Calendar calendar = Calendar.getInstance();
        // getTime() is read as a count of seconds: a value of 1000 becomes 1,000,000 ms. The
        // zone's raw offset, which excludes daylight saving, is then subtracted before the
        // calendar splits the instant.
        long millis = mDate.getTime() * 1000;
        //offset for time zone
        int tz = Calendar.getInstance().getTimeZone().getRawOffset();
        calendar.setTimeInMillis(millis - tz);

        mMinute = calendar.get(Calendar.MINUTE);
        mHours = calendar.get(Calendar.HOUR_OF_DAY);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        // The full month name in the default locale; DateUtils compares these strings to decide
        // whether two dates share a month.
        mMonth = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        mYear = calendar.get(Calendar.YEAR);

    }

    public Date getDate() {
        return mDate;
    }

    public int getMinute() {
        return mMinute;
    }

    public int getHours() {
        return mHours;
    }

    public int getDay() {
        return mDay;
    }

    public String getMonth() {
        return mMonth;
    }

    public int getYear() {
        return mYear;
    }
}
