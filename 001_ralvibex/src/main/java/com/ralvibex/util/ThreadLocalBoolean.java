package com.ralvibex.util;

/**
 * A boolean with a separate value for each thread.
 */
public final class ThreadLocalBoolean {
    private final ThreadLocal<Boolean> m_value;

    /**
     * Starts false on each thread.
     */
    public ThreadLocalBoolean() {
        this(false);
    }

    public ThreadLocalBoolean(boolean initialValue) {
        m_value = ThreadLocal.withInitial(() -> initialValue);
    }

    public boolean get() {
        return m_value.get();
    }

    public void set(boolean value) {
        m_value.set(value);
    }
}
