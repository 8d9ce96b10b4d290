package com.ralvibex.dao;

import com.ralvibex.commander.ServerState;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.log.LogLevel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.DisposableBean;

/**
 * The server's state, from its start to its shutdown, and the messages about it: those of each
 * state change and those logged to the "serverStatus" log. The server starts in bootstrap; the
 * service manager moves it through the states of its start to running, and to stopping when the
 * server shuts down. Work that changes the state in the background, such as checking a new
 * database configuration, runs on this manager's own queue, one piece after another.
 */
public class ServerStatusManager implements DisposableBean {
    private static final Log log = LogFactory.getLog(ServerStatusManager.class);
    private static final int MAX_MESSAGES = 100;

    @NotNull private final Date m_startTime = new Date();
    @NotNull private final List<ServerStatus.Message> m_messages = new ArrayList<>();
    @NotNull private final Logger m_statusLogger = Logger.getLogger("serverStatus");
    @NotNull private final Handler m_statusHandler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            addMessage(LogLevel.of(record.getLevel()), record.getLoggerName(), record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };
    @NotNull private final ExecutorService m_queue = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "serverStatus");
        thread.setDaemon(true);
        return thread;
    });
    @NotNull private ServerState m_serverState = ServerState.bootstrap;
    private boolean m_restartRequired;
    /** Counts the state changes, so that a waiter sees a change even to the same state. */
    private long m_updates;

    public ServerStatusManager() {
        m_statusLogger.addHandler(m_statusHandler);
        addMessage(LogLevel.INFO, ServerState.bootstrap.name(), "Starting the server");
    }

    @NotNull
    public synchronized ServerState getServerState() {
        return m_serverState;
    }

    @NotNull
    public synchronized ServerStatus getServerStatus() {
        return new ServerStatus(m_serverState, m_startTime, m_restartRequired, new ArrayList<>(m_messages));
    }

    /**
     * Moves the server to the state, with the message that says why, and wakes whoever waits for a
     * change.
     */
    public synchronized void updateState(@NotNull ServerState serverState, @NotNull String message) {
        log.info("Server state %s: %s", serverState, message);
        m_serverState = serverState;
        m_updates++;
        addMessage(serverState == ServerState.failed || serverState == ServerState.importFailed ? LogLevel.ERROR
                : LogLevel.INFO, serverState.name(), message);
        notifyAll();
    }

    public synchronized void setRestartRequired(boolean restartRequired) {
        m_restartRequired = restartRequired;
    }

    /**
     * Waits until the state changes or the timeout passes.
     */
    public synchronized void awaitStateUpdate(long timeout, @NotNull TimeUnit unit) throws InterruptedException {
        long updates = m_updates;
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        for (long left = deadline - System.nanoTime(); m_updates == updates && left > 0; left = deadline - System.nanoTime()) {
            TimeUnit.NANOSECONDS.timedWait(this, left);
        }
    }

    /**
     * Runs the work later on this manager's queue, after the work submitted before it.
     */
    public void submit(@NotNull Runnable work) {
        m_queue.execute(() -> {
            try {
                work.run();
            } catch (RuntimeException e) {
                log.error(e, "Server status work failed: %s", e);
            }
        });
    }

    /**
     * Waits until the work submitted to this manager's queue before the call has run.
     */
    public void drainQueue() throws InterruptedException {
        try {
            m_queue.submit(() -> { }).get();
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    private synchronized void addMessage(@NotNull LogLevel level, @NotNull String location, @NotNull String message) {
        if (m_messages.size() == MAX_MESSAGES) {
            m_messages.remove(0);
        }
        m_messages.add(new ServerStatus.Message(new Date(), level.name(), location, message));
    }

    @Override
    public void destroy() {
        m_statusLogger.removeHandler(m_statusHandler);
        m_queue.shutdownNow();
    }
}
