/*
 * Formats and parses timestamps using shared static SimpleDateFormat instances, most of them in
 * the default locale. getTodayStartMillis caches local midnight and serves as the dividing line
 * for the relative formats. Times from today render as the "today" string or as a clock time, and
 * older times render as month-day text. formatDuration turns a length in milliseconds into a
 * clock-style string.
 */
package com.z28j.mango.util;

import android.text.TextUtils;

import com.z28j.mango.R2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * Local midnight of the current day, computed on first use and reused until the date changes.
     */
    private static long cachedTodayMillis = -1;

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * The pattern comes from a string resource read once when the class loads, so month-day output
     * follows the app's translations.
     */
    private static SimpleDateFormat monthDayFormat = new SimpleDateFormat(ResourceUtils.getString(R2.String.MMdd),
            Locale.getDefault());
    private static SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    private static SimpleDateFormat yesterdayTimeFormat = new SimpleDateFormat("昨天 HH:mm", Locale.getDefault());
    private static SimpleDateFormat dayBeforeYesterdayFormat = new SimpleDateFormat("前天 HH:mm", Locale.getDefault());

    private static final SimpleDateFormat fullDateTimeFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static SimpleDateFormat timeWithSecondsFormat = new SimpleDateFormat("HH:mm:ss",
            Locale.getDefault());

    private static SimpleDateFormat minuteSecondFormat = new SimpleDateFormat("mm:ss",
            Locale.getDefault());

    public static long getTodayStartMillis() {
        Date today = new Date();
        // Recomputes when nothing is cached or when the cached value falls on a different calendar
        // date than now, so the cache rolls over at midnight.
        if (cachedTodayMillis < 0
                || !dateFormat.format(today).equals(dateFormat.format(new Date(cachedTodayMillis)))) {

            // Formatting to yyyy-MM-dd and parsing back drops the time of day, which leaves local
            // midnight.
            String todayStr = dateFormat.format(today);
            try {
                cachedTodayMillis = dateFormat.parse(todayStr).getTime();
            } catch (ParseException e) {
                // On a parse failure the previous value, possibly -1, is kept and returned.
                LogUtils.logException(e);
            }

        }
        return cachedTodayMillis;
    }

    public static long parseFullDateTime(String dateTime) {
        if (dateTime == null) {
            // Both null and unparseable input return 0.
            return 0;
        }
        Date date = null;

        try {
            date = fullDateTimeFormat.parse(dateTime);
            if (date != null) {
                return date.getTime();
            }
        } catch (ParseException e) {
        }
        return 0;
    }

    public static String formatRelativeDate(long millis) {
        Date date = new Date(millis);

        // Any time at or after today's midnight, including a future time, shows the localized
        // "today" string.
        if (millis >= getTodayStartMillis()) {
            return ResourceUtils.getString(R2.String.today);
        }
        String datestr = monthDayFormat.format(date);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, matching the case order below.
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        String weekdaystr = "";
        switch (weekday) {
            case 1:
                weekdaystr = ResourceUtils.getString(R2.String.SUNDAY);
                break;
            case 2:
                weekdaystr = ResourceUtils.getString(R2.String.MONDAY);
                break;
            case 3:
                weekdaystr = ResourceUtils.getString(R2.String.TUESDAY);
                break;
            case 4:
                weekdaystr = ResourceUtils.getString(R2.String.WEDNESDAY);
                break;
            case 5:
                weekdaystr = ResourceUtils.getString(R2.String.THURSDAY);
                break;
            case 6:
                weekdaystr = ResourceUtils.getString(R2.String.FRIDAY);
                break;
            case 7:
                weekdaystr = ResourceUtils.getString(R2.String.SATURDAY);
                break;
        }

        return String.format("%s %s", datestr, weekdaystr);
    }

    public static String formatFullDateTime(long millis) {
        Date date = new Date(millis);
        return fullDateTimeFormat.format(date);
    }

    public static String formatDate(long millis) {
        Date date = new Date(millis);
        return dateFormat.format(date);
    }

    public static String formatSmartTime(long millis) {
        Date date = new Date(millis);

        // Today's times show as HH:mm; earlier ones show only the month-day, without a time.
        if (millis >= getTodayStartMillis()) {
            return timeFormat.format(new Date(millis));
        }
        return monthDayFormat.format(date);
    }

    public static String formatDuration(long milli) {
        // Integer division truncates; for example, 3,725,000 ms is 3725 s and 62 min, giving hour
        // 1, minute 2, second 5, so the result is "01:02:05".
        long sec = milli / 1000;
        long min = sec / 60;
        int hour = (int) (min / 60);

        int minute = (int) min % 60;
        int second = (int) sec % 60;

        String minuteText = (minute >= 10 ? "" : "0") + minute;
        String secondText = (second >= 10 ? "" : "0") + second;

        String hourText = "";
        // The hour is left out when it is zero and zero-padded below 10, so 65,000 ms gives
        // "01:05".
        if (hour >= 10) {
            hourText = "" + hour;
        } else if (hour > 0) {
            hourText = "0" + hour;
        }
        StringBuilder textBuilder;
        if (TextUtils.isEmpty(hourText)) {
            textBuilder = new StringBuilder();
        } else {
            textBuilder = new StringBuilder();
            textBuilder.append(hourText);
            textBuilder.append(":");
        }
        textBuilder.append(minuteText)
                .append(":")
                .append(secondText);
        return textBuilder.toString();
    }
}
