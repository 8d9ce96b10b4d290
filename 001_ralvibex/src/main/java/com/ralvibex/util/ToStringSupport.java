package com.ralvibex.util;

import org.jetbrains.annotations.NotNull;

/**
 * Base class whose toString is built by {@link #onToString}; subclasses add their own parts to
 * what {@code super.onToString} gives.
 */
public abstract class ToStringSupport {
    @NotNull
    public ToString onToString(@NotNull ToString toString) {
        return toString;
    }

    @Override
    public String toString() {
        return onToString(new ToString(this)).toString();
    }
}
