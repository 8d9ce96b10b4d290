package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A named value in a property sheet: a string, or a nested sheet.
 */
public interface Property<T> extends Entity, Named {
    @Nullable
    T getValue();

    @NotNull
    PropertySheet getParentSheet();

    /**
     * Whether the property is a nested sheet.
     */
    boolean isNested();
}
