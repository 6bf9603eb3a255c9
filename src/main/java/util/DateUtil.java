package util;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times of the device clock, and their texts.
 */
public class DateUtil {

    private static final String HOLIDAY_PATTERN = "yyyy.M.d HH:mm";

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** The current month, 0 (January) to 11. */
    public static int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    /** The current day of the month, 0-based (the 1st gives 0). */
    public static int getCurrentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
    }

    /** Today as a schedule day index: 0 = Sunday … 6 = Saturday. */
    public static int getDayOfWeek() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
    }

    /** The current hour, 0-23. */
    public static int getHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    /** The current minute, 0-59. */
    public static int getMinute() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    /** Month 1-12 as its short name ("Jan"). */
    public static String getMonthText(int month) {
        String[] names = MainApplication.getAppContext().getResources().getStringArray(R.array.shared_month_short);
        return month >= 1 && month <= 12 ? names[month - 1] : String.valueOf(month);
    }

    /** Schedule day index (0 = Sunday … 6 = Saturday) as the day's name. */
    public static String getDayName(int day) {
        String[] names = MainApplication.getAppContext().getResources().getStringArray(R.array.shared_week_full);
        return names[((day % 7) + 7) % 7];
    }

    /** Epoch seconds in the given SimpleDateFormat pattern, local time zone. */
    public static String format(long seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000L));
    }

    /** Hour and minute as "HH:mm". */
    public static String formatTime(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    /** A holiday time text "yyyy.M.d HH:mm" as epoch seconds; 0 when the text does not parse. */
    public static long toTimestamp(String text) {
        Date date = parseDate(text, HOLIDAY_PATTERN);
        return date == null ? 0 : date.getTime() / 1000L;
    }

    /** Epoch seconds as a holiday time text "yyyy.M.d HH:mm" (inverse of toTimestamp). */
    public static String formatTimestamp(long seconds) {
        return format(seconds, HOLIDAY_PATTERN);
    }

    /** The number of days of the month the date falls in. */
    public static int getDaysInMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Parses text with the pattern; null when it does not parse. */
    public static Date parseDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }
}
