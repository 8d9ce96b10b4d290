/*
 * Java-side form of the JSON request-manager request. It holds only a unique id, dispatches to
 * handlers through onJsonRequestManagerRequested, and getJso turns it into a plain JavaScript
 * object that carries the same id.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.event.shared.GwtEvent;

import org.jetbrains.annotations.NotNull;

public class RequestJsonRequestManagerEventImpl extends GwtEvent<RequestJsonRequestManagerHandler> implements RequestJsonRequestManagerEvent, HasJso {
    private final String m_uniqueId;

    RequestJsonRequestManagerEventImpl(final String uniqueId) {
        m_uniqueId = uniqueId;
    }

    /**
     * Copies the id out of any implementation, including the JavaScript-backed one, so the new
     * event keeps no reference to its source.
     */
    RequestJsonRequestManagerEventImpl(@NotNull final RequestJsonRequestManagerEvent requestJsonRequestManagerEvent) {
        this(requestJsonRequestManagerEvent.getUniqueId());
    }

    @Override
    protected void dispatch(@NotNull final RequestJsonRequestManagerHandler handler) {
        handler.onJsonRequestManagerRequested(this);
    }

    @Override
    public GwtEvent.Type<RequestJsonRequestManagerHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    public JavaScriptObject getJso() {
        return RequestJsonRequestManagerEventJsImpl.createRequestJsonRequestManagerEvent(m_uniqueId);

    }

    @Override
    public String getUniqueId() {
        return m_uniqueId;
    }

}
