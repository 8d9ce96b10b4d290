/*
 * Static string helpers for a GWT client: null-tolerant checks and joins, capitalizing, and
 * turning plain text into HTML. multilineTextToHtml chains several of them: it escapes the text,
 * swaps each tab for four non-breaking spaces, splits on newlines, rejoins the lines with <br/>,
 * and uses LEADING_WS to turn each line's leading spaces into non-breaking spaces.
 */
package com.ralvibex.commander.client.util;

import com.google.common.base.Objects;
import com.google.gwt.regexp.shared.MatchResult;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.regexp.shared.SplitResult;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;

import java.util.Collection;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StringUtil {

    /**
     * The private constructor means the class is used only through its static methods.
     */
    private StringUtil() {
    }

    public static String capitalize(Object input) {
        // Works on the toString() of any object, so null comes back as null and an empty string
        // comes back unchanged, while "abc" becomes "Abc".
        String str = input == null ? null : input.toString();
        if (isEmpty(str)) {
            return str;
        }
        assert str != null;
        StringBuilder sb = new StringBuilder(str.length());
        sb.append(Character.toUpperCase(str.charAt(0)));
        if (str.length() > 1) {
            sb.append(str.substring(1, str.length()));
        }
        return sb.toString();
    }

    public static String escapeHtml(String maybeHtml) {
        return SafeHtmlUtils.htmlEscape(maybeHtml);
    }

    public static String htmlSpace(int count) {
        StringBuilder result = new StringBuilder();
        // A zero or negative count yields an empty string, and 3 yields three "&#160;" entities,
        // which browsers keep rather than collapse.
        while (count-- > 0) {
            result.append("&#160;");
        }
        return result.toString();
    }

    public static String join(Collection<?> collection, String separator) {
        if (collection == null || collection.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object obj : collection) {
            // The separator goes before every item but the first, judged by the builder being
            // non-empty, so an item whose toString() is empty also skips the separator after it.
            if (sb.length() > 0) {
                sb.append(separator);
            }

            // Null elements are written as the text "null".
            sb.append(obj == null ? "null" : obj.toString());
        }
        return sb.toString();
    }

    /**
     * Group 1 holds the run of leading spaces and group 2 holds the rest of the line. For example,
     * "  a" becomes "&#160;&#160;a".
     */
    public static final RegExp LEADING_WS = RegExp.compile("^([ ]+)(.*)$");

    public static final RegExp NEWLINE = RegExp.compile("\n");

    public static String multilineTextToHtml(@NonNls String text) {
        // Escaping runs first so that the <br/> and &#160; markup added below is not itself
        // escaped.
        String noSpace =
                escapeHtml(text).replace("\t", htmlSpace(4));
        SplitResult split = NEWLINE.split(noSpace);
        StringBuilder result = new StringBuilder(noSpace.length());
        boolean first = true;
        for (int i = 0; i < split.length(); i++) {
            String line = split.get(i);
            if (first) {
                first = false;
            } else {
                result.append("<br/>");
            }
            MatchResult matchResult = LEADING_WS.exec(line);
            // Lines with no leading space, including empty lines, fail the match and are copied as
            // is.
            if (matchResult == null) {
                result.append(line);
            } else {
                result
                    .append(htmlSpace(matchResult.getGroup(1).length()))
                    .append(matchResult.getGroup(2));
            }
        }
        return result.toString();
    }

    @Deprecated
    public static boolean nullSafeEquals(@NonNls @Nullable String s1, @NonNls @Nullable String s2) {
        // Guava's Objects.equal returns true when both values are null or when they are equal.
        return Objects.equal(s1, s2);
    }

    @NotNull
    public static String nullToEmpty(@NonNls @Nullable String s) {
        return s == null ? "" : s;
    }

    public static boolean isEmpty(@NonNls @Nullable String s) {
        return (s == null || s.isEmpty());
    }
}
