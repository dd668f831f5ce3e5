package unnamed;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Day starts, billing cycles and date texts. Traffic rows are keyed by the start of their day in
 * milliseconds; a billing cycle starts on the record start day of the month.
 */
public final class DateUtils {

    public static final String DATE_FORMAT = "yyyy/MM/dd";
    public static final String DATE_FORMAT_DAY = "yyyyMMdd";
    public static final String TIME_FORMAT = "HH:mm";
    public static final Date DEFAULT_DATE = new Date(0L);

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private DateUtils() {
    }

    /**
     * Local midnight in the default time zone; this is the key of that day's traffic rows.
     */
    public static long getDayStart(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static long getTodayStart() {
        return getDayStart(new Date());
    }

    public static long getCurrentDayStart() {
        return getTodayStart();
    }

    public static long getTodayStartTime() {
        return getTodayStart();
    }

    public static long toDateValue(Date date) {
        return getDayStart(date);
    }

    public static long getDateKey(Date date) {
        return getDayStart(date);
    }

    public static long toDayKey(Date date) {
        return getDayStart(date);
    }

    public static boolean isSameDay(long time1, long time2) {
        return getDayStart(new Date(time1)) == getDayStart(new Date(time2));
    }

    public static long millisToDays(long millis) {
        // Whole days, rounded down: 36 hours gives 1.
        return millis / DAY_MS;
    }

    /**
     * Start of the first and of the last day of the billing cycle that holds the date.
     */
    public static long[] getCycleRange(int startDay, Date date) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getDayStart(date));
        int day = c.get(Calendar.DAY_OF_MONTH);
        // A date before the start day belongs to a cycle that began last month. Start days past
        // the month end clamp: 31 in a 30-day month means the 30th.
        if (day < Math.min(startDay, c.getActualMaximum(Calendar.DAY_OF_MONTH))) {
            c.add(Calendar.MONTH, -1);
        }
        // Clamped again, because the month may have just changed.
        c.set(Calendar.DAY_OF_MONTH, Math.min(startDay, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        long start = c.getTimeInMillis();
        c.add(Calendar.MONTH, 1);
        // The last day is the day before the next cycle starts: start day 15 with Mar 20 gives Mar
        // 15 to Apr 14.
        c.set(Calendar.DAY_OF_MONTH, Math.min(startDay, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        c.add(Calendar.DAY_OF_MONTH, -1);
        return new long[]{start, c.getTimeInMillis()};
    }

    public static long[] getPeriodRange(int startDay, Date date) {
        return getCycleRange(startDay, date);
    }

    public static long[] getRecordPeriod(int startDay, Date date) {
        return getCycleRange(startDay, date);
    }

    /**
     * Days from the start of the billing cycle to the date, both counted.
     */
    public static int countRecordDays(int startDay, Date date) {
        long start = getCycleRange(startDay, date)[0];
        // Rounding absorbs 23- or 25-hour DST days, and the start day counts as 1: Mar 15 to Mar
        // 20 gives 6.
        return (int) Math.round((getDayStart(date) - start) / (double) DAY_MS) + 1;
    }

    public static String format(long time, DateFormat format) {
        return format.format(new Date(time));
    }

    public static String format(long time, String pattern) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static String format(String pattern) {
        return format(System.currentTimeMillis(), pattern);
    }

    public static String formatTime(long time, String pattern) {
        return format(time, pattern);
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(date);
    }

    public static String currentDate() {
        return format(DATE_FORMAT);
    }

    /**
     * Day and month name separated by one space, e.g. "05 Jan".
     */
    public static String formatDayMonth(Date date) {
        // The month name follows the default locale.
        return new SimpleDateFormat("dd MMM", Locale.getDefault()).format(date);
    }

    public static String formatCurveDate(Date date) {
        return new SimpleDateFormat("yyyy/MM", Locale.getDefault()).format(date);
    }

    /**
     * First and last day of the date's month, as "MM/dd".
     */
    public static String[] getDateRange(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        SimpleDateFormat format = new SimpleDateFormat("MM/dd", Locale.getDefault());
        c.set(Calendar.DAY_OF_MONTH, 1);
        // Formatted before the calendar moves to the last day.
        String first = format.format(c.getTime());
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return new String[]{first, format.format(c.getTime())};
    }

    /**
     * A duration in milliseconds as "HH:mm:ss".
     */
    public static String formatElapsedTime(long millis) {
        long seconds = millis / 1000;
        // Hours are not capped at 24: 90000000 ms gives 25:00:00.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
