package com.ralvibex.commander.api;

import com.ralvibex.domain.MailPart;
import com.ralvibex.util.AbstractRuleSet;
import com.ralvibex.xml.AbstractRule;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.digester3.Digester;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Digester rule set that reads each attachment or inline element of a message into a
 * {@link MailPart}: its partName, fileName and contentId children, or its text as the part name.
 * The parts are added to the collection on top of the digester stack.
 */
public class MailPartRuleSet extends AbstractRuleSet {
    @Override
    public void addRuleInstances(@NotNull Digester digester) {
        digester.addRule(".*/(attachment|inline)(/.*)?", new MailPartRule());
    }

    private static class MailPartRule extends AbstractRule {
        @NotNull private final Map<String, String> m_fields = new HashMap<>();

        @Override
        public void body(String namespace, @NonNls String name, @NonNls String text) throws Exception {
            super.body(namespace, name, text);
            m_fields.put(name, text.trim());
        }

        @Override
        @SuppressWarnings("unchecked")
        public void end(String namespace, @NonNls String name) throws Exception {
            super.end(namespace, name);
            if ("attachment".equals(name) || "inline".equals(name)) {
                String partName = m_fields.containsKey("partName") ? m_fields.get("partName") : m_fields.get(name);
                ((Collection<Object>) getDigester().peek()).add(
                        new MailPart(partName, m_fields.get("fileName"), m_fields.get("contentId")));
                m_fields.clear();
            }
        }
    }
}
