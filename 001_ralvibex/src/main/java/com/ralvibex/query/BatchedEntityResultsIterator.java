package com.ralvibex.query;

import com.ralvibex.context.Context;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.Entity;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.util.Privilege;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The entities a query finds that the session may access, in the query's order: their ids are
 * found first, and the entities are loaded a batch at a time as the iteration reaches them.
 */
public class BatchedEntityResultsIterator<T> implements ResultsIterator<T> {
    private static final int BATCH_SIZE = 100;

    @NotNull private final Context<?> m_context;
    @NotNull private final EntityType m_type;
    @NotNull private final QueryHelper m_queryHelper;
    @NotNull private final Iterator<UUID> m_ids;
    @NotNull private Iterator<T> m_batch = Collections.emptyIterator();

    public BatchedEntityResultsIterator(@NotNull Context<?> context, @NotNull EntityType type, @NotNull QueryBuilder<?> qb,
                                        @NotNull QueryHelper queryHelper) {
        this(context, type, qb, queryHelper, Privilege.read, null, null);
    }

    public BatchedEntityResultsIterator(@NotNull Context<?> context, @NotNull EntityType type, @NotNull QueryBuilder<?> qb,
                                        @NotNull QueryHelper queryHelper, @Nullable Integer maxResults) {
        this(context, type, qb, queryHelper, Privilege.read, maxResults, null);
    }

    public BatchedEntityResultsIterator(@NotNull Context<?> context, @NotNull EntityType type, @NotNull QueryBuilder<?> qb,
                                        @NotNull QueryHelper queryHelper, @NotNull Privilege privilege,
                                        @Nullable Integer maxResults, @Nullable Integer firstResult) {
        m_context = context;
        m_type = type;
        m_queryHelper = queryHelper;
        m_ids = new ArrayList<>(queryHelper.runIdQuery(context, qb, privilege, maxResults, firstResult)).iterator();
    }

    /**
     * Loads the next batches until one holds an entity that still exists, or no ids are left.
     */
    @Override
    public boolean hasNext() {
        while (!m_batch.hasNext() && m_ids.hasNext()) {
            Map<UUID, T> batch = new LinkedHashMap<>();
            while (m_ids.hasNext() && batch.size() < BATCH_SIZE) {
                batch.put(m_ids.next(), null);
            }
            QueryBuilder<T> qb = m_queryHelper.<T>createQueryBuilder(m_context, m_type, InfosetViews.Details.class)
                    .add("id", Operator.in, new ArrayList<>(batch.keySet())).setBypassAuthentication(true);
            try (ResultsIterator<T> entities = m_queryHelper.runCollectionQuery(m_context, qb, Privilege.read)) {
                entities.forEachRemaining(entity -> batch.put(((Entity) entity).getId(), entity));
            }
            List<T> loaded = new ArrayList<>(batch.values());
            loaded.removeIf(entity -> entity == null);
            m_batch = loaded.iterator();
        }
        return m_batch.hasNext();
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return m_batch.next();
    }

    @Override
    public void close() {
        // the ids are a list, and each batch is loaded whole: nothing is held open
    }
}
