/*
 * Requests a request manager in two stages. fireEvent asks the factory-loading service for a
 * component by service identifier. Only when that service reports success does it schedule a
 * deferred command that fires a local event carrying the unique id, which handlers then receive
 * through onRequestManagerRequested.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.user.client.Command;
import com.google.web.bindery.event.shared.EventBus;

import org.jetbrains.annotations.NotNull;

public class RequestRequestManagerEventImpl extends GwtEvent<RequestRequestManagerHandler> implements RequestRequestManagerEvent {
    /**
     * Package-visible and set after construction inside fireEvent, because no constructor takes
     * it.
     */
    String m_uniqueId;

    @Override
    protected void dispatch(@NotNull final RequestRequestManagerHandler handler) {
        handler.onRequestManagerRequested(this);
    }

    @NotNull
    @Override
    public Type<RequestRequestManagerHandler> getAssociatedType() {
        return RequestRequestManagerEvent.TYPE;
    }

    public static void fireEvent(@NotNull final EventBus bus, final String uniqueId) {
        // The callback runs once the load request has been processed, and its success flag decides
        // whether any event is fired at all.
        LoadFactoryService.get().request(bus, RequestXmlRequestManagerEvent.SERVICE_IDENTIFIER, new LoadFactoryEvent.LoadFactoryEventCallback() {
            @Override
            public void onLoadFactoryProcessed(final String pluginKey, final String pluginVersion, final String componentName, final String customType, final boolean success) {
                if (success) {
                    // Deferring the firing means handlers run after this load callback has
                    // returned, not inside it.
                    Scheduler.get().scheduleDeferred(new Command() {
                        @Override
                        public void execute() {
                            final RequestRequestManagerEventImpl event = new RequestRequestManagerEventImpl();
                            event.m_uniqueId = uniqueId;
                            bus.fireEvent(event);
                        }
                    });
                }
                else {
                    GWT.log("Unable to find a compatible request manager3");
                }
            }
        });
    }
}
