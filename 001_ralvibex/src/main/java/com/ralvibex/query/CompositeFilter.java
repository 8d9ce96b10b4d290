/*
 * Combines child filters under one operator chosen by a static factory, so the operator is only
 * "and", "or" or "not", since the constructor is private. validate checks the child count before
 * recursing into each child, and toCriterion turns every child into a Hibernate criterion and
 * joins them. The string form nests the children in parentheses, e.g. "and(a equals 1, b isNull)".
 */
package com.ralvibex.query;

import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.util.ArgumentName;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;

/**
 * Joins filters: all of them ("and", two or more), any of them ("or", two or more), or the
 * negation of one ("not").
 */
public class CompositeFilter extends Filter<Filter<?>> {
    @NotNull private final String m_operator;
    @NotNull private final List<Filter<?>> m_filters;

    private CompositeFilter(@NotNull String operator, @NotNull Filter<?>... filters) {
        m_operator = operator;
        m_filters = Arrays.asList(filters);
    }

    @NotNull
    public static CompositeFilter and(@NotNull Filter<?>... filters) {
        return new CompositeFilter("and", filters);
    }

    @NotNull
    public static CompositeFilter or(@NotNull Filter<?>... filters) {
        return new CompositeFilter("or", filters);
    }

    @NotNull
    public static CompositeFilter not(@NotNull Filter<?>... filters) {
        return new CompositeFilter("not", filters);
    }

    @Override
    public void validate() {
        boolean not = "not".equals(m_operator);
        // A "not" takes exactly one child and the others at least two; e.g. or(f) with a single
        // filter fails, reporting a count of 1.
        if (not ? m_filters.size() != 1 : m_filters.size() < 2) {
            throw EcException.code(ErrorCodes.InvalidParameterValue).location(ArgumentName.filter.name())
                    .message("The '%s' filter needs %s, not %d", m_operator, not ? "one filter" : "two or more filters",
                            m_filters.size()).build();
        }
        m_filters.forEach(Filter::validate);
    }

    @NotNull
    @Override
    Criterion toCriterion(@NotNull QueryBuilder<?> qb) {
        // Children are converted in list order; for "not" only the first criterion is used, which
        // validate makes the sole one.
        Criterion[] criteria = m_filters.stream().map(filter -> filter.toCriterion(qb)).toArray(Criterion[]::new);
        return "not".equals(m_operator) ? Restrictions.not(criteria[0])
                : "and".equals(m_operator) ? Restrictions.and(criteria) : Restrictions.or(criteria);
    }

    @Override
    public String toString() {
        return m_operator + m_filters.stream().map(Filter::toString).collect(Collectors.joining(", ", "(", ")"));
    }
}
