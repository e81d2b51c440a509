package com.pelvalin.tools.misc;

public class Util {
    /**
     * Replaces every literal occurrence of what in str with with; a null str gives null.
     */
    public static String replace(String str, String what, String with) {
        if (str == null)
            return null;
        return str.replace(what, with);
    }
}
