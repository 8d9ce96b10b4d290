/*
 * Holds a component context in plain Java fields that are set once at construction. The unique id
 * is the div id. getParameters returns the same map object that was passed to the constructor.
 * getJso builds a new JavaScript context object on every call and stores each parameter as a
 * property of that object.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;

import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class ComponentContextImpl implements ComponentContext, HasJso {

    private final String m_divId;
    private final String m_pluginKey;
    private final String m_pluginVersion;
    private final String m_componentName;
    private final Map<String, String> m_parameters;

    public ComponentContextImpl(@NonNls final String divId,
                                final String pluginKey,
                                final String pluginVersion,
                                final String componentName,
                                final Map<String, String> parameters) {
        m_divId = divId;
        m_pluginKey = pluginKey;
        m_pluginVersion = pluginVersion;
        m_componentName = componentName;
        m_parameters = parameters;
    }

    /**
     * Copies another context's values. For a JavaScript-backed context, the parameters arrive as a
     * freshly built map.
     */
    ComponentContextImpl(@NotNull final ComponentContext componentInstance) {
        this(componentInstance.getDivId(),
                componentInstance.getPlugin(),
                componentInstance.getVersion(),
                componentInstance.getType(),
                componentInstance.getParameters());
    }

    @Override
    public String getDivId() {
        return m_divId;
    }


    /**
     * Each call creates a separate JavaScript object, so a change made to one is not seen by the
     * others or by this instance.
     */
    public JavaScriptObject getJso() {
        return ComponentContextJsImpl.createComponentContext(m_divId, m_pluginKey, m_pluginVersion, m_componentName, m_parameters);
    }

    @Override
    public String getParameter(final String name) {
        return m_parameters.get(name);
    }

    @Override
    public Map<String, String> getParameters() {
        return m_parameters;
    }

    @Override
    public String getPlugin() {
        return m_pluginKey;
    }

    @Override
    public String getType() {
        return m_componentName;
    }

    @Override
    public String getUniqueId() {
        return m_divId;
    }

    @Override
    public String getVersion() {
        return m_pluginVersion;
    }
}
