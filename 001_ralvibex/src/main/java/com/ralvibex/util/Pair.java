/*
 * Holds two nullable values and compares them by value. It can also be built by an HQL constructor
 * expression.
 */
package com.ralvibex.util;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * An immutable pair of values; HQL can build one with {@code SELECT NEW com.ralvibex.util.Pair(a, b)}.
 */
public final class Pair<A, B> {
    @Nullable private final A m_first;
    @Nullable private final B m_second;

    public Pair(@Nullable A first, @Nullable B second) {
        m_first = first;
        m_second = second;
    }

    @Nullable
    public A getFirst() {
        return m_first;
    }

    @Nullable
    public B getSecond() {
        return m_second;
    }

    @Override
    public boolean equals(Object o) {
        // Type arguments are erased at runtime, so new Pair<>(1, "a") equals a Pair<Object,
        // Object> holding the same values; two null members count as equal.
        return o instanceof Pair && Objects.equals(m_first, ((Pair<?, ?>) o).m_first)
                && Objects.equals(m_second, ((Pair<?, ?>) o).m_second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_first, m_second);
    }

    @Override
    public String toString() {
        // A pair with no second value prints as (1, null).
        return "(" + m_first + ", " + m_second + ")";
    }
}
