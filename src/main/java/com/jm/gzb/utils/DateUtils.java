/*
 * Formats, parses and compares dates held as strings in several fixed layouts. Each layout is a
 * ThreadLocal SimpleDateFormat, since that class is not thread-safe, so every thread builds its
 * own instance on its first get(). All layouts work in the device's time zone except mUTCFormat,
 * which is fixed to UTC; getUTCDateString and the interval checks convert through it. The vCard
 * helpers test a stamp with isSecondTime to choose between the seconds and milliseconds layouts
 * before parsing.
 */
package com.jm.gzb.utils;

import android.content.Context;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateUtils {
    public static final String YESTERDAY = "yesterday";

    private static final String TAG = DateUtils.class.getSimpleName();

    public static ThreadLocal<DateFormat> dateFormat1 = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            // Locale.ENGLISH keeps parsing and output in ASCII digits whatever the device
            // language.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        }
    };
    public static ThreadLocal<DateFormat> dateFormat2 = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        }
    };
    public static ThreadLocal<DateFormat> dateFormat3 = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        }
    };

    public static ThreadLocal<DateFormat> dateFormat4 = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        }
    };
    public static ThreadLocal<DateFormat> dateFormat5 = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        }
    };

    public static ThreadLocal<DateFormat> dateFormat6 = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        }
    };
    public static ThreadLocal<DateFormat> mMilliSecondFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            // Milliseconds follow a colon, so the time part reads like 17:23:03:946.
            return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS", Locale.ENGLISH);
        }
    };
    public static ThreadLocal<DateFormat> mSecondFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
        }
    };

    /**
     * UTC Format
     * 2015-12-24T17:23:03.946Z
     */
    public static ThreadLocal<DateFormat> mUTCFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            // 'Z' is a literal letter that input must end with; the zone comes only from
            // setTimeZone(UTC), so output is in UTC and ends in Z.
            DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return utcFormat;
        }
    };

    public static String getUTCDateString(String lastTimeStamp) {
        if (TextUtils.isEmpty(lastTimeStamp))
            return "";
        try {
            // The stamp is read as device-local time and rewritten in UTC: in a UTC+8 zone,
            // 09:00:00:000 becomes 01:00:00.000Z on the same day. Empty or unparsable input
            // returns "".
            long lastTime = mMilliSecondFormat.get().parse(lastTimeStamp).getTime();
            return mUTCFormat.get().format(new Date(lastTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getUTCDateString(long timeStamp) {
        // Negative values give "", and zero formats as the epoch instant.
        if (timeStamp < 0)
            return "";
        return mUTCFormat.get().format(new Date(timeStamp));
    }

    public static boolean isSecondTime(String timeStamp) {
        // matches() needs the whole string, so "yyyy/MM/dd HH:mm:ss" text passes but a trailing
        // ":946" of milliseconds fails; \s+ allows any run of whitespace between date and time,
        // and a null stamp throws.
        Pattern p = Pattern.compile("[0-9]{4}\\/[0-9]{2}\\/[0-9]{2}\\s+[0-9]{2}:[0-9]{2}:[0-9]{2}");
        Matcher m = p.matcher(timeStamp);

        return m.matches();
    }

    public static boolean isSecondTime2(String timeStamp) {
        // Same check with dashes, the layout of dateFormat6.
        Pattern p = Pattern.compile("[0-9]{4}\\-[0-9]{2}\\-[0-9]{2}\\s+[0-9]{2}:[0-9]{2}:[0-9]{2}");
        Matcher m = p.matcher(timeStamp);

        return m.matches();
    }

    /**
     * get Before n days
     *
     * @param d   start date
     * @param day number of days to go back
     * @return the date {@code day} days before {@code d}
     */
    public static Date getDateBefore(Date d, int day) {
        Calendar now = Calendar.getInstance();
        now.setTime(d);
        // Calendar is lenient by default, so a day below 1 rolls back into earlier months: day 2
        // minus 5 gives day -3, three days before the last day of the previous month; a negative
        // day count moves forward.
        now.set(Calendar.DATE, now.get(Calendar.DATE) - day);
        return now.getTime();
    }

    /**
     * compare two date by UTC day; if date2 is later than date1, return a positive number;
     * if date2 is earlier than date1, return a negative number
     *
     * @param date1 Date
     * @param date2 Date
     * @return difference in days
     */
    public static int compareDate(Date date1, Date date2) {
        // Integer division by the milliseconds in a day counts whole UTC days since the epoch, so
        // clock time and device zone are ignored: 23:00 UTC on one day against 01:00 UTC the next
        // gives 1 although they are two hours apart.
        long date1Days = date1.getTime() / 86400000;// 24*60*60*1000
        long date2Days = date2.getTime() / 86400000;

        int days = (int) (date2Days - date1Days);

        return days;
    }

    public static String getFriendlyFormatTimeByDate(Date date) {
        if (date == null) return "";
        String friendlyTime;

        // Starts from "yyyy-MM-dd HH:mm" in device time and trims against the current date: the
        // same year drops through the first dash to "MM-dd HH:mm", and the same month and day also
        // drops through the space to "HH:mm". Any other year keeps the full string.
        friendlyTime = dateFormat2.get().format(date);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        Calendar curCalendar = Calendar.getInstance();
        if (curCalendar.get(Calendar.YEAR) == c.get(Calendar.YEAR)) {
            friendlyTime = friendlyTime.substring(friendlyTime.indexOf("-") + 1);
            if (curCalendar.get(Calendar.MONTH) == c.get(Calendar.MONTH)) {
                if (curCalendar.get(Calendar.DAY_OF_MONTH) == c.get(Calendar.DAY_OF_MONTH)) {
                    friendlyTime = friendlyTime.substring(friendlyTime.indexOf(" ") + 1);
                }
            } else if ((curCalendar.get(Calendar.MONTH) - 1) == c.get(Calendar.MONTH)) {
                // One Month
                int lastMonthMaxDay = curCalendar.get(Calendar.DAY_OF_MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            }
        } else if ((curCalendar.get(Calendar.YEAR) - 1) == c.get(Calendar.YEAR)) {
            // One Year
            int lastMonthMaxMonth = curCalendar.get(Calendar.MONTH);
            if (c.get(Calendar.MONTH) == Calendar.DECEMBER && lastMonthMaxMonth == Calendar.JANUARY) {
                int lastMonthMaxDay = curCalendar.get(Calendar.DAY_OF_MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            }
        }

        return friendlyTime;
    }

    public static String dateTime2Millisecond(String ymdhms) {
        long millionSeconds = 0;
        try {
            // Characters 0-8, 8-10 and 10-12 are parsed as yyyyMMddHHmm in the device zone. Under
            // 12 characters yields the current time, a parse failure yields 240000, and null is
            // not caught.
            String subStr = ymdhms.substring(0, 8) + ymdhms.substring(8, 10) + ymdhms.substring(10, 12);
            if (TextUtils.isEmpty(subStr)) {
                return String.valueOf(millionSeconds);
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
            millionSeconds = sdf.parse(subStr).getTime(); // 毫秒
        } catch (ParseException e) {
            e.printStackTrace();
            millionSeconds = 240000l;
        } catch (IndexOutOfBoundsException e) {
            millionSeconds = new Date().getTime();
        }

        return String.valueOf(millionSeconds);
    }

    public static String dateTime2Millisecond2(String ymdhms) {
        long millionSeconds = 0;
        try {
            // Characters 0-14 are read as yyyyMMddHHmmss in the device zone; under 14 characters
            // yields the current time, a parse failure the same fallback value as
            // dateTime2Millisecond, and null is not caught.
            String subStr = ymdhms.substring(0, 8) + ymdhms.substring(8, 10) + ymdhms.substring(10, 12) + ymdhms.substring(12, 14);
            if (TextUtils.isEmpty(subStr)) {
                return String.valueOf(millionSeconds);
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            millionSeconds = sdf.parse(subStr).getTime(); // 毫秒
        } catch (ParseException e) {
            e.printStackTrace();
            millionSeconds = 240000l;
        } catch (IndexOutOfBoundsException e) {
            millionSeconds = new Date().getTime();
        }

        return String.valueOf(millionSeconds);
    }

    /**
     * fetch vcards 每次从上次的时间开始
     *
     * @param lastFetchVcardStamp time stamp of the last vcard fetch
     * @return parsed start date, or null
     */
    public static Date getChangedVCardsDates(String lastFetchVcardStamp) { // TODO UTC: +8
        Date startDate = null;
        // Empty input returns null; a stamp matching isSecondTime parses with mSecondFormat,
        // anything else with mMilliSecondFormat, and a parse failure leaves null.
        if (TextUtils.isEmpty(lastFetchVcardStamp))
            return startDate;
        try {
            if (DateUtils.isSecondTime(lastFetchVcardStamp))
                startDate = DateUtils.mSecondFormat.get().parse(lastFetchVcardStamp);
            else startDate = DateUtils.mMilliSecondFormat.get().parse(lastFetchVcardStamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return startDate;
    }

    public static Date getChangedVCardsDates(Context context, String lastRecvMsgStamp, String lastFetchVcardStamp) {
        // TODO UTC: +8

        Date startDate = null;
        // Both stamps empty gives null, and one empty parses the other; with both present the
        // later instant wins, and if either fails to parse the result is null.
        if (!TextUtils.isEmpty(lastRecvMsgStamp) || !TextUtils.isEmpty(lastFetchVcardStamp)) {
            if (TextUtils.isEmpty(lastFetchVcardStamp)) {
                try {
                    if (DateUtils.isSecondTime(lastRecvMsgStamp))
                        startDate = DateUtils.mSecondFormat.get().parse(lastRecvMsgStamp);
                    else startDate = DateUtils.mMilliSecondFormat.get().parse(lastRecvMsgStamp);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } else if (TextUtils.isEmpty(lastRecvMsgStamp)) {
                try {
                    if (DateUtils.isSecondTime(lastFetchVcardStamp))
                        startDate = DateUtils.mSecondFormat.get().parse(lastFetchVcardStamp);
                    else startDate = DateUtils.mMilliSecondFormat.get().parse(lastFetchVcardStamp);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Date recvDate;
                    if (DateUtils.isSecondTime(lastRecvMsgStamp))
                        recvDate = DateUtils.mSecondFormat.get().parse(lastRecvMsgStamp);
                    else recvDate = DateUtils.mMilliSecondFormat.get().parse(lastRecvMsgStamp);

                    Date fetchDate;
                    if (DateUtils.isSecondTime(lastFetchVcardStamp))
                        fetchDate = DateUtils.mSecondFormat.get().parse(lastFetchVcardStamp);
                    else fetchDate = DateUtils.mMilliSecondFormat.get().parse(lastFetchVcardStamp);

                    if (recvDate.before(fetchDate))
                        startDate = fetchDate;
                    else startDate = recvDate;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        return startDate;
    }

    /**
     * 判断当前时间是否在StartTime- endTime之间  UTC Time
     * <p>
     * return true | false
     */
    public static boolean isIntervalTime(String startTimeStr, String endTimeStr) {
        // Now is tested against both ends inclusively, each parsed with mUTCFormat; an empty or
        // unparsable bound, or a start after the end, gives false.
        if (TextUtils.isEmpty(startTimeStr) || TextUtils.isEmpty(endTimeStr)) {
            return false;
        }

        boolean result = false;
        try {
            long startTime = mUTCFormat.get().parse(startTimeStr).getTime();
            long endTime = mUTCFormat.get().parse(endTimeStr).getTime();
            long time = new Date().getTime();
            if (time >= startTime && time <= endTime) {
                result = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 判断当前时间是否在StartTime之前 UTC Time
     * <p>
     * return true | false
     */
    public static boolean isBeforeTime(String startTimeStr) {
        if (TextUtils.isEmpty(startTimeStr)) {
            return false;
        }

        boolean result = false;
        try {
            long startTime = mUTCFormat.get().parse(startTimeStr).getTime();
            long time = new Date().getTime();
            // True while now is at or before the start instant; empty or unparsable input gives
            // false.
            if (time <= startTime) {
                result = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String formatTimes(int times) {
        // times counts seconds: 45 gives "00:45", 125 gives "02:05", 3725 gives "01:02:05",
        // negatives give "00:00", and a full day or more comes back as the bare number, such as
        // "86400".
        if (times < 0) {
            return "00:00";
        } else if (times < 60) {
            return String.format(Locale.ENGLISH, "00:%1$02d", times);
        } else if (times < 60 * 60) {
            return String.format(Locale.ENGLISH, "%1$02d:%2$02d", times / 60, times % 60);
        } else if (times < 60 * 60 * 24) {
            int hour = times / 3600;
            int minute = (times % 3600) / 60;
            int second = times % 60;
            return String.format(Locale.ENGLISH, "%1$02d:%2$02d:%3$02d", hour, minute, second);
        } else {
            return String.valueOf(times);
        }
    }

    /**
     * 获取原始时间时间
     */
    public static String getOriginDateStr() {
        // getOriginDate reads this through mMilliSecondFormat in the device zone, so the Date
        // equals the epoch only under UTC; in UTC+8 it is -28800000 ms.
        return "1970/01/01 00:00:00:000";
    }

    /**
     * 获取原始时间时间
     */
    public static Date getOriginDate() {
        try {
            // Null is returned only if parsing this fixed string fails.
            return mMilliSecondFormat.get().parse(getOriginDateStr());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
}
