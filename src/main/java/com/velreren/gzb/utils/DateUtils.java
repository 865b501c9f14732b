/*
 * Formats, parses and compares dates for the app. Each pattern it uses has a SimpleDateFormat that
 * is built lazily, one per thread, so callers can share the static fields across threads. The
 * local-time patterns read and write the device's default time zone, while mUTCFormat reads and
 * writes the ISO-style UTC form. getUTCDateString converts the slash millisecond form into that
 * UTC form, and isIntervalTime and isBeforeTime parse it back to compare with the current time.
 * Other helpers turn leading digit strings into epoch milliseconds, choose between the second and
 * millisecond slash patterns by regex before parsing, and render a count of seconds as a clock
 * string.
 */
package com.velreren.gzb.utils;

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

/**
 * @Description: 时间工具类
 */

public class DateUtils {

    private static final String TAG = DateUtils.class.getSimpleName();

    public static final String YESTERDAY = "yesterday";

    // 共享变量
    public static ThreadLocal<DateFormat> dateFormat1 = new ThreadLocal<DateFormat>() {

        // SimpleDateFormat keeps mutable parse state, so each of these fields gives every thread
        // its own instance, created on that thread's first get(); callers go through get() instead
        // of keeping one format across threads.
        @Override
        protected DateFormat initialValue() {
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
            return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS", Locale.ENGLISH);
        }
    };

    public static ThreadLocal<DateFormat> mSecondFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
        }
    };

    public static ThreadLocal<DateFormat> mUTCFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            // The 'Z' is a quoted literal, not a zone pattern, so the zone is fixed to UTC here;
            // formatting and parsing then both treat the text as UTC, e.g.
            // "2014-08-07T14:54:00.000Z".
            final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return dateFormat;
        }
    };

    /**
     * 获取日期的前几天时间
     *
     * @return
     */
    public static Date getDateBefore(Date date, int day) {
        // Setting DATE below 1 relies on the lenient Calendar rolling back across months and
        // years, e.g. Jan 3 with day 5 sets DATE to -2 and yields Dec 29 of the previous year; a
        // negative day moves forward, and the time of day is kept.
        Calendar now = Calendar.getInstance();
        now.setTime(date);
        now.set(Calendar.DATE, now.get(Calendar.DATE) - day);
        return now.getTime();
    }

    /**
     * 对比两个日期，返回difference的值
     *
     * @param date1
     * @param date2
     * @return int 相隔几天
     */
    public static int compareDate(Date date1, Date date2) {
        // Each date becomes a count of whole UTC days since the epoch, so the result is date2's
        // day minus date1's and can be negative; e.g. 86,399,999 ms and 86,400,000 ms are 1 ms
        // apart but give 1.
        long day1 = date1.getTime() / 86400000L;
        return (int) (date2.getTime() / 86400000L - day1);
    }

    public static String getFriendlyFormatTimeByDate(Date date) {//format:2014-08-07 22:54  ->  22:54
        if (date == null) {
            return "";
        }
        // Starts from the full "yyyy-MM-dd HH:mm" text and trims it by how much of the date
        // matches now: a different year keeps "2014-08-07 22:54", the same year gives "08-07
        // 22:54", and the same day gives "22:54".
        String returnFormatTime = DateUtils.dateFormat2.get().format(date);

        Calendar messageCalendar = Calendar.getInstance();
        messageCalendar.setTime(date);

        Calendar nowCalendar = Calendar.getInstance();

        int nowYear = nowCalendar.get(Calendar.YEAR);
        int messageYear = messageCalendar.get(Calendar.YEAR);
        if (nowYear == messageYear) {

            // indexOf finds the first '-', the one right after the four-digit year, so everything
            // from the month on is kept.
            int lastPosition = returnFormatTime.indexOf("-");
            returnFormatTime = returnFormatTime.substring(lastPosition + 1);

            int nowMonth = nowCalendar.get(Calendar.MONTH);
            int messageMonth = messageCalendar.get(Calendar.MONTH);
            if (nowMonth == messageMonth) {
                int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
                int messageDay = messageCalendar.get(Calendar.DAY_OF_MONTH);
                if (nowDay == messageDay) {
                    // Cutting after the single space leaves only "HH:mm".
                    returnFormatTime = returnFormatTime.substring(returnFormatTime.indexOf(" ") + 1);
                } else if (nowDay - 1 == messageDay) {
                }
            } else if (nowMonth - 1 == messageMonth) {
                int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
                int messageDay = messageCalendar.get(Calendar.DAY_OF_MONTH);
                int leastDayOfMonth = messageCalendar.getActualMaximum(Calendar.DATE);
                if (nowDay + messageDay == leastDayOfMonth + 1) {
                }
            }

        } else if (nowYear - 1 == messageYear) {
            int nowMonth = nowCalendar.get(Calendar.MONTH);
            int messageMonth = messageCalendar.get(Calendar.MONTH);
            if (messageMonth == 11 && nowMonth == 0) {
                int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
                int messageDay = messageCalendar.get(Calendar.DAY_OF_MONTH);
                int leastDayOfMonth = messageCalendar.getActualMaximum(Calendar.DATE);
                if (nowDay + messageDay == leastDayOfMonth + 1) {
                }
            }
        }
        return returnFormatTime;
    }

    public static String dateTime2Millisecond(String dateStr) {

        // Returns epoch ms as a string. Fewer than 12 characters gives the current time, and an
        // unparseable value gives "240000". A null dateStr throws NullPointerException, which is
        // not caught.
        long millisecondTime = 0;
        try {
            String cutStringNeeded = dateStr.substring(0, 8) + dateStr.substring(8, 10) + dateStr.substring(10, 12);
            if (TextUtils.isEmpty(cutStringNeeded)) {
                return String.valueOf(millisecondTime);
            }
            // No zone or locale is given, so the 12 digits are read as local time in the default
            // zone, e.g. "201408072254" is 22:54 on 2014-08-07 local; parsing is lenient, so month
            // 13 rolls into the next year instead of failing.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
            java.util.Date date = simpleDateFormat.parse(cutStringNeeded);
            long ts = date.getTime();
            millisecondTime = ts;

        } catch (ParseException e) {
            e.printStackTrace();
            millisecondTime = 240 * 1000;
        } catch (IndexOutOfBoundsException ex) {
            millisecondTime = new Date().getTime();
        }

        String millisecondStr = String.valueOf(millisecondTime);
        return millisecondStr;
    }

    /**
     * <从变更的数据项中截取部分字符串转换成毫秒>
     *
     * @param dateStr
     * @return String
     */
    public static String dateTime2Millisecond2(String dateStr) {

        long millisecondTime = 0;
        try {
            // Same steps as dateTime2Millisecond but with seconds: the first 14 characters are
            // read as yyyyMMddHHmmss in the default zone, a shorter string gives the current time,
            // an unparseable one gives "240000", and a null dateStr throws.
            String cutStringNeeded = dateStr.substring(0, 8) + dateStr.substring(8, 10) + dateStr.substring(10, 12) + dateStr.substring(12, 14);
            if (TextUtils.isEmpty(cutStringNeeded)) {
                return String.valueOf(millisecondTime);
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            java.util.Date date = simpleDateFormat.parse(cutStringNeeded);
            long ts = date.getTime();
            millisecondTime = ts;

        } catch (ParseException e) {
            e.printStackTrace();
            millisecondTime = 240 * 1000;
        } catch (IndexOutOfBoundsException ex) {
            millisecondTime = new Date().getTime();
        }

        String millisecondStr = String.valueOf(millisecondTime);
        return millisecondStr;
    }

    /**
     * <判断时间格式是否为yyyy/MM/dd HH:mm:ss>
     *
     * @param createTime
     * @return boolean
     */
    public static boolean isSecondTime(String createTime) {

        // 定义正则表达式
        String rex = "[0-9]{4}\\/[0-9]{2}\\/[0-9]{2}\\s+[0-9]{2}:[0-9]{2}:[0-9]{2}";

        // 编译正则表达式
        Pattern pattern = Pattern.compile(rex);
        // matches() requires the whole string to fit, e.g. "2014/08/07 22:54:00" passes but
        // "2014/08/07 22:54:00:123" does not; getChangedVCardsDates uses this difference to choose
        // between mSecondFormat and mMilliSecondFormat.
        Matcher matcher = pattern.matcher(createTime);
        return matcher.matches();


    }

    public static boolean isSecondTime2(String createTime) {

        // 定义正则表达式
        String rex = "[0-9]{4}\\-[0-9]{2}\\-[0-9]{2}\\s+[0-9]{2}:[0-9]{2}:[0-9]{2}";

        // 编译正则表达式
        Pattern pattern = Pattern.compile(rex);
        // Same check with '-' separators, e.g. "2014-08-07 22:54:00".
        Matcher matcher = pattern.matcher(createTime);
        return matcher.matches();


    }

    /**
     * <获取原始日期时间>
     *
     * @return Date
     */
    public static Date getOriginDate() {
        try {
            // The string is read in the default zone, so the Date is epoch 0 only when that zone
            // is UTC; in UTC+8 it is -28,800,000 ms.
            return mMilliSecondFormat.get().parse(getOriginDateStr());
        } catch (ParseException e) {

            e.printStackTrace();
        }
        return null;
    }

    public static String getOriginDateStr() {
        return "1970/01/01 00:00:00:000";
    }

    public static Date getChangedVCardsDates(String createTime) {
        if (TextUtils.isEmpty(createTime))
            return null;

        // Any non-empty text that does not match the second pattern is tried with the millisecond
        // pattern; text fitting neither gives null after the stack trace is printed.
        DateFormat format = isSecondTime(createTime) ? mSecondFormat.get() : mMilliSecondFormat.get();
        try {
            return format.parse(createTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * <再次修改时，过滤掉之前的修改时间>
     *
     * @param context
     * @param createTime
     * @param modifyTime
     * @return Date
     */
    public static Date getChangedVCardsDates(Context context, String createTime, String modifyTime) {
        // Null comes back up front only when both are empty; with one side empty, the other is
        // parsed alone.
        if (TextUtils.isEmpty(createTime) && TextUtils.isEmpty(modifyTime))
            return null;

        if (TextUtils.isEmpty(modifyTime)) {

            try {
                DateFormat format = isSecondTime(createTime) ? mSecondFormat.get() : mMilliSecondFormat.get();
                return format.parse(createTime);
            } catch (ParseException e) {

                e.printStackTrace();
            }
        } else if (TextUtils.isEmpty(createTime)) {
            try {
                DateFormat format = isSecondTime(modifyTime) ? mSecondFormat.get() : mMilliSecondFormat.get();
                return format.parse(modifyTime);
            } catch (ParseException e) {

                e.printStackTrace();
            }
        } else {
            try {
                DateFormat firstFormat = isSecondTime(createTime) ? mSecondFormat.get() : mMilliSecondFormat.get();
                Date firstCreate = firstFormat.parse(createTime);
                DateFormat nextFormat = isSecondTime(modifyTime) ? mSecondFormat.get() : mMilliSecondFormat.get();
                Date nextCreate = nextFormat.parse(modifyTime);
                // Returns the later of the two, and createTime's value when they are equal; if
                // either string fails to parse, the method falls through to null instead of using
                // the other.
                return firstCreate.before(nextCreate) ? nextCreate : firstCreate;
            } catch (ParseException e) {

                e.printStackTrace();
            }

        }

        return null;
    }




    public static String getUTCDateString(String dateString) {
        if (TextUtils.isEmpty(dateString)) {
            return "";
        }

        try {
            // The input is read as local slash time with milliseconds and rewritten in UTC, e.g.
            // "2014/08/07 22:54:00:000" in UTC+8 becomes "2014-08-07T14:54:00.000Z"; unparseable
            // text gives "".
            long longData = mMilliSecondFormat.get().parse(dateString).getTime();
            Date needsTime = new Date(longData);//本地时间
            String formatTime = mUTCFormat.get().format(needsTime);
            return formatTime;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getUTCDateString(long longTime) {
        // Negative times give ""; 0 gives "1970-01-01T00:00:00.000Z".
        if (longTime < 0) {
            return "";
        }

        return mUTCFormat.get().format(new Date(longTime));
    }

    /**
     * Whether the current time lies between the two UTC times
     *
     * @param startTimeStr UTC format
     * @param endTimeStr   UTC format
     * @return
     */
    public static boolean isIntervalTime(String startTimeStr, String endTimeStr) {
        if (TextUtils.isEmpty(startTimeStr) || TextUtils.isEmpty(endTimeStr)) {
            return false;
        }
        try {
            long startLong = mUTCFormat.get().parse(startTimeStr).getTime();
            long endLong = mUTCFormat.get().parse(endTimeStr).getTime();
            long currentTime = new Date().getTime();
            // Both ends are inclusive; if start is after end, no instant fits and the result is
            // false. Empty or unparseable input also gives false.
            return currentTime >= startLong && currentTime <= endLong;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }


    public static boolean isBeforeTime(String endTimeStr) {
        if (TextUtils.isEmpty(endTimeStr)) {
            return false;
        }
        try {
            long endLongTime = mUTCFormat.get().parse(endTimeStr).getTime();
            long currentTime = new Date().getTime();
            // True up to and including the end instant, false after it; empty or unparseable input
            // also gives false.
            return currentTime <= endLongTime;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String formatTimes(int millisecond) {

        if (millisecond < 0) {
            return "00:00";
        }
        // The argument is handled as a count of seconds, as the inline note below says: 90 gives
        // "01:30", 3725 gives "01:02:05", and negatives give "00:00".
        int second = millisecond;

        if (second < 60) {
            return String.format(Locale.ENGLISH, "00:%1$02d", second);
        }

        int minute = second / 60;

        if (second < 60 * 60) { //second是秒
            return String.format(Locale.ENGLISH, "%1$02d:%2$02d", minute, second % 60);
        }

        if (second < 60 * 60 * 24) {
            int hour = second / 3600;

            return String.format(Locale.ENGLISH, "%1$02d:%2$02d:%3$02d", hour, (second % 3600) / 60, second % 60);
        }

        // A day or more (86400 and up) comes back as the bare number with no colons.
        return String.valueOf(second);
    }

}
