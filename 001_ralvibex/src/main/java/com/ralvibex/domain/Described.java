package com.ralvibex.domain;

import org.jetbrains.annotations.Nullable;

/**
 * An object with a description.
 */
public interface Described {
    void setDescription(@Nullable String description);
}
