package com.syrimex.market.util;

/**
 * Number parsing that falls back to a default.
 */
public final class NumberParser {

    /**
     * The decimal integer in the text, or defaultValue when the text is null or no integer.
     */
    public static int parseInt(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int parseIntOrDefault(String text, int defaultValue) {
        return parseInt(text, defaultValue);
    }
}
