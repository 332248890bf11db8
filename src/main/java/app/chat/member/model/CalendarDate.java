/*
 * Represents a calendar day as public day, month and year fields, built from a date picker, from
 * epoch milliseconds or from the current date. Month follows Calendar and DatePicker numbering,
 * which starts at zero for the first month. Comparisons work field by field. format goes through
 * toMillis to turn the day back into an instant in the default time zone.
 */
package app.chat.member.model;

import android.widget.DatePicker;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CalendarDate implements Serializable, Cloneable {
    public int day;
    public int month;
    public int year;

    public static CalendarDate fromPicker(@NonNull DatePicker picker) {
        CalendarDate date = new CalendarDate();
        date.day = picker.getDayOfMonth();
        date.month = picker.getMonth();
        date.year = picker.getYear();
        return date;
    }

    public static CalendarDate fromMillis(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);

        CalendarDate date = new CalendarDate();
        date.day = calendar.get(Calendar.DAY_OF_MONTH);
        date.month = calendar.get(Calendar.MONTH);
        date.year = calendar.get(Calendar.YEAR);

        return date;
    }

    public static CalendarDate today() {
        Calendar calendar = Calendar.getInstance();

        CalendarDate date = new CalendarDate();
        date.day = calendar.get(Calendar.DAY_OF_MONTH);
        date.month = calendar.get(Calendar.MONTH);
        date.year = calendar.get(Calendar.YEAR);

        return date;
    }

    @Override
    public CalendarDate clone() {
        CalendarDate date = new CalendarDate();
        date.year = this.year;
        date.month = this.month;
        date.day = this.day;
        return date;
    }

    /**
     * Compares year, then month, then day. With equal years and months 4 against 3, the result is
     * true whatever the days are. Equal dates give false here and in isBefore.
     */
    public boolean isAfter(@NonNull CalendarDate calendarDate) {
        if (this.year != calendarDate.year) {
            return this.year > calendarDate.year;
        }
        if (this.month != calendarDate.month) {
            return this.month > calendarDate.month;
        }
        return this.day > calendarDate.day;
    }

    public boolean isBefore(@NonNull CalendarDate calendarDate) {
        if (this.year != calendarDate.year) {
            return this.year < calendarDate.year;
        }
        if (this.month != calendarDate.month) {
            return this.month < calendarDate.month;
        }
        return this.day < calendarDate.day;
    }

    public String format(String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(this.toMillis());
    }

    /**
     * Calendar.getInstance starts at the current moment and set changes only year, month and day,
     * so the result carries the current time of day.
     */
    public long toMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        return calendar.getTimeInMillis();
    }
}
