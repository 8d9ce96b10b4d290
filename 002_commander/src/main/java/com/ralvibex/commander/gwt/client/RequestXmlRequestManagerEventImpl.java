/*
 * Java-side XML request-manager request event holding one unique id. It dispatches to
 * onXmlRequestManagerRequested, and getJso turns it into a JavaScript object with a uniqueId
 * property.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.event.shared.GwtEvent;

import org.jetbrains.annotations.NotNull;

public class RequestXmlRequestManagerEventImpl extends GwtEvent<RequestXmlRequestManagerHandler> implements RequestXmlRequestManagerEvent, HasJso {
    private final String m_uniqueId;

    RequestXmlRequestManagerEventImpl(final String uniqueId) {
        m_uniqueId = uniqueId;
    }

    /**
     * Copies only the id from the wrapped event, so the result keeps no reference to a JavaScript
     * source object.
     */
    RequestXmlRequestManagerEventImpl(@NotNull final RequestXmlRequestManagerEvent requestXmlRequestManagerEvent) {
        this(requestXmlRequestManagerEvent.getUniqueId());
    }

    @Override
    protected void dispatch(@NotNull final RequestXmlRequestManagerHandler handler) {
        handler.onXmlRequestManagerRequested(this);
    }

    @NotNull
    @Override
    public Type<RequestXmlRequestManagerHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    public JavaScriptObject getJso() {
        // A new JavaScript object is created on each call.
        return RequestXmlRequestManagerEventJsImpl.createRequestXmlRequestManagerEvent(m_uniqueId);
    }

    @Override
    public String getUniqueId() {
        return m_uniqueId;
    }
}
