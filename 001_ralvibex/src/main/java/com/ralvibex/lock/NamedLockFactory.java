package com.ralvibex.lock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

import org.jetbrains.annotations.NotNull;

/**
 * Locks known by name, taken and released by separate requests. While one is held, every thread
 * that reaches a {@link #block} point of the same name waits until it is released.
 */
public class NamedLockFactory {
    @NotNull private final Map<String, Semaphore> m_locks = new ConcurrentHashMap<>();

    /**
     * Takes the named lock, waiting while another holder has it.
     *
     * @param create whether to make the lock when none of that name exists; without it nothing is
     *               taken
     */
    public void lock(@NotNull String name, boolean create) throws InterruptedException {
        Semaphore lock = create ? m_locks.computeIfAbsent(name, key -> new Semaphore(1, true)) : m_locks.get(name);
        if (lock != null) {
            lock.acquire();
        }
    }

    public void unlock(@NotNull String name) {
        Semaphore lock = m_locks.get(name);
        if (lock != null && lock.availablePermits() == 0) {
            lock.release();
        }
    }

    /**
     * Waits while the named lock is held.
     */
    public void block(@NotNull String name) throws InterruptedException {
        Semaphore lock = m_locks.get(name);
        if (lock != null) {
            lock.acquire();
            lock.release();
        }
    }
}
