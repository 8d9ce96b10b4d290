/*
 * Java-side ready event for an XML request manager, pairing a unique id with the service that
 * accepts its requests. fireEvent puts it on a local bus. getJso turns it into a JavaScript object
 * whose issueRequest calls back into that service, and TYPE's factory turns such an object back
 * into this class. The event also acts as the service itself and forwards each request to the
 * stored callback.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.event.shared.GwtEvent;
import com.google.web.bindery.event.shared.Event;
import com.google.web.bindery.event.shared.EventBus;

import org.jetbrains.annotations.NotNull;

public class XmlRequestManagerReadyEventImpl extends GwtEvent<XmlRequestManagerReadyEventHandler> implements HasJso, XmlRequestManagerReadyEvent, XmlCommanderRequestService {
    /**
     * Unlike the request events, this type is keyed by a plain string name instead of a
     * ServiceIdentifier.
     */
    public static final GlobalEventType<XmlRequestManagerReadyEventHandler> TYPE = new GlobalEventType<XmlRequestManagerReadyEventHandler>("xmlRequestManagerReadyEvent", new GlobalEventFactory() {
        @Override
        @NotNull
        public Event<?> toLocalEvent(@NotNull final JavaScriptObject jso) {
            return new XmlRequestManagerReadyEventImpl((XmlRequestManagerReadyEvent) jso.cast());
        }
    });

    private final XmlCommanderRequestService m_callback;
    private final String m_uniqueId;

    /**
     * On the JavaScript-backed path, the callback is the anonymous service from
     * asCommanderRequestService, so requests travel back through the JavaScript object's
     * issueRequest.
     */
    protected XmlRequestManagerReadyEventImpl(@NotNull final XmlRequestManagerReadyEvent toWrap) {
        this(toWrap.getUniqueId(), toWrap.asCommanderRequestService());
    }

    protected XmlRequestManagerReadyEventImpl(final String uniqueId, XmlCommanderRequestService callback) {
        m_uniqueId = uniqueId;
        m_callback = callback;
    }

    @Override
    @NotNull
    public XmlCommanderRequestService asCommanderRequestService() {
        return this;
    }

    @Override
    public final void issueRequest(final IssuedXmlRequest request)
    {
        m_callback.issueRequest(request);
    }

    @Override
    protected void dispatch(@NotNull final XmlRequestManagerReadyEventHandler handler) {
        handler.onRequestManagerReady(this);
    }

    @NotNull
    @Override
    public Type<XmlRequestManagerReadyEventHandler> getAssociatedType() {
        return TYPE;
    }

    @NotNull
    @Override
    public JavaScriptObject getJso() {
        // Passes the stored callback, not this event, so the JavaScript object reaches the service
        // directly instead of going through issueRequest here.
        return XmlRequestManagerReadyEventJsImpl.createRequestManagerReadyEvent(m_uniqueId, m_callback);
    }

    @Override
    public String getUniqueId() {
        return m_uniqueId;
    }

    public static void fireEvent(@NotNull final EventBus bus, final String uniqueId, final XmlCommanderRequestService callback) {
        bus.fireEvent(new XmlRequestManagerReadyEventImpl(uniqueId, callback));
    }

}
