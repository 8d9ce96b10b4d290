/*
 * Registers a Digester rule that collects tierResourceCount elements into one map from environment
 * template tier name to resource count. During body, the single rule instance records the
 * envTemplateTierName and resourceCount child texts in fields. On the closing tierResourceCount
 * element it adds the pair and resets the fields. The map lives as the first element of the
 * collection on top of the digester stack and is created there on first use.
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

public class TierResourceCountMapRuleSet
        extends AbstractRuleSet
{
    public void addRuleInstances(@NotNull Digester digester)
    {
        digester.addRule(".*/tierResourceCount.*", new TierResourceCountMapRule());
    }

    private static class TierResourceCountMapRule
            extends AbstractRule
    {
        @Override
        public void body(String namespace, @NonNls String name, @NonNls String text)
                throws Exception
        {
            super.body(namespace, name, text);

            if ("envTemplateTierName".equals(name)) {
                m_name = text;
            }
            else if ("resourceCount".equals(name)) {
                m_value = text;
            }
        }

        @Override
        public void end(String namespace, @NonNls String name)
                throws Exception
        {
            super.end(namespace, name);

            if ("tierResourceCount".equals(name)) {
                if (StringUtil.isEmpty(m_name)) {
                    throw EcException
                            .code(ErrorCodes.InvalidName)
                            .message("Environment template tier name is required and must be between 1 and 255 characters...")
                            .build();
                }
                Map<String, String> map = getMap();
                // The count is stored as raw text and never parsed. For tier app with
                // resourceCount 3 the entry is app → "3", and a repeated tier name replaces the
                // earlier count.
                map.put(m_name, m_value);
                m_name = null;
                m_value = null;
            }
        }

        @NotNull
        @SuppressWarnings("unchecked")
        Map<String, String> getMap()
        {
            Collection<Object> col = (Collection<Object>) getDigester().peek();
            Map<String, String> result;
            // Only the first entry of a parse finds the collection empty and creates the map;
            // later entries reuse it through Iterables.get(col, 0).
            if (col.isEmpty()) {
                result = CollectionUtil.createCaseInsensitiveMap();
                col.add(result);
            }
            else {
                result = (Map<String, String>) Iterables.get(col, 0);
            }
            return result;
        }

        private @Nullable String m_name;
        private @Nullable String m_value;
    }
}
