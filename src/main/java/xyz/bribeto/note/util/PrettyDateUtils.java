/*
 * Turns epoch-millisecond timestamps into display strings: relative phrases such as minutes or
 * days ago, calendar-aware labels for today, yesterday and the day before, and plain
 * SimpleDateFormat patterns. Label text and some patterns come from string resources read through
 * the application object from NoteApp, so that object must exist before any method or field here
 * is touched. formatDefault and formatCreatedUpdated both go through formatDisplayTime, which
 * relies on isSameDay and the pattern helpers. Each formatter is built inside the call with the
 * default locale and time zone, so calls share no formatter.
 */
package xyz.bribeto.note.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import xyz.bribeto.note.NoteApp;
import xyz.bribeto.note.R;
import xyz.bribeto.note.annotation.ProguardKeep;

public class PrettyDateUtils {
    @ProguardKeep
    private static final String warning = "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！";

    /**
     * These labels are read once, when the class is first loaded. NoteApp.app must already be
     * set by then, and a later locale change is not picked up while the process lives.
     */
    private static String textJustNow = getAppContext().getString(R.string.time_justnow);
    private static String textMin = getAppContext().getString(R.string.time_min);
    private static String textHour = getAppContext().getString(R.string.time_hour);
    private static String textDay = getAppContext().getString(R.string.time_day);
    private static String textWeek = getAppContext().getString(R.string.time_week);
    private static String textMonth = getAppContext().getString(R.string.time_month);
    private static String textYear = getAppContext().getString(R.string.time_year);

    private static String textToday = getAppContext().getString(R.string.time_today);
    private static String textYesterday = getAppContext().getString(R.string.time_yesterday);
    private static String textBeforeYesterday = getAppContext().getString(R.string.time_beforeyesterday);
    private static String textFuture = getAppContext().getString(R.string.time_future);

    private static String textAfterMin = getAppContext().getString(R.string.time_after_min);
    private static String textAfterHour = getAppContext().getString(R.string.time_after_hour);
    private static String textAfterDay = getAppContext().getString(R.string.time_after_day);
    private static String textAfterWeek = getAppContext().getString(R.string.time_after_week);
    private static String textAfterMonth = getAppContext().getString(R.string.time_after_month);
    private static String textAfterYear = getAppContext().getString(R.string.time_after_year);


    /**
     * Millisecond units used only by formatRelative; a month is a flat 30 days and a year a flat
     * 365 days, not calendar lengths.
     */
    private static long msPerMinute = 60 * 1000;
    private static long msPerHour = 60 * msPerMinute;
    private static long msPerDay = 24 * msPerHour;
    private static long msPerWeek = 7 * msPerDay;
    private static long msPerMonth = 30 * msPerDay;
    private static long msPerYear = 365 * msPerDay;

    /**
     * 获取应用的Context
     */
    public static Context getAppContext() {
        // Returns the application object held by NoteApp; every resource lookup in this class goes
        // through it.
        return NoteApp.Companion.getApp();
    }

    /**
     * 按资源中的格式格式化时间
     */
    public static String formatResPattern(int resId, long time) {
        // The resource text is used as a SimpleDateFormat pattern, so it must follow that syntax;
        // the default locale decides month and weekday names.
        SimpleDateFormat format = new SimpleDateFormat(getAppContext().getString(resId), Locale.getDefault());
        return format.format(new Date(time));
    }

    /**
     * 格式化时间 刚刚 / 几分钟前 / 几小时前 / 几天前
     */

    public static String formatRelative(long time) {

        // Picks the first unit the gap is still below and divides with truncation: a gap of 90
        // minutes (5,400,000 ms) is under a day, so it yields 5,400,000 / 3,600,000 = 1 followed
        // by the hour label. Past and future gaps use separate suffix labels, and a gap under one
        // minute in either direction returns the just-now label.
        long now = System.currentTimeMillis();
        long diff = 0;
        if (now >= time) {
            diff = now - time;
            if (diff < msPerMinute) {
                return textJustNow;
            } else if (diff < msPerHour) {
                // The count is joined in front of the label with no space, so each resource text
                // must read correctly after a bare number.
                return diff / msPerMinute + textMin;
            } else if (diff < msPerDay) {
                return diff / msPerHour + textHour;
            } else if (diff < msPerWeek) {
                return diff / msPerDay + textDay;
            } else if (diff < msPerMonth) {
                return diff / msPerWeek + textWeek;
            } else if (diff < msPerYear) {
                return diff / msPerMonth + textMonth;
            } else {
                return diff / msPerYear + textYear;
            }
        } else {
            diff = time - now;
            if (diff < msPerMinute) {
                return textJustNow;
            } else if (diff < msPerHour) {
                return diff / msPerMinute + textAfterMin;
            } else if (diff < msPerDay) {
                return diff / msPerHour + textAfterHour;
            } else if (diff < msPerWeek) {
                return diff / msPerDay + textAfterDay;
            } else if (diff < msPerMonth) {
                return diff / msPerWeek + textAfterWeek;
            } else if (diff < msPerYear) {
                return diff / msPerMonth + textAfterMonth;
            } else {
                return diff / msPerYear + textAfterYear;
            }
        }
    }

    /**
     * 格式化时间
     */
    public static String formatCreatedUpdated(long createdAt, long updatedAt) {

        // The created time is a plain year-month-day date, while the updated time goes through
        // formatDefault and may read as today, yesterday and so on; the resource format takes them
        // as its first and second arguments.
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return String.format(Locale.getDefault(),
                getAppContext().getString(R.string.format_created_updated_time),
                format1.format(new Date(createdAt)),
                formatDefault(updatedAt));
    }

    /**
     * 格式化时间
     */
    public static String formatDisplayTime(long time, boolean showTime) {

        // now is read once, so every comparison below uses the same instant.
        long now = System.currentTimeMillis();

        // 本地时间早于 发布时间，则不显示时间
        if (time > now) {
            // Any timestamp after the device clock, even by a millisecond, gets the fixed future
            // label instead of a date.
            return textFuture;

        } else {
            // 本地时间晚于发布时间
            Calendar targetCalendar = Calendar.getInstance();
            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.setTimeInMillis(now);
            targetCalendar.setTimeInMillis(time);

            // 如果是同一天 显示时间 12: ：00  / 12:00
            if (isSameDay(currentCalendar.getTimeInMillis(), targetCalendar.getTimeInMillis())) {
                if (showTime) {
                    return formatWithPattern("HH:mm", time);
                } else {
                    return formatResPattern(R.string.time_format_today, time);
                }
            }

            // 如果是昨天
            currentCalendar.add(Calendar.DAY_OF_YEAR, -1);
            if (isSameDay(currentCalendar.getTimeInMillis(), targetCalendar.getTimeInMillis())) {
                if (showTime) {
                    return formatWithPattern("MM-dd", time);
                } else {
                    return formatResPattern(R.string.time_format_yesterday, time);

                }
            }

            // 如果是前天
            currentCalendar.add(Calendar.DAY_OF_YEAR, -1);
            if (isSameDay(currentCalendar.getTimeInMillis(), targetCalendar.getTimeInMillis())) {
                if (showTime) {
                    return formatWithPattern("MM-dd", time);
                } else {
                    return formatResPattern(R.string.time_format_before_yesterday, time);
                }
            }

            // 如果是今年
            if (currentCalendar.get(Calendar.YEAR) == targetCalendar.get(Calendar.YEAR)) {
                if (showTime) {
                    return formatWithPattern("MM-dd", time);
                } else {
                    return formatResPattern(R.string.time_format_date, time);

                }
            }
            // 显示年份
            if (showTime) {
                // With showTime set, timestamps from earlier years show only year and month.
                return formatWithPattern("yyyy-MM", time);
            } else {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                return format.format(new Date(time));
            }
        }
    }

    /**
     * 格式化时间
     */
    public static String formatWithPattern(String pattern, long time) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(new Date(time));
    }


    /**
     * Gives a separator-free stamp from year down to seconds, so such stamps sort as text in time
     * order.
     */
    public static String formatFileStamp(Date date) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(date);
    }

    public static String formatShortDate(long time) {
        // Month without padding, day padded to two digits.
        return new SimpleDateFormat("M/dd", Locale.getDefault()).format(new Date(time));
    }

    /**
     * 是否是同一天
     */
    public static boolean isSameDay(long time1, long time2) {
        // Compares calendar year, month and day of month in the default time zone: two instants
        // one minute apart across midnight give false, while two instants almost 24 hours apart
        // inside one day give true.
        Calendar calSrc = Calendar.getInstance(Locale.getDefault());
        calSrc.setTimeInMillis(time1);
        Calendar calDst = Calendar.getInstance(Locale.getDefault());
        calDst.setTimeInMillis(time2);
        return ((calSrc.get(Calendar.YEAR) == calDst.get(Calendar.YEAR))
                && (calSrc.get(Calendar.MONTH) == calDst.get(Calendar.MONTH))
                && (calSrc.get(Calendar.DAY_OF_MONTH) == calDst.get(Calendar.DAY_OF_MONTH)));
    }


    /**
     * 星期X
     */
    public static String formatWeekday(long time) {
        // EEEE gives the full weekday name in the default locale's language.
        SimpleDateFormat format = new SimpleDateFormat("EEEE", Locale.getDefault());
        return format.format(new Date(time));
    }

    /**
     * 显示默认规则的时间
     */
    public static String formatDefault(long updated) {
        // Uses the resource-defined patterns (showTime false) rather than the fixed numeric ones.
        return formatDisplayTime(updated, false);
    }


}
