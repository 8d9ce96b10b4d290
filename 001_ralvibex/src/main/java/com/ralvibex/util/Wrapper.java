package com.ralvibex.util;

import org.jetbrains.annotations.Nullable;

/**
 * Holds a value that may be null, so that "found nothing" can differ from "no answer".
 */
public final class Wrapper<T> {
    @Nullable private final T m_value;

    public Wrapper(@Nullable T value) {
        m_value = value;
    }

    @Nullable
    public T get() {
        return m_value;
    }
}
