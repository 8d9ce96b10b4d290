/*
 * Extends GWT's SimpleEventBus so events whose type is a GlobalEventType travel between buses
 * through one shared JavaScript EventEmitter, while other events stay local. The first handler
 * added for a global type subscribes this bus to that type's name on the emitter, and firing a
 * global event emits its JavaScript form tagged with this bus's id. Each subscribed bus skips
 * messages that carry its own id, rebuilds a local event from the rest through the GlobalEventType
 * registry and dispatches it to its own handlers.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.event.shared.SimpleEventBus;
import com.google.web.bindery.event.shared.Event;
import com.google.web.bindery.event.shared.HandlerRegistration;

import org.jetbrains.annotations.NotNull;

import java.util.HashSet;
import java.util.Set;

public class GlobalEventBus extends SimpleEventBus
{
    private final JavaScriptObject m_sharedEventBus;
    private final int m_busId;
    /**
     * Global type names already subscribed on the shared emitter; without this set a second
     * handler for the same type would add a second listener and each message would be dispatched
     * twice.
     */
    private final Set<String> m_globalTypes = new HashSet<String>();

    public GlobalEventBus()
    {
        this(getDefaultSharedBus());
    }

    GlobalEventBus(JavaScriptObject jso)
    {
        m_sharedEventBus = jso;
        m_busId = getNewBusId();
    }

    @Override
    public <H> HandlerRegistration addHandler(@NotNull Event.Type<H> type, H handler)
    {
        HandlerRegistration handlerRegistration = super.addHandler(type, handler);
        if (type instanceof GlobalEventType) {
            String typeIdentifier = ((GlobalEventType) type).getGlobalType();
            if (m_globalTypes.add(typeIdentifier)) {
                registerGlobalHandler(typeIdentifier);
            }
        }
        return handlerRegistration;
    }

    @Override
    public void fireEvent(@NotNull Event<?> event)
    {
        if (event.getAssociatedType() instanceof GlobalEventType) {
            // Global events are only published here, and this bus's own listener ignores them by
            // id, so handlers on the sending bus are not called for them.
            publishToSharedBus(((GlobalEventType) event.getAssociatedType()).getGlobalType(),
                               GlobalEventType.castToJso(event));
        }
        else {
            super.fireEvent(event);
        }
    }
    
    void handleGlobalEvent(String eventType, JavaScriptObject jso)
    {
        Event<?> localEvent = GlobalEventType.toLocalEvent(eventType, jso);
        
        if (null != localEvent) {
            // Calls super rather than this.fireEvent so a received event is dispatched locally and
            // not published back to the emitter.
            super.fireEvent(localEvent);
        }        
    }
    
    native void publishToSharedBus(String eventType, JavaScriptObject jso)/*-{
        var parsed = { "busId": this.@com.ralvibex.commander.gwt.client.GlobalEventBus::getBusId()(), "data": jso };
        this.@com.ralvibex.commander.gwt.client.GlobalEventBus::m_sharedEventBus.emit(eventType, parsed);                
    }-*/;
    
    native void registerGlobalHandler(String eventType) /*-{
        var self = this;

        self.@com.ralvibex.commander.gwt.client.GlobalEventBus::m_sharedEventBus.on(eventType, function(parsed) {
            if (parsed.busId !== self.@com.ralvibex.commander.gwt.client.GlobalEventBus::getBusId()()) {
                self.@com.ralvibex.commander.gwt.client.GlobalEventBus::handleGlobalEvent(Ljava/lang/String;Lcom/google/gwt/core/client/JavaScriptObject;)(eventType, parsed.data);
            }
        });
    }-*/;    

    public int getBusId()
    {
        return m_busId;
    }

    /**
     * Ids come from a counter kept on $wnd.commander, which must already exist: the first bus in
     * the page gets 1, the next 2, and so on.
     */
    final native int getNewBusId() /*-{
        if (!$wnd["commander"]["globalEventBusId"]) {
            $wnd["commander"]["globalEventBusId"] = 0;
        }

        return ++$wnd["commander"]["globalEventBusId"];
    }-*/;

    static void handleGlobalEvent(@NotNull GlobalEventBus bus, String eventType, JavaScriptObject jso)
    {
        bus.handleGlobalEvent(eventType, jso);
    }

    @NotNull
    static native JavaScriptObject getDefaultSharedBus() /*-{
        if (!$wnd["commander"]["globalEventBus1"]) {
            $wnd["commander"]["globalEventBus1"] = new EventEmitter();
        }
        
        return $wnd["commander"]["globalEventBus1"];
    }-*/;
}
