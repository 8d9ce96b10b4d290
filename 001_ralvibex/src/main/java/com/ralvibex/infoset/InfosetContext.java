package com.ralvibex.infoset;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * One rendering: the views it is seen through and the listeners that shape it, the last of which
 * writes the output.
 */
public final class InfosetContext {
    @NotNull private final List<Class<?>> m_views;
    @NotNull private final List<InfosetListener> m_listeners;

    InfosetContext(@NotNull List<Class<?>> views, @NotNull List<InfosetListener> listeners) {
        m_views = views;
        m_listeners = listeners;
    }

    /**
     * Whether the rendering is seen through the view, or through one that extends it.
     */
    public boolean hasView(@NotNull Class<?> view) {
        return m_views.stream().anyMatch(view::isAssignableFrom);
    }

    @NotNull
    List<InfosetListener> getListeners() {
        return m_listeners;
    }
}
