// Stand-in for the maker's commerce utility kit: string helpers.
package com.jb.ga0.commerce.util.io;

public class StringUtils {

    /** The object's text, or "" for null. */
    public static String toString(Object obj) {
        return obj == null ? "" : obj.toString();
    }
}
