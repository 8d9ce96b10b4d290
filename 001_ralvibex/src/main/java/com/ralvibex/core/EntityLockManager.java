package com.ralvibex.core;

import com.ralvibex.domain.EntityReference;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Hands out one queue lock per entity.
 */
public class EntityLockManager {
    @NotNull private final Map<String, QueueLock> m_locks = new ConcurrentHashMap<>();

    @NotNull
    public QueueLock getQueueLock(@NotNull EntityReference entity) {
        return m_locks.computeIfAbsent(entity.getObjectId(), name -> new QueueLock(name, m_locks));
    }

    /**
     * Ends the queue locks whose object ids begin with the prefix and that the test picks, except
     * those in use. Each is ended and dropped in one step, so that no one is handed it meanwhile.
     *
     * @return whether any was ended
     */
    public boolean removeQueueLocks(@NotNull String prefix, @NotNull Predicate<String> orphaned) {
        boolean removed = false;
        for (String name : m_locks.keySet()) {
            if (name.startsWith(prefix) && orphaned.test(name)) {
                removed |= m_locks.computeIfPresent(name, (key, lock) -> lock.end() ? null : lock) == null;
            }
        }
        return removed;
    }
}
