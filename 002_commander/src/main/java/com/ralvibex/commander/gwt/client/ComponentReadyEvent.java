/*
 * Defines the component-ready event as a global type named "componentReadyEvent". Its factory
 * wraps an incoming JavaScript object in a ComponentReadyEventImpl, so presenter calls go back to
 * that object.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.web.bindery.event.shared.Event;

import org.jetbrains.annotations.NotNull;

public interface ComponentReadyEvent {
    GlobalEventType<ComponentReadyEventHandler> TYPE = new GlobalEventType<ComponentReadyEventHandler>("componentReadyEvent", new GlobalEventFactory() {
        @Override
        @NotNull
        public Event<?> toLocalEvent(@NotNull JavaScriptObject jso) {
            return new ComponentReadyEventImpl((ComponentReadyEvent) jso.cast());
        }
    });

    HasPresenterHandlers asPresenter();

    String getUniqueId();

}
