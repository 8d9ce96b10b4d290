package com.ralvibex.query;

import com.ralvibex.context.Context;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.util.Privilege;

import java.util.Collection;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs queries, keeping only the entities the session's user has the privilege on.
 */
public interface QueryHelper {
    /**
     * @param view the view the results are rendered in
     */
    @NotNull
    <T> QueryBuilder<T> createQueryBuilder(@NotNull Context<?> context, @NotNull EntityType type, @NotNull Class<?> view);

    @NotNull
    <T> ResultsIterator<T> runCollectionQuery(@NotNull Context<?> context, @NotNull QueryBuilder<T> qb,
                                              @NotNull Privilege privilege);

    /**
     * @param maxResults the most results to give, or null for all
     */
    @NotNull
    <T> ResultsIterator<T> runCollectionQuery(@NotNull Context<?> context, @NotNull QueryBuilder<T> qb,
                                              @Nullable Integer maxResults, @NotNull Privilege privilege);

    /**
     * The ids of the results, at most maxIds of them from the firstResult-th.
     */
    @NotNull
    Collection<UUID> runIdQuery(@NotNull Context<?> context, @NotNull QueryBuilder<?> qb, @NotNull Privilege privilege,
                                @Nullable Integer maxIds, @Nullable Integer firstResult);

    /**
     * The names of the types findObjects can search, in order.
     */
    @NotNull
    Collection<String> getQueryableObjectTypes();
}
