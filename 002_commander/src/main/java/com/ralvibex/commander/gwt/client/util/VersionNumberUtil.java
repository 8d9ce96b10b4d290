package com.ralvibex.commander.gwt.client.util;

import com.ralvibex.commander.client.util.StringUtil;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.regexp.shared.SplitResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Version number parsing and validation.
 */
public class VersionNumberUtil {
    // -------------------------------------------------------------------------
    // M e m b e r   V a r i a b l e s
    // -------------------------------------------------------------------------

    private String m_productVersion;

    private int m_major;
    private int m_minor;
    private int m_patch;
    private int m_build;

    private static final RegExp DOT_PATTERN = RegExp.compile("\\.");

    public VersionNumberUtil(String productVersion) {
        m_productVersion = productVersion;
        update();
    }

    public VersionNumberUtil(int major, int minor, int patch, int build) {
        m_productVersion = major + "." + minor + '.' + patch + '.' + build;
        m_major = major;
        m_minor = minor;
        m_patch = patch;
        m_build = build;
    }

    /**
     * @param pattern a version number pattern.
     *
     * @return -1, 0, or 1 depending on whether the current product version is less than, equal to, or
     * greater than, respectively, the <code>pattern</code> product version.
     *
     * @see #isNewerThanOrCompatibleWith(VersionNumberUtil)
     * @see #isNewerThanPattern(VersionNumberUtil)
     * @see #isOlderThanPattern(VersionNumberUtil)
     */
    public int compareToPattern(@NotNull VersionNumberUtil pattern) {
        SplitResult versions = DOT_PATTERN.split(pattern.m_productVersion);
        int cmp = ((Integer) (m_major)).compareTo(pattern.m_major);
        if (cmp == 0 && versions.length() > 1) {
            cmp = ((Integer) m_minor).compareTo(pattern.m_minor);
        }
        if (cmp == 0 && versions.length() > 2) {
            cmp = ((Integer) m_patch).compareTo(pattern.m_patch);
        }
        if (cmp == 0 && versions.length() > 3) {
            cmp = ((Integer) m_build).compareTo(pattern.m_build);
        }
        return cmp;
    } // compareToPattern

    /**
     * Null-safe equality check.
     */
    public boolean equal(@Nullable Object left, Object right) {
        // Uses no state of this object.
        return (left == right) || (left != null && left.equals(right));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof VersionNumberUtil)) {
            return false;
        }

        VersionNumberUtil that = (VersionNumberUtil) obj;
        return equal(m_productVersion, that.m_productVersion);

    }

    @Override
    public int hashCode() {
        return m_productVersion == null ? 0 : m_productVersion.hashCode();
    }

    @Override
    public final String toString() {
        return m_productVersion;
    }

    // -------------------------------------------------------------------------
    // P r i v a t e   R o u t i n e s
    // -------------------------------------------------------------------------

    private void update() {
        // Null or empty gives 0.0.0.0. Parts past the fourth are ignored, and a non-numeric part
        // throws NumberFormatException.
        if (StringUtil.isEmpty(m_productVersion)) {
            // Reset numerical version parts
            m_major = 0;
            m_minor = 0;
            m_patch = 0;
            m_build = 0;
        }
        else {
            SplitResult versions = DOT_PATTERN.split(m_productVersion);
            m_major = Integer.parseInt(versions.get(0));
            m_minor = versions.length() > 1 ? Integer.parseInt(versions.get(1)) : 0;
            m_patch = versions.length() > 2 ? Integer.parseInt(versions.get(2)) : 0;
            m_build = versions.length() > 3 ? Integer.parseInt(versions.get(3)) : 0;
        }

    }

    // -------------------------------------------------------------------------
    // P u b l i c   R o u t i n e s
    // -------------------------------------------------------------------------

    public int getBuild() {
        return m_build;
    }

    public int getMajor() {
        return m_major;
    }

    public int getMinor() {
        return m_minor;
    }

    public int getPatch() {
        return m_patch;
    }

    public String getProductVersion() {
        return m_productVersion;
    }

    /**
     * @param version a version
     *
     * @return true iff <code>version</code> and this are compatible.
     *
     * @see #isNewerThan(VersionNumberUtil)
     * @see #isNewerThanOrCompatibleWith(VersionNumberUtil)
     * @see #isOlderThan(VersionNumberUtil)
     */
    public boolean isCompatibleWith(@NotNull VersionNumberUtil version) {
        // Only major and minor count; patch and build are ignored.
        return m_major == version.m_major && m_minor == version.m_minor;
    }

    /*-----------------------------------------------------------------------*/

    /**
     * @param version a version object.
     *
     * @return true iff the current version object refers to a compatible version or a newer version. This compares
     * the major and minor version numbers.
     *
     * @see #isCompatibleWith(VersionNumberUtil)
     * @see #isNewerThan(VersionNumberUtil)
     * @see #isOlderThan(VersionNumberUtil)
     */
    public boolean isNewerThanOrCompatibleWith(@NotNull VersionNumberUtil version) {
        return this.isCompatibleWith(version) || this.isNewerThan(version);
    }

    /**
     * @param version a version
     *
     * @return true iff this is newer than <code>version</code>
     *
     * @see #isCompatibleWith(VersionNumberUtil)
     * @see #isNewerThanOrCompatibleWith(VersionNumberUtil)
     * @see #isOlderThan(VersionNumberUtil)
     */
    public boolean isNewerThan(@NotNull VersionNumberUtil version) {
        // Only major and minor count, so 5.2.9 is not newer than 5.2.0.
        return m_major > version.m_major || (m_major == version.m_major && m_minor > version.m_minor);
    }

    /**
     * @param pattern a version number pattern.
     *
     * @return true iff this version is newer than the pattern version.
     */
    public boolean isNewerThanPattern(@NotNull VersionNumberUtil pattern) {
        return compareToPattern(pattern) > 0;
    }

    /**
     * @param version a version
     *
     * @return true iff this is older than <code>version</code>
     *
     * @see #isCompatibleWith(VersionNumberUtil)
     * @see #isNewerThan(VersionNumberUtil)
     * @see #isNewerThanOrCompatibleWith(VersionNumberUtil)
     */
    public boolean isOlderThan(@NotNull VersionNumberUtil version) {
        // As in isNewerThan, patch and build are ignored.
        return m_major < version.m_major || (m_major == version.m_major && m_minor < version.m_minor);
    }

    /**
     * @param pattern a version number pattern.
     *
     * @return true iff this version is older than the pattern version.
     */
    public boolean isOlderThanPattern(@NotNull VersionNumberUtil pattern) {
        return compareToPattern(pattern) < 0;
    }

    /**
     * Reparses the numeric parts from the new string.
     */
    void setProductVersion(String productVersion) {
        m_productVersion = productVersion;
        update();
    } // setProductVersion

}
