package com.jm.gzb.utils.time;

import android.content.Context;
import android.text.format.DateFormat;

import com.jm.gzb.R;

import java.util.Calendar;

/**
 * Message times for display: the time of day for today, "yesterday" and the time for yesterday,
 * the date for this year, and the full date for earlier years.
 */
public class MessageDateFormat {

    private static final MessageDateFormat INSTANCE = new MessageDateFormat();

    public static MessageDateFormat getInstance() {
        return INSTANCE;
    }

    /**
     * In a chat: always with the time of day, e.g. "09:05", "Yesterday 09:05", "03-14 09:05",
     * "2021-03-14 09:05".
     */
    public CharSequence formatForChat(Context context, long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        String clock = DateFormat.format("HH:mm", then).toString();
        switch (daysAgo(then)) {
            case 0:
                return clock;
            case 1:
                return context.getString(R.string.yesterday) + " " + clock;
            default:
                return DateFormat.format(sameYear(then) ? "MM-dd" : "yyyy-MM-dd", then) + " " + clock;
        }
    }

    /**
     * In a list: the time of day for today only, e.g. "09:05", "Yesterday", "03-14", "2021-03-14".
     */
    public CharSequence format(Context context, long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        switch (daysAgo(then)) {
            case 0:
                return DateFormat.format("HH:mm", then);
            case 1:
                return context.getString(R.string.yesterday);
            default:
                return DateFormat.format(sameYear(then) ? "MM-dd" : "yyyy-MM-dd", then);
        }
    }

    private static boolean sameYear(Calendar then) {
        return then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Whole calendar days between then and today; negative for a time in the future.
     */
    private static int daysAgo(Calendar then) {
        Calendar day = (Calendar) then.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return (int) Math.round((today.getTimeInMillis() - day.getTimeInMillis()) / 86400000d);
    }
}
