/*
 * Declares the JSON request-manager request event: a service identifier, a global event type, and
 * the one unique-id accessor that both the Java form and the JavaScript-backed form implement.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.web.bindery.event.shared.Event;

import org.jetbrains.annotations.NotNull;

public interface RequestJsonRequestManagerEvent
{
    ServiceIdentifier SERVICE_IDENTIFIER = new ServiceIdentifier("", "jsonRequestServiceManager");
    GlobalEventType<RequestJsonRequestManagerHandler> TYPE = new GlobalEventType<RequestJsonRequestManagerHandler>(RequestJsonRequestManagerEvent.SERVICE_IDENTIFIER, new GlobalEventFactory() {
        @Override
        @NotNull
        public Event<?> toLocalEvent(@NotNull final JavaScriptObject jso) {
            // The raw object is viewed through this interface, and its unique id is copied into a
            // plain GWT event.
            return new RequestJsonRequestManagerEventImpl((RequestJsonRequestManagerEvent) jso.cast());
        }
    });

    String getUniqueId();
}
