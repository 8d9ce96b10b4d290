package com.ralvibex.util;

import org.jetbrains.annotations.NotNull;

/**
 * Queue priority of an operation; higher numbers run first.
 */
public enum OperationPriority {
    low(1), normal(5), high(9);

    private final int m_numericValue;

    OperationPriority(int numericValue) {
        m_numericValue = numericValue;
    }

    @NotNull
    public Integer getNumericValue() {
        return m_numericValue;
    }
}
