package com.ralvibex.operation;

import com.ralvibex.context.Context;
import com.ralvibex.core.EntityLockManager;
import com.ralvibex.core.QueueLock;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.queue.ExecuteQueue;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Queues chained work on the state machine queue. Work about an entity holds that entity's queue
 * lock while it runs, so messages for one job are handled one at a time, in order.
 */
public class MessageSubmitter {
    @NotNull private final ExecuteQueue m_queue;
    @NotNull private final EntityLockManager m_entityLockManager;

    public MessageSubmitter(@NotNull ExecuteQueue queue, @NotNull EntityLockManager entityLockManager) {
        m_queue = queue;
        m_entityLockManager = entityLockManager;
    }

    /**
     * @param afterCommit whether to wait for the calling thread's transaction to commit; the work
     *                    is dropped if it rolls back
     */
    public void submit(@NotNull Context<?> parent, @NotNull OperationContext<?, ?> call, boolean afterCommit,
                       @Nullable EntityReference lockTarget) {
        QueueLock lock = lockTarget == null ? null : m_entityLockManager.getQueueLock(lockTarget);
        ExecuteQueue queue = call.getExecuteQueue() != null ? call.getExecuteQueue() : m_queue;
        Runnable work = () -> {
            try {
                if (lock != null && !call.getLockBox().contains(lock)) {
                    call.getLockBox().lock(call, lock);
                }
                call.perform();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        };
        if (afterCommit && TransactionSynchronizationManager.isSynchronizationActive()) {
            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
                @Override
                public void afterCommit() {
                    queue.submit(work);
                }
            });
        } else {
            queue.submit(work);
        }
    }
}
