/*
 * Represents a time of day as public hour and minute fields, built from a time picker, from epoch
 * milliseconds or from the current clock. The hour uses the 24-hour scale of HOUR_OF_DAY.
 * Comparisons use the two fields, and formatting places the time on today's date first.
 */
package app.chat.member.model;

import android.widget.TimePicker;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeOfDay implements Serializable, Cloneable {
    public int hour;
    public int minute;

    public TimeOfDay() {
    }

    public TimeOfDay(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public static TimeOfDay fromPicker(@NonNull TimePicker picker) {
        return new TimeOfDay(picker.getHour(), picker.getMinute());
    }

    public static TimeOfDay fromMillis(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return new TimeOfDay(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    public static TimeOfDay now() {
        Calendar calendar = Calendar.getInstance();
        return new TimeOfDay(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    /**
     * Starts from the current moment, so today's date and the current seconds and milliseconds
     * stay in the result.
     */
    private long toMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        return calendar.getTimeInMillis();
    }

    @Override
    public TimeOfDay clone() {
        return new TimeOfDay(hour, minute);
    }

    /**
     * The hour decides first and the minute only on a tie. 9:30 against 9:15 gives true, and equal
     * times give false.
     */
    public boolean isAfter(@NonNull TimeOfDay calendarTime) {
        if (this.hour != calendarTime.hour) {
            return this.hour > calendarTime.hour;
        }
        return this.minute > calendarTime.minute;
    }

    public boolean isBefore(@NonNull TimeOfDay calendarTime) {
        if (this.hour != calendarTime.hour) {
            return this.hour < calendarTime.hour;
        }
        return this.minute < calendarTime.minute;
    }

    public String format(String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(this.toMillis());
    }

    public String[] formatParts(String format) {
        // Splits the formatted text on colons, so the pattern HH:mm for hour 9, minute 5 yields 09
        // and 05. A pattern without a colon yields a single element.
        return format(format).split(":");
    }
}
