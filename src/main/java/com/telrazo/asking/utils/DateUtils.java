/*
 * Turns a backend end date into a Chinese countdown label, measured against the device clock.
 */
package com.telrazo.asking.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {

    /**
     * The form the backend sends dates in.
     */
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * What is left until a question's end date, e.g. "剩余2天3小时", "剩余5小时12分钟" or
     * "剩余8分钟"; "已结束" once it has passed, "" for a missing or unreadable date.
     */
    public static String fmtEndTime(String endDate) {
        if (endDate == null) {
            return "";
        }
        long left;
        try {
            // A new formatter is created on each call, so no formatter instance is shared between
            // threads.
            left = new SimpleDateFormat(PATTERN, Locale.CHINA).parse(endDate).getTime() - System.currentTimeMillis();
        } catch (ParseException e) {
            return "";
        }
        if (left <= 0) {
            return "已结束";
        }
        // Whole minutes, rounded down. For example, 1 day 3 hours 40 minutes is 1660 minutes: days
        // is 1660/1440 = 1, and hours is 1660/60 % 24 = 27 % 24 = 3, which gives 剩余1天3小时. The
        // minutes are dropped once at least a day is left.
        long minutes = left / 60000;
        long days = minutes / (24 * 60);
        long hours = minutes / 60 % 24;
        if (days > 0) {
            return "剩余" + days + "天" + hours + "小时";
        } else if (hours > 0) {
            return "剩余" + hours + "小时" + minutes % 60 + "分钟";
        }
        // Under an hour, 8 minutes 30 seconds gives 剩余8分钟. Under a minute, minutes is 0, but the
        // label still shows 剩余1分钟.
        return "剩余" + Math.max(minutes, 1) + "分钟";
    }
}
