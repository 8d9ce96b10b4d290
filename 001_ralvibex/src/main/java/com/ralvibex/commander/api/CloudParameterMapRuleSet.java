/*
 * Registers a Digester rule that turns each cloudProviderParameter XML element into a name/value
 * entry in a case-insensitive map. The rule keeps the text of the name and value child elements as
 * their bodies arrive. When the enclosing element closes, it stores the pair and resets both
 * fields. The map sits as the first element of the collection on top of the Digester stack; it is
 * created for the first parameter and reused for every later one.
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

public class CloudParameterMapRuleSet extends AbstractRuleSet {

    @Override
    public void addRuleInstances(@NotNull final Digester digester) {
        // The pattern has to reach the parameter element and its children, because body reads the
        // name and value children while end reads the enclosing element.
        digester.addRule(".*/cloudProviderParameter.*", new CloudParameterMapRule());
    }

    private static class CloudParameterMapRule extends AbstractRule {

        @Nullable
        private String m_name;
        @Nullable
        private String m_value;

        @Override
        public void body(String namespace, @NonNls String name, @NonNls String text) throws Exception {
            super.body(namespace, name, text);

            if ("cloudProviderParameterName".equals(name)) {
                // A second name or value inside the same parameter overwrites the first.
                m_name = text;
            }
            else if ("value".equals(name)) {
                m_value = text;
            }
        }

        @Override
        public void end(final String namespace, @NonNls final String name) throws Exception {
            super.end(namespace, name);
            if ("cloudProviderParameter".equals(name)) {
                // A missing or empty name rejects the parameter. A missing value is not checked
                // and is passed to put as null.
                if (StringUtil.isEmpty(m_name)) {
                    throw EcException.code(ErrorCodes.InvalidName)
                        .message("Cloud Provider Parameter name is required and must be between 1 and 255 characters...")
                        .build();
                }
                final Map<String, String> map = getMap();
                map.put(m_name, m_value);
                // Both fields are cleared so that a value from one parameter cannot carry over
                // into the next.
                m_name = null;
                m_value = null;
            }
        }

        @NotNull
        Map<String, String> getMap() {
            // Precondition: the object on top of the Digester stack must be a Collection, which
            // this rule both reads and adds to.
            final Collection<Object> collection = (Collection<Object>) getDigester().peek();
            final Map<String, String> result;
            // For later parameters, the map is taken from position 0, so it must stay the
            // collection's first element.
            if (collection.isEmpty()) {
                // First parameter: create the shared map and keep it on the stack top collection
                result = CollectionUtil.<String>createCaseInsensitiveMap();
                collection.add(result);
            }
            else {
                //noinspection unchecked
                result = (Map<String, String>) Iterables.get(collection, 0);
            }
            assert result != null;
            return result;
        }
    }
}
