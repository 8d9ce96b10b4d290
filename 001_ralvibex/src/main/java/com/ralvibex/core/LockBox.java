package com.ralvibex.core;

import com.ralvibex.context.Context;

import java.util.ArrayDeque;
import java.util.Deque;

import org.jetbrains.annotations.NotNull;

/**
 * The locks a context holds; they are released together, newest first, when it ends.
 */
public class LockBox {
    @NotNull private final Deque<Object> m_held = new ArrayDeque<>();
    @NotNull private final Deque<Runnable> m_releases = new ArrayDeque<>();

    public synchronized boolean contains(@NotNull Object lock) {
        return m_held.contains(lock);
    }

    /**
     * Waits for the queue lock and keeps it until {@link #releaseAll()}.
     */
    public void lock(@NotNull Context<?> context, @NotNull QueueLock lock) throws InterruptedException {
        lock.acquire();
        hold(lock, lock::release);
    }

    /**
     * Records a lock taken elsewhere, with the work that releases it.
     */
    public synchronized void hold(@NotNull Object lock, @NotNull Runnable release) {
        m_held.push(lock);
        m_releases.push(release);
    }

    public synchronized void releaseAll() {
        while (!m_releases.isEmpty()) {
            m_held.pop();
            m_releases.pop().run();
        }
    }
}
