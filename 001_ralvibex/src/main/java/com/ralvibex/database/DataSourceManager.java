package com.ralvibex.database;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.DataSource;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.DisposableBean;

/**
 * The server's pool of database connections, and the worker threads that connect to databases
 * for checks, each set to a size that can change while the server runs.
 */
public class DataSourceManager implements DisposableBean {
    @NotNull private final HikariDataSource m_dataSource;
    @NotNull private final ThreadPoolExecutor m_workers;

    public DataSourceManager(@NotNull String driver, @NotNull String url, @NotNull String userName,
                             @NotNull String password, int connectionPoolSize, int threadPoolSize) {
        HikariConfig config = new HikariConfig();
        config.setPoolName("commander");
        config.setDriverClassName(driver);
        config.setJdbcUrl(url);
        config.setUsername(userName);
        config.setPassword(password);
        config.setMaximumPoolSize(connectionPoolSize);
        config.setMinimumIdle(1);
        // The pool starts even when the database cannot be reached, so that the server can say so.
        config.setInitializationFailTimeout(-1);
        m_dataSource = new HikariDataSource(config);
        AtomicInteger threads = new AtomicInteger();
        m_workers = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<>(),
                runnable -> {
                    Thread thread = new Thread(runnable, "database-" + threads.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                });
        m_workers.allowCoreThreadTimeOut(true);
    }

    @NotNull
    public DataSource getDataSource() {
        return m_dataSource;
    }

    public int getConnectionPoolSize() {
        return m_dataSource.getHikariConfigMXBean().getMaximumPoolSize();
    }

    public void setConnectionPoolSize(int connectionPoolSize) {
        m_dataSource.getHikariConfigMXBean().setMaximumPoolSize(connectionPoolSize);
    }

    public int getThreadPoolSize() {
        return m_workers.getMaximumPoolSize();
    }

    public void setThreadPoolSize(int threadPoolSize) {
        // The core size may never exceed the maximum, so the order depends on the direction.
        if (threadPoolSize > m_workers.getMaximumPoolSize()) {
            m_workers.setMaximumPoolSize(threadPoolSize);
            m_workers.setCorePoolSize(threadPoolSize);
        } else {
            m_workers.setCorePoolSize(threadPoolSize);
            m_workers.setMaximumPoolSize(threadPoolSize);
        }
    }

    /**
     * Runs the database work on a worker thread.
     */
    @NotNull
    public <T> Future<T> submit(@NotNull Callable<T> work) {
        return m_workers.submit(work);
    }

    @Override
    public void destroy() {
        m_workers.shutdownNow();
        m_dataSource.close();
    }
}
