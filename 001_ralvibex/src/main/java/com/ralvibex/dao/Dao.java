package com.ralvibex.dao;

import com.ralvibex.domain.AbstractEntity;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.persistence.EntityTypeRegistry;
import com.ralvibex.util.Lazywired;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;
import java.util.function.Supplier;

import org.hibernate.CacheMode;
import org.hibernate.Criteria;
import org.hibernate.FlushMode;
import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Restrictions;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.query.NativeQuery;
import org.hibernate.query.Query;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Reads and writes entities in the Hibernate session of the calling thread's transaction.
 */
public class Dao {
    private static final Log log = LogFactory.getLog(Dao.class);
    private static final ThreadLocal<Deque<String>> s_uncommented = ThreadLocal.withInitial(ArrayDeque::new);

    @NotNull private final SessionFactory m_sessionFactory;
    @Lazywired
    private PlatformTransactionManager m_transactionManager;

    public Dao(@NotNull SessionFactory sessionFactory) {
        m_sessionFactory = sessionFactory;
    }

    @NotNull
    public Session getSession() {
        return m_sessionFactory.getCurrentSession();
    }

    @NotNull
    @SuppressWarnings("deprecation")
    public Criteria criteria(@NotNull Class<?> entityClass) {
        return getSession().createCriteria(entityClass);
    }

    /**
     * A criteria over the type's first mapped class.
     */
    @NotNull
    public Criteria criteria(@NotNull EntityType type) {
        return criteria(type.getImplementationClasses().get(0));
    }

    @NotNull
    @SuppressWarnings("rawtypes")
    public Query createQuery(@NotNull String hql) {
        return getSession().createQuery(hql);
    }

    @NotNull
    @SuppressWarnings("rawtypes")
    public NativeQuery createSQLQuery(@NotNull String sql) {
        return getSession().createNativeQuery(sql);
    }

    /**
     * Gives a new entity its key, leaving one that has a key alone.
     */
    public <T extends Entity> void assignKey(@NotNull T entity) {
        if (!entity.hasId()) {
            ((AbstractEntity) entity).setId(UUID.randomUUID());
        }
    }

    /**
     * Saves a new entity or reattaches a changed one.
     */
    @NotNull
    public <T extends Entity> T store(@NotNull T entity) {
        assignKey(entity);
        getSession().saveOrUpdate(entity);
        return entity;
    }

    /**
     * Runs the work in a transaction of its own, committed at its end, apart from any the thread
     * is in (as a full import deletes everything before it imports).
     */
    public <T> T inNewTransaction(@NotNull Supplier<T> work) {
        TransactionTemplate transaction = new TransactionTemplate(m_transactionManager);
        transaction.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        return transaction.execute(status -> work.get());
    }

    public void delete(@NotNull Object entity) {
        getSession().delete(entity);
    }

    /**
     * Keeps the session from reading or filling the second-level cache, as a long read of every
     * object (an export) wants.
     */
    public void disableCacheForSession() {
        getSession().setCacheMode(CacheMode.IGNORE);
    }

    public void flush() {
        getSession().flush();
    }

    public void clear() {
        getSession().clear();
    }

    public void refresh(@NotNull Object entity) {
        getSession().refresh(entity);
    }

    public void initialize(@Nullable Object proxy) {
        Hibernate.initialize(proxy);
    }

    /**
     * Logs Hibernate's statistics of the session factory.
     */
    public void dumpStatistics() {
        m_sessionFactory.getStatistics().logSummary();
    }

    public void evictFromSession(@NotNull Object entity) {
        getSession().evict(entity);
    }

    @Nullable
    public <T> T get(@NotNull Class<T> entityClass, @NotNull UUID id) {
        return getSession().get(entityClass, id);
    }

    /**
     * The entity with that key; loading a proxy fails when it is used, not here.
     */
    @NotNull
    public <T> T load(@NotNull Class<T> entityClass, @NotNull UUID id) {
        return getSession().load(entityClass, id);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends Entity> T findEntityByName(@NotNull EntityType type, @NotNull String name) {
        return (T) criteria(type).add(Restrictions.eq("name", name)).uniqueResult();
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends Entity> T findEntityByReference(@NotNull EntityReference reference) {
        EntityType type = EntityTypeRegistry.fromName(reference.getType());
        if (type == null) {
            return null;
        }
        for (Class<? extends Entity> implementation : type.getImplementationClasses()) {
            Entity entity = getSession().get(implementation, reference.getId());
            if (entity != null) {
                return (T) entity;
            }
        }
        return null;
    }

    /**
     * Work that gives a result and may throw the exception E.
     */
    @FunctionalInterface
    public interface Work<T, E extends Exception> {
        T get() throws E;
    }

    /**
     * Runs the work with automatic flushing off, so its queries see no pending changes written.
     */
    public <T, E extends Exception> T withoutFlushing(@NotNull Work<T, E> work) throws E {
        Session session = getSession();
        FlushMode mode = session.getHibernateFlushMode();
        session.setHibernateFlushMode(FlushMode.MANUAL);
        try {
            return work.get();
        } finally {
            session.setHibernateFlushMode(mode);
        }
    }

    /**
     * Loads the associations the profile names along with the entities; a profile the mapping
     * does not define, such as one for the access lists, which are no association, names none.
     */
    public void enableFetchProfile(@NotNull String name) {
        if (((SessionFactoryImplementor) m_sessionFactory).containsFetchProfileDefinition(name)) {
            getSession().enableFetchProfile(name);
        }
    }

    public void enableFetchProfiles(@NotNull String... names) {
        for (String name : names) {
            enableFetchProfile(name);
        }
    }

    /**
     * Marks the queries that follow on this thread, until {@link #restoreCommentChecking}, as ones
     * that may lack a comment of their own, such as the change history reader's; the Dao keeps no
     * other check of comments, so the span is only logged with its reason.
     */
    public void suppressCommentChecking(@NotNull String reason) {
        s_uncommented.get().push(reason);
        log.debug("Queries without comments begin: %s", reason);
    }

    public void restoreCommentChecking() {
        log.debug("Queries without comments end: %s", s_uncommented.get().poll());
    }
}
