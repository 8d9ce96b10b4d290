package com.ralvibex.operation;

import com.ralvibex.core.LockBox;
import com.ralvibex.core.LockNameProvider;
import com.ralvibex.lock.LockRequirement;
import com.ralvibex.lock.LockType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.jetbrains.annotations.NotNull;

/**
 * Takes the named locks an operation needs before it runs, into the holder context's lock box:
 * the one its {@link LockRequirement} declares and, for a {@link LockNameProvider}, the ones it
 * names for the run, exclusively.
 */
public class OperationLockAspect {
    @NotNull private final Map<String, ReentrantReadWriteLock> m_locks = new ConcurrentHashMap<>();

    /**
     * @param declaredOnly whether to take only the declared lock, as when the holder is not the
     *                     context the operation runs in
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void acquireOperationLocks(@NotNull OperationContext<?, ?> holder, @NotNull Operation<?, ?> operation,
                                      boolean declaredOnly) {
        LockRequirement requirement = operation.getClass().getAnnotation(LockRequirement.class);
        if (requirement != null) {
            acquire(holder.getLockBox(), requirement.name(), requirement.type());
        }
        if (!declaredOnly && operation instanceof LockNameProvider) {
            for (Object name : ((LockNameProvider) operation).getLockNames(holder)) {
                acquire(holder.getLockBox(), (String) name, LockType.write);
            }
        }
    }

    private void acquire(@NotNull LockBox lockBox, @NotNull String name, @NotNull LockType type) {
        ReentrantReadWriteLock readWrite = m_locks.computeIfAbsent(name, key -> new ReentrantReadWriteLock(true));
        Lock lock = type == LockType.read ? readWrite.readLock() : readWrite.writeLock();
        String key = name + ":" + type;
        if (!lockBox.contains(key)) {
            // A read lock the box holds can't be upgraded: it is let go while the write lock is
            // taken and taken back under it, so the box still releases each once.
            boolean upgrade = type == LockType.write && lockBox.contains(name + ":" + LockType.read);
            if (upgrade) {
                readWrite.readLock().unlock();
            }
            lock.lock();
            if (upgrade) {
                readWrite.readLock().lock();
            }
            lockBox.hold(key, lock::unlock);
        }
    }
}
