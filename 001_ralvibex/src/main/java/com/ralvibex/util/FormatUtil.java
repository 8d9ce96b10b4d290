package com.ralvibex.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * Strict parsing of the date and time formats used in arguments.
 */
public final class FormatUtil {
    private FormatUtil() {
    }

    /**
     * Parses "yyyy-MM-dd" (one-digit month and day allowed) in the default time zone.
     */
    @NotNull
    public static Date parseYmdDate(@NotNull String value) throws ParseException {
        return parse(value, "yyyy-MM-dd");
    }

    /**
     * Parses a time of day, "HH:mm:ss" or "HH:mm" on a 24-hour clock.
     */
    @NotNull
    public static Date parseHmsTimestamp(@NotNull String value) throws ParseException {
        try {
            return parse(value, "HH:mm:ss");
        } catch (ParseException e) {
            return parse(value, "HH:mm");
        }
    }

    @NotNull
    private static Date parse(@NotNull String value, @NotNull String pattern) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date result = format.parse(value, position);
        if (result == null || position.getIndex() != value.length()) {
            int errorIndex = position.getErrorIndex() >= 0 ? position.getErrorIndex() : position.getIndex();
            throw new ParseException("Unparseable date: \"" + value + "\" (expected " + pattern + ")", errorIndex);
        }
        return result;
    }
}
