package com.ralvibex.core;

import java.util.Map;
import java.util.concurrent.Semaphore;

import org.jetbrains.annotations.NotNull;

/**
 * Serializes the work queued for one entity. It is not tied to a thread, so the context that
 * took it may release it from another.
 */
public class QueueLock {
    @NotNull private final String m_name;
    @NotNull private final Semaphore m_permit = new Semaphore(1, true);
    /** The locks by name it was handed out from, to put itself back in once ended. */
    @NotNull private final Map<String, QueueLock> m_locks;
    private boolean m_ended;
    /** The lock that took its place, held along with it once it was found ended. */
    private QueueLock m_successor;

    QueueLock(@NotNull String name, @NotNull Map<String, QueueLock> locks) {
        m_name = name;
        m_locks = locks;
    }

    /**
     * Once it has ended, whoever acquires it puts it back in place, or also waits for the lock
     * that took its place in the meantime.
     */
    void acquire() throws InterruptedException {
        m_permit.acquire();
        QueueLock successor;
        synchronized (this) {
            if (!m_ended) {
                return;
            }
            successor = m_locks.putIfAbsent(m_name, this);
            m_ended = successor != null;
            m_successor = successor;
        }
        if (successor != null) {
            try {
                successor.acquire();
            } catch (InterruptedException e) {
                synchronized (this) {
                    m_successor = null;
                }
                m_permit.release();
                throw e;
            }
        }
    }

    void release() {
        QueueLock successor;
        synchronized (this) {
            successor = m_successor;
            m_successor = null;
        }
        if (successor != null) {
            successor.release();
        }
        m_permit.release();
    }

    /**
     * Whether no one holds or waits for it.
     */
    boolean isIdle() {
        return m_permit.availablePermits() > 0 && !m_permit.hasQueuedThreads();
    }

    /**
     * Ends it, as it is dropped, unless someone holds or waits for it.
     *
     * @return whether it ended
     */
    synchronized boolean end() {
        if (!isIdle() || !m_permit.tryAcquire()) {
            return false;
        }
        m_ended = !m_permit.hasQueuedThreads();
        m_permit.release();
        return m_ended;
    }

    @Override
    public String toString() {
        return "QueueLock[" + m_name + "]";
    }
}
