/*
 * Digester rule set that turns actualParameter XML elements into entries of one name-to-value map.
 * A single rule receives the text of the actualParameterName and value children and, when an
 * actualParameter element closes, stores the pair and clears its state for the next element. The
 * map is created lazily as the first element of the collection on top of the digester stack and
 * reused for later parameters.
 */
package com.ralvibex.commander.api;

import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.util.AbstractRuleSet;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.StringUtil;
import com.ralvibex.xml.AbstractRule;
import com.google.common.collect.Iterables;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.digester3.Digester;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ActualParameterMapRuleSet extends AbstractRuleSet {

    @Override
    public void addRuleInstances(@NotNull Digester digester) {

        // The trailing wildcard makes the pattern match the actualParameter element and its nested
        // children, so body sees the child text and end sees the closing parent.
        digester.addRule(".*/actualParameter.*", new ActualParameterMapRule());
    }

    private static class ActualParameterMapRule extends AbstractRule {
        @Nullable
        private String m_name;

        @Nullable
        private String m_value;

        @Override
        public void body(String uri, @NonNls String name, @NonNls String text)
 throws Exception {
            super.body(uri, name, text);

            // Text of any other child element is ignored.
            if ("actualParameterName".equals(name)) {
                m_name = text;
            } else if ("value".equals(name)) {
                m_value = text;
            }
        }

        @Override
        public void end(String uri, @NonNls String localName)
 throws Exception {
            super.end(uri, localName);

            if ("actualParameter".equals(localName)) {
                // An empty or missing name is rejected, while a missing value is stored as null.
                if (StringUtil.isEmpty(m_name)) {
                    throw EcException.code(ErrorCodes.InvalidName)
                            .message("Actual parameter name is required and must be between 1 and 255 characters")
                            .build();
                }
                // Map.put replaces any earlier value, so a repeated parameter name keeps the last
                // value.
                Map<String, String> values = getMap();
                values.put(m_name, m_value);

                // Clearing both fields stops a following actualParameter that has no value child
                // from inheriting the previous value.
                m_name = null;
                m_value = null;
            }
        }

        @NotNull
        Map<String, String> getMap() {

            // Requires that a collection sits on top of the digester stack. An empty collection
            // gets a new map added; otherwise its first element is assumed to be the map and cast.
            Collection<Object> coll = getDigester().peek();
            Map<String, String> values;

            if (coll.isEmpty()) {
                values = CollectionUtil.createCaseInsensitiveMap();
                coll.add(values);
            } else {
                //noinspection unchecked
                values = (Map<String, String>) Iterables.get(coll, 0);
            }

            return values;
        }
    }
}
