/*
 * Static helpers that convert, parse and format dates with SimpleDateFormat patterns, plus a
 * parser for colon-separated durations. A new formatter is built on each call. On a parse failure,
 * convertFormat returns its input and parseToMillis returns zero.
 */
package com.evtenix.preschooleducation.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static String convertFormat(String source, String sourceFormat, String destinationFormat) {
        // Built outside the try, so an invalid source pattern throws, while a parse failure or an
        // invalid destination pattern returns source unchanged.
        SimpleDateFormat directorFormat = new SimpleDateFormat(sourceFormat);
        try {
            Date date = directorFormat.parse(source);
            SimpleDateFormat directorDatePresentFormat = new SimpleDateFormat(destinationFormat);
            return directorDatePresentFormat.format(date);
        } catch (Exception e) {
            return source;
        }
    }


    public static long parseToMillis(String src, String format) {
        SimpleDateFormat directorFormat = new SimpleDateFormat(format);
        try {
            Date date = directorFormat.parse(src);
            return date.getTime();
        } catch (Exception e) {
            // Failure gives 0, the same value a successful parse of the epoch instant returns.
            return 0;
        }
    }

    /**
     * 格式化日期
     *
     * @param src    需要格式化的时间
     * @param format 格式
     * @return 格式化后的字符串
     */
    public static String formatDate(Date src, String format) {
        SimpleDateFormat directorFormat = new SimpleDateFormat(format);
        return directorFormat.format(src);
    }


    /**
     * 将 02:56:30 格式的字符串转换成毫秒数
     */
    public static long parseDurationMillis(String str) {
        String[] timeNum = str.split(":");
        long ms = 0L;
        // Parts are read from the right as seconds, minutes, then hours; anything further left is
        // skipped. Example: "02:56:30" gives 30*1000 + 56*60000 + 2*3600000 = 10590000, and "90"
        // alone gives 90000.
        for (int i = 0; i < timeNum.length; i++) {
            long multiple = 1000L;
            String s = null;
            if (0 == i) {
                s = timeNum[timeNum.length - i - 1];
                multiple = 1000L;
            } else if (1 == i) {
                s = timeNum[timeNum.length - i - 1];
                multiple = 60 * 1000L;
            } else if (2 == i) {
                s = timeNum[timeNum.length - i - 1];
                multiple = 60 * 60 * 1000L;
            } else {
                continue;
            }

            // A non-numeric or empty part throws NumberFormatException.
            int time = Integer.parseInt(s);
            ms += (time * multiple);
        }
        return ms;
    }
}
