package com.ralvibex.util;

import java.util.UUID;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UUIDUtil {
    private static final Pattern UUID_PATTERN =
            Pattern.compile("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");

    private UUIDUtil() {
    }

    /**
     * True for the canonical 8-4-4-4-12 hex form, in either case.
     */
    public static boolean isUUID(@Nullable String value) {
        return value != null && UUID_PATTERN.matcher(value).matches();
    }

    /**
     * Parses the canonical form; anything else throws IllegalArgumentException.
     */
    @NotNull
    public static UUID fromString(@NotNull String value) {
        if (!isUUID(value)) {
            throw new IllegalArgumentException("Invalid UUID: " + value);
        }
        return UUID.fromString(value);
    }
}
