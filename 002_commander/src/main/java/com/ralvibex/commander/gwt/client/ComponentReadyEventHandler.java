/*
 * Listener that ComponentReadyEventImpl's dispatch calls for each component-ready event.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.event.shared.EventHandler;

public interface ComponentReadyEventHandler extends EventHandler {
    void onComponentReady(ComponentReadyEvent event);
}
