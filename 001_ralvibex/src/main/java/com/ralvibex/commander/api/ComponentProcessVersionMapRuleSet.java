/*
 * Collects repeated componentProcessVersion elements from XML into one case-insensitive map from
 * name to value. The rule matches any path containing componentProcessVersion. body() keeps the
 * text of the componentProcessVersionName and value child elements in two fields. When the
 * componentProcessVersion element ends, the pair is stored and both fields are cleared. The map is
 * the first element of the collection on top of the digester stack and is created on first use, so
 * that collection must already be pushed when parsing reaches these elements.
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

public class ComponentProcessVersionMapRuleSet extends AbstractRuleSet {

    @Override
    public void addRuleInstances(@NotNull Digester digester) {
        digester.addRule(".*/componentProcessVersion.*", new ComponentProcessVersionMapRule());
    }

    private static class ComponentProcessVersionMapRule extends AbstractRule {
        /**
         * Holds the current entry's text only until its closing element; the reset there stops one
         * entry's name or value from leaking into the next.
         */
        @Nullable
        private String m_name;
        @Nullable
        private String m_value;

        @Override
        public void body(String namespace, @NonNls String name, @NonNls String text) throws Exception {
            super.body(namespace, name, text);

            if ("componentProcessVersionName".equals(name)) {
                m_name = text;
            }
            else if ("value".equals(name)) {
                m_value = text;
            }
        }

        @Override
        public void end(String namespace, @NonNls String name) throws Exception {
            super.end(namespace, name);

            if ("componentProcessVersion".equals(name)) {
                // Only the name is checked; an entry without a value child is stored with a null
                // value.
                if (StringUtil.isEmpty(m_name)) {
                    throw EcException.code(ErrorCodes.InvalidName)
                            .message("Component Process Version name is required and must be between 1 and 255 characters")
                            .build();
                }

                Map<String, String> map = getMap();

                // A later entry whose name differs only in letter case replaces the earlier value,
                // because the map ignores case.
                map.put(m_name, m_value);

                m_name = null;
                m_value = null;
            }
        }

        @NotNull
        Map<String, String> getMap() {
            //noinspection unchecked
            Collection<Object> digesterStack = (Collection<Object>) getDigester().peek();
            Map<String, String> result;

            // For example, the first entry finds an empty collection, creates the map and adds it.
            // The second entry reads index 0 of the collection and gets that same map back.
            if (digesterStack.isEmpty()) {
                result = CollectionUtil.createCaseInsensitiveMap();
                digesterStack.add(result);
            }
            else {
                //noinspection unchecked
                result = (Map<String, String>) Iterables.get(digesterStack, 0);
            }

            return result;
        }
    }
}
