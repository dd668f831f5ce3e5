package com.go.news.utils;

/** Null-safe string helpers. */
public class StringUtils {

    public static boolean isEmpty(String s) {
        // Blank counts as empty: "  " is empty here.
        return s == null || s.trim().length() == 0;
    }

    /** The text trimmed, or "" for null. */
    public static String format(String s) {
        return s == null ? "" : s.trim();
    }
}
