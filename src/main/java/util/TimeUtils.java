/*
 * Date and time helpers built on SimpleDateFormat with Locale.US. They format durations and
 * today's date, give the gap in seconds between two millisecond timestamps, and compare or
 * range-check date strings in a pattern the caller supplies. Each call builds its own formatter,
 * so no formatter instance is shared between threads.
 */
package util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    //影片長度 秒 -> "m:ss"
    public static String duration2String(int seconds) {
        // 125 seconds gives "2:05". Minutes are not capped, so 3725 gives "62:05".
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    //目前時間(毫秒)
    public static long getTimeStamp() {
        return System.currentTimeMillis();
    }

    //兩個毫秒時間相差的秒數
    public static long getDistance(long timestamp1, long timestamp2) {
        // Integer division truncates: timestamps 2500 ms apart give 2.
        return Math.abs(timestamp1 - timestamp2) / 1000;
    }

    public static String getTodayString() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    /**
     * -1 when date1 is before date2, 0 when equal, 1 when after. Text that does not parse gives 0.
     */
    public static int compareDate(String date1, String date2, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        try {
            Date d1 = sdf.parse(date1);
            Date d2 = sdf.parse(date2);
            // signum reduces compareTo's result to -1, 0 or 1.
            return Integer.signum(d1.compareTo(d2));
        } catch (ParseException e) {
            return 0;
        }
    }

    //start <= day <= end
    public static boolean isBetween(String start, String day, String end, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        try {
            Date dStart = sdf.parse(start);
            Date dDay = sdf.parse(day);
            Date dEnd = sdf.parse(end);
            // Using negations makes both ends inclusive, so a day equal to start or end counts.
            return !dDay.before(dStart) && !dDay.after(dEnd);
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Whether a login on dayTime ("yyyy-MM-dd") still continues today: dayTime is yesterday or today.
     */
    public static boolean isContinuous(String dayTime) {
        Calendar yesterday = Calendar.getInstance();
        // Calendar.add rolls across month and year ends, so on the first of a month this gives the
        // last day of the month before.
        yesterday.add(Calendar.DATE, -1);
        String yesterdayString = new SimpleDateFormat(DATE_FORMAT, Locale.US).format(yesterday.getTime());
        // Needs an exact text match, so a date without zero-padded month or day never matches. A
        // null dayTime throws NullPointerException.
        return dayTime.contentEquals(yesterdayString) || dayTime.contentEquals(getTodayString());
    }
}
