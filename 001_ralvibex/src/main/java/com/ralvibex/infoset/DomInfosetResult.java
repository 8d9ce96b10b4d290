/*
 * Collects rendered values as child elements of a single dom4j element. When no element is given,
 * it makes a bare element named result.
 */
package com.ralvibex.infoset;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A result held as XML; its node's children are rendered as the response.
 */
public class DomInfosetResult implements InfosetResult {
    @NotNull private final Element m_node;

    public DomInfosetResult() {
        this(DocumentHelper.createElement("result"));
    }

    public DomInfosetResult(@NotNull Element node) {
        m_node = node;
    }

    @NotNull
    public Element getNode() {
        return m_node;
    }

    @Override
    public void addProperty(@NotNull String name, @Nullable String value) {
        // Reuses the first child that already has this name, so addProperty("a", "1") followed by
        // addProperty("a", "2") leaves a single <a>2</a>.
        Element element = m_node.element(name);
        if (element == null) {
            element = m_node.addElement(name);
        }
        // Null becomes empty text, so the element is still present.
        element.setText(value == null ? "" : value);
    }

    @Override
    public void addToList(@NotNull String name, @Nullable String value) {
        // Always appends a new element, so two calls with the same name give two elements, kept in
        // call order.
        m_node.addElement(name).setText(value == null ? "" : value);
    }
}
