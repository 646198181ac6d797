/*
 * Converts epoch milliseconds to yyyy-MM-dd HH:mm:ss text in the default locale and time zone, and
 * maps such text to a year-times-100-plus-month key.
 */
package com.zensatra.wallpaper.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * 毫秒转成时间文字
     */
    public static String generateTime(long millis) {
        return new SimpleDateFormat(PATTERN, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * 时间文字所在的月份，如2018年3月为201803，不同年份的同一月份不相等
     */
    public static int getMonth(String time) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(PATTERN, Locale.getDefault()).parse(time));
        } catch (ParseException e) {
            return 0;
        }
        // Calendar.MONTH counts from 0, hence the +1. Text that cannot be parsed returns 0 early,
        // a key no parsed time produces.
        return calendar.get(Calendar.YEAR) * 100 + calendar.get(Calendar.MONTH) + 1;
    }
}
