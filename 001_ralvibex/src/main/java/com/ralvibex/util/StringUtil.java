package com.ralvibex.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import com.google.common.base.CharMatcher;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StringUtil {
    /** The line separator of this platform. */
    public static final String EOL = System.lineSeparator();
    public static final String LF = "\n";
    public static final String CR = "\r";

    /** The longest name an entity can have. */
    private static final int MAX_ENTITY_NAME_LENGTH = 255;

    /** Lines longer than this are cut by {@link #shortenValues}. */
    private static final int MAX_SHORT_LINE_LENGTH = 256;

    private static final Pattern LINE_BREAK = Pattern.compile("\r\n|\r|\n");
    private static final Splitter LIST_SPLITTER =
            Splitter.on(CharMatcher.anyOf(",").or(CharMatcher.whitespace())).omitEmptyStrings();

    private StringUtil() {
    }

    /**
     * True for null and for the empty string.
     */
    public static boolean isEmpty(@Nullable String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(@Nullable CharSequence value) {
        return value != null && value.length() > 0;
    }

    /**
     * True only for the empty string: null means "not given" and is not zero length.
     */
    public static boolean isZeroLength(@Nullable String value) {
        return value != null && value.isEmpty();
    }

    @NotNull
    public static String nullToEmpty(@Nullable String value) {
        return value == null ? "" : value;
    }

    /**
     * Null-safe; two nulls are equal.
     */
    public static boolean equalsIgnoreCase(@Nullable String a, @Nullable String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean nullSafeEquals(@Nullable String a, @Nullable String b) {
        return Objects.equals(a, b);
    }

    @Nullable
    public static String trim(@Nullable String value) {
        return value == null ? null : value.trim();
    }

    /**
     * Strips carriage returns and line feeds from both ends.
     */
    @Nullable
    public static String trimEol(@Nullable String value) {
        return StringUtils.strip(value, CR + LF);
    }

    /**
     * Turns every line break (CRLF, CR or LF) into {@link #EOL}.
     */
    @NotNull
    public static String convertEol(@NotNull String text) {
        return LINE_BREAK.matcher(text).replaceAll(EOL);
    }

    /**
     * Cuts each line longer than 256 characters, marking the cut with "...".
     */
    @NotNull
    public static String shortenValues(@NotNull String text) {
        return LINE_BREAK.splitAsStream(text)
                .map(line -> line.length() <= MAX_SHORT_LINE_LENGTH ? line
                        : line.substring(0, MAX_SHORT_LINE_LENGTH) + "...")
                .collect(Collectors.joining(LF));
    }

    /**
     * Splits a list of names separated by commas and/or whitespace; empty parts are dropped and
     * null gives an empty list.
     */
    @NotNull
    public static List<String> split(@Nullable String value) {
        return value == null ? Collections.emptyList() : LIST_SPLITTER.splitToList(value);
    }

    @NotNull
    public static String join(@NotNull Iterable<?> values, @NotNull String separator) {
        return Joiner.on(separator).useForNull("null").join(values);
    }

    /**
     * Quotes each value as an SQL string literal and joins them with ", ", e.g. 'a', 'b''s'.
     */
    @NotNull
    public static String quotedJoin(@NotNull Iterable<String> values) {
        return StreamSupport.stream(values.spliterator(), false)
                .map(value -> "'" + value.replace("'", "''") + "'")
                .collect(Collectors.joining(", "));
    }

    /**
     * Double-quotes a value for a command line, escaping backslashes and double quotes.
     */
    @NotNull
    public static String quote(@NotNull String value) {
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    @NotNull
    public static String capitalize(@NotNull String value) {
        return value.isEmpty() ? value : Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }

    /**
     * The name for a copy of something named {@code name}; applied again, it gives a new name.
     */
    @NotNull
    public static String makeCopyName(@NotNull String name) {
        return name + "_copy";
    }

    @NotNull
    public static String truncateToMaxEntityName(@NotNull String value) {
        return value.length() <= MAX_ENTITY_NAME_LENGTH ? value : value.substring(0, MAX_ENTITY_NAME_LENGTH);
    }

    /**
     * Reads the stream to its end as text in the platform charset.
     */
    @NotNull
    public static String readInput(@NotNull InputStream in) throws IOException {
        return new String(in.readAllBytes(), Charset.defaultCharset());
    }
}
