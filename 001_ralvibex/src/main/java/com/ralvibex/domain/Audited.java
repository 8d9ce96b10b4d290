package com.ralvibex.domain;

import org.jetbrains.annotations.Nullable;

/**
 * An entity that records who owns it.
 */
public interface Audited extends Entity {
    void setOwner(@Nullable String owner);
}
