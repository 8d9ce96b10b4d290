package com.ralvibex.commander.gwt.client.util;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * 
 * Utility methods for dealing with dates and times.
 */
public class DateUtil {
    /**
     * Parses a timestamp of the form <code>yyyy-MM-ddTHH:mm:ss.SSSZ</code> as a UTC time.
     *
     * @param timestamp a timestamp string with 7 numeric components.
     * @return the date object corresponding to the timestamp.
     */
    @NotNull
    public static Date parse(@NotNull String timestamp) {
        // Example: "2012-03-04T05:06:07.089Z" splits into 7 parts, since split drops the trailing
        // empty string after Z.
        String[] t = timestamp.split("[:\\-.TZ]");
        if (t.length != 7)
            throw new IllegalArgumentException("Invalid timestamp " +
                        "\"" + timestamp + "\": should have 7 components, not " + t.length);
        int year    = Integer.parseInt(t[0]) - 1900;
        int month   = Integer.parseInt(t[1]) - 1;
        int day     = Integer.parseInt(t[2]);
        int hour    = Integer.parseInt(t[3]);
        int minute  = Integer.parseInt(t[4]);
        int second  = Integer.parseInt(t[5]);
        int milli   = Integer.parseInt(t[6]);

        // Date.UTC wants year minus 1900 and a 0-based month, and takes no milliseconds, so those
        // are added afterwards. The fraction is read as a plain count, so ".5" adds 5 ms.
        long utc = Date.UTC(year, month, day, hour, minute, second);
        return new Date(utc + milli);
    }
}
