package com.dravenex.secureline.ui.view.dravenex.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Calendar;

/**
 * Date and time texts for lists and profiles. The style numbers of formatTime:
 * 1 last seen (time today, else date and time), 2 and 3 list dates (time today, "Yesterday",
 * else the date), 4 time only, 5 day (Today, Yesterday or the full date), 7 date and time.
 */
public final class DateTimeUtils {

    private DateTimeUtils() {
    }

    public static String formatTime(Context context, long millis, int style) {
        switch (style) {
            case 1:
                return isToday(millis)
                        ? DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_TIME)
                        : DateUtils.formatDateTime(context, millis,
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH);
            case 2:
            case 3:
                if (isToday(millis)) {
                    return DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_TIME);
                }
                if (isYesterday(millis)) {
                    return relativeDay(millis);
                }
                return DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE);
            case 4:
                return DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_TIME);
            case 5:
                if (isToday(millis) || isYesterday(millis)) {
                    return relativeDay(millis);
                }
                return DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
            default:
                return DateUtils.formatDateTime(context, millis,
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
        }
    }

    public static String formatTimestamp(Context context, long millis, int style) {
        return formatTime(context, millis, style);
    }

    /** Weekday and time, e.g. for a contact's local time. */
    public static String formatDayAndTime(Context context, long millis) {
        return DateUtils.formatDateTime(context, millis,
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_TIME);
    }

    /** Call duration in seconds as "m:ss" or "h:mm:ss". */
    public static String formatCallDuration(Context context, Long seconds) {
        return DateUtils.formatElapsedTime(seconds == null ? 0 : seconds);
    }

    /** "5 minutes ago", "2 days ago". */
    public static String timeAgo(long millis) {
        return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static boolean isSameDay(long first, long second) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(first);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    private static boolean isToday(long millis) {
        return isSameDay(millis, System.currentTimeMillis());
    }

    private static boolean isYesterday(long millis) {
        return isSameDay(millis, System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
    }

    private static String relativeDay(long millis) {
        return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString();
    }
}
