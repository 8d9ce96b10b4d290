/*
 * Collects views, listeners and at most one output for a rendering; build freezes them into an
 * InfosetContext. Listeners run in the order added. The output from whichever of toXml, toElement
 * or toJsonNode was called last is appended after them, so it sees objects and properties already
 * shaped. Only toJsonNode sets a result, so with XML output the context's result stays null.
 */
package com.ralvibex.infoset;

import com.fasterxml.jackson.databind.MappingJsonFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InfosetContextBuilder {
    @NotNull private final List<Class<?>> m_views = new ArrayList<>();
    @NotNull private final List<InfosetListener> m_listeners = new ArrayList<>();
    /**
     * Replaced by each output call. If it is still null at build time, the context has no writer
     * and the events reach only the listeners added.
     */
    private InfosetListener m_output;
    @Nullable private Object m_result;

    private InfosetContextBuilder() {
    }

    @NotNull
    public static InfosetContextBuilder create() {
        return new InfosetContextBuilder();
    }

    @NotNull
    public InfosetContextBuilder view(@NotNull Class<?> view) {
        m_views.add(view);
        return this;
    }

    @NotNull
    public InfosetContextBuilder views(@NotNull Iterable<? extends Class<?>> views) {
        views.forEach(m_views::add);
        return this;
    }

    @NotNull
    public InfosetContextBuilder listener(@NotNull InfosetListener listener) {
        m_listeners.add(listener);
        return this;
    }

    @NotNull
    public InfosetContextBuilder listeners(@NotNull Iterable<? extends InfosetListener> listeners) {
        listeners.forEach(m_listeners::add);
        return this;
    }

    /**
     * Writes each rendered top-level element to the output.
     */
    @NotNull
    public InfosetContextBuilder toXml(@NotNull Writer output, int indent) {
        m_output = new XmlInfosetWriter(DocumentHelper.createElement("infoset"), output, indent);
        return this;
    }

    /**
     * Writes each rendered top-level element to the output, each level indented by the text.
     */
    @NotNull
    public InfosetContextBuilder toXml(@NotNull Writer output, @NotNull String indent) {
        // Only the text's length counts, so a tab gives an indent of 1 and four spaces an indent
        // of 4.
        return toXml(output, indent.length());
    }

    /**
     * Adds the rendered elements to the parent.
     */
    @NotNull
    public InfosetContextBuilder toElement(@NotNull Element parent) {
        m_output = new XmlInfosetWriter(parent, null, 0);
        return this;
    }

    /**
     * Builds a JSON object of the rendering, the result of the context as a
     * {@link JsonInfosetResult}.
     */
    @NotNull
    public InfosetContextBuilder toJsonNode(@NotNull MappingJsonFactory factory) {
        ObjectNode root = factory.getCodec().createObjectNode();
        m_output = new JsonInfosetWriter(root);
        // The result wraps the same root node the writer fills, so it holds the rendering once the
        // streamer has run.
        m_result = new JsonInfosetResult(root);
        return this;
    }

    @NotNull
    public InfosetContext build() {
        // Copies are taken so later calls on this builder do not change a context already built.
        List<InfosetListener> listeners = new ArrayList<>(m_listeners);
        if (m_output != null) {
            listeners.add(m_output);
        }
        return new InfosetContext(new ArrayList<>(m_views), listeners, m_result);
    }
}
