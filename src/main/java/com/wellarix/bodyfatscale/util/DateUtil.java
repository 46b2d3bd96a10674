/*
 * Formats the current time with a caller-given pattern under the US locale, so the output does not
 * follow the device locale; getCurrentDate is the yyyy-MM-dd case.
 */
package com.wellarix.bodyfatscale.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 当前日期/时间的格式化。
 */
public class DateUtil {

    private DateUtil() {
    }

    /**
     * 当前日期，"yyyy-MM-dd"。
     */
    public static String getCurrentDate() {
        return format("yyyy-MM-dd");
    }

    /**
     * 按 pattern 格式化当前时间，如 "yyyyMMddHHmmss"。
     */
    public static String format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
