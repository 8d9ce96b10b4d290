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
        return m_locks.computeIfAbsent(entity.getObjectId(), QueueLock::new);
    }

    /**
     * Ends the queue locks whose object ids begin with the prefix and that the test picks, except
     * those in use.
     *
     * @return whether any was ended
     */
    public boolean removeQueueLocks(@NotNull String prefix, @NotNull Predicate<String> orphaned) {
        return m_locks.entrySet().removeIf(entry -> entry.getKey().startsWith(prefix) && orphaned.test(entry.getKey())
                && entry.getValue().isIdle());
    }
}
