/*
 * Holds one comparison of a named attribute with an operand, built by the constructor or the
 * static factories. validate rejects a missing name, and a missing operand for every operator but
 * isNull and isNotNull. toCriterion then hands the name, operator and operand to the QueryBuilder,
 * which resolves the attribute to a mapped path or a custom property and converts the operand to
 * that attribute's type.
 */
package com.ralvibex.query;

import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.criterion.Criterion;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Compares one attribute of the objects, or one of their custom properties, with a value.
 */
public class PropertyFilter<T> extends Filter<T> {
    /**
     * Matches one single-quoted value in which a doubled quote stands for a quote, capturing the
     * text between the outer quotes.
     */
    private static final Pattern QUOTED = Pattern.compile("'((?:[^']|'')*)'");

    @Nullable private final String m_propertyName;
    @NotNull private final Operator m_operator;
    @Nullable private final T m_operand;

    public PropertyFilter(@Nullable String propertyName, @NotNull Operator operator, @Nullable T operand) {
        m_propertyName = propertyName;
        m_operator = operator;
        m_operand = operand;
    }

    @NotNull
    public static <T> PropertyFilter<T> equals(@NotNull String propertyName, @Nullable T operand) {
        return new PropertyFilter<>(propertyName, Operator.equals, operand);
    }

    @NotNull
    public static <T> PropertyFilter<T> notEqual(@NotNull String propertyName, @Nullable T operand) {
        return new PropertyFilter<>(propertyName, Operator.notEqual, operand);
    }

    @NotNull
    public static PropertyFilter<Object> isNull(@NotNull String propertyName) {
        return new PropertyFilter<>(propertyName, Operator.isNull, null);
    }

    @NotNull
    public static PropertyFilter<Object> isNotNull(@NotNull String propertyName) {
        return new PropertyFilter<>(propertyName, Operator.isNotNull, null);
    }

    /**
     * @param quotedValues the values as {@link StringUtil#quotedJoin} joins them
     */
    @NotNull
    public static PropertyFilter<List<String>> in(@NotNull String propertyName, @NotNull String quotedValues) {
        List<String> values = new ArrayList<>();
        // Text outside quotes is skipped, so "'a', 'it''s'" gives [a, it's]. Text with no quoted
        // value gives an empty list, which still passes validate as a non-null operand.
        for (Matcher matcher = QUOTED.matcher(quotedValues); matcher.find(); ) {
            values.add(matcher.group(1).replace("''", "'"));
        }
        return new PropertyFilter<>(propertyName, Operator.in, values);
    }

    @Override
    public void validate() {
        if (StringUtil.isEmpty(m_propertyName)) {
            throw EcException.code(ErrorCodes.InvalidParameterValue).location(ArgumentName.filter.name())
                    .message("The '%s' filter names no property", m_operator).build();
        }
        // A null operand is allowed only for the two presence checks, which compare with no value.
        if (m_operand == null && m_operator != Operator.isNull && m_operator != Operator.isNotNull) {
            throw EcException.code(ErrorCodes.InvalidParameterValue).location(ArgumentName.filter.name())
                    .message("The '%s' filter on '%s' has no operand", m_operator, m_propertyName).build();
        }
    }

    @NotNull
    @Override
    Criterion toCriterion(@NotNull QueryBuilder<?> qb) {
        // Holds only once validate has rejected an empty name.
        assert m_propertyName != null;
        return qb.criterion(m_propertyName, m_operator, m_operand);
    }

    @Override
    public String toString() {
        // E.g. "status equals done", or "owner isNull" when there is no operand.
        return m_propertyName + " " + m_operator + (m_operand == null ? "" : " " + m_operand);
    }
}
