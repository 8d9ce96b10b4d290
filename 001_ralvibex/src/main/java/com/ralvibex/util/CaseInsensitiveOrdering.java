package com.ralvibex.util;

import com.google.common.collect.Ordering;

import org.jetbrains.annotations.NotNull;

/**
 * Orders strings ignoring case; strings that differ only in case are then ordered as by
 * String.compareTo, so the order is total.
 */
public final class CaseInsensitiveOrdering extends Ordering<String> {
    private static final CaseInsensitiveOrdering s_instance = new CaseInsensitiveOrdering();

    private CaseInsensitiveOrdering() {
    }

    @NotNull
    public static CaseInsensitiveOrdering instance() {
        return s_instance;
    }

    @Override
    public int compare(@NotNull String a, @NotNull String b) {
        int result = a.compareToIgnoreCase(b);
        return result != 0 ? result : a.compareTo(b);
    }
}
