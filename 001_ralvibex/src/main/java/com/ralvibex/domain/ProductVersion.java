package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;

/**
 * A version of a product, such as "2.1.0.1234": parts separated by dots, compared part by part,
 * numbers as numbers. A pattern is a version whose parts are compared as far as it has parts, "*"
 * matching any part.
 */
public interface ProductVersion {
    /**
     * The version in its usual form: numbers without leading zeros.
     */
    @NotNull
    String getProductVersion();

    boolean isOlderThanPattern(@NotNull ProductVersion pattern);

    boolean isNewerThanPattern(@NotNull ProductVersion pattern);

    /**
     * Whether the two versions can stand in for each other: they have the same first part.
     */
    boolean isCompatibleWith(@NotNull ProductVersion other);
}
