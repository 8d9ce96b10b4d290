package com.ralvibex.xml;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Escapes text written into XML by hand; a null text gives the empty string.
 */
public class NullSafeXMLWriter {
    private final boolean m_escapeText;

    /**
     * @param escapeText whether text is escaped at all; false leaves it as it is
     */
    public NullSafeXMLWriter(boolean escapeText) {
        m_escapeText = escapeText;
    }

    /**
     * The text with the characters that may not stand in an element's body as they are ('&amp;',
     * '&lt;', '&gt;') replaced by their entities.
     */
    @NotNull
    public String escapeElementEntities(@Nullable String text) {
        if (text == null) {
            return "";
        }
        if (!m_escapeText) {
            return text;
        }
        StringBuilder escaped = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&':
                    escaped.append("&amp;");
                    break;
                case '<':
                    escaped.append("&lt;");
                    break;
                case '>':
                    escaped.append("&gt;");
                    break;
                default:
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
