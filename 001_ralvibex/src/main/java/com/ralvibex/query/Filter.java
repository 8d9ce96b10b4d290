package com.ralvibex.query;

import org.hibernate.criterion.Criterion;
import org.jetbrains.annotations.NotNull;

/**
 * A condition the objects a query finds must meet.
 *
 * @param <T> the type of the filter's operands
 */
public abstract class Filter<T> {
    /**
     * @throws com.ralvibex.errors.EcException InvalidParameterValue when the filter lacks what its
     *         operator needs
     */
    public abstract void validate();

    /**
     * The condition as a criterion of the builder's query.
     */
    @NotNull
    abstract Criterion toCriterion(@NotNull QueryBuilder<?> qb);
}
