package com.ralvibex.infoset;

import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jetbrains.annotations.NotNull;

public final class InfosetContextBuilder {
    @NotNull private final List<Class<?>> m_views = new ArrayList<>();
    @NotNull private final List<InfosetListener> m_listeners = new ArrayList<>();
    private InfosetListener m_output;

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
     * Adds the rendered elements to the parent.
     */
    @NotNull
    public InfosetContextBuilder toElement(@NotNull Element parent) {
        m_output = new XmlInfosetWriter(parent, null, 0);
        return this;
    }

    @NotNull
    public InfosetContext build() {
        List<InfosetListener> listeners = new ArrayList<>(m_listeners);
        if (m_output != null) {
            listeners.add(m_output);
        }
        return new InfosetContext(new ArrayList<>(m_views), listeners);
    }
}
