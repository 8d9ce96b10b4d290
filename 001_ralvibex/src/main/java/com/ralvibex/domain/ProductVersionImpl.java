/*
 * Splits a dotted version string into parts once, in the constructor, and answers every comparison
 * from that list. Pattern comparisons walk the pattern's parts, skip "*" and stop at the first
 * part that differs, so a pattern such as "2.1" ignores anything past the second part. Comparisons
 * read the other object's parts directly, so the argument has to be a ProductVersionImpl.
 */
package com.ralvibex.domain;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ProductVersionImpl implements ProductVersion {
    private static final String ANY = "*";

    @NotNull private final List<String> m_parts = new ArrayList<>();

    public ProductVersionImpl(@NotNull String version) {
        for (String part : version.trim().split("\\.")) {
            // Only all-digit parts lose leading zeros, and one digit is always kept: "007" becomes
            // "7", "000" becomes "0", and "rc1" stays as it is.
            m_parts.add(part.matches("\\d+") ? part.replaceFirst("^0+(?=\\d)", "") : part);
        }
    }

    @NotNull
    @Override
    public String getProductVersion() {
        return String.join(".", m_parts);
    }

    @Override
    public boolean isOlderThanPattern(@NotNull ProductVersion pattern) {
        return compareToPattern(pattern) < 0;
    }

    @Override
    public boolean isNewerThanPattern(@NotNull ProductVersion pattern) {
        return compareToPattern(pattern) > 0;
    }

    @Override
    public boolean isCompatibleWith(@NotNull ProductVersion other) {
        return comparePart(m_parts.get(0), ((ProductVersionImpl) other).m_parts.get(0)) == 0;
    }

    /**
     * Compares the parts the pattern has; a part this version lacks counts as 0.
     */
    private int compareToPattern(@NotNull ProductVersion pattern) {
        List<String> patternParts = ((ProductVersionImpl) pattern).m_parts;
        for (int i = 0; i < patternParts.size(); i++) {
            if (ANY.equals(patternParts.get(i))) {
                continue;
            }
            int result = comparePart(i < m_parts.size() ? m_parts.get(i) : "0", patternParts.get(i));
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    private static int comparePart(@NotNull String first, @NotNull String second) {
        boolean firstNumber = first.matches("\\d+");
        boolean secondNumber = second.matches("\\d+");
        if (firstNumber && secondNumber) {
            // With the zeros stripped, the longer digit string is the larger number ("10" beats
            // "9"), and equal lengths compare as text; this also works for parts too long for an
            // int.
            return first.length() != second.length() ? Integer.compare(first.length(), second.length())
                    : first.compareTo(second);
        }
        // A number sorts after any part that is not a number.
        return firstNumber != secondNumber ? (firstNumber ? 1 : -1) : first.compareTo(second);
    }

    @Override
    public String toString() {
        return getProductVersion();
    }
}
