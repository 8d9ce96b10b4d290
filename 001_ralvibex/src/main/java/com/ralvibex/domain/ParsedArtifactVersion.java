package com.ralvibex.domain;

import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.AttributeConverter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An artifact version's version, "major[.minor[.patch]][-qualifier][-buildNumber]", e.g. "1.2",
 * "1.2.3-SNAPSHOT" or "1.2.3-beta-4": up to three numbers of at most six digits, then a qualifier
 * of letters, digits, '_', '.' and '+' in parts joined by '-', then a build number.
 * <p>
 * Versions are ordered by their numbers (a missing one is 0), then a qualified version (a
 * pre-release) before the one without a qualifier, qualifiers by their text, then by the build
 * number (none is 0); versions that are equal so far, such as "1.0" and "1.0.0", by their text.
 */
public class ParsedArtifactVersion {
    private static final Pattern VERSION =
            Pattern.compile("(\\d{1,6})(?:\\.(\\d{1,6}))?(?:\\.(\\d{1,6}))?(?:-([\\w.+]+(?:-[\\w.+]+)*?))??(?:-(\\d{1,9}))?");
    private static final long FACTOR = 1_000_000L;

    @NotNull private final String m_text;
    private final long m_major;
    private final long m_minor;
    private final long m_patch;
    @Nullable private final String m_qualifier;
    @Nullable private final Integer m_buildNumber;

    /**
     * @throws EcException InvalidVersion when the text is no such version
     */
    public ParsedArtifactVersion(@NotNull String text) {
        Matcher matcher = VERSION.matcher(text);
        if (!matcher.matches()) {
            throw EcException.code(ErrorCodes.InvalidVersion)
                    .message("'%s' is not a version such as 1.2.3, 1.2.3-beta or 1.2.3-beta-4", text).build();
        }
        m_text = text;
        m_major = Long.parseLong(matcher.group(1));
        m_minor = matcher.group(2) == null ? 0 : Long.parseLong(matcher.group(2));
        m_patch = matcher.group(3) == null ? 0 : Long.parseLong(matcher.group(3));
        m_qualifier = matcher.group(4);
        m_buildNumber = matcher.group(5) == null ? null : Integer.valueOf(matcher.group(5));
    }

    /**
     * The numbers as one, major * 10^12 + minor * 10^6 + patch, e.g. 1000002000003 for "1.2.3".
     */
    public long getVersionNumeric() {
        return (m_major * FACTOR + m_minor) * FACTOR + m_patch;
    }

    /**
     * The three numbers, e.g. "1.2.0" for "1.2-beta".
     */
    @NotNull
    public String getMajorMinorPatch() {
        return m_major + "." + m_minor + "." + m_patch;
    }

    @Nullable
    public String getQualifier() {
        return m_qualifier;
    }

    @Nullable
    public Integer getBuildNumber() {
        return m_buildNumber;
    }

    /**
     * Text whose order is the versions' order: the numbers, '0' and the qualifier (or '1' for
     * none), the build number, and the version's own text after a space, e.g.
     * "000001000002000003" + "0beta 0000000004 1.2.3-beta-4".
     */
    @NotNull
    String getOrderKey() {
        return String.format(Locale.ROOT, "%018d%s %010d %s", getVersionNumeric(), m_qualifier == null ? "1" : "0" + m_qualifier,
                m_buildNumber == null ? 0 : m_buildNumber, m_text);
    }

    @Override
    public String toString() {
        return m_text;
    }

    /**
     * Stores a version's text as its order key, so that the database sorts and compares versions
     * in their order; the text is read back from the end of the key.
     */
    public static class OrderConverter implements AttributeConverter<String, String> {
        @Nullable
        @Override
        public String convertToDatabaseColumn(@Nullable String version) {
            return version == null ? null : new ParsedArtifactVersion(version).getOrderKey();
        }

        @Nullable
        @Override
        public String convertToEntityAttribute(@Nullable String orderKey) {
            // The qualifier holds no space: the key's first space is followed by the build number
            // (10 digits) and a space.
            return orderKey == null ? null : orderKey.substring(orderKey.indexOf(' ') + 12);
        }
    }
}
