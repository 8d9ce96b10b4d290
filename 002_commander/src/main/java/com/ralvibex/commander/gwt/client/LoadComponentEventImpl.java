/*
 * Asks whichever handler receives it to load a named plugin component into the element with the
 * given div id, using a component context. Registered under the global name loadComponentEvent, it
 * crosses GlobalEventBus instances as the script object from getJso and is rebuilt on arrival by
 * the factory. The event also relays presenter lifecycle calls: getPresenterHandlers returns the
 * event itself, and each lifecycle call is forwarded to the handlers last passed to
 * setPresenterHandlers, or ignored while none are set.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.event.shared.GwtEvent;
import com.google.web.bindery.event.shared.Event;
import com.google.web.bindery.event.shared.EventBus;

import org.jetbrains.annotations.NotNull;

public final class LoadComponentEventImpl extends GwtEvent<LoadComponentHandler> implements LoadComponentEvent, HasJso, HasPresenterHandlers
{
    public static void fireEvent(@NotNull EventBus eventBus, String pluginKey, String pluginVersion, String componentName,
                                 String divId, @NotNull ComponentContext componentInstance)
    {
        // Argument order differs from the constructor: divId moves to the front and componentName
        // is passed as the type argument.
        eventBus.fireEvent(new LoadComponentEventImpl(divId, pluginKey, pluginVersion, componentName, componentInstance));
    }

    public static final GlobalEventType<LoadComponentHandler> TYPE = new GlobalEventType<LoadComponentHandler>(
        "loadComponentEvent",
        new GlobalEventFactory()
        {
            @Override
            @NotNull
            public Event<?> toLocalEvent(@NotNull JavaScriptObject jso)
            {
                return new LoadComponentEventImpl((LoadComponentEvent) jso.cast());
            }
        }
    );

    private final String m_divId;
    private final String m_pluginKey;
    private final String m_pluginVersion;
    private final String m_componentName;
    @NotNull
    private final ComponentContext m_componentContext;
    /**
     * The only mutable field; it stays null until setPresenterHandlers is called, and each call
     * replaces the previous handlers.
     */
    private HasPresenterHandlers m_presenterHandlers;

    public LoadComponentEventImpl(String divId, String plugin, String version, String type,
                                  @NotNull ComponentContext componentContext)
    {
        this.m_divId = divId;
        this.m_pluginKey = plugin;
        this.m_pluginVersion = version;
        this.m_componentName = type;
        // The given context is not stored directly; the event keeps a new ComponentContextImpl
        // built from it.
        m_componentContext = new ComponentContextImpl(componentContext);
    }

    /**
     * Used by the factory on a received script object cast to the LoadComponentEvent view; its
     * context is wrapped again by the main constructor.
     */
    private LoadComponentEventImpl(@NotNull LoadComponentEvent event)
    {
        this(
            event.getDivId(),
            event.getPluginKey(),
            event.getPluginVersion(),
            event.getComponentName(),
            event.getComponentContext());
    }

    @Override
    public void onBind()
    {
        if (m_presenterHandlers != null) {
            m_presenterHandlers.onBind();
        }
    }

    @Override
    public void onHide()
    {
        if (m_presenterHandlers != null) {
            m_presenterHandlers.onHide();
        }
    }

    @Override
    public void onReset()
    {
        if (m_presenterHandlers != null) {
            m_presenterHandlers.onReset();
        }
    }

    @Override
    public void onReveal()
    {
        if (m_presenterHandlers != null) {
            m_presenterHandlers.onReveal();
        }
    }

    @Override
    public void onUnbind()
    {
        if (m_presenterHandlers != null) {
            m_presenterHandlers.onUnbind();
        }
    }

    @Override
    protected void dispatch(@NotNull LoadComponentHandler handler)
    {
        handler.onLoadComponent(this);
    }

    @Override
    @NotNull
    public Type<LoadComponentHandler> getAssociatedType()
    {
        return TYPE;
    }

    @Override
    @NotNull
    public ComponentContext getComponentContext()
    {
        return m_componentContext;
    }

    @Override
    public String getComponentName()
    {
        return m_componentName;
    }

    @Override
    public String getDivId()
    {
        return m_divId;
    }

    @Override
    public JavaScriptObject getJso()
    {
        // Passes the event itself into the script object, and the context must convert through
        // castToJso, which otherwise throws ClassCastException.
        return LoadComponentEventJsImpl.createLoadComponentEvent(
            m_pluginKey, m_pluginVersion, m_componentName, this, m_divId,
            GlobalEventType.castToJso(m_componentContext));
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

    @Override
    @NotNull
    public HasPresenterHandlers getPresenterHandlers()
    {
        // Returns the relay rather than the stored handlers, so callers keep working after
        // setPresenterHandlers replaces them.
        return this;
    }

    @Override
    public void setPresenterHandlers(HasPresenterHandlers handlers)
    {
        this.m_presenterHandlers = handlers;
    }
}
