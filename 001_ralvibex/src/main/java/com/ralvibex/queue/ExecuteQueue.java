/*
 * Wraps a ScheduledThreadPoolExecutor whose daemon threads are named after the queue, as name-1,
 * name-2 and so on. Both immediate and delayed work pass through run, which logs a
 * RuntimeException instead of letting it escape.
 */
package com.ralvibex.queue;

import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

/**
 * A named pool of worker threads that runs queued work, now or after a delay.
 */
public class ExecuteQueue {
    private static final Log log = LogFactory.getLog(ExecuteQueue.class);

    @NotNull private final ScheduledThreadPoolExecutor m_executor;

    public ExecuteQueue(@NotNull String name, int threadCount) {
        // Shared by every thread the factory makes, so thread numbers stay unique when threads are
        // created concurrently.
        AtomicInteger threads = new AtomicInteger();
        m_executor = new ScheduledThreadPoolExecutor(threadCount, runnable -> {
            Thread thread = new Thread(runnable, name + "-" + threads.incrementAndGet());
            // Daemon threads do not keep the JVM alive at exit.
            thread.setDaemon(true);
            return thread;
        });
    }

    public void submit(@NotNull Runnable work) {
        m_executor.execute(() -> run(work));
    }

    public void schedule(@NotNull Runnable work, long delay, @NotNull TimeUnit unit) {
        m_executor.schedule(() -> run(work), delay, unit);
    }

    private static void run(@NotNull Runnable work) {
        try {
            work.run();
        } catch (RuntimeException e) {
            log.error(e, "Queued work failed: %s", e);
        }
    }

    public void setThreadCount(@NotNull Integer threadCount) {
        // For a scheduled executor the core size is the number of worker threads.
        m_executor.setCorePoolSize(threadCount);
    }

    public int getMaximumPoolSize() {
        return m_executor.getCorePoolSize();
    }

    public void shutdown() {
        // Interrupts running work and drops queued and delayed tasks.
        m_executor.shutdownNow();
    }
}
