package com.ralvibex.util;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps collections of values under argument names, such as the references registered while
 * cloning that are resolved afterwards.
 */
public interface CollectionHolder {
    /**
     * The values added under the key so far, in order; empty when there are none.
     */
    @NotNull
    <T> Collection<T> getCollection(@NotNull ArgumentName key);

    void addToCollection(@NotNull ArgumentName key, @NotNull Object value);
}
