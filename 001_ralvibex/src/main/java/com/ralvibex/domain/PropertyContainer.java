package com.ralvibex.domain;

import java.util.SortedMap;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds properties by name; names are compared without regard to case.
 */
public interface PropertyContainer {
    /**
     * The id of the object that holds the properties.
     */
    @Nullable
    UUID getId();

    @Nullable
    Property<?> getProperty(@NotNull String name);

    @NotNull
    SortedMap<String, Property<?>> getProperties();

    void deleteProperty(@NotNull String name);
}
