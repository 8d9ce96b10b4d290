/*
 * Digester rules that turn a search's filter and sort elements into Filter and SortSpec objects.
 * Each filter element pushes a FilterElement, and its direct children store their text in it by
 * element name. When the element ends, the holder becomes a Filter. That Filter is added to the
 * enclosing FilterElement when nested, or else to the collection just below on the digester stack.
 * Sort elements become SortSpec objects that are filled from their children and then passed to
 * that collection's add method. The stack must therefore hold a collection beneath top-level
 * filter and sort elements.
 */
package com.ralvibex.query;

import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.util.AbstractRuleSet;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.SortOrder;
import com.ralvibex.util.SortSpec;
import com.ralvibex.xml.AbstractRule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.digester3.Digester;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.Attributes;

/**
 * Builds the filters of a search from its "filter" elements (propertyName, operator, operand1,
 * operand2, or displayOperand1/2 for dates; nested filters are the operands of "and", "or" and
 * "not"), and its sort orders from its "sort" elements (property, order), as clients send them.
 */
public class SearchRuleSet extends AbstractRuleSet {
    @Override
    public void addRuleInstances(Digester digester) {
        digester.addRule(".*/filter", new AbstractRule() {
            @Override
            public void begin(String namespace, String name, Attributes attributes) {
                // Pushed at the start, so that value children and nested filters find this holder
                // on top of the stack.
                getDigester().push(new FilterElement());
            }

            @Override
            @SuppressWarnings("unchecked")
            public void end(String namespace, String name) {
                // Popping first exposes the object beneath: an enclosing FilterElement means a
                // sub-filter, anything else must be the collection of top-level filters.
                Filter<?> filter = getDigester().<FilterElement>pop().toFilter();
                Object parent = getDigester().peek();
                if (parent instanceof FilterElement) {
                    ((FilterElement) parent).m_filters.add(filter);
                } else {
                    ((Collection<Object>) parent).add(filter);
                }
            }
        });
        // This pattern also matches a nested "filter" child, which is why that name is skipped
        // below.
        digester.addRule(".*/filter/[^/]+", new AbstractRule() {
            @Override
            public void body(String namespace, String name, String text) {
                if (!"filter".equals(name)) {
                    // A child that repeats a name overwrites the earlier text, and the text is
                    // stored untrimmed.
                    getDigester().<FilterElement>peek().m_values.put(name, text);
                }
            }
        });
        // One SortSpec is created for each sort element; setNext at the end hands it to the add
        // method of the object beneath it.
        digester.addObjectCreate(".*/sort", SortSpec.class);
        digester.addRule(".*/sort/(property|order)", new AbstractRule() {
            @Override
            public void body(String namespace, String name, String text) {
                // The top of the stack is the SortSpec created for the enclosing sort element.
                SortSpec sort = getDigester().peek();
                if ("property".equals(name)) {
                    sort.setProperty(text.trim());
                    return;
                }
                try {
                    // valueOf needs the exact constant name, case included, after trimming; any
                    // other text becomes InvalidSortOrder.
                    sort.setOrder(SortOrder.valueOf(text.trim()));
                } catch (IllegalArgumentException e) {
                    throw EcException.code(ErrorCodes.InvalidSortOrder).location(ArgumentName.sort.name())
                            .message("'%s' is not a sort order; use ascending or descending", text).build();
                }
            }
        });
        digester.addSetNext(".*/sort", "add");
    }

    /**
     * The values and sub-filters of one filter element, read so far.
     */
    private static final class FilterElement {
        /**
         * Child element name to its text, such as "operator" to "eq".
         */
        @NotNull private final Map<String, String> m_values = new HashMap<>();
        /**
         * Sub-filters in document order; only and, or and not use them.
         */
        @NotNull private final List<Filter<?>> m_filters = new ArrayList<>();

        @NotNull
        Filter<?> toFilter() {
            // A missing operator becomes "", which reaches the default branch and is refused as an
            // unknown operator.
            String operator = m_values.getOrDefault("operator", "").trim();
            String property = m_values.get("propertyName") == null ? null : m_values.get("propertyName").trim();
            // The display operand is used only when operand1 is absent altogether; an empty
            // operand1 still wins.
            String operand1 = m_values.getOrDefault("operand1", m_values.get("displayOperand1"));
            String operand2 = m_values.getOrDefault("operand2", m_values.get("displayOperand2"));
            Filter<?>[] filters = m_filters.toArray(new Filter<?>[0]);
            switch (operator) {
                case "and":
                    return CompositeFilter.and(filters);
                case "or":
                    return CompositeFilter.or(filters);
                case "not":
                    return CompositeFilter.not(filters);
                case "between":
                    // Both bounds are inclusive: operands "1" and "5" accept 1 through 5.
                    return CompositeFilter.and(new PropertyFilter<>(property, Operator.greaterOrEqual, operand1),
                            new PropertyFilter<>(property, Operator.lessOrEqual, operand2));
                case "contains":
                    // The operand is wrapped in wildcards, so "abc" becomes "%abc%"; a missing
                    // operand stays null.
                    return new PropertyFilter<>(property, Operator.like, operand1 == null ? null : "%" + operand1 + "%");
                case "notLike":
                    // Unlike contains, the operand is used as given, with no wildcards added.
                    return CompositeFilter.not(new PropertyFilter<>(property, Operator.like, operand1));
                default:
                    // Any other name must match an Operator constant exactly.
                    return new PropertyFilter<>(property, operator(operator), operand1);
            }
        }

        @NotNull
        private static Operator operator(@Nullable String name) {
            try {
                return Operator.valueOf(name);
            } catch (IllegalArgumentException e) {
                throw EcException.code(ErrorCodes.InvalidParameterValue).location(ArgumentName.filter.name())
                        .message("'%s' is not a filter operator", name).build();
            }
        }
    }
}
