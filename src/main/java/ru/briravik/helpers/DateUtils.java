/*
 * Builds Russian display strings for a discount's active period and for how long ago an entry
 * happened, and answers elapsed-time checks against the current clock. The end-of-discount test
 * uses the same seconds-times-1000 and raw-offset conversion as DateHelper, so both agree on the
 * end moment.
 */
package ru.briravik.helpers;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    private static final String TAG = "ru.briravik.helpers.DateUtils";

    /**
     * Returns the 'work time' formatted string
     * */
    public static String workingTimeString(DateHelper discountStartDate, DateHelper discountEndDate) {
        // An ended discount returns early, before any date parts are read.
        if (discountIsEnd(discountEndDate.getDate())) {
            return "Акция завершена";
        }

        int startDay, endDay;
        int startYear, endYear;
        String startMonth, endMonth;
        String startDayString, endDayString;

        // Only the end date's time of day is shown, after "до".
        int minute = discountEndDate.getMinute();
        int hours = discountEndDate.getHours();

        startDay = discountStartDate.getDay();
        startMonth = discountStartDate.getMonth();
        startYear = discountStartDate.getYear();
        startDayString = String.valueOf(startDay);
        endDay = discountEndDate.getDay();
        endMonth = discountEndDate.getMonth();
        endYear = discountEndDate.getYear();
        endDayString = String.valueOf(endDay);

        // Picks the shortest form from the parts both ends share. Example: start day 3 and end day
        // 7 of the same month and year gives "3 - 7 <month> <year> до 18:05". With different
        // years, both ends are printed in full.
        if (startDay == endDay && startMonth.equals(endMonth) && startYear == endYear) {
            return endDayString + " " + endMonth + " " + endYear +
                    " до " + String.format("%02d:%02d", hours, minute);
        } else if (startMonth.equals(endMonth) && startYear == endYear) {
            return startDayString + " - " + endDayString + " " + endMonth + " " + endYear +
                    " до " + String.format("%02d:%02d", hours, minute);
        } else if (startYear == endYear) {
            return startDayString + " " + startMonth + " - " + endDayString + " " + endMonth + " " +
                    String.valueOf(endYear) + " до " + String.format("%02d:%02d", hours, minute);
        } else {
            return startDayString + " " + startMonth + " " + String.valueOf(startYear) +
                    " - " + endDayString + " " + endMonth + " " + String.valueOf(endYear) +
                    " до " + String.format("%02d:%02d", hours, minute);
        }
    }

    public static boolean discountIsEnd(Date endDate) {

        // Seconds times 1000, minus the raw offset. The discount counts as ended from that exact
        // millisecond onward, because the test below uses >=.
        long millis = endDate.getTime() * 1000;
        //offset for time zone
        int tz = Calendar.getInstance().getTimeZone().getRawOffset();
        millis -= tz;

        Date nowDate = new Date();
        return nowDate.getTime() >= millis;
    }

    /**
     * Returns the history time of the entry
     * */
    public static String historyTimeString(long entryTime) {
        // entryTime is taken as milliseconds and compared directly with now. Example: 7,500 s ago
        // gives "2 час.назад" through integer division. A future entryTime gives negative seconds,
        // which fall under 60 and show "Сейчас".
        Date nowDate = new Date();
        long now = nowDate.getTime();

        long fullEntryInterval = now - entryTime;
        long seconds = fullEntryInterval / 1000;

        if (seconds < 60) {
            return "Сейчас";
        } else if (seconds < 3600) {
            return String.valueOf(seconds / 60) + " мин.назад";
        } else {
            return String.valueOf(seconds / 3600) + " час.назад";
        }
    }

    public static boolean clearStatsIsNeed(long entryTime) {
        Date nowDate = new Date();
        long now = nowDate.getTime();
        long fullEntryInterval = now - entryTime;
        long second = fullEntryInterval / 1000;

        // An entry exactly 86400 seconds old already qualifies.
        return second >= 86400; // 24 hours
    }

    public static boolean moratoriumIsEnd(long entryTime) {
        Date nowDate = new Date();
        long now = nowDate.getTime();
        long fullEntryInterval = now - entryTime;
        long second = fullEntryInterval / 1000;

        // The test is strictly greater, so an entry exactly 3600 seconds old has not yet passed
        // the moratorium.
        return second > 3600; // 1 hours
    }

}
