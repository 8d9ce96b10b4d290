package com.ralvibex.query;

import com.ralvibex.persistence.EntityType;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Pair;
import com.ralvibex.util.SortOrder;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A query for the entities of one type by attribute filters and sort orders. An attribute is
 * named as clients name it: "&lt;type&gt;Name" or "&lt;type&gt;Id" for the entity itself or one
 * of its containers (e.g. "projectName" for a procedure step), else by its mapped property.
 */
public class QueryBuilder<T> {
    @NotNull private final EntityType m_type;
    @NotNull private final List<Pair<String, Criterion>> m_filters = new ArrayList<>();
    @NotNull private final List<Pair<String, SortOrder>> m_orders = new ArrayList<>();

    QueryBuilder(@NotNull EntityType type) {
        m_type = type;
    }

    @NotNull
    public QueryBuilder<T> add(@NotNull ArgumentName attribute, @NotNull Operator operator, @Nullable Object value) {
        return add(attribute.name(), operator, value);
    }

    @NotNull
    public QueryBuilder<T> add(@NotNull String attribute, @NotNull Operator operator, @Nullable Object value) {
        String path = path(attribute);
        String property = alias(path);
        Criterion criterion;
        switch (operator) {
            case equals:
                criterion = value == null ? Restrictions.isNull(property) : Restrictions.eq(property, value);
                break;
            case notEqual:
                criterion = value == null ? Restrictions.isNotNull(property) : Restrictions.ne(property, value);
                break;
            case lessThan:
                criterion = Restrictions.lt(property, value);
                break;
            case lessOrEqual:
                criterion = Restrictions.le(property, value);
                break;
            case greaterThan:
                criterion = Restrictions.gt(property, value);
                break;
            default:
                criterion = Restrictions.ge(property, value);
        }
        m_filters.add(new Pair<>(path, criterion));
        return this;
    }

    @NotNull
    public QueryBuilder<T> order(@NotNull ArgumentName attribute, @NotNull SortOrder order) {
        return order(attribute.name(), order);
    }

    @NotNull
    public QueryBuilder<T> order(@NotNull String attribute, @NotNull SortOrder order) {
        m_orders.add(new Pair<>(path(attribute), order));
        return this;
    }

    /**
     * The criteria of the query, with an alias for each container it reaches.
     */
    @NotNull
    Criteria apply(@NotNull Criteria criteria) {
        List<String> aliases = new ArrayList<>();
        for (Pair<String, ?> attribute : concat()) {
            String path = attribute.getFirst();
            for (int dot = path.indexOf('.'); dot >= 0; dot = path.indexOf('.', dot + 1)) {
                String association = path.substring(0, dot);
                if (!aliases.contains(association)) {
                    aliases.add(association);
                    criteria.createAlias(alias(association), association.replace('.', '_'));
                }
            }
        }
        m_filters.forEach(filter -> criteria.add(filter.getSecond()));
        m_orders.forEach(order -> criteria.addOrder(order.getSecond() == SortOrder.ascending
                ? Order.asc(alias(order.getFirst())) : Order.desc(alias(order.getFirst()))));
        return criteria;
    }

    @NotNull
    EntityType getType() {
        return m_type;
    }

    @NotNull
    private List<Pair<String, ?>> concat() {
        List<Pair<String, ?>> all = new ArrayList<>(m_filters);
        all.addAll(m_orders);
        return all;
    }

    /**
     * The mapped property path of an attribute, e.g. "procedure.project.name" for a step's
     * "projectName".
     */
    @NotNull
    private String path(@NotNull String attribute) {
        String prefix = "";
        for (EntityType type = m_type; type != null; ) {
            if (attribute.equals(type.getName() + "Name")) {
                return prefix + "name";
            }
            if (attribute.equals(type.getName() + "Id")) {
                return prefix + "id";
            }
            type = type.getContainers().isEmpty() ? null : type.getContainers().iterator().next();
            prefix += type == null ? "" : type.getName() + ".";
        }
        return attribute;
    }

    /**
     * The path with its associations replaced by their aliases: "procedure_project.name".
     */
    @NotNull
    private static String alias(@NotNull String path) {
        int dot = path.lastIndexOf('.');
        return dot < 0 ? path : path.substring(0, dot).replace('.', '_') + path.substring(dot);
    }
}
