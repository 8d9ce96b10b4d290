/*
 * Gathers repeated configurationParameter elements from XML into one case-insensitive map from
 * name to value. The rule matches any path containing configurationParameter. body() buffers the
 * text of the configurationParameterName and value children. The end of each
 * configurationParameter element writes the buffered pair into the map and clears the buffers. The
 * map is stored as the first element of the collection on top of the digester stack and is created
 * when that collection is still empty, so the caller must push the collection before parsing.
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

public class ConfigurationParameterMapRuleSet extends AbstractRuleSet {

    @Override
    public void addRuleInstances(@NotNull Digester digester) {
        digester.addRule(".*/configurationParameter.*", new ConfigurationParameterMapRule());
    }

    private static class ConfigurationParameterMapRule extends AbstractRule {
        /**
         * Reset after every entry, so an entry lacking a value child stores null instead of the
         * prior entry's value.
         */
        @Nullable
        private String m_name;
        @Nullable
        private String m_value;

        @Override
        public void body(String namespace, @NonNls String name, @NonNls String text) throws Exception {
            super.body(namespace, name, text);

            if ("configurationParameterName".equals(name)) {
                m_name = text;
            }
            else if ("value".equals(name)) {
                m_value = text;
            }
        }

        @Override
        public void end(String namespace, @NonNls String name) throws Exception {
            super.end(namespace, name);

            if ("configurationParameter".equals(name)) {
                // A missing or empty name stops parsing with InvalidName; no check is made on the
                // value.
                if (StringUtil.isEmpty(m_name)) {
                    throw EcException.code(ErrorCodes.InvalidName)
                            .message("Configuration Parameter name is required and must be between 1 and 255 characters...")
                            .build();
                }

                Map<String, String> map = getMap();

                // Keys ignore case, so two parameters named the same apart from letter case
                // collapse to the last one read.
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

            // For example, the first parameter finds the collection empty, creates the map and
            // appends it. Each later parameter reads index 0 and adds to that same map.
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
