/*
 * Registers a Digester rule that turns tierMapping elements into entries of one map from
 * application tier to environment tier. body copies the text of the applicationTier and
 * environmentTier children into fields of the single rule instance. end, on the closing
 * tierMapping element, stores the pair and clears the fields. The map is kept as the first element
 * of the collection on top of the digester stack, so a collection must be pushed before parsing
 * reaches these elements.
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

public class TierMappingRuleSet
        extends AbstractRuleSet
{
    public void addRuleInstances(@NotNull Digester digester)
    {
        digester.addRule(".*/tierMapping.*", new TierMappingRule());
    }

    private static class TierMappingRule
            extends AbstractRule
    {
        @Override
        public void body(String namespace, @NonNls String name, @NonNls String text)
                throws Exception
        {
            super.body(namespace, name, text);

            if ("applicationTier".equals(name)) {
                m_applicationTier = text;
            }
            else if ("environmentTier".equals(name)) {
                m_environmentTier = text;
            }
        }

        @Override
        public void end(String namespace, @NonNls String name)
                throws Exception
        {
            super.end(namespace, name);

            // Example: applicationTier web with environmentTier prod puts web → prod. A missing
            // environmentTier is stored as null, while a missing or empty applicationTier throws
            // InvalidName.
            if ("tierMapping".equals(name)) {
                if (StringUtil.isEmpty(m_applicationTier)) {
                    throw EcException
                            .code(ErrorCodes.InvalidName)
                            .message("Application tier name is required and must be between 1 and 255 characters")
                            .build();
                }
                Map<String, String> map = getMap();
                map.put(m_applicationTier, m_environmentTier);
                // Clearing both fields keeps one mapping's values from leaking into the next one.
                m_applicationTier = null;
                m_environmentTier = null;
            }
        }

        @NotNull
        @SuppressWarnings("unchecked")
        Map<String, String> getMap()
        {
            Collection<Object> col = (Collection<Object>) getDigester().peek();
            Map<String, String> result;
            if (col.isEmpty()) {
                result = CollectionUtil.createCaseInsensitiveMap();
                col.add(result);
            }
            else {
                result = (Map<String, String>) Iterables.get(col, 0);
            }
            return result;
        }

        private @Nullable String m_applicationTier;
        private @Nullable String m_environmentTier;
    }
}
