/*
 * Parses trimmed strings into numbers without throwing; empty or invalid input gives -1 or the
 * caller's default, and parse failures are printed.
 */
package com.peltelix.helper;

import android.text.TextUtils;

public class NumberParser {

    /**
     * Returns -1 for null, empty or invalid text, and overflow counts as invalid, so a real "-1"
     * cannot be told apart from a failure.
     */
    public static long parseLong(String value){
        long val = -1;
        if (TextUtils.isEmpty(value)) {
            return val;
        }
        try {
            val = Long.parseLong(value.trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    public static long parseLongOrDefault(String value, long defaultVal){
        if (TextUtils.isEmpty(value)) {
            return defaultVal;
        }
        try {
            defaultVal = Long.parseLong(value.trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultVal;
    }

    /**
     * Same rules as parseLong within int range: "99999999999" overflows and gives -1.
     */
    public static int parseInt(String value){
        int val = -1;
        if (TextUtils.isEmpty(value)) {
            return val;
        }
        try {
            val = Integer.parseInt(value.trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    public static int parseIntOrDefault(String value, int defaultVal){
        if (TextUtils.isEmpty(value)) {
            return defaultVal;
        }
        try {
            defaultVal = Integer.parseInt(value.trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultVal;
    }

    /**
     * Removes every dot, not just grouping ones: "1.500.000" gives 1500000, but "12.5" gives 125.
     */
    public static long parseLongIgnoringDots(String value, long defaultVal){
        if (TextUtils.isEmpty(value)) {
            return defaultVal;
        }
        long val = defaultVal;
        try {
            value = value.replaceAll("\\.", "");
            val = parseLongOrDefault(value, defaultVal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    /**
     * Unlike parseLongIgnoringDots, this keeps the dot as a decimal point: "12.5" gives 12.5.
     */
    public static float parseFloatOrDefault(String value, float defaultVal){
        if (TextUtils.isEmpty(value)) {
            return defaultVal;
        }
        try {
            defaultVal = Float.parseFloat(value.trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultVal;
    }
}
