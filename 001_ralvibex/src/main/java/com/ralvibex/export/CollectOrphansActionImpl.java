package com.ralvibex.export;

import java.util.IdentityHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the collected objects, in the order they were collected, until they are kept or
 * deleted.
 */
public class CollectOrphansActionImpl implements CollectOrphansAction {
    @NotNull private final Map<Object, Runnable> m_orphans = new IdentityHashMap<>();

    @Override
    public void collect(@NotNull Object object, @NotNull Runnable delete) {
        m_orphans.putIfAbsent(object, delete);
    }

    @Override
    public void keep(@NotNull Object object) {
        m_orphans.remove(object);
    }

    @Override
    public int deleteOrphans() {
        int count = m_orphans.size();
        m_orphans.values().forEach(Runnable::run);
        m_orphans.clear();
        return count;
    }
}
