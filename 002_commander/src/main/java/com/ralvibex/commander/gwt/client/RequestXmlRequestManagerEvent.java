/*
 * Declares the XML request-manager request event with its service identifier, a global event type,
 * and the unique-id accessor. The factory in TYPE views a raw JavaScript object through this
 * interface and wraps it in the Java event implementation.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.web.bindery.event.shared.Event;

import org.jetbrains.annotations.NotNull;

public interface RequestXmlRequestManagerEvent {
    ServiceIdentifier SERVICE_IDENTIFIER = new ServiceIdentifier("", "xmlRequestServiceManager");
    GlobalEventType<RequestXmlRequestManagerHandler> TYPE = new GlobalEventType<RequestXmlRequestManagerHandler>(RequestXmlRequestManagerEvent.SERVICE_IDENTIFIER, new GlobalEventFactory() {
        @Override
        @NotNull
        public Event<?> toLocalEvent(@NotNull final JavaScriptObject jso) {
            return new RequestXmlRequestManagerEventImpl((RequestXmlRequestManagerEvent) jso.cast());
        }
    });

    String getUniqueId();
}
