/*
 * Stand-in for the maker's StringUtil (its utils bundle can't be had).
 */
package com.alrarix.tools.utils;

public class StringUtil {

    /** The text, or "" for null. */
    public static String safeBlank(String text) {
        return text == null ? "" : text; //$NON-NLS-1$
    }

    /** Whether the text is null, empty or white space only. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
