/*
 * Carries a factory-loaded notice (plugin key, plugin version, component name) through a GWT event
 * bus and hands it to each FactoryLoadedHandler in dispatch. The static fireEvent helpers build
 * the event and fire it. The copy constructor rebuilds one from any FactoryLoadedEvent view, and
 * getJso turns the three fields into a plain JavaScript object through FactoryLoadedEventJsImpl so
 * the same data can reach script code.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.event.shared.GwtEvent;
import com.google.web.bindery.event.shared.EventBus;

import org.jetbrains.annotations.NotNull;

public class FactoryLoadedEventImpl extends GwtEvent<FactoryLoadedHandler> implements FactoryLoadedEvent, HasJso
{
    public static void fireEvent(@NotNull EventBus bus, @NotNull ServiceIdentifier serviceIdentifier)
    {
        // A ServiceIdentifier supplies only plugin and service names, so the version goes out as
        // an empty string and the service name becomes the component name.
        fireEvent(bus, serviceIdentifier.getPluginName(), "", serviceIdentifier.getServiceName());
    }

    public static void fireEvent(@NotNull EventBus bus, String pluginKey, String pluginVersion, String componentName)
    {
        bus.fireEvent(new FactoryLoadedEventImpl(pluginKey, pluginVersion, componentName));
    }

    private final String m_pluginKey;
    private final String m_pluginVersion;
    private final String m_componentName;

    /**
     * Lets a FactoryLoadedEvent in another form, such as the JavaScript overlay, be rewrapped as a
     * GwtEvent by copying its three values.
     */
    protected FactoryLoadedEventImpl(@NotNull FactoryLoadedEvent event)
    {
        this(event.getPluginKey(), event.getPluginVersion(), event.getComponentName());
    }

    protected FactoryLoadedEventImpl(String pluginKey, String pluginVersion, String componentName)
    {
        this.m_pluginKey = pluginKey;
        this.m_pluginVersion = pluginVersion;
        this.m_componentName = componentName;
    }

    @Override
    protected void dispatch(@NotNull FactoryLoadedHandler handler)
    {
        handler.onFactoryLoaded(this);
    }

    @Override
    @NotNull
    public Type<FactoryLoadedHandler> getAssociatedType()
    {
        return TYPE;
    }

    @Override
    public String getComponentName()
    {
        return m_componentName;
    }

    @Override
    public JavaScriptObject getJso()
    {
        // Builds a new JavaScript object on every call from the final fields.
        return FactoryLoadedEventJsImpl.createFactoryLoadedEvent(m_pluginKey, m_pluginVersion, m_componentName);
    }

    @Override
    public String getPluginKey()
    {
        return m_pluginKey;
    }

    @Override
    public String getPluginVersion()
    {
        return m_pluginVersion;
    }
}
