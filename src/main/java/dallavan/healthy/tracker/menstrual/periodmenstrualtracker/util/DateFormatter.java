/*
 * Date helpers built on SimpleDateFormat and Calendar. format and parse convert epoch milliseconds
 * to and from text. getDaysBetween snaps both ends to local midnight through startOfDay and is the
 * only base for isSameDay and isAfterDay. A fresh formatter or Calendar is made on every call, so
 * no instance is shared between callers or threads.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Turns epoch milliseconds into text and back with SimpleDateFormat patterns, and compares dates
 * by calendar day. Everything uses the default locale and time zone, so a label written by format
 * parses back with the same pattern.
 */
public class DateFormatter {

    /**
     * A nominal day, used only to turn a midnight-to-midnight difference into a day count by
     * rounding.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static String format(long millis, String pattern) {
        // A new formatter per call is used because SimpleDateFormat instances are not thread-safe.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        return formatter.format(new Date(millis));
    }

    /**
     * @return epoch milliseconds of the text read with the pattern. Any failure, including null
     *         text, is printed and returns -1, so callers test for 0 or less.
     */
    public static long parse(String text, String pattern) {
        long result = -1;
        try {
            result = new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Whole calendar days from the day of startMillis to the day of endMillis, negative when end
     * lies on an earlier day. Time of day is ignored.
     */
    public static int getDaysBetween(long startMillis, long endMillis) {
        // Local midnights are compared; a day across a daylight-saving change is 23 or 25 hours
        // long, so the span is rounded rather than cut.
        return (int) Math.round((startOfDay(endMillis) - startOfDay(startMillis)) / (double) DAY_MILLIS);
    }

    /**
     * Zero days between the two midnights means the same day, so 00:01 and 23:59 of one date
     * match; a null Date throws NullPointerException at getTime.
     */
    public static boolean isSameDay(Date date1, Date date2) {
        return getDaysBetween(date1.getTime(), date2.getTime()) == 0;
    }

    /**
     * @return true when date falls on a later calendar day than other.
     */
    public static boolean isAfterDay(Date date, Date other) {
        // The arguments are swapped into getDaysBetween(start, end), so a positive count means
        // date is the later one: other on the 3rd at 23:00 and date on the 4th at 01:00 give 1,
        // and so true.
        return getDaysBetween(other.getTime(), date.getTime()) > 0;
    }

    public static boolean isToday(Date date) {
        return MonthCalendar.isToday(date);
    }

    /**
     * Adds calendar days, so the time of day stays the same across a daylight-saving change.
     */
    public static Date addDays(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Example: 10:00 on the day before a spring-forward change plus one day gives 10:00 the
        // next day, only 23 hours later.
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }

    /**
     * Zeroes the time fields in the default zone, giving that day's local midnight, which
     * getDaysBetween needs to count whole days.
     */
    private static long startOfDay(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }
}
