/*
 * Builds Guava orderings; nameable applies a case-insensitive ordering to each element's getName
 * result.
 */
package com.ralvibex.util;

import com.google.common.collect.Ordering;

import org.jetbrains.annotations.NotNull;

public final class Orderings {
    private Orderings() {
    }

    /**
     * Orders by name, ignoring case.
     */
    @NotNull
    public static <T extends Nameable> Ordering<T> nameable() {
        return CaseInsensitiveOrdering.instance().onResultOf(Nameable::getName);
    }
}
