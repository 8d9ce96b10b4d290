/*
 * Digester rule set that collects the plugin parameters of a parsed XML document into one
 * case-insensitive name-to-value map. The map is stored as the first element of the collection on
 * top of the digester stack, so that collection must already be pushed before parsing. Body text
 * of the name and value elements is held in the rule's fields until the enclosing parameter
 * element ends; then the pair is stored and the fields are cleared.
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

public class PluginParameterMapRuleSet
        extends AbstractRuleSet {

    /** {@inheritDoc} **/
    @Override
    public void addRuleInstances(@NotNull Digester digester) {
        // One rule instance matches the parameter element and its child elements, so the same rule
        // sees the name and value body events.
        digester.addRule(".*/pluginParameter.*", new PluginParameterMapRule());
    }

    /**
     * Holds per-parameter state between events, so it relies on parameters being parsed one after
     * another, not nested.
     */
    private static class PluginParameterMapRule
            extends AbstractRule {

        @Nullable
        private String m_name;

        @Nullable
        private String m_value;

        /** {@inheritDoc} **/
        @Override
        public void body(String namespace, @NonNls String name, @NonNls String text)
                throws Exception {
            super.body(namespace, name, text);

            // Other matched elements, including the parameter element itself, leave both fields
            // unchanged.
            if ("pluginParameterName".equals(name)) {
                m_name = text;
            }
            else if ("value".equals(name)) {
                m_value = text;
            }
        }

        /** {@inheritDoc} **/
        @Override
        public void end(String namespace, @NonNls String name) throws Exception {
            super.end(namespace, name);

            // Example: name Timeout with value 30 stores Timeout=30. A later timeout entry
            // replaces it because keys ignore case. A parameter with no value element stores null.
            if ("pluginParameter".equals(name)) {
                // A missing or empty name rejects the whole document with InvalidName.
                if (StringUtil.isEmpty(m_name)) {
                    throw EcException.code(ErrorCodes.InvalidName)
                            .message("Plugin Procedure Parameter name is required and must be between 1 and 255 characters...")
                            .build();
                }

                Map<String, String> map = getMap();
                map.put(m_name, m_value);

                // Cleared so the next parameter cannot inherit this parameter's name or value.
                m_name  = null;
                m_value = null;
            }
        }

        /**
         * Returns the <code>Map</code> of plugin parameter names to values, creating it
         * on the digester stack on first use.
         *
         * @return a map.
         */
        @NotNull
        Map<String, String> getMap() {
            @SuppressWarnings("unchecked")
            Collection<Object> collection = (Collection<Object>)getDigester().peek();

            final Map<String, String> map;

            // An empty collection means this is the first parameter in the document.
            if (collection.isEmpty()) {
                // Parameter names are matched case-insensitively.
                map = CollectionUtil.createCaseInsensitiveMap();
                collection.add(map);
            }
            else {
                // Later parameters reuse the map added earlier.
                map = (Map<String, String>)Iterables.get(collection, 0);
            }

            return map;
        }
    }
}
