/*
 * Registers a Digester rule that collects each hookParameter element's hookParameterName and value
 * children into one map of hook parameters. That map is stored as the first element of the
 * collection on top of the Digester stack. As child bodies arrive, the rule buffers the name and
 * value. When hookParameter closes, it writes the pair and clears both buffers. Because the one
 * rule instance keeps this state between callbacks, it relies on the children being parsed before
 * their parent's end tag.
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

public class HookParameterMapRuleSet extends AbstractRuleSet {

    /**
     * The pattern also matches elements nested under hookParameter, so the same rule receives body
     * callbacks for the name and value children and the end callback for hookParameter itself.
     */
    public void addRuleInstances(@NotNull final Digester digester) {
        // Collect <hookParameter> name/value pairs into a map
        digester.addRule(".*/hookParameter.*", new HookParameterMapRule());
    }

    /**
     * Looks for parameter tag and adds an entry to a map of hook parameters.
     */
    private static class HookParameterMapRule extends AbstractRule {

        /**
         * Pending name and value of the parameter being parsed. Each is null until its child
         * element's body is read, and both are reset after every hookParameter.
         */
        @Nullable
        private String m_name;
        @Nullable
        private String m_value;

        @Override
        public void body(final String namespace, @NonNls final String name, @NonNls final String text) throws Exception {
            super.body(namespace, name, text);
            if ("hookParameterName".equals(name)) {
                m_name = text;
            }
            else if ("value".equals(name)) {
                m_value = text;
            }
        }

        @Override
        public void end(final String namespace, @NonNls final String name) throws Exception {
            super.end(namespace, name);
            if ("hookParameter".equals(name)) {
                final String attributesMapKey = m_name;
                // A missing or empty name aborts parsing with InvalidName. The value is not
                // checked and may be put as null.
                if (StringUtil.isEmpty(attributesMapKey)) {
                    throw EcException.code(ErrorCodes.InvalidName)
                        .message("Hook Parameter name is required and must be between 1 and 255 characters...")
                        .build();
                }

                final Map<String, String> map = getMap();
                map.put(attributesMapKey, m_value);
                // Clearing here keeps one parameter's value from carrying over into the next
                // parameter when that one has no value element.
                m_name = null;
                m_value = null;
            }
        }

        @NotNull
        Map<String, String> getMap() {
            // The top of the Digester stack is cast to a collection. The map is created on the
            // first parameter, and every later parameter is added to that same map at index 0.
            final Collection<Object> stack = (Collection<Object>) getDigester().peek();
            final Map<String, String> map;
            if (stack.isEmpty()) {
                map = CollectionUtil.createCaseInsensitiveMap();
                stack.add(map);
            }
            else {
                map = (Map<String, String>) Iterables.get(stack, 0);
            }
            return map;
        }
    }
}
