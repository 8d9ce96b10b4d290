package com.ralvibex.query;

import com.ralvibex.domain.AbstractProperty;
import com.ralvibex.domain.StringPropertyImpl;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.InfosetPropertyMap;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.ArgumentsProxy;
import com.ralvibex.util.Pair;
import com.ralvibex.util.SortOrder;
import com.ralvibex.util.SortSpec;

import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.beanutils.ConversionException;
import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.QueryException;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;
import org.hibernate.metamodel.spi.MetamodelImplementor;
import org.hibernate.sql.JoinType;
import org.hibernate.type.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A query for the entities of one type by filters and sort orders. An attribute is named as
 * clients name it: "&lt;type&gt;Name" or "&lt;type&gt;Id" for the entity itself or one of its
 * containers (e.g. "projectName" for a procedure step), else by the name a stored property is
 * rendered under (e.g. "repositoryIndex" for a repository's position), else by its mapped property;
 * a name that is none of these is a custom property of the entity's property sheet. String operands
 * are converted to the attribute's type.
 */
public class QueryBuilder<T> {
    @NotNull private final EntityType m_type;
    @NotNull private final InfosetPropertyMap m_renderedNames;
    @NotNull private final List<Filter<?>> m_filters = new ArrayList<>();
    @NotNull private final List<Pair<String, SortOrder>> m_orders = new ArrayList<>();
    @NotNull private final Map<String, String> m_fetchJoins = new HashMap<>();
    private boolean m_bypassAuthentication;
    /** The query being built by {@link #apply}, its metamodel and its aliases by association. */
    private Criteria m_criteria;
    private MetamodelImplementor m_metamodel;
    private Map<String, String> m_aliases;

    /**
     * @param view the view the results are rendered in
     */
    QueryBuilder(@NotNull EntityType type, @NotNull Class<?> view) {
        m_type = type;
        m_renderedNames = new InfosetPropertyMap(type, true, view);
    }

    @NotNull
    public QueryBuilder<T> add(@NotNull Filter<?> filter) {
        m_filters.add(filter);
        return this;
    }

    @NotNull
    public QueryBuilder<T> add(@NotNull ArgumentName attribute, @NotNull Operator operator, @Nullable Object value) {
        return add(attribute.name(), operator, value);
    }

    @NotNull
    public QueryBuilder<T> add(@NotNull String attribute, @NotNull Operator operator, @Nullable Object value) {
        return add(new PropertyFilter<>(attribute, operator, value));
    }

    @NotNull
    public QueryBuilder<T> addAll(@Nullable Iterable<Filter<?>> filters) {
        if (filters != null) {
            filters.forEach(m_filters::add);
        }
        return this;
    }

    @NotNull
    public QueryBuilder<T> order(@NotNull ArgumentName attribute, @NotNull SortOrder order) {
        return order(attribute.name(), order);
    }

    @NotNull
    public QueryBuilder<T> order(@NotNull String attribute, @NotNull SortOrder order) {
        m_orders.add(new Pair<>(attribute, order));
        return this;
    }

    /**
     * Orders by each sort's attributes, in turn.
     */
    @NotNull
    public QueryBuilder<T> order(@Nullable Collection<SortSpec> sorts) {
        for (SortSpec sort : sorts == null ? List.<SortSpec>of() : sorts) {
            for (String attribute : String.valueOf(sort.getProperty()).trim().split("\\s+")) {
                order(attribute, sort.getOrder());
            }
        }
        return this;
    }

    /**
     * Loads the association with the entities, by an outer join under the alias.
     */
    @NotNull
    public QueryBuilder<T> leftFetchJoin(@NotNull String association, @NotNull String alias) {
        m_fetchJoins.put(association, alias);
        return this;
    }

    /**
     * Whether the results are taken without checking the session's privileges on each.
     */
    @NotNull
    public QueryBuilder<T> setBypassAuthentication(boolean bypassAuthentication) {
        m_bypassAuthentication = bypassAuthentication;
        return this;
    }

    boolean isBypassAuthentication() {
        return m_bypassAuthentication;
    }

    @NotNull
    EntityType getType() {
        return m_type;
    }

    /**
     * The criteria of the query, with an alias for each association it reaches.
     *
     * @throws EcException InvalidSortKey for a sort by no attribute of the type
     */
    @NotNull
    Criteria apply(@NotNull Criteria criteria, @NotNull MetamodelImplementor metamodel) {
        m_criteria = criteria;
        m_metamodel = metamodel;
        m_aliases = new HashMap<>();
        m_fetchJoins.forEach((association, alias) -> {
            criteria.createAlias(association, alias, JoinType.LEFT_OUTER_JOIN).setFetchMode(association, FetchMode.JOIN);
            m_aliases.put(association, alias);
        });
        m_filters.forEach(filter -> criteria.add(filter.toCriterion(this)));
        for (Pair<String, SortOrder> order : m_orders) {
            String path = path(order.getFirst());
            if (javaType(path) == null) {
                throw EcException.code(ErrorCodes.InvalidSortKey).location(ArgumentName.sort.name())
                        .message("'%s' is not an attribute of a %s to sort by", order.getFirst(), m_type.getName()).build();
            }
            criteria.addOrder(order.getSecond() == SortOrder.ascending ? Order.asc(alias(path)) : Order.desc(alias(path)));
        }
        return criteria;
    }

    /**
     * The criterion of one comparison: on the mapped attribute, else on the custom property of
     * that name, which the entity must have for any operator but isNull.
     */
    @NotNull
    Criterion criterion(@NotNull String attribute, @NotNull Operator operator, @Nullable Object value) {
        String path = path(attribute);
        Class<?> type = javaType(path);
        if (type != null) {
            return restriction(alias(path), operator, convert(value, type));
        }
        if (javaType("propertySheet") == null) {
            throw EcException.code(ErrorCodes.InvalidParameterValue).location(ArgumentName.filter.name())
                    .message("'%s' is not an attribute of a %s", attribute, m_type.getName()).build();
        }
        boolean presence = operator == Operator.isNull || operator == Operator.isNotNull;
        DetachedCriteria property = DetachedCriteria.forClass(presence ? AbstractProperty.class : StringPropertyImpl.class, "customProperty")
                .add(Restrictions.eqProperty("customProperty.parentSheet", CriteriaSpecification.ROOT_ALIAS + ".propertySheet"))
                .add(Restrictions.eq("customProperty.name", attribute))
                .setProjection(Projections.id());
        if (operator == Operator.isNull) {
            return Subqueries.notExists(property);
        }
        if (!presence) {
            property.add(restriction("customProperty.value", operator, convert(value, String.class)));
        }
        return Subqueries.exists(property);
    }

    @NotNull
    private static Criterion restriction(@NotNull String property, @NotNull Operator operator, @Nullable Object value) {
        switch (operator) {
            case equals:
                return value == null ? Restrictions.isNull(property) : Restrictions.eq(property, value);
            case notEqual:
                return value == null ? Restrictions.isNotNull(property) : Restrictions.ne(property, value);
            case lessThan:
                return Restrictions.lt(property, value);
            case lessOrEqual:
                return Restrictions.le(property, value);
            case greaterThan:
                return Restrictions.gt(property, value);
            case greaterOrEqual:
                return Restrictions.ge(property, value);
            case isNull:
                return Restrictions.isNull(property);
            case isNotNull:
                return Restrictions.isNotNull(property);
            case like:
                return Restrictions.like(property, String.valueOf(value).replace('*', '%'));
            default:
                return Restrictions.in(property, value instanceof Collection ? (Collection<?>) value : List.of(value));
        }
    }

    /**
     * A client's text as a value of the type: dates in ISO 8601, e.g. "2024-05-01T12:00:00Z".
     *
     * @throws ConversionException when the text is no such value
     */
    @Nullable
    private static Object convert(@Nullable Object value, @NotNull Class<?> type) {
        if (value instanceof Collection) {
            return ((Collection<?>) value).stream().map(item -> convert(item, type)).collect(Collectors.toList());
        }
        if (!(value instanceof String) && type != String.class) {
            return value;
        }
        if (!Date.class.isAssignableFrom(type)) {
            return ArgumentsProxy.convert(value, type);
        }
        try {
            return Date.from(Instant.parse(((String) value).trim()));
        } catch (DateTimeParseException e) {
            throw new ConversionException("'" + value + "' is not a date such as 2024-05-01T12:00:00Z", e);
        }
    }

    /**
     * The Java type of the mapped property at the path, or null when the path maps none.
     */
    @Nullable
    private Class<?> javaType(@NotNull String path) {
        String entityName = m_type.getImplementationClasses().get(0).getName();
        Type type = null;
        for (String property : path.split("\\.")) {
            if (type != null && !type.isEntityType()) {
                return null;
            }
            if (type != null) {
                entityName = ((org.hibernate.type.EntityType) type).getAssociatedEntityName();
            }
            try {
                type = m_metamodel.entityPersister(entityName).getPropertyType(property);
            } catch (QueryException e) {
                return null;
            }
        }
        return type == null ? null : type.getReturnedClass();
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
        String rendered = m_renderedNames.getPropertyName(attribute);
        return rendered != null ? rendered : attribute;
    }

    /**
     * The path with its associations replaced by their aliases, e.g. "procedure_project.name",
     * each alias made on first use.
     */
    @NotNull
    private String alias(@NotNull String path) {
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return path;
        }
        String association = path.substring(0, dot);
        String alias = m_aliases.get(association);
        if (alias == null) {
            alias = association.replace('.', '_');
            m_criteria.createAlias(alias(association), alias);
            m_aliases.put(association, alias);
        }
        return alias + path.substring(dot);
    }
}
