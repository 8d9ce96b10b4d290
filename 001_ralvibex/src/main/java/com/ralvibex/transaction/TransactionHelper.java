/*
 * Keeps one Spring transaction per thread. begin opens it, and commit, rollback or close end it.
 * After each successful commit, the thread's commit listeners run. The current status and the
 * listener list live in thread locals, so every call for one transaction must come from the thread
 * that began it. setFlushMode and setBatchSize act on the session that the SessionFactory gives as
 * current, so they apply only where such a session exists.
 */
package com.ralvibex.transaction;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.FlushMode;
import org.hibernate.SessionFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * Begins and ends transactions by hand, for operations that commit in several steps. Each thread
 * has its own current transaction.
 */
public class TransactionHelper {
    @NotNull private final PlatformTransactionManager m_transactionManager;
    @NotNull private final SessionFactory m_sessionFactory;
    /**
     * Null when the thread has no open transaction; isClosed reads exactly this.
     */
    @NotNull private final ThreadLocal<TransactionStatus> m_current = new ThreadLocal<>();
    /**
     * withInitial gives each thread its own empty list on first access; after close removes it,
     * the next access starts a fresh empty list.
     */
    @NotNull private final ThreadLocal<List<CommitListener>> m_listeners = ThreadLocal.withInitial(ArrayList::new);

    public TransactionHelper(@NotNull PlatformTransactionManager transactionManager, @NotNull SessionFactory sessionFactory) {
        m_transactionManager = transactionManager;
        m_sessionFactory = sessionFactory;
    }

    /**
     * Begins a transaction of its own, apart from any the thread is in.
     */
    public void begin(@NotNull String name) {
        DefaultTransactionDefinition definition = new DefaultTransactionDefinition();
        definition.setName(name);
        definition.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        // With REQUIRES_NEW, a transaction the thread already has is suspended rather than joined.
        // The stored status is replaced, not stacked.
        m_current.set(m_transactionManager.getTransaction(definition));
    }

    public void commit() {
        TransactionStatus status = m_current.get();
        // The status is cleared before committing, so if the commit throws, the thread already
        // counts as closed and a following rollback does nothing.
        m_current.remove();
        if (status != null) {
            m_transactionManager.commit(status);
            // A copy is iterated so a listener may add or remove listeners while being notified.
            // Listeners stay registered and run again after every later commit on this thread.
            for (CommitListener listener : new ArrayList<>(m_listeners.get())) {
                listener.committed();
            }
        }
    }

    public void commitAndBegin(@NotNull String name) {
        // When commit throws, begin is not reached and no new transaction is opened.
        commit();
        begin(name);
    }

    public void rollback() {
        TransactionStatus status = m_current.get();
        m_current.remove();
        if (status != null) {
            m_transactionManager.rollback(status);
        }
    }

    /**
     * Rolls back whatever transaction is still open.
     */
    public void close() {
        rollback();
        // Unlike rollback alone, this also drops the thread's commit listeners.
        m_listeners.remove();
    }

    public boolean isClosed() {
        return m_current.get() == null;
    }

    public void setFlushMode(@NotNull FlushMode flushMode) {
        m_sessionFactory.getCurrentSession().setHibernateFlushMode(flushMode);
    }

    public void setBatchSize(@Nullable Integer batchSize) {
        m_sessionFactory.getCurrentSession().setJdbcBatchSize(batchSize);
    }

    public void addCommitListener(@NotNull CommitListener listener) {
        m_listeners.get().add(listener);
    }

    public void removeCommitListener(@NotNull CommitListener listener) {
        m_listeners.get().remove(listener);
    }
}
