/*
 * Announces that a request service is ready under a unique id and lets handlers reach it: the
 * event itself implements JsonCommanderRequestService and forwards both calls to the service it
 * was built with. Registered under the global name JsonRequestManagerReadyEvent, it travels
 * between GlobalEventBus instances as the script object from getJso, and the factory on the
 * receiving side wraps that object back into this class.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.event.shared.GwtEvent;
import com.google.web.bindery.event.shared.Event;
import com.google.web.bindery.event.shared.EventBus;

import org.jetbrains.annotations.NotNull;

public class JsonRequestManagerReadyEventImpl extends GwtEvent<JsonRequestManagerReadyEventHandler>
    implements HasJso, JsonRequestManagerReadyEvent, JsonCommanderRequestService
{
    public static final GlobalEventType<JsonRequestManagerReadyEventHandler> TYPE =
        new GlobalEventType<JsonRequestManagerReadyEventHandler>(
            "JsonRequestManagerReadyEvent",
            new GlobalEventFactory()
            {
                @Override
                @NotNull
                public Event<?> toLocalEvent(@NotNull JavaScriptObject jso)
                {
                    // The received object is viewed as a JsonRequestManagerReadyEventJsImpl, so
                    // the service kept here is that class's adapter, which calls through the
                    // script requestManager to the sender's service.
                    return new JsonRequestManagerReadyEventImpl((JsonRequestManagerReadyEvent) jso.cast());
                }
            }
        );

    public static void fireEvent(@NotNull EventBus bus, String uniqueId, JsonCommanderRequestService callback)
    {
        bus.fireEvent(new JsonRequestManagerReadyEventImpl(uniqueId, callback));
    }

    private final JsonCommanderRequestService m_callback;
    private final String m_uniqueId;

    protected JsonRequestManagerReadyEventImpl(@NotNull JsonRequestManagerReadyEvent toWrap)
    {
        this(toWrap.getUniqueId(), toWrap.asCommanderRequestService());
    }

    protected JsonRequestManagerReadyEventImpl(String uniqueId, JsonCommanderRequestService callback)
    {
        this.m_uniqueId = uniqueId;
        this.m_callback = callback;
    }

    @Override
    @NotNull
    public JsonCommanderRequestService asCommanderRequestService()
    {
        // Returns the event itself, so calls pass through issueRequest and getAdvisories below to
        // the wrapped service.
        return this;
    }

    @Override
    public final void issueRequest(IssuedJsonRequest request)
    {
        m_callback.issueRequest(request);
    }

    @Override
    protected void dispatch(@NotNull JsonRequestManagerReadyEventHandler handler)
    {
        handler.onRequestManagerReady(this);
    }

    @Override
    public String[] getAdvisories()
    {
        return m_callback.getAdvisories();
    }

    @Override
    @NotNull
    public Type<JsonRequestManagerReadyEventHandler> getAssociatedType()
    {
        return TYPE;
    }

    @Override
    @NotNull
    public JavaScriptObject getJso()
    {
        // Builds a new script object on each call, holding the id and a requestManager whose
        // functions call back into m_callback.
        return JsonRequestManagerReadyEventJsImpl.createRequestManagerReadyEvent(m_uniqueId, m_callback);
    }

    @Override
    public String getUniqueId()
    {
        return m_uniqueId;
    }
}
