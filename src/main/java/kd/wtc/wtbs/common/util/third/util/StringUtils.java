/*
 * Null-safe string comparisons handed to commons-lang3.
 */
package kd.wtc.wtbs.common.util.third.util;

/**
 * 字符串工具，转交 commons-lang3。
 */
public class StringUtils {

    public static boolean equals(CharSequence cs1, CharSequence cs2) {
        // Two nulls are equal; one null against a string is not.
        return org.apache.commons.lang3.StringUtils.equals(cs1, cs2);
    }

    public static boolean equalsAny(CharSequence string, CharSequence... searchStrings) {
        // True if any search string equals the given one; an empty set of search strings gives
        // false.
        return org.apache.commons.lang3.StringUtils.equalsAny(string, searchStrings);
    }
}
