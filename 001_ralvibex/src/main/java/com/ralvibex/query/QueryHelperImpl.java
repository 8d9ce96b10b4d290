/*
 * Answers queries by running the builder's criteria through the DAO's session and keeping, in the
 * query's order, the entities the access check allows. Collection queries then cut that list to a
 * maximum, and id queries page through it by an offset and a count. Because the check runs before
 * any cutting or paging, limits count only allowed entities. The DAO and the ACL manager are
 * injected into fields, and each run applies the builder afresh to new criteria.
 */
package com.ralvibex.query;

import com.ralvibex.acl.AclManager;
import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.Authentication;
import com.ralvibex.domain.Entity;
import com.ralvibex.operation.OperationContextImpl;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.persistence.EntityTypeRegistry;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the queries in the calling thread's transaction and checks each result against the access
 * control lists, unless the context is privileged or the query bypasses the check.
 */
public class QueryHelperImpl implements QueryHelper {
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private AclManager m_aclManager;

    @NotNull
    @Override
    public <T> QueryBuilder<T> createQueryBuilder(@NotNull Context<?> context, @NotNull EntityType type,
                                                  @NotNull Class<?> view) {
        return new QueryBuilder<>(type, view);
    }

    @NotNull
    @Override
    public <T> ResultsIterator<T> runCollectionQuery(@NotNull Context<?> context, @NotNull QueryBuilder<T> qb,
                                                     @NotNull Privilege privilege) {
        return runCollectionQuery(context, qb, null, privilege);
    }

    @NotNull
    @Override
    public <T> ResultsIterator<T> runCollectionQuery(@NotNull Context<?> context, @NotNull QueryBuilder<T> qb,
                                                     @Nullable Integer maxResults, @NotNull Privilege privilege) {
        // The whole allowed list is loaded first; e.g. 250 allowed results with maxResults 100
        // give the first 100 through a sublist, while a null maxResults or one of 250 or more
        // gives the whole list.
        List<T> list = run(context, qb, privilege);
        Iterator<T> results = (maxResults == null || list.size() <= maxResults ? list : list.subList(0, maxResults)).iterator();
        return new ResultsIterator<>() {
            @Override
            public boolean hasNext() {
                return results.hasNext();
            }

            @Override
            public T next() {
                return results.next();
            }

            @Override
            public void close() {
                // the results are a list, which holds nothing open
            }
        };
    }

    @NotNull
    @Override
    public Collection<UUID> runIdQuery(@NotNull Context<?> context, @NotNull QueryBuilder<?> qb,
                                       @NotNull Privilege privilege, @Nullable Integer maxIds,
                                       @Nullable Integer firstResult) {
        // Paging happens after the access check: with firstResult 20 and maxIds 10, the ids of the
        // 21st to 30th allowed entities are returned, in query order.
        return run(context, qb, privilege).stream().map(entity -> ((Entity) entity).getId())
                .skip(firstResult == null ? 0 : firstResult).limit(maxIds == null ? Long.MAX_VALUE : maxIds)
                .collect(Collectors.toList());
    }

    @NotNull
    @Override
    public Collection<String> getQueryableObjectTypes() {
        // Gives the names of the registered types marked queryable, sorted in natural string
        // order.
        return EntityTypeRegistry.allTypes().stream().filter(EntityType::isQueryable).map(EntityType::getName)
                .sorted().collect(Collectors.toList());
    }

    @NotNull
    @SuppressWarnings("unchecked")
    private <T> List<T> run(@NotNull Context<?> context, @NotNull QueryBuilder<?> qb, @NotNull Privilege privilege) {
        // A bypassing query or a privileged operation context skips the per-entity check and keeps
        // every result.
        boolean privileged = qb.isBypassAuthentication()
                || context instanceof OperationContextImpl && ((OperationContextImpl<?, ?>) context).isPrivileged();
        // With no session, the authentication passed to the check is null.
        Authentication authentication = context.getSession() == null ? null : context.getSession().getPrimaryAuthentication();
        List<T> allowed = new ArrayList<>();
        SessionFactoryImplementor factory = (SessionFactoryImplementor) m_dao.getSession().getSessionFactory();
        // apply adds the builder's joins, filters and orders to fresh criteria for the builder's
        // type, and can throw InvalidSortKey before anything is listed.
        for (Object entity : qb.apply(m_dao.criteria(qb.getType()), factory.getMetamodel()).list()) {
            if (privileged || m_aclManager.isAllowed(authentication, (Entity) entity, privilege)) {
                allowed.add((T) entity);
            }
        }
        return allowed;
    }
}
