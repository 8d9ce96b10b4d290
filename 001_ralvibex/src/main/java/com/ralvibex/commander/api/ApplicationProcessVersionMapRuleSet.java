/*
 * Collects applicationProcessVersion elements into one case-insensitive map from name to value
 * while Commons Digester parses XML. The rule records the text of the name and value children, and
 * when the parent element ends it stores the pair and clears both fields. The pair goes into a map
 * kept as element 0 of the collection on top of the digester stack.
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

public class ApplicationProcessVersionMapRuleSet extends AbstractRuleSet {
    @Override
    public void addRuleInstances(@NotNull Digester digester) {
        // The pattern has to reach the child elements too, because body() reads their text.
        digester.addRule(".*/applicationProcessVersion.*",
                new ApplicationProcessVersionMapRule());
    }

    private static class ApplicationProcessVersionMapRule extends AbstractRule {
        @Nullable
        private String m_name;
        @Nullable
        private String m_value;

        public void body(String namespace,
                         @NonNls String name,
                         @NonNls String text) throws Exception {
            super.body(namespace, name, text);
            if ("applicationProcessVersionName".equals(name)) {
                m_name = text;
            } else if ("value".equals(name)) {
                m_value = text;
            }
        }

        public void end(String namespace,
                        @NonNls String name) throws Exception {
            super.end(namespace, name);
            if ("applicationProcessVersion".equals(name)) {
                if (StringUtil.isEmpty(m_name)) {
                    // A missing or empty name stops the parse at the end of that element, so no
                    // entry is stored under a null or empty key.
                    throw EcException.code(ErrorCodes.InvalidName)
                            .message("Application Process Version name is required and must be between 1 and 255 characters").build();
                }
                Map<String, String> map = getMap();
                map.put(m_name, m_value);
                // Clearing both fields keeps one version's value from leaking into the next, so a
                // version without a value element is stored with null.
                m_name = m_value = null;
            }
        }

        /**
         * This needs a collection on top of the digester stack. The first call puts a new map into
         * the empty collection, and later calls reuse element 0, so every entry from one parse
         * shares that single map.
         */
        @NotNull
        Map<String, String> getMap() {
            Collection<Object> collection = (Collection<Object>) getDigester().peek();
            Map<String, String> map;
            if (collection.isEmpty()) {
                collection.add(map = CollectionUtil.createCaseInsensitiveMap());
            } else {
                map = (Map<String, String>) Iterables.get(collection, 0);
            }
            return map;
        }
    }
}
