/*
 * Null-tolerant checks: null counts as empty, contains nothing and matches no pattern; matches
 * tests the whole string.
 */
package com.norrira.library.util;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean contains(String s, String part) {
        return s != null && part != null && s.contains(part);
    }

    public static boolean matches(String s, String regex) {
        return s != null && s.matches(regex);
    }
}
