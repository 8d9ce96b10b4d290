/*
 * Gives a GWT event type a string name for the shared JavaScript emitter and keeps a static map
 * from each name to the factory that rebuilds events of that type. Creating a type registers it,
 * and a later type with the same name replaces the earlier factory.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.google.web.bindery.event.shared.Event;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GlobalEventType<H extends EventHandler> extends GwtEvent.Type<H>
{
    private static final Map<String, GlobalEventFactory> s_registeredEvents = new HashMap<String, GlobalEventFactory>();
    @NonNls
    private final String m_globalType;

    public GlobalEventType(@NotNull ServiceIdentifier service, GlobalEventFactory factory)
    {
        // For plugin name Foo and service name Bar this gives Foo-BarServiceRequest.
        m_globalType = service.getPluginName() + '-' + service.getServiceName() + "ServiceRequest";
        
        s_registeredEvents.put(m_globalType, factory);
    }
    
    public GlobalEventType(@NonNls final String globalType, GlobalEventFactory factory)
    {
        m_globalType = globalType;
        
        s_registeredEvents.put(m_globalType, factory);
    }
    
    public String getGlobalType()
    {
        return m_globalType;
    }

    public static JavaScriptObject castToJso(@NotNull Object obj)
    {
        // HasJso is checked first so an object that supplies its own script form uses it; anything
        // that is neither throws ClassCastException.
        if (obj instanceof HasJso) {
            return ((HasJso) obj).getJso();
        }
        if (obj instanceof JavaScriptObject) {
            return (JavaScriptObject) obj;
        }
        throw new ClassCastException("Failed to cast object to javascript");
    }

    @Nullable
    public static Event<?> toLocalEvent(String eventType, JavaScriptObject jso)
    {
        GlobalEventFactory factory = s_registeredEvents.get(eventType);
        
        // Returns null for a name no type has registered, which GlobalEventBus treats as a message
        // to drop.
        return null == factory ? null : factory.toLocalEvent(jso);
    }
}
