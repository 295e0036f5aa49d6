/*
 * Parses a date string with a given SimpleDateFormat pattern.
 */
package kd.wtc.wtbs.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具。
 */
public class WTCDateUtils {

    public static Date parseDate(String dateStr, String pattern) throws ParseException {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
        // Parsing reads from the start, ignores trailing text, and throws ParseException when the
        // start does not match.
        return new SimpleDateFormat(pattern).parse(dateStr);
    }
}
