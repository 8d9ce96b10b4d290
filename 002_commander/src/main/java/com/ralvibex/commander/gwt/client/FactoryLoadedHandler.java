/*
 * Callback that an event bus calls for each dispatched factory-loaded event.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.event.shared.EventHandler;

public interface FactoryLoadedHandler extends EventHandler
{
    void onFactoryLoaded(FactoryLoadedEvent event);
}
