package com.b.a.a.a;

/**
 * Stand-in for a minified library's string check, which no registry serves.
 */
public final class h {

    /** True when the string is null or empty. */
    public static boolean a(String s) {
        return s == null || s.length() == 0;
    }
}
