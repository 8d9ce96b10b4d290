package com.ralvibex.core;

import com.ralvibex.domain.EntityReference;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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
}
