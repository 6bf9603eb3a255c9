package utils;

import android.content.Context;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;

/**
 * Texts of schedule periods: times of day and the days a period repeats on.
 */
public class ScheduleTextUtil {

    /** Minutes since midnight as "HH:mm" (450 gives "07:30"). */
    public static String getTimeText(int minutes) {
        return String.format(java.util.Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * The repeat-day mask as text: bit 0 is Sunday up to bit 6 Saturday. A value of 0x80 or more
     * marks an unused slot and gives "".
     */
    public static String getRepeatDayText(int repeatDay) {
        if (repeatDay >= 0x80) {
            return "";
        }
        Context context = MainApplication.getAppContext();
        int days = repeatDay & 0x7F;
        if (days == 0x7F) {
            return context.getString(R.string.shared_repeat_every_day);
        } else if (days == 0x3E) {
            return context.getString(R.string.shared_repeat_workdays);
        } else if (days == 0x41) {
            return context.getString(R.string.shared_repeat_weekend);
        } else if (days == 0) {
            return context.getString(R.string.shared_repeat_never);
        }
        String[] names = context.getResources().getStringArray(R.array.shared_week_short);
        StringBuilder text = new StringBuilder();
        // Monday first, Sunday last, as a week is read.
        for (int i = 1; i <= 7; i++) {
            int day = i % 7;
            if (((days >> day) & 1) == 1) {
                if (text.length() > 0) {
                    text.append(' ');
                }
                text.append(names[day]);
            }
        }
        return text.toString();
    }
}
