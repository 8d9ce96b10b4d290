package com.ralvibex.core;

import java.util.concurrent.Semaphore;

import org.jetbrains.annotations.NotNull;

/**
 * Serializes the work queued for one entity. It is not tied to a thread, so the context that
 * took it may release it from another.
 */
public class QueueLock {
    @NotNull private final String m_name;
    @NotNull private final Semaphore m_permit = new Semaphore(1, true);

    QueueLock(@NotNull String name) {
        m_name = name;
    }

    void acquire() throws InterruptedException {
        m_permit.acquire();
    }

    void release() {
        m_permit.release();
    }

    /**
     * Whether no one holds or waits for it.
     */
    boolean isIdle() {
        return m_permit.availablePermits() > 0 && !m_permit.hasQueuedThreads();
    }

    @Override
    public String toString() {
        return "QueueLock[" + m_name + "]";
    }
}
