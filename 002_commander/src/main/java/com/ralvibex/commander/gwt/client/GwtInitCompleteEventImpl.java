/*
 * Defines the dataless init-complete event and its global type name, so the signal can be
 * published on one GlobalEventBus and rebuilt on others.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.event.shared.GwtEvent;
import com.google.web.bindery.event.shared.Event;

import org.jetbrains.annotations.NotNull;

/**
 * Event which is fired to indicate that GWT initialization and entry point
 * module load completely.
 */
public class GwtInitCompleteEventImpl extends GwtEvent<GwtInitCompleteHandler> implements GwtInitCompleteEvent, HasJso
{
    /**
     * The factory ignores the incoming object because the event carries no data; every received
     * message becomes a new empty event.
     */
    public static final GlobalEventType<GwtInitCompleteHandler> TYPE = new GlobalEventType<GwtInitCompleteHandler>(
        "gwtInitComplete",
        new GlobalEventFactory()
        {
            @Override
            @NotNull
            public Event<?> toLocalEvent(JavaScriptObject jso)
            {
                return new GwtInitCompleteEventImpl();
            }
        }
    );

    private GwtInitCompleteEventImpl()
    {
    }

    @Override
    protected void dispatch(@NotNull GwtInitCompleteHandler h)
    {
        h.onGwtInitComplete(this);
    }

    @Override
    @NotNull
    public Type<GwtInitCompleteHandler> getAssociatedType()
    {
        return TYPE;
    }

    @Override
    public JavaScriptObject getJso()
    {
        // The script form is a new empty JavaScript object.
        return GwtInitCompleteEventJsImpl.createInitCompleteEvent();
    }
}
