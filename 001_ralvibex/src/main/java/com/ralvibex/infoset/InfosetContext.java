package com.ralvibex.infoset;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One rendering: the views it is seen through and the listeners that shape it, the last of which
 * writes the output.
 */
public final class InfosetContext {
    @NotNull private final List<Class<?>> m_views;
    @NotNull private final List<InfosetListener> m_listeners;
    @Nullable private final Object m_result;

    InfosetContext(@NotNull List<Class<?>> views, @NotNull List<InfosetListener> listeners, @Nullable Object result) {
        m_views = views;
        m_listeners = listeners;
        m_result = result;
    }

    /**
     * What the rendering builds, when it builds an object rather than writing out.
     */
    @Nullable
    public Object getResult() {
        return m_result;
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
