/*
 * Defines the global factory-loaded event, named "factoryLoadedEvent", which carries plugin key,
 * version and component name. ComponentBaseFactory fires it, and incoming JavaScript objects
 * become FactoryLoadedEventImpl instances.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.web.bindery.event.shared.Event;

import org.jetbrains.annotations.NotNull;

public interface FactoryLoadedEvent {
    GlobalEventType<FactoryLoadedHandler> TYPE = new GlobalEventType<FactoryLoadedHandler>("factoryLoadedEvent", new GlobalEventFactory() {
        @Override
        @NotNull
        public Event<?> toLocalEvent(@NotNull JavaScriptObject jso) {
            return new FactoryLoadedEventImpl((FactoryLoadedEvent) jso.cast());
        }
    });

    String getComponentName();

    String getPluginKey();

    String getPluginVersion();
}
