/*
 * Converts between epoch milliseconds and yyyy-MM-dd strings in the default time zone.
 * parseToMillis adds handling for empty input and failed parses on top of parseDate. A fresh
 * SimpleDateFormat is built on each call.
 */
package com.landedex.group.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    // 格式化日期：2016-05-05
    public static String formatDate(long time) {
        String format = "yyyy-MM-dd";
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(new Date(time));
    }

    // 解析日期：“2016-05-05”
    public static Date parseDate(String value) {
        String format = "yyyy-MM-dd";

        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        // Stays null if parsing throws, so callers must check the result.
        Date date = null;
        try {
            date = dateFormat.parse(value);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    // 解析yyyy-MM-dd日期字符串为long值，空字符串或无法解析时返回0
    public static long parseToMillis(String value) {
        if (!TextUtils.isEmpty(value)) {
            Date date = parseDate(value);
            if (date != null) {
                return date.getTime();
            }
        }

        // Reached for empty input or a failed parse, so 0 here means no usable date.
        return 0;
    }

    // 验证日期合法性
    public static boolean isValidDate(String value) {
        boolean convertSuccess = true;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // With lenient parsing the result is false only when parse throws. Out-of-range parts such
        // as month 13 roll over into the next year instead of failing.
        format.setLenient(true);
        try {
            format.parse(value);
        } catch (ParseException e) {
            convertSuccess = false;
        }
        return convertSuccess;
    }

}
