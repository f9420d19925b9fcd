/*
 * Treats null and the empty string as invalid; anything else is valid.
 */
package com.dravinor.fightinggamespro.utils;

public class StringUtils {

    public static boolean valid(String input) {
        return input != null && input.length() > 0;
    }
}
